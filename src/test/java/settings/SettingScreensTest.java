/*
 * Drives four settings screens under Robolectric against the test server, and each test first
 * signs in a newly inserted member so the screens have a session to load and save. Each test
 * builds an activity and acts on its views. It waits with TestServer.await for the server round
 * trip, then checks the stored rows, the device preferences or the intent the screen started. The
 * updates test edits the shared app_versions row in place and puts the value back in a finally
 * block, because the store lasts beyond a single test.
 */
package settings;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.setting.AppSetting;
import com.bravimex.accl.bodykey.ui.setting.PhoneCustomerService;
import com.bravimex.accl.bodykey.ui.setting.PrivacyActivity;
import com.bravimex.accl.bodykey.ui.setting.Updates;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that the settings list opens: app setting, updates, privacy, phone service. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    static {
        // Runs once when the class loads, so the server is up before the first sign-in or screen
        // setup talks to it.
        TestServer.start();
    }

    /**
     * The users row inserted by signIn: its UID keys the app_settings lookup, and its fields are
     * read back after the privacy toggle.
     */
    private JsonObject user;

    /**
     * Runs before each test, so every test works with its own new member and not one left by
     * another test.
     */
    @Before
    public void signIn() {
        user = SignedIn.user(RuntimeEnvironment.getApplication());
    }

    @Test
    public void appSettingIsSavedAndReadBack() {
        AppSetting appSetting = Robolectric.buildActivity(AppSetting.class).setup().get();
        // Waits until the loaded settings have been applied (tvBmiWho selected is the starting
        // state) before clicking, so the clicks change a form that has already been filled.
        TestServer.await(() -> appSetting.findViewById(R.id.tvBmiWho).isSelected());
        appSetting.findViewById(R.id.tvBmiAsian).performClick();
        appSetting.findViewById(R.id.tvWeightLb).performClick();
        appSetting.findViewById(R.id.tvHeightInch).performClick();
        // The method takes the clicked view but gets null here, so the save does not depend on its
        // argument.
        appSetting.onClickSave(null);
        // The unit preference changes only once the save has gone through, so the conversions
        // below run with lb and inch active.
        TestServer.await(() -> "lb".equals(NemoPreferManager.getUnitWeight(appSetting)));
        // the figures of every screen follow the chosen units
        assertEquals("220.5", CommonFc.ConvertKgToLb(appSetting, "100"));
        assertEquals("100.0", CommonFc.ConvertLbToKg(appSetting, "220.46"));
        assertEquals("5'7\"", CommonFc.ConvertHeight(appSetting, "170"));
        assertEquals("170.2", CommonFc.ConvertInchToCm(appSetting, "5", "7"));
        // The saved row is found by the member's UID; it keeps upper-case codes, while the
        // preference above reads lower-case lb.
        JsonObject saved = TestServer.store().find("app_settings", "UID", Store.text(user, "UID"));
        assertEquals("ASIAN", Store.text(saved, "BMI_ST"));
        assertEquals("LB", Store.text(saved, "WeightUnit"));

        // A second activity loads the settings again, so the selections below show that the save
        // was kept and not only left in the first screen's views.
        AppSetting reopened = Robolectric.buildActivity(AppSetting.class).setup().get();
        TestServer.await(() -> reopened.findViewById(R.id.tvBmiAsian).isSelected());
        assertTrue(reopened.findViewById(R.id.tvWeightLb).isSelected());
    }

    @Test
    public void updatesShowTheServersLatestVersion() {
        // The row that the server keeps for the newest Android version.
        JsonObject android = TestServer.store().find("app_versions", "os_type", "android");
        String published = Store.text(android, "LastVer");
        // The row object is edited in place, so the next version request answers 2.5.1 without a
        // new insert.
        android.addProperty("LastVer", "2.5.1");
        try {
            Updates updates = Robolectric.buildActivity(Updates.class).setup().get();
            TestServer.await(() -> "2.5.1".equals(((TextView) updates.findViewById(R.id.tvLastVersion)).getText().toString()));
            updates.findViewById(R.id.tvUpdate).performClick();
            // The update button starts an activity whose data is the Url that the same row keeps.
            Intent market = shadowOf(updates).getNextStartedActivity();
            assertEquals(Store.text(android, "Url"), market.getDataString());
            // "2" is newer than the app's "1.0", though its digits alone make a smaller number
            android.addProperty("LastVer", "2");
            Updates two = Robolectric.buildActivity(Updates.class).setup().get();
            TestServer.await(() -> "2".equals(((TextView) two.findViewById(R.id.tvLastVersion)).getText().toString()));
            // The update button is clickable only when the screen has judged the server's version
            // newer.
            assertTrue(two.findViewById(R.id.tvUpdate).isClickable());
        } finally {
            // The store is shared by the test classes: later sign-ins must see the published version.
            android.addProperty("LastVer", published);
        }
    }

    @Test
    public void privacyToggleIsKeptByTheServer() {
        // Clicking the toggle sends the change at once; this screen has no save step.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.iv_toggle).performClick();
        // user is the same object that the server edits, so the change is read straight from it.
        TestServer.await(() -> "true".equals(Store.text(user, "IsPrivacy")));
        // Turning privacy on also stores IsPublicPicture as false.
        assertEquals("false", Store.text(user, "IsPublicPicture"));
    }

    @Test
    public void phoneCustomerServiceCallsTheChosenLine() {
        // Granted up front, so the confirm click can start the call without first asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        PhoneCustomerService service = Robolectric.buildActivity(PhoneCustomerService.class).setup().get();
        service.findViewById(R.id.btnCallInBodyWATCHProblems).performClick();
        // Clicking a line only opens a confirm popup; the call starts from its confirm button.
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btn_confirm).performClick();
        Intent call = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent carries the chosen line's number as a tel: URI.
        assertEquals("tel:555-0101", call.getDataString());
    }
}
