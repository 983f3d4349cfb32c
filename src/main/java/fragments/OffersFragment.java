/*
 * Shows a list of offers fetched as JSON from the offers endpoint, in the language picked by the
 * user's stored language id, with a category spinner that narrows the list. onCreateView sets the
 * locale and inflates the layout; onActivityCreated sets up the shared toolbar, points home, back
 * and the back key at HomeFragment, wires the spinner and starts load_offers. Both load_offers and
 * sort_offers parse the "result" array into parallel static arrays indexed by offer position, and
 * the "catgory" array into cat_id and cat_name. The static offer_details reads those arrays and
 * the static fragmentManager to open OfferDetailFragment, so it depends on an earlier response and
 * on onActivityCreated having run. A spinner selection only sends a request when a touch came
 * first, so selections made in code do not refetch.
 */
package fragments;

import adapter.OfferListAdapter;
import adapter.SingleItemDefAdapter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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

/**
 * Offer data lives in static fields, so every instance shares it and each new response replaces it
 * for all of them.
 */
public class OffersFragment extends Fragment
{
    /**
     * Static, so it is shared by every OffersFragment; it is assigned each time onActivityCreated
     * runs.
     */
    static Activity activity;
    ListView offers_lv;
    Toolbar toolbar;
    ImageView back_btn,search_btn, home_btn;
    TextView toolbar_title;
    Button menu_btn,send_msg_btn;
    FrameLayout menu_fl;

    /**
     * Created in onActivityCreated; load_offers and sort_offers add to it, so neither may run
     * before onActivityCreated.
     */
    static RequestQueue queue;
    AVLoadingIndicatorView avi;
    /**
     * Static so that the static offer_details, which has no instance, can run transactions; it
     * holds the manager of the most recently created instance.
     */
    static FragmentManager fragmentManager;
    /**
     * Replaced by a fresh OfferListAdapter whenever a response carries offers.
     */
    OfferListAdapter adapter;
    /**
     * Root view kept from onCreateView so onActivityCreated can find child views and attach the
     * back-key listener to it.
     */
    View view;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public OffersFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Maps the stored language id to a language code: "2" gives "hi", "3" gives "mi", "4"
        // gives "gu", and any other value stays "en".
        String languageToLoad = "en";
        if(prefs.getInstance(getActivity()).get_user_lang_id().equals("2"))
            languageToLoad = "hi";
        else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("3"))
            languageToLoad = "mi";
        else if(prefs.getInstance(getActivity()).get_user_lang_id().equals("4"))
            languageToLoad = "gu";

        // The locale must be applied before the inflate below so the layout's strings come from
        // the matching resources; setDefault changes the default for the whole process.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getActivity().getBaseContext().getResources().updateConfiguration(config, getActivity().getBaseContext().getResources().getDisplayMetrics());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_offers, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set the activity to Portrait

        // The toolbar belongs to the activity, not this fragment's view, so the visibility changes
        // below stay in place until other code changes them.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setVisibility(View.VISIBLE);
        search_btn = (ImageView) toolbar.findViewById(R.id.search_btn);
        menu_fl = (FrameLayout) toolbar.findViewById(R.id.menu_fl);
        menu_btn = (Button) toolbar.findViewById(R.id.menu_btn);
        back_btn = (ImageView) toolbar.findViewById(R.id.back_btn);
        home_btn = (ImageView) toolbar.findViewById(R.id.home_btn);
        send_msg_btn = (Button) toolbar.findViewById(R.id.send_msg_btn);
        // Leaves only the title, home and back buttons showing for this screen.
        home_btn.setVisibility(View.VISIBLE);
        menu_btn.setVisibility(View.GONE);
        menu_fl.setVisibility(View.GONE);
        search_btn.setVisibility(View.GONE);
        back_btn.setVisibility(View.VISIBLE);
        send_msg_btn.setVisibility(View.GONE);

        activity = getActivity();
        queue = Volley.newRequestQueue(getActivity());
        fragmentManager = getFragmentManager();
        MainActivity.send_google_track("Offers",getActivity());

        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        offers_lv = (ListView) view.findViewById(R.id.offers_lv);
        // The spinner field is declared further down, with the other category state.
        spinner = (Spinner) view.findViewById(R.id.spinner);

        // Replaces whatever is in fragment_container with a new HomeFragment tagged "HOME_FRAG"
        // and adds the step to the back stack, so pressing back returns here.
        home_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment homeFragment = new HomeFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, homeFragment, "HOME_FRAG");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Same navigation as the home button; a NullPointerException, such as from
        // getFragmentManager() returning null once the fragment is detached, is caught so the tap
        // does nothing.
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    HomeFragment homeFragment = new HomeFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, homeFragment, "HOME_FRAG");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                catch (NullPointerException e){}
            }
        });
        // The root view must be focusable in touch mode and hold focus, or the key listener below
        // receives no back-key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key navigates, and returning true consumes it;
                // every other key returns false and passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    try
                    {
                        HomeFragment homeFragment = new HomeFragment();
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_container, homeFragment, "HOME_FRAG");
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    catch (NullPointerException e){}
                    return true;
                }
                return false;
            }
        });

        // The request runs asynchronously, so the spinner listeners below are in place before its
        // response arrives.
        load_offers();

        // Returns false so the spinner still opens; the flag only marks that the next selection
        // came from the user.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("log","spinned clicked:touched");
                spinner_touched = true;
                return false;
            }
        });

        // onItemSelected also fires when an adapter is set or setSelection is called;
        // spinner_touched lets only user picks send a request. The position is stored either way.
        // Example: picking position 2 whose cat_id is 7 calls sort_offers(7); an entry whose
        // cat_id is not above zero reloads everything.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                spinner_position = position;
                if (spinner_touched) {
                    spinner_touched = false;
                    if(cat_id[position] > 0) {
                        Log.d("log", "spinned clicked:" + cat_name[position]);
                        sort_offers(cat_id[position]);
                    }
                    else
                        load_offers();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Fetches every offer for the user's language and then fills both the offer list and the
     * category spinner from the same response. A network error hides the loading indicator and
     * says so; an answer that comes after the user left the screen is dropped.
     */
    public void load_offers()
    {
        // Sends only the language id, with no cat_id, so the server is asked for offers of every
        // category.
        String url = Constants.OFFERS_URL + "?lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
        Log.d("log","SERVER URL:"+url);
        JsonObjectRequest offersReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                if(response != null && getActivity() != null)
                {
                    avi.setVisibility(View.GONE);

                    try
                    {
                        //Parse API Response
                        JSONArray jsonarray = response.getJSONArray("result");

                        // The first element decides the outcome: when it has a "status" key, the
                        // server sent an error message under "error" instead of offers.
                        JSONObject jsonobject = jsonarray.getJSONObject(0);
                        if(jsonobject.has("status"))
                        {
                            // An empty id keeps the check below from building a new adapter.
                            id = new int[0];
                            Toast.makeText(getActivity(), jsonobject.getString("error"), Toast.LENGTH_LONG).show();
                            offers_lv.setAdapter(null);
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // Every array gets the response's length, and index i in each one
                            // describes the same offer; the adapter and offer_details depend on
                            // that alignment.
                            id = new int[jsonarray.length()];
                            category = new String[jsonarray.length()];
                            title = new String[jsonarray.length()];
                            description = new String[jsonarray.length()];
                            thumb = new String[jsonarray.length()];
                            image = new String[jsonarray.length()];
                            brand_logo = new String[jsonarray.length()];
                            brand_name = new String[jsonarray.length()];
                            date = new String[jsonarray.length()];
                            offer_url = new String[jsonarray.length()];

                            for (int i = 0; i < jsonarray.length(); i++)
                            {
                                jsonobject = jsonarray.getJSONObject(i);
                                id[i] = jsonobject.getInt("id");
                                category[i] = jsonobject.getString("category");
                                title[i] = jsonobject.getString("title");
                                description[i] = jsonobject.getString("description");
                                thumb[i] = jsonobject.getString("thumb");
                                image[i] = jsonobject.getString("image");
                                brand_logo[i] = jsonobject.getString("brand_logo");
                                brand_name[i] = jsonobject.getString("brand_name");
                                date[i] = jsonobject.getString("date");
                                offer_url[i] = jsonobject.getString("offer_url");
                            }
                        }
                    }
                    catch (Exception e){}

                    // With no offers, the existing adapter is left as it is. If parsing threw
                    // before id was reassigned, the previous response's id decides what happens
                    // here (none on the first response).
                    if(id != null && id.length > 0)
                    {
                        adapter = new OfferListAdapter(getActivity(), id, category, title, description, thumb, brand_logo, brand_name, date,offer_url);
                        offers_lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                    try
                    {
                        // The key is spelled "catgory" as the server response is read here.
                        JSONArray jsonarray = response.getJSONArray("catgory");
                        JSONObject jsonobject = jsonarray.getJSONObject(0);
                        // The same "status" convention as the offers; an empty cat_id keeps the
                        // spinner from being rebuilt.
                        if(jsonobject.has("status"))
                        {
                            cat_id = new int[0];
                        }
                        else
                        {
                            cat_id = new int[jsonarray.length()];
                            cat_name = new String[jsonarray.length()];
                            for (int i = 0; i < jsonarray.length(); i++) {
                                jsonobject = jsonarray.getJSONObject(i);
                                cat_id[i] = jsonobject.getInt("id");
                                cat_name[i] = jsonobject.getString("name");
                                Log.d("log","cat name:"+cat_name[i]);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    // Setting the adapter selects position 0 and fires onItemSelected, but
                    // spinner_touched is false then, so no request follows.
                    if(cat_id != null && cat_id.length > 0)
                    {
                        spinner_adapter = new SingleItemDefAdapter(getActivity(), cat_name);
                        spinner.setAdapter(spinner_adapter);
                        spinner_adapter.notifyDataSetChanged();
                        // The first category's name is replaced by the select_category text after
                        // the adapter is built, and the adapter is notified again so the spinner
                        // can show the new label.
                        cat_name[0] = getActivity().getResources().getString(R.string.select_category);
                        spinner_adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The indicator is hidden even when the fragment is detached; the toast needs an
                // attached activity.
                avi.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Adding request to request queue
        queue.add(offersReq);
    }

    Spinner spinner;
    SingleItemDefAdapter spinner_adapter;
    /**
     * Static so the static offer_details can read the arrays; each response overwrites them.
     */
    static int id[],cat_id[];
    static String category[],cat_name[],title[],description[],thumb[],image[],brand_logo[],brand_name[],date[], offer_url[];
    /**
     * Set by the spinner's touch listener and cleared by the next onItemSelected.
     */
    boolean spinner_touched;
    /**
     * Last selected spinner position, including selections made in code; sort_offers uses it to
     * restore the selection after rebuilding the spinner.
     */
    int spinner_position;
    /**
     * Like load_offers but filtered to one category: selected_cat_id 5 with language id "2"
     * requests OFFERS_URL?cat_id=5&lang_id=2, and a value of zero or less falls back to the
     * unfiltered URL.
     */
    public void sort_offers(int selected_cat_id)
    {
        String url = "";
        if(selected_cat_id > 0)
             url = Constants.OFFERS_URL + "?cat_id="+selected_cat_id+"&lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();
        else
            url = Constants.OFFERS_URL + "?lang_id="+prefs.getInstance(getActivity()).get_user_lang_id();

        Log.d("log","SERVER URL:"+url);

        JsonObjectRequest offersReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null && getActivity() != null)
                {
                    avi.setVisibility(View.GONE);

                    try
                    {
                        //Parse API Response
                        JSONArray jsonarray = response.getJSONArray("result");

                        JSONObject jsonobject = jsonarray.getJSONObject(0);
                        // As in load_offers, a "status" key on the first element means the server
                        // returned an error message, which is shown as a toast.
                        if(jsonobject.has("status"))
                        {
                            id = new int[0];
                            Toast.makeText(getActivity(), jsonobject.getString("error"), Toast.LENGTH_LONG).show();
                            offers_lv.setAdapter(null);
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // Each array is rebuilt to the response's length, index-aligned per
                            // offer, for the new adapter and for offer_details.
                            id = new int[jsonarray.length()];
                            category = new String[jsonarray.length()];
                            title = new String[jsonarray.length()];
                            description = new String[jsonarray.length()];
                            image = new String[jsonarray.length()];
                            brand_logo = new String[jsonarray.length()];
                            brand_name = new String[jsonarray.length()];
                            date = new String[jsonarray.length()];
                            offer_url = new String[jsonarray.length()];

                            for (int i = 0; i < jsonarray.length(); i++)
                            {
                                jsonobject = jsonarray.getJSONObject(i);
                                id[i] = jsonobject.getInt("id");
                                category[i] = jsonobject.getString("category");
                                title[i] = jsonobject.getString("title");
                                description[i] = jsonobject.getString("description");
                                image[i] = jsonobject.getString("image");
                                brand_logo[i] = jsonobject.getString("brand_logo");
                                brand_name[i] = jsonobject.getString("brand_name");
                                date[i] = jsonobject.getString("date");
                                offer_url[i] = jsonobject.getString("offer_url");
                            }
                        }
                    }
                    catch (Exception e){}

                    if(id.length > 0)
                    {
                        adapter = new OfferListAdapter(getActivity(), id, category, title, description, image, brand_logo, brand_name, date, offer_url);
                        offers_lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                    try
                    {
                        // The category list is parsed again, so the spinner is rebuilt from this
                        // response.
                        JSONArray jsonarray = response.getJSONArray("catgory");
                        JSONObject jsonobject = jsonarray.getJSONObject(0);
                        if(jsonobject.has("status"))
                        {
                            cat_id = new int[0];
                        }
                        else
                        {
                            cat_id = new int[jsonarray.length()];
                            cat_name = new String[jsonarray.length()];
                            for (int i = 0; i < jsonarray.length(); i++) {
                                jsonobject = jsonarray.getJSONObject(i);
                                cat_id[i] = jsonobject.getInt("id");
                                cat_name[i] = jsonobject.getString("name");
                                Log.d("log","cat name:"+cat_name[i]);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    if(cat_id.length > 0)
                    {
                        // A new adapter resets the spinner to position 0, so setSelection below
                        // puts back the category the user chose.
                        spinner_adapter = new SingleItemDefAdapter(getActivity(), cat_name);
                        spinner.setAdapter(spinner_adapter);
                        spinner_adapter.notifyDataSetChanged();
                        // With a category other than the first chosen, the first entry is
                        // relabelled as all categories; picking it runs load_offers when its
                        // cat_id is not above zero. setSelection fires onItemSelected with
                        // spinner_touched false, so it sends no new request.
                        if(spinner_position > 0) {
                            cat_name[0] = getActivity().getResources().getString(R.string.all_categories);
                            spinner_adapter.notifyDataSetChanged();
                            spinner.setSelection(spinner_position);
                        }
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                avi.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Adding request to request queue
        queue.add(offersReq);
    }

    /**
     * Called with a list position, which must be below the length of the current arrays. It copies
     * that offer's fields into a Bundle as strings and opens OfferDetailFragment in
     * fragment_container, tagged "OFFER_DETAILS_FRAG" and on the back stack.
     */
    public static void offer_details(int position)
    {
        OfferDetailFragment fragment = new OfferDetailFragment();
        Bundle args = new Bundle();
        // Concatenating with "" turns the int id into a String; id[0] = 12 is stored as "12".
        args.putString("id", ""+id[position]);
        args.putString("category", category[position]);
        args.putString("title", title[position]);
        args.putString("description", description[position]);
        args.putString("image", image[position]);
        args.putString("brand_logo", brand_logo[position]);
        args.putString("brand_name", brand_name[position]);
        args.putString("date", date[position]);
        args.putString("offer_url", offer_url[position]);

        fragment.setArguments(args);
        // Uses the static manager saved in onActivityCreated, because this static method has no
        // fragment instance of its own.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment, "OFFER_DETAILS_FRAG");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
