/*
 * Turns parallel arrays of user names, comments and dates into list rows, one comments_list row
 * per position. Its three text views are filled directly from the arrays. The id array sets the
 * row count and is otherwise unused. The inflater is static and comes from the latest construction
 * with a non-null Activity.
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

public class CommentsListAdapter extends BaseAdapter {
   private static LayoutInflater inflater;
    private Activity activity;
    String[] comment;
    String[] date;
    int[] id;
    String[] username;

    public CommentsListAdapter(Activity a, int[] holid, String[] username1, String[] comment1, String[] date1) {
        this.activity = a;
        this.id = holid;
        this.username = username1;
        this.comment = comment1;
        this.date = date1;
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
     * Every call inflates a new row and ignores convertView. The text is shown exactly as stored
     * in the arrays.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.comments_list, null);
        TextView textViewUsername = (TextView) vi.findViewById(R.id.username);
        TextView textViewDate = (TextView) vi.findViewById(R.id.date);
        TextView textViewComment = (TextView) vi.findViewById(R.id.comments);

        textViewUsername.setText(username[position]);
        textViewDate.setText(date[position]);
        textViewComment.setText(comment[position]);
        return vi;
    }
}
