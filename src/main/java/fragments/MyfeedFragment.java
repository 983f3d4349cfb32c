/*
 * Shows the user's article feed. onCreateView first applies the language stored in preferences to
 * the activity's base resources, and only then inflates the layout. onActivityCreated sets up the
 * activity's toolbar for this screen. It then checks the local database for chosen category ids,
 * and only if some exist does it request the feed over Volley using the stored user id. The JSON
 * reply is unpacked into parallel arrays indexed by list position, which both ArticleListAdapter
 * and the row click handler read. The same ids, in row order, refill the static
 * Constants.article_id_arr.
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
import org.json.JSONException;
import org.json.JSONObject;

import utils.SscDbHelper;

public class MyfeedFragment extends Fragment{
    AVLoadingIndicatorView avi;
    SscDbHelper DbHelper;
    View view;
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView back_btn,home_btn,search_btn;
    Button menu_btn,send_msg_btn;
    FrameLayout menu_fl;
    static RequestQueue queue;
    /**
     * Filled in onResponse with one slot per feed item; index i of id, title, image, cat_id and
     * language all describe the article in list row i.
     */
    int[] id;
    String[] title,image,cat_id,language,is_group,video_count,submitted_by,cat_name;
    ListView listview;
    ArticleListAdapter adapter;

    SQLiteDatabase db;
    /**
     * Maps the stored language id to a locale code before the layout is inflated, so strings
     * resolved from then on use that language. Any id other than "2", "3" or "4" falls back to
     * "en".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //set selected language in configuration
        String lang_code="";
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            lang_code="hi";
        }else
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            lang_code="mi";
        }else
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            lang_code="gu";
        }else {
            lang_code="en";
        }
        Locale locale = new Locale(lang_code);
        // Changes the process-wide default Locale as well, not just this fragment's resources.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Rewrites the configuration of the base context's resources in place, so later string
        // lookups through that context also see the new locale.
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        view=inflater.inflate(R.layout.fragment_myfeed,container,false);
        return view;
    }

    /**
     * Runs once the activity's views exist, which is why the toolbar is looked up on the activity
     * and not in this fragment's view. Of the toolbar buttons, only back and home stay visible
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar=(Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.myfeed_txt);
        menu_fl=(FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn=(Button) toolbar.findViewById(R.id.menu_btn);
        back_btn=(ImageView)toolbar.findViewById(R.id.back_btn);
        home_btn=(ImageView)toolbar.findViewById(R.id.home_btn);
        search_btn=(ImageView)toolbar.findViewById(R.id.search_btn);
        send_msg_btn=(Button) toolbar.findViewById(R.id.send_msg_btn);
        send_msg_btn.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        home_btn.setVisibility(View.VISIBLE);
        home_btn.setOnClickListener(MainActivity.home_listener);
        search_btn.setVisibility(View.GONE);
        MainActivity.hide_notf_count();
        queue = Volley.newRequestQueue(getActivity());
        DbHelper=new SscDbHelper(getActivity());
        db=DbHelper.getWritableDatabase();

        avi=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
        listview=(ListView)view.findViewById(R.id.listview);
        //Check if favourite category selected or not
        if(DbHelper.get_cat_ids().length()==0){
            // With no stored category ids, no request is sent. The top back stack entry is popped
            // only if the stack has one, so with an empty stack this screen stays up with an empty
            // list.
            Toast.makeText(getActivity(),"Please select your favourite categories in settings page",Toast.LENGTH_LONG).show();
            FragmentManager fm = getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        }else{

            String user_idStr=prefs.getInstance(getActivity()).get_user_id();
            Log.d("log","SERVER URL:"+Constants.MYFEED_LIST_URL+"user_id="+user_idStr);
            // The user id is appended directly to the URL constant, so that constant has to end
            // where a query parameter can follow. A null request body makes Volley send this as a
            // GET.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constants.MYFEED_LIST_URL+"user_id="+user_idStr, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Hidden before parsing, so the spinner goes away even when the reply cannot
                    // be parsed.
                    avi.hide();
                    try {
                        JSONArray result = response.getJSONArray("result");
                        // Every array is sized to the result count before the loop. For an empty
                        // result they have length zero, and the check after the try skips adapter
                        // setup.
                        id=new int[result.length()];
                        title=new String[result.length()];
                        image = new String[result.length()];
                        cat_id = new String[result.length()];
                        language = new String[result.length()];
                        is_group = new String[result.length()];
                        video_count = new String[result.length()];
                        submitted_by = new String[result.length()];
                        // Cleared first so the static list holds only this reply's ids. For items
                        // with ids 12, 15 and 20 it becomes "12", "15", "20", matching rows 0, 1
                        // and 2.
                        Constants.article_id_arr.clear();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject json_data = result.getJSONObject(i);
                            id[i]=json_data.getInt("id");
                            Constants.article_id_arr.add(id[i]+"");
                            title[i] = json_data.getString("title");
                            image[i] = json_data.getString("image");
                            cat_id[i] = json_data.getString("cat_id");
                            language[i] = json_data.getString("language");
                            // Feed rows carry no group, video count or submitter data, so the
                            // adapter gets empty strings for those columns.
                            is_group[i] = "";
                            video_count[i] = "";
                            submitted_by[i] = "";
                        }
                    } catch (JSONException e) {
                    }

                    // title stays null when the reply has no "result" array, because getJSONArray
                    // throws before any array is allocated. The null check covers that case and
                    // the length check covers an empty result.
                    if (title != null && title.length > 0) {
                        adapter = new ArticleListAdapter(getActivity(),id, title, image,language,is_group,video_count,submitted_by);
                        listview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                                Fragment articledetail_frag = new ArticleDetailFragment();
                                FragmentManager manager=getFragmentManager();
                                Bundle bundle=new Bundle();
                                bundle.putString("id",id[position]+"");
                                bundle.putString("cat_id",cat_id[position]);
                                bundle.putString("cat_name","My Selection");
                                articledetail_frag.setArguments(bundle);
                                FragmentTransaction ft = manager.beginTransaction();
                                ft.replace(R.id.fragment_container, articledetail_frag,"ARTICLEDETAIL_FRAG");
                                // Keeping the transaction on the back stack lets back return to
                                // this feed.
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        });
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    avi.hide();
                    // Volley may call back after the fragment has left its activity; the toast is
                    // skipped then.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            queue.add(jsonObjectRequest);
        }

        // Registered whether or not the feed was requested. The catch covers getFragmentManager
        // returning null after the fragment has been detached.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                        FragmentManager fm = getFragmentManager();
                        if (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStack();
                        }
                }catch (NullPointerException e){

                }
            }
        });
    }

}
