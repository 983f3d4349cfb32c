/*
 * Builds pricing-plan rows from parallel arrays indexed by position, with the row count taken from
 * id. getView chooses the badge, support icon and promo visibility by plan id, fills the name,
 * price and plan-period labels, and shows up to two feature titles. Taps go to static
 * PaymentFragment methods with the position, so that fragment must hold the same ordering. The
 * free-trial tap also checks the login state from prefs and the requested_trial array.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.empowerji.R;

import constants.prefs;

import fragments.PaymentFragment;

import utils.utils_2;

public class PackagesAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Shared by all instances; a constructor given a null activity leaves the inflater set by an
     * earlier instance.
     */
    private static LayoutInflater inflater = null;

    int id[];
    String name[];
    String short_desc_title1[];
    String short_desc[];
    String short_desc_title2[];
    String short_desc2[];
    String price[];
    String feature1[];
    String feature2[];
    String feature3[];
    String feature4[];
    String feature5[];
    String payment_duration[];
    String duration[];
    String requested_trial[];

    public PackagesAdapter(Activity a, int[] id, String[] name, String[] short_desc_title1,
                      String[] short_desc, String[] short_desc_title2, String[] short_desc2, String[] price, String[] feature1,
                      String[] feature2, String[] feature3, String[] feature4, String[] feature5, String[] payment_duration,
                      String[] duration, String[] requested_trial) {
        this.activity = a;
        this.id = id;
        this.name = name;
        this.short_desc_title1 = short_desc_title1;
        this.short_desc = short_desc;
        this.short_desc_title2 = short_desc_title2;
        this.short_desc2 = short_desc2;
        this.price = price;
        this.feature1 = feature1;
        this.feature2 = feature2;
        this.feature3 = feature3;
        this.feature4 = feature4;
        this.feature5 = feature5;
        this.payment_duration = payment_duration;
        this.duration = duration;
        this.requested_trial = requested_trial;

        if (a != null)
            inflater = (LayoutInflater) a
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Every array read in getView must be at least this long.
     */
    public int getCount() {
        return id.length;
    }

    /**
     * Returns the position, boxed, rather than plan data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is not reused.
        View vi = inflater.inflate(R.layout.package_list, null);

        LinearLayout package_ll = (LinearLayout) vi.findViewById(R.id.package_ll);
        ImageView plan_badge_iv = (ImageView) vi.findViewById(R.id.plan_badge_iv);
        TextView plan_name_tv = (TextView) vi.findViewById(R.id.plan_name_tv);
        TextView price_tv = (TextView) vi.findViewById(R.id.price_tv);
        TextView plan_for_tv = (TextView) vi.findViewById(R.id.plan_for_tv);

        Button free_trail_btn = (Button) vi.findViewById(R.id.free_trail_btn);

        TextView feature_title1 = (TextView) vi.findViewById(R.id.feature_title1);
        TextView feature_title2 = (TextView) vi.findViewById(R.id.feature_title2);

        LinearLayout feature_title1_ll = (LinearLayout) vi.findViewById(R.id.feature_title1_ll);
        LinearLayout feature_title2_ll = (LinearLayout) vi.findViewById(R.id.feature_title2_ll);

        LinearLayout devide_icon_ll = (LinearLayout) vi.findViewById(R.id.devide_icon_ll);
        Button about_btn = (Button) vi.findViewById(R.id.about_btn);

        ImageView support_icon2_iv = (ImageView) vi.findViewById(R.id.support_icon2_iv);

        TextView promo_offer_tv = (TextView) vi.findViewById(R.id.promo_offer_tv);


        // Plan id 1 gets the premium badge, call icon and promo text; id 2 gets the plus badge,
        // mail icon and promo text; any other id gets the basic badge, mail icon and no promo.
        // Every branch uses the same name colour and hides the free-trial button.
        if (id[position]==1) {
            plan_badge_iv.setImageResource(R.drawable.icon_premium);
            plan_name_tv.setTextColor(activity.getResources().getColor(R.color.premium_text_color));
            free_trail_btn.setVisibility(View.GONE);
            support_icon2_iv.setImageResource(R.drawable.icon_call);
            promo_offer_tv.setVisibility(View.VISIBLE);
        } else if(id[position]==2) {
            plan_badge_iv.setImageResource(R.drawable.badge_plus);
            plan_name_tv.setTextColor(activity.getResources().getColor(R.color.premium_text_color));
            free_trail_btn.setVisibility(View.GONE);
            support_icon2_iv.setImageResource(R.drawable.icon_mail);
            promo_offer_tv.setVisibility(View.VISIBLE);
        } else {
            plan_badge_iv.setImageResource(R.drawable.badge_basic);
            plan_name_tv.setTextColor(activity.getResources().getColor(R.color.premium_text_color));
            free_trail_btn.setVisibility(View.GONE);
            support_icon2_iv.setImageResource(R.drawable.icon_mail);
            promo_offer_tv.setVisibility(View.GONE);
        }

        plan_name_tv.setText(name[position]);
        // The price label joins the strings unchanged, e.g. price 499 and duration month give "INR
        // 499/month".
        price_tv.setText("INR " + price[position] + "/" + duration[position]);

        // If building this label throws NullPointerException, the row is still returned and
        // plan_for_tv keeps its layout text.
        try {
            plan_for_tv.setText(utils_2.capitalize(payment_duration[position]) + " Plan");
        } catch (NullPointerException e) {
        }

        // A null or empty title hides its whole feature block rather than showing an empty line.
        if(short_desc_title1[position] != null && short_desc_title1[position].length() > 0){
            feature_title1_ll.setVisibility(View.VISIBLE);
            feature_title1.setText(short_desc_title1[position]);
        } else {
            feature_title1_ll.setVisibility(View.GONE);
        }

        // The divider block is hidden in both branches.
        if(short_desc_title2[position] != null && short_desc_title2[position].length() > 0){
            feature_title2_ll.setVisibility(View.VISIBLE);
            feature_title2.setText(short_desc_title2[position]);
            devide_icon_ll.setVisibility(View.GONE);
        } else {
            feature_title2_ll.setVisibility(View.GONE);
            devide_icon_ll.setVisibility(View.GONE);
        }

        // Tapping the card and tapping the about button both open the same details for this
        // position.
        package_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showDetails receives only the list index, not the plan id.
                PaymentFragment.showDetails(position);
            }
        });

        about_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentFragment.showDetails(position);
            }
        });

        free_trail_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users get the login popup. Logged-in users whose requested_trial
                // entry is exactly "yes" get a toast, and any other value sends a trial request
                // for this position. A null entry throws when the user is logged in.
                if (prefs.getInstance(activity).is_logged_in()) {
                    if (requested_trial[position].equals("yes")) {
                        Toast.makeText(activity, "Request already sent", Toast.LENGTH_LONG).show();
                    } else {
                        PaymentFragment.requestTrial(position);
                    }
                } else {
                    PaymentFragment.showLoginPop();
                }
            }
        });

        return vi;
    }
}
