package jalveno.inbody.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import stubs.band.BandStandIn;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An InBody test on the InBody band from the InBody screen: measured over the band link, saved at the server, shown. */
@RunWith(RobolectricTestRunner.class)
public class BandInBodyTest {
    static {
        TestServer.start();
    }

    @Test
    public void bandMeasuresAndTheResultIsSavedAndShown() {
        Context app = RuntimeEnvironment.getApplication();
        String uid = InBodyUser.signedIn("1", "1990-01-01", "175");
        NemoPreferManager.setMyGender(app, "M");
        NemoPreferManager.setMyAge(app, "36");
        NemoPreferManager.setMyWeight(app, "70");
        // the user's band, as the device settings keep it
        NemoPreferManager.setInBodyType(app, "InBodyBand");
        NemoPreferManager.setUseInBodyBlue(app, "New");
        NemoPreferManager.setWatchserial(app, "BAND-42");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowChoreographer.setPaused(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn band = new BandStandIn("InBodyBand", "A4:C1:38:00:00:06").bonded(true).serial("BAND-42").attachAsBand();

        InBodyActivity screen = Robolectric.buildActivity(InBodyActivity.class).setup().visible().get();
        screen.findViewById(R.id.ivConnect).performClick();
        ShadowActivity.IntentForResult start = shadowOf(screen).getNextStartedActivityForResult();
        InBodyMeGuestActivity test = Robolectric.buildActivity(InBodyMeGuestActivity.class, start.intent).setup().get();
        ((EditText) test.findViewById(R.id.etMeHeight)).setText("175");
        test.findViewById(R.id.layoutConnectInBody).performClick();

        Run.until(() -> shadowOf(test).getResultIntent() != null);
        assertEquals(java.util.Arrays.asList("AI", "HU"), band.bandCommands());
        List<JsonObject> saved = TestServer.store().where("inbody", r -> uid.equals(r.get("UID").getAsString()));
        assertEquals(1, saved.size());
        assertEquals("Band", saved.get(0).get("Type").getAsString());
        // 70 kg at 175 cm, 36, male: BMI 22.9, body fat 19.5%, fat-free mass 56.3 kg (muscle 0.5717 of it)
        assertEquals("19.5", saved.get(0).get("PBF").getAsString());
        assertTrue(saved.get(0).get("SMM").getAsString().startsWith("32.18"));

        // back on the InBody screen, the new result is drawn
        shadowOf(screen).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(test).getResultIntent());
        LinearLayout graphs = screen.findViewById(R.id.llGraph);
        Run.until(() -> graphs.getChildCount() > 0
                && "70.0".equals(((TextView) graphs.getChildAt(0).findViewById(R.id.tvInBodyMainGraphItemMainValue)).getText().toString()));
    }
}
