/*
 * Shows the page given by the external_link argument inside a WebView and keeps navigation within
 * it. The locale is set from the stored language id before inflation. onActivityCreated then
 * adjusts the shared toolbar and configures and loads the WebView. When the fragment has no
 * arguments, nothing is loaded and only the back handler is wired.
 */
package fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.wang.avi.AVLoadingIndicatorView;

import constants.prefs;

import java.util.Locale;

public class ReadFullArticleFragment extends Fragment {
    
    Toolbar toolbar;
    ImageView back_btn, home_btn, search_btn;
    TextView toolbar_title;
    Button menu_btn;
    FrameLayout menu_fl;
    View view;
    WebView web_view;
    AVLoadingIndicatorView avi;
    String title, external_link;
    
    
    public ReadFullArticleFragment() {
        // Required empty public constructor
    }
    
    /**
     * Sets the app locale before inflating so layout strings use the stored language; ids 2, 3 and
     * 4 give hi, mi and gu, and anything else gives en.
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
            
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
        
        
        
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_read_full_article, container, false);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //set toolbar
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Toolbar views belong to the activity; this screen shows back and home and hides search
        // and the menu.
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        
        
        toolbar_title.setText(R.string.read_article);
        
        
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        
        search_btn.setVisibility(View.GONE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        
        
        back_btn.setVisibility(View.VISIBLE);
        
        home_btn.setVisibility(View.VISIBLE);
        MainActivity.hide_notf_count();
        
        
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        
        web_view = (WebView) view.findViewById(R.id.web_view);
        // Mixed-content mode exists only from Lollipop on; compatibility mode lets an HTTPS page
        // load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            web_view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        
        if (getArguments() != null) {
            // Surrounding whitespace is trimmed before the link is loaded.
            external_link = getArguments().getString("external_link").trim();
            Log.d("log", "external link:" + external_link);
            
            title = getArguments().getString("title");
            
            // JavaScript, DOM storage, and the wide viewport with overview mode let pages laid out
            // for larger screens render scaled to fit.
            web_view.getSettings().setJavaScriptEnabled(true);
            web_view.getSettings().setLoadWithOverviewMode(true);
            web_view.getSettings().setUseWideViewPort(true);
            web_view.getSettings().setDomStorageEnabled(true);
            // Replaces the WebView's default user-agent with this fixed string for every request.
            web_view.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36");
            
            web_view.setWebViewClient(new WebViewClient()
            {
                // Returning true after loading the URL here keeps each followed link inside this
                // WebView instead of handing it to another app, and shows the indicator for the
                // new page.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    avi.setVisibility(View.VISIBLE);
                    view.loadUrl(url);
                    return true;
                }
                
                @Override
                public void onPageFinished(WebView view, String url) {
                    
                    // Hides the indicator once any page finishes loading.
                    avi.hide();
                }
                
                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // Hides the indicator, then leaves the error to the default WebViewClient
                    // handling, which cancels the load.
                    avi.hide();
                    super.onReceivedSslError(view, handler, error);
                }
                
                
            });
            
            web_view.loadUrl(external_link);
            
        }
        
        back_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    FragmentManager mngr = getFragmentManager();
                    // Pops only when the back stack has an entry; a null fragment manager after
                    // detach is caught and ignored.
                    if (mngr.getBackStackEntryCount() > 0) {
                        mngr.popBackStack();
                    }
                } catch (NullPointerException ne) {
                }
                
            }
        });
    }
    
    
}
