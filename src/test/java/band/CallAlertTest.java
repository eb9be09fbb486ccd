package band;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.calretix.anp.CallCatcherService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.InBodyUser;
import stubs.band.BandStandIn;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ServiceReceiverCall: an incoming call rings the band set up in the device settings (SC), and its
 * end stops the ringing (SX), through CallCatcherService as the system starts it from the receiver's intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAlertTest {
    static {
        TestServer.start();
    }

    @After
    public void detachStandIns() {
        Watch.detach();
    }
    private static final String BAND = "A4:C1:38:00:00:02";

    private static void runStartedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.calretix.anp.CallCatcherService", started.getAction());
        Robolectric.buildService(CallCatcherService.class, started).create().startCommand(0, 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void incomingCallRingsTheBandAndHangingUpStopsIt() {
        Application app = RuntimeEnvironment.getApplication();
        InBodyUser.signedIn("M", "1990-01-01", "175");
        // calls on, SMS off: no screen of the app writes the band's call switch (nothing calls
        // setUseInBodyBandCall); the band's connect hands it to the call receiver (Common.SetPreferences)
        NemoPreferManager.setUseInBodyBandCall(app, "true");
        BandStandIn band = DeviceSetUp.band(new BandStandIn("InBodyBand", BAND).bonded(true), "72");
        int setUp = band.bandCommands().size();
        // the phone keeps the band's bond
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(BAND);
        shadowOf(device).setName("InBodyBand");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "01055556666");
        runStartedService(app);
        assertEquals(Arrays.asList("SC"), band.bandCommands().subList(setUp, band.bandCommands().size()));
        assertTrue(CallCatcherService.isWaitSX);

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        runStartedService(app);
        assertEquals(Arrays.asList("SC", "SX"), band.bandCommands().subList(setUp, band.bandCommands().size()));
        assertFalse(CallCatcherService.isWaitSX);
        assertFalse(band.isConnected());

        // a call while the band is off (not bonded) sends nothing
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "01055556666");
        assertNull(shadowOf(app).getNextStartedService());
    }
}
