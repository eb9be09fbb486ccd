package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import android.content.Context;
import android.content.Intent;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;
import com.jalvero.blesdk.command.HexUtil;
import com.jalvero.blesdk.protocol.Frame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.InBodyUser;
import stubs.band.BandStandIn;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Connecting an InBody watch: the user's weight is asked, the watch connected and registered, then step 2. */
@RunWith(RobolectricTestRunner.class)
public class WatchConnectTest {
    static {
        TestServer.start();
    }

    /** The firmware published here would otherwise be offered to the watches that later tests set up. */
    @After
    public void withdrawFirmware() {
        TestServer.store().delete("watch_firmware", r -> "02.03.50".equals(r.get("Version").getAsString()));
    }

    @Test
    public void watchIsConnectedRegisteredAndSetUp() {
        Context app = RuntimeEnvironment.getApplication();
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        JsonObject firmware = new JsonObject();
        firmware.addProperty("Version", "02.03.50");
        firmware.addProperty("Content", "");
        TestServer.store().insert("watch_firmware", firmware);
        BandStandIn watch = DeviceSetUp.watch();
        // the profile the watch gets carries the weight typed in the weight step (68 kg)
        assertEquals(68f, HexUtil.bytesToFloat(watch.received(Frame.GROUP_SETTING, Frame.USER).get(0), 10), 0f);
        assertEquals("WATCH7788", NemoPreferManager.getWatchserial(app));
        assertEquals("InBodyWatch", NemoPreferManager.getInBodyType(app));
        assertEquals("WATCH7788", TestServer.store().where("devices", r -> uid.equals(r.get("UID").getAsString())).get(0).get("SN").getAsString());

        Intent step2 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
