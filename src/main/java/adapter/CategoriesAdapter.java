/*
 * Supplies category rows to a list. Each row shows a name and a rounded image taken from parallel
 * arrays at the row's position. getView inflates categories_row_list and re-initialises the shared
 * image loader and its options. It then hands the image URL to display_image, which starts an
 * asynchronous load into the row's RoundedImageView. The description array is stored but not read
 * by any method here.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.empowerji.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class CategoriesAdapter extends BaseAdapter {
    private static LayoutInflater inflater;
    String[] description;
    DisplayImageOptions options;
    String[] image;
    ImageLoader imageLoader;
    String[] name;
    private Activity activity;
    int[] id;

    /**
     * The arrays are held by reference. id sets the row count, so name and image need at least as
     * many entries.
     */
    public CategoriesAdapter(Activity a, int[] holid, String[] title1, String[] desc, String[] image1) {
        this.activity = a;
        this.id = holid;
        this.name = title1;
        this.description = desc;
        this.image = image1;
        if (a != null) {
            // This sets a static field, so every CategoriesAdapter shares the
            // inflater from the last construction made with a non-null Activity.
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    public int getCount() {
        return this.id.length;
    }

    public Object getItem(int position) {
        // The boxed position is returned instead of any category data.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView. It uses the static inflater that
        // all instances share.
        View vi = inflater.inflate(R.layout.categories_row_list, null);

        // The loader configuration and options are rebuilt for every row and stored in the fields
        // that display_image reads. display_image therefore depends on getView having run at least
        // once.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(activity).build();
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        TextView name_txt = (TextView) vi.findViewById(R.id.name_txt);
        name_txt.setText(this.name[position]);

        RoundedImageView bmImage = (RoundedImageView) vi.findViewById(R.id.image_ri);
        display_image(this.image[position], bmImage);
        return vi;
    }
    /**
     * Starts an asynchronous load of path into image_img with the current options. The listeners
     * are empty, so completion, failure and progress have no effect here.
     */
    public void display_image(String path, ImageView image_img) {

        imageLoader.displayImage(path, image_img, options, new ImageLoadingListener() {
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
                }, new ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                }
        );

    }
}
