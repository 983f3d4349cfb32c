/*
 * Lists community articles with the same article_full_list row used for the article list. Each row
 * is filled from parallel arrays by position: title, language, submitter and an image loaded
 * asynchronously. The row count comes from the id array, and the likes array is stored but never
 * read here. The inflater, image loader and display options are static, so every instance shares
 * whatever the latest construction or getView call set.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class CommunityArticleListAdapter extends BaseAdapter {

    private static LayoutInflater inflater = null;
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    String[] title;
    String[] image;
    String[] language;
    String[] submitted_by;
    String[] likes;
    int[] id;
    private Activity activity;

    /**
     * A null Activity skips the inflater assignment, which leaves the static field holding an
     * earlier instance's inflater.
     */
    public CommunityArticleListAdapter(Activity a, int[] holid, String[] title1, String[] image1, String[] lang, String[] submit, String[] lks) {
        activity = a;
        id = holid;
        title = title1;
        image = image1;
        language = lang;
        submitted_by = submit;
        likes = lks;
        if (a != null)
            inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return id.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row instead of reusing convertView, so every view starts in the
        // state its layout declares.
        View vi = inflater.inflate(R.layout.article_full_list, null);

        // The loader is configured and the options rebuilt for every row. The options cache in
        // memory and on disk, honour EXIF rotation and decode to RGB_565.
        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.activity).build();
        ImageLoader.getInstance().init(configuration);


        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        // This needs a view in the row layout with the id R.id.image.
        ImageView bmImage = (ImageView) vi.findViewById(R.id.image);
        // The image view is never hidden here, even for an empty image string. The load starts
        // whatever the value is.
        imageLoader.displayImage(image[position], bmImage, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                }
                , new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {

                    }
                });
        TextView title_txt = (TextView) vi.findViewById(R.id.title_txt);
        TextView submitted_tv_tv = (TextView) vi.findViewById(R.id.submitted_tv);
        title_txt.setText(title[position]);
        TextView lang_tv = (TextView) vi.findViewById(R.id.lang_tv);
        // The language and submitter views are only ever made visible, never hidden. When a value
        // is empty, its view keeps the layout's default visibility. No "NA" check is made, so a
        // submitter of "NA" is displayed after the submited_by string.
        if (language[position].length() > 0) {
            lang_tv.setVisibility(View.VISIBLE);
            lang_tv.setText(this.language[position]);
        }
        if (submitted_by[position].length() > 0) {
            submitted_tv_tv.setVisibility(View.VISIBLE);
            submitted_tv_tv.setText(activity.getResources().getString(R.string.submited_by) + " " + submitted_by[position]);
        }
        return vi;
    }
}
