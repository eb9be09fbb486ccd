package com.bravimex.accl.bodykey.ui.setting;

import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;
import com.jalvero.blesdk.command.ByteUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import stubs.band.BandStandIn;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Watch firmware update: the newest firmware is found at the server, downloaded and sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchUpdateTest {
    static {
        TestServer.start();
    }

    /** The firmware published here would otherwise be offered to the watches that later tests set up. */
    @After
    public void withdrawFirmware() {
        TestServer.store().delete("watch_firmware", r -> r.get("Version").getAsString().matches("02\\.03\\.(47|70)"));
    }

    @Test
    public void newestFirmwareIsDownloadedAndSentToTheWatch() {
        byte[] image = new byte[3000];
        new Random(3).nextBytes(image);
        short crc = ByteUtil.crc16(Arrays.copyOf(image, image.length - 2));
        image[image.length - 2] = (byte) (crc >>> 8);
        image[image.length - 1] = (byte) crc;
        InBodyUser.signedIn("M", "1990-01-01", "175");
        BandStandIn watch = DeviceSetUp.watch();
        // published after the watch (02.03.60) was set up
        for (String version : new String[]{"02.03.47", "02.03.70"}) {
            JsonObject firmware = new JsonObject();
            firmware.addProperty("Version", version);
            firmware.addProperty("Essential", "false");
            firmware.addProperty("Content", Base64.getEncoder().encodeToString(image));
            TestServer.store().insert("watch_firmware", firmware);
        }

        WatchUpdateActivity screen = Robolectric.buildActivity(WatchUpdateActivity.class).setup().get();
        TextView latest = screen.findViewById(R.id.tv_lastVersion);
        Button update = screen.findViewById(R.id.btn_update);
        Run.until(() -> "02.03.70".equals(latest.getText().toString()) && update.isEnabled());
        assertEquals("02.03.60", ((TextView) screen.findViewById(R.id.tv_currentVersion)).getText().toString());

        // the file is downloaded in the background; then the update connects the watch and sends it
        File downloaded = new File(Environment.getExternalStorageDirectory(), "inbody/InBodyWATCH_Firmware/InBodyWATCH_02_03_70.dat");
        Run.until(() -> downloaded.length() == image.length);
        update.performClick();
        Run.until(() -> "100%".equals(((TextView) screen.findViewById(R.id.tv_percentage)).getText().toString()));
        Run.until(() -> "02.03.70".equals(NemoPreferManager.getWatchFirmwareVersion(RuntimeEnvironment.getApplication())));
        assertArrayEquals(image, watch.firmwareImage());
        // the watch and its new firmware are registered at the server
        Run.until(() -> TestServer.store().where("devices", r -> "02.03.70".equals(r.get("FirmwareVersion").getAsString())).size() == 1);
    }
}
