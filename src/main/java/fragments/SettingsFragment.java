/*
 * Shows the settings screen, where the user's feed categories are listed and the chosen category
 * ids are sent back to the server. Before the layout is inflated, the stored language id is
 * applied to the resources. When the activity is ready, the fragment sets up the shared activity
 * toolbar. It then makes one Volley request that returns both the category list and the user's
 * saved category ids; the list goes into SubCategoriesAdapter and the ids are mirrored into a
 * local SQLite table through SscDbHelper. That table is the state the fragment shares: the update
 * button reads ids from it, posts them to the server, rewrites it on success and then swaps in
 * HomeFragment.
 */
package fragments;

import adapter.SubCategoriesAdapter;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SscDbHelper;

public class SettingsFragment extends Fragment {
    /**
     * Holds the root returned by onCreateView so onActivityCreated can look up the list, loading
     * indicator and update button inside it.
     */
    View view;
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView search_btn, back_btn, home_btn;
    FrameLayout menu_fl;
    Button menu_btn, send_msg_btn, menu_notif_count_tv;
    ListView list;
    /**
     * The five arrays are parallel: index i in each describes the same category from the response,
     * and all are reallocated together in the first onResponse.
     */
    int[] id;
    String[] parent_id, name, sub, sub_exists;
    SubCategoriesAdapter adapter;
    AVLoadingIndicatorView avi;
    TextView update_btn;
    private RequestQueue queue;
    SscDbHelper DbHelper;

    SQLiteDatabase db;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Maps the stored language id to a locale code: "2" gives "hi", "3" gives "mi", "4" gives
        // "gu", and any other value, including "1", falls back to "en".
        String lang_app = prefs.getInstance(getActivity()).get_user_lang_id();
        String lang;
        if (lang_app.equals("2")) {
            lang = "hi";
        } else if (lang_app.equals("3")) {
            lang = "mi";
        } else if (lang_app.equals("4")) {
            lang = "gu";
        } else {
            lang = "en";
        }

        Locale myLocale;

        myLocale = new Locale(lang);

        // Setting the default changes the process-wide locale, so formatting elsewhere in the app
        // follows it too.
        Locale.setDefault(myLocale);

        // The fresh Configuration carries only the locale; applying it to the base context's
        // resources must happen before inflating at the return, or the layout's strings would load
        // in the previous language.
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;

        // updating locale
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = inflater.inflate(R.layout.fragment_settings, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Locks the screen to portrait for as long as this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The toolbar belongs to the activity and is shared across fragments, so each button's
        // visibility is set explicitly here rather than relying on what the previous screen left.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.settings_txt);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        menu_notif_count_tv = (Button) toolbar.findViewById(R.id.menu_notif_count_tv);


        send_msg_btn.setVisibility(View.GONE);

        home_btn.setVisibility(View.VISIBLE);
        home_btn.setOnClickListener(MainActivity.home_listener);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        MainActivity.hide_notf_count();

        DbHelper = new SscDbHelper(getActivity());
        db = DbHelper.getWritableDatabase();

        // A new request queue is created each time onActivityCreated runs; both the load request
        // and the update request go through it.
        queue = Volley.newRequestQueue(getActivity());
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        list = (ListView) view.findViewById(R.id.list);
        update_btn = (TextView) view.findViewById(R.id.update_btn);

        final String user_id = prefs.getInstance(getActivity()).get_user_id();
        Log.d("log", "SERVER URL:" + Constants.SUBCATEGORIES_URL + "user_id=" + user_id + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id());

        // Query parameters are appended as-is to SUBCATEGORIES_URL, e.g. user 17 with language 2
        // gives "...user_id=17&lang_id=2". The null body makes Volley send a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.SUBCATEGORIES_URL + "user_id=" + user_id + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The indicator is hidden before parsing so it stops whether or not the JSON is
                // well formed.
                avi.hide();
                try {
                    // Arrays are sized from the "category" length; if a later element fails to
                    // parse, earlier slots stay filled, later ones keep 0 or null, and id is
                    // already non-null.
                    JSONArray jsonArray = response.getJSONArray("category");
                    id = new int[jsonArray.length()];
                    parent_id = new String[jsonArray.length()];
                    name = new String[jsonArray.length()];
                    sub = new String[jsonArray.length()];
                    sub_exists = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        id[i] = jsonObject.getInt("id");
                        parent_id[i] = jsonObject.getString("parent_id");
                        name[i] = jsonObject.getString("name");
                        sub[i] = jsonObject.getString("sub");
                        sub_exists[i] = jsonObject.getString("sub_exists");
                    }
                } catch (JSONException e) {
                }
                // A separate try means a missing "category" key does not stop the saved ids from
                // being stored.
                try {
                    JSONArray jsonArray1 = response.getJSONArray("user_catgories");
                    // Only the first element of "user_catgories" is read; its "cat_ids" is a
                    // comma-separated string.
                    JSONObject jsonObject1 = jsonArray1.getJSONObject(0);
                    String cat_ids = jsonObject1.getString("cat_ids");

                    // Both branches clear the table before inserting. "3,7,12" becomes rows "3",
                    // "7", "12"; "3,7," becomes just "3" and "7", since split drops trailing empty
                    // strings; "5" or "" becomes a single row.
                    if (cat_ids.contains(",")) {
                        DbHelper.deletecattable();
                        String[] elements = cat_ids.split(",");
                        try {
                            for (int i = 0; i < elements.length; i++) {
                                DbHelper.insert_cat_id(elements[i] + "");
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                        }
                    } else {
                        DbHelper.deletecattable();
                        DbHelper.insert_cat_id(cat_ids);
                    }


                } catch (JSONException e) {
                }
                // The adapter is set only when at least one category arrived; with an empty array
                // the list keeps whatever it showed before, and so it does when "category" is
                // missing and id stays null.
                if (id != null && id.length > 0) {
                    adapter = new SubCategoriesAdapter(getActivity(), id, parent_id, name, sub, sub_exists);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                avi.hide();
                // By the time the error arrives the fragment may be detached, so the toast needs a
                // live activity.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queue.add(jsonObjectRequest);

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read again at click time rather than captured from the load step.
                final String user_id = prefs.getInstance(getActivity()).get_user_id();
                // The ids come from the local table that the list adapter and the load response
                // populate; an empty result means nothing is selected, so no request is sent.
                final String cat_ids = DbHelper.get_cat_ids();
                if (cat_ids.length() == 0) {
                    Toast.makeText(getActivity(), "Select Categories", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("log", "SERVER URL:" + Constants.UPDATE_FEED_CATEGORY + "user_id=" + user_id + "&cat_id=" + cat_ids);
                    // The ids go into the query exactly as the helper returned them, e.g.
                    // "...user_id=17&cat_id=3,7".
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.UPDATE_FEED_CATEGORY + "user_id=" + user_id + "&cat_id=" + cat_ids, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Returns before touching the indicator or views if the fragment was
                            // detached while the request was in flight.
                            if (getActivity() == null) { return; }
                            avi.hide();

                            try {
                                // The message from the first element of "result" is shown as-is;
                                // the code does not check any status field before treating the
                                // response as success.
                                JSONArray jsonArray = response.getJSONArray("result");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);

                                String message = jsonObject.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                // The table is rewritten with the same ids that were sent, using
                                // the same split logic as the load step, so local state matches
                                // what the server accepted.
                                if (cat_ids.contains(",")) {
                                    DbHelper.deletecattable();
                                    String[] elements = cat_ids.split(",");
                                    try {
                                        for (int i = 0; i < elements.length; i++) {
                                            DbHelper.insert_cat_id(elements[i] + "");
                                        }
                                    } catch (ArrayIndexOutOfBoundsException e) {
                                    }
                                } else {
                                    DbHelper.deletecattable();
                                    DbHelper.insert_cat_id(cat_ids);
                                }

                                // HomeFragment replaces the container under the tag "HOME_FRAG"
                                // without addToBackStack, so pressing back from home does not
                                // return here.
                                HomeFragment home_fragment = new HomeFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager
                                        .beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_container, home_fragment,
                                        "HOME_FRAG");
                                fragmentTransaction.commit();

                            } catch (JSONException e) {
                            }

                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The indicator is hidden here as well, so a failed update does not
                            // leave it spinning.
                            avi.hide();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    queue.add(jsonObjectRequest);
                }
            }
        });

        // Pops one back-stack entry only when one exists. When the fragment is detached,
        // getFragmentManager returns null and the resulting NullPointerException is caught, so the
        // click does nothing.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }
                }
                catch (NullPointerException e){
                }
            }
        });

    }
}
