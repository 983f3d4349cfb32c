/*
 * Sends a free-text message from the user to the server. It applies the saved language, locks the
 * activity to portrait and sets up the shared toolbar. On submit it sends the text, the user id,
 * the language, and the click_from and plan_name arguments as query parameters of a Volley
 * request. While a request is outstanding the submit button is hidden and a loader is shown; the
 * response or the error listener restores them. The toolbar's back button pops the back stack, and
 * its home button swaps in the home screen.
 */
package fragments;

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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.utils_2;

public class FeedbackFragment extends Fragment {
	Toolbar toolbar;
	TextView toolbar_title;
	ImageView back_btn,home_btn,search_btn;
	Button send_msg_btn,menu_btn;
	EditText feedback_txt;
	View view;
	Button btn_submit;
	/**
	 * The queue is static, so all instances share one field, and each onActivityCreated call
	 * replaces it with a new queue.
	 */
	static RequestQueue queue;
	AVLoadingIndicatorView avi;
	ConnectionDetector con;
	/**
	 * click_from and plan_name come from the arguments and are appended to the request URL.
	 */
	String click_from;
	String plan_name;
	FrameLayout menu_fl;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Same id-to-locale mapping as the other screens: "2" gives "hi", and any unmatched id
		// keeps "en".
		String language_code="en";
		if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
			language_code = "hi";
		}else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
			language_code = "mi";
		}else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
			language_code = "gu";
		}

		Locale locale = new Locale(language_code);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());
		
		
		view=inflater.inflate(R.layout.fragment_feedback, container, false);
		return view;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Portrait is requested on the host activity itself, not only on this fragment.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		con=new ConnectionDetector(getActivity());
		toolbar=(Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbar_title.setText(R.string.send_message);

		search_btn=(ImageView) toolbar.findViewById(R.id.search_btn);
		back_btn=(ImageView) toolbar.findViewById(R.id.back_btn);
		menu_fl=(FrameLayout)toolbar.findViewById(R.id.menu_fl);
		menu_btn=(Button)toolbar.findViewById(R.id.menu_btn);
		home_btn=(ImageView) toolbar.findViewById(R.id.home_btn);
		send_msg_btn=(Button)toolbar.findViewById(R.id.send_msg_btn);
		send_msg_btn.setVisibility(View.GONE);
		home_btn.setVisibility(View.VISIBLE);
		menu_fl.setVisibility(View.GONE);
		menu_btn.setVisibility(View.GONE);
		back_btn.setVisibility(View.VISIBLE);
		search_btn.setVisibility(View.GONE);
		MainActivity.hide_notf_count();
		home_btn.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				HomeFragment homeFragment = new HomeFragment();
				try {


					FragmentManager fragmentManager =getFragmentManager();
					FragmentTransaction transaction =fragmentManager.beginTransaction();
					transaction.replace(R.id.fragment_container, homeFragment, "HOME_FRAG");
					transaction.addToBackStack(null);
					transaction.commit();

				} catch (NullPointerException e) {
				}
			}
		});

		MainActivity.send_google_track("Send Message", getActivity());

		// Without arguments both fields stay null and reach the URL as "null". With arguments, a
		// missing plan_name becomes "", so the URL ends in "plan_name=", while click_from is not
		// defaulted.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			click_from=bundle.getString("click_from");

			if(bundle.getString("plan_name")!=null){
				plan_name=bundle.getString("plan_name");
			}else{
				plan_name="";
			}
		}

		queue = Volley.newRequestQueue(getActivity());
		avi=(AVLoadingIndicatorView) view.findViewById(R.id.avi);

		feedback_txt=(EditText)view.findViewById(R.id.feedback_txt);
		btn_submit=(Button)view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String feed_back=feedback_txt.getText().toString();

				// Empty text only shows a toast, and the length check below then skips sending.
				// Whitespace-only text such as "   " has length 3 and is sent.
				if(feed_back.length()==0){
					Toast.makeText(getActivity(), R.string.enter_feedback_alert, Toast.LENGTH_LONG).show();
				}

				if(feed_back.length()>0){
					// Sending requires both connectivity checks to pass; otherwise only the
					// no-internet toast appears.
					if(con.isConnectingToInternet() && utils_2.isNetworkConnected(getActivity()))
					{
						utils_2.hideSoftKeyboard(getActivity());
						avi.setVisibility(View.VISIBLE);
						// The button is hidden while a request is outstanding to stop double
						// submission; it reappears on a "success" status or a failed request.
						btn_submit.setVisibility(View.GONE);
						final String user_id = prefs.getInstance(getActivity()).get_user_id();
						Log.d("log","SERVER URL:"+Constants.FEEDBACK_URL+"user_id="+user_id+"&feedback="+URLEncoder.encode(feed_back)+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id());

						// The feedback text is URL-encoded, so "hi there" becomes "hi+there". The
						// user id, click_from and plan_name are appended without encoding.
						JsonObjectRequest obj_req=new JsonObjectRequest(Constants.FEEDBACK_URL
								+"user_id="+user_id
								+"&feedback="+URLEncoder.encode(feed_back)
								+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id()
								+"&click_from="+click_from
								+"&plan_name="+plan_name, null,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {

										if(response!=null)
										{
											try {
												JSONArray cat_array;

												cat_array=response.getJSONArray("result");
												JSONObject object= cat_array.getJSONObject(0);
												// Only a "success" status clears the text, brings
												// the button back and hides the loader. Any other
												// status just shows the server's message.
												if(object.getString("status").equals("success")){
													Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
													feedback_txt.setText("");
													btn_submit.setVisibility(View.VISIBLE);
													avi.setVisibility(View.GONE);
												}else{
													Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
												}

											} catch (Exception e) {
											}
										}
									}
								},
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// A failed request restores the button and hides the
										// loader so the user can retry. The toast is shown only if
										// the activity is still attached.
										btn_submit.setVisibility(View.VISIBLE);
										avi.setVisibility(View.GONE);
										if (getActivity() != null) {
											Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
										}
									}
								});
						// The request runs asynchronously, and the click handler returns at once.
						queue.add(obj_req);

					}else{

						Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The keyboard is hidden before leaving. A pop happens only when the back stack has
		// entries; with an empty stack the click does nothing.
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				utils_2.hideSoftKeyboard(getActivity());
				try {


					FragmentManager fm=getFragmentManager();
					if(fm.getBackStackEntryCount()>0){
						fm.popBackStack();
					}

				} catch (NullPointerException e) {
				}
			}
		});
	}

}
