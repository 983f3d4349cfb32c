/*
 * Backs a ViewPager of bookmarked articles with five parallel string lists matched by page index:
 * image URL, title, article id, category id and category name. instantiateItem inflates
 * view_pager_bookmar_row and loads the image asynchronously. A tap on the vg_cover frame calls
 * ArticleBriefFragment.goTobookmarDetails with that page's id, category id and category name.
 * destroyItem removes the same view again. The page count comes from the image list alone.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class CustomPagerAdapterBookmark extends PagerAdapter {
    ArrayList<String> arrCatId;
    ArrayList<String> arrCatName;
    ArrayList<String> arrStringId;
    ArrayList<String> arrStringIm;
    ArrayList<String> arrStringTitle;
    Context context;
    LayoutInflater layoutinflator;
    ViewPager pager;
    /**
     * Static, so every instance shares the loader and options that the latest instantiateItem call
     * set.
     */
    static ImageLoader imageLoader;
    static DisplayImageOptions options;

    /**
     * The lists are held by reference, and all five must be at least as long as arrStringIm.
     */
    public CustomPagerAdapterBookmark(Context context, ViewPager pager, ArrayList<String> arrstrimg,
                                      ArrayList<String> arrstrtitle, ArrayList<String> arrstrid,
                                      ArrayList<String> arrcatid, ArrayList<String> arrcatname) {
        this.arrStringIm = arrstrimg;
        this.arrStringTitle = arrstrtitle;
        this.arrStringId = arrstrid;
        this.arrCatId = arrcatid;
        this.arrCatName = arrcatname;
        this.context = context;
        this.pager = pager;
    }

    public int getCount() {
        return this.arrStringIm.size();
    }

    // The page root of view_pager_bookmar_row is a RelativeLayout, as both casts expect.
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    public Object instantiateItem(ViewGroup collection, int position) {
        // For an index below the list size, this is the index itself. With 4 images, index 4 maps
        // back to 0. position1 is final so the click listener can capture it.
        final int position1 = position % this.arrStringIm.size();
        String img1 = this.arrStringIm.get(position1);
        String title = this.arrStringTitle.get(position1);
        this.layoutinflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = this.layoutinflator.inflate(R.layout.view_pager_bookmar_row, collection, false);

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).build();
        ImageLoader.getInstance().init(config);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();


        // Cuts the title to at most 20 characters and always appends "...". A 30-character title
        // shows its first 20 characters plus "...", while a 5-character title shows all 5 plus
        // "...".
        String title1 = title.substring(0, Math.min(20, title.length()));
        TextView title_tv = (TextView) itemView.findViewById(R.id.title_txt);
        title_tv.setText(title1+"...");
        // The title view is hidden right after it is filled, so the page shows only the image.
        title_tv.setVisibility(View.GONE);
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


        // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ((FrameLayout) itemView.findViewById(R.id.vg_cover)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All three values are read at the same position1, so the id and category lists
                // must stay aligned with the image list.
                ArticleBriefFragment.goTobookmarDetails(CustomPagerAdapterBookmark.this.arrStringId.get(position1), CustomPagerAdapterBookmark.this.arrCatId.get(position1), CustomPagerAdapterBookmark.this.arrCatName.get(position1));
            }
        });
        // The page is attached at child index 0. The view itself is returned as the key object for
        // isViewFromObject and destroyItem.
        collection.addView(itemView, 0);
        return itemView;
    }

    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((RelativeLayout) view);
    }
}
