/*
 * Binds parallel arrays to grid cells. getCount takes the size from id, and getView fills a
 * gallery_list cell for one position. It loads thumb[position] into the cell through the shared
 * Universal Image Loader and writes likes[position] under it. Every array is read at the same
 * position, so thumb and likes must hold at least as many entries as id.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * A gallery grid cell: the picture's thumbnail and its likes count. The full image stays here
 * for the fragment's popup; the fragment handles the clicks.
 */
public class GalleryAdapter extends BaseAdapter {
    /**
     * Static, so all instances share one inflater. It is set only when the constructor gets a
     * non-null activity, and getView needs it set.
     */
    private static LayoutInflater inflater;
    DisplayImageOptions options;
    ImageLoader imageLoader;
    private Activity activity;
    int[] id;
    String[] image;
    String[] likes;
    String[] thumb;

    public GalleryAdapter(Activity a, int[] id, String[] image, String[] likes, String[] thumb) {
        this.activity = a;
        this.id = id;
        this.image = image;
        this.likes = likes;
        this.thumb = thumb;
        if (a != null) {
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Inflates a new cell on every call and does not reuse convertView. It configures the
     * singleton loader again from the activity before the thumbnail loads. The options cache
     * images in memory and on disk and decode them as RGB_565.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.gallery_list, null);

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(activity).build();
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageView thumb_iv = (ImageView) vi.findViewById(R.id.thumb_iv);
        imageLoader.displayImage(this.thumb[position], thumb_iv, options);

        // a star and the count, e.g. "★ 3"
        TextView likes_tv = (TextView) vi.findViewById(R.id.likes_tv);
        likes_tv.setText("\u2605 " + this.likes[position]);
        return vi;
    }
}
