/*
 * Runs AppUpdateActivity twice against the android row of app_versions. The first run is at the
 * version the server already holds, and the activity finishes straight into the dashboard. The
 * second comes after LastVer is raised to 9.9: the activity shows an update offer, and declining
 * it still opens the dashboard.
 */
package start;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.accl.bodykey.ui.maindash.AppUpdateActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The app version check after sign-in: the same version goes on, a newer one is offered first. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    static {
        TestServer.start();
    }

    /**
     * Compared by name as a string, so the test needs no import of the dashboard class.
     */
    private static final String MAIN_DASH = "com.bravimex.accl.bodykey.ui.maindash.MainDashActivity";

    @Test
    public void newerVersionIsOfferedThenTheDashboardOpens() {
        AppUpdateActivity same = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        // With matching versions the activity finishes on its own after the check, and isFinishing
        // is the signal.
        TestServer.await(same::isFinishing);
        assertEquals(MAIN_DASH, shadowOf(same).getNextStartedActivity().getComponent().getClassName());

        JsonObject android = TestServer.store().find("app_versions", "os_type", "android");
        android.addProperty("LastVer", "9.9");
        try {
            AppUpdateActivity newer = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
            TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(newer.getString(jalveno.base.R.string.alert_newversion_retry), shadowOf(offer).getMessage().toString());
            // The negative button declines the update; the looper is then idled so the click's
            // follow-up runs before the started activity is read.
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(newer).getNextStartedActivity();
            assertEquals(MAIN_DASH, next.getComponent().getClassName());
        } finally {
            // Put back to a fixed 1.0 and not to a value read before the change, so the other
            // classes that share the store see 1.0 afterwards.
            android.addProperty("LastVer", "1.0");
        }
    }
}
