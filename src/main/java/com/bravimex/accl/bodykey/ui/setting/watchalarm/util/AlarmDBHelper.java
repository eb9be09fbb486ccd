/*
 * Stores watch alarms in the SQLite table alarm, one row per Alarm_Item_Dao, keyed by the item's
 * own id. values turns an item into a row and getResultAll turns rows back into items, so both
 * must agree on the column names and on the day encoding.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/** The watch time alarms kept on the phone, one row each, in the table "alarm". */
public class AlarmDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "alarm";

    /**
     * The name and version choose the database file and its schema version; a higher version runs
     * onUpgrade.
     */
    public AlarmDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, name TEXT, time TEXT, cycle TEXT, "
                + "count TEXT, vibration TEXT, days TEXT, enabled INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every stored alarm is lost and the table starts empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    private static ContentValues values(Alarm_Item_Dao dao) {
        ContentValues values = new ContentValues();
        values.put("id", dao.id);
        values.put("name", dao.name);
        values.put("time", dao.time);
        values.put("cycle", dao.cycle);
        values.put("count", dao.count);
        values.put("vibration", dao.vibration);
        // days becomes one character per day in array order, '1' for on and '0' for off; with only
        // Monday and Wednesday set (indexes 1 and 3) it is "0101000".
        StringBuilder days = new StringBuilder();
        for (boolean day : dao.days)
            days.append(day ? '1' : '0');
        values.put("days", days.toString());
        values.put("enabled", dao.isEnabled ? 1 : 0);
        return values;
    }

    public void insert(Alarm_Item_Dao dao) {
        // The row keeps the item's id as its primary key, so inserting an id that is already
        // stored does not add a second row.
        getWritableDatabase().insert(TABLE, null, values(dao));
    }

    public void update(Alarm_Item_Dao dao) {
        getWritableDatabase().update(TABLE, values(dao), "id = ?", new String[]{String.valueOf(dao.id)});
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /** All alarms, in the order they were made. */
    public ArrayList<Alarm_Item_Dao> getResultAll() {
        ArrayList<Alarm_Item_Dao> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                Alarm_Item_Dao dao = new Alarm_Item_Dao();
                dao.id = c.getInt(c.getColumnIndexOrThrow("id"));
                dao.name = c.getString(c.getColumnIndexOrThrow("name"));
                dao.time = c.getString(c.getColumnIndexOrThrow("time"));
                dao.cycle = c.getString(c.getColumnIndexOrThrow("cycle"));
                dao.count = c.getString(c.getColumnIndexOrThrow("count"));
                dao.vibration = c.getString(c.getColumnIndexOrThrow("vibration"));
                String days = c.getString(c.getColumnIndexOrThrow("days"));
                // Days are read only as far as both the array and the stored text reach; a null or
                // short string leaves the remaining days false.
                for (int i = 0; i < dao.days.length && days != null && i < days.length(); i++)
                    dao.days[i] = days.charAt(i) == '1';
                // Any stored value other than 1 reads as off.
                dao.isEnabled = c.getInt(c.getColumnIndexOrThrow("enabled")) == 1;
                list.add(dao);
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            c.close();
        }
        return list;
    }
}
