/*
 * Checks how InBody results that did not reach the server are kept on the phone, counted in
 * OfflineInBodyDB and in the server store. The measured() helper runs one member test on
 * InBodyMeGuestActivity and returns only once exactly one result is kept, so both tests start from
 * a kept row. One test brings the network back and leaves the screen, expecting the row to be sent
 * and cleared. The other leaves with the server refusing, and the row must stay.
 */
package jalveno.inbody;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import jalveno.base.database.OfflineInBodyDB;
import jalveno.inbody.main.InBodyMeGuestActivity;
import stubs.band.BandStandIn;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A result that the server did not save is kept on the phone and sent when the user next leaves an InBody test screen. */
@RunWith(RobolectricTestRunner.class)
public class OfflineInBodyTest {
    static {
        TestServer.start();
    }

    private static ActivityController<InBodyMeGuestActivity> measured() {
        // Gives every sound the screen plays a 200 ms duration with no preparation delay, so the
        // media player shadow can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<InBodyMeGuestActivity> test = Robolectric.buildActivity(InBodyMeGuestActivity.class,
                new Intent(app, InBodyMeGuestActivity.class)).setup();
        ((EditText) test.get().findViewById(R.id.etMeHeight)).setText("175");
        test.get().findViewById(R.id.layoutConnectInBody).performClick();
        OfflineInBodyDB kept = new OfflineInBodyDB(app);
        // The count must reach exactly one, and a second kept row would hold this wait until Run's
        // time limit fails the test.
        Run.until(() -> kept.getInBodyDataList().size() == 1);
        return test;
    }

    private static List<JsonObject> saved(String uid) {
        // Filtering on the UID counts only this test's member among all rows the shared server
        // holds.
        return TestServer.store().where("inbody", r -> uid.equals(r.get("UID").getAsString()));
    }

    @Test
    public void bandTestWithTheNetworkOffIsKeptAndSentWhenItIsBack() {
        Context app = RuntimeEnvironment.getApplication();
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        DeviceSetUp.band();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored later, and setting null then leaves
        // the app with no active network.
        NetworkInfo on = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);

        ActivityController<InBodyMeGuestActivity> test = measured();
        assertEquals(0, saved(uid).size());

        shadowOf(network).setActiveNetworkInfo(on);
        // Pausing and stopping the screen, with the network back, is what triggers the resend.
        test.pause().stop();
        OfflineInBodyDB kept = new OfflineInBodyDB(app);
        Run.until(() -> kept.getInBodyDataList().isEmpty());
        assertEquals(1, saved(uid).size());
        assertEquals("Band", saved(uid).get(0).get("Type").getAsString());
    }

    @Test
    public void watchResultTheServerRefusesStaysKept() {
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        DeviceSetUp.watch();
        // the server no longer knows the member, so it answers every result with Result "0"
        TestServer.store().delete("users", r -> uid.equals(r.get("UID").getAsString()));

        ActivityController<InBodyMeGuestActivity> test = measured();
        // A null result intent means the screen did not finish with a result after the refused
        // save.
        assertEquals(null, shadowOf(test.get()).getResultIntent());
        // leaving the screen sends it again (the server answers within a moment) and it is refused again
        test.pause().stop();
        long sent = System.currentTimeMillis();
        // A refused resend gives nothing to wait on, so the looper simply runs for two seconds of
        // real time before the row is counted.
        Run.until(() -> System.currentTimeMillis() - sent > 2000);
        assertEquals(1, new OfflineInBodyDB(RuntimeEnvironment.getApplication()).getInBodyDataList().size());
        assertEquals(0, saved(uid).size());
    }
}
