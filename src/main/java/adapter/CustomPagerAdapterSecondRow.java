package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.empowerji.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import fragments.ArticleBriefFragment;
import fragments.ArticleDetailFragment;
import fragments.PaymentFragment;

import java.util.ArrayList;

/**
 * The second-row pager of articles: CustomPagerAdapter's pages plus a paid list. A tap on a
 * "paid" item opens the payment screen, any other opens the article. All four lists must be of
 * equal length.
 */
public class CustomPagerAdapterSecondRow extends PagerAdapter {
    Context context;
    ArrayList<String> arrStringIm;
    ArrayList<String> arrStringTitle;
    ArrayList<String> arrStringId;
    ArrayList<String> arrStringPaid;
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    LayoutInflater layoutinflator;
    ViewPager pager;

    public CustomPagerAdapterSecondRow(Context context, ViewPager pager, ArrayList<String> arrstrimg, ArrayList<String> arrstrtitle, ArrayList<String> arrstrid, ArrayList<String> arrstrpaid) {
        this.arrStringIm = arrstrimg;
        this.arrStringTitle = arrstrtitle;
        this.arrStringId = arrstrid;
        this.arrStringPaid = arrstrpaid;
        this.context = context;
        this.pager = pager;
    }

    public int getCount() {
        return this.arrStringIm.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    public Object instantiateItem(ViewGroup collection, int position) {
        final int position1 = position % this.arrStringIm.size();
        String img1 = (String) this.arrStringIm.get(position1);
        String title = (String) this.arrStringTitle.get(position1);
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        this.layoutinflator = (LayoutInflater) this.context.getSystemService("layout_inflater");
        View itemView = this.layoutinflator.inflate(R.layout.view_pager_top, collection, false);
        TextView title_tv = (TextView) itemView.findViewById(R.id.title_txt);
        title_tv.setText(title);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_top);

        imageLoader.displayImage(img1, imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String paramAnonymousString, View paramAnonymousView) {

                    }

                    @Override
                    public void onLoadingFailed(String paramAnonymousString, View paramAnonymousView, FailReason paramAnonymousFailReason) {

                    }

                    @Override
                    public void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String paramAnonymousString, View paramAnonymousView) {

                    }
                }
                , new ImageLoadingProgressListener() {
                    public void onProgressUpdate(String paramAnonymousString, View paramAnonymousView, int paramAnonymousInt1, int paramAnonymousInt2) {
                    }
                });

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ((LinearLayout) itemView.findViewById(R.id.linear_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On the overview (the screen with the top pager) the detail screen's statics may not be
                // set yet, so there the overview opens the article and the activity the payment screen.
                boolean overview = v.getRootView().findViewById(R.id.pager_top) != null;
                // "paid" is the marker the server sends for a premium article.
                if ("paid".equals(CustomPagerAdapterSecondRow.this.arrStringPaid.get(position1))) {
                    if (overview) {
                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, new PaymentFragment(), "PAYMENT_FRAG").addToBackStack(null).commit();
                    } else {
                        ArticleDetailFragment.gotoPayment();
                    }
                } else if (overview) {
                    ArticleBriefFragment.sendData((String) CustomPagerAdapterSecondRow.this.arrStringId.get(position1));
                } else {
                    ArticleDetailFragment.sendData((String) CustomPagerAdapterSecondRow.this.arrStringId.get(position1));
                }
            }
        });
        ((ViewPager) collection).addView(itemView, 0);
        return itemView;
    }

    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((LinearLayout) view);
    }
}
