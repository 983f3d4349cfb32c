/*
 * Shows the articles of one community category. It applies the user's saved language to the app
 * resources, sets up the activity's shared toolbar and a banner chosen by a stored ad status, then
 * fetches the article list with Volley and binds it to a ListView. The response fills seven
 * parallel arrays indexed by list position, and both the adapter and the item click handler read
 * them. A click passes the whole arrays plus the tapped position to the detail screen.
 * onCreateView must run first, because onActivityCreated looks up views inside the inflated view
 * field.
 */
package fragments;

import adapter.CommunityArticleListAdapter;

import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.wang.avi.AVLoadingIndicatorView;

import constants.Constants;
import constants.prefs;

import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityArticleListFragment extends Fragment {
	Toolbar toolbar;
	TextView toolbar_title,cat_name_tv;
	ListView article_lv;
	View view;
	RequestQueue queue;
	AVLoadingIndicatorView avi;
	ImageView back_btn,home_btn,search_btn,custom_adview;
	Button send_msg_btn,menu_btn,bottom_help_iv;
	FrameLayout menu_fl;
	String cat_id;
	/**
	 * id, title, article, image, submitted_by, language and likes are parallel arrays: index i of
	 * each describes the same article and the same list row. They stay null until a response is
	 * parsed.
	 */
	int id[];
	String title[];
	String article[];
	String image[];
	String submitted_by[];
	String language[];
	CommunityArticleListAdapter adapter;
	LinearLayout advew_layout;
	private AdView mAdView;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	String likes[];
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Maps the stored language id to a locale code, so id "3" gives "mi". Any id other than
		// "2", "3" or "4" keeps "en".
		String language_code="en";
		if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2")){
			language_code = "hi";
		}else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3")){
			language_code = "mi";
		}else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4")){
			language_code = "gu";
		}

		// The default locale and the resource configuration change before the layout is inflated,
		// so resource lookups through these resources after this point use the chosen language.
		Locale locale = new Locale(language_code);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources().updateConfiguration(config,getActivity().getBaseContext().getResources().getDisplayMetrics());

		
		
		view=inflater.inflate(R.layout.fragment_community_article_list, container, false);
		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The toolbar belongs to the activity rather than to this fragment's view, so it is looked
		// up there, and each of its buttons gets its visibility set explicitly below.
		toolbar=(Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		// A new request queue is created each time this method runs; the list request below is
		// added to it.
		queue = Volley.newRequestQueue(getActivity());

		MainActivity.send_google_track("Community Article List", getActivity());

		// The image loader is a singleton initialised here. Its options cache banner images in
		// memory and on disk, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
		imageLoader = ImageLoader.getInstance();
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

		
		home_btn=(ImageView) toolbar.findViewById(R.id.home_btn);
		search_btn=(ImageView) toolbar.findViewById(R.id.search_btn);
		menu_fl=(FrameLayout) toolbar.findViewById(R.id.menu_fl);
		menu_btn=(Button) toolbar.findViewById(R.id.menu_btn);
		back_btn=(ImageView) toolbar.findViewById(R.id.back_btn);
		send_msg_btn=(Button)toolbar.findViewById(R.id.send_msg_btn);
		send_msg_btn.setVisibility(View.GONE);
		back_btn.setVisibility(View.VISIBLE);
		menu_btn.setVisibility(View.GONE);
		menu_fl.setVisibility(View.GONE);
		search_btn.setVisibility(View.GONE);
		home_btn.setVisibility(View.VISIBLE);
		MainActivity.hide_notf_count();
		
		// Replaces the fragment container with the home screen and adds the change to the back
		// stack, so Back returns here. A NullPointerException inside the transaction is caught and
		// ignored.
		home_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {

					HomeFragment homeFragment=new HomeFragment();
					FragmentManager fragmentManager =getFragmentManager();
					FragmentTransaction transaction =fragmentManager.beginTransaction();
					transaction.replace(R.id.fragment_container, homeFragment, "HOME_FRAG");
					transaction.addToBackStack(null);
					transaction.commit();

				} catch (NullPointerException e) {
				}
			}
		});
		
		
		/*------- banner ad -------*/
		advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);
   	 	mAdView = (AdView)view. findViewById(R.id.adView);
   	 	custom_adview=(ImageView)view.findViewById(R.id.custom_adview);
         // The stored status picks the banner: "Yes" loads an AdMob banner with the stored id,
         // "Custom" shows one random entry from the stored banner array, and any other value hides
         // the AdMob view.
         if(prefs.getInstance(getActivity()).get_admob_status().equals("Yes")){
          	 MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
       	   	AdRequest adRequest = new AdRequest.Builder().build();
       	   	mAdView.loadAd(adRequest);
       	   	mAdView.setVisibility(View.VISIBLE);
       	   	
          }else if(prefs.getInstance(getActivity()).get_admob_status().equals("Custom")){
          	try {
   				final JSONArray jsonArray = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
   				// With 3 stored banners, nextInt(3) gives an index from 0 to 2, so each banner can
   				// appear.
   				Random rand = new Random();
   				// An empty array gives index 0, whose JSONException the catch below takes.
   				final JSONObject banner_obj = jsonArray.getJSONObject(rand.nextInt(Math.max(jsonArray.length(), 1)));

   				// An entry that has a "status" key counts as no banner, so neither view is changed
   				// and nothing is shown for it.
   				if(!banner_obj.has("status")){
       				custom_adview.setVisibility(View.VISIBLE);
       				mAdView.setVisibility(View.GONE);

       				imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);

       				custom_adview.setOnClickListener(new View.OnClickListener() {
       					@Override
       					public void onClick(View v) {
       						try {
   								// A click does nothing when the URL is "NA". Otherwise it hands
   								// the banner id, the type "banner" and the URL to
   								// MainActivity.offer_click.
   								if(!banner_obj.getString("custom_banner_url").equals("NA")){
   									try {
   										MainActivity.offer_click(banner_obj.getString("custom_banner_id"),"banner",banner_obj.getString("custom_banner_url"));	
   									} catch (JSONException e) {
   										e.printStackTrace();
   									}

   								
   							}
   						} catch (JSONException e) {
   							e.printStackTrace();
   						}

   					}
   				});
       				}
   					
   					
       			} catch (JSONException e) {
   				e.printStackTrace();
   			}

          }else{
          	mAdView.setVisibility(View.GONE);
          }
         
       /*----------banner ad ----------*/
		
		avi=(AVLoadingIndicatorView) view.findViewById(R.id.avi);
		cat_name_tv=(TextView)view.findViewById(R.id.cat_name_tv);
		article_lv=(ListView)view.findViewById(R.id.article_lv);
		bottom_help_iv=(Button)view.findViewById(R.id.bottom_help_iv);
	
		bottom_help_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.play_video("help");	
			}
		});
		
		// The arguments supply the category label, the toolbar title and cat_id. Without arguments
		// cat_id stays null, and string concatenation puts "cat_id=null" into the URL.
		if(getArguments()!=null)
		{	
			cat_name_tv.setText(getArguments().getString("cat_name"));
			toolbar_title.setText(getArguments().getString("main_cat_name"));
			cat_id=getArguments().getString("cat_id");		
		}
		
		// The loader stays visible until either the response listener or the error listener hides
		// it.
		avi.setVisibility(View.VISIBLE);
		/*-------------List of Articles-----------*/
	
		String serverUrl=Constants.COMMUNITY_ARTICLE_LIST+"cat_id="+cat_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
		Log.d("log","SERVER URL:"+serverUrl);
		// With a null request body, Volley sends this as a GET. Both listeners run on the main
		// thread after the method has returned.
		JsonObjectRequest obj_req=new JsonObjectRequest(serverUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// An answer that comes after the user left this screen is dropped.
						if(response!=null && getActivity()!=null)
						{
							avi.setVisibility(View.GONE);
							
							try {
								// The server always answers with a "result" array. If its first
								// element has an "error" key, the whole request failed; otherwise
								// every element is one article.
								JSONArray jsonArray_status=response.getJSONArray("result");
								JSONObject statusObj=jsonArray_status.getJSONObject(0);

								if (statusObj.has("error")) {
									
									// An empty id array makes the binding check below skip the
									// list. The server's message is shown and the screen is closed
									// with onBackPressed.
									id=new int[0];
									Toast.makeText(getActivity(), statusObj.getString("error"), Toast.LENGTH_LONG).show();
									getActivity().onBackPressed();
								}else{

									JSONArray jsonArray;
									jsonArray=response.getJSONArray("result");
									
									// Every array is sized to the result count, so 5 results give
									// indexes 0 to 4 in each array. A missing key in any element
									// throws, and the catch below leaves the remaining slots
									// unfilled.
									id=new int[jsonArray.length()];
									title=new String[jsonArray.length()];
									article=new String[jsonArray.length()];
									image=new String[jsonArray.length()];
									submitted_by=new String[jsonArray.length()];
									language=new String[jsonArray.length()];
									likes=new String[jsonArray.length()];
									
									for(int i=0;i<jsonArray.length();i++)
									{
										JSONObject obj=jsonArray.getJSONObject(i);
										id[i]=obj.getInt("id");
										title[i]=obj.getString("title");
										article[i]=obj.getString("article");
										image[i]=obj.getString("image");
										submitted_by[i]=obj.getString("submitted_by");
										language[i]=obj.getString("language");
										likes[i]=obj.getString("likes");
										
									}	
								}

							} catch (Exception e) {
							}

							
							// If parsing threw before id was assigned on the first load, id is
							// still null here; on a later load it still holds the previous list.
							if(id!=null && id.length>0)
							{
								/*------------Set Adapter-----------*/
								adapter=new CommunityArticleListAdapter(getActivity(), id, title, image, language,submitted_by,likes);
								// A new adapter is built on each response. It gets six of the
								// arrays; the article text is not shown in the list and is only
								// passed on when a row is clicked.
								article_lv.setAdapter(adapter);
								adapter.notifyDataSetInvalidated();
								
								/*---------List view item click event--------*/
								article_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,View view, int position, long id) {

										// The onItemClick parameter named id shadows the field, so
										// the field is reached through
										// CommunityArticleListFragment.this.id.
										CommunityArticleDetailFragment articleDetailFragment=new CommunityArticleDetailFragment();
										FragmentManager fragmentManager =getFragmentManager();
										Bundle bundle=new Bundle();
										bundle.putString("cat_id",cat_id);
										bundle.putString("cat_name",getArguments().getString("cat_name"));
										// position indexes the parallel arrays, so tapping the
										// second row sends id[1] and article[1]. The full arrays
										// and the position are sent as well.
										bundle.putString("article_id", String.valueOf(CommunityArticleListFragment.this.id[position]));
										bundle.putString("article", article[position]);
										bundle.putStringArray("article_title_arr",title);
										bundle.putIntArray("article_id_arr", CommunityArticleListFragment.this.id);
										bundle.putStringArray("article_arr", article);
										bundle.putStringArray("submitted_by", submitted_by);
										bundle.putStringArray("likes", likes);
										bundle.putInt("position",position);
										articleDetailFragment.setArguments(bundle);
										FragmentTransaction transaction =fragmentManager.beginTransaction();
										// The detail screen replaces this one on the back stack,
										// so Back returns to the list.
										transaction.replace(R.id.fragment_container, articleDetailFragment, "COMMUNITY_ARTICLE_LIST_FRAG");
										transaction.addToBackStack(null);
										transaction.commit();
									}
								});
							}
						}
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The loader is hidden in every case, but the toast needs an attached
						// activity, because a late failure can arrive after the user has left.
						avi.setVisibility(View.GONE);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Adding the request starts it asynchronously; the list is filled later, in onResponse.
		queue.add(obj_req);
		
		/*---------List of Articles end-----------*/
	}
	

}
