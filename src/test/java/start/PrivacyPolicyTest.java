/*
 * Covers the privacy screens: the agreement screen, the policy screen in the two modes that an
 * intent extra chooses between, and the agreement popup. Page checks read the last URL the WebView
 * loaded, while agreement is checked through the stored preference that both the screen and the
 * popup set. TestServer.start is called again inside asserts to get the base address that the page
 * URLs begin with.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravimex.accl.bodykey.popup.PopupPrivacyPolicyDialog;
import com.bravimex.accl.bodykey.ui.privacy_policy.PrivacyPolicy;
import com.bravimex.accl.bodykey.ui.privacy_policy.PrivacyPolicyAgree;
import com.bravimex.accl.bodykey2019.R;

import jalveno.base.common.NemoPreferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy policy screens and the agreement popup. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {
    static {
        TestServer.start();
    }

    @Test
    public void agreeingOnTheAgreementScreenIsKeptAndReported() {
        PrivacyPolicyAgree screen = Robolectric.buildActivity(PrivacyPolicyAgree.class).setup().get();
        // Idled so that any page load posted during setup has run before its URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TestServer.start() + "/Html/App_Cn/privacy_service_intro.html", lastUrl(screen));
        screen.findViewById(R.id.btnPrivacyPolicy).performClick();
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), policy.getComponent().getClassName());
        // The extra is the text false, not a boolean, and with it the policy screen shows the
        // privacy policy rather than the user agreement.
        assertEquals("false", policy.getStringExtra(PrivacyPolicy.INTENT_KEY_IS_USER_POLICY));

        screen.findViewById(R.id.btnAgree).performClick();
        // Agreeing stores the flag, returns RESULT_OK and closes the screen.
        assertTrue(NemoPreferManager.getAgreePrivacyPolicy(screen));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void policyScreenShowsTheUserAgreementOrThePrivacyPolicy() {
        // The text true selects the user agreement; leaving the extra out gives the privacy
        // policy.
        Intent user = new Intent().putExtra(PrivacyPolicy.INTENT_KEY_IS_USER_POLICY, "true");
        PrivacyPolicy userPolicy = Robolectric.buildActivity(PrivacyPolicy.class, user).setup().get();
        assertEquals(userPolicy.getString(jalveno.base.R.string.privacy_policy_3), title(userPolicy));
        // The expected paths differ in letter case from page to page, and the comparison is exact,
        // so each must match the screen's own spelling.
        assertEquals(TestServer.start() + "/html/App_Cn/user_policy.html", lastUrl(userPolicy));

        PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        assertEquals(privacy.getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_privacypolicy_title), title(privacy));
        assertEquals(TestServer.start() + "/html/app_cn/privacy_service.html", lastUrl(privacy));
    }

    @Test
    public void popupAgreementIsKeptAndCallsBack() {
        Activity host = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        boolean[] agreed = {false};
        PopupPrivacyPolicyDialog dialog = new PopupPrivacyPolicyDialog(host);
        // The callback takes no argument, and a one-element array lets the lambda set a flag that
        // the test can read.
        dialog.setDialogResult(() -> agreed[0] = true);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The identity check confirms that this popup is the one registered as the latest shown
        // dialog.
        assertTrue(dialog == ShadowDialog.getLatestDialog() && dialog.isShowing());
        // The agree button runs the callback, closes the popup and stores the agreement, with no
        // activity result involved.
        dialog.findViewById(R.id.btnAgree).performClick();
        assertTrue(agreed[0]);
        assertFalse(dialog.isShowing());
        assertTrue(NemoPreferManager.getAgreePrivacyPolicy(host));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(jalveno.base.R.id.tv_common_ui_header_title)).getText().toString();
    }

    private static String lastUrl(Activity a) {
        // The WebView id comes from another module's R class, not the app's.
        return shadowOf((android.webkit.WebView) a.findViewById(jalveno.assesment.R.id.webView)).getLastLoadedUrl();
    }
}
