/*
 * Robolectric tests of the goal screen, reached from the settings screen, run against an
 * in-process test server whose store is read back to check what a save sent. Each test signs in a
 * user whose server BMR has decimals. It opens the goal screen through a helper that waits for the
 * server's goals to fill the form, then edits or only views them. It saves, waits for the screen
 * to finish, and then reads the stored goals row for that user's UID.
 */
package settings;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.bravimex.accl.bodykey.ui.setting.AppSetting;
import com.bravimex.accl.bodykey.ui.setting.Goal;
import com.bravimex.accl.bodykey.ui.setting.Setting;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.base.common.UnitEnergy;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoalTest {
    static {
        TestServer.start();
    }

    private JsonObject user;

    @Before
    public void signIn() {
        // the server gives this member's BMR with decimals
        user = SignedIn.user(RuntimeEnvironment.getApplication(), "1400.5");
    }

    private Goal openGoal() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.llSettingGoal).performClick();
        Intent open = shadowOf(setting).getNextStartedActivity();
        Goal goal = Robolectric.buildActivity(Goal.class, open).setup().get();
        // Goals arrive from the server after setup, so the walk field stays empty until then;
        // returning earlier would let the test read or overwrite blank fields.
        TestServer.await(() -> !((EditText) goal.findViewById(R.id.etWalkGoal)).getText().toString().isEmpty());
        return goal;
    }

    @Test
    public void goalsAreSavedAndShownAgain() {
        Goal goal = openGoal();
        String before = ((EditText) goal.findViewById(R.id.etExeGoal)).getText().toString();
        ((EditText) goal.findViewById(R.id.etWalkGoal)).setText("8000");
        ((Spinner) goal.findViewById(R.id._etTargetWeight)).setSelection(0);
        // Spinner selection callbacks are posted to the main looper, so idling it lets the
        // exercise goal be recomputed before it is compared with the value read first.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotEquals(before, ((EditText) goal.findViewById(R.id.etExeGoal)).getText().toString());
        goal.onClickSave(null);
        TestServer.await(goal::isFinishing);

        JsonObject saved = TestServer.store().find("goals", "UID", Store.text(user, "UID"));
        assertEquals("8000", Store.text(saved, "Walk"));
        Goal again = openGoal();
        assertEquals("8000", ((EditText) again.findViewById(R.id.etWalkGoal)).getText().toString());
        assertEquals(0, ((Spinner) again.findViewById(R.id._etTargetWeight)).getSelectedItemPosition());
    }

    @Test
    public void kJGoalsAreConvertedOnceAndSavedInKcal() {
        AppSetting appSetting = Robolectric.buildActivity(AppSetting.class).setup().get();
        appSetting.findViewById(R.id.tvCalorieKj).performClick();
        appSetting.onClickSave(null);
        // The unit change is saved asynchronously, so the goal screen must not open until kJ is
        // the stored energy unit.
        TestServer.await(() -> UnitEnergy.isKj(appSetting));

        // BMR 1400.5 taken as 1400 and the weight kept: 280 kcal of exercise and 1680 kcal of food a day
        Goal goal = openGoal();
        // Kilojoules are kilocalories times 4.184, rounded: 280 gives 1171.52, shown as 1172kJ,
        // and 1680 gives 7029.12, shown as 7029kJ.
        assertEquals("1172kJ", ((EditText) goal.findViewById(R.id.etExeGoal)).getText().toString());
        assertEquals("7029kJ", ((EditText) goal.findViewById(R.id.etFoodGoal)).getText().toString());
        goal.onClickSave(null);
        TestServer.await(goal::isFinishing);
        JsonObject saved = TestServer.store().find("goals", "UID", Store.text(user, "UID"));
        // Saving without edits must store the kcal values, not the kJ figures or a second
        // conversion of them.
        assertEquals("280", Store.text(saved, "ExeKcal"));
        assertEquals("1680", Store.text(saved, "FoodKcal"));
    }
}
