/*
 * Builds offer list rows from parallel arrays that are read at the same index, so each array needs
 * at least as many entries as id. getView inflates a row and sets up the shared ImageLoader and
 * options. It then loads the thumbnail, and possibly the brand logo, through display_image.
 * Finally it wires the buttons to static methods on MainActivity and OffersFragment, which receive
 * the position or the offer data.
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

import com.app.empowerji.MainActivity;
import com.app.empowerji.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import fragments.OffersFragment;

public class OfferListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static, so every instance shares one inflater; each constructor given a non-null activity
     * replaces it, and with a null activity getView relies on whatever an earlier instance stored.
     */
    private static LayoutInflater inflater = null;

    int id[];
    String category[];
    String title[];
    String description[];
    String thumb[];
    String brand_logo[];
    String brand_name[];
    String date[];
    String offer_url[];

    /**
     * Both are assigned in getView and read by display_image, so they stay null until the first
     * row is bound.
     */
    ImageLoader imageLoader;
    DisplayImageOptions options;

    public OfferListAdapter(Activity a, int[] id, String[] category,
                            String[] title, String[] description, String[] thumb,
                            String[] brand_logo, String[] brand_name, String[] date, String[] offer_url) {
        activity = a;
        this.id = id;
        this.category = category;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        this.brand_logo = brand_logo;
        this.brand_name = brand_name;
        this.date = date;
        this.offer_url = offer_url;
        if (a != null)
            inflater = (LayoutInflater) a
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count comes from id alone; a shorter title, thumb or other array throws
     * ArrayIndexOutOfBoundsException when that row is bound.
     */
    public int getCount() {
        return id.length;
    }

    /**
     * Returns the position, boxed, rather than offer data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View vi = inflater.inflate(R.layout.offer_list, null);

        imageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                activity).build();
        ImageLoader.getInstance().init(config);
        // Images are cached in memory and on disk, rotated per EXIF data, and decoded as RGB_565,
        // which uses two bytes per pixel.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        final RoundedImageView image = (RoundedImageView) vi.findViewById(R.id.image_ri);

        display_image(thumb[position], image);

        final TextView title_tv = (TextView) vi.findViewById(R.id.title_tv);
        TextView cat_name_tv = (TextView) vi.findViewById(R.id.cat_name_tv);
        TextView avail_offer_btn = (TextView) vi.findViewById(R.id.avail_offer_btn);
        TextView view_offer_btn = (TextView) vi.findViewById(R.id.view_offer_btn);

        ImageView brang_logo_iv = (ImageView) vi.findViewById(R.id.brang_logo_iv);
        TextView brand_name_tv = (TextView) vi.findViewById(R.id.brand_name_tv);


        // Any value other than "NA" is treated as a logo URL, so the logo shows and the name
        // hides; "NA" shows the brand name text instead. The value must not be null, since equals
        // is called on it.
        if (!brand_logo[position].equals("NA")) {
            brang_logo_iv.setVisibility(View.VISIBLE);
            brand_name_tv.setVisibility(View.GONE);
            display_image(brand_logo[position], brang_logo_iv);
        } else {
            brang_logo_iv.setVisibility(View.GONE);
            brand_name_tv.setVisibility(View.VISIBLE);
            brand_name_tv.setText(brand_name[position]);
        }

        // An empty offer_url hides the avail button; otherwise a click passes the id as a string,
        // the fixed type "offer" and the URL, e.g. id 7 is sent as "7".
        if(offer_url[position].length() > 0){
            avail_offer_btn.setVisibility(View.VISIBLE);
            avail_offer_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.offer_click(id[position] + "", "offer", offer_url[position]);
                }
            });
        } else {
            avail_offer_btn.setVisibility(View.GONE);
        }


        title_tv.setText(title[position]);
        // The label is the category string resource followed by ": " and the category, so category
        // Food ends in ": Food".
        cat_name_tv.setText(activity.getResources().getString(R.string.category) + ": " + category[position]);
        brand_name_tv.setText(brand_name[position]);

        if(description[position].length() > 0){
            view_offer_btn.setVisibility(View.VISIBLE);
        } else {
            view_offer_btn.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden; OffersFragment.offer_details
        // receives only the position.
        view_offer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OffersFragment.offer_details(position);
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image repeats the description check, so with an empty description
                // the tap does nothing.
                if(description[position].length() > 0){
                    OffersFragment.offer_details(position);
                }
            }
        });

        return vi;
    }


    /**
     * Loads asynchronously with the options set in getView; every listener callback is empty, so
     * load outcomes trigger no extra work.
     */
    public void display_image(String imageUrl, ImageView imageView) {
        ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        };

        ImageLoadingListener loadingListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        imageLoader.displayImage(imageUrl, imageView, options,
                loadingListener, progressListener);

    }

}
