/*
 * Checks a body composition measurement with the classic dial, once for the signed-in user and
 * once for a guest. The chooser screen is opened with zero earlier results, filled in, and asked
 * to connect. It must start the dial screen for a result with request code 56, and the dial screen
 * then runs through DialRun. Its result is fed back by hand to the chooser, which must finish with
 * the ME or GUEST mode. For the user, one row is saved on the server. For the guest, nothing is
 * saved; the result goes to shared memory and is drawn on the main screen under the guest's name.
 */
package jalveno.inbody;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDial;
import jalveno.base.common.DataShareUtils;
import jalveno.inbody.main.InBodyActivity;
import jalveno.inbody.main.InBodyDialMeGuestActivity;
import stubs.device.InBodyDialDevice;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An InBody test with the classic InBody dial, for the user and for a guest. */
@RunWith(RobolectricTestRunner.class)
public class InBodyDialTest {
    static {
        // Starts the shared test server once per class load.
        TestServer.start();
    }

    /** The dial screen as the InBody screen opens it for a user without earlier results. */
    private static ActivityController<InBodyDialMeGuestActivity> open() {
        // The earlier-result extras are all zero strings, as for a user without earlier results.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InBodyDialMeGuestActivity.class)
                .putExtra("prevHT", "0.0").putExtra("prevWT", "0.0").putExtra("prevPBF", "0.0")
                .putExtra("prevSMM", "0.0").putExtra("prevVFALevel", "0");
        return Robolectric.buildActivity(InBodyDialMeGuestActivity.class, intent).setup();
    }

    /**
     * Pops the started-for-result intent and checks both the target class and request code 56
     * before returning it.
     */
    private static Intent startedDial(Activity screen) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ClsInBodyDial.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(56, started.requestCode);
        return started.intent;
    }

    @Test
    public void userMeasuresAndTheResultIsSaved() throws Exception {
        // Signs a user in with these details and returns the user id used to find their saved
        // rows.
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        InBodyDialDevice dial = DialRun.pairedDial(70.0, 20.0);
        ActivityController<InBodyDialMeGuestActivity> me = open();
        ((EditText) me.get().findViewById(R.id.etMeHeight)).setText("175");
        // The connect click reads the height field filled just above.
        me.get().findViewById(R.id.layoutConnectInBody).performClick();

        Intent started = startedDial(me.get());
        // The typed height "175" is sent to the dial as a double.
        assertEquals(175.0, started.getDoubleExtra("Height", 0), 0.01);
        ClsInBodyDial screen = DialRun.measure(started);
        assertEquals(Arrays.asList("AU", "AS"), dial.received());
        assertEquals("70.0", shadowOf(screen).getResultIntent().getStringExtra("weight"));

        // Delivers the dial screen's result code and intent to the chooser, as the system would
        // after the dial screen closes.
        shadowOf(me.get()).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Run.until(() -> me.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(me.get()).getResultCode());
        assertEquals("ME", shadowOf(me.get()).getResultIntent().getStringExtra("MODE"));
        // Only this user's rows are counted, so rows left by other tests do not matter.
        List<JsonObject> saved = TestServer.store().where("inbody", r -> uid.equals(r.get("UID").getAsString()));
        assertEquals(1, saved.size());
        assertEquals("70.0", saved.get(0).get("WT").getAsString());
        assertEquals("H20B", saved.get(0).get("Type").getAsString());
        // The raw comma-separated result is stored in Etc; the field at index 45 must match what
        // the dial last sent.
        assertEquals(dial.lastResult().split(",")[45], saved.get(0).get("Etc").getAsString().split(",")[45]);
    }

    @Test
    public void guestMeasuresAndGetsTheResultWithoutSaving() throws Exception {
        InBodyUser.signedIn("M", "1990-01-01", "175");
        DialRun.pairedDial(55.0, 28.0);
        ActivityController<InBodyDialMeGuestActivity> me = open();
        InBodyDialMeGuestActivity screen = me.get();
        // Switches to the guest tab before filling in the guest fields.
        screen.findViewById(R.id.tvTabGuest).performClick();
        ((EditText) screen.findViewById(R.id.et_guest_name)).setText("Ann");
        // the age is optional and the guest leaves it empty
        ((EditText) screen.findViewById(R.id.etGuestHeight)).setText("160");
        screen.findViewById(R.id.tvFemale).performClick();
        screen.findViewById(R.id.layoutConnectInBodyGuest).performClick();

        Intent started = startedDial(screen);
        assertEquals("F", started.getStringExtra("Gender"));
        // An empty guest age is sent to the dial as "30".
        assertEquals("30", started.getStringExtra("Age"));
        ClsInBodyDial dial = DialRun.measure(started);
        assertTrue(shadowOf(dial).getResultIntent().getBooleanExtra("UseGuestMode", false));

        // Counts every saved row first, so the check below proves the guest result added none.
        int before = TestServer.store().where("inbody", r -> true).size();
        shadowOf(screen).receiveResult(started, shadowOf(dial).getResultCode(), shadowOf(dial).getResultIntent());
        Run.until(screen::isFinishing);
        assertEquals("GUEST", shadowOf(screen).getResultIntent().getStringExtra("MODE"));
        // The guest result is kept in shared memory as a JSON array string, not saved on the
        // server.
        JSONArray guest = new JSONArray(DataShareUtils.shared().INBODY_GUEST_RESULT);
        assertEquals("55.0", guest.getJSONObject(0).getString("WT"));
        assertEquals("F", guest.getJSONObject(0).getString("Sex"));
        assertEquals("Ann", DataShareUtils.shared().INBODY_GUEST_NAME);
        assertEquals(before, TestServer.store().where("inbody", r -> true).size());

        // back on the InBody screen the guest's result is drawn, under the guest's name
        ActivityController<InBodyActivity> main = Robolectric.buildActivity(InBodyActivity.class).setup();
        // Hands the guest result to the main screen directly, with request code 100.
        main.get().onActivityResult(100, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Pausing and resuming lets the main screen redraw with the guest result.
        main.pause().resume();
        // The graph is filled in the background; the test polls until a row appears.
        Run.until(() -> ((LinearLayout) main.get().findViewById(R.id.llGraph)).getChildCount() > 0);
        // The commentary section stays hidden for a guest result.
        assertEquals(View.GONE, main.get().findViewById(R.id.layoutCommentary).getVisibility());
        assertEquals("Ann", ((TextView) main.get().findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) ((LinearLayout) main.get().findViewById(R.id.llGraph)).getChildAt(0)
                .findViewById(R.id.tvInBodyMainGraphItemMainValue)).getText().toString().startsWith("55.0"));
    }
}
