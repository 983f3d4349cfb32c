package adapter;

import android.app.Activity;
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

/**
 * The category cells (name and image) of the search screens' grid; the fragments handle the
 * clicks. Same cell as CategoriesAdapter, without a description.
 */
public class SearchListAdapter extends BaseAdapter {
    private static LayoutInflater inflater;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    String[] name;
    String[] image;
    private Activity activity;
    int[] id;

    public SearchListAdapter(Activity a, int[] ids, String[] names, String[] imageUrls) {
        this.activity = a;
        this.id = ids;
        this.name = names;
        this.image = imageUrls;
        if (a != null) {
            inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
        }
    }

    public int getCount() {
        return this.id.length;
    }

    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.categories_row_list, null);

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
