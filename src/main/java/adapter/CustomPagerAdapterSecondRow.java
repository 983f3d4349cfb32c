package adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.app.empowerji.R;

import fragments.ArticleBriefFragment;
import fragments.ArticleDetailFragment;
import fragments.PaymentFragment;

import java.util.ArrayList;

/**
 * The second-row pager of articles: CustomPagerAdapter's pages plus a paid list. A tap on a
 * "paid" item opens the payment screen, any other opens the article.
 */
public class CustomPagerAdapterSecondRow extends CustomPagerAdapter {
    ArrayList<String> arrStringPaid;

    /**
     * The paid list is read at the same index as the id list, so it must be at least as long as
     * the image list that sets the page count.
     */
    public CustomPagerAdapterSecondRow(Context context, ViewPager pager, ArrayList<String> arrstrimg, ArrayList<String> arrstrtitle, ArrayList<String> arrstrid, ArrayList<String> arrstrpaid) {
        super(context, pager, arrstrimg, arrstrtitle, arrstrid);
        this.arrStringPaid = arrstrpaid;
    }

    public Object instantiateItem(ViewGroup collection, int position) {
        // The base adapter builds and adds the page; this only sets the click on its linear_btn.
        View itemView = (View) super.instantiateItem(collection, position);
        // Pager positions can run past the list's end, and the modulo wraps them: position 7 with
        // 5 images reads item 2. The image list must not be empty, as x % 0 throws.
        final int position1 = position % this.arrStringIm.size();
        itemView.findViewById(R.id.linear_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On the overview (the screen with the top pager) the detail screen's statics may not be
                // set yet, so there the overview opens the article and the activity the payment screen.
                boolean overview = v.getRootView().findViewById(R.id.pager_top) != null;
                // "paid" is the marker the server sends for a premium article.
                if ("paid".equals(arrStringPaid.get(position1))) {
                    if (overview) {
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, new PaymentFragment(), "PAYMENT_FRAG").addToBackStack(null).commit();
                    } else {
                        ArticleDetailFragment.gotoPayment();
                    }
                } else if (overview) {
                    ArticleBriefFragment.sendData(arrStringId.get(position1));
                } else {
                    ArticleDetailFragment.sendData(arrStringId.get(position1));
                }
            }
        });
        return itemView;
    }
}
