/*
 * Checks that after DeviceSetUp.band() the preferences name the band as the InBody type with "New"
 * and the weight 72, and that the server keeps a device row with serial BAND-42 for the signed-in
 * user.
 */
package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.InBodyUser;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;

/** Setting up an InBody BAND: the weight is asked, the band paired through the band link and kept as the user's device. */
@RunWith(RobolectricTestRunner.class)
public class BandSetupTest {
    static {
        TestServer.start();
    }

    @Test
    public void bandIsPairedAndKept() {
        Context app = RuntimeEnvironment.getApplication();
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        // Every assertion below reads state left by this one call, so the test depends on what
        // DeviceSetUp.band() stores.
        DeviceSetUp.band();

        assertEquals("InBodyBand", NemoPreferManager.getInBodyType(app));
        assertEquals("New", NemoPreferManager.getUseInBodyBlue(app));
        assertEquals("72", NemoPreferManager.getMyWeight(app));
        // get(0) throws if no devices row has this UID, which fails the test before the serial is
        // compared.
        assertEquals("BAND-42", TestServer.store().where("devices", r -> uid.equals(r.get("UID").getAsString())).get(0).get("SN").getAsString());
    }
}
