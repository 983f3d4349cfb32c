/*
 * A form for posting a title and text under a topic picked from a list the server supplies.
 * onActivityCreated sets the toolbar title from the "cat_name" argument and then calls
 * load_topics. load_topics fetches the child categories of 63 and fills the parallel arrays
 * topic_id and topic_name and the spinner. The share button validates both fields and refuses
 * until topic_id holds at least one entry. share then maps the spinner position to an id and sends
 * one GET request. no_topic_msg is shared: the loader may replace it with the server's text, and
 * the share check shows it.
 */
package fragments;

import adapter.SingleItemAdapter;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.utils_2;

/**
 * A signed-in user shares a post (title and text) with the community under one of the community
 * topics, the children of category 63.
 */
public class ShareWithCommunityFragment extends Fragment {

    /**
     * Inflated in onCreateView and used in onActivityCreated to find the form widgets, so
     * onCreateView must have run first.
     */
    View view;
    AVLoadingIndicatorView avi;
    EditText title_et, article_et;
    Spinner topic_sr;
    Button share_btn;
    SingleItemAdapter topic_adapter;
    private RequestQueue queue;
    ConnectionDetector con;
    Toolbar toolbar;
    Button menu_btn, send_msg_btn;
    FrameLayout menu_fl;
    TextView toolbar_title;
    ImageView search_btn, back_btn, home_btn;

    // the community topics, filled from the server; null until they have loaded
    int[] topic_id;
    /**
     * Same length and order as topic_id, so the spinner position of a name is also the index of
     * its id.
     */
    String[] topic_name;
    // shown when a share is tried without any topic (the server's "none" message once known)
    String no_topic_msg;

    public ShareWithCommunityFragment() {

    }

    public View onCreateView(LayoutInflater layoutflater, ViewGroup container, Bundle savedInstanceState) {

        // Language id "2", "3" or "4" maps to hi, mi or gu and anything else to en. This is set
        // before the inflate so the layout's strings use it.
        String lang_code = "en";
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
            lang_code = "hi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3")) {
            lang_code = "mi";
        } else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")) {
            lang_code = "gu";
        }
        Locale myLocale = new Locale(lang_code);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = layoutflater.inflate(R.layout.fragment_share_with_community, container, false);
        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        con = new ConnectionDetector(getActivity());

        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.VISIBLE);
        // Without arguments the shared toolbar keeps whatever title the previous screen set.
        if (getArguments() != null) {
            toolbar_title.setText(getArguments().getString("cat_name"));
        }
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        // The activity's shared toolbar is reset for this screen, and only the back button stays
        // visible.
        back_btn.setVisibility(View.VISIBLE);
        home_btn.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        send_msg_btn.setVisibility(View.GONE);

        MainActivity.hide_notf_count();

        queue = Volley.newRequestQueue(getActivity());

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        title_et = (EditText) view.findViewById(R.id.title_et);
        article_et = (EditText) view.findViewById(R.id.article_et);
        topic_sr = (Spinner) view.findViewById(R.id.topic_sr);
        share_btn = (Button) view.findViewById(R.id.share_btn);

        // The local fallback text is in place before any load. A tap while topics are still
        // loading, after a failed load or after an empty list still has a message to show.
        no_topic_msg = getString(R.string.no_items_found);

        // Called only after avi, topic_sr and con are assigned, since load_topics uses all three.
        load_topics();

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = title_et.getText().toString().trim();
                String article = article_et.getText().toString().trim();

                // Checks stop at the first failure: title, article, topics present, then network.
                // The topic check covers both a null array (not loaded) and an empty one (the
                // server sent no entries).
                if (title.length() == 0) {
                    Toast.makeText(getActivity(), R.string.enter_title_alert, Toast.LENGTH_LONG).show();
                } else if (article.length() == 0) {
                    Toast.makeText(getActivity(), R.string.enter_article_alert, Toast.LENGTH_LONG).show();
                } else if (topic_id == null || topic_id.length == 0) {
                    Toast.makeText(getActivity(), no_topic_msg, Toast.LENGTH_LONG).show();
                } else if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                    share(title, article);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    utils_2.hideSoftKeyboard(getActivity());
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStack();
                    }
                } catch (NullPointerException e) {

                }
            }
        });

    }

    /**
     * Fills the topic spinner with the children of the community category 63.
     */
    public void load_topics() {

        // Without a network the toast appears and nothing in this class calls load_topics again.
        // topic_id stays null, and every share attempt shows no_topic_msg until the screen is
        // opened anew.
        if (!(con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity()))) {
            Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        avi.setVisibility(View.VISIBLE);

        // The parent category is fixed at 63, and the stored language id is sent with it.
        String url = Constants.CATEGORIES_URL + "cat_id=63&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();

        Log.d("log", "SERVER URL:" + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // If the fragment has been detached, getActivity() is null and the reply
                        // is dropped before any view is touched.
                        if (getActivity() == null) {
                            return;
                        }

                        avi.setVisibility(View.GONE);

                        try {
                            // Expects {"categories":[...]} where each element has "id" and "name",
                            // or a first element carrying "message" when there are none.
                            JSONArray categories = response.getJSONArray("categories");

                            // element 0 with "message" means there are no topics
                            if (categories.length() > 0 && categories.getJSONObject(0).has("message")) {
                                // The server's text replaces the local fallback so later share
                                // taps show it; topic_id keeps its earlier value.
                                no_topic_msg = categories.getJSONObject(0).getString("message");
                                Toast.makeText(getActivity(), no_topic_msg, Toast.LENGTH_LONG).show();
                            } else {
                                // Ids and names go into local arrays that reach the fields only
                                // after the whole loop. A JSONException on a bad element therefore
                                // leaves topic_id unchanged rather than half-filled.
                                int[] ids = new int[categories.length()];
                                String[] names = new String[categories.length()];
                                // For [{"id":5,"name":"A"},{"id":9,"name":"B"}] this gives ids
                                // {5,9} and names {"A","B"}. An empty array gives two zero-length
                                // arrays, which the share check then rejects.
                                for (int i = 0; i < categories.length(); i++) {
                                    JSONObject jobj = categories.getJSONObject(i);
                                    ids[i] = jobj.getInt("id");
                                    names[i] = jobj.getString("name");
                                }
                                topic_id = ids;
                                topic_name = names;

                                topic_adapter = new SingleItemAdapter(getActivity(), topic_name);
                                topic_sr.setAdapter(topic_adapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only logged: the spinner is hidden but topic_id stays null, so sharing
                        // is refused with no_topic_msg.
                        Log.d("log", "volley error:" + error);
                        if (getActivity() != null) {
                            avi.setVisibility(View.GONE);
                        }
                    }
                });
        queue.add(request);
    }

    /**
     * Sends the post under the chosen topic; the server's message is toasted and a success goes
     * back to the community screen.
     */
    public void share(String title, String article) {

        utils_2.hideSoftKeyboard(getActivity());
        avi.setVisibility(View.VISIBLE);
        // disabled while the request is out, so one tap sends one post
        share_btn.setEnabled(false);

        // getSelectedItemPosition returns -1 when nothing is selected, and that or any position
        // past the id array falls back to the first topic. With three topics and the second one
        // picked, position is 1 and topic_id[1] is sent.
        int position = topic_sr.getSelectedItemPosition();
        if (position < 0 || position >= topic_id.length) {
            position = 0;
        }

        // Title and article are URL-encoded so spaces and '&' don't split the query, for example
        // "Tea & talk" becomes "Tea+%26+talk". The user id comes from the stored sign-in.
        String url = Constants.SHARE_COMMUNITY_URL
                + "user_id=" + prefs.getInstance(getActivity()).get_user_id()
                + "&cat_id=" + topic_id[position]
                + "&title=" + URLEncoder.encode(title)
                + "&article=" + URLEncoder.encode(article)
                + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();

        Log.d("log", "SERVER URL:" + url);

        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (getActivity() == null) {
                            return;
                        }

                        // Restored before parsing, so even a malformed reply makes sharing
                        // possible again.
                        avi.setVisibility(View.GONE);
                        share_btn.setEnabled(true);

                        try {
                            // The reply has the shape {"result":[{"status":...,"message":...}]},
                            // and the message is shown for every status.
                            JSONObject json = response.getJSONArray("result").getJSONObject(0);

                            Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();

                            // Only "success" leaves the screen; otherwise the entered title and
                            // text stay for another try.
                            if (json.getString("status").equals("success")) {
                                getActivity().onBackPressed();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the button comes back so the same post can be
                        // sent again.
                        Log.d("log", "volley error:" + error);
                        if (getActivity() != null) {
                            avi.setVisibility(View.GONE);
                            share_btn.setEnabled(true);
                        }
                    }
                });
        queue.add(request);
    }

}
