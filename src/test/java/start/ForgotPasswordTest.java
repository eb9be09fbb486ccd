/*
 * Walks the forgot-password screen against the server's users and auth_numbers tables. A member
 * row is inserted first so the number is known. The screen asks for a code, and the test reads
 * that code back from the store, enters it and fills in the change-password popup. The screen then
 * returns the number and the new password as its result. Two shorter paths cover an unknown
 * number, which shows an error and keeps the code section hidden, and a request for a temporary
 * password, which rewrites the stored password.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.accl.bodykey.popup.PopupChangePasswordDialog;
import com.bravimex.accl.bodykey.ui.forgotpassword.ForgotPassword;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password: a verification code, then a new password through the change-password popup. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    static {
        TestServer.start();
    }

    /**
     * Inserts and returns a users row with the given number and password. The nickname takes the
     * number from its eighth character on, so tel needs at least seven characters; 13800000011
     * gives member0011.
     */
    static JsonObject member(String tel, String pwd) {
        JsonObject user = new JsonObject();
        user.addProperty("UID", String.valueOf(TestServer.store().nextId()));
        user.addProperty("TelHp", tel);
        user.addProperty("Pwd", pwd);
        user.addProperty("NickName", "member" + tel.substring(7));
        user.addProperty("Gender", "F");
        user.addProperty("Height", "165");
        user.addProperty("Weight", "58");
        return TestServer.store().insert("users", user);
    }

    @Test
    public void verifiedMemberSetsANewPassword() {
        // Each test uses its own number, so rows left by other tests never match.
        JsonObject user = member("13800000011", "oldpass1");
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.etMobileNumber)).setText("13800000011");
        screen.findViewById(R.id.btnCheckMobileNumber).performClick();
        View auth = screen.findViewById(R.id.layoutAuth);
        // The code section becomes visible only after the server accepts the number; the
        // unknown-number test shows it staying gone.
        TestServer.await(() -> auth.getVisibility() == View.VISIBLE);
        // a second code: the countdown starts again and goes on one second a second
        screen.findViewById(R.id.btnCheckMobileNumber).performClick();
        TestServer.settled();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One simulated second after the restart the timer reads 2:59, three minutes less one
        // second. The label is the remaining-time string, then a colon, then minutes and seconds.
        assertEquals(screen.getString(R.string.bodykey_signup_7) + " : 2:59",
                ((TextView) screen.findViewById(R.id.tvRemainingTime)).getText().toString());

        // The code the server issued is read from its auth_numbers row, keyed by the phone number.
        String code = Store.text(TestServer.store().find("auth_numbers", "TelHp", "13800000011"), "AuthNumber");
        ((EditText) screen.findViewById(R.id.etAuthCode)).setText(code);
        screen.findViewById(R.id.btnSendAuth).performClick();
        // A correct code opens the change-password popup instead of a message.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof PopupChangePasswordDialog);

        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.etNewPassword)).setText("newpass1");
        ((EditText) popup.findViewById(R.id.etConfirmPassword)).setText("newpass2");
        // Entries that do not match are caught in the popup itself, which shows the not-match
        // notice.
        popup.findViewById(R.id.btnOk).performClick();
        assertEquals(screen.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_change_password_warn_not_match),
                ((TextView) popup.findViewById(R.id.tvRetypePasswordNotice)).getText().toString());
        ((EditText) popup.findViewById(R.id.etConfirmPassword)).setText("newpass1");
        popup.findViewById(R.id.btnOk).performClick();

        // Waits both for the server to change the password on the same users row and for the
        // screen's completion alert.
        TestServer.await(() -> "newpass1".equals(Store.text(user, "Pwd")) && screen.mBaseAlert != null && screen.mBaseAlert.isShowing());
        assertEquals(screen.getString(R.string.complete),
                ((TextView) screen.mBaseAlert.findViewById(jalveno.base.R.id.tv_message)).getText().toString());
        // Confirming the alert finishes the screen with RESULT_OK and puts the number and new
        // password in the result extras.
        screen.mBaseAlert.findViewById(jalveno.base.R.id.btn_confirm).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("13800000011", result.getStringExtra(ForgotPassword.INPUT_MOBILE));
        assertEquals("newpass1", result.getStringExtra(ForgotPassword.INPUT_DATA));
    }

    @Test
    public void unknownNumberGetsNoCode() {
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.etMobileNumber)).setText("13900000099");
        screen.findViewById(R.id.btnCheckMobileNumber).performClick();
        // The message view may not be there yet when the dialog first shows, so the wait also
        // checks for tv_message.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(jalveno.base.R.id.tv_message) != null);
        assertEquals(screen.getString(jalveno.base.R.string.error_code_msgcode3),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(jalveno.base.R.id.tv_message)).getText().toString());
        // A number the server does not know gets no code section.
        assertEquals(View.GONE, screen.findViewById(R.id.layoutAuth).getVisibility());
    }

    @Test
    public void temporaryPasswordIsSentToTheMember() {
        JsonObject user = member("13800000012", "oldpass2");
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        ((EditText) screen.findViewById(R.id.etMobileNumber)).setText("13800000012");
        // The submit button asks for a temporary password with no code step.
        screen.findViewById(R.id.btn_main_ui_forgotpassword_submit).performClick();
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_base_popup_context_email) != null);
        assertEquals("13800000012", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_base_popup_context_email)).getText().toString());
        // The server marks the password as temporary and replaces it, so the old one no longer
        // matches.
        assertEquals("1", Store.text(user, "IsTempPWD"));
        assertTrue(!"oldpass2".equals(Store.text(user, "Pwd")));
    }
}
