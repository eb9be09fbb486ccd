package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import jalveno.inbody.WatchStandIn;
import stubs.band.BandStandIn;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Connecting an InBody watch: the user's weight is asked, the watch connected and registered, then step 2. */
@RunWith(RobolectricTestRunner.class)
public class WatchConnectTest {
    static {
        TestServer.start();
    }

    @Test
    public void watchIsConnectedRegisteredAndSetUp() {
        Context app = RuntimeEnvironment.getApplication();
        String uid = InBodyUser.signedIn("1", "1990-01-01", "175");
        JsonObject firmware = new JsonObject();
        firmware.addProperty("Version", "02.03.50");
        firmware.addProperty("Content", "");
        TestServer.store().insert("watch_firmware", firmware);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn watch = WatchStandIn.bonded().serial("WATCH7788").firmware("02.03.60");

        ActivityController<DeviceConnectActivity> connect = Robolectric.buildActivity(DeviceConnectActivity.class).setup();
        connect.get().findViewById(R.id.btn_connect).performClick();
        ShadowActivity.IntentForResult weightStep = shadowOf(connect.get()).getNextStartedActivityForResult();
        assertEquals(SettingsEquipmentStep1WeightActivity.class.getName(), weightStep.intent.getComponent().getClassName());
        SettingsEquipmentStep1WeightActivity weight = Robolectric.buildActivity(SettingsEquipmentStep1WeightActivity.class, weightStep.intent).setup().get();
        ((EditText) weight.findViewById(R.id.editWeight)).setText("68");
        weight.findViewById(jalveno.bodykey.R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(weight).getResultCode());

        shadowOf(connect.get()).receiveResult(weightStep.intent, Activity.RESULT_OK, shadowOf(weight).getResultIntent());
        Run.until(() -> ShadowDialog.getLatestDialog() instanceof CustomPopupDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && !TestServer.store().where("devices", r -> uid.equals(r.get("UID").getAsString())).isEmpty());
        assertEquals("WATCH7788", NemoPreferManager.getWatchserial(app));
        assertEquals("InBodyWatch", NemoPreferManager.getInBodyType(app));
        assertEquals("WATCH7788", TestServer.store().where("devices", r -> uid.equals(r.get("UID").getAsString())).get(0).get("SN").getAsString());

        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(jalveno.base.R.id.btn_confirm).performClick();
        Intent step2 = shadowOf(connect.get()).getNextStartedActivity();
        assertEquals(SettingsEquipmentStep2Activity.class.getName(), step2.getComponent().getClassName());
        assertEquals(true, watch.isConnected());
        // step 2 shows the connected watch; its automatic connection can be switched off there
        SettingsEquipmentStep2Activity devices = Robolectric.buildActivity(SettingsEquipmentStep2Activity.class, step2).setup().get();
        assertEquals(app.getString(jalveno.bodykey.R.string.inbody_Watch),
                ((android.widget.TextView) devices.findViewById(R.id.tv_bandType)).getText().toString());
        assertEquals("true", NemoPreferManager.getAutoInLab(app));
        devices.findViewById(R.id.btnUseAutoConnect).performClick();
        assertEquals("false", NemoPreferManager.getAutoInLab(app));
    }
}
