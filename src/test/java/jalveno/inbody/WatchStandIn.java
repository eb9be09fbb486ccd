package jalveno.inbody;

import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.Sdk;

import org.robolectric.RuntimeEnvironment;

import stubs.band.BandStandIn;

/** A bonded watch stand-in under the SDK, connected. */
public final class WatchStandIn {
    private WatchStandIn() {
    }

    public static BandStandIn connected() {
        Sdk.init(RuntimeEnvironment.getApplication());
        DeviceMgr.getInstance().disconnect();
        DeviceMgr.getInstance().forgetPairedWatch();
        Run.until(() -> true);
        BandStandIn watch = new BandStandIn("InBodyWATCH", "A4:C1:38:00:00:01").bonded(true).attachAsWatch();
        Sdk.sendWatchConnect();
        Run.until(Sdk::isConnected);
        return watch;
    }
}
