package jalveno.inbody;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDial;
import stubs.device.InBodyDialDevice;
import testsupport.DeviceSetUp;

/** An InBody dial set up in the device settings (the dial stand-in on the other end of the Bluetooth socket) and one measurement on it. */
public final class DialRun {
    private DialRun() {
    }

    /** A dial named InBodyH20 that measures the given weight and body fat, set up through the device settings. */
    public static InBodyDialDevice pairedDial(double weight, double pbf) throws Exception {
        return DeviceSetUp.dial(new InBodyDialDevice(weight, pbf));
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
