/*
 * Checks the path from a stored dial result to a calibrated watch measurement. A dial row is
 * inserted for the member and a watch is registered. Clicking connect on InBodyActivity must then
 * start CalibrationInBodyBAND2 with that row's weight and body fat. Agreeing stores the
 * calibration in InterfaceSettings, and once the InBody screen gets the calibration result it
 * opens InBodyMeGuestActivity. That screen's watch measurement is saved with the dial's body fat.
 */
package jalveno.inbody.main;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import stubs.server.Store;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watch calibration: before a watch test the last dial (expert device) result is offered for calibration; agreed, the watch measures to it. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    static {
        TestServer.start();
    }

    @Test
    public void lastDialResultIsOfferedAndTheWatchMeasuresToIt() {
        Context app = RuntimeEnvironment.getApplication();
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        // The offer's extras must carry back this row's weight of 71.4 and body fat of 22.5.
        TestServer.store().insert("inbody", InBodyUser.result(uid, "20261205093000", "H20B", "71.4", "22.5"));
        DeviceSetUp.watch();
        // Sounds get a 200 ms duration so the watch test screen can play them.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        ActivityController<InBodyActivity> main = Robolectric.buildActivity(InBodyActivity.class).setup();
        main.get().findViewById(R.id.ivConnect).performClick();
        // A one-element array lets the lambda below record the offer, since a lambda may only read
        // effectively final locals.
        ShadowActivity.IntentForResult[] offer = new ShadowActivity.IntentForResult[1];
        Run.until(() -> {
            ShadowActivity.IntentForResult next;
            // Every activity started so far is drained and all but the calibration screen are
            // skipped, so the wait ends whatever order the InBody screen starts them in.
            while ((next = shadowOf(main.get()).getNextStartedActivityForResult()) != null)
                if (CalibrationInBodyBAND2.class.getName().equals(next.intent.getComponent().getClassName())) offer[0] = next;
            return offer[0] != null;
        });
        // The expert extras must match the inserted dial row exactly, as text.
        assertEquals("22.5", offer[0].intent.getStringExtra("ExpertDevicePBF"));
        assertEquals("71.4", offer[0].intent.getStringExtra("ExpertDeviceWeight"));

        CalibrationInBodyBAND2 calibration = Robolectric.buildActivity(CalibrationInBodyBAND2.class, offer[0].intent).setup().get();
        calibration.findViewById(R.id.btnCalibrationYes).performClick();
        assertTrue(calibration.isFinishing());
        InterfaceSettings settings = InterfaceSettings.getInstance(app);
        // Agreeing must store the consent, the dial's body fat and the dial row's Datetimes, the
        // values the later watch test relies on.
        assertTrue(settings.InBodyBAND2CalibrationIsAgree);
        assertEquals("22.5", settings.InBodyBAND2ExpertPBF);
        assertEquals("20261205093000", settings.InBodyBAND2ExpertDatetimes);

        // back on the InBody screen the watch test opens
        main.get().onActivityResult(3442, android.app.Activity.RESULT_OK, new Intent());
        // The calibration screen's result was delivered by hand just above, since Robolectric
        // never returns from started activities; the screen it makes the InBody screen open is
        // read here.
        Intent test = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(InBodyMeGuestActivity.class.getName(), test.getComponent().getClassName());
        InBodyMeGuestActivity me = Robolectric.buildActivity(InBodyMeGuestActivity.class, test).setup().get();
        ((EditText) me.findViewById(R.id.etMeHeight)).setText("175");
        me.findViewById(R.id.layoutConnectInBody).performClick();
        Run.until(() -> shadowOf(me).getResultIntent() != null);
        // the watch measured calibrated to the dial's body fat
        assertEquals("22.5", TestServer.store().where("inbody", r -> uid.equals(Store.text(r, "UID"))
                && "WATCH".equals(Store.text(r, "Type"))).get(0).get("PBF").getAsString());
    }
}
