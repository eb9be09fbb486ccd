package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;
import jalveno.inbody.InBodyUser;
import stubs.device.InBodyDialDevice;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;

/** Connecting an InBody dial from the device settings: found by a Bluetooth search, bonded and kept as the user's dial. */
@RunWith(RobolectricTestRunner.class)
public class DialPairingTest {
    static {
        TestServer.start();
    }

    @Test
    public void dialIsFoundBondedAndKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        InBodyUser.signedIn("M", "1990-01-01", "175");
        DeviceSetUp.dial(new InBodyDialDevice(70.0, 20.0));
        // The fields are read from the instance getInstance returns after setup, so they reflect
        // what the pairing flow wrote there.
        InterfaceSettings settings = InterfaceSettings.getInstance(app);
        assertEquals("New", settings.UseInBodyBlue);
        assertEquals("Y", settings.IsPairingComplete);
        assertEquals("00:11:22:33:44:66", settings.InBodyDialBluetoothAddress);
        assertEquals("InBodyH20", settings.InBodyDialType);
    }
}
