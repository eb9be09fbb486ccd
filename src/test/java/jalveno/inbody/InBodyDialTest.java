package jalveno.inbody;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jalveno.base.bluetoothdial.basebluetooth.ClsNonBLEService;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDial;
import jalveno.inbody.main.InBodyTestInBodyDial;
import stubs.device.InBodyDialDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An InBody test with the classic InBody dial: the frames go over the Bluetooth socket to the dial stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InBodyDialTest {
    private BluetoothDevice dial;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        dial = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(dial).setName("InBodyH20");
        shadowOf(adapter).setBondedDevices(Collections.singleton(dial));
    }

    static void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached in time");
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void measuresWithTheDialAndReturnsTheResult() throws Exception {
        InBodyDialDevice device = new InBodyDialDevice(70.0, 20.0);
        BluetoothSocket socket = dial.createRfcommSocketToServiceRecord(ClsNonBLEService.SPP_UUID);
        device.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new InBodyTestInBodyDial(caller).inBodyTestWithInBodyDial(caller, "175", "30", "M", "", "", "", "", "");
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(ClsInBodyDial.class.getName(), started.getComponent().getClassName());

        ActivityController<ClsInBodyDial> controller = Robolectric.buildActivity(ClsInBodyDial.class, started).setup();
        ClsInBodyDial screen = controller.get();
        // the dial says it is ready: the user is asked whether to start
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(screen::isFinishing);

        assertEquals(3, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("175.0", result.getStringExtra("height"));
        assertEquals("70.0", result.getStringExtra("weight"));
        assertEquals("20.0", result.getStringExtra("pbf"));
        assertEquals("H20B", result.getStringExtra("equip"));
        assertTrue(Double.parseDouble(result.getStringExtra("smm")) > 25);
        assertEquals(device.lastResult().split(",")[45], result.getStringExtra("ILL100"));
        assertEquals(java.util.Arrays.asList("AU", "AS"), device.received());
    }
}
