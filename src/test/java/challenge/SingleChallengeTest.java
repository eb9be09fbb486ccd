/*
 * Covers the single challenge, and the photo upload on the star-challenge playing screen, against
 * the stub server. One test joins from the description, finds the member on the playing list,
 * reads the ranking after a rebuild, and records a before weight that the completion screen then
 * shows. Another checks that a playing row shows the sums and differences of two uploads. A third
 * opens a ranked member's approved before photo from the profile dialog. The last sends a gallery
 * picture through the crop screen, once cancelled and once confirmed. nickNames maps the playing
 * list's adapter items to nicknames in row order.
 */
package challenge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.ui.rank.ChallengeProfileDialog;
import jalveno.challenge.ui.rank.ChallengeProfilePhotoView;
import jalveno.challenge.ui.rank.ChallengeSingleRanking;
import jalveno.challenge.ui.single.ChallengeSingleComplete;
import jalveno.challenge.ui.single.ChallengeSingleDescription;
import jalveno.challenge.ui.single.ChallengeSinglePlaying;
import jalveno.challenge.ui.single.WeightControl;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The single challenge: description, joining, playing, ranking, and the weight shown with the photos. */
@RunWith(RobolectricTestRunner.class)
public class SingleChallengeTest {
    static {
        TestServer.start();
    }

    @Test
    public void joinPlayRankAndRecordTheWeight() throws Exception {
        JsonObject user = signIn("solo");
        JsonObject single = challenge("SINGLE");
        String id = Store.text(single, "ChallengeID");
        ChallengeSingleDescription description = open(ChallengeSingleDescription.class, info(single));
        assertEquals("Single challenge", text(description, R.id.tv_main_ui_challengeinfo_title));

        click(description, R.id.btn_main_ui_challengeinfo_join);
        clickInDialog(R.id.btn_popup_twobutton_ok);
        // Confirming must write the membership and close the description. The playing screen taken
        // next is the one the description started.
        TestServer.await(() -> member(single, user) != null && description.isFinishing());

        ChallengeSinglePlaying playing = next(description, ChallengeSinglePlaying.class);
        ListView members = (ListView) playing.findViewById(R.id.listView);
        TestServer.await(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        assertTrue(nickNames(members).contains("solo"));

        Intent rankIntent = new Intent(RuntimeEnvironment.getApplication(), ChallengeSingleRanking.class)
                .putExtra("ChallengeID", id).putExtra("ChallengeType", "BodyFatLost");
        // the phone is turned on the ranking, which is built again from its saved state
        ChallengeSingleRanking ranking = Robolectric.buildActivity(ChallengeSingleRanking.class, rankIntent).setup().recreate().get();
        TestServer.await(() -> "solo".equals(text(ranking, R.id.tvMyName)));
        // The rank text must consist of two or more digits.
        assertTrue(text(ranking, R.id.tvMyRank).matches("\\d{2,}"));

        Intent weightIntent = new Intent(RuntimeEnvironment.getApplication(), WeightControl.class)
                .putExtra("TYPE", "Before").putExtra("WEIGHT", "").putExtra("PBF", "").putExtra("CHALLENGE_ID", id);
        WeightControl weight = open(WeightControl.class, weightIntent);
        ((EditText) weight.findViewById(R.id.etWeight)).setText("70.5");
        // Leaving by the header's back button is what saves the typed weight. The screen must
        // close before the completion screen is opened.
        click(weight, R.id.btn_common_ui_header_back);
        TestServer.await(weight::isFinishing);

        // The completion screen reuses the playing screen's intent, so it receives the same
        // challenge data.
        ChallengeSingleComplete complete = open(ChallengeSingleComplete.class, playing.getIntent());
        TestServer.await(() -> text(complete, R.id.tvBeforeBody).contains("70.5"));
    }

    @Test
    public void playingShowsTheFiguresUploadedInTheChallenge() throws Exception {
        JsonObject user = signIn("fit");
        joined(challenge("SINGLE"), user, "START");
        // The row shows differences and sums of these two uploads. Body fat is 26.5 - 28.0 = -1.5,
        // weight 78.5 - 80.0 = -1.5, steps 5000 + 7000 = 12000, and calories 200 + 150 = 350.
        uploaded(user, -6, 5000, "80.0", "28.0", 200);
        uploaded(user, -1, 7000, "78.5", "26.5", 150);
        ChallengeSinglePlaying playing = open(ChallengeSinglePlaying.class, serverInfo("SINGLE"));
        ListView members = (ListView) playing.findViewById(R.id.listView);
        TestServer.await(() -> members.getAdapter() != null && nickNames(members).contains("fit"));
        // The row position comes from nickNames, whose order matches the adapter's. The view is
        // built directly from the adapter.
        android.view.View row = members.getAdapter().getView(nickNames(members).indexOf("fit"), null, members);
        assertEquals("-1.5", ((TextView) row.findViewById(R.id.tvBodyFatLost)).getText().toString());
        assertEquals("-1.5", ((TextView) row.findViewById(R.id.tvWeightLoss)).getText().toString());
        assertEquals("12000", ((TextView) row.findViewById(R.id.tvSteps)).getText().toString());
        assertEquals("350", ((TextView) row.findViewById(R.id.tvCaloriesBurnt)).getText().toString());
        // The screen's team totals are expected to equal this row's figures here.
        assertEquals("12000", text(playing, R.id.tvTeamSteps));
        assertEquals("-1.5", text(playing, R.id.tvTeamBodyFatLost));
    }

    /** A member's approved before photo opens from the ranking's profile, in the photo viewer. */
    @Test
    public void aRankedMembersPhotoOpensInThePhotoViewer() throws Exception {
        JsonObject single = challenge("SINGLE");
        JsonObject poser = member("poser");
        joined(single, poser, "START");
        // A blank 30 by 40 RGB image is encoded as PNG, then Base64, the form the photos row holds
        // in Image.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(30, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        JsonObject photo = new JsonObject(); // uploaded from the poser's phone (SetMyPhoto_CN) and approved
        photo.addProperty("ChallengeID", Store.text(single, "ChallengeID"));
        photo.addProperty("UID", Store.text(poser, "UID"));
        photo.addProperty("Type", "BeforeImage");
        photo.addProperty("Image", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
        store().insert("photos", photo);
        // viewer is the signed-in member who opens the ranking, while poser joined earlier and
        // owns the photo.
        joined(single, signIn("viewer"), "START");

        Intent rankIntent = new Intent(RuntimeEnvironment.getApplication(), ChallengeSingleRanking.class)
                .putExtra("ChallengeID", Store.text(single, "ChallengeID")).putExtra("ChallengeType", "BodyFatLost");
        ChallengeSingleRanking ranking = open(ChallengeSingleRanking.class, rankIntent);
        ListView list = (ListView) ranking.findViewById(R.id.lv_challenge_ui_rank_list);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int at = 0;
        while (!"poser".equals(((jalveno.challenge.base.vo.SingleRankVO) list.getAdapter().getItem(at)).getNickName())) at++;
        list.getAdapter().getView(at, null, list).findViewById(R.id.ivProfile).performClick();
        android.app.Dialog profile = null;
        // Keeps the last ChallengeProfileDialog among the shown dialogs. It is copied into a final
        // local below so the lambda can read it.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (d instanceof ChallengeProfileDialog) profile = d;
        android.app.Dialog shown = profile;
        // the member's photos have arrived (the "no picture" text goes) and the before photo is shown
        TestServer.await(() -> shown.findViewById(R.id.tvNoImage).getVisibility() == android.view.View.GONE
                && shown.findViewById(R.id.layoutBefore).getVisibility() == android.view.View.VISIBLE);
        profile.findViewById(R.id.layoutBefore).performClick();
        ChallengeProfilePhotoView viewer = next(ranking, ChallengeProfilePhotoView.class);
        // The viewer's title must be the challenge_single_playing_my_photo_2 string.
        assertEquals(viewer.getString(R.string.challenge_single_playing_my_photo_2), text(viewer, R.id.tvTitle));
        // Here TestServer.start() yields the server's base address, and the IMAGE extra must be a
        // URL under its Photo path.
        assertTrue(viewer.getIntent().getStringExtra("IMAGE").startsWith(TestServer.start() + "/Challenge/Photo?"));
    }

    /** The challenge's photo tab, after a turn of the phone: Back on the crop screen sends nothing; a crop sends the photo. */
    @Test
    public void aCancelledCropSendsNothingAndACropSendsThePhoto() throws Exception {
        JsonObject user = signIn("snapper");
        joined(challenge("SINGLE"), user, "START");
        ChallengeStarChallengePlaying playing = Robolectric.buildActivity(ChallengeStarChallengePlaying.class, new Intent(RuntimeEnvironment
                .getApplication(), ChallengeStarChallengePlaying.class).putExtra("DATA", serverInfo("SINGLE"))).setup().recreate().get(); // turned
        TestServer.settled();
        click(playing, R.id.ll_tab_b);
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "before.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        // A sent photo is a photos row for this member with Type BeforeImage1 and a non-empty
        // Image.
        java.util.function.Predicate<JsonObject> sent = p -> Store.text(user, "UID").equals(Store.text(p, "UID"))
                && "BeforeImage1".equals(Store.text(p, "Type")) && !Store.text(p, "Image").isEmpty();
        // The cancelled pass runs first, so a row found in the second pass can only come from the
        // confirmed crop.
        for (boolean cancel : new boolean[]{true, false}) {
            click(playing, R.id.imgBeforeImage1);
            clickInDialog(R.id.btnGallery);
            // Choosing the gallery starts a picker. Its result is faked with the cached PNG's file
            // URI, after which the screen starts the crop activity read next.
            Intent pick = shadowOf(playing).getNextStartedActivity();
            shadowOf(playing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            Intent crop = shadowOf(playing).getNextStartedActivity();
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            if (cancel) cropper.onBackPressed();
            else ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
            // Whatever result the crop activity set, cancelled or cropped, is delivered back to
            // the playing screen.
            shadowOf(playing).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            TestServer.settled();
            // A photo row must exist after the crop and must not exist after the cancel.
            assertEquals(!cancel, !store().where("photos", sent).isEmpty());
        }
    }

    private static java.util.List<String> nickNames(ListView members) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Casts each adapter item to ChallengeInfoMemberVO, so a name's list index equals its
        // adapter position.
        for (int i = 0; i < members.getAdapter().getCount(); i++) names.add(((ChallengeInfoMemberVO) members.getAdapter().getItem(i)).getNickName());
        return names;
    }
}
