/*
 * Robolectric tests of the profile screen and the sub-screens it opens, each run against the
 * in-process test server after signing in. Tests open the profile with a helper that waits until
 * the server's profile fills the email line, then move to a sub-screen through follow. There they
 * fill fields and save, then wait for the screen to finish or for the signed-in user's stored row
 * to change. writePng makes real image files for the photo flows here and in the member tests.
 */
package settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.setting.AppSetting;
import com.bravimex.accl.bodykey.ui.setting.profile.Abo;
import com.bravimex.accl.bodykey.ui.setting.profile.CropImageActivity;
import com.bravimex.accl.bodykey.ui.setting.profile.Email;
import com.bravimex.accl.bodykey.ui.setting.profile.Height;
import com.bravimex.accl.bodykey.ui.setting.profile.MasterCode;
import com.bravimex.accl.bodykey.ui.setting.profile.Password;
import com.bravimex.accl.bodykey.ui.setting.profile.Phone;
import com.bravimex.accl.bodykey.ui.setting.profile.Profile;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import jalveno.base.common.DataShareUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.main.InBodyMeGuestActivity;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    static {
        TestServer.start();
    }

    private JsonObject user;

    @Before
    public void signIn() {
        user = SignedIn.user(RuntimeEnvironment.getApplication());
    }

    private Profile openProfile() {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // The profile comes from the server, so the email line stays empty until it loads.
        TestServer.await(() -> !((TextView) profile.findViewById(R.id.tvProfileEmail)).getText().toString().isEmpty());
        return profile;
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void changedEmailIsShownAfterReopening() {
        Profile profile = openProfile();
        profile.findViewById(R.id.llProfileEmail).performClick();
        Email email = follow(profile, Email.class);
        ((EditText) email.findViewById(R.id.etEmail)).setText("new@mail.example");
        email.findViewById(R.id.btnSave).performClick();
        TestServer.await(email::isFinishing);
        // The user object is read after the save, so the assertion sees the stored row's new
        // email.
        assertEquals("new@mail.example", Store.text(user, "Email"));

        Profile reopened = openProfile();
        assertEquals("new@mail.example", ((TextView) reopened.findViewById(R.id.tvProfileEmail)).getText().toString());
    }

    @Test
    public void heightIsShownInTheChosenUnit() {
        // A fresh user's height shows as 170.0cm in the default unit.
        assertEquals("170.0cm", ((TextView) openProfile().findViewById(R.id.tvProfileHeight)).getText().toString());
        AppSetting appSetting = Robolectric.buildActivity(AppSetting.class).setup().get();
        appSetting.findViewById(R.id.tvHeightInch).performClick();
        appSetting.onClickSave(null);
        // The unit setting saves asynchronously, so the profile is reopened only once the stored
        // height unit is inch.
        TestServer.await(() -> "inch".equals(NemoPreferManager.getUnitHeight(appSetting)));
        // 170 cm is 66.93 inches, which is 5 feet and 6.93 inches, shown rounded as 5'7".
        assertEquals("5'7\"", ((TextView) openProfile().findViewById(R.id.tvProfileHeight)).getText().toString());
    }

    @Test
    public void changedHeightIsTheOneTheInBodyScreenMeasuresWith() {
        Profile profile = openProfile();
        profile.findViewById(R.id.llProfileHeight).performClick();
        Height height = follow(profile, Height.class);
        ((EditText) height.findViewById(R.id.etHeight)).setText("182");
        height.findViewById(R.id.btnSave).performClick();
        TestServer.await(height::isFinishing);
        assertEquals("182", Store.text(user, "Height"));
        InBodyMeGuestActivity inBody = Robolectric.buildActivity(InBodyMeGuestActivity.class).setup().get();
        // The InBody guest screen reads the stored height and shows it with one decimal.
        assertEquals("182.0", ((EditText) inBody.findViewById(R.id.etMeHeight)).getText().toString());
    }

    @Test
    public void passwordChangesOnlyWithTheCurrentPassword() {
        Profile profile = openProfile();
        profile.findViewById(R.id.llProfilePassword).performClick();
        Password password = follow(profile, Password.class);
        ((EditText) password.findViewById(R.id.etBeforePassword)).setText("wrong1");
        ((EditText) password.findViewById(R.id.etAfterPassword)).setText("newpass1");
        ((EditText) password.findViewById(R.id.etAfterPassword2)).setText("newpass1");
        password.findViewById(R.id.btnSave).performClick();
        // A wrong current password shows the notice under that field, and nothing is saved.
        assertTrue(password.findViewById(R.id.tvBeforePasswordNotice).isShown());

        ((EditText) password.findViewById(R.id.etBeforePassword)).setText("secret1");
        ((EditText) password.findViewById(R.id.etAfterPassword2)).setText("newpass2");
        // With the right current password but two different new ones, the notice under the new
        // password shows the incorrect-password text.
        password.findViewById(R.id.btnSave).performClick();
        assertEquals(password.getString(R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_passwrod_incorrect),
                ((TextView) password.findViewById(R.id.tvAfterPasswordNotice)).getText().toString());
        // a space typed after it is no part of the password, as at sign-in
        ((EditText) password.findViewById(R.id.etAfterPassword)).setText("newpass1 ");
        ((EditText) password.findViewById(R.id.etAfterPassword2)).setText("newpass1 ");
        // The trailing space is dropped, so newpass1 is what gets stored.
        password.findViewById(R.id.btnSave).performClick();
        TestServer.await(password::isFinishing);
        assertEquals("newpass1", Store.text(user, "Pwd"));
    }

    @Test
    public void phoneNumberChangesWithTheSentCode() {
        Profile profile = openProfile();
        profile.findViewById(R.id.llProfilePhone).performClick();
        Phone phone = follow(profile, Phone.class);
        ((EditText) phone.findViewById(R.id.etMasterCode)).setText("13912345678");
        phone.findViewById(R.id.btnCheckMobileNumber).performClick();
        // The code area appears once the server has sent a code.
        TestServer.await(() -> phone.findViewById(R.id.ly_auth_code).isShown());
        // sent again a second later: the three minutes start again and go down a second a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        phone.findViewById(R.id.btnCheckMobileNumber).performClick();
        TextView left = phone.findViewById(R.id.tvRemainingTime);
        TestServer.await(() -> left.getText().toString().endsWith(" 3:00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(left.getText().toString().endsWith(" 2:59"));

        // The code the server stored for this number is typed back to confirm it.
        JsonObject sent = TestServer.store().find("auth_numbers", "TelHp", "13912345678");
        ((EditText) phone.findViewById(R.id.etAuthCode)).setText(Store.text(sent, "AuthNumber"));
        phone.findViewById(R.id.btnSendAuth).performClick();
        // The number is saved to the user only once the code matches.
        TestServer.await(() -> "13912345678".equals(Store.text(user, "TelHp")));
    }

    @Test
    public void masterCodeIsSavedWhenTheServerKnowsIt() {
        JsonObject code = new JsonObject();
        // The server knows only this code, written in capitals.
        code.addProperty("Code", "ABCDEFGHIJKLM");
        TestServer.store().insert("master_codes", code);
        Profile profile = openProfile();
        profile.findViewById(R.id.llProfileMasterCode).performClick();
        MasterCode masterCode = follow(profile, MasterCode.class);
        ((EditText) masterCode.findViewById(R.id.etMasterCode)).setText("abcdefghijklx");
        masterCode.findViewById(R.id.btnMasterOk).performClick();
        TestServer.await(() -> masterCode.findViewById(R.id.tvMasterCodeNotice).isShown());
        assertEquals("The master code is incorrect.", ((TextView) masterCode.findViewById(R.id.tvMasterCodeNotice)).getText().toString());
        ((EditText) masterCode.findViewById(R.id.etMasterCode)).setText("abcdefghijklm");
        // The lowercase form of the known code is accepted and stored in the server's capitals, so
        // the check ignores case.
        masterCode.findViewById(R.id.btnMasterOk).performClick();
        TestServer.await(() -> "ABCDEFGHIJKLM".equals(Store.text(user, "MasterCode")));
    }

    @Test
    public void aboNumberFromTheAuthPageIsSaved() throws Exception {
        Profile profile = openProfile();
        profile.findViewById(R.id.llProfileAbo).performClick();
        Abo abo = follow(profile, Abo.class);
        // The auth page answers through the "InBody" JavaScript bridge.
        Object bridge = shadowOf((android.webkit.WebView) abo.findViewById(R.id.webView)).getJavascriptInterface("InBody");
        java.lang.reflect.Method call = bridge.getClass().getMethod("callAndroid", String.class);
        // setAccessible lets reflection call the method even if the bridge class is not public.
        call.setAccessible(true);
        // The number after success: is what the OK button then saves as the ABO number.
        call.invoke(bridge, "success:7788");
        abo.findViewById(R.id.btnAboOk).performClick();
        TestServer.await(abo::isFinishing);
        assertEquals("7788", Store.text(user, "ABONo"));
    }

    @Test
    public void photoIsCroppedAndUploaded() throws Exception {
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        profile.findViewById(R.id.ivProfile).performClick();
        // The popup's gallery button starts a pick intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_challenge_ui_setting_profile_popup_gallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertNotNull(pick);

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        writePng(picture, 40, 20);
        // The picked file's URI comes back as the result, which makes the screen start its crop
        // screen.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        CropImageActivity crop = follow(profile, CropImageActivity.class);
        // The crop view gets its image asynchronously, and cropping before then would have nothing
        // to cut.
        TestServer.await(() -> ((android.widget.ImageView) crop.findViewById(R.id.cropImageView)).getDrawable() != null);
        crop.findViewById(R.id.btn_send).performClick();
        // The cropped bitmap is handed over in a static field of DataShareUtils.
        TestServer.await(() -> DataShareUtils.COMMOM_CROP_BITMAP != null);
        // The 40 by 20 picture yields a 20 by 20 crop.
        assertEquals(20, DataShareUtils.COMMOM_CROP_BITMAP.getWidth());
        assertEquals(20, DataShareUtils.COMMOM_CROP_BITMAP.getHeight());

        // A new profile screen picks up the cropped bitmap and uploads it; the wait ends when the
        // user has a profile image name, and the images table then has a row.
        Robolectric.buildActivity(Profile.class).setup();
        TestServer.await(() -> !Store.text(user, "ProfileImage").isEmpty());
        assertFalse(TestServer.store().where("images", r -> true).isEmpty());
    }

    /** A small real PNG file (solid colour). */
    static void writePng(File file, int w, int h) throws Exception {
        // java.awt runs on the JVM under Robolectric, so the file is written without Android's
        // Bitmap.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Every pixel gets the same RGB value, giving one solid colour.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, 0xC85028);
        // ImageIO encodes the image as PNG into the given file.
        javax.imageio.ImageIO.write(image, "png", file);
    }
}
