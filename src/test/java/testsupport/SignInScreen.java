package testsupport;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bravimex.accl.bodykey.popup.PopupPrivacyPolicyDialog;
import com.bravimex.accl.bodykey.ui.maindash.AppUpdateActivity;
import com.bravimex.accl.bodykey.ui.signin.SignIn;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jalveno.challenge.challenge.BodykeyChallengeApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * Signs a member in as a user does: the launcher screen (SignIn) with its permission and privacy
 * policy prompts, the mobile number and password typed in, then the version check of
 * AppUpdateActivity. The member is a row of the server stand-in's "users" table (one who signed up
 * earlier); everything the device keeps of the member is written by the app's own screens.
 */
public final class SignInScreen {
    private SignInScreen() {
    }

    /** Signs the member in and returns the intent that opens the dashboard. */
    public static Intent signIn(String tel, String pwd) {
        SignIn screen = typedIn(tel, pwd);
        TestServer.await(screen::isFinishing);
        return versionChecked(shadowOf(screen).getNextStartedActivity());
    }

    /** The launcher screen, its privacy prompt agreed, with the number and password typed in and sent. */
    public static SignIn typedIn(String tel, String pwd) {
        SignIn screen = opened();
        ((EditText) screen.findViewById(R.id.et_main_ui_signin_mobile_number)).setText(tel);
        ((EditText) screen.findViewById(R.id.et_main_ui_signin_password)).setText(pwd);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    /** The launcher screen as the app starts on it, its privacy prompt agreed. */
    public static SignIn opened() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CALL_LOG);
        // This version is the newest that the server offers, so no update is asked for.
        JsonObject versions = TestServer.store().find("app_versions", "os_type", "android");
        versions.addProperty("LastVer", BodykeyChallengeApp.getVersionName());

        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog popup = ShadowDialog.getLatestDialog();
            return popup instanceof PopupPrivacyPolicyDialog && popup.isShowing();
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAgree).performClick();
        // the agreement looks for a kept member after a moment (none yet); the user types after that
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return screen;
    }

    /** Runs the version check that SignIn starts and returns the intent that it opens next. */
    public static Intent versionChecked(Intent update) {
        AppUpdateActivity check = Robolectric.buildActivity(AppUpdateActivity.class, update).setup().get();
        TestServer.await(check::isFinishing);
        return shadowOf(check).getNextStartedActivity();
    }
}
