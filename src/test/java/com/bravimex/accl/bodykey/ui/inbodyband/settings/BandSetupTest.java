package com.bravimex.accl.bodykey.ui.inbodyband.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import stubs.band.BandStandIn;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Setting up an InBody BAND: the weight is asked, the band paired through the band link and kept as the user's device. */
@RunWith(RobolectricTestRunner.class)
public class BandSetupTest {
    static {
        TestServer.start();
    }

    @Test
    public void bandIsPairedAndKept() {
        Context app = RuntimeEnvironment.getApplication();
        String uid = InBodyUser.signedIn("1", "1990-01-01", "175");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowChoreographer.setPaused(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn band = new BandStandIn("InBodyBand", "A4:C1:38:00:00:05").bonded(true).serial("BAND-42").attachAsBand();

        Intent open = new Intent(app, SettingsEquipmentStep1Activity.class).putExtra("equip", 3);
        SettingsEquipmentStep1Activity setup = Robolectric.buildActivity(SettingsEquipmentStep1Activity.class, open).setup().get();
        setup.findViewById(R.id.btnNextStep).performClick();
        ShadowActivity.IntentForResult weightStep = shadowOf(setup).getNextStartedActivityForResult();
        SettingsEquipmentStep1WeightActivity weight = Robolectric.buildActivity(SettingsEquipmentStep1WeightActivity.class, weightStep.intent).setup().get();
        ((EditText) weight.findViewById(R.id.editWeight)).setText("72");
        weight.findViewById(jalveno.bodykey.R.id.btnOk).performClick();
        shadowOf(setup).receiveResult(weightStep.intent, Activity.RESULT_OK, shadowOf(weight).getResultIntent());

        Run.until(() -> "InBodyBand".equals(NemoPreferManager.getInBodyType(app)));
        assertEquals("New", NemoPreferManager.getUseInBodyBlue(app));
        Run.until(() -> !TestServer.store().where("devices", r -> uid.equals(r.get("UID").getAsString())).isEmpty());
        assertEquals("BAND-42", TestServer.store().where("devices", r -> uid.equals(r.get("UID").getAsString())).get(0).get("SN").getAsString());
    }
}
