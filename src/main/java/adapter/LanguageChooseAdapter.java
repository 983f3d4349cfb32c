/*
 * Renders each position of three parallel arrays as a CheckedTextView row. The row whose id,
 * turned to text, equals the stored language id is checked. Each getView reads the login state and
 * the stored id again, so the check follows whatever prefs holds when the list is rebuilt.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.app.empowerji.R;

import constants.prefs;

import fragments.ChooseLanguageFragment;

/**
 * One row a language, labelled "regional (English)". The saved language (the user's when logged
 * in, else the guest's temporary one) is checked; a tap hands the position to
 * ChooseLanguageFragment.update_list, which saves it and rebuilds this adapter.
 */
public class LanguageChooseAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Static and shared by all instances. It is set only when a non-null activity is given, and
     * getView needs it.
     */
    private static LayoutInflater inflater = null;

    int id[];
    String language[];
    String reg_language[];

    public LanguageChooseAdapter(Activity a, int[] id, String[] language, String[] reg_language) {
        activity = a;
        this.id = id;
        this.language = language;
        this.reg_language = reg_language;
        if (a != null)
            inflater = (LayoutInflater) a
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * The check compares strings. For example, id 3 becomes "3", and its row is checked only when
     * the stored id is exactly "3". A new row is inflated on every call, so no checked state
     * carries over from a reused view.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.language_list, null);

        CheckedTextView lang_ctv = (CheckedTextView) vi.findViewById(R.id.lang_ctv);
        lang_ctv.setText(reg_language[position] + " (" + language[position] + ")");

        String chosen;
        if (prefs.getInstance(activity).is_logged_in()) {
            chosen = prefs.getInstance(activity).get_user_lang_id();
        } else {
            chosen = prefs.getInstance(activity).get_temp_user_lang_id();
        }
        lang_ctv.setChecked(chosen.equals("" + id[position]));

        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseLanguageFragment.update_list(position);
            }
        });

        return vi;
    }
}
