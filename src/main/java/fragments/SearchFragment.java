/*
 * Lets the user type a query, fetches matching articles and lists them; tapping a row opens the
 * article detail screen. onCreateView sets the locale from the stored language id and inflates the
 * layout into view, and onActivityCreated uses that view to find widgets. onActivityCreated also
 * sets the shared toolbar for this screen and opens the keyboard. Both the keyboard search action
 * and the search icon call search, which sends one GET request. Its callback refills the per-row
 * arrays and Constants.article_id_arr together, and the row click reads the same arrays by
 * position.
 */
package fragments;

import adapter.ArticleListAdapter;

import android.content.pm.ActivityInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    ListView listview;
    InputMethodManager imm;

    /**
     * Parallel arrays indexed by list position: index i of each holds the fields of the i-th
     * result. They are replaced as a set on each result list. is_group, video_count and
     * submitted_by are filled only with empty strings here.
     */
    int[] id;
    String[] cat_id;
    String[] cat_name;
    String[] title;
    String[] image;
    String[] language;
    String[] is_group;
    String[] video_count;
    String[] submitted_by;

    Toolbar toolbar;
    ImageView search_btn;
    FrameLayout menu_fl;
    Button menu_btn;
    ImageView back_btn;
    LinearLayout listlienar;
    EditText search_txt;

    ImageView search_button;

    /**
     * Static, so all instances share one queue; each onActivityCreated replaces it with a new one.
     */
    static RequestQueue queue;

    ImageView home_btn;
    AVLoadingIndicatorView avi;
    ArticleListAdapter adapter;
    View view;

    /**
     * Maps the stored language id to a locale, as "2" to "hi", "3" to "mi" and "4" to "gu", else
     * "en", and applies it before inflating so the layout strings resolve in that language.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Apply the locale matching the user's selected language id
        String languageToLoad  = "en";

        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2"))
            languageToLoad = "hi";
        else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3"))
            languageToLoad = "mi";
        else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4"))
            languageToLoad = "gu";

        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        view = inflater.inflate(
                R.layout.fragment_search, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Locks the activity to portrait while this screen is set up; the lock stays until another
        // screen changes it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);

        // Home and back are shown while menu, its frame and the search icon are hidden, since the
        // toolbar keeps whatever the previous screen set.
        home_btn.setVisibility(View.VISIBLE);
        home_btn.setOnClickListener(MainActivity.home_listener);
        back_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        MainActivity.hide_notf_count();

        queue = Volley.newRequestQueue(getActivity());

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        listview = (ListView) view.findViewById(R.id.listview);
        listlienar = (LinearLayout) view.findViewById(R.id.listlienar);
        search_txt = (EditText) view.findViewById(R.id.search_txt);

        // Focus plus SHOW_IMPLICIT asks the keyboard to open so the user can type at once.
        search_txt.requestFocus();
        imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search_txt, InputMethodManager.SHOW_IMPLICIT);
        search_button = (ImageView) view.findViewById(R.id.search_button);

        search_txt.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed by returning true;
                // other actions return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imm.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
                    search();
                    return true;
                }
                return false;
            }
        });

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keyboard is hidden before searching so it does not cover the results.
                imm.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
                search();
            }
        });

        // Hides the keyboard, then pops the back stack only when it has entries, so with an empty
        // stack the press does nothing.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    imm.hideSoftInputFromWindow(search_txt.getWindowToken(), 0);
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }
                } catch (NullPointerException e) {
                }
            }
        });

    }

    /**
     * An empty field shows a toast and sends nothing. Only length is checked, so a query of two
     * spaces has length 2 and is sent.
     */
    public void search() {
        if (search_txt.getText().toString().length() == 0) {
            Toast.makeText(
                    getActivity(),
                    "Enter Text to search",
                    Toast.LENGTH_LONG).show();
        } else {

            avi.setVisibility(View.VISIBLE);

            // Uri.encode escapes the query text, so "a b" is sent as "a%20b"; the language id
            // makes the server search in the user's language.
            String url = Constants.ARTICLE_SEARCH_LIST_URL + "search_txt=" + Uri.encode(search_txt.getText().toString())+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
            Log.d("log", "SERVER URL:" + url);
            JsonObjectRequest getdata = new JsonObjectRequest(
                    url,
                    null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                avi.hide();
                                try {
                                    JSONArray array_res = response.getJSONArray("result");
                                    JSONObject object_data = array_res.getJSONObject(0);
                                    // A first element with "message" means no list: the adapter is
                                    // cleared and title becomes an empty array, so the adapter
                                    // block below is skipped.
                                    if (object_data.has("message")) {
                                        listview.setAdapter(null);
                                        title = new String[0];
                                        Toast.makeText(getActivity(), object_data.getString("message"), Toast.LENGTH_LONG).show();
                                    } else {
                                        listlienar.setVisibility(View.VISIBLE);
                                        // Every array is sized from the result count, so three
                                        // results give arrays of length 3.
                                        id = new int[array_res.length()];
                                        cat_id = new String[array_res.length()];
                                        cat_name = new String[array_res.length()];
                                        title = new String[array_res.length()];
                                        image = new String[array_res.length()];
                                        language = new String[array_res.length()];
                                        is_group = new String[array_res.length()];
                                        video_count = new String[array_res.length()];
                                        submitted_by = new String[array_res.length()];

                                        // Cleared and refilled in result order, so its index i
                                        // matches row i of the list.
                                        Constants.article_id_arr.clear();

                                        for (int i = 0; i < array_res.length(); i++) {
                                            object_data = array_res.getJSONObject(i);
                                            // The numeric id is kept as an int for the adapter and
                                            // as a string in article_id_arr.
                                            id[i] = object_data.getInt("id");
                                            Constants.article_id_arr.add(id[i] + "");
                                            cat_id[i] = object_data.getString("cat_id");
                                            cat_name[i] = object_data.getString("cat_name");
                                            title[i] = object_data.getString("title");
                                            image[i] = object_data.getString("image");
                                            language[i] = object_data.getString("language");
                                            is_group[i] = "";
                                            video_count[i] = "";
                                            submitted_by[i] = "";
                                        }
                                    }
                                } catch (Exception e) {

                                }

                                // Runs after either branch. A null title (no list loaded yet) or
                                // an empty one (the message case) skips it; three results build an
                                // adapter with three rows.
                                if (title != null && title.length > 0) {
                                    adapter = new ArticleListAdapter(
                                            getActivity(),
                                            id,
                                            title,
                                            image,
                                            language,
                                            is_group,
                                            video_count,
                                            submitted_by);
                                    listview.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();

                                    // Reads the field arrays at the tapped index. They were filled
                                    // in the same callback as this adapter, so the index lines up
                                    // with the row.
                                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View v, int index, long rowId) {

                                            ArticleDetailFragment fragment = new ArticleDetailFragment();
                                            FragmentManager fragmentManager = getFragmentManager();

                                            Bundle bundle = new Bundle();
                                            // The detail screen gets the article id as a string,
                                            // together with its category id and name.
                                            bundle.putString("id", id[index] + "");
                                            bundle.putString("cat_id", cat_id[index]);
                                            bundle.putString("cat_name", cat_name[index]);
                                            fragment.setArguments(bundle);
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // Added to the back stack so that Back returns to
                                            // these results.
                                            fragmentTransaction.replace(R.id.fragment_container, fragment, "ARTICLEDETAIL_FRAG");
                                            fragmentTransaction.addToBackStack(null);
                                            // Commit the transaction
                                            fragmentTransaction.commit();
                                        }
                                    });
                                }

                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Hides the spinner and shows a toast only while the fragment is still
                            // attached to an activity.
                            avi.hide();
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );
            // Sends the search asynchronously; results appear only when a listener runs.
            queue.add(getdata);

        }
    }
}
