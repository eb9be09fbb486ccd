package jalveno.inbody.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import jalveno.inbody.WatchStandIn;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An InBody test on the user's InBody watch: measured by the watch stand-in, saved at the server. */
@RunWith(RobolectricTestRunner.class)
public class WatchInBodyTest {
    static {
        TestServer.start();
    }

    @Test
    public void watchMeasuresAndTheResultIsSaved() {
        Context app = RuntimeEnvironment.getApplication();
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        NemoPreferManager.setMyWeight(app, "70");
        // the user's device, as the device settings keep it
        NemoPreferManager.setInBodyType(app, "InBodyWatch");
        NemoPreferManager.setUseInBodyBlue(app, "Y");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        WatchStandIn.connected();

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
    }
}
