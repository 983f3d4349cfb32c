/*
 * Shows the comments for one article and lets the user post a new one, using two JSON requests on
 * a shared request queue. onCreateView first switches the app locale from the stored language id
 * and then inflates the layout. onActivityCreated needs that inflated view: it sets up the shared
 * toolbar, wires the submit and back buttons and at once sends the fetch request. The fetch fills
 * four parallel arrays that back the list adapter. A post reports its result in a toast and, on
 * success, clears the input.
 */
package fragments;

import adapter.CommentsListAdapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentFragment extends Fragment {
	ImageView home_btn, back_btn, search_btn;
	Button menu_btn, btn_submit;
	FrameLayout menu_fl;
	Toolbar toolbar;
	TextView toolbar_title;
	AVLoadingIndicatorView avi;
	View view;
	EditText comment_txt;
	CommentsListAdapter adapter;
	InputMethodManager imm;
	/**
	 * Static, so one queue is shared by every instance; each onActivityCreated replaces it with a
	 * new queue bound to the current activity.
	 */
	static RequestQueue queue;
	String article_id;
	ListView listview;
	/**
	 * id, username, comment and date are parallel arrays: index i of each describes the same
	 * comment, and all four are sized from the same response array.
	 */
	int id[];
	String username[], comment[], date[];

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Language id "2", "3" and "4" map to the codes hi, mi and gu; any other id falls back to
		// en.
		String lang_code = "";
		if (prefs.getInstance(getActivity()).get_user_lang_id().equals("2")) {
			lang_code = "hi";
		} else if (prefs.getInstance(getActivity()).get_user_lang_id()
				.equals("3")) {
			lang_code = "mi";
		} else if (prefs.getInstance(getActivity()).get_user_lang_id()
				.equals("4")) {
			lang_code = "gu";
		} else {
			lang_code = "en";
		}
		// Setting the default locale and updating the base context's resources before inflating
		// makes the layout's strings resolve in the chosen language.
		Locale myLocale = new Locale(lang_code);
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getActivity().getBaseContext()
				.getResources()
				.updateConfiguration(
						config,
						getActivity().getBaseContext().getResources()
								.getDisplayMetrics());

		view = inflater.inflate(R.layout.fragment_comment, container, false);
		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Forces the hosting activity into portrait. The toolbar is looked up in the activity
		// rather than in this fragment's view, and this screen hides its menu and search controls
		// and shows back and home.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);			
		toolbar_title=(TextView)toolbar.findViewById(R.id.toolbar_title);
		menu_fl=(FrameLayout)toolbar.findViewById(R.id.menu_fl);
		menu_btn = (Button)toolbar.findViewById(R.id.menu_btn);
		back_btn = (ImageView)toolbar.findViewById(R.id.back_btn);
		home_btn = (ImageView)toolbar.findViewById(R.id.home_btn);
		search_btn = (ImageView)toolbar.findViewById(R.id.search_btn);		
		menu_btn.setVisibility(View.GONE);
		menu_fl.setVisibility(View.GONE);
		back_btn.setVisibility(View.VISIBLE);
		home_btn.setVisibility(View.VISIBLE);
		search_btn.setVisibility(View.GONE);
		MainActivity.hide_notf_count();
		imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		queue=Volley.newRequestQueue(getActivity());
		avi=(AVLoadingIndicatorView)view.findViewById(R.id.avi);
		comment_txt=(EditText)view.findViewById(R.id.comment_txt);
		btn_submit = (Button)view.findViewById(R.id.btn_submit);
		listview=(ListView)view.findViewById(R.id.listview);
		// Arguments must be set and hold a title, or this line throws. article_id is read only
		// when the title is non-empty; otherwise it keeps its current value, which is null on a
		// fresh instance.
		if(getArguments().getString("title").length()>0)
		{
			toolbar_title.setText(getArguments().getString("title"));
			article_id=getArguments().getString("article_id");
		}
		// Read once here and captured by the click listener, so every post from this screen uses
		// this value.
		final String user_id =  prefs.getInstance(getActivity()).get_user_id();
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String comment=comment_txt.getText().toString();
				// An empty input only shows a toast. Whitespace alone still counts as a comment,
				// since the text is not trimmed.
				if(comment.length()==0)
				{
					Toast.makeText(getActivity(), R.string.enter_comment_alert, Toast.LENGTH_LONG).show();
				}
				else
				{
					imm.hideSoftInputFromWindow(comment_txt.getWindowToken(), 0);
					Log.d("log", "comment post:"+Constants.POST_COMMENTS_URL+"article_id="+article_id+"&user_id="+user_id+"&comment="+URLEncoder.encode(comment)+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id());
					// Parameters are appended straight after POST_COMMENTS_URL, so that constant
					// must end where a query string can begin. Only the comment text is
					// URL-encoded: "hi there" becomes hi+there, while the ids and lang_id go in as
					// they are.
					JsonObjectRequest comment_post_req = new JsonObjectRequest(Constants.POST_COMMENTS_URL+"article_id="+article_id+"&user_id="+user_id+"&comment="+URLEncoder.encode(comment)+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id(), null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								if(response!=null)
								{
									// The reply holds a "comment" array whose first object carries
									// either a success or an error message. A missing key or an
									// empty array throws and lands in the catch.
									JSONArray jsonarray=response.getJSONArray("comment");
									JSONObject jsonobj=jsonarray.getJSONObject(0);
									if(jsonobj.has("success"))
									{
										Toast.makeText(getActivity(), jsonobj.getString("success"), Toast.LENGTH_LONG).show();
										
										// Success clears the input and returns the button and
										// spinner to their idle state.
										comment_txt.setText("");
										btn_submit.setVisibility(View.VISIBLE);
										avi.setVisibility(View.GONE);
									}
									else
									{
										Toast.makeText(getActivity(), jsonobj.getString("error"), Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) 
							{								
								// getActivity() is null once the fragment is detached, which can
								// happen before a late response arrives.
								if (getActivity() != null)
								{
									Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
								}
							}
						}
					},new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error) 
						{						
							// A network failure restores the same idle state as a successful post.
							btn_submit.setVisibility(View.VISIBLE);
							avi.setVisibility(View.GONE);
							if (getActivity() != null)
							{
								Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
							}
						}
					});
					queue.add(comment_post_req);
				}
			}
		});
		
		Log.d("log", "get comments:"+Constants.GET_COMMENTS_URL+"article_id="+article_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id());
		// The fetch runs once per onActivityCreated and is not repeated after a post, so a new
		// comment shows only on the next load.
		JsonObjectRequest comments_req = new JsonObjectRequest(Constants.GET_COMMENTS_URL+"article_id="+article_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(response!=null)
				{
					try {
						JSONArray jsonarray=response.getJSONArray("comments");
						JSONObject jsonobj=jsonarray.getJSONObject(0);
						// A "message" or "error" key on the first element means there is no list
						// to show. id becomes an empty array so the adapter block below is
						// skipped, and the spinner is hidden here instead.
						if(jsonobj.has("message"))
						{
							id=new int[0];
							avi.hide();
							Toast.makeText(getActivity(), jsonobj.getString("message"), Toast.LENGTH_LONG).show();
						}
						else if(jsonobj.has("error"))
						{
							id=new int[0];
							avi.hide();
							Toast.makeText(getActivity(), jsonobj.getString("error"), Toast.LENGTH_LONG).show();
						}
						else
						{
							// Otherwise every element is a comment. With three elements, all four
							// arrays get length 3 and slot i is filled from element i.
							id=new int[jsonarray.length()];
							username=new String[jsonarray.length()];
							comment=new String[jsonarray.length()];
							date=new String[jsonarray.length()];
							for(int i=0;i<jsonarray.length();i++)
							{
								JSONObject obj=jsonarray.getJSONObject(i);
								id[i]=obj.getInt("id");
								username[i]=obj.getString("user_name");
								comment[i]=obj.getString("comment");
								date[i]=obj.getString("date");
							}
						}
					} catch (Exception e) 
					{								
					}
					// If neither branch assigns id (for example the "comments" key is missing), id
					// stays null on first load, so both lines check it first.
					Log.d("log", "comments id:"+(id!=null?id.length:0));
					if(id!=null && id.length>0)
					{
						// A new adapter is built from the current arrays on every successful load
						// rather than updating the old one.
						adapter=new CommentsListAdapter(getActivity(),  id,  username,comment,date);
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						avi.hide();
					}
				}
			}
		},new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// The spinner is hidden even when the activity is gone; only the toast needs a
				// live activity.
				avi.hide();
				if (getActivity() != null)
				{
					Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
		queue.add(comments_req);
		back_btn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				try {
					// getFragmentManager() can be null when detached, and the catch absorbs that.
					// The stack is popped only when it has an entry, so a tap on an empty stack
					// does nothing.
					FragmentManager fm = getFragmentManager();
					if (fm.getBackStackEntryCount() > 0) {
						fm.popBackStack();						
					}
				} catch (NullPointerException e) {
				}
			}
		});		
		
	}
}
