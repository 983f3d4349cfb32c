/*
 * Shows a category heading screen. onCreateView maps the stored language id to a locale (2, 3 and
 * 4 to their own codes, anything else to en), applies it to the app resources and inflates the
 * layout. onActivityCreated then configures the activity's toolbar and fills two text views from
 * the arguments.
 */
package fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.empowerji.MainActivity;
import com.app.empowerji.R;

import constants.prefs;

import java.util.Locale;

public class CatCommunityPicFragment extends Fragment {

    /**
     * A new Volley queue is created in each onActivityCreated and held here.
     */
    RequestQueue queue;
    View view;

    Toolbar toolbar;
    TextView toolbar_title,cat_name_tv;

    ImageView back_btn,home_btn,search_btn;
    Button menu_btn,menu_notif_count_tv,send_msg_btn;
    FrameLayout menu_fl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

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


        // Applied before inflation so the layout's string resources resolve in that language; the
        // process-wide default locale changes too.
        Locale locale = new Locale(lan);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getActivity().getBaseContext().getResources().getDisplayMetrics());


        view = inflater.inflate(R.layout.fragment_cat_community_pic, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar is looked up in the activity, not in this fragment's view.
        toolbar=(Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);

        queue = Volley.newRequestQueue(getActivity());

        home_btn=(ImageView)toolbar.findViewById(R.id.home_btn);
        search_btn=(ImageView)toolbar.findViewById(R.id.search_btn);
        menu_fl=(FrameLayout)toolbar.findViewById(R.id.menu_fl);
        menu_btn=(Button)toolbar.findViewById(R.id.menu_btn);
        back_btn=(ImageView)toolbar.findViewById(R.id.back_btn);
        send_msg_btn=(Button)toolbar.findViewById(R.id.send_msg_btn);
        menu_notif_count_tv=(Button)toolbar.findViewById(R.id.menu_notif_count_tv);
        // The toolbar is shared between screens, so this one sets every control's visibility
        // explicitly: message and menu hidden, back, search and home shown.
        send_msg_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.VISIBLE);
        home_btn.setVisibility(View.VISIBLE);
        home_btn.setOnClickListener(MainActivity.home_listener);

        MainActivity.hide_notf_count();


        cat_name_tv=(TextView)view.findViewById(R.id.cat_name_tv);

        // The toolbar shows "main_cat_name" and the body shows "cat_name"; without arguments both
        // keep their text from the layout.
        if (getArguments() != null) {

            toolbar_title.setText(getArguments().getString("main_cat_name"));
            cat_name_tv.setText(getArguments().getString("cat_name"));
        }

    }
}
