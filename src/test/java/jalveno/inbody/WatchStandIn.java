package jalveno.inbody;

import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.Sdk;

import org.robolectric.RuntimeEnvironment;

import stubs.band.BandStandIn;

/** The watch stand-in under the SDK. */
public final class WatchStandIn {
    private WatchStandIn() {
    }

    /** A bonded watch under the SDK, not connected yet. */
    public static BandStandIn bonded() {
        Sdk.init(RuntimeEnvironment.getApplication());
        DeviceMgr.getInstance().disconnect();
        DeviceMgr.getInstance().forgetPairedWatch();
        Run.until(() -> true);
        return new BandStandIn("InBodyWATCH", "A4:C1:38:00:00:01").bonded(true).attachAsWatch();
    }

    public static BandStandIn connected() {
        BandStandIn watch = bonded();
        Sdk.sendWatchConnect();
        Run.until(Sdk::isConnected);
        return watch;
    }
}
