package jalveno.inbody.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;
import com.jalvero.blesdk.command.HexUtil;
import com.jalvero.blesdk.protocol.Frame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import stubs.band.BandStandIn;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An InBody test on the watch set up in the device settings: measured for the member as she is, saved under her. */
@RunWith(RobolectricTestRunner.class)
public class WatchInBodyTest {
    static {
        TestServer.start();
    }

    @Test
    public void watchMeasuresAndTheResultIsSaved() {
        Context app = RuntimeEnvironment.getApplication();
        // a woman who set her watch up in Settings > devices with her weight, 70 kg
        String uid = InBodyUser.signedIn("F", "1990-01-01", "175");
        BandStandIn watch = DeviceSetUp.watch(new BandStandIn("InBodyWATCH", "A4:C1:38:00:00:01").bonded(true), "70");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        InBodyMeGuestActivity screen = Robolectric.buildActivity(InBodyMeGuestActivity.class,
                new Intent(app, InBodyMeGuestActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.etMeHeight)).setText("175");
        screen.findViewById(R.id.layoutConnectInBody).performClick();

        Run.until(() -> shadowOf(screen).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("ME", shadowOf(screen).getResultIntent().getStringExtra("MODE"));
        List<JsonObject> saved = TestServer.store().where("inbody", r -> uid.equals(r.get("UID").getAsString()));
        assertEquals(1, saved.size());
        assertEquals("WATCH", saved.get(0).get("Type").getAsString());
        assertTrue(Double.parseDouble(saved.get(0).get("PBF").getAsString()) > 0);
        // the test went to the watch for a woman (sex byte 0) of 70 kg
        byte[] test = watch.received(Frame.GROUP_FUNCTION, Frame.INBODY_TEST).get(0);
        assertEquals(0, test[9]);
        assertEquals(70f, HexUtil.bytesToFloat(test, 4), 0.01f);
    }
}
