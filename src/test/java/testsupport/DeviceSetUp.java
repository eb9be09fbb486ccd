package testsupport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentMainActivity;
import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentStep1DialActivity;
import com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentStep1WeightActivity;
import com.bravimex.accl.bodykey.ui.setting.Setting;
import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.newland.Sdk;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.Collections;

import jalveno.base.bluetoothdial.basebluetooth.ClsNonBLEDeviceList;
import jalveno.base.bluetoothdial.basebluetooth.ClsNonBLEService;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDial;
import stubs.band.BandStandIn;
import stubs.device.InBodyDialDevice;

import static jalveno.inbody.Run.until;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets a band or a watch up as a user does, for a member who signed in: the band through Settings >
 * Tutorial > Connect band, the watch through Settings > devices and its row; the weight asked, the
 * device paired (the stand-in under the app's Bluetooth code) and registered at the server, and the
 * done prompt confirmed. Returns the stand-in. An InBody dial, classic or Bluetooth LE, is set up
 * through its row of Settings > devices.
 */
public final class DeviceSetUp {
    private DeviceSetUp() {
    }

    /** A band with serial BAND-42, set up with a weight of 72 kg. */
    public static BandStandIn band() {
        return band(new BandStandIn("InBodyBand", "A4:C1:38:00:00:05").bonded(true).serial("BAND-42"), "72");
    }

    /** Sets the band stand-in (bonded, not attached yet) up through the tutorial's Connect band. */
    public static BandStandIn band(BandStandIn band, String weight) {
        // the host plays the app's sounds as silent one-second clips; no frames drawn (the progress
        // dialog's blinking would keep the looper busy)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowChoreographer.setPaused(true);
        band.attachAsBand();
        Setting settings = Robolectric.buildActivity(Setting.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        settings.findViewById(R.id.llSettingTutorial).performClick();
        Activity tutorial = opened(settings);
        click(tutorial, "Next");
        Activity step2 = opened(tutorial);
        click(step2, "Connect band");
        Activity step1 = weighed(step2, R.id.btnNextStep, weight);
        ((AlertDialog) shown(android.R.id.message, R.string.connectedInBodyBand)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(step1::isFinishing);
        return band;
    }

    /** A watch with serial WATCH7788 and firmware 02.03.60, set up with a weight of 68 kg. */
    public static BandStandIn watch() {
        return watch(new BandStandIn("InBodyWATCH", "A4:C1:38:00:00:01").bonded(true).serial("WATCH7788").firmware("02.03.60"), "68");
    }

    /** Sets the watch stand-in (bonded, not attached yet) up through the watch row; it stays connected. */
    public static BandStandIn watch(BandStandIn watch, String weight) {
        // the SDK is one per process: an earlier test's watch is forgotten first
        Sdk.init(RuntimeEnvironment.getApplication());
        DeviceMgr.getInstance().disconnect();
        DeviceMgr.getInstance().forgetPairedWatch();
        until(() -> true);
        watch.attachAsWatch();
        Activity connect = weighed(R.id.layoutInBodyWatch, R.id.btn_connect, weight);
        shown(R.id.tv_message, R.string.text_youngbodykey_inbody_band_59).findViewById(R.id.btn_confirm).performClick();
        until(connect::isFinishing);
        return watch;
    }

    /**
     * Sets an InBody dial (the stand-in) up through the dial row: the search finds it, it is bonded and
     * kept; the system then keeps the bond, and the dial answers on its Bluetooth socket.
     */
    public static InBodyDialDevice dial(InBodyDialDevice device) throws IOException {
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        found(found, "InBodyH20");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(found));
        BluetoothSocket socket = found.createRfcommSocketToServiceRecord(ClsNonBLEService.SPP_UUID);
        device.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        return device;
    }

    /**
     * Sets a Bluetooth LE dial of this name (InBodyH20New, or InBodyH, which is bonded) up through the
     * same row; returns the device at this address, whose radio the caller attaches.
     */
    public static BluetoothDevice bleDial(String name, String address) {
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        found(found, name);
        return found;
    }

    /** Opens the dial row and lets the search find this dial (a bonded one is bonded when the app asks) until the set-up is done. */
    private static void found(BluetoothDevice found, String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SettingsEquipmentMainActivity devices = Robolectric.buildActivity(SettingsEquipmentMainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        devices.findViewById(R.id.layoutInBodyDialBluetooth).performClick();
        Activity setup = Robolectric.buildActivity(SettingsEquipmentStep1DialActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        setup.findViewById(R.id.btnNextStep).performClick();
        ShadowActivity.IntentForResult pairing = started(setup, ClsInBodyDial.class);
        Activity pairs = Robolectric.buildActivity(ClsInBodyDial.class, pairing.intent).setup().get();
        ShadowActivity.IntentForResult search = started(pairs, ClsNonBLEDeviceList.class);
        Activity list = Robolectric.buildActivity(ClsNonBLEDeviceList.class, search.intent).setup().get();
        until(adapter::isDiscovering);

        // what the system reports while searching: the dial is found, the search ends, the bond is made
        shadowOf(found).setName(name);
        shadowOf(found).setCreatedBond(true);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        until(() -> shadowOf(list).getResultCode() == Activity.RESULT_OK);
        if (!list.isFinishing()) { // an InBodyH20New is not bonded: its search is over already
            shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        until(list::isFinishing);
        shadowOf(pairs).receiveResult(search.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(pairs::isFinishing);
        shadowOf(setup).receiveResult(pairing.intent, shadowOf(pairs).getResultCode(), shadowOf(pairs).getResultIntent());
        until(setup::isFinishing);
    }

    /** The next screen started for a result, of this class (screens started on the way are passed over). */
    private static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        until(() -> {
            ShadowActivity.IntentForResult n;
            while ((n = shadowOf(from).getNextStartedActivityForResult()) != null) {
                if (screen.getName().equals(n.intent.getComponent().getClassName())) {
                    next[0] = n;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Opens Settings > devices, taps the row, types the weight; returns the set-up screen, pairing. */
    private static Activity weighed(int row, int next, String weight) {
        SettingsEquipmentMainActivity devices = Robolectric.buildActivity(SettingsEquipmentMainActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        devices.findViewById(row).performClick();
        return weighed(devices, next, weight);
    }

    /** Opens the set-up screen that this screen started, taps next, types the weight; returns the set-up screen, pairing. */
    private static Activity weighed(Activity from, int next, String weight) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity setup = opened(from);
        setup.findViewById(next).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(setup).getNextStartedActivityForResult();
        SettingsEquipmentStep1WeightActivity screen = Robolectric.buildActivity(SettingsEquipmentStep1WeightActivity.class, ask.intent).setup().get();
        ((EditText) screen.findViewById(R.id.editWeight)).setText(weight);
        screen.findViewById(jalveno.bodykey.R.id.btnOk).performClick();
        shadowOf(setup).receiveResult(ask.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return setup;
    }

    /** Opens the screen that this screen started. */
    private static Activity opened(Activity from) {
        Intent open = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(open), open).setup().get();
    }

    /** Clicks the shown view whose text is this one. */
    private static void click(Activity on, String text) {
        View found = shownWith(on.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no view \"" + text + "\" shown");
        found.performClick();
    }

    private static View shownWith(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the prompt that shows this text (a failed set-up never shows it) and returns it. */
    private static Dialog shown(int messageView, int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null || !d.isShowing() ? null : d.findViewById(messageView);
            return m != null && expected.contentEquals(m.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent open) {
        try {
            return (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
