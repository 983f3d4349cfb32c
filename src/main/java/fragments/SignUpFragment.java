/*
 * Runs the sign-up screen. It sets the UI locale from the stored language id and then builds the
 * registration form. It fetches a language list from the server, and the create-account button is
 * enabled only once that list has filled the spinner. On submit it checks the fields in a fixed
 * order and sends them as query parameters of a GET request. On success it stores the login in
 * prefs, rewrites the category-id table, registers the push token and replaces itself with the
 * payment or home fragment. The arrays id and language are filled by the list response, then read
 * by the spinner listener and the submit handler.
 */
package fragments;

import adapter.SingleItemAdapter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;

import constants.Constants;
import constants.prefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.SscDbHelper;
import utils.utils_2;

public class SignUpFragment extends Fragment {
    View view;
    Bundle bundle;
    /**
     * Server language ids, parallel to language: id[i] belongs to the label language[i]. Null
     * until the language list response arrives, and an id of 0 marks the entry that asks for a
     * typed-in language.
     */
    int id[];
    /**
     * Spinner labels built from the language list response, index-aligned with id.
     */
    String language[];
    EditText name_txt, email_txt, mobilenum_txt, password_txt, city_et, other_lang_et;
    CheckBox checkBox_agree;
    Button btn_createaccount, send_msg_btn, menu_btn;
    TextView toolbar_title, other_lang_msg, terms_link, policies_link, terms_hindi_link, policies_hindi_link;
    ImageView search_btn, back_btn;
    SingleItemAdapter adapter, adapter_lang;
    Spinner age_sr, language_sr;

    SscDbHelper DbHelper;
    /**
     * Static, so every instance shares it, and it is replaced with a new queue each time
     * onActivityCreated runs.
     */
    static RequestQueue queue;

    FrameLayout menu_fl;

    /**
     * Index of the list entry whose id equals the temporary user language id. It stays 0, the
     * first entry, when no entry matches.
     */
    int temp_lang_id_pos;

    LinearLayout eng_ll, hindi_ll;

    /**
     * Set in onCreateView and read in onActivityCreated to pick which terms and policy links are
     * shown, so it relies on the lifecycle running onCreateView first.
     */
    String lang;

    /**
     * Maps the stored language id to a locale code and applies it before inflating, so strings in
     * the layout resolve in that language. "2" gives hi, "3" gives mi, "4" gives gu, and any other
     * value gives en.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //changing the locale

        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            lang = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            lang = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            lang = "gu";
        } else {
            lang = "en";
        }
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;
        // Updates the base context's resources in place. This must come before the inflate below,
        // or the layout would use the previous locale.
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        return view;
    }

    /**
     * Wires the toolbar and form, starts the language list request and installs the click
     * handlers. Nothing here runs a network call except the language list request and, on submit,
     * the sign-up request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("");

        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);

        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);

        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);


        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);

        send_msg_btn.setVisibility(View.GONE);

        //hide notification number
        MainActivity.hide_notf_count();

        DbHelper = new SscDbHelper(getActivity());

        queue = Volley.newRequestQueue(getActivity());


        MainActivity.send_google_track("Sign up", getActivity());

        // Stored globally because save_token builds its request queue and prefs lookups from
        // Constants.activity rather than from getActivity().
        Constants.activity = getActivity();

        //getting the bundle
        bundle = getArguments();

        // Index 0 is a localized prompt, not an age group. The submit handler rejects position 0,
        // and the other four strings are sent as the age_group value.
        final String age_group_ar[] = {getActivity().getResources().getString(R.string.select_age_alert), "< 50", "50 - 65", "65 - 75", "above 75"};

        name_txt = view.findViewById(R.id.name_txt);
        email_txt = view.findViewById(R.id.email_txt);
        mobilenum_txt = view.findViewById(R.id.mobilenum_txt);
        password_txt = view.findViewById(R.id.password_txt);
        checkBox_agree = view.findViewById(R.id.checkBox_agree);
        btn_createaccount = view.findViewById(R.id.btn_createaccount);
        city_et = view.findViewById(R.id.city_et);
        age_sr = view.findViewById(R.id.age_sr);
        language_sr = view.findViewById(R.id.language_sr);
        other_lang_et = view.findViewById(R.id.other_lang_et);
        other_lang_msg = view.findViewById(R.id.other_lang_msg);

        terms_link = view.findViewById(R.id.terms_link);
        policies_link = view.findViewById(R.id.policies_link);

        // OR-ing in the underline flag keeps the flags the view already had.
        terms_link.setPaintFlags(terms_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        policies_link.setPaintFlags(policies_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        terms_hindi_link = view.findViewById(R.id.terms_hindi_link);
        policies_hindi_link = view.findViewById(R.id.policies_hindi_link);

        terms_hindi_link.setPaintFlags(terms_hindi_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        policies_hindi_link.setPaintFlags(policies_hindi_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        eng_ll = view.findViewById(R.id.eng_ll);
        hindi_ll = view.findViewById(R.id.hindi_ll);

        terms_hindi_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_terms();
            }
        });

        policies_hindi_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_policies();
            }
        });

        // English, and any unrecognized code, shows the English links block. hi, gu and mi show
        // the Hindi block instead. For gu and mi the English link views keep whatever visibility
        // the layout gave them.
        if (lang.equals("en")) {
            terms_link.setVisibility(View.VISIBLE);
            policies_link.setVisibility(View.VISIBLE);

            eng_ll.setVisibility(View.VISIBLE);
            hindi_ll.setVisibility(View.GONE);

        } else if (lang.equals("hi")) {
            terms_link.setVisibility(View.GONE);
            policies_link.setVisibility(View.GONE);

            eng_ll.setVisibility(View.GONE);
            hindi_ll.setVisibility(View.VISIBLE);
        } else if (lang.equals("gu")) {
            eng_ll.setVisibility(View.GONE);
            hindi_ll.setVisibility(View.VISIBLE);
        } else if (lang.equals("mi")) {
            eng_ll.setVisibility(View.GONE);
            hindi_ll.setVisibility(View.VISIBLE);
        } else {
            terms_link.setVisibility(View.VISIBLE);
            policies_link.setVisibility(View.VISIBLE);

            eng_ll.setVisibility(View.VISIBLE);
            hindi_ll.setVisibility(View.GONE);
        }


        terms_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page in whichever app handles ACTION_VIEW for http URLs, the
                // same page as call_terms.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/terms-and-conditions/"));
                startActivity(i);
            }
        });
        policies_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/privacy-policy/"));
                startActivity(i);
            }
        });

        // Kept disabled until the language list has loaded, because the submit handler indexes
        // id[], which is null before then.
        btn_createaccount.setEnabled(false);
        btn_createaccount.setClickable(false);

        //set age
        adapter = new SingleItemAdapter(getActivity(), age_group_ar);
        age_sr.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        //get languages list
        Log.d("log", "SERVER URL:" + Constants.LANGUAGE_URL + "?lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id());
        // A JsonObjectRequest with a null body is sent by Volley as a GET. The lang_id query lets
        // the server localize the list, and the reply is delivered on the main thread.
        JsonObjectRequest request = new JsonObjectRequest(Constants.LANGUAGE_URL + "?lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id(),
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {

                    try {
                        JSONArray jarray = response.getJSONArray("result");

                        // Both arrays are sized to the result count, so each list entry gets
                        // exactly one slot in each.
                        id = new int[jarray.length()];
                        language = new String[jarray.length()];
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobject = jarray.getJSONObject(i);
                            id[i] = jobject.getInt("id");

                            // Compared as strings. For example, a stored temp id "3" matches an
                            // entry with id 3, and its index becomes the preselected position.
                            if (prefs.getInstance(getActivity()).get_temp_user_lang_id().equals("" + id[i])) {
                                temp_lang_id_pos = i;
                            }

                            // The placeholder and "Other" entries get localized labels from
                            // resources. Every other entry is shown as reg_language followed by
                            // language in parentheses; for example, reg_language "X" with language
                            // "Y" becomes "X (Y)".
                            if (jobject.getString("language").equals("Langauge Preference")) {
                                language[i] = getResources().getString(R.string.language_pref_compulsory);
                            } else if (jobject.getString("language").equals("Other")) {
                                language[i] = getResources().getString(R.string.other) + " (Other)";
                            } else {
                                language[i] = jobject.getString("reg_language") + " (" + jobject.getString("language") + ")";
                            }

                        }


                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // The spinner is filled and the button enabled only when at least one entry
                    // was parsed, so an empty result leaves the form unusable.
                    if (id != null && id.length > 0) {
                        adapter_lang = new SingleItemAdapter(getActivity(), language);
                        language_sr.setAdapter(adapter_lang);
                        adapter_lang.notifyDataSetChanged();

                        Log.d("log", "def lang position:" + temp_lang_id_pos);

                        // Preselects the entry matching the temporary language id, or the first
                        // entry when none matched.
                        language_sr.setSelection(temp_lang_id_pos);
                        btn_createaccount.setEnabled(true);
                        btn_createaccount.setClickable(true);
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may already be detached when the reply arrives, and getActivity()
                // is then null, so the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        queue.add(request);

        // The spinner has no adapter until the list arrives, so this listener only receives
        // selections after id and language are filled.
        language_sr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("log", "SELECTED LANG:" + language[position]);
                // The free-text language field is shown only for an id-0 entry that is not at
                // position 0. So if the placeholder at position 0 also has id 0, the field stays
                // hidden.
                if (SignUpFragment.this.id[position] == 0 && language_sr.getSelectedItemPosition() != 0) {
                    other_lang_et.setVisibility(View.VISIBLE);
                    other_lang_msg.setVisibility(View.VISIBLE);
                } else {
                    other_lang_et.setVisibility(View.GONE);
                    other_lang_msg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_createaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utils_2.isNetworkConnected(getActivity())) {

                    String f_name = name_txt.getText().toString();
                    String email = email_txt.getText().toString();
                    String mobilenum = mobilenum_txt.getText().toString();
                    String password = password_txt.getText().toString();
                    String my_city = city_et.getText().toString();
                    String age_group = age_group_ar[age_sr.getSelectedItemPosition()];
                    // Safe to index only because the button is enabled after id[] has been filled
                    // with as many entries as the spinner.
                    int language_id = id[language_sr.getSelectedItemPosition()];

                    Log.d("log", "selected lang id:" + language_id);

                    // Typed text is sent only when the chosen entry has id 0. Otherwise an empty
                    // string goes as language_other.
                    String other_lang = language_id == 0 ? other_lang_et.getText().toString() : "";

                    // valid_detail becomes true only in the two fully valid branches below.
                    // agree_terms starts true and is cleared only when the terms box is unchecked.
                    boolean valid_detail = false, agree_terms = true;
                    // Checks run in this order, and the first failure shows its toast and stops:
                    // name, then email (optional, but it must be valid if entered), then a
                    // non-empty mobile number, isValidMobile, exactly 10 characters, password
                    // present and at least 6 characters, city, age group, and finally language.
                    if (f_name.length() == 0) {
                        Toast.makeText(getActivity(), R.string.enter_full_name_alert, Toast.LENGTH_SHORT).show();
                    } else if (email.length() > 0 && !utils_2.isValidEmaillId(email)) {
                        Toast.makeText(getActivity(), R.string.invalid_email_alert, Toast.LENGTH_LONG).show();
                    } else if (mobilenum.length() == 0) {
                        Toast.makeText(getActivity(), R.string.enter_mobile_num_alert, Toast.LENGTH_SHORT).show();
                    } else if (!isValidMobile(mobilenum)) {
                        Toast.makeText(getActivity(), R.string.enter_valid_mob_alert, Toast.LENGTH_SHORT).show();
                    } else if (mobilenum.length() <= 10 && mobilenum.length() >= 10) {
                        if (password.length() == 0) {
                            Toast.makeText(getActivity(), R.string.enter_password_alert, Toast.LENGTH_SHORT).show();
                        } else if (password.length() < 6) {
                            Toast.makeText(getActivity(), R.string.min_pass_alert, Toast.LENGTH_SHORT).show();
                        } else if (my_city.length() == 0) {
                            Toast.makeText(getActivity(), R.string.enter_city_alert, Toast.LENGTH_SHORT).show();
                        } else if (age_group.length() == 0) {
                            Toast.makeText(getActivity(), R.string.select_age_alert_compulsory, Toast.LENGTH_SHORT).show();
                        } else if (age_sr.getSelectedItemPosition() != 0) {
                            // A listed language needs the terms box checked here. The typed-in
                            // language path is checked for the box after this chain.
                            if (language_id != 0) {
                                if (checkBox_agree.isChecked()) {
                                    valid_detail = true;
                                    agree_terms = true;
                                } else {
                                    Toast.makeText(getActivity(), R.string.agree_terms_alert, Toast.LENGTH_SHORT).show();
                                    agree_terms = false;
                                }
                            } else if (other_lang.length() != 0) {
                                // the terms checkbox is checked below
                                valid_detail = true;
                            } else {
                                Toast.makeText(getActivity(), R.string.enter_language, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.select_age_alert_compulsory, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.enter_valid_mob_alert, Toast.LENGTH_SHORT).show();
                    }

                    // Covers the typed-in language path. In the listed-language path valid_detail
                    // is true only when the box is checked, so no second toast appears.
                    if (valid_detail && !checkBox_agree.isChecked()) {
                        Toast.makeText(getActivity(), R.string.agree_terms_alert, Toast.LENGTH_SHORT).show();
                        agree_terms = false;
                    }

                    Log.d("log", "checkbox selected:" + checkBox_agree.isChecked());

                    if (valid_detail && agree_terms) {


                        // If encoding fails, the value stays null and the text "null" is sent.
                        // Encoding turns spaces into '+' and '<' into %3C: for example, "50 - 65"
                        // becomes "50+-+65" and "< 50" becomes "%3C+50".
                        String encoded_age_group = null;
                        try {
                            encoded_age_group = URLEncoder.encode(age_group, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Every form value travels as a query parameter of a GET URL. The
                        // one-argument URLEncoder.encode uses the platform default charset, not
                        // the explicit UTF-8 used for the age group.
                        String url = Constants.SIGNUP_URL + "full_name=" + URLEncoder.encode(f_name) + "&email=" + URLEncoder.encode(email) + "&mobile_number=" + URLEncoder.encode(mobilenum) + "&password=" + URLEncoder.encode(password) + "&city=" + URLEncoder.encode(my_city) + "&age_group=" + encoded_age_group + "&lang_id=" + language_id + "&language_other=" + URLEncoder.encode(other_lang);


                        Log.d("log", "SERVER URL:" + Constants.SIGNUP_URL);
                        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (response != null) {
                                    try {
                                        // Only the first element of result is read. A
                                        // signup_status of "failed" shows the server's message,
                                        // and any other status is treated as a successful sign-up.
                                        JSONArray jarray = response.getJSONArray("result");

                                        JSONObject jobject = jarray.getJSONObject(0);

                                        if (jobject.getString("signup_status").equals("failed")) {
                                            Toast.makeText(getActivity(), jobject.getString("message"), Toast.LENGTH_SHORT).show();

                                        } else { //successfully sign up
                                            // Saves the new user id, the form values, the returned
                                            // category ids, the language id and the typed-in
                                            // language. Two slots are passed as empty strings.
                                            prefs.getInstance(getActivity()).setLogin(jobject.getString("user_id"), f_name, password, mobilenum, email, jobject.getString("cat_ids"), "", "", my_city, age_group, "" + language_id,other_lang);
                                            String cat_id = jobject.getString("cat_ids");

                                            // cat_ids is a comma-separated list, and the table is
                                            // cleared before inserting, so it holds only this
                                            // reply's ids. "3,7,9" gives three rows and "3" gives
                                            // one row. An empty string has no comma, so it inserts
                                            // a single empty id.
                                            if (cat_id.contains(",")) {
                                                DbHelper.deletecattable();
                                                String[] catId_array = cat_id.split(",");
                                                try {
                                                    for (int i = 0; i < catId_array.length; i++) {
                                                        DbHelper.insert_cat_id("" + catId_array[i]);
                                                    }
                                                } catch (ArrayIndexOutOfBoundsException e
                                                        ) {

                                                }
                                            } else {
                                                DbHelper.deletecattable();
                                                DbHelper.insert_cat_id(cat_id);
                                            }

                                            // Must be set before save_token, which reads
                                            // Constants.user_id to build its URL.
                                            Constants.user_id = jobject.getString("user_id");

                                            final FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
                                            // If a push token already exists it is sent at once.
                                            // Otherwise GetFireBaseTokenSignup.onTokenRefresh is
                                            // called directly.
                                            if (firebaseInstanceId.getToken() != null) {
                                                Log.d("log", "firebase token:" + firebaseInstanceId.getToken());
                                                save_token(firebaseInstanceId.getToken());
                                            } else {
                                                new GetFireBaseTokenSignup().onTokenRefresh();
                                            }

                                            MainActivity.setmenu_lang();

                                            // Goes to the payment screen only when the arguments
                                            // ask for "payment", and that screen is told to go to
                                            // "home" next. Every other case, including no
                                            // arguments, goes to home. These replace transactions
                                            // are not added to the back stack.
                                            if(bundle!=null){
                                                if(bundle.getString("go_to_page")!=null && bundle.getString("go_to_page").equals("payment")){
                                                    PaymentFragment fragment = new PaymentFragment();
                                                    // This local bundle shadows the field of the same
                                                    // name. The field is the one read in the checks
                                                    // above.
                                                    Bundle bundle=new Bundle();
                                                    bundle.putString("go_to_page","home");

                                                    fragment.setArguments(bundle);
                                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                    ft.replace(R.id.fragment_container, fragment, "PAYMENT_FRAG");
                                                    ft.commit();
                                                }else{
                                                    HomeFragment fragment = new HomeFragment();
                                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                    ft.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                                                    ft.commit();
                                                }
                                            }else{
                                                HomeFragment fragment = new HomeFragment();
                                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                ft.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                                                ft.commit();
                                            }

                                        }


                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Same detached-fragment guard as the language list request.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        queue.add(request);

                    }
                } else {
                    // With no network nothing is validated or sent; only this toast is shown.
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }

        });


        // Hides the keyboard and pops one back stack entry if there is any. A
        // NullPointerException, such as when the fragment is already detached, is ignored.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    utils_2.hideSoftKeyboard(getActivity());
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        Log.i("MainActivity", "popping backstack");
                        fm.popBackStack();
                    }

                } catch (NullPointerException ex) {
                }
            }
        });
    }

    /**
     * Used by the Hindi-block terms link and opens the same page as the English terms link.
     */
    public void call_terms() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/terms-and-conditions/"));
        startActivity(i);
    }

    /**
     * Used by the Hindi-block policy link and opens the same page as the English policy link.
     */
    public void call_policies() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/privacy-policy/"));
        startActivity(i);
    }


    /**
     * Rejects a string made only of letters, then any length outside 9 to 13, and only then
     * applies Patterns.PHONE. For example, "abc" fails the first check, "12345678" fails on length
     * 8, and "9876543210" is decided by the PHONE pattern. Mixed letters and digits pass the first
     * check and also go to the pattern.
     */
    public static boolean isValidMobile(String phone) {
        boolean check = false;


        if (!Pattern.matches("[a-zA-Z]+", phone)) {
            if (phone.length() < 9 || phone.length() > 13) {
                check = false;

            } else {
                check = android.util.Patterns.PHONE.matcher(phone).matches();
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Pops every back stack entry synchronously, then schedules removal of each fragment the
     * manager still lists.
     */
    public void clearStack() {
        //Here we are clearing back stack fragment entries
        FragmentManager fragmentManager = getFragmentManager();
        // The count is taken once before the loop, because each popBackStackImmediate lowers it.
        int backStackEntry = fragmentManager.getBackStackEntryCount();

        if (backStackEntry > 0) {
            for (int i = 0; i < backStackEntry; i++) {
                fragmentManager.popBackStackImmediate();
            }
        }

        //Here we are removing all the fragment that are shown here
        if (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0) {
            // commit() is asynchronous, so the removals take effect after this loop and the list
            // it iterates stays unchanged while it runs.
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                Fragment mFragment = fragmentManager.getFragments().get(i);
                if (mFragment != null) {
                    fragmentManager.beginTransaction().remove(mFragment).commit();
                }
            }
        }
    }

    /**
     * Sends the push token to the analytics library's uninstall tracking, then reports it to the
     * server with the user id, device id and current language id. It reads Constants.user_id and
     * Constants.activity, so both must already be set. Neither listener shows anything to the
     * user.
     */
    public void save_token(String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(getActivity(), token);
        // Builds a separate request queue from Constants.activity instead of using the shared
        // static queue.
        RequestQueue requestQueue = Volley.newRequestQueue(Constants.activity);
        String sever_url = Constants.SAVE_TOKEN_URL + "user_id=" + Constants.user_id + "&token=" + token + "&device_id=" + utils_2.get_udid(Constants.activity) + "&lang_id=" + prefs.getInstance(Constants.activity).get_user_lang_id() + "&device=android";
        Log.d("log", "SERVER URL:" + sever_url);
        JsonObjectRequest request = new JsonObjectRequest(sever_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray jarray = response.getJSONArray("result");

                        JSONObject jobject = jarray.getJSONObject(0);

                    } catch (Exception e) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        requestQueue.add(request);
    }

}
