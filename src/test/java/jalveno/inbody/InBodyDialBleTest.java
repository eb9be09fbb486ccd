/*
 * Runs one body composition measurement with a Bluetooth LE dial set up in the device settings,
 * once per link service. The dial device's GATT connection is intercepted: the test adds a UART
 * service whose write characteristic collects the app's bytes into frames. It hands each full
 * frame to the dial object and sends the answer back on the notify characteristic in 20-byte
 * pieces. The link service is built by hand and registered for binding before the calling activity
 * starts the dial screen for a result. The user accepts the start question, and the screen's
 * result code, result extras and the commands the dial heard are checked.
 */
package jalveno.inbody;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import jalveno.base.bluetoothdial.basebluetooth.ClsBLEService;
import jalveno.base.bluetoothdial.basebluetooth.ClsBLEServiceInBodyH;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDialH;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDialH20New;
import jalveno.inbody.main.InBodyTestInBodyDial;
import stubs.device.InBodyDialDevice;
import testsupport.DeviceSetUp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * An InBody test with a Bluetooth LE dial (InBodyH20New, InBodyH) set up in the device settings: the frames go over the UART
 * service of the GATT link (ClsBLEService, ClsBLEServiceInBodyH) to the dial stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InBodyDialBleTest {

    /** The radio between the app's GATT link and the dial stand-in: what the app writes to RX, the dial answers on TX. */
    static void attachDial(BluetoothDevice device, InBodyDialDevice dial) {
        // The interceptor runs when the app opens a GATT connection to this device, so it must be
        // installed before the dial screen connects.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService uart = new BluetoothGattService(ClsBLEService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(ClsBLEService.RX_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(ClsBLEService.TX_CHAR_UUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            uart.addCharacteristic(rx);
            uart.addCharacteristic(tx);
            ShadowBluetoothGatt link = shadowOf(gatt);
            // Service discovery on this link will report the UART service with RX (write) and TX
            // (notify).
            link.addDiscoverableService(uart);
            // Keeps the app's own callback so events can be passed on to it after it is replaced.
            BluetoothGattCallback app = link.getGattCallback();
            ByteArrayOutputStream heard = new ByteArrayOutputStream();
            // Replaces the app's callback with one that forwards connection and discovery events
            // unchanged and also feeds each write to the dial.
            link.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    app.onCharacteristicWrite(g, c, status);
                    // Writes arrive in pieces, so each one is appended until a full frame has been
                    // heard.
                    byte[] part = c.getValue();
                    heard.write(part, 0, part.length);
                    byte[] all = heard.toByteArray();
                    // Bytes 2 and 3 each carry 6 bits of the payload length, offset by 10; the
                    // frame is that length plus 6 bytes. For example, bytes 15 and 10 give (5) +
                    // (0 << 6) + 6 = 11. Below 6 bytes the length is unknown, so end is MAX_VALUE
                    // and the check returns to wait.
                    int end = all.length >= 6 ? ((all[2] - 10) & 0x3F) + (((all[3] - 10) & 0x3F) << 6) + 6 : Integer.MAX_VALUE;
                    if (all.length < end) return;
                    // Clears the buffer before answering, so the next frame starts empty.
                    heard.reset();
                    // Only the frame's own bytes go to the dial; bytes past end are dropped with
                    // it.
                    byte[] answer = dial.answer(Arrays.copyOf(all, end));
                    // The answer goes out in 20-byte notifications, the last one shorter: a
                    // 45-byte answer gives 20, 20 and 5. A null answer sends nothing.
                    for (int i = 0; answer != null && i < answer.length; i += 20) {
                        tx.setValue(Arrays.copyOfRange(answer, i, Math.min(answer.length, i + 20)));
                        app.onCharacteristicChanged(g, tx);
                    }
                }
            });
            // the dial is in range: the link comes up, a moment after the connect call, as a radio does
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                    link.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    /** Sets a BLE dial of this type up in the device settings and runs one measurement at its link service; returns the dial screen. */
    private static Activity measure(String dialType, Class<? extends android.app.Service> link, Class<? extends Activity> expected,
                                    InBodyDialDevice dial) {
        // Declares the device BLE-capable for this run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The dial is set up under a fixed address, and the returned device gets the interceptor.
        attachDial(DeviceSetUp.bleDial(dialType, "C0:11:22:33:44:77"), dial);
        // the link service the screen binds
        android.app.Service service = Robolectric.buildService(link).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), link), service.onBind(new Intent()));

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The first argument is the height, returned later as "168.0"; the calling activity is
        // then expected to start the dial screen for a result.
        new InBodyTestInBodyDial(caller).inBodyTestWithInBodyDial(caller, "168", "41", "F", "", "", "", "", "");
        // Pops the for-result start, so the screen is built from exactly the intent the app made.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), started.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(expected, started).setup().get();
        // the dial is ready: the user is asked whether to start
        AlertDialog question = DialRun.question();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the dial's result is in; the test polls for that.
        Run.until(screen::isFinishing);
        return screen;
    }

    @Test
    public void measuresWithTheBleDial() {
        InBodyDialDevice dial = new InBodyDialDevice(64.0, 24.0);
        Activity screen = measure("InBodyH20New", ClsBLEService.class, ClsInBodyDialH20New.class, dial);
        // The screen finishes with result code 3.
        assertEquals(3, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("64.0", result.getStringExtra("weight"));
        assertEquals("24.0", result.getStringExtra("pbf"));
        assertEquals("168.0", result.getStringExtra("height"));
        // The dial must have heard exactly two commands, in this order.
        assertEquals(Arrays.asList("AU", "AS"), dial.received());
    }

    @Test
    public void measuresWithTheInBodyHDial() {
        InBodyDialDevice dial = new InBodyDialDevice(81.5, 27.0);
        Activity screen = measure("InBodyH", ClsBLEServiceInBodyH.class, ClsInBodyDialH.class, dial);
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("81.5", shadowOf(screen).getResultIntent().getStringExtra("weight"));
        assertEquals("27.0", shadowOf(screen).getResultIntent().getStringExtra("pbf"));
    }
}
