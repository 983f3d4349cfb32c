/*
 * Shows the languages the server offers and records the user's choice, for both signed-in users
 * and guests. onActivityCreated fills static fields (activity, queue, fragment manager, list,
 * parallel arrays). It then loads the list from the server into a LanguageChooseAdapter. The
 * static update_list depends on those fields being set first. It saves the tapped language id: the
 * real id for a signed-in user, a temporary one for a guest. Continue either sends the device
 * token and language to the server (signed-in) or promotes the temporary id and registers a guest.
 * Both paths then replace this screen with HomeFragment.
 */
package fragments;

import adapter.LanguageChooseAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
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
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.utils_2;

public class ChooseLanguageFragment extends Fragment {

    View view;
    AVLoadingIndicatorView avi;
    /**
     * The static fields let the static methods reach the views and activity of the most recently
     * created instance.
     */
    static ListView lang_lv;
    Button continue_btn;
    TextView emp_text_tv;

    static LanguageChooseAdapter adapter;


    /**
     * Parallel arrays: index i in id, language and reg_language describes the same language. They
     * stay null until the first successful load and keep their values across instances.
     */
    static int id[];
    static String language[], reg_language[];

    Button send_msg_btn, menu_btn;
    static RequestQueue queue;

    static Activity activity;

    static FragmentManager fragmentManager;

    FrameLayout menu_fl;
    Toolbar toolbar;
    ImageView back_btn, home_btn;
    TextView toolbar_title;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ChooseLanguageFragment() {

    }

    public View onCreateView(LayoutInflater layoutflater, ViewGroup container, Bundle savedInstanceState) {
        view = layoutflater.inflate(R.layout.fragment_choose_language, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Firebase is initialized here so the token lookups later in this class have an app to
        // work with.
        FirebaseApp.initializeApp(getContext());
        // These static assignments must happen before update_list, save_guest or update_lang_id
        // run, because those methods read them.
        activity = getActivity();

        queue = Volley.newRequestQueue(getActivity());

        fragmentManager = getFragmentManager();

        // The action bar appears only for signed-in users; guests see this screen without it.
        if (prefs.getInstance(activity).is_logged_in()) {
            (((AppCompatActivity) getActivity()).getSupportActionBar()).show();
        } else {
            (((AppCompatActivity) getActivity()).getSupportActionBar()).hide();
        }

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.app_name_eng);

        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);

        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);

        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        send_msg_btn.setVisibility(View.GONE);



        MainActivity.hide_notf_count();

        emp_text_tv = (TextView) view.findViewById(R.id.emp_text_tv);

        // Signed-in users get back and home buttons. Guests get the emp_text_tv text instead and
        // no way back from the toolbar.
        if (prefs.getInstance(activity).is_logged_in()) {

            back_btn.setVisibility(View.VISIBLE);
            home_btn.setVisibility(View.VISIBLE);
            emp_text_tv.setVisibility(View.GONE);
            toolbar_title.setText(R.string.app_name_eng);
            toolbar_title.setVisibility(View.VISIBLE);

            back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the back stack is empty, the activity's own back handling runs instead.
                    FragmentManager fragmentManager = getFragmentManager();
                    int backStackCount = fragmentManager.getBackStackEntryCount();
                    if (backStackCount > 0) {
                        fragmentManager.popBackStack();
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });

            home_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getFragmentManager();
                    // The NullPointerException catch covers a detached fragment with no manager or
                    // activity, falling back to the static activity.
                    try {
                        int backStackCount = fragmentManager.getBackStackEntryCount();
                        if (backStackCount > 0) {
                            fragmentManager.popBackStack();
                        } else {
                            getActivity().onBackPressed();
                        }
                    } catch (NullPointerException e) {
                        activity.onBackPressed();
                    }
                }
            });

        } else {

            back_btn.setVisibility(View.GONE);
            home_btn.setVisibility(View.GONE);
            emp_text_tv.setVisibility(View.VISIBLE);

        }


        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);

        lang_lv = (ListView) view.findViewById(R.id.lang_lv);

        continue_btn = (Button) view.findViewById(R.id.continue_btn);

        GetFireBaseTokenChooseLang gfb = new GetFireBaseTokenChooseLang();
        gfb.onTokenRefresh();

        // The spinner is hidden only when a response arrives; the error listener below only logs,
        // so on failure the list stays empty.
        Log.d("log","SERVER URL:" + Constants.LANGUAGE_URL + "?from=lang_chooser");

        JsonObjectRequest request = new JsonObjectRequest(Constants.LANGUAGE_URL + "?from=lang_chooser", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {

                            avi.setVisibility(View.GONE);

                            try {
                                JSONArray result = response.getJSONArray("result");

                                // The arrays are sized to the result array. For a result of three
                                // objects, indexes 0 to 2 are filled in order.
                                id = new int[result.length()];
                                language = new String[result.length()];
                                reg_language = new String[result.length()];

                                for (int i = 0; i < result.length(); i++) {

                                    JSONObject jobj = result.getJSONObject(i);

                                    int lang_id = jobj.getInt("id");
                                    String lang = jobj.getString("language");
                                    String reg_lang = jobj.getString("reg_language");

                                    id[i] = lang_id;
                                    language[i] = lang;
                                    reg_language[i] = reg_lang;

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The null check covers a response without "result"; in that case id
                            // may still hold an earlier load's array.
                            if(id != null) {
                                if (id.length > 0) {

                                    adapter = new LanguageChooseAdapter(getActivity(), id, language, reg_language);

                                    lang_lv.setAdapter(adapter);

                                    adapter.notifyDataSetChanged();

                                }

                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("log", "volley error:" + error);
                    }
                });
        queue.add(request);


        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue needs either a temporary or a saved language id. If both are empty,
                // only the alert is shown.
                if (prefs.getInstance(activity).get_temp_user_lang_id().length() == 0 && prefs.getInstance(activity).get_user_lang_id().length() == 0) {
                    Toast.makeText(getActivity(), R.string.select_lang_cont_alert, Toast.LENGTH_LONG).show();
                } else {

                    // For a signed-in user update_list has already stored the real id, so
                    // update_lang_id sends that. For a guest the temporary id is copied into the
                    // real one first.
                    if (prefs.getInstance(activity).is_logged_in()) {
                        update_lang_id();
                    } else {
                        prefs.getInstance(activity).update_lang_id(prefs.getInstance(activity).get_temp_user_lang_id());
                        save_guest();

                        MainActivity.setmenu_lang();

                        HomeFragment shift_fmt = new HomeFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction tr = fm.beginTransaction();
                        // The replace is not added to the back stack, so back from HomeFragment
                        // does not return here.
                        tr.replace(R.id.fragment_container, shift_fmt, "HOME_FRAG");
                        tr.commit();

                    }
                }

            }
        });

        // The view must be focusable and focused to receive the key events handled below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one back press acts once. With an empty back stack
                // the whole activity finishes. Returning true consumes the event.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                    FragmentManager fm = getFragmentManager();
                    int count = fm.getBackStackEntryCount();

                    if (count > 0) {
                        getActivity().onBackPressed();
                    } else {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * position must be a valid index into id. For a signed-in user the choice is saved at once as
     * the real language id; for a guest it is saved as the temporary id. The list then gets a
     * fresh adapter over the same arrays.
     */
    public static void update_list(int position) {

        if (id != null) {
            if (id.length > 0) {

                if (prefs.getInstance(activity).is_logged_in()) {
                    prefs.getInstance(activity).update_lang_id(id[position] + "");
                } else {
                    prefs.getInstance(activity).update_temp_lang_id(id[position] + "");
                }

                adapter = new LanguageChooseAdapter(activity, id, language, reg_language);
                lang_lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        }

    }

    /**
     * Fetches the current token, keeps it in Constants.choose_lang_token, and sends user id,
     * token, device id and saved language id. The request uses its own queue built from
     * Constants.activity.
     */
    public void update_lang_id() {

        Constants.choose_lang_token = FirebaseInstanceId.getInstance().getToken();

        RequestQueue queue = Volley.newRequestQueue(Constants.activity);

        String url = Constants.SAVE_TOKEN_URL + "user_id=" + prefs.getInstance(activity).get_user_id() + "&token=" + Constants.choose_lang_token + "&device_id=" + utils_2.get_udid(Constants.activity) + "&lang_id=" + prefs.getInstance(Constants.activity).get_user_lang_id() + "&device=android";

        Log.d("log", "SERVER URL:" + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response != null) {

                            try {
                                // An empty or missing "result" array throws here. The catch turns
                                // that into the request_failed toast, and the screen stays.
                                JSONArray result = response.getJSONArray("result");
                                JSONObject json = result.getJSONObject(0);

                                MainActivity.setmenu_lang();

                                HomeFragment shift_fmt = new HomeFragment();
                                // The static fragment manager is used because this listener may
                                // run after the instance's own manager is gone.
                                FragmentTransaction tr = fragmentManager.beginTransaction();
                                tr.replace(R.id.fragment_container, shift_fmt, "HOME_FRAG");
                                tr.commit();

                            } catch (Exception e) {
                                Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        queue.add(request);
    }

    /**
     * Registers a guest device with its token, device id and temporary language id. A token is
     * fetched only when the cached one is null.
     */
    public static void save_guest() {

        if (Constants.choose_lang_token == null) {
            Constants.choose_lang_token = FirebaseInstanceId.getInstance().getToken();
        }

        // The base URL must already contain a query, since "&token=" is appended directly.
        String url = Constants.SAVE_GUEST_URL + "&token=" + Constants.choose_lang_token + "&device_id=" + utils_2.get_udid(activity) + "&lang_id=" + prefs.getInstance(activity).get_temp_user_lang_id() + "&device=android";

        Log.d("log", "SERVER URL:" + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // After any successful response the cached token is set to an empty
                        // string, not null.
                        Constants.choose_lang_token = "";

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Uses the static queue, so onActivityCreated must have run first.
        queue.add(request);

    }

    /**
     * The back stack count is read once; each entry is then popped immediately. Every fragment
     * still held by the manager, this one included, is removed in its own transaction. Null
     * entries are skipped.
     */
    public void clearStack() {
        FragmentManager fm = getFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            fm.popBackStackImmediate();
        }
        if (fm.getFragments() != null && fm.getFragments().size() > 0) {
            for (int i = 0; i < fm.getFragments().size(); i++) {
                Fragment frag = fm.getFragments().get(i);
                if (frag != null) {
                    fm.beginTransaction().remove(frag).commit();
                }
            }
        }
    }

}
