package jalveno.inbody;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import jalveno.base.bluetoothdial.basebluetooth.ClsNonBLEService;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDial;
import stubs.device.InBodyDialDevice;

import static org.robolectric.Shadows.shadowOf;

/** A paired InBody dial (the dial stand-in on the other end of the Bluetooth socket) and one measurement on it. */
public final class DialRun {
    private DialRun() {
    }

    /** Pairs a dial named InBodyH20 that measures the given weight and body fat, and connects the stand-in. */
    public static InBodyDialDevice pairedDial(double weight, double pbf) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice dial = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(dial).setName("InBodyH20");
        shadowOf(adapter).setBondedDevices(Collections.singleton(dial));
        // the dial type the device list keeps when it pairs a classic dial
        InterfaceSettings settings = InterfaceSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.InBodyDialType = "InBodyH20";
        settings.putStringItem("INBODY_DIAL_TYPE", settings.InBodyDialType);
        InBodyDialDevice device = new InBodyDialDevice(weight, pbf);
        BluetoothSocket socket = dial.createRfcommSocketToServiceRecord(ClsNonBLEService.SPP_UUID);
        device.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        return device;
    }

    /** The question the dial screen shows (not its progress dialogs), once it is up. */
    public static AlertDialog question() {
        Run.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the dial screen that was started with this intent: the user says yes to start, the result comes back. */
    public static ClsInBodyDial measure(Intent started) {
        ClsInBodyDial screen = Robolectric.buildActivity(ClsInBodyDial.class, started).setup().get();
        question().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until(screen::isFinishing);
        return screen;
    }
}
