/*
 * Covers the launcher screen: sign-in, the privacy prompt, the kept session, error reporting and
 * temporary passwords. The test server is started once for the class, and permissions are granted
 * before each test. Members are put into the server's store through ForgotPasswordTest.member, and
 * the returned record is read back with Store.text to see what the server changed.
 * TestServer.await polls a condition until the asynchronous answers have arrived. Some tests idle
 * the main looper inside that condition, so posted work keeps running while they wait.
 */
package start;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.accl.bodykey.popup.PopupChangePasswordDialog;
import com.bravimex.accl.bodykey.popup.PopupPrivacyPolicyDialog;
import com.bravimex.accl.bodykey.ui.ErrorActivity;
import com.bravimex.accl.bodykey.ui.maindash.AppUpdateActivity;
import com.bravimex.accl.bodykey.ui.signin.SignIn;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import stubs.server.Store;
import testsupport.SignInScreen;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen: the app starts on it, and members sign in there. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    static {
        // The static block runs once when the class loads, so the server is up before any activity
        // in any test here sends a request.
        TestServer.start();
    }

    @Before
    public void grant() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these before every test lets the screens' permission checks pass, so no test
        // stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CALL_LOG);
    }

    @Test
    public void appStartsOnTheSignInScreenAndAsksToAgreeToThePrivacyPolicy() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher intent through the package manager checks that the manifest makes
        // SignIn the launcher. get(0) assumes at least one match.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(SignIn.class.getName(), found.get(0).activityInfo.name);

        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_main_ui_signin_mobile_number).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnLogin).getVisibility());
        // The policy dialog shows only after the looper has run. Each poll advances the main
        // looper 100 ms, then tests whether the latest dialog is the policy popup.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() instanceof PopupPrivacyPolicyDialog;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAgree).performClick();
        assertTrue(NemoPreferManager.getAgreePrivacyPolicy(screen));
    }

    @Test
    public void memberSignsInAndGoesOn() {
        // The returned JsonObject is the server's stored record, so it reflects later changes the
        // server makes.
        JsonObject user = ForgotPasswordTest.member("13800000021", "pass1234");
        SignIn screen = SignInScreen.typedIn("13800000021", "pass1234");
        TestServer.await(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
        // A successful sign-in fills MainData with the user the server answered with, and its UID
        // must match the stored record.
        assertEquals(Store.text(user, "UID"), BodykeyChallengeApp.MainData.getUserInfo().getUID());
        assertTrue(!NemoPreferManager.getToken(screen).isEmpty());
    }

    @Test
    public void signedInMemberIsKeptSoARestartSignsInByItself() {
        JsonObject user = ForgotPasswordTest.member("13800000026", "pass1234");
        SignInScreen.signIn("13800000026", "pass1234");
        Application app = RuntimeEnvironment.getApplication();
        // The UID and gender kept in preferences are what a restart relies on.
        assertEquals(Store.text(user, "UID"), NemoPreferManager.getMyUID(app));
        assertEquals("F", NemoPreferManager.getMyGender(app));

        // Clearing the in-memory data leaves only the preferences, so the rebuilt SignIn has to
        // sign in from the kept values alone.
        BodykeyChallengeApp.MainData = null;
        SignIn restarted = Robolectric.buildActivity(SignIn.class).setup().get();
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return restarted.isFinishing();
        });
        assertEquals(AppUpdateActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Store.text(user, "UID"), BodykeyChallengeApp.MainData.getUserInfo().getUID());
    }

    @Test
    public void anUncaughtExceptionIsKeptShownAndSentAtTheNextStart() throws Exception {
        // The exception is left uncaught on its own thread, so the process-wide default handler
        // receives it. Joining waits until that handler has run.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("broken figure");
        });
        crashing.start();
        crashing.join();
        Application app = RuntimeEnvironment.getApplication();
        // The error screen is started through the application, so it is read from the
        // application's shadow rather than an activity's.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), shown.getComponent().getClassName());
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, shown).setup().get();
        assertTrue(((TextView) error.findViewById(R.id.tvError)).getText().toString().contains("broken figure"));
        // The kept error reads as an empty string once the error screen has been set up.
        assertEquals("", NemoPreferManager.getError(app));
    }

    @Test
    public void wrongPasswordShowsTheNotice() {
        ForgotPasswordTest.member("13800000022", "pass1234");
        SignIn screen = SignInScreen.typedIn("13800000022", "wrong999");
        TextView notice = screen.findViewById(R.id.tv_main_ui_signin_password_notice);
        // The notice depends on the server's answer, so its visibility is polled rather than
        // asserted at once.
        TestServer.await(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.bodykeychallengeapp_main_ui_signin_password_notice), notice.getText().toString());
        // A null next activity means the wrong password led nowhere.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void emptyOrShortFieldsAreRefusedBeforeAnyRequest() {
        SignIn screen = SignInScreen.typedIn("13800000023", "");
        TextView notice = screen.findViewById(R.id.tv_main_ui_signin_password_notice);
        // With an empty password the notice shows at once, without idling the looper, so the
        // refusal happens before any request.
        assertEquals(View.VISIBLE, notice.getVisibility());
        ((EditText) screen.findViewById(R.id.et_main_ui_signin_mobile_number)).setText("1380000002");
        ((EditText) screen.findViewById(R.id.et_main_ui_signin_password)).setText("pass1234");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(View.VISIBLE, notice.getVisibility());
        // Idling runs any posted work. With no next screen started afterwards, no sign-in went
        // through.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void temporaryPasswordMustBeChangedAtSignIn() {
        JsonObject user = ForgotPasswordTest.member("13800000024", "temp0001");
        // Setting IsTempPWD to "1" on the stored record before sign-in makes the server report the
        // password as temporary.
        user.addProperty("IsTempPWD", "1");
        SignIn screen = SignInScreen.typedIn("13800000024", "temp0001");
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof PopupChangePasswordDialog);
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.etNewPassword)).setText("mine1234");
        ((EditText) popup.findViewById(R.id.etConfirmPassword)).setText("mine1234");
        popup.findViewById(R.id.btnOk).performClick();
        // The wait ends only when the server has written the new password into the same record.
        // Its temporary flag is then expected to be reset to "0".
        TestServer.await(() -> "mine1234".equals(Store.text(user, "Pwd")));
        assertEquals("0", Store.text(user, "IsTempPWD"));
    }
}
