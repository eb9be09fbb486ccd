/*
 * Follows a member with an active assessment from the dashboard menu into the assessment screen,
 * then measures on the band twice and once more with no network. Every measurement goes through
 * measure, which taps the measure button, waits through shown for the weight dialog, fills in a
 * weight and confirms. Online readings are awaited as rows of the server's inbody table. The
 * offline reading is awaited in the phone's OfflineInBodyDB instead. detachBand clears the static
 * band link after each test so it does not carry into the next one.
 */
package diary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jalveno.assesment.R;
import jalveno.assesment.main.AssessmentMainActivity;
import jalveno.base.bluetooth.CommBaseActivity;
import jalveno.base.database.OfflineInBodyDB;
import stubs.server.Store;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {
    static {
        TestServer.start();
    }

    @After
    public void detachBand() {
        CommBaseActivity.setLink(null);
    }

    /**
     * Resolves the string resource, then advances the main looper 100 ms per check until the
     * latest dialog is showing and its message view holds exactly that text, and returns that
     * dialog; a dialog that is hidden or has no message view counts as not shown yet.
     */
    private static Dialog shown(int text) {
        String message = RuntimeEnvironment.getApplication().getString(text);
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog d = ShadowDialog.getLatestDialog();
            TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
            return m != null && message.contentEquals(m.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anAssessedMemberMeasuresOnTheBandAndTheResultIsSavedAndTheAdviceUpdated() {
        // a member in an active assessment (master code, motivation, life key)
        JsonObject user = DiaryUser.member(true);
        String uid = Store.text(user, "UID");
        for (String[] kv : new String[][]{{"Email", "kim" + uid + "@mail.example"}, {"MasterCode", "MC-" + uid},
                {"Motivation", "Run a marathon"}, {"Key", "LK-" + uid}}) {
            // The extra fields are added to the member's object before the dashboard signs the
            // member in.
            user.addProperty(kv[0], kv[1]);
        }
        com.bravimex.accl.bodykey.ui.maindash.MainDashActivity dash = DiaryUser.dashboard(user);
        DeviceSetUp.band();

        // The menu item's id comes from the main app's R, while the assessment screen's own views
        // use the assessment module's R imported above.
        Intent open = DiaryUser.fromMenu(dash, com.bravimex.accl.bodykey2019.R.id.btn_main_ui_mainmenu_bodykey_assessment);
        assertEquals(AssessmentMainActivity.class.getName(), open.getComponent().getClassName());
        AssessmentMainActivity page = Robolectric.buildActivity(AssessmentMainActivity.class, open).setup().get();
        assertEquals("Run a marathon", ((TextView) page.findViewById(R.id.tvAssessmentMotivation)).getText().toString());

        // measured at the weight kept (nothing typed), then again at 90 kg: the body fat changes
        // by 3 points or more, so the member's advice is updated
        String[] weights = {"", "90"};
        for (String weight : weights) {
            measure(page, weight);
            // the weight the set-up kept, or the one typed
            String kept = weight.isEmpty() ? "72" : weight;
            // The wait matches on UID, the Band type and the weight, so the row saved by the first
            // pass cannot satisfy the wait of the second pass.
            TestServer.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !TestServer.store().where("inbody", x -> uid.equals(Store.text(x, "UID")) && "Band".equals(Store.text(x, "Type"))
                        && kept.equals(Store.text(x, "WT"))).isEmpty();
            });
        }
        // Checked only after both passes, and shown looks at the latest dialog, so this message
        // has to be the most recent one opened.
        shown(R.string.bodykey_sea_inbody_data_saved_food_and_exercise_advice_is_update);
        // Exactly one assessment row for the member means the two readings did not each create
        // one.
        assertEquals(1, TestServer.store().where("assessments", x -> uid.equals(Store.text(x, "UID"))).size());

        // with the network off the reading is kept on the phone, to be sent later
        shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the active network info cleared, this measurement takes the offline path.
        measure(page, "80");
        OfflineInBodyDB kept = new OfflineInBodyDB(page);
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Exactly one kept reading is expected, the one at 80 kg.
            return kept.getInBodyDataList().size() == 1;
        });
        // The kept data is JSON text, with the typed weight stored as a string under the key
        // InutWT.
        assertTrue(kept.getInBodyDataList().get(0).getData().contains("\"InutWT\":\"80\""));
    }

    private static void measure(AssessmentMainActivity page, String weight) {
        page.findViewById(R.id.btnAssessmentMeasure).performClick();
        AlertDialog asked = (AlertDialog) shown(R.string.quesstart2InBodyBand);
        ((EditText) ((ViewGroup) ((ViewGroup) asked.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0)).setText(weight);
        // Confirming with an empty field keeps the weight that the set-up left, 72 in the loop
        // above.
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
