/*
 * Walks sign-up by mobile number through one member's journey. Each step's screen is built from
 * the intent the previous screen started: step 1, step 2, step 3, then step 5. The authentication
 * code is taken from the server store's auth_numbers table instead of a message. The new user's
 * fields are then checked in the users table. The test ends by building SignIn from the restart
 * alarm's saved intent and waiting until it signs the member in.
 */
package start;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.maindash.AppUpdateActivity;
import com.bravimex.accl.bodykey.ui.privacy_policy.PrivacyPolicy;
import com.bravimex.accl.bodykey.ui.signin.SignIn;
import com.bravimex.accl.bodykey.ui.signup.mobile.SignUpMobileStep1;
import com.bravimex.accl.bodykey.ui.signup.mobile.SignUpMobileStep2;
import com.bravimex.accl.bodykey.ui.signup.mobile.SignUpMobileStep3;
import com.bravimex.accl.bodykey.ui.signup.mobile.SignUpMobileStep5;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jalveno.challenge.challenge.BodykeyChallengeApp;
import stubs.server.Store;
import testsupport.SignInScreen;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up by mobile number through the five steps; the app then restarts signed in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    static {
        // Started once when the class loads, before the first request of the test.
        TestServer.start();
    }

    /**
     * The cast means the id must belong to an EditText on this activity.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newMemberSignsUpAndTheRestartSignsIn() {
        String tel = "13800000031";
        SignIn launcher = SignInScreen.opened();
        launcher.findViewById(R.id.btnSignUp).performClick();
        // The sign-up button only starts an intent, so step 1 is built from it.
        SignUpMobileStep1 step1 = Robolectric.buildActivity(SignUpMobileStep1.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        type(step1, R.id.et_main_ui_signup_mobile_mobile_number, tel);
        step1.findViewById(R.id.btnCheckMobileNumber).performClick();
        // The code field appears only after the server has answered the number check.
        TestServer.await(() -> step1.findViewById(R.id.layoutAuth).getVisibility() == View.VISIBLE);
        // The code the server issued is looked up by phone number in the auth_numbers table and
        // typed as a user would type a received code.
        type(step1, R.id.etAuthCode, Store.text(TestServer.store().find("auth_numbers", "TelHp", tel), "AuthNumber"));
        step1.findViewById(R.id.btnCheckAuth).performClick();
        // The number button turning disabled marks the code as accepted.
        TestServer.await(() -> !step1.findViewById(R.id.btnCheckMobileNumber).isEnabled());
        type(step1, R.id.et_main_ui_signup_mobile_password, "pass5678");
        type(step1, R.id.et_main_ui_signup_mobile_confirm_password, "pass5678");
        type(step1, R.id.et_main_ui_signup_mobile_name, "Newbie");

        // The policy opens from its link; without the agreement the next step is refused.
        step1.findViewById(R.id.tv_signup_policy).performClick();
        // Reading the policy intent here uses it up, so the later getNextStartedActivity returns
        // step 2 and not the policy.
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
        step1.findViewById(R.id.btn_main_ui_signup_mobile_step1_next).performClick();
        assertEquals(View.VISIBLE, step1.findViewById(R.id.tvPrivacyNotice).getVisibility());
        // Clicking the second checkbox also checks cbAgree, which the next step requires.
        step1.findViewById(R.id.cbAgree2).performClick();
        assertEquals(true, ((CheckBox) step1.findViewById(R.id.cbAgree)).isChecked());
        step1.findViewById(R.id.btn_main_ui_signup_mobile_step1_next).performClick();
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        assertEquals(SignUpMobileStep2.class.getName(), toStep2.getComponent().getClassName());

        SignUpMobileStep2 step2 = Robolectric.buildActivity(SignUpMobileStep2.class, toStep2).setup().get();
        ((RadioButton) step2.findViewById(R.id.rb_main_ui_signup_with_mobile_number_female)).setChecked(true);
        step2.findViewById(R.id.daySetLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January. The stored birthday is therefore
        // 1990-01-05.
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990", ((TextView) step2.findViewById(R.id.tvYear)).getText().toString());
        step2.findViewById(R.id.btn_main_ui_signup_mobile_step2_next).performClick();
        Intent toStep3 = shadowOf(step2).getNextStartedActivity();
        assertEquals(SignUpMobileStep3.class.getName(), toStep3.getComponent().getClassName());

        SignUpMobileStep3 step3 = Robolectric.buildActivity(SignUpMobileStep3.class, toStep3).setup().get();
        type(step3, R.id.etHeight, "165");
        type(step3, R.id.etWeight, "55");
        step3.findViewById(R.id.btn_main_ui_signup_mobile_step3_next).performClick();
        // Step 3 leads straight to step 5.
        Intent toStep5 = shadowOf(step3).getNextStartedActivity();
        assertEquals(SignUpMobileStep5.class.getName(), toStep5.getComponent().getClassName());

        SignUpMobileStep5 step5 = Robolectric.buildActivity(SignUpMobileStep5.class, toStep5).setup().get();
        step5.findViewById(R.id.btn_main_ui_signup_mobile_step5_next).performClick();
        // Submitting at step 5 sends the member to the server; the wait ends when the users table
        // holds this number.
        TestServer.await(() -> TestServer.store().find("users", "TelHp", tel) != null);
        JsonObject user = TestServer.store().find("users", "TelHp", tel);
        assertEquals("Newbie", Store.text(user, "NickName"));
        assertEquals("F", Store.text(user, "Gender"));
        assertEquals("1990-01-05", Store.text(user, "BirthDay"));
        assertEquals("165", Store.text(user, "Height"));

        // Sign-up restarts the app, which then signs the new member in by itself.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) step5.getSystemService(Context.ALARM_SERVICE));
        // The restart is scheduled through AlarmManager, so the test waits until an alarm is
        // pending.
        TestServer.await(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
        // The alarm's PendingIntent keeps the intent it launches, and building SignIn from it
        // stands in for the relaunch.
        SignIn restarted = Robolectric.buildActivity(SignIn.class, shadowOf(restart.operation).getSavedIntent()).setup().get();
        // Each poll advances the looper 100 ms so the automatic sign-in's posted work runs.
        TestServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return restarted.isFinishing();
        });
        Intent next = shadowOf(restarted).getNextStartedActivity();
        assertEquals(AppUpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Store.text(user, "UID"), BodykeyChallengeApp.MainData.getUserInfo().getUID());
    }
}
