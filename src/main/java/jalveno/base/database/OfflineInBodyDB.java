/*
 * Keeps a local SQLite table of records held as OfflineInBodyVO objects, each made of a date, a
 * URL and a data string. SQLiteOpenHelper creates the table on first open and drops and rebuilds
 * it when the version rises. addAnInBodyDataByOffline inserts one record, getInBodyDataList reads
 * every record in date-text order, and the deleteOfflineInBodyData overloads remove records by
 * date. Each method opens the database itself and closes it before returning, so no connection is
 * held between calls.
 */
package jalveno.base.database;

import jalveno.base.interfaces.OfflineInBodyVO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class OfflineInBodyDB extends SQLiteOpenHelper {

    public static final String DB_NAME = "INBODY_DB";
    public static final int DB_VERSION = 1;
    public static final String TABLE = "INBODY_TABLE";

    public static final String COL_DATE = "DATE";
    public static final String COL_URL = "URL";
    public static final String COL_DATA = "DATA";

    public OfflineInBodyDB(Context context) {
        // The null factory gives default cursors, and this fixed version decides when onUpgrade
        // runs.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "";
        sql += "CREATE TABLE " + TABLE;
        sql += " (";
        sql += COL_DATE + " varchar(20), ";
        sql += COL_URL + " varchar(1000), ";
        sql += COL_DATA + " varchar(10000)";
        sql += ")";

        // A failure is only printed, so the helper still opens and later statements against the
        // missing table throw.
        try {
            db.execSQL(sql);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping discards every stored record before the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void addAnInBodyDataByOffline(OfflineInBodyVO vo) {
        SQLiteDatabase db = getWritableDatabase();

        String sql = "";
        sql += "INSERT INTO " + TABLE;
        sql += " ("+COL_DATE+", "+COL_URL+", "+COL_DATA+")";
        sql += " values";
        sql += "(?, ?, ?)";

        Log.d("OfflineInBodyDB", sql+", "+vo.toString());
        // values are bound as text, so quotes in the data cannot break the statement
        db.execSQL(sql, new Object[] {
                String.valueOf(vo.getDate()),
                String.valueOf(vo.getUrl()),
                String.valueOf(vo.getData())});
        db.close();
    }

    public ArrayList<OfflineInBodyVO> getInBodyDataList() {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "";
        sql += " SELECT " + COL_DATE + ", "+COL_URL +", "+COL_DATA;
        // DATE is a varchar, so rows sort as text, and a value "10" comes before "9".
        sql += " FROM " + TABLE + " ORDER BY "+COL_DATE+" ASC";

        ArrayList<OfflineInBodyVO> recordSet = new ArrayList<>();
        Cursor results = db.rawQuery(sql, null);
        while(results.moveToNext()) {
            // Cursor indexes 0, 1 and 2 follow the SELECT order of date, URL and data.
            recordSet.add(new OfflineInBodyVO(
                    results.getString(0),
                    results.getString(1),
                    results.getString(2)));
        }

        results.close();
        db.close();

        return recordSet;
    }

    public void deleteOfflineInBodyData(OfflineInBodyVO vo) {
        deleteOfflineInBodyData(vo.getDate());
    }

    public void deleteOfflineInBodyData(String date) {
        // The table has no key, so every row with an equal DATE is removed, duplicates included,
        // and a null date binds as the text "null".
        String sql = "DELETE FROM " +TABLE+" WHERE "+COL_DATE+"=?";
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(sql, new Object[] {String.valueOf(date)});
        db.close();
    }
}
