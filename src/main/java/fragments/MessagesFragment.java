/*
 * Shows a list of messages fetched from the server for the user's saved language, inside a
 * fragment that takes over the shared activity toolbar. onCreateView sets the app-wide locale from
 * the stored language id before inflating the layout. onActivityCreated then sets up the toolbar
 * buttons, reads whether the screen was opened from a notification, binds the list views and calls
 * load_messages. load_messages queues a Volley request whose callback fills five parallel arrays,
 * one entry per message, and hands them to MessagesAdapter. The go_to_home flag decides whether
 * the back and home buttons open HomeFragment or step back through the back stack.
 */
package fragments;

import adapter.MessagesAdapter;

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
import org.json.JSONObject;

import utils.ConnectionDetector;

public class MessagesFragment extends Fragment {

    View view;
    /**
     * Saved in onAttach and used by the home button as a fallback when getActivity() can no longer
     * be dereferenced.
     */
    private Activity mActivity;
    RequestQueue queue;
    Toolbar toolbar;
    TextView toolbar_title;
    ConnectionDetector con;
    MessagesAdapter adapter;
    ImageView search_btn,home_btn,back_btn;
    /**
     * Set to true only when the arguments carry "from" equal to "notification". Both toolbar
     * listeners read it on every click.
     */
    boolean go_to_home=false;
    Button menu_btn,send_msg_btn;
    FrameLayout menu_fl;
    AVLoadingIndicatorView avi;
    ListView messages_lv;

    /**
     * Parallel arrays: index i in each one holds a field of the same message. Only the length of
     * id_ar decides whether the list gets a new adapter.
     */
    int[] id_ar;
    String[] title_ar,description_ar,date_ar,timer_ar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String languageToLoad;


        // Maps the stored language id to a locale code: "2" gives "hi", "3" gives "mi", "4" gives
        // "gu", and any other value, including an unexpected one, gives "en". For example, id "3"
        // ends as new Locale("mi").
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            languageToLoad  = "hi";
        }
        else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            languageToLoad  = "mi";
        }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            languageToLoad  = "gu";
        }else {
            languageToLoad = "en";
        }
        final Locale locale = new Locale(languageToLoad);
        // Changes the JVM default locale and the base context's resources, so R.string lookups
        // made during this inflate and afterwards resolve in the chosen language.
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());


        view = inflater.inflate(R.layout.fragment_messages, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        con= new ConnectionDetector(getActivity());
        // A new queue is made each time the activity is created for this fragment, and
        // load_messages puts its request on it.
        queue = Volley.newRequestQueue(getActivity());
        MainActivity.send_google_track("Messages", getActivity());
        MainActivity.cancelNotification();
        //get toolbar
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        //get views from toolbar
        toolbar_title=(TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.VISIBLE);
        toolbar_title.setText(R.string.messages);
        //toolbar btns
        search_btn=(ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl=(FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn=(Button) toolbar.findViewById(R.id.menu_btn);
        back_btn=(ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn=(ImageView) toolbar.findViewById(R.id.home_btn);
        send_msg_btn=(Button) toolbar.findViewById(R.id.send_msg_btn);

        // The toolbar is shared with other screens, so every button's visibility is set here;
        // otherwise buttons left visible by the previous screen would stay on.
        home_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        send_msg_btn.setVisibility(View.GONE);
        MainActivity.hide_notf_count();


        //if opened from a notification
        if (getArguments() != null) {
            // When arguments exist they are expected to carry a "from" string, because equals is
            // called on the returned value.
            if (getArguments().getString("from").equals("notification")) {
                go_to_home=true;
            }
        }


        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coming from a notification, there may be nothing useful on the back stack, so
                // HomeFragment replaces this screen and the change is pushed onto the stack.
                // Otherwise one entry is popped, or the activity handles back when the stack is
                // empty.
                if(go_to_home){
                    HomeFragment fragment = new HomeFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }else {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    } else {
                        getActivity().onBackPressed();
                    }
                }

            }
        });

        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(go_to_home){
                    HomeFragment fragment = new HomeFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment, "HOME_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }else {
                    FragmentManager fm = getFragmentManager();
                    // Same choice as the back button, except that a NullPointerException from a
                    // detached fragment falls back to the activity saved in onAttach.
                    try {
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        } else {
                            getActivity().onBackPressed();
                        }
                    } catch (NullPointerException e) {
                        mActivity.onBackPressed();
                    }
                }

            }
        });

        // These come from the view inflated in onCreateView and must be bound before
        // load_messages, which shows avi straight away.
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        messages_lv = (ListView) view.findViewById(R.id.messages_lv);

        load_messages();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * Shows the spinner and builds the URL by appending the language id, e.g. id "2" gives
     * MASS_MESSAGES_URL + "?lang_id=2". A null request body makes Volley's JsonObjectRequest send
     * a GET.
     */
    public void load_messages(){
        avi.setVisibility(View.VISIBLE);
        String POST_URL =Constants.MASS_MESSAGES_URL+"?lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
        Log.d("log", "SERVER URL:"+POST_URL);
        JsonObjectRequest post_Request = new JsonObjectRequest(POST_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer that comes after the user left this screen is dropped.
                if (response != null && getActivity() != null) {
                    avi.setVisibility(View.GONE);
                    try {
                        // The reply holds a "result" array. If its first element has a "message"
                        // key, there are no messages: that text is shown as a toast and id_ar is
                        // emptied. Otherwise every element is read as one message.
                        JSONArray jsonArray_result = response.getJSONArray("result");
                        JSONObject result_obj = jsonArray_result.getJSONObject(0);
                        if (result_obj.has("message")) {
                            id_ar=new int[0];
                            Toast.makeText(getActivity(), result_obj.getString("message"), Toast.LENGTH_LONG).show();
                        }else{
                            id_ar=new int[jsonArray_result.length()];
                            title_ar=new String[jsonArray_result.length()];
                            description_ar=new String[jsonArray_result.length()];
                            date_ar=new String[jsonArray_result.length()];
                            timer_ar=new String[jsonArray_result.length()];

                            // A result with two objects gives arrays of length 2, with index 0
                            // read from the first object's id, title, description, date and time.
                            for(int i=0;i<jsonArray_result.length();i++){
                                JSONObject result_obj_inner = jsonArray_result.getJSONObject(i);
                                id_ar[i]=result_obj_inner.getInt("id");
                                title_ar[i]=result_obj_inner.getString("title");
                                description_ar[i]=result_obj_inner.getString("description");
                                date_ar[i]=result_obj_inner.getString("date");
                                timer_ar[i]=result_obj_inner.getString("time");

                            }
                        }
                    }catch(Exception ex){}

                    // Runs after the try block, so whatever was filled in before any parse
                    // exception still reaches the adapter. id_ar is only assigned inside the try,
                    // so a failure before either assignment leaves it as it was before this
                    // response, null on the first one.
                    if(id_ar != null && id_ar.length>0){
                        // A fresh adapter is built on each successful response rather than
                        // updating the old one.
                        adapter=new MessagesAdapter(getActivity(),id_ar,title_ar,description_ar,date_ar,timer_ar);
                        messages_lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The spinner is hidden even when the fragment is detached; the toast needs an
                // attached activity.
                avi.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // add it to the RequestQueue
        queue.add(post_Request);
    }
}
