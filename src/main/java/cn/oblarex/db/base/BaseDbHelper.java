package cn.oblarex.db.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLiteOpenHelper with plain statement and query helpers. Query rows come back as maps of
 * column name to text value (null for SQL NULL). The last argument of each helper closes the
 * database after the call when true.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    public BaseDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public void execute(String sql, boolean closeAfter) {
        try {
            getWritableDatabase().execSQL(sql);
        } finally {
            if (closeAfter) {
                close();
            }
        }
    }

    public void execute(String sql, Object[] args, boolean closeAfter) {
        try {
            getWritableDatabase().execSQL(sql, args == null ? new Object[0] : args);
        } finally {
            if (closeAfter) {
                close();
            }
        }
    }

    public List<Map<String, String>> queryList(String sql, String[] args, boolean closeAfter) {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                rows.add(toRow(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (closeAfter) {
                close();
            }
        }
        return rows;
    }

    /**
     * The first row of the query, or null when there is none.
     */
    public Map<String, String> queryMap(String sql, String[] args, boolean closeAfter) {
        List<Map<String, String>> rows = queryList(sql, args, closeAfter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Map<String, String> toRow(Cursor cursor) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            row.put(cursor.getColumnName(i), cursor.getString(i));
        }
        return row;
    }
}
