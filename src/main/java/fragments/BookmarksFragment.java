/*
 * Lists the current user's bookmarked articles. onCreateView applies the stored language and
 * inflates the layout. onActivityCreated sets up the activity's toolbar, opens the SQLite helper,
 * clears the static Constants.article_id_arr and sends one Volley GET with the user id and
 * language id. The response either carries a status message, shown as a toast, or bookmark rows.
 * Those rows fill parallel arrays, refill article_id_arr and feed ArticleListAdapter. Each row
 * keeps its own category id and name, and a tap opens ArticleDetailFragment for that row on the
 * back stack.
 */
package fragments;

import adapter.ArticleListAdapter;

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
import android.widget.AdapterView;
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

import utils.SscDbHelper;

public class BookmarksFragment extends Fragment {

    View view;
    ListView listview;

    /**
     * Parallel arrays indexed by row; id holds the parsed numeric form of article_id, and its
     * length also decides whether a list is shown.
     */
    int[] id;
    String[] article_id, cat_id, cat_name, title, image, language, is_group, video_count, submitted_by;;

    /**
     * Static and shared across instances; each onActivityCreated replaces it with a fresh queue.
     */
    static RequestQueue queue;
    AVLoadingIndicatorView avi;
    ArticleListAdapter adapter;

    ImageView back_btn,home_btn,search_btn;

    Toolbar toolbar;
    TextView toolbar_title;
    Button menu_btn,send_msg_btn;
    FrameLayout menu_fl;


    /**
     * The helper and the writable database it opens are kept in fields for as long as this
     * fragment instance lives.
     */
    SscDbHelper DbHelper;
    SQLiteDatabase db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String lan="";

        // Language ids 2, 3 and 4 select their own locale codes; every other stored value uses en.
        if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            lan="hi";

        }else  if (prefs.getInstance(getActivity()).get_user_lang_id().equals("3"))
        {
            lan="mi";

        }else if (prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            lan="gu";
        }else {
            lan="en";
        }


        // Must run before inflate so resource strings in the layout come out in this locale; the
        // default locale changes for the whole process.
        Locale locale = new Locale(lan);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar=(Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Bookmarks");

        search_btn=(ImageView)toolbar.findViewById(R.id.search_btn);
        menu_fl=(FrameLayout)toolbar.findViewById(R.id.menu_fl);
        menu_fl=(FrameLayout)toolbar.findViewById(R.id.menu_fl);
        menu_btn=(Button)toolbar.findViewById(R.id.menu_btn);
        back_btn=(ImageView)toolbar.findViewById(R.id.back_btn);
        home_btn=(ImageView)toolbar.findViewById(R.id.home_btn);
        send_msg_btn=(Button)toolbar.findViewById(R.id.send_msg_btn);
        // The toolbar belongs to the activity and is shared by other screens, so this screen sets
        // each control's visibility itself: message and menu hidden, home and back shown.
        send_msg_btn.setVisibility(View.GONE);
        home_btn.setVisibility(View.VISIBLE);
        // Home uses the activity's shared static listener rather than one defined here.
        home_btn.setOnClickListener(MainActivity.home_listener);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);

        MainActivity.hide_notf_count();

        DbHelper = new SscDbHelper(getActivity());
        db = DbHelper.getWritableDatabase();

        queue = Volley.newRequestQueue(getActivity());
        avi=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
        listview=(ListView)view.findViewById(R.id.listview);

        // Cleared before the request goes out, so the shared list stays empty while it is pending
        // and after a status-only reply.
        Constants.article_id_arr.clear();

        // E.g. user 42 with language id 1 ends the URL with user_id=42&lang_id=1.
        String user_id=prefs.getInstance(getActivity()).get_user_id();
        Log.d("log", "SERVER URL:" + Constants.BOOKMARK_LIST_URL + "user_id=" + user_id + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id());
        JsonObjectRequest complete_post_req = new JsonObjectRequest(Constants.BOOKMARK_LIST_URL + "user_id=" + user_id + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id(), null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray result_arr = response.getJSONArray("result");

                        // a "status" entry means the server returned a message instead of bookmarks
                        JSONObject status = result_arr.getJSONObject(0);
                        // Only the first entry is checked. An empty array makes getJSONObject(0)
                        // throw, the catch below swallows it, and on a first load id stays null,
                        // so no list is built.
                        if (status.has("status")) {
                            avi.hide();

                            // A zero-length id makes the check after the try skip building the
                            // adapter; the spinner is already hidden at this point.
                            id = new int[0];
                            Toast.makeText(getActivity(), status.getString("message"), Toast.LENGTH_LONG).show();

                        } else {

                            // result_arr1 is the same "result" array as result_arr, so all nine
                            // arrays get the same length.
                            JSONArray result_arr1 = response.getJSONArray("result");

                            id = new int[result_arr1.length()];

                            article_id = new String[result_arr1.length()];
                            cat_id = new String[result_arr1.length()];

                            cat_name = new String[result_arr.length()];

                            title = new String[result_arr.length()];
                            image = new String[result_arr.length()];
                            language = new String[result_arr.length()];
                            is_group = new String[result_arr.length()];
                            video_count = new String[result_arr.length()];
                            submitted_by = new String[result_arr.length()];

                            for (int i = 0; i < result_arr1.length(); i++) {
                                JSONObject resultobj = result_arr1.getJSONObject(i);

                                // Trace: [{"id":"12","cat_id":"3",...}] gives article_id={"12"},
                                // id={12} and article_id_arr=["12"]; a non-numeric id makes
                                // parseInt throw at the end of that pass, which ends the loop.
                                article_id[i] = resultobj.getString("id");

                                cat_id[i] = resultobj.getString("cat_id");

                                cat_name[i] = resultobj.getString("cat_name");
                                title[i] = resultobj.getString("title");
                                image[i] = resultobj.getString("image");
                                language[i] = resultobj.getString("language");
                                is_group[i] = "";
                                video_count[i] = "";
                                submitted_by[i] = "";

                                Constants.article_id_arr.add(article_id[i]);

                                id[i] = Integer.parseInt(article_id[i]);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Also guards the status branch, where id has length 0, and a failed parse,
                    // where id may still be null.
                    if (id != null && id.length > 0) {

                        adapter = new ArticleListAdapter(getActivity(), id
                                , title, image, language, is_group, video_count, submitted_by);


                        listview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // On this path the spinner is hidden only once the adapter is in place;
                        // the status branch hides it earlier.
                        avi.hide();

                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                                FragmentManager fm = getFragmentManager();
                                Bundle bundle = new Bundle();
                                // The parameter named id shadows the field, so the outer instance
                                // is named to read the numeric article id for this row.
                                bundle.putString("id", String.valueOf(BookmarksFragment.this.id[position]));
                                // The category comes from the tapped row's own arrays, not from
                                // fragment arguments, so each bookmark opens under its own
                                // category.
                                bundle.putString("cat_id", cat_id[position]);
                                bundle.putString("cat_name", cat_name[position]);
                                articleDetailFragment.setArguments(bundle);
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.replace(R.id.fragment_container, articleDetailFragment, "ARTICLEDETAIL_FRAG");
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }

                        });

                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                avi.hide();
                // Guards against a response arriving after detach, when getActivity() returns
                // null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        queue.add(complete_post_req);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fm = getFragmentManager();
                    // Pops only when the stack has an entry; the catch handles a null fragment
                    // manager once the fragment is no longer attached.
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }
                } catch (NullPointerException r) {

                }
            }
        });
    }
}
