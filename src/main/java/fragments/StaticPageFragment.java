/*
 * Displays a content page chosen by the "page_id" argument, rendering its HTML into a TextView and
 * setting the host toolbar to a back-and-home mode. onCreateView applies the stored language
 * before inflating. onActivityCreated wires the toolbar and views and shows social-link buttons
 * for page "1". When online it fetches the page through Volley. Offline, it fills the title and
 * body from copies held in prefs. The toolbar views belong to the host activity, so the visibility
 * changes made here persist for whatever screen follows.
 */
package fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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

public class StaticPageFragment extends Fragment {
    View view;
    /**
     * Static and shared by all instances; replaced with a new queue on each onActivityCreated.
     */
    static RequestQueue queue;
    String page_id;
    String mimeType = "text/html";
    String encoding = "utf-8";
    ConnectionDetector con;
    AVLoadingIndicatorView avi;
    /**
     * webview is a TextView that receives Spanned text converted from the page's HTML.
     */
    TextView pagename_txt,webview;
    ImageView fb_btn,twitter_btn,g_plus_btn,mail_btn,linkedin_btn,insta_btn;
    LinearLayout social_icons,follow_us_linear;
    Toolbar toolbar;
    Button menu_btn,send_msg_btn;
    FrameLayout menu_fl;
    TextView toolbar_title;
    ImageView back_btn,home_btn,search_btn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        String lang;
        // Same mapping as the sign-in screen: "2" gives "hi", "3" gives "mi", "4" gives "gu", and
        // anything else gives "en".
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
            lang="hi";
        }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
            lang="mi";
        }else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
            lang="gu";
        }else{
            lang="en";
        }

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Applied before inflate so the layout's strings resolve in the chosen language.
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        view = inflater.inflate(R.layout.fragment_static_page, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        con = new ConnectionDetector(getActivity());
        // The toolbar is looked up in the activity, not this fragment's view. Send, search and
        // menu are hidden and back and home are shown, with home using MainActivity's shared
        // listener.
        toolbar=(Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);
        menu_fl=(FrameLayout)toolbar.findViewById(R.id.menu_fl);
        menu_btn=(Button)toolbar.findViewById(R.id.menu_btn);
        back_btn=(ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn=(ImageView)toolbar.findViewById(R.id.home_btn);
        search_btn=(ImageView)toolbar.findViewById(R.id.search_btn);
        send_msg_btn=(Button)toolbar.findViewById(R.id.send_msg_btn);
        send_msg_btn.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        home_btn.setVisibility(View.VISIBLE);
        home_btn.setOnClickListener(MainActivity.home_listener);
        MainActivity.hide_notf_count();
        queue = Volley.newRequestQueue(getActivity());
        avi=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
        pagename_txt=(TextView)view.findViewById(R.id.pagename_txt);
        webview=(TextView)view.findViewById(R.id.webview);
        social_icons=(LinearLayout)view.findViewById(R.id.social_icons);
        fb_btn=(ImageView)view.findViewById(R.id.fb_btn);
        twitter_btn=(ImageView)view.findViewById(R.id.twitter_btn);
        g_plus_btn=(ImageView)view.findViewById(R.id.g_plus_btn);
        follow_us_linear=(LinearLayout)view.findViewById(R.id.follow_us_linear);
        insta_btn=(ImageView)view.findViewById(R.id.insta_btn);
        linkedin_btn=(ImageView)view.findViewById(R.id.linkedin_btn);
        mail_btn=(ImageView)view.findViewById(R.id.mail_btn);
        // Writing "1".equals avoids a NullPointerException when page_id is absent. Social links
        // are shown only for page "1", and each link getter must return a non-null string because
        // length() is called on it.
        if(getArguments()!=null && "1".equals(getArguments().getString("page_id"))){
            final String fb_url=prefs.getInstance(getActivity()).get_fb();
            final String twitter_url=prefs.getInstance(getActivity()).get_twitter();
            final String g_plus_url=prefs.getInstance(getActivity()).get_gplus();
            final String insta_url=prefs.getInstance(getActivity()).get_instagram_link();
            final String linkedin_url=prefs.getInstance(getActivity()).get_linkedin_link();
            final String mail_link=prefs.getInstance(getActivity()).get_mail_link();
            // The container is shown only when a Facebook, Twitter or Google+ link exists. If only
            // the Instagram, LinkedIn or mail values are set, the container is GONE and those
            // buttons stay hidden even after being made visible below.
            if(fb_url.length()>0 || twitter_url.length()>0 || g_plus_url.length()>0){
                social_icons.setVisibility(View.VISIBLE);
                follow_us_linear.setVisibility(View.VISIBLE);
            }else{
                social_icons.setVisibility(View.GONE);
                follow_us_linear.setVisibility(View.GONE);
            }

            // Each button is made visible and given a listener only when its link is non-empty;
            // otherwise it keeps the visibility from the layout.
            if(fb_url.length()>0){
                fb_btn.setVisibility(View.VISIBLE);
                fb_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW hands the link to whichever installed app handles that URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_url));
                        startActivity(intent);
                    }
                });
            }
            if(twitter_url.length()>0){
                twitter_btn.setVisibility(View.VISIBLE);
                twitter_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitter_url));
                        startActivity(intent);
                    }
                });
            }
            if(g_plus_url.length()>0){
                g_plus_btn.setVisibility(View.VISIBLE);
                g_plus_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(g_plus_url));
                        startActivity(intent);
                    }
                });
            }if(insta_url.length()>0){
                insta_btn.setVisibility(View.VISIBLE);
                insta_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(insta_url));
                        startActivity(intent);
                    }
                });
            }
            if(linkedin_url.length()>0){
                linkedin_btn.setVisibility(View.VISIBLE);
                linkedin_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedin_url));
                        startActivity(intent);
                    }
                });
            }if(mail_link.length()>0){
                mail_btn.setVisibility(View.VISIBLE);
                mail_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mail_link becomes the recipient of a mailto URI, and the chooser lets
                        // the user pick a mail app.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mail_link, null));
                        startActivity(Intent.createChooser(intent, "Send email..."));
                    }
                });
            }
        }

        if(getArguments()!=null) {
            // Both connectivity checks must pass for a network fetch; if either fails, the cached
            // copy is used.
            if (con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity())) {
                avi.show();
                page_id = getArguments().getString("page_id");
                // The page is requested by id and by the current language id, so the server can
                // return the page in the chosen language.
                String server_url = Constants.STATIC_PAGE_URL + "page_id=" + page_id + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();
                Log.d("log", "SERVER URL:" + server_url);
                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, server_url, (JSONObject) null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            // The spinner is hidden only when a reply object arrives; only the
                            // first element of the "page" array is shown.
                            avi.hide();
                            try {
                                JSONArray page_array = response.getJSONArray("page");
                                JSONObject page_obj = page_array.getJSONObject(0);
                                    pagename_txt.setText(page_obj.getString("title"));
                                    toolbar_title.setText(page_obj.getString("title"));
                                    String page_content=page_obj.getString("page_content");
                                    // From API 24, Html.fromHtml takes a mode flag and the
                                    // one-argument form is deprecated; legacy mode keeps the same
                                    // rendering on both paths.
                                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        webview.setText(Html.fromHtml(page_content,Html.FROM_HTML_MODE_LEGACY));
                                    }else{
                                        webview.setText(Html.fromHtml(page_content));
                                    }
                            } catch (Exception e) {

                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The spinner is hidden on failure too. The activity check covers a
                        // fragment detached before the error arrived.
                        avi.hide();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                queue.add(jsObjRequest);
            }else{
                // Offline: fall back to the cached copy of the page
                avi.hide();
                // A cached copy exists when prefs holds a non-empty id for this page. If none is
                // cached, the screen stays blank and no message is shown.
                if(prefs.getInstance(getActivity()).get_static_page_id(getArguments().getString("page_id")).length()>0){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        pagename_txt.setText(prefs.getInstance(getActivity()).get_static_page_name(getArguments().getString("page_id")));
                        toolbar_title.setText(prefs.getInstance(getActivity()).get_static_page_name(getArguments().getString("page_id")));
                        webview.setText(Html.fromHtml(prefs.getInstance(getActivity()).get_static_page_content(getArguments().getString("page_id")),Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        pagename_txt.setText(prefs.getInstance(getActivity()).get_static_page_name(getArguments().getString("page_id")));
                        toolbar_title.setText(prefs.getInstance(getActivity()).get_static_page_name(getArguments().getString("page_id")));
                        webview.setText(Html.fromHtml(prefs.getInstance(getActivity()).get_static_page_content(getArguments().getString("page_id"))));
                    }
                    // The analytics event is sent here with the cached page name; the online path
                    // sends none.
                    MainActivity.send_google_track(prefs.getInstance(getActivity()).get_static_page_name(getArguments().getString("page_id")),getActivity());
                }
            }
        }
        // popBackStack is asynchronous and does nothing when the stack is empty; the caught
        // NullPointerException covers a fragment no longer attached to a manager.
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
