/*
 * Mirrors the offline body-data store for OfflineSportsVO records, using its own database file and
 * table of date, URL and data text. The table is made on first open and dropped and recreated on a
 * version increase. Records are added one at a time, read back all together sorted by the DATE
 * text, and deleted by date, either directly or through a record's own date. Every call opens and
 * then closes the database, so calls need no set order.
 */
package jalveno.base.database;

import jalveno.base.interfaces.OfflineSportsVO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class OfflineSportsDB extends SQLiteOpenHelper {

    public static final String DB_NAME = "SPORTS_DB";
    public static final int DB_VERSION = 1;
    public static final String TABLE = "SPORTS_TABLE";

    public static final String COL_DATE = "DATE";
    public static final String COL_URL = "URL";
    public static final String COL_DATA = "DATA";

    public OfflineSportsDB(Context context) {
        // The version passed here is what SQLiteOpenHelper compares to decide between onCreate and
        // onUpgrade.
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

        // A failed CREATE is only printed, and later inserts or reads then fail on the missing
        // table.
        try {
            db.execSQL(sql);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The upgrade keeps no data: the old table and its rows are dropped before onCreate
        // rebuilds it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void addAnSportsDataByOffline(OfflineSportsVO vo) {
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

    public ArrayList<OfflineSportsVO> getSportsDataList() {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "";
        sql += " SELECT " + COL_DATE + ", "+COL_URL +", "+COL_DATA;
        // Sorting is by string comparison of DATE, so date text must share one fixed-width form to
        // come out in time order.
        sql += " FROM " + TABLE + " ORDER BY "+COL_DATE+" ASC";

        ArrayList<OfflineSportsVO> recordSet = new ArrayList<>();
        Cursor results = db.rawQuery(sql, null);
        while(results.moveToNext()) {
            // Column positions 0 to 2 match the date, URL and data order in the SELECT.
            recordSet.add(new OfflineSportsVO(
                    results.getString(0),
                    results.getString(1),
                    results.getString(2)));
        }

        results.close();
        db.close();

        return recordSet;
    }

    public void deleteOfflineSportsData(OfflineSportsVO vo) {
        deleteOfflineSportsData(vo.getDate());
    }

    public void deleteOfflineSportsData(String date) {
        // Rows have no key, so this deletes all rows sharing the date, and a null date matches
        // only rows whose DATE is the text "null".
        String sql = "DELETE FROM " +TABLE+" WHERE "+COL_DATE+"=?";
        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(sql, new Object[] {String.valueOf(date)});
        db.close();
    }
}
