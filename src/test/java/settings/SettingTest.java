/*
 * Checks the settings list: each row opens its own screen, and signing out clears what is stored
 * about the sign-in and returns to SignIn. A member is signed in before each test so that the list
 * has a session. The next helper reduces each started intent to a class name or, for intents with
 * no component, an action, so that both kinds can be compared as strings.
 */
package settings;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bravimex.accl.bodykey.ui.setting.AppSetting;
import com.bravimex.accl.bodykey.ui.setting.PhoneCustomerService;
import com.bravimex.accl.bodykey.ui.setting.PrivacyActivity;
import com.bravimex.accl.bodykey.ui.setting.Setting;
import com.bravimex.accl.bodykey.ui.setting.Updates;
import com.bravimex.accl.bodykey.ui.setting.profile.Profile;
import com.bravimex.accl.bodykey.ui.signin.SignIn;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    static {
        TestServer.start();
    }

    @Before
    public void signIn() {
        // The returned row is not kept; these tests need only the session that the sign-in leaves.
        SignedIn.user(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns null when nothing was started, the action for an intent with no component, and
     * otherwise the target class name; each call takes one started intent off the queue.
     */
    private static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void eachItemOpensItsScreen() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // rows and screens are parallel arrays: the row at index i must open the screen at index
        // i, so any change to one needs the same change to the other.
        int[] rows = {R.id.ll_challenge_ui_setting_setting_profile, R.id.llSettingAppSetting, R.id.llSettingUpdates,
                R.id.ll_challenge_ui_setting_setting_privacy, R.id.layoutPhoneCustomerService};
        Class<?>[] screens = {Profile.class, AppSetting.class, Updates.class, PrivacyActivity.class, PhoneCustomerService.class};
        for (int i = 0; i < rows.length; i++) {
            setting.findViewById(rows[i]).performClick();
            // Because next takes the intent off the queue, each pass sees only the activity that
            // its own click started.
            assertEquals(screens[i].getName(), next(setting));
        }
    }

    @Test
    public void signOutGoesBackToSignIn() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        setting.findViewById(R.id.ll_challenge_ui_setting_setting_signout).performClick();
        CustomTwobuttonPopupDialog dialog = (CustomTwobuttonPopupDialog) ShadowDialog.getLatestDialog();
        // Item 0 is the confirming choice; the listener is called directly instead of clicking a
        // view in the popup.
        dialog.mSelectListItemListener.onSelectItem(0);
        assertEquals(SignIn.class.getName(), next(setting));
        // Sign-out drops the in-memory main data, empties the stored UID and password and sets
        // keep-logged-on to 0.
        assertNull(BodykeyChallengeApp.MainData);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("0", NemoPreferManager.getKeepLogOn(app));
        assertEquals("", NemoPreferManager.getMyUID(app));
        assertEquals("", NemoPreferManager.getMyPass(app));

        // A restart stays on the sign-in screen: once the version check is answered, no sign-in is sent.
        SignIn restarted = Robolectric.buildActivity(SignIn.class).setup().get();
        // First waits for the version check's dialog to close.
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Then runs the main looper 300 ms ahead, so a delayed sign-in step would have opened its
        // dialog before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(restarted.isFinishing());
    }
}
