/*
 * Checks that the download screen brings the local food and exercise tables up to the server's
 * per-table versions, over two rounds against the in-process test server. The first download
 * records the server's food version in preferences. Rows inserted and versions raised afterwards
 * must then arrive in the local database on the second download. The download helper waits for the
 * screen to finish and requires RESULT_OK. The version helper creates a "dbVersions" row on first
 * use and overwrites its DBVersion afterwards.
 */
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
        // Runs once when the class loads, so the server is up before any test calls
        // TestServer.store().
        TestServer.start();
    }

    @Test
    public void downloadsFoodAndExerciseRowsChangedSinceTheLocalVersion() {
        Context context = RuntimeEnvironment.getApplication();
        HomeSession.signIn("d1");
        Store store = TestServer.store();
        // The DBs as the server had them in October, downloaded then.
        store.insert("foods", HomeSession.row("FoodName", "Rice", "FoodCode", "F1", "Kcal", "130", "Unit", "g", "UpdateDate", "2026-10-01"));
        version(store, "Food", "2026-10-15");
        version(store, "Exe", "2026-10-15");
        download();
        assertEquals("2026-10-15", NemoPreferManager.getFoodDb(context));

        // Rows changed since then come with the next download.
        store.insert("foods", HomeSession.row("FoodName", "Apple", "FoodCode", "F2", "Kcal", "52", "Unit", "g", "UpdateDate", "2026-12-01"));
        store.insert("exes", HomeSession.row("ExeName", "Walking", "Kcal", "3.5", "RegDate", "2026-01-01", "UpdateDate", "2026-12-01"));
        version(store, "Food", "2026-12-01");
        version(store, "Exe", "2026-12-01");
        download();
        assertEquals("2026-12-01", NemoPreferManager.getFoodDb(context));
        assertEquals("2026-12-01", NemoPreferManager.getExeDb(context));
        SQLiteDatabase db = new DBContactHelper(context).getReadableDatabase();
        // Ordering by FoodCode puts F2 last, so moveToLast reads the newly downloaded Apple row. A
        // count of 2 shows the row from the first round was kept beside it.
        try (Cursor foods = db.rawQuery("SELECT FoodName, Kcal FROM Food WHERE FoodCode IN ('F1', 'F2') ORDER BY FoodCode", null)) {
            assertEquals(2, foods.getCount());
            foods.moveToLast();
            assertEquals("Apple", foods.getString(0));
            assertEquals(52.0, foods.getDouble(1), 0.001);
        }
        try (Cursor exes = db.rawQuery("SELECT ExeName FROM Exe WHERE ExeName = 'Walking'", null)) {
            assertEquals(1, exes.getCount());
        }
    }

    private static void download() {
        Activity activity = Robolectric.buildActivity(DBdownloadActivity.class).setup().get();
        // isFinishing turns true once the activity calls finish, so the result code is read only
        // after the download has ended.
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The server's version of a DB (table "dbVersions"). */
    private static void version(Store store, String name, String version) {
        // find gives null for a missing name, so the row is inserted once. The second find then
        // picks up that same row for the version to be written on.
        if (store.find("dbVersions", "Name", name) == null) store.insert("dbVersions", HomeSession.row("Name", name));
        store.find("dbVersions", "Name", name).addProperty("DBVersion", version);
    }
}
