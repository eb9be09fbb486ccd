package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;

import jalveno.base.bluetoothdial.basebluetooth.ClsNonBLEDeviceList;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDial;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Connecting an InBody dial from the device settings: found by a Bluetooth search, bonded and kept as the user's dial. */
@RunWith(RobolectricTestRunner.class)
public class DialPairingTest {
    static {
        TestServer.start();
    }

    /** The next screen started for a result, of this class (screens started on the way are passed over). */
    private static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Run.until(() -> {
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

    @Test
    public void dialIsFoundBondedAndKept() {
        Context app = RuntimeEnvironment.getApplication();
        InBodyUser.signedIn("M", "1990-01-01", "175");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        SettingsEquipmentMainActivity main = Robolectric.buildActivity(SettingsEquipmentMainActivity.class).setup().get();
        main.findViewById(R.id.layoutInBodyDialBluetooth).performClick();
        Intent step1 = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsEquipmentStep1DialActivity.class.getName(), step1.getComponent().getClassName());
        SettingsEquipmentStep1DialActivity setup = Robolectric.buildActivity(SettingsEquipmentStep1DialActivity.class, step1).setup().get();
        setup.findViewById(R.id.btnNextStep).performClick();

        ShadowActivity.IntentForResult pairing = started(setup, ClsInBodyDial.class);
        assertEquals("y", pairing.intent.getStringExtra("IsPairMode"));
        ClsInBodyDial dial = Robolectric.buildActivity(ClsInBodyDial.class, pairing.intent).setup().get();
        ShadowActivity.IntentForResult search = started(dial, ClsNonBLEDeviceList.class);
        ClsNonBLEDeviceList list = Robolectric.buildActivity(ClsNonBLEDeviceList.class, search.intent).setup().get();
        Run.until(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // what the system reports while searching: the dial is found, the search ends, the bond is made
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(found).setName("InBodyH20");
        shadowOf(found).setCreatedBond(true);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Run.until(() -> shadowOf(list).getResultCode() == Activity.RESULT_OK);
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        Run.until(list::isFinishing);
        assertEquals("00:11:22:33:44:66", shadowOf(list).getResultIntent().getStringExtra(ClsNonBLEDeviceList.EXTRA_DEVICE_ADDRESS));

        shadowOf(dial).receiveResult(search.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until(dial::isFinishing);

        shadowOf(setup).receiveResult(pairing.intent, shadowOf(dial).getResultCode(), shadowOf(dial).getResultIntent());
        Run.until(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        InterfaceSettings settings = InterfaceSettings.getInstance(app);
        assertEquals("New", settings.UseInBodyBlue);
        assertEquals("Y", settings.IsPairingComplete);
        assertEquals("00:11:22:33:44:66", settings.InBodyDialBluetoothAddress);
        assertEquals("InBodyH20", settings.InBodyDialType);
    }
}
