/*
 * Feeds a ViewPager with pages built from three parallel string lists, image URL, title and id,
 * matched by page index. instantiateItem inflates view_pager_top, sets the title and starts an
 * asynchronous image load. It also makes a tap on linear_btn pass that page's id to
 * ArticleBriefFragment.sendData. destroyItem removes the page again. The page count is the size of
 * the image list, so the title and id lists must be at least as long.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<String> arrStringIm;
    ArrayList<String> arrStringTitle;
    ArrayList<String> arrStringId;
    /**
     * These fields are static: all instances share them, and each instantiateItem call overwrites
     * them.
     */
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    LayoutInflater layoutinflator;
    /**
     * Stored but not read anywhere in this class.
     */
    ViewPager pager;

public CustomPagerAdapter(Context context, ViewPager pager, ArrayList<String> arrstrimg, ArrayList<String> arrstrtitle, ArrayList<String> arrstrid) {
    this.arrStringIm = arrstrimg;
    this.arrStringTitle = arrstrtitle;
    this.arrStringId = arrstrid;
    this.context = context;
    this.pager = pager;
}

public int getCount() {
    return this.arrStringIm.size();
}

public boolean isViewFromObject(View view, Object object) {
    // The page object is cast to LinearLayout here and in destroyItem, so the root of
    // view_pager_top has to be a LinearLayout for both casts to succeed.
    return view == ((LinearLayout) object);
}

public Object instantiateItem(ViewGroup collection, int position) {
    // The modulo maps an index back into range; for example, index 7 over 3 images gives 1.
    // Indexes below getCount come back unchanged. position1 is final so the click listener can
    // capture it.
    final int position1 = position % this.arrStringIm.size();
    String img1 = this.arrStringIm.get(position1);
    String title = this.arrStringTitle.get(position1);
    imageLoader = ImageLoader.getInstance();
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).build();
    ImageLoader.getInstance().init(config);
    options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    // The inflater is looked up again for each page. Inflating with attachToRoot false leaves the
    // attaching to addView below.
    this.layoutinflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View itemView = this.layoutinflator.inflate(R.layout.view_pager_top, collection, false);
    TextView title_tv = (TextView) itemView.findViewById(R.id.title_txt);
    title_tv.setText(title);
    ImageView imageView = (ImageView) itemView.findViewById(R.id.image_top);

    imageLoader.displayImage(img1, imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }
            , new ImageLoadingProgressListener() {
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });

    // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    ((LinearLayout) itemView.findViewById(R.id.linear_btn)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            ArticleBriefFragment.sendData(CustomPagerAdapter.this.arrStringId.get(position1));
        }
    });
    // The page is attached at child index 0. The same view is returned as the key object that
    // isViewFromObject and destroyItem compare and remove.
    collection.addView(itemView, 0);
    return itemView;
}

public void destroyItem(ViewGroup collection, int position, Object view) {
    collection.removeView((LinearLayout) view);
}
}
