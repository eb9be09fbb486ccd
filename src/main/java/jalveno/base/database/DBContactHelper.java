package jalveno.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local food and exercise database. A Food row is the 30-value tuple that the food
 * screens insert (name, quantity and unit, kcal and nutrients, the day, flags and the time).
 */
public class DBContactHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bodykey_local.db";
    private static final int DATABASE_VERSION = 1;

    public DBContactHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Food (FoodName TEXT, UnitDetail TEXT, SN INTEGER, FoodCode TEXT, FoodGroup INTEGER,"
                + " Category INTEGER, MakerCode INTEGER, DBVersion INTEGER, UnitFac REAL, Unit TEXT, Weight REAL,"
                + " Kcal REAL, Car REAL, Sugar REAL, Pro REAL, Fat REAL, Fiber REAL, Sodium REAL, Cholesterol REAL,"
                + " SaturatedFat REAL, TransFat REAL, Calcium REAL, Potassium REAL, VitaminA REAL, VitaminC REAL,"
                + " Iron REAL, regDate TEXT, SaveCnt INTEGER, IsLocal INTEGER, UpdateDate TEXT)");
        db.execSQL("CREATE TABLE Exe (ExeName TEXT, Kcal REAL, RegDate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Food");
        db.execSQL("DROP TABLE IF EXISTS Exe");
        onCreate(db);
    }

    /** Inserts one row given as a values tuple, e.g. "('Rice','',...)". */
    public void addRowLocal(SQLiteDatabase db, String table, String values) {
        db.execSQL("INSERT INTO " + table + " VALUES " + values);
    }

    public void deleteFoodByFoodName(String foodName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Food", "FoodName = ?", new String[]{foodName});
        db.close();
    }

    public void clearDatabase(SQLiteDatabase db) {
        db.delete("Food", null, null);
    }

    public void clearDatabaseExe(SQLiteDatabase db) {
        db.delete("Exe", null, null);
    }
}
