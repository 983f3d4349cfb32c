/*
 * Renders category rows whose layout switches between a top-level form and a sub-category form,
 * with checkboxes that mirror whether each category id is stored through SscDbHelper. The helper
 * is created lazily on the first bind and shared by every row's listeners. A click toggles the
 * stored id, inserting it when absent and deleting it when present. All five arrays are read at
 * the same position, and the count is taken from id.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.empowerji.R;

import utils.SscDbHelper;

/**
 * Suppresses Lint's repeated-findViewById check for the whole class.
 */
@SuppressLint("CutPasteId")
public class SubCategoriesAdapter extends BaseAdapter {

    private Activity activity;
    private static LayoutInflater inflater = null;

    SscDbHelper DbHelper;
    SQLiteDatabase db;

    int id[];
    String parent_id[];
    String name[];
    String sub[];
    String sub_exists[];

    public SubCategoriesAdapter(Activity a, int[] id, String[] parent_id, String[] name, String[] sub, String[] sub_exists) {
        activity = a;
        this.id = id;
        this.parent_id = parent_id;
        this.name = name;
        this.sub = sub;
        this.sub_exists = sub_exists;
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
     * The helper and its database are opened on the first bind only; every row and its listeners
     * share them.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each bind inflates a fresh row.
        View vi = inflater.inflate(R.layout.category_list_sub, null);

        if (DbHelper == null)
            DbHelper = new SscDbHelper(activity);
        // getWritableDatabase runs on every bind and replaces db; the checks and updates below go
        // through DbHelper, not db.
        db = DbHelper.getWritableDatabase();

        LinearLayout main_linear = (LinearLayout) vi.findViewById(R.id.main_linear);
        LinearLayout sub_linear = (LinearLayout) vi.findViewById(R.id.sub_linear);

        LinearLayout main_linear2 = (LinearLayout) vi.findViewById(R.id.main_linear2);
        LinearLayout sub_linear2 = (LinearLayout) vi.findViewById(R.id.sub_linear2);

        CheckBox main_checkbox = (CheckBox) vi.findViewById(R.id.checkbox_main);
        final CheckBox sub_checkbox = (CheckBox) vi.findViewById(R.id.checkbox);
        sub_checkbox.setVisibility(View.VISIBLE);
        sub_checkbox.setTag(parent_id[position]);

        TextView name_tv = (TextView) vi.findViewById(R.id.cat_name);
        name_tv.setText(name[position]);

        TextView main_name_tv = (TextView) vi.findViewById(R.id.main_cat_name);
        main_name_tv.setText(name[position]);

        // Only the exact value "no" selects the top-level form. For example, sub "no" with
        // sub_exists "yes" leaves just main_linear2 visible, while sub "no" with any other
        // sub_exists also shows main_linear. Any other sub value shows only the two sub layouts.
        if (sub[position].equals("no")) {
            if (sub_exists[position].equals("yes")) {
                main_linear.setVisibility(View.GONE);
            } else {
                main_linear.setVisibility(View.VISIBLE);
            }
            main_linear2.setVisibility(View.VISIBLE);
            sub_linear.setVisibility(View.GONE);
            sub_linear2.setVisibility(View.GONE);
        } else {
            main_linear.setVisibility(View.GONE);
            main_linear2.setVisibility(View.GONE);
            sub_linear.setVisibility(View.VISIBLE);
            sub_linear2.setVisibility(View.VISIBLE);
        }

        // Both checkboxes start from the stored state, looked up with the numeric id as a string,
        // e.g. id 12 is looked up as "12".
        if (DbHelper.is_category_id_exists(id[position] + "")) {
            main_checkbox.setChecked(true);
            sub_checkbox.setChecked(true);
        } else {
            sub_checkbox.setChecked(false);
            main_checkbox.setChecked(false);
        }

        // The CheckBox flips its own checked state on click, and this listener flips the stored id
        // to match; whichever checkbox is visible, the same id is toggled.
        main_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DbHelper.is_category_id_exists(id[position] + "")) {
                    DbHelper.delete_cat_id(id[position] + "");
                } else {
                    DbHelper.insert_cat_id(id[position] + "");
                }
            }
        });

        // Same toggle as the main checkbox, so both views in a row act on one stored id.
        sub_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DbHelper.is_category_id_exists(id[position] + "")) {
                    DbHelper.delete_cat_id(id[position] + "");
                } else {
                    DbHelper.insert_cat_id(id[position] + "");
                }
            }
        });

        return vi;
    }

}
