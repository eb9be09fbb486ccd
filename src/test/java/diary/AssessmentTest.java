package diary;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.assesment.R;
import jalveno.assesment.exercise.ExerciseBaseActivity;
import jalveno.assesment.main.AssessmentMainActivity;
import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.AssessmentSaveAndUpdater;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {
    static {
        TestServer.start();
    }

    @Test
    public void assessmentPageShowsTheMotivationAndSavesAnAssessment() {
        String uid = Store.text(DiaryUser.signIn(), "UID");
        BodykeySeaPreferManager.setAssessmentMotivation(RuntimeEnvironment.getApplication(), "Run a marathon");
        AssessmentMainActivity page = Robolectric.buildActivity(AssessmentMainActivity.class).setup().get();
        assertEquals("Run a marathon", ((TextView) page.findViewById(R.id.tvAssessmentMotivation)).getText().toString());

        // the assessment of a new InBody result (body fat changed by 3 points or more), as the
        // InBody screens save it for a member with a life key
        BodykeySeaPreferManager.setLifeKey(page, "LK-" + uid);
        final int[] answered = {0};
        new AssessmentSaveAndUpdater(page, new android.os.Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                answered[0] = msg.arg1;
            }
        }, "22.0", "26.0");
        TestServer.await(() -> answered[0] == 1);
        assertEquals(1, TestServer.store().where("assessments", x -> uid.equals(Store.text(x, "UID"))).size());
    }

    @Test
    public void bandSettingsOfTheExerciseBaseDefaultUntilSet() {
        DiaryUser.signIn();
        ExerciseBaseActivity base = Robolectric.buildActivity(ExerciseBaseActivity.class).setup().get();
        assertEquals("13:30;18:00;2;10000;07:00", base.getInBodyBandSettingValue());
        NemoPreferManager.setInBodyBandGoal(base, "8000");
        NemoPreferManager.setInBodyBandAlarmTime(base, "06:30");
        assertEquals("13:30;18:00;2;8000;06:30", base.getInBodyBandSettingValue());
    }
}
