/*
 * Runs band InBody tests end to end against the test server and a BandStandIn device. Each test
 * signs a member up, registers a band through DeviceSetUp with a weight, and opens InBodyActivity.
 * Clicking connect there starts a screen for a result, and InBodyMeGuestActivity is built from
 * that intent. The member or guest tab is filled and measured, and completion is detected by the
 * measuring screen setting a result intent. The band's command log, the server's "inbody" rows or
 * the shared guest result are then checked.
 */
package jalveno.inbody.main;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.setting.AppSetting;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.List;

import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import stubs.band.BandStandIn;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An InBody test on the band set up in the device settings, from the InBody screen: measured over the band link, saved under the member, shown. */
@RunWith(RobolectricTestRunner.class)
public class BandInBodyTest {
    static {
        TestServer.start();
    }

    @Test
    public void bandMeasuresAndTheResultIsSavedAndShown() {
        // a man of 36 who set his band up in Settings > devices with his weight, 70 kg
        String uid = InBodyUser.signedIn("M", (Calendar.getInstance().get(Calendar.YEAR) - 36) + "-01-01", "175");
        BandStandIn band = DeviceSetUp.band(new BandStandIn("InBodyBand", "A4:C1:38:00:00:06").bonded(true).serial("BAND-42"), "70");
        // Commands sent while registering the band are counted here, so the later check sees only
        // what the measurement sent.
        int setUp = band.bandCommands().size();

        InBodyActivity screen = Robolectric.buildActivity(InBodyActivity.class).setup().visible().get();
        screen.findViewById(R.id.ivConnect).performClick();
        // Robolectric does not launch started activities, so the intent the InBody screen started
        // is taken and the measuring screen is built from it by hand.
        ShadowActivity.IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        InBodyMeGuestActivity test = Robolectric.buildActivity(InBodyMeGuestActivity.class, start.intent).setup().get();
        ((EditText) test.findViewById(R.id.etMeHeight)).setText("175");
        test.findViewById(R.id.layoutConnectInBody).performClick();

        Run.until(() -> shadowOf(test).getResultIntent() != null);
        // The measurement must send exactly these two commands, in this order, after set-up.
        assertEquals(java.util.Arrays.asList("AI", "HU"), band.bandCommands().subList(setUp, band.bandCommands().size()));
        List<JsonObject> saved = TestServer.store().where("inbody", r -> uid.equals(r.get("UID").getAsString()));
        assertEquals(1, saved.size());
        assertEquals("Band", saved.get(0).get("Type").getAsString());
        // 70 kg at 175 cm, 36, male: BMI 22.9, body fat 19.5%, fat-free mass 56.3 kg (muscle 0.5717 of it)
        assertEquals("19.5", saved.get(0).get("PBF").getAsString());
        // Only the text up to the second decimal is compared, so further digits in the stored
        // value do not matter.
        assertTrue(saved.get(0).get("SMM").getAsString().startsWith("32.18"));

        // back on the InBody screen, the new result is drawn
        shadowOf(screen).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(test).getResultIntent());
        // The result handed back above is drawn after it arrives, so the wait lasts until the
        // first row, the weight, shows the measured 70 kg.
        LinearLayout graphs = screen.findViewById(R.id.llGraph);
        // The whole condition is re-checked on each pass, so a row that appears before its value
        // is set does not end the wait.
        Run.until(() -> graphs.getChildCount() > 0
                && "70.0".equals(((TextView) graphs.getChildAt(0).findViewById(R.id.tvInBodyMainGraphItemMainValue)).getText().toString()));
    }

    @Test
    public void guestWhoLeavesTheOptionalAgeEmptyIsMeasured() {
        // The member is signed up only so someone is signed in; the guest's result is not looked
        // for at the server.
        InBodyUser.signedIn("M", "1990-01-01", "175");
        BandStandIn band = DeviceSetUp.band(new BandStandIn("InBodyBand", "A4:C1:38:00:00:07").bonded(true).serial("BAND-43"), "70");
        ActivityController<InBodyActivity> main = Robolectric.buildActivity(InBodyActivity.class).setup();
        InBodyActivity screen = main.get();
        screen.findViewById(R.id.ivConnect).performClick();
        InBodyMeGuestActivity test = Robolectric.buildActivity(InBodyMeGuestActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        // Switching to the guest tab makes the guest fields and the guest connect button below the
        // ones used.
        test.findViewById(R.id.tvTabGuest).performClick();
        ((EditText) test.findViewById(R.id.et_guest_name)).setText("Ann");
        ((EditText) test.findViewById(R.id.etGuestHeight)).setText("160");
        ((EditText) test.findViewById(R.id.etGuestWeight)).setText("55");
        // No age is typed, and the test passes only if the band still measures the guest.
        test.findViewById(R.id.layoutConnectInBodyGuest).performClick();

        Run.until(() -> shadowOf(test).getResultIntent() != null);
        // The returned intent marks the result as a guest's, where the watch test's intent carries
        // "ME".
        assertEquals("GUEST", shadowOf(test).getResultIntent().getStringExtra("MODE"));
        // The last command sent is the same one that ends the member measurement in the first
        // test.
        assertEquals("HU", band.bandCommands().get(band.bandCommands().size() - 1));
        main.destroy(); // leaving the InBody screen drops the guest's result
    }

    @Test
    public void guestWeighedInPoundsIsMeasuredInKilograms() {
        InBodyUser.signedIn("M", "1990-01-01", "175");
        // the member shows weights in pounds (app setting)
        AppSetting appSetting = Robolectric.buildActivity(AppSetting.class).setup().get();
        // Picking pounds and saving changes the member's weight unit.
        appSetting.findViewById(R.id.tvWeightLb).performClick();
        appSetting.onClickSave(null);
        // The save completes asynchronously, so the test waits until the stored unit reads "lb"
        // before the band is registered.
        TestServer.await(() -> "lb".equals(NemoPreferManager.getUnitWeight(appSetting)));
        // The band is registered with 154, a weight given in the pound unit just chosen.
        DeviceSetUp.band(new BandStandIn("InBodyBand", "A4:C1:38:00:00:08").bonded(true).serial("BAND-44"), "154");
        ActivityController<InBodyActivity> main = Robolectric.buildActivity(InBodyActivity.class).setup();
        main.get().findViewById(R.id.ivConnect).performClick();
        InBodyMeGuestActivity test = Robolectric.buildActivity(InBodyMeGuestActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
        test.findViewById(R.id.tvTabGuest).performClick();
        ((EditText) test.findViewById(R.id.etGuestAge)).setText("30");
        ((EditText) test.findViewById(R.id.etGuestHeight)).setText("160");
        ((EditText) test.findViewById(R.id.etGuestWeight)).setText("121.3"); // 55 kg
        test.findViewById(R.id.layoutConnectInBodyGuest).performClick();

        Run.until(() -> shadowOf(test).getResultIntent() != null);
        // The guest's result is read from the shared DataShareUtils field rather than the server,
        // and the whole text is the failure message; 121.3 lb × 0.45359237 ≈ 55.02 kg, written
        // with one decimal as 55.0.
        assertTrue(DataShareUtils.shared().INBODY_GUEST_RESULT, DataShareUtils.shared().INBODY_GUEST_RESULT.contains("\"WT\":\"55.0\""));
        main.destroy();
    }

    @Test
    public void memberWhoTestsAfterAGuestsFailedTestIsMeasuredAsHimself() {
        // a man of 36, as in the first case
        String uid = InBodyUser.signedIn("M", (Calendar.getInstance().get(Calendar.YEAR) - 36) + "-01-01", "175");
        BandStandIn band = DeviceSetUp.band(new BandStandIn("InBodyBand", "A4:C1:38:00:00:09").bonded(true).serial("BAND-45"), "70");
        InBodyActivity screen = Robolectric.buildActivity(InBodyActivity.class).setup().get();
        screen.findViewById(R.id.ivConnect).performClick();
        InBodyMeGuestActivity test = Robolectric.buildActivity(InBodyMeGuestActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        // a woman of 60 as guest, while the band is out of reach: the band is not found
        band.inRange(false);
        test.findViewById(R.id.tvTabGuest).performClick();
        test.findViewById(R.id.tvFemale).performClick();
        ((EditText) test.findViewById(R.id.etGuestAge)).setText("60");
        ((EditText) test.findViewById(R.id.etGuestHeight)).setText("160");
        ((EditText) test.findViewById(R.id.etGuestWeight)).setText("55");
        test.findViewById(R.id.layoutConnectInBodyGuest).performClick();
        // Waits for the failed guest attempt's progress dialog to close, so the member test starts
        // only after that failure has been handled.
        Run.until(() -> !InBodyMeGuestActivity.g_pd.isShowing());

        // The band comes back in reach only after the failed attempt, so the member measurement is
        // the only one that can succeed.
        band.inRange(true);
        test.findViewById(R.id.tvTabMe).performClick();
        ((EditText) test.findViewById(R.id.etMeHeight)).setText("175");
        test.findViewById(R.id.layoutConnectInBody).performClick();
        Run.until(() -> shadowOf(test).getResultIntent() != null);
        List<JsonObject> saved = TestServer.store().where("inbody", r -> uid.equals(r.get("UID").getAsString()));
        // The member gets the same 19.5% body fat as the 36-year-old man in the first test, so
        // none of the 60-year-old woman's entries carried over into his measurement.
        assertEquals("19.5", saved.get(0).get("PBF").getAsString());
    }
}
