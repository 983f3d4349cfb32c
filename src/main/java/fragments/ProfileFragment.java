/*
 * Shows and edits the signed-in user's profile, read from and written back to the prefs store.
 * Before inflating, and again in update_view, the app locale is set from the stored language id so
 * that labels render in that language. onActivityCreated wires the shared toolbar, fills the
 * fields, selects the stored age group, then fetches the language list with Volley. The update
 * button stays disabled until that list arrives, because its click handler indexes the id array
 * the response fills. A valid submission sends the profile as query parameters; on a success
 * status the prefs are rewritten, the view is refreshed and the screen closes.
 */
package fragments;

import adapter.SingleItemAdapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.utils_2;

public class ProfileFragment extends Fragment {
    
    /**
     * Spinner labels for age; the same strings are stored in prefs and sent to the server, so a
     * stored value is matched back to a position by exact string equality.
     */
    String[] age_group_ar = new String[]{"< 50", "50 - 65", "65 - 75", "above 75"};
    private RequestQueue queue;
    /**
     * Static so the anonymous Volley listener can reach resources; reassigned each time
     * onActivityCreated runs.
     */
    static Activity activity;
    /**
     * True until the language spinner's first selection event, which comes from installing the
     * adapter and stored selection rather than from the user.
     */
    boolean initial_load = true;
    /**
     * Set in onAttach; the language list is fetched only when it is non-null.
     */
    private Activity mActivity;
    /**
     * Whether a successful update changed the language id; it is computed before the new id is
     * written to prefs.
     */
    boolean reload_app = false;
    
    ImageView back_btn, search_btn, home_btn;
    EditText username, name_txt, mobilenum_txt, city_et, other_lang_et;
    TextView age_label_tv,email_label_tv, mobile_label_tv, city_label_tv, lang_label_tv, toolbar_title, name_label_tv, other_lang_msg;
    Spinner age_sr, language_sr;
    Button update_btn, menu_btn;
    SingleItemAdapter adapter, adapter_lang;
    Toolbar toolbar;
    AVLoadingIndicatorView avi;
    FrameLayout menu_fl;
    View view;
    /**
     * Parallel to id: language[i] is the display label for the server language whose id is id[i],
     * and spinner positions index both arrays. Both stay null until the language response is
     * parsed.
     */
    String[] language;
    int[] id;
    ProgressWheel progress_wheel;
    
    public ProfileFragment() {
        // Required empty public constructor
    }
    
    
    /**
     * Applies the stored language to the app resources before inflating, so strings in the layout
     * resolve in that language. Ids 2, 3 and 4 map to the locale codes hi, mi and gu; any other
     * id, including 0, falls back to en. For example, a stored id of "4" yields Locale("gu").
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        //update the language
        String selected_lang = "en";
            
            
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            selected_lang = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            selected_lang = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            selected_lang = "gu";
        }
            
        Locale locale = new Locale(selected_lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
            
        // Updating the base context's resources changes which string values later lookups and
        // inflation return for the whole activity, not only for this fragment.
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        
        
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Locks the activity to portrait while this screen is set up.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        
        // A fresh queue is created for each view; onDestroyView stops it.
        queue = Volley.newRequestQueue(getActivity());
        activity = getActivity();
        
        
        //set toolbar
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // The toolbar belongs to the activity, so its child views are shared with other screens;
        // this screen shows home and hides search.
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        home_btn.setVisibility(View.VISIBLE);
        
        
        search_btn.setVisibility(View.GONE);
        
        // Home replaces whatever is in fragment_container with a new HomeFragment tagged HOME_FRAG
        // and keeps this screen on the back stack.
        home_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                HomeFragment fragment = new HomeFragment();
                // getFragmentManager() returns null once the fragment is detached; the catch turns
                // a click in that state into a no-op.
                try {
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();
                } catch (NullPointerException ne) {
                }
            }
        });
        
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        progress_wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
        
        name_txt = (EditText) view.findViewById(R.id.name_txt);
        username = (EditText) view.findViewById(R.id.username);
        mobilenum_txt = (EditText) view.findViewById(R.id.mobilenum_txt);
        update_btn = (Button) view.findViewById(R.id.update_btn);
        city_et = (EditText) view.findViewById(R.id.city_et);
        age_sr = (Spinner) view.findViewById(R.id.age_sr);
        language_sr = (Spinner) view.findViewById(R.id.language_sr);
        other_lang_et = (EditText) view.findViewById(R.id.other_lang_et);
        
        name_label_tv = (TextView) view.findViewById(R.id.name_label_tv);
        email_label_tv = (TextView) view.findViewById(R.id.email_label_tv);
        mobile_label_tv = (TextView) view.findViewById(R.id.mobile_label_tv);
        city_label_tv = (TextView) view.findViewById(R.id.city_label_tv);
        age_label_tv = (TextView) view.findViewById(R.id.age_label_tv);
        lang_label_tv = (TextView) view.findViewById(R.id.lang_label_tv);
        
        other_lang_msg = (TextView) view.findViewById(R.id.other_lang_msg);
        
        // Disabled until the language list loads, since the click handler reads
        // id[language_sr.getSelectedItemPosition()] and id is null before then.
        update_btn.setClickable(false);
        update_btn.setEnabled(false);
        
        Log.d("log", "LANG ID:" + prefs.getInstance(getActivity()).get_user_lang_id());
        
        
        // Must run after every view lookup above, because it writes into those fields and labels.
        update_view();
        
        //set age
        adapter = new SingleItemAdapter(getActivity(), age_group_ar);
        age_sr.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        // Selects the age entry whose text equals the stored age group; for a stored "65 - 75"
        // this picks index 2. With no match, the spinner stays on its default position.
        for (int i = 0; i <= age_group_ar.length; i++) {
            try {
                if (age_group_ar[i].equals(prefs.getInstance(getActivity()).get_age_group())) {
                    age_sr.setSelection(i);
                }
                
            } catch (ArrayIndexOutOfBoundsException ae) {
            }
        }
        
        //load language list
        if (mActivity != null) {
            
            // The wheel stays visible until either the response or the error listener hides it.
            progress_wheel.setVisibility(View.VISIBLE);
            
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Constants.LANGUAGE_URL, null,
                    new Response.Listener<JSONObject>() {
                        
                        @Override
                        public void onResponse(JSONObject response) {
                            
                            if (response != null) {
                                
                                progress_wheel.setVisibility(View.GONE);
                                try {
                                    // Expects an object with a result array whose elements each
                                    // supply an integer id, an English language name and a
                                    // regional name. The two special names get localized strings;
                                    // any other entry reads as regional name then English name in
                                    // brackets, so reg_language "A" with language "B" gives "A
                                    // (B)".
                                    JSONArray data_ar = response.getJSONArray("result");
                                    language = new String[data_ar.length()];
                                    id = new int[data_ar.length()];
                                    
                                    for (int i = 0; i < data_ar.length(); i++) {
                                        JSONObject data_obj = data_ar.getJSONObject(i);
                                        id[i] = data_obj.getInt("id");
                                        if (data_obj.getString("language").equals("Langauge Preference")) {
                                            // Uses the static activity for resources, so the label
                                            // follows the locale set earlier.
                                            language[i] = activity.getResources().getString(R.string.language_preference);
                                        } else if (data_obj.getString("language").equals("Other")) {
                                            language[i] = activity.getResources().getString(R.string.other) + " (" + "Other" + ")";
                                        } else {
                                            language[i] = data_obj.getString("reg_language") + " (" + data_obj.getString("language") + ")";
                                        }
                                        
                                    }
                                    
                                    
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                
                                // The adapter is installed only when at least one language was
                                // parsed; otherwise the spinner and update button stay as they
                                // were.
                                if ((id != null) && (id.length > 0)) {
                                    adapter_lang = new SingleItemAdapter(getActivity(), language);
                                    language_sr.setAdapter(adapter_lang);
                                    adapter_lang.notifyDataSetChanged();
                                    
                                    // Selects the entry whose id equals the stored language id
                                    // parsed as an integer, so a stored "0" selects the entry with
                                    // id 0. Installing the adapter and selection fires the
                                    // listener below once, while initial_load is still true.
                                    for (int i = 0; i < id.length; i++) {
                                        try {
                                            if (id[i] == Integer.parseInt(prefs.getInstance(getActivity()).get_user_lang_id())) {
                                                language_sr.setSelection(i);
                                            }
                                            
                                        } catch (ArrayIndexOutOfBoundsException ae) {
                                        } catch (NullPointerException ne) {
                                        }
                                    }
                                    // Only from here on can the update handler index id.
                                    update_btn.setClickable(true);
                                    update_btn.setEnabled(true);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the button stays disabled, so the profile cannot be submitted
                    // without the list.
                    progress_wheel.setVisibility(View.GONE);
                    // The listener can fire after the fragment has left its activity; the check
                    // keeps the toast from using a null context.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            // Add the request to the RequestQueue.
            queue.add(jsObjRequest);
            
        }
        
        
        language_sr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Log.d("log", "SELECTED LANG:" + language[position] + "," + initial_load);
                // The first event reflects the stored preference: the other-language field shows
                // only if the stored id is "0".
                if (initial_load) {
                    initial_load = false;
                    if (prefs.getInstance(getActivity()).get_user_lang_id().equals("0")) {
                        other_lang_et.setVisibility(View.VISIBLE);
                        other_lang_msg.setVisibility(View.VISIBLE);
                    } else {
                        other_lang_et.setVisibility(View.GONE);
                        other_lang_msg.setVisibility(View.GONE);
                        
                    }
                } else {
                    // After the first event, the field shows when the chosen entry's id is 0 and
                    // it is not the first entry in the list.
                    if ((ProfileFragment.this.id[position] == 0) && (language_sr.getSelectedItemPosition() != 0)) {
                        other_lang_et.setVisibility(View.VISIBLE);
                        other_lang_msg.setVisibility(View.VISIBLE);
                    } else {
                        other_lang_et.setVisibility(View.GONE);
                        other_lang_msg.setVisibility(View.GONE);
                        
                    }
                }
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
            
        });
        
        
        update_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                
                // Reads all inputs first. The age is the label at the spinner position. The
                // other-language text is kept only when the chosen id is 0, and is sent as an
                // empty string otherwise.
                String str_name = name_txt.getText().toString();
                String str_email = username.getText().toString();
                String str_mobilenum = mobilenum_txt.getText().toString();
                String str_city = city_et.getText().toString();
                String str_age = age_group_ar[age_sr.getSelectedItemPosition()];
                int str_lang_id = id[language_sr.getSelectedItemPosition()];
                String str_other_lang = str_lang_id == 0 ? other_lang_et.getText().toString() : "";
                
                
                boolean request_api = true;
                
                
                // Checks run in order and stop at the first failure, each with its own toast. Name
                // is required. Email is optional but must be valid when given. Mobile is required,
                // must pass SignUpFragment.isValidMobile, and must then have exactly 10
                // characters.
                if (str_name.length() == 0) {
                    request_api = false;
                    Toast.makeText(getActivity(), R.string.enter_name_alert, Toast.LENGTH_LONG).show();
                    
                } else if ((str_email.length() > 0) && (!utils_2.isValidEmaillId(str_email))) {
                    request_api = false;
                    Toast.makeText(getActivity(), R.string.invalid_email_alert, Toast.LENGTH_LONG).show();
                    
                } else if (str_mobilenum.length() == 0) {
                    request_api = false;
                    Toast.makeText(getActivity(), R.string.enter_mobile_num_alert, Toast.LENGTH_LONG).show();
                    
                } else if (!SignUpFragment.isValidMobile(str_mobilenum)) {
                    request_api = false;
                    Toast.makeText(getActivity(), R.string.enter_valid_mob_alert, Toast.LENGTH_SHORT).show();
                    
                } else if ((str_mobilenum.length() <= 10) && (str_mobilenum.length() >= 10)) {
                    if (str_city.length() == 0) {
                        request_api = false;
                        Toast.makeText(getActivity(), R.string.enter_city_alert, Toast.LENGTH_SHORT).show();
                        
                    } else if (str_age.length() == 0) {
                        request_api = false;
                        Toast.makeText(getActivity(), R.string.select_age_alert_compulsory, Toast.LENGTH_SHORT).show();
                        
                    } else if ((str_lang_id == 0) && (str_other_lang.length() == 0)) {
                        request_api = false;
                        Toast.makeText(getActivity(), R.string.enter_language, Toast.LENGTH_SHORT).show();
                        
                    }
                } else {
                    request_api = false;
                    Toast.makeText(getActivity(), R.string.enter_valid_mob_alert, Toast.LENGTH_SHORT).show();
                    
                }
                
                if (request_api) {
                    progress_wheel.setVisibility(View.VISIBLE);
                    
                    // Everything is sent as query parameters of a GET URL. The user fields pass
                    // through URLEncoder.encode, while the user id and numeric language id are
                    // appended as they are.
                    String str_user_id = prefs.getInstance(getActivity()).get_user_id();
                    String server_url = Constants.UPDATE_PROFILE_URL + "user_id=" + str_user_id + "&email=" + URLEncoder.encode(str_email) + "&name=" + URLEncoder.encode(str_name) + "&mobile_number=" + URLEncoder.encode(str_mobilenum) + "&city=" + URLEncoder.encode(str_city) + "&age_group=" + URLEncoder.encode(str_age) + "&lang_id=" + str_lang_id + "&language_other=" + URLEncoder.encode(str_other_lang);
                    Log.d("log", "SERVER URL:" + server_url);
                    
                    JsonObjectRequest jsObjRequest = new JsonObjectRequest(server_url, null,
                            new Response.Listener<JSONObject>() {
                                
                                @Override
                                public void onResponse(JSONObject response) {
                                    
                                    // Hidden on any response before parsing, so a malformed body
                                    // still clears the wheel.
                                    progress_wheel.setVisibility(View.GONE);
                                    
                                    if (response != null) {
                                        
                                        // Any exception while parsing or updating is swallowed, so
                                        // a bad response only hides the wheel.
                                        try {
                                            // Reads the first object of the response array; its
                                            // message is shown whatever the status.
                                            JSONArray response_array = response.getJSONArray("response");
                                            
                                            JSONObject response_obj = response_array.getJSONObject(0);
                                            Toast.makeText(getActivity(), response_obj.getString("message"), Toast.LENGTH_LONG).show();
                                            
                                            
                                            // Only a status of exactly "success" rewrites prefs
                                            // and leaves the screen.
                                            if (response_obj.getString("status").equals("success")) {
                                                Log.d("log", "current lang:" + prefs.getInstance(getActivity()).get_user_lang_id() + "," + str_lang_id);
                                                // Compared before update_lang_id below, because
                                                // afterwards the stored id would equal str_lang_id.
                                                // For example, a stored "2" and a new id of 3 set
                                                // reload_app to true.
                                                if (Integer.parseInt(prefs.getInstance(getActivity()).get_user_lang_id()) == str_lang_id) {
                                                    reload_app = false;
                                                } else {
                                                    reload_app = true;
                                                }
                                                
                                                //update properties
                                                prefs.getInstance(getActivity()).update_name(str_name);
                                                prefs.getInstance(getActivity()).update_email(str_email);
                                                prefs.getInstance(getActivity()).update_mobile(str_mobilenum);
                                                prefs.getInstance(getActivity()).update_city(str_city);
                                                prefs.getInstance(getActivity()).update_age(str_age);
                                                
                                                prefs.getInstance(getActivity()).update_lang_id("" + str_lang_id);
                                                
                                                
                                                // The other-language text is kept only for id 0; any
                                                // other id clears it, so update_view hides the
                                                // field.
                                                if (str_lang_id == 0) {
                                                    prefs.getInstance(getActivity()).update_other_lang(str_other_lang);
                                                } else {
                                                    prefs.getInstance(getActivity()).update_other_lang("");
                                                }
                                                
                                                // Runs before leaving so the locale and menu
                                                // language follow the new id.
                                                update_view();
                                                
                                                // Leaves through the activity's back handling rather
                                                // than by popping the fragment stack directly.
                                                getActivity().onBackPressed();
                                                
                                                if (reload_app) {
                                                    
                                                    
                                                }
                                                
                                            }
                                            
                                        } catch (Exception e) {
                                        }
                                        
                                        
                                    }
                                    
                                }
                                
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress_wheel.setVisibility(View.GONE);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    
                    // Add the request to the RequestQueue.
                    queue.add(jsObjRequest);
                    
                }
                
            }
        });
        
        
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                
                try {
                    FragmentManager mngr = getFragmentManager();
                    // Pops only when there is an entry, so back does nothing on an empty stack; a
                    // null manager after detach is caught and ignored.
                    if (mngr.getBackStackEntryCount() > 0) {
                        mngr.popBackStack();
                    }
                } catch (NullPointerException ne) {
                }
            }
        });
        
        
    }
    
    
    /**
     * Keeps the activity passed at attach time so onActivityCreated can tell whether the fragment
     * is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        mActivity = activity;
    }
    
    
    /**
     * Re-applies the stored language, tells MainActivity to refresh its menu language, and reloads
     * every field and label from prefs and string resources. Labels are set again because they
     * were resolved at inflation, and a later language change would otherwise leave them in the
     * old language. Requires the views looked up in onActivityCreated to be set.
     */
    public void update_view() {
        
        //update the language
        String selected_lang = "en";
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            selected_lang = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            selected_lang = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            selected_lang = "gu";
        }
        
        Log.d("log", "selected language:" + selected_lang);
        
        //update the menu language
        MainActivity.setmenu_lang();
        
        
        Locale locale = new Locale(selected_lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        
        
        toolbar_title.setText(R.string.edit_profile_txt);
        name_txt.setText(prefs.getInstance(getActivity()).get_user_name());
        username.setText(prefs.getInstance(getActivity()).get_user_email());
        mobilenum_txt.setText(prefs.getInstance(getActivity()).get_user_mobile());
        city_et.setText(prefs.getInstance(getActivity()).get_user_city());
        
        // Id "0" shows the other-language field prefilled with the stored text, along with its
        // explanatory message.
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("0")) {
            other_lang_et.setVisibility(View.VISIBLE);
            other_lang_et.setText(prefs.getInstance(getActivity()).get_other_language());
            other_lang_msg.setVisibility(View.VISIBLE);
            other_lang_msg.setText(R.string.other_lang_msg);
        } else {
            other_lang_et.setVisibility(View.GONE);
            other_lang_msg.setVisibility(View.GONE);
            
        }
        
        update_btn.setText(R.string.update);
        name_label_tv.setText(R.string.full_name_text);
        email_label_tv.setText(R.string.email);
        mobile_label_tv.setText(R.string.mobile_number_text);
        city_label_tv.setText(R.string.city_compulsory);
        age_label_tv.setText(R.string.age_compulsory);
        lang_label_tv.setText(R.string.language_pref_compulsory);
    }

    // The queue is made again each time the screen's view is, so it stops with the view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }
}
