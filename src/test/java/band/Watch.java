package band;

import android.content.Context;
import android.os.Looper;

import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.Sdk;

import org.robolectric.RuntimeEnvironment;

import jalveno.base.bluetooth.CommBaseActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.band.BandStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a watch stand-in under the SDK, and running the main looper with its clock. */
final class Watch {
    static final String NAME = "InBodyWATCH";
    static final String ADDRESS = "A4:C1:38:00:00:01";

    private Watch() {
    }

    /** A fresh bonded watch under the SDK, not yet connected (any earlier link dropped). */
    static BandStandIn fresh() {
        Context app = RuntimeEnvironment.getApplication();
        Sdk.init(app);
        DeviceMgr.getInstance().disconnect();
        DeviceMgr.getInstance().forgetPairedWatch();
        run(Duration.ofMillis(10));
        return new BandStandIn(NAME, ADDRESS).bonded(true).attachAsWatch();
    }

    /** Takes the stand-ins out from under the SDK and CommBaseActivity, for the tests after these. */
    static void detach() {
        DeviceMgr.getInstance().disconnect();
        DeviceMgr.getInstance().setLink(null);
        CommBaseActivity.setLink(null);
    }

    static BandStandIn connected() {
        BandStandIn watch = fresh();
        Sdk.sendWatchConnect();
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Sdk.isConnected();
            }
        });
        return watch;
    }

    static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Runs the main looper 100 ms of its clock at a time until the condition holds (at most 60 s
     * of its clock and 15 s of real time, for the server's answers).
     */
    static void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            for (int i = 0; i < 600 && System.currentTimeMillis() < end; i++) {
                run(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(i % 10 == 0 ? 20 : 2);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        fail("condition not met");
    }
}
