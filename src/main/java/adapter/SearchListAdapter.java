package adapter;

import android.app.Activity;

/**
 * The category cells (name and image) of the search screens' grid; the fragments handle the
 * clicks. The same cells as CategoriesAdapter, which shows no description.
 */
public class SearchListAdapter extends CategoriesAdapter {

    public SearchListAdapter(Activity a, int[] ids, String[] names, String[] imageUrls) {
        // Null descriptions, as these cells show none.
        super(a, ids, names, null, imageUrls);
    }
}
