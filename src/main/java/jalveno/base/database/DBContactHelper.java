package jalveno.base.database;

import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.Food;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's local food and exercise database (filled by the DB download and by foods the member
 * adds). A Food row is the 30-value tuple that the food screens insert (name, quantity and unit,
 * kcal and nutrients, the day, the use count, flags and the time); the food search reads them back
 * as Food, most used first.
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

    /** The foods of the table that match the condition, in the given order. */
    public ArrayList<Object> readColums(String table, String where, String orderBy) {
        ArrayList<Object> foods = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE " + where + " ORDER BY " + orderBy, null);
        try {
            while (c.moveToNext()) foods.add(food(c));
        } finally {
            c.close();
        }
        return foods;
    }

    /** The first food that matches the condition, or null. */
    public Food readFoodInfo(String table, String where, String orderBy) {
        ArrayList<Object> foods = readColums(table, where, orderBy);
        return foods.isEmpty() ? null : (Food) foods.get(0);
    }

    /** Counts one more use of the food (its SN), so often and lately used foods come first. */
    public void updateContact(String table, String sn) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("UPDATE " + table + " SET SaveCnt = IFNULL(SaveCnt, 0) + 1, regDate = ? WHERE SN = ?",
                new Object[]{CommonFc.endDate(), sn});
    }

    private static Food food(Cursor c) {
        Food food = new Food();
        food.setSN((int) number(c, "SN"));
        food.setFoodCode(text(c, "FoodCode"));
        food.setFoodName(text(c, "FoodName"));
        food.setUnit(text(c, "Unit"));
        food.setUnitFac(c.isNull(c.getColumnIndex("UnitFac")) ? "1" : text(c, "UnitFac"));
        food.setUnitDetail(text(c, "UnitDetail"));
        food.setWeight((float) number(c, "Weight"));
        food.setKcal((float) number(c, "Kcal"));
        food.setCar(number(c, "Car"));
        food.setPro(number(c, "Pro"));
        food.setFat(number(c, "Fat"));
        return food;
    }

    private static String text(Cursor c, String column) {
        String v = c.getString(c.getColumnIndex(column));
        return v == null ? "" : v;
    }

    private static double number(Cursor c, String column) {
        return c.getDouble(c.getColumnIndex(column));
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
