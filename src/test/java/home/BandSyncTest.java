package home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey2019.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Calendar;

import jalveno.base.bluetooth.CommBaseActivity;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.graph.GraphMainDashSmall;
import stubs.band.BandStandIn;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Band sync from the dashboard: the band's walk goes to the server and comes back on the dashboard and its graphs. */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {
    static {
        TestServer.start();
    }

    @After
    public void detachBand() {
        CommBaseActivity.setLink(null);
    }

    @Test
    public void syncingTheBandShowsItsStepsOnTheDashboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HomeSession.member(HomeSession.signIn(context, "bs1"));
        BodykeyChallengeApp.MainData = HomeSession.loginData(context);
        HomeSession.launchedBefore(context);
        // the band as its set-up leaves it
        String address = "A4:C1:38:00:00:02";
        NemoPreferManager.setBLE(context, address);
        NemoPreferManager.setInBodyType(context, "InBodyBand");
        NemoPreferManager.setMyWeight(context, "72");
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        BandStandIn band = new BandStandIn("InBodyBand", address).bonded(true).serial("BAND-1").walked(nine, 3000, 200).attachAsBand();
        // the host plays the app's sounds as silent one-second clips
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        MainDashActivity dash = Robolectric.buildActivity(MainDashActivity.class).setup().get();
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        TestServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2);
        assertEquals("0", steps(dash));

        // no frames drawn from here (the progress dialog's blinking would keep the looper busy)
        ShadowChoreographer.setPaused(true);
        dash.findViewById(R.id.IvMainConnect).performClick();
        for (int i = 0; i < 600 && !(band.bandCommands().contains("ME") && !band.isConnected()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TestServer.await(() -> "3200".equals(steps(dash)));

        // The steps ring shows 32 % of the 10000-step goal; the server keeps the day's total.
        java.lang.reflect.Field percent = GraphMainDashSmall.class.getDeclaredField("percent");
        percent.setAccessible(true);
        assertEquals(32, percent.getInt(dash.findViewById(R.id.graphSteps)));
        assertEquals("3000", Store.text(TestServer.store().find("walk_total", "UID", "bs1"), "Walk"));
    }

    private static String steps(MainDashActivity dash) {
        TextView v = dash.findViewById(R.id.tvMySteps);
        return v == null ? "" : v.getText().toString();
    }
}
