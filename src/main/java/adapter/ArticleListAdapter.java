/*
 * Builds one row per article from parallel arrays given to the constructor, all read at the row's
 * position. getCount takes the row count from the id array, so every other array must hold at
 * least that many entries. getView inflates a new article_full_list row on each call. It shows or
 * hides the submitter, part count, language and image views according to the arrays, and turns
 * rows whose id is 0 into a section heading. It then starts an asynchronous image load through the
 * shared Universal Image Loader instance.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.empowerji.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ArticleListAdapter  extends BaseAdapter {

    private Activity activity;
    // Each adapter has its own inflater, so none keeps an earlier activity; a null Activity leaves
    // it null.
    private LayoutInflater inflater = null;
    /**
     * Parallel per-row arrays: entry i of each describes row i.
     */
    String[] title;
    String[] is_group;
    String[] video_count;
    String[] image;
    String[] language;
    String[] submitted_by;
    int[] id;
    /**
     * These fields are static, so all instances share the loader and options that the most recent
     * getView call set.
     */
    static ImageLoader imageLoader;
    static DisplayImageOptions options;
    /**
     * The arrays are held by reference. getView uses the inflater on its first line, so it needs
     * an adapter built with a non-null Activity.
     */
    public ArticleListAdapter(Activity a, int[] holid, String[] title1, String[] image1, String[] lang,String[] grup,String[]vid_count,String[]name) {
        activity = a;
        id = holid;
        title = title1;
        image = image1;
        language = lang;
        is_group= grup;
        video_count= vid_count;
        submitted_by= name;
        if (a != null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        // Only the id array sets the row count. Every other array must be at least this long.
        return id.length;
    }

    public Object getItem(int position) {
        // Returns the boxed position, not any article data.
        return position;
    }
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused. Each call inflates a new row, so every view starts from the
        // layout's own visibility and text, not from the state of a recycled row.
        View vi = inflater.inflate(R.layout.article_full_list, null);
        TextView title_txt = null,title_count=null,submited_by_tv=null;

        title_count=(TextView)vi.findViewById(R.id.video_count_tv);
        submited_by_tv= (TextView)vi.findViewById(R.id.submitted_tv);
        // The submitter line shows only for a non-empty name other than the literal "NA". The name
        // follows the submited_by string and a space.
        if (submitted_by[position].length() > 0&&!submitted_by[position].equals("NA")) {
            submited_by_tv.setText(activity.getResources().getString(R.string.submited_by)+" "+submitted_by[position]);
            submited_by_tv.setVisibility(View.VISIBLE);
        }
        else
        {
            submited_by_tv.setVisibility(View.GONE);
        }

        try {
            // The part count appears only when is_group is exactly "yes". For example, a
            // video_count of "3" gives "(3 " plus the parts string plus ")".
            if (is_group[position].length() > 0&&is_group[position].equals("yes")) {
                title_count.setText("(" + video_count[position]+" "+activity.getResources().getString(R.string.parts) + ")");
                title_count.setVisibility(View.VISIBLE);
            }
            else
            {
                title_count.setVisibility(View.GONE);
            }
        }
        catch(NullPointerException ex)
        {
            // A null is_group entry ends up here. It hides the count instead of failing the row.
            title_count.setVisibility(View.GONE);
        }
        LinearLayout heading_ll = (LinearLayout) vi.findViewById(R.id.heading_ll);
        TextView heading_tv = (TextView) vi.findViewById(R.id.heading_tv);
        LinearLayout data_ll = (LinearLayout) vi.findViewById(R.id.data_ll);

        try
        {
            // An id of 0 marks a heading row. The heading shows the other_languages text and the
            // article data block is hidden.
            if (id[position] == 0) {
                heading_ll.setVisibility(View.VISIBLE);
                data_ll.setVisibility(View.GONE);
                heading_tv.setText(activity.getResources().getString(R.string.other_languages));
            }
            else
            {
                heading_ll.setVisibility(View.GONE);
                data_ll.setVisibility(View.VISIBLE);
            }
        }catch(NullPointerException ex)
        {

        }
        // The loader is fetched, given a new configuration and new display options for every row.
        // The options cache in memory and on disk, honour EXIF orientation and decode as RGB_565,
        // which uses 2 bytes per pixel instead of 4.
        try{
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.activity).build();
            ImageLoader.getInstance().init(configuration);
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();}
        catch (NullPointerException ex)
        {

        }


        // The image view is looked up by R.id.image, so the row layout
        // must declare a view with that id.
        ImageView bmImage = (ImageView) vi.findViewById(R.id.image);
        try {
            // An empty image URL hides the image view, but the load below is still requested with
            // that value.
            if (image[position].length()>0)
            bmImage.setVisibility(View.VISIBLE);
            else
            {
                bmImage.setVisibility(View.GONE);
            }

        } catch (NullPointerException ne) {
            bmImage.setVisibility(View.GONE);
        }
        // The listeners are empty, so nothing happens on completion, failure or progress beyond
        // what the loader itself does with bmImage.
        imageLoader.displayImage(image[position], bmImage, options, new ImageLoadingListener()
                {
                    public void onLoadingCancelled(String imageUri, View view)
                    {
                    }

                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                    }

                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                    }

                    public void onLoadingStarted(String imageUri, View view)
                    {
                    }
                }
                , new ImageLoadingProgressListener()
                {
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {}
                });

        title_txt = (TextView) vi.findViewById(R.id.title_txt);
        title_txt.setText(title[position]);
        TextView lang_tv = (TextView) vi.findViewById(R.id.lang_tv);
        // With an empty language, lang_tv keeps the visibility the layout declares, because the
        // row was just inflated.
        if (language[position].length()>0) {
            lang_tv.setVisibility(View.VISIBLE);
            lang_tv.setText(language[position]);
        }
        return vi;
    }
}
