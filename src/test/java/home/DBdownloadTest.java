package home;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.accl.bodykey.ui.maindash.DBdownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.database.DBContactHelper;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DBdownloadTest {
    static {
        TestServer.start();
    }

    @Test
    public void downloadsFoodAndExerciseRowsChangedSinceTheLocalVersion() {
        Context context = RuntimeEnvironment.getApplication();
        HomeSession.signIn(context, "d1");
        Store store = TestServer.store();
        store.insert("foods", HomeSession.row("FoodName", "Rice", "FoodCode", "F1", "Kcal", "130", "Unit", "g", "UpdateDate", "2026-10-01"));
        store.insert("foods", HomeSession.row("FoodName", "Apple", "FoodCode", "F2", "Kcal", "52", "Unit", "g", "UpdateDate", "2026-12-01"));
        store.insert("exes", HomeSession.row("ExeName", "Walking", "Kcal", "3.5", "RegDate", "2026-01-01", "UpdateDate", "2026-12-01"));
        store.insert("dbVersions", HomeSession.row("Name", "Food", "DBVersion", "2026-12-01"));
        store.insert("dbVersions", HomeSession.row("Name", "Exe", "DBVersion", "2026-12-01"));
        // The food DB is already there up to October; the exercise DB is missing.
        NemoPreferManager.setFoodDb(context, "2026-10-15");
        NemoPreferManager.setExeDb(context, "");

        Activity activity = Robolectric.buildActivity(DBdownloadActivity.class).setup().get();
        TestServer.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2026-12-01", NemoPreferManager.getFoodDb(context));
        assertEquals("2026-12-01", NemoPreferManager.getExeDb(context));
        SQLiteDatabase db = new DBContactHelper(context).getReadableDatabase();
        try (Cursor foods = db.rawQuery("SELECT FoodName, Kcal FROM Food", null)) {
            assertEquals(1, foods.getCount());
            foods.moveToFirst();
            assertEquals("Apple", foods.getString(0));
            assertEquals(52.0, foods.getDouble(1), 0.001);
        }
        try (Cursor exes = db.rawQuery("SELECT ExeName FROM Exe", null)) {
            assertEquals(1, exes.getCount());
        }
    }
}
