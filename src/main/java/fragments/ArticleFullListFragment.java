/*
 * Shows the articles of one category as a list. onCreateView applies the user's stored language to
 * the app resources and inflates the layout. onActivityCreated then reads the category from the
 * arguments, wires the activity's toolbar and sends one Volley GET for that category and language.
 * The response fills parallel arrays indexed by row, which feed ArticleListAdapter and also refill
 * the static Constants.article_id_arr with the same ids in row order. Tapping a row while a
 * connection is detected replaces the fragment container with ArticleDetailFragment on the back
 * stack, passing the row's id plus this fragment's category id and name.
 */
package fragments;

import adapter.ArticleListAdapter;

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
import utils.utils_2;

/**
 * Expects "cat_id" and "cat_name" string arguments; without them both fields stay null, and string
 * concatenation puts the text null into the request URL for cat_id.
 */
public class ArticleFullListFragment extends Fragment {

    View view;
    ListView listview;

    /**
     * Parallel arrays: index i of each one describes row i of the list, and all are sized to the
     * length of the response's result array.
     */
    int[] id;
    String[] title, image, language, is_group, video_count, submitted_by;
    String cat_id, cat_name;

    /**
     * Static, so all instances share one field; each onActivityCreated replaces it with a new
     * queue.
     */
    static RequestQueue queue;
    ConnectionDetector con;
    AVLoadingIndicatorView avi;
    ArticleListAdapter adapter;

    ImageView back_btn,search_btn;

    Toolbar toolbar;
    TextView toolbar_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The stored language id picks a locale code: ids 2, 3 and 4 each map to their own code,
        // and any other value, including an empty one, falls back to en.
        String lan="";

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


        // Applied before inflating so the layout's strings resolve in the chosen language;
        // Locale.setDefault changes the default for the whole process, not just this screen.
        Locale locale = new Locale(lan);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());

        view = inflater.inflate(R.layout.fragment_article_full_list, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The orientation is set on the host activity, so it stays in force after this fragment
        // leaves unless another screen changes it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The toolbar lives in the activity layout, not in this fragment's view, so it is found
        // through getActivity().
        toolbar=(Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);

        search_btn=(ImageView)toolbar.findViewById(R.id.search_btn);
        back_btn=(ImageView)toolbar.findViewById(R.id.back_btn);

        if(getArguments() != null)
        {
            cat_id = getArguments().getString("cat_id");
            cat_name = getArguments().getString("cat_name");
            toolbar_title.setText(cat_name);
        }

        queue = Volley.newRequestQueue(getActivity());
        con=new ConnectionDetector(getActivity());

        MainActivity.send_google_track("Article List",getActivity());

        avi=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
        listview=(ListView)view.findViewById(R.id.listview);

        // Query values are appended straight onto the base constant, e.g. cat_id 5 with language
        // id 2 ends the URL with cat_id=5&lang_id=2.
        Log.d("log","SERVER URL:"+ Constants.ARTICLE_FULL_LIST_URL+"cat_id="+cat_id+"&lang_id="+ prefs.getInstance(getActivity()).get_user_lang_id());
        // A null body makes Volley send a GET, and both listeners are delivered on the main
        // thread, so they can touch views directly.
        JsonObjectRequest complete_post_req = new JsonObjectRequest(Constants.ARTICLE_FULL_LIST_URL+"cat_id="+cat_id+"&lang_id="+ prefs.getInstance(getActivity()).get_user_lang_id(), null
                ,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                if (response != null)
                {
                    // The spinner is hidden on a non-null response here, and on a network error
                    // by the error listener.
                    avi.hide();
                    try
                    {

                        // Any failed JSON lookup here jumps to the empty catch below; the title
                        // check after it then decides whether a list is shown at all.
                        JSONArray result_arr = response.getJSONArray("result");

                        id = new int[result_arr.length()];
                        title = new String[result_arr.length()];
                        image = new String[result_arr.length()];
                        language = new String[result_arr.length()];
                        is_group = new String[result_arr.length()];
                        video_count = new String[result_arr.length()];
                        submitted_by = new String[result_arr.length()];

                        // The static list is cleared before the loop so it ends up holding exactly
                        // this response's ids, as strings, in the same order as the rows.
                        Constants.article_id_arr.clear();

                        for (int i = 0; i < result_arr.length(); i++)
                        {
                            JSONObject resultobj = result_arr.getJSONObject(i);

                            // Trace: a result of [{"id":7,...},{"id":9,...}] gives id={7,9} and
                            // article_id_arr=["7","9"], so tapping row 1 opens article 9.
                            id[i] = resultobj.getInt("id");
                            Constants.article_id_arr.add(""+id[i]);

                            title[i] = resultobj.getString("title");
                            image[i] = resultobj.getString("image");
                            language[i] = resultobj.getString("language");
                            // The adapter takes these three columns as well; this list has no
                            // values for them, so every row gets empty strings.
                            is_group[i] = "";
                            video_count[i] = "";
                            submitted_by[i] = "";
                        }

                    }
                    catch (Exception e){}

                    // title stays null when parsing fails before the arrays are allocated, and has
                    // length 0 for an empty result; in either case no adapter or click listener is
                    // set.
                    if (title != null && title.length > 0)
                    {
                        adapter = new ArticleListAdapter(getActivity(), id, title,image
                                ,language, is_group, video_count, submitted_by);
                        listview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                // Both connectivity checks must pass before the detail screen
                                // opens; otherwise the user only sees a toast.
                                if(con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {

                                    ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
                                    FragmentManager fm = getFragmentManager();
                                    Bundle bundle = new Bundle();
                                    // The listener's own id parameter shadows the field, so the
                                    // outer instance is named explicitly to read this row's
                                    // article id.
                                    bundle.putString("id", String.valueOf(ArticleFullListFragment.this.id[position]));
                                    bundle.putString("cat_id", cat_id);
                                    bundle.putString("cat_name", cat_name);
                                    articleDetailFragment.setArguments(bundle);
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                    // replace together with addToBackStack lets the back button
                                    // return to this list.
                                    fragmentTransaction.replace(R.id.fragment_container, articleDetailFragment, "ARTICLEDETAIL_FRAG");
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();

                                }
                                else
                                {
                                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                }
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
                // The error can arrive after the fragment has detached, when getActivity() is null
                // and there is no context for a toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        queue.add(complete_post_req);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity()))
                {

                    SearchFragment searchFragment = new SearchFragment();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, searchFragment, "SEARCH_FRAG");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                else{
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager fm = getFragmentManager();
                    // Pops only when an entry exists; the catch covers getFragmentManager()
                    // returning null after the fragment has detached.
                    if(fm.getBackStackEntryCount() > 0){
                        fm.popBackStack();
                    }
                } catch (NullPointerException r){

                }
            }
        });
    }
}
