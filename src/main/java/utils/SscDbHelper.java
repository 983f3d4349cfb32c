/*
 * A one-table SQLite store of category ids held as text, which each method opens on demand through
 * getWritableDatabase or getReadableDatabase. The primary key and the ignore-on-conflict insert
 * make the table a set. get_cat_ids turns it into a comma list in rowid order, so inserting "31",
 * "41" and "31" again returns "31,41".
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// keeps the ids of the categories that the user follows in "My feed"
public class SscDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ssc.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_CATEGORY = "category";

    public SscDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key forbids duplicate ids.
        db.execSQL("CREATE TABLE " + TABLE_CATEGORY + " (cat_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any schema change discards every stored id and starts again with an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORY);
        onCreate(db);
    }

    public void insert_cat_id(String cat_id) {
        ContentValues values = new ContentValues();
        values.put("cat_id", cat_id);
        // A duplicate id is skipped silently instead of raising a constraint error.
        getWritableDatabase().insertWithOnConflict(TABLE_CATEGORY, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void delete_cat_id(String cat_id) {
        getWritableDatabase().delete(TABLE_CATEGORY, "cat_id = ?", new String[]{cat_id});
    }

    public boolean is_category_id_exists(String cat_id) {
        Cursor cursor = getReadableDatabase().query(TABLE_CATEGORY, null, "cat_id = ?", new String[]{cat_id}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Removes every row but keeps the table.
     */
    public void deletecattable() {
        getWritableDatabase().delete(TABLE_CATEGORY, null, null);
    }

    /**
     * True when at least one id is stored.
     */
    public boolean check_catid_exists() {
        Cursor cursor = getReadableDatabase().query(TABLE_CATEGORY, null, null, null, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public String get_cat_ids() {
        Cursor cursor = getReadableDatabase().query(TABLE_CATEGORY, new String[]{"cat_id"}, null, null, null, null, "rowid");
        StringBuilder ids = new StringBuilder();
        while (cursor.moveToNext()) {
            // A comma goes only between ids, never leading or trailing, and an empty table returns
            // "".
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(cursor.getString(0));
        }
        cursor.close();
        return ids.toString();
    }
}
