/*
 * Opens the main menu dialog from the dashboard header and checks what it shows: the member's
 * nickname, promise, key total, level progress, muscle mass in the chosen pounds and the kJ energy
 * unit. It then checks that each link closes the menu and starts its screen. The member's unit
 * settings and two key rows are seeded on the test server before sign-in. Each link is tried on a
 * freshly opened menu. The last check is that "Challenges" switches the pager instead of starting
 * a screen.
 */
package home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.contents_center.ContentsCenter;
import com.bravimex.accl.bodykey.ui.level.LevelGuide;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.mainmenu.MainMenu;
import com.bravimex.accl.bodykey.ui.notification.Notification;
import com.bravimex.accl.bodykey.ui.setting.Setting;
import com.bravimex.accl.bodykey.ui.setting.profile.Profile;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jalveno.assesment.main.AssessmentMasterCodeActivity;
import jalveno.challenge.ui.history.History;
import jalveno.challenge.ui.rank.KeyLevelRanking;
import jalveno.challenge.ui.rank.MykeyListActivity;
import jalveno.exercise.ui.main.SportsMainActivity;
import jalveno.inbody.main.InBodyActivity;
import jalveno.sleep.main.SleepActivity;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu: the member's figures and each link to the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    static {
        TestServer.start();
    }

    @Test
    public void menuShowsTheMemberAndOpensEachScreen() {
        HomeSession.member("mm1");
        // the member keeps pounds and kilojoules
        TestServer.store().insert("app_settings", HomeSession.row("UID", "mm1", "WeightUnit", "lb", "CalorieUnit", "kJ"));
        // keys of two missions done earlier: 12 keys reach level 2 (10 keys) and a fifth of the way to level 3 (20 keys)
        TestServer.store().insert("keys", HomeSession.row("UID", "mm1", "RegDate", HomeSession.day(-3), "Contents", "Walk", "GainKey", "5"));
        // Traced: 5 + 7 gives 12 keys, and (12 - 10) / (20 - 10) = 0.2, which the progress bar
        // shows as 20.
        TestServer.store().insert("keys", HomeSession.row("UID", "mm1", "RegDate", HomeSession.day(-1), "Contents", "InBody", "GainKey", "7"));
        MainDashActivity dash = Robolectric.buildActivity(MainDashActivity.class, HomeSession.signIn("mm1")).setup().get();
        ViewPager pager = dash.findViewById(R.id.vpager_main_ui_maindash);
        TestServer.await(() -> pager.getAdapter() != null);
        // The first-launch download and the tutorial it leads to are taken off the
        // started-activity queue here, so the queue later holds only what the menu links start.
        HomeSession.firstLaunch(dash);

        Dialog menu = open(dash);
        assertEquals("Member mm1", ((TextView) menu.findViewById(R.id.tv_main_ui_mainmenu_name)).getText().toString());
        assertEquals("Keep walking", ((TextView) menu.findViewById(R.id.tv_main_ui_mainmenu_promise)).getText().toString());
        assertEquals("12", ((TextView) menu.findViewById(R.id.tv_main_ui_mainmenu_my_pin_data)).getText().toString());
        assertEquals(20, ((android.widget.ProgressBar) menu.findViewById(R.id.pg_main_ui_mainmenu_mykey)).getProgress());
        // muscle 31.2 kg in pounds; food energy under kJ, here and on the dashboard
        assertEquals("68.8", ((TextView) menu.findViewById(R.id.tv_main_ui_mainmenu_muscle_data)).getText().toString());
        assertEquals("kJ", ((TextView) menu.findViewById(R.id.tv_main_ui_mainmenu_kcal)).getText().toString());
        // The dashboard's own energy label follows the same kJ setting as the menu.
        assertEquals("kJ", ((TextView) dash.findViewById(R.id.tv_bodykeychallengeapp_challenge_maindash_kcal)).getText().toString());

        // Pairs of a menu view id and the activity class a tap on it must start. The casts in the
        // loop rely on this order inside each pair.
        Object[][] links = {
                {R.id.btn_main_ui_mainmenu_contents_center, ContentsCenter.class},
                {R.id.btn_common_ui_mainmenu_notification, Notification.class},
                {R.id.btn_main_ui_mainmenu_setting, Setting.class},
                {R.id.btn_main_ui_mainmenu_history, History.class},
                {R.id.ivLevel, LevelGuide.class},
                {R.id.ly_main_ui_mainmenu_rank, KeyLevelRanking.class},
                {R.id.ll_main_ui_mainmenu_mykey, MykeyListActivity.class},
                {R.id.ly_main_ui_mainmenu_steps, SportsMainActivity.class},
                {R.id.ly_main_ui_mainmenu_hour, SleepActivity.class},
                {R.id.ly_main_ui_mainmenu_inbody, InBodyActivity.class},
                {R.id.btn_main_ui_mainmenu_bodykey_assessment, AssessmentMasterCodeActivity.class},
                {R.id.ivProfile, Profile.class},
        };
        for (Object[] link : links) {
            menu = open(dash);
            menu.findViewById((Integer) link[0]).performClick();
            // Every link closes the menu, which is why it is opened again at the top of each
            // round.
            assertFalse(menu.isShowing());
            // The assessment asks the server first whether the member's access is still active.
            Intent started = next(dash);
            assertEquals(((Class<?>) link[1]).getName(), started.getComponent().getClassName());
        }

        // "Challenges" moves the dashboard to the challenge page.
        open(dash).findViewById(R.id.btn_main_ui_mainmenu_challenges).performClick();
        // Index 1 is the challenge page of the dashboard's pager.
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Polls until the dashboard has started an activity, and returns that intent, taking it off
     * the queue.
     */
    private static Intent next(MainDashActivity dash) {
        Intent[] found = new Intent[1];
        TestServer.await(() -> (found[0] = shadowOf(dash).getNextStartedActivity()) != null);
        return found[0];
    }

    private static Dialog open(MainDashActivity dash) {
        dash.findViewById(R.id.btn_common_ui_header_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // getLatestDialog is the dialog shown last, so the header click must have shown a MainMenu
        // for this to pass.
        assertTrue(menu instanceof MainMenu);
        assertTrue(menu.isShowing());
        return menu;
    }
}
