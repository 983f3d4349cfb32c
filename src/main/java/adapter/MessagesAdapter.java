/*
 * Maps each position to a messages_list row filled from four parallel String arrays, and takes the
 * row count from the id array. Every getView inflates a new row instead of reusing convertView, so
 * nothing carries over from an earlier row.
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

/**
 * Shows one message per id, with title, description, date and time taken from the parallel
 * arrays at the same position. Display only: the list has no click handling.
 */
public class MessagesAdapter extends BaseAdapter {
    /**
     * Shared by all instances and set only when the constructor gets a non-null activity; getView
     * relies on it.
     */
    private static LayoutInflater inflater;
    private Activity activity;
    int[] id;
    String[] title;
    String[] description;
    String[] date;
    String[] time;

    public MessagesAdapter(Activity a, int[] id, String[] title, String[] description, String[] date, String[] time) {
        this.activity = a;
        this.id = id;
        this.title = title;
        this.description = description;
        this.date = date;
        this.time = time;
        if (a != null) {
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Title, description, date and time are read at the same positions. Each must hold at least
     * id.length entries, or getView throws an ArrayIndexOutOfBoundsException.
     */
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
        View vi = inflater.inflate(R.layout.messages_list, null);
        TextView title_tv = (TextView) vi.findViewById(R.id.title_tv);
        TextView description_tv = (TextView) vi.findViewById(R.id.description_tv);
        TextView date_tv = (TextView) vi.findViewById(R.id.date_tv);
        TextView time_tv = (TextView) vi.findViewById(R.id.time_tv);

        title_tv.setText(title[position]);
        description_tv.setText(description[position]);
        date_tv.setText(date[position]);
        time_tv.setText(time[position]);
        return vi;
    }
}
