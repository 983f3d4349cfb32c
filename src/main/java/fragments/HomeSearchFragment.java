/*
 * Shows the results of a search as two sections, a grid of matching categories and a list of
 * matching articles, both filled from one Volley JSON request. onCreateView applies the user's
 * language to the activity's resources before inflating the layout. onActivityCreated sets up the
 * shared toolbar, picks an ad mode, reads cat_id, search_text and cat_name from the arguments,
 * then builds the URL and queues the request. The response listener fills parallel field arrays,
 * and the adapters and tap listeners read those same arrays, so a tap at position i uses entry i
 * of each. Where a tap leads depends on the static Constants.home_clicked_cat and on each row's
 * own fields.
 */
package fragments;

import adapter.ArticleListAdapter;
import adapter.SearchListAdapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ConnectionDetector;
import utils.MyGridView;
import utils.utils_2;

public class HomeSearchFragment extends Fragment {
	View view;

	ArticleListAdapter article_adapter;
	String cat_name;
	String cat_id, search_text;
	/**
	 * Static, so every instance shares it; each onActivityCreated replaces it with a new queue
	 * built on the current activity.
	 */
	static RequestQueue queue;
	SearchListAdapter cat_adapter;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private AdView mAdView;
	ImageView custom_adview;

	Toolbar toolbar;
	TextView toolbar_title;
	ImageView home_btn, back_btn;
	Button menu_btn, menu_notif_count_tv;
	FrameLayout menu_fl;
	ImageView search_btn;
	Button send_msg_btn;

	LinearLayout advew_layout;
	AVLoadingIndicatorView avi;
	MyGridView list_gv;
	ListView listview;
	static ConnectionDetector con;
	TextView cat_label, art_label;
	ScrollView sv;

	/**
	 * Parallel category arrays. They are all allocated with the length of the "categories" JSON
	 * array, so a grid position indexes the same category in each one.
	 */
	int cat_id_ar[];
	String cat_name_ar[];
	String cat_image_ar[];
	String csub_exists[], cat_parent_id_ar[];

	/**
	 * Parallel article arrays, also sized from the "articles" JSON array and indexed by list
	 * position; likes, paid and art_text_ar are not given to the adapter but are read by the tap
	 * handler.
	 */
	int art_id_ar[];
	String art_name_ar[];
	String art_image_ar[];
	String art_text_ar[];
	String language[];
	/**
	 * Both arrays are filled with "" for every search result.
	 */
	String is_group[];
	String video_count[];
	String submitted_by[], description[];
	String likes[];
	String paid[];
	Button bottom_help_iv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Maps the stored language id to a locale code: "2" gives "hi", "3" gives "mi", "4" gives
		// "gu", and any other value, such as "1", keeps "en".
		String lang_id = prefs.getInstance(getActivity()).get_user_lang_id();
		String languageToLoad = "en";
		if (lang_id.equals("2")) {
			languageToLoad = "hi";
		} else if (lang_id.equals("3")) {
			languageToLoad = "mi";
		} else if (lang_id.equals("4")) {
			languageToLoad = "gu";
		}

		Locale locale = new Locale(languageToLoad);
		// Changes the process-wide default locale and then the base context's resource
		// configuration. This has to happen before the inflate below so that the inflated layout
		// resolves its strings in the chosen language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());
		view = inflater.inflate(R.layout.fragment_search_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		queue = Volley.newRequestQueue(getActivity());
		con = new ConnectionDetector(getActivity());
		MainActivity.send_google_track("Search Result", getActivity());

		// The toolbar belongs to the activity's layout, not to this fragment's view, so the
		// visibility changes below also affect the screen that comes back after this fragment is
		// popped.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbar_title.setText("");
		home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
		search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
		menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
		menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
		back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
		send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
		menu_notif_count_tv = (Button) toolbar.findViewById(R.id.menu_notif_count_tv);

		search_btn.setVisibility(View.GONE);
		send_msg_btn.setVisibility(View.VISIBLE);
		back_btn.setVisibility(View.GONE);
		menu_btn.setVisibility(View.VISIBLE);
		menu_fl.setVisibility(View.VISIBLE);
		home_btn.setVisibility(View.GONE);


		//Universal imageloader start
		imageLoader = ImageLoader.getInstance();
		// Initialises the global ImageLoader singleton with a default configuration before
		// displayImage is called for the custom banner.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
		ImageLoader.getInstance().init(config);
		// Caches images in memory and on disk and applies EXIF orientation. RGB_565 stores 2 bytes
		// per pixel instead of ARGB_8888's 4 and drops alpha.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		//Universal imageloader end
		advew_layout = (LinearLayout) view.findViewById(R.id.advew_layout);
		mAdView = (AdView) view.findViewById(R.id.adView);
		custom_adview = (ImageView) view.findViewById(R.id.custom_adview);
		// There are three ad modes. "Yes" loads an AdMob banner, "Custom" shows a banner picked
		// from stored JSON, and any other value hides the AdView.
		if (prefs.getInstance(getActivity()).get_admob_status().equals("Yes")) {
			MobileAds.initialize(getActivity(), prefs.getInstance(getActivity()).get_admob_id());
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			mAdView.setVisibility(View.VISIBLE);
		} else if (prefs.getInstance(getActivity()).get_admob_status().equals("Custom")) {
			try {
				final JSONArray array = new JSONArray(prefs.getInstance(getActivity()).get_custom_banner_arr());
				// Picks one banner at random from the stored JSON array; an empty array picks
				// index 0, whose getJSONObject throws the JSONException caught below.
				final JSONObject banner_obj = array.getJSONObject(new Random().nextInt(Math.max(array.length(), 1)));
				// A banner object with a "status" key is skipped, so neither ad view's visibility
				// is changed in that case.
				if (!banner_obj.has("status")) {
					custom_adview.setVisibility(View.VISIBLE);
					mAdView.setVisibility(View.GONE);
					imageLoader.displayImage(banner_obj.getString("custom_banner"), custom_adview, options);
					custom_adview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// A URL of "NA" means the banner has no click target. Otherwise
								// MainActivity.offer_click receives the banner id, the fixed type
								// "banner" and the URL.
								if (!banner_obj.getString("custom_banner_url").equals("NA")) {
									try {
										MainActivity.offer_click(banner_obj.getString("custom_banner_id"), "banner", banner_obj.getString("custom_banner_url"));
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
		} else {
			mAdView.setVisibility(View.GONE);
		}
		avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		list_gv = (MyGridView) view.findViewById(R.id.list_gv);
		listview = (ListView) view.findViewById(R.id.listview);
		cat_label = (TextView) view.findViewById(R.id.cat_label);
		art_label = (TextView) view.findViewById(R.id.art_label);
		sv = (ScrollView) view.findViewById(R.id.sv);
		bottom_help_iv = (Button) view.findViewById(R.id.bottom_help_iv);

		// Returns the results to the top.
		sv.smoothScrollTo(0, 0);

		if (getArguments() != null) {
			cat_id = getArguments().getString("cat_id");
			search_text = getArguments().getString("search_text");
			cat_name = getArguments().getString("cat_name");
		}

		bottom_help_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Help plays only when a non-empty audio help string is stored.
				if (prefs.getInstance(getActivity()).get_audio_help(getActivity()).length() > 0) {
					MainActivity.play_video("help");
				}
			}
		});

		String server_url = null;
		// Both branches build the same URL. For home categories 4 and 5 the search text is trimmed
		// first, so "  dal rice " becomes "dal rice", which URLEncoder sends as "dal+rice".
		if (Constants.home_clicked_cat == 4 || Constants.home_clicked_cat == 5) {
			search_text = search_text.trim();
			try {
				// The query carries cat_id, the URL-encoded text and lang_id. A user_id parameter
				// is appended only when the user is logged in.
				server_url = Constants.HOME_SEARCH_URL + "cat_id=" + cat_id + "&text=" + URLEncoder.encode(search_text, "UTF-8") + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();
				if (prefs.getInstance(getActivity()).is_logged_in()) {
					server_url = server_url + "&user_id=" + prefs.getInstance(getActivity()).get_user_id();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			try {
				server_url = Constants.HOME_SEARCH_URL + "cat_id=" + cat_id + "&text=" + URLEncoder.encode(search_text, "UTF-8") + "&lang_id=" + prefs.getInstance(getActivity()).get_user_lang_id();
				if (prefs.getInstance(getActivity()).is_logged_in()) {
					server_url = server_url + "&user_id=" + prefs.getInstance(getActivity()).get_user_id();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Log.d("log", "SERVER URL:" + server_url);
		// A null request body makes Volley send a GET. Volley delivers both listeners on the main
		// thread, so they can touch views directly.
		JsonObjectRequest jor = new JsonObjectRequest(server_url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonresobj) {
						// avi is hidden on a non-null response; the error listener hides it too
						// and says that the request failed.
						if (jsonresobj != null && getActivity() != null) {
							avi.hide();
							try {
								// Only the first element is checked for "message". Any exception
								// here, for example a missing key, ends category parsing silently,
								// and the category views keep whatever visibility the layout gave
								// them.
								JSONArray cat_ar = jsonresobj.getJSONArray("categories");
								if (cat_ar.getJSONObject(0).has("message")) {
									cat_label.setVisibility(View.GONE);
									list_gv.setVisibility(View.GONE);

									cat_id_ar = new int[0];

								} else {
									cat_label.setVisibility(View.VISIBLE);
									list_gv.setVisibility(View.VISIBLE);

									// All six arrays get the same length so that one position
									// addresses a single category in all of them.
									cat_id_ar = new int[cat_ar.length()];
									cat_parent_id_ar = new String[cat_ar.length()];
									cat_name_ar = new String[cat_ar.length()];
									cat_image_ar = new String[cat_ar.length()];
									csub_exists = new String[cat_ar.length()];
									description = new String[cat_ar.length()];

									for (int i = 0; i < cat_ar.length(); i++) {
										JSONObject catobj = cat_ar.getJSONObject(i);
										cat_id_ar[i] = catobj.getInt("id");
										cat_parent_id_ar[i] = catobj.getString("parent_id");
										cat_name_ar[i] = catobj.getString("name");
										cat_image_ar[i] = catobj.getString("image");
										csub_exists[i] = catobj.getString("sub_exists");
										description[i] = catobj.getString("description");
									}
								}
							} catch (Exception ex) {

							}

							try {
								JSONArray art_ar = jsonresobj.getJSONArray("articles");
								if (art_ar.getJSONObject(0).has("message")) {
									listview.setVisibility(View.GONE);
									art_label.setVisibility(View.GONE);

									art_id_ar = new int[0];

								} else {
									listview.setVisibility(View.VISIBLE);
									art_label.setVisibility(View.VISIBLE);

									art_id_ar = new int[art_ar.length()];
									art_name_ar = new String[art_ar.length()];
									art_image_ar = new String[art_ar.length()];
									art_text_ar = new String[art_ar.length()];
									language = new String[art_ar.length()];
									is_group = new String[art_ar.length()];
									video_count = new String[art_ar.length()];
									submitted_by = new String[art_ar.length()];
									likes = new String[art_ar.length()];
									paid = new String[art_ar.length()];
									// The shared article_id_arr is cleared and then refilled with
									// this search's ids in response order. Constants.article_ids
									// is only appended to here, so ids 12 and 15 add "12,15," to
									// whatever it already held.
									Constants.article_id_arr.clear();
									for (int i = 0; i < art_ar.length(); i++) {
										JSONObject artobj = art_ar.getJSONObject(i);
										art_id_ar[i] = artobj.getInt("id");
										art_name_ar[i] = artobj.getString("title");
										art_text_ar[i] = artobj.getString("text");
										language[i] = artobj.getString("language");
										if (!artobj.getString("image").equals("")) {
											art_image_ar[i] = artobj.getString("image");
										} else {
											art_image_ar[i] = "";
										}
										// Search results carry no group or video data, so the
										// adapter gets empty strings for them.
										is_group[i] = "";
										video_count[i] = "";
										submitted_by[i] = artobj.getString("submitted_by");
										likes[i] = artobj.getString("likes");
										paid[i] = artobj.getString("paid");
										Constants.article_id_arr.add(artobj.getInt("id") + "");
										Constants.article_ids = Constants.article_ids + artobj.getInt("id") + ",";
									}
								}
							} catch (Exception ex) {

							}


							// If either block above threw before assigning its id array (missing
							// key, empty array), the array is still null from the fields and counts
							// as empty. An empty result is signalled by the server with a first
							// element holding "message", which sets the array to length zero.
							if ((cat_id_ar == null || cat_id_ar.length == 0) && (art_id_ar == null || art_id_ar.length == 0)) {
								try {
									Toast.makeText(getActivity(), R.string.no_items_found, Toast.LENGTH_LONG).show();
									// Pops this fragment off the back stack after the toast. The
									// NullPointerException catch covers the activity going away
									// between these calls.
									getActivity().onBackPressed();
								} catch (NullPointerException np) {
								}
							}

							// The grid adapter gets only the ids, names and images. The parent
							// ids, sub_exists flags and descriptions are used only by the tap
							// handler below.
							if (cat_id_ar != null && cat_id_ar.length > 0) {
								cat_adapter = new SearchListAdapter(getActivity(), cat_id_ar, cat_name_ar, cat_image_ar);
								list_gv.setAdapter(cat_adapter);
								cat_adapter.notifyDataSetChanged();

								list_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Routing for a tapped category: with sub_exists "yes",
										// home category 1 with parent "64" opens
										// CatCommunityPicFragment and anything else opens
										// CategoiesFragment. Without sub-categories, home category
										// 1 with parent "64" opens GalleryFragment, parent "63"
										// opens CommunityArticleListFragment, and anything else
										// opens CategoryDetailsFragment. For example,
										// home_clicked_cat 1, parent "64" and sub_exists "no" open
										// GalleryFragment.
										if(csub_exists[position].equals("yes")){
											if (Constants.home_clicked_cat == 1 && cat_parent_id_ar[position].equals("64")) {
												CatCommunityPicFragment ccpf = new CatCommunityPicFragment();
												FragmentManager fm = getFragmentManager();
												Bundle bundle = new Bundle();
												bundle.putString("cat_id", cat_id_ar[position] + "");
												bundle.putString("cat_name", cat_name_ar[position]);
												bundle.putString("from_sub", "yes");
												// main_cat_name and main_cat_id pass on this
												// search's own category, not the tapped one.
												bundle.putString("main_cat_name", cat_name);
												bundle.putString("main_cat_id", cat_id);
												ccpf.setArguments(bundle);
												FragmentTransaction ft = fm.beginTransaction();
												ft.replace(R.id.fragment_container, ccpf, "CAT_COMMUNITY_PIC_FRAG");
												// Each branch replaces fragment_container and adds
												// the change to the back stack, so Back returns to
												// these results.
												ft.addToBackStack(null);
												ft.commit();
											}else {
												CategoiesFragment cf = new CategoiesFragment();
												FragmentManager fm = getFragmentManager();
												Bundle bundle = new Bundle();
												bundle.putString("cat_id", cat_id_ar[position] + "");
												bundle.putString("cat_name", cat_name_ar[position]);
												bundle.putString("from_sub", "yes");
												bundle.putString("main_cat_name", cat_name);
												bundle.putString("main_cat_id", cat_id);
												cf.setArguments(bundle);
												FragmentTransaction ft = fm.beginTransaction();
												ft.replace(R.id.fragment_container, cf, "SUB_CATEGORIES_FRAG");
												ft.addToBackStack(null);
												ft.commit();
											}

										}else {
											// Logs the home category and the tapped category id
											// before routing.
											Log.d("log","clicked ids:"+Constants.home_clicked_cat+","+cat_id_ar[position]);
											if (Constants.home_clicked_cat == 1 && cat_parent_id_ar[position].equals("64")) {
												GalleryFragment gf = new GalleryFragment();
												FragmentManager fm = getFragmentManager();
												Bundle bundle = new Bundle();
												bundle.putString("cat_id", cat_id_ar[position] + "");
												bundle.putString("cat_name", cat_name_ar[position]);
												bundle.putString("main_cat_name", cat_name);
												gf.setArguments(bundle);
												FragmentTransaction ft = fm.beginTransaction();
												ft.replace(R.id.fragment_container, gf, "GALLERY_FRAG");
												ft.addToBackStack(null);
												ft.commit();
											} else if (Constants.home_clicked_cat == 1 && cat_parent_id_ar[position].equals("63")) {
												CommunityArticleListFragment catf = new CommunityArticleListFragment();
												FragmentManager fm = getFragmentManager();
												Bundle bundle = new Bundle();
												bundle.putString("cat_id", cat_id_ar[position] + "");
												bundle.putString("cat_name", cat_name_ar[position]);
												bundle.putString("from_sub", "yes");
												bundle.putString("main_cat_name", cat_name);
												bundle.putString("main_cat_id", cat_id);
												catf.setArguments(bundle);
												FragmentTransaction ft = fm.beginTransaction();
												ft.replace(R.id.fragment_container, catf, "COMMUNITY_ARTICLE_LIST_FRAG");
												ft.addToBackStack(null);
												ft.commit();
											}else{
												CategoryDetailsFragment cdf = new CategoryDetailsFragment();
												FragmentManager fm = getFragmentManager();
												Bundle bundle = new Bundle();
												bundle.putString("cat_id", cat_id_ar[position] + "");
												bundle.putString("cat_name", cat_name_ar[position]);
												bundle.putString("main_cat_name", cat_name);
												// Only this branch passes the category description
												// along.
												bundle.putString("description", description[position]);
												cdf.setArguments(bundle);
												FragmentTransaction ft = fm.beginTransaction();
												ft.replace(R.id.fragment_container, cdf, "CAT_DETAILS_FRAG");
												ft.addToBackStack(null);
												ft.commit();
											}
										}

									}
								});
							}


							if (art_id_ar != null && art_id_ar.length > 0) {
								// The adapter gets eight of the parallel arrays, all of the same
								// length, with row i built from entry i of each.
								article_adapter = new ArticleListAdapter(getActivity(), art_id_ar, art_name_ar, art_image_ar, language, is_group, video_count, submitted_by);
								listview.setAdapter(article_adapter);
								article_adapter.notifyDataSetChanged();
								utils_2.setListViewHeightBasedOnChildren(listview);
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// An article whose paid field is "paid" opens
										// PaymentFragment with no arguments, so the tapped
										// article's id is not passed on.
										if (paid[position].equals("paid")) {
											PaymentFragment paymentFragment = new PaymentFragment();
											FragmentTransaction ft = getFragmentManager().beginTransaction();
											ft.replace(R.id.fragment_container, paymentFragment, "PAYMENT_FRAG");
											ft.addToBackStack(null);
											ft.commit();
										} else {
											// For home category 1 the detail fragment receives the
											// whole result arrays plus the tapped position, so it
											// holds every result and not just the tapped one.
											// Every other category opens ArticleDetailFragment
											// with only the article id and the search's category.
											if (Constants.home_clicked_cat == 1) {
												CommunityArticleDetailFragment cadf = new CommunityArticleDetailFragment();
												FragmentManager fm = getFragmentManager();
												Bundle bundle = new Bundle();
												bundle.putString("cat_id", cat_id);
												bundle.putString("cat_name", cat_name);
												bundle.putString("article_id", art_id_ar[position] + "");
												bundle.putString("article", art_name_ar[position]);
												bundle.putStringArray("article_title_arr", art_name_ar);
												bundle.putIntArray("article_id_arr", art_id_ar);
												bundle.putStringArray("article_arr", art_text_ar);
												bundle.putStringArray("submitted_by", submitted_by);
												bundle.putStringArray("likes", likes);
												bundle.putInt("position", position);
												cadf.setArguments(bundle);
												FragmentTransaction ft = fm.beginTransaction();
												ft.replace(R.id.fragment_container, cadf, "COMMUNITY_ARTICLE_LIST_FRAG");
												ft.addToBackStack(null);
												ft.commit();
											} else {
												ArticleDetailFragment articleDetailFragment = new ArticleDetailFragment();
												Bundle bundle = new Bundle();
												bundle.putString("id", art_id_ar[position] + "");
												bundle.putString("cat_id", cat_id);
												bundle.putString("cat_name", cat_name);
												// Sets the shared from_search flag before the
												// transaction is committed, so it is already set
												// when the detail fragment is created.
												Constants.from_search = "yes";
												articleDetailFragment.setArguments(bundle);
												FragmentManager fm = getFragmentManager();
												FragmentTransaction ft = fm.beginTransaction();
												ft.replace(R.id.fragment_container, articleDetailFragment, "ARTICLEDETAIL_FRAG");
												ft.addToBackStack(null);
												ft.commit();
											}
										}
									}
								});
							}
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The indicator is hidden before the attachment check because it belongs
						// to this fragment's own view. The toast needs a context and is shown only
						// while the fragment is attached.
						avi.hide();
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
						}
					}
				}
		);
		// Nothing is shown until one of the two listeners runs. The indicator avi stays visible
		// until then.
		queue.add(jor);
	}

	/**
	 * Converts dp to pixels by multiplying by the display density and then truncating toward zero.
	 * For example, 10 dp at density 1.5 gives 15, and 1.3 dp gives 1.95, which becomes 1. A null
	 * context throws the NullPointerException that is caught, and the method returns 0.
	 */
	public static int convertDpToPixels(float dp, Context context) {
		try {
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
			return (int) px;
		} catch (NullPointerException nullPointerException) {
			return 0;
		}
	}
}
