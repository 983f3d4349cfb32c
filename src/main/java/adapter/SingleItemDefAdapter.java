/*
 * Shows a list in which each row displays one entry of the name array, inflated from the
 * single_item_def_list layout.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.empowerji.R;

public class SingleItemDefAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * A single static inflater serves all instances; any constructor called with a non-null
     * activity overwrites it.
     */
    private static LayoutInflater inflater = null;

    String name[];

    public SingleItemDefAdapter(Activity a, String[] name) {
        activity = a;
        this.name = name;
        if (a != null)
            inflater = (LayoutInflater) a
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return name.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call inflates a fresh row and ignores convertView; getCount bounds position by the name
     * array length.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.single_item_def_list, null);

        TextView name_tv = (TextView) vi.findViewById(R.id.name_tv);
        name_tv.setText(name[position]);
        return vi;
    }

}
