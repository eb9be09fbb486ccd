/*
 * Robolectric tests of the member screens of a signed-in coach, run against an in-process test
 * server whose store the tests seed directly and read back. Member rows inserted through member
 * are tied to the coach's UID, so the member list, the report and myMembers see them. Screens are
 * chained with follow, which builds the next screen from the intent the previous one started.
 * Results from child screens are handed back by hand through receiveResult. Server calls and image
 * loads finish later, so each step that depends on them polls with TestServer.await; started and
 * position serve the food flow that the dashboard's food download and food screen drive.
 */
package settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.maindash.DBdownloadActivity;
import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.bravimex.accl.bodykey.ui.my_member_add_new_member.AddNewMember;
import com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing.BodyPhotoSharingActivity;
import com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing.BodyPhotoSharingImageActivity;
import com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing.BodyPhotoSharingSelectInBodyActivity;
import com.bravimex.accl.bodykey.ui.my_member_body_photo_view.BodyPhotoViewActivity;
import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberList;
import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberVO;
import com.bravimex.accl.bodykey.ui.my_member_recommended_diet.RecommendedDiet;
import com.bravimex.accl.bodykey.ui.my_member_report.BodyPhotoDiaryVO;
import com.bravimex.accl.bodykey.ui.my_member_report.InBodyDataVO;
import com.bravimex.accl.bodykey.ui.my_member_report.MemberReportActivity;
import com.bravimex.accl.bodykey2019.R;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jalveno.base.interfaces.Food;
import jalveno.nutrition.main.FoodMainActivity;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {
    static {
        TestServer.start();
    }

    private JsonObject coach;

    @Before
    public void signIn() {
        coach = SignedIn.user(RuntimeEnvironment.getApplication());
    }

    private JsonObject member(String name) {
        JsonObject m = new JsonObject();
        // A fresh id from the store keeps each inserted member's UID distinct.
        m.addProperty("UID", String.valueOf(TestServer.store().nextId()));
        // Linking to the signed-in coach's UID is what puts the member in that coach's list and in
        // myMembers.
        m.addProperty("CoachUID", Store.text(coach, "UID"));
        m.addProperty("Name", name);
        m.addProperty("Gender", "F");
        m.addProperty("Age", "31");
        m.addProperty("Height", "162.0");
        return TestServer.store().insert("members", m);
    }

    /**
     * Takes the oldest started intent not yet taken from the given screen, checks that it targets
     * the expected class, and builds that screen through setup with it; it fails if the screen
     * started something else first.
     */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens the InBody choice from the sharing screen's text and taps the given row. */
    private BodyPhotoSharingSelectInBodyActivity chooseInBody(Activity sharing, int textId, int row) {
        sharing.findViewById(textId).performClick();
        BodyPhotoSharingSelectInBodyActivity select = follow(sharing, BodyPhotoSharingSelectInBodyActivity.class);
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // Robolectric does not lay views out by itself, and a RecyclerView has no child rows until
        // it is measured and laid out, so getChildAt would return null without these two calls;
        // the 1000 by 2000 size leaves room for the rows used here.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row is a zero-based position among the laid-out child rows.
        list.getChildAt(row).findViewById(R.id.imgSelectedInBody).performClick();
        return select;
    }

    /**
     * Filters the stored members by the coach's UID, so counts include only rows inserted for this
     * coach.
     */
    private List<JsonObject> myMembers() {
        return TestServer.store().where("members", r -> Store.text(coach, "UID").equals(Store.text(r, "CoachUID")));
    }

    @Test
    public void newMemberNeedsThePolicyAgreement() {
        member("Kim");
        MyMemberList list = Robolectric.buildActivity(MyMemberList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The list loads from the server, so the test waits for the one seeded member before going
        // on.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1);

        list.findViewById(R.id.btnAddNewMember).performClick();
        AddNewMember add = follow(list, AddNewMember.class);
        ((EditText) add.findViewById(R.id.etName)).setText("Park");
        add.findViewById(R.id.tvMale).performClick();
        ((EditText) add.findViewById(R.id.etAge)).setText("40");
        ((EditText) add.findViewById(R.id.etHeight)).setText("175");
        add.findViewById(R.id.btnSave).performClick();
        // Without the policy ticked, save shows a dialog and stores nothing: the coach still has
        // one member.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, myMembers().size());

        // Ticking the agreement is the only change before the second save, which then creates the
        // member.
        add.findViewById(R.id.imgAgree).performClick();
        add.findViewById(R.id.btnSave).performClick();
        TestServer.await(add::isFinishing);
        // The caller gets RESULT_OK, and the store now holds two members for this coach.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(2, myMembers().size());
        JsonObject park = TestServer.store().find("members", "Name", "Park");
        // Tapping the male choice stores gender M, and the typed height 175 is stored as 175.0.
        assertEquals("M", Store.text(park, "Gender"));
        assertEquals("175.0", Store.text(park, "Height"));
    }

    /** The report of the coach's only member, opened from the member list. */
    private MemberReportActivity report() {
        MyMemberList list = Robolectric.buildActivity(MyMemberList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits for the single member, then lays the list out so that its first row exists as a
        // child view to click.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.getChildAt(0).performClick();
        return follow(list, MemberReportActivity.class);
    }

    @Test
    public void memberPictureIsUploadedAndShownFromTheServer() throws Exception {
        MyMemberList list = Robolectric.buildActivity(MyMemberList.class).setup().get();
        list.findViewById(R.id.btnAddNewMember).performClick();
        AddNewMember add = follow(list, AddNewMember.class);
        add.findViewById(R.id.ivProfile).performClick();
        // The picture popup's gallery button starts a pick intent, which is taken next and
        // answered with a file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_challenge_ui_setting_profile_popup_gallery).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "member.png");
        // A 40 by 20 PNG written to the cache directory is returned as the picked image's URI.
        ProfileTest.writePng(picture, 40, 20);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Receiving the picked image makes the screen start the cropper, whose intent is built
        // into a real crop activity.
        Intent crop = shadowOf(add).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Robolectric does not pass results between separately built activities, so the cropper's
        // result code and intent are handed back by hand.
        shadowOf(add).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ((EditText) add.findViewById(R.id.etName)).setText("Park");
        add.findViewById(R.id.tvMale).performClick();
        ((EditText) add.findViewById(R.id.etAge)).setText("40");
        ((EditText) add.findViewById(R.id.etHeight)).setText("175");
        add.findViewById(R.id.imgAgree).performClick();
        add.findViewById(R.id.btnSave).performClick();
        TestServer.await(add::isFinishing);

        // the list shows the picture that the server serves
        MyMemberList again = Robolectric.buildActivity(MyMemberList.class).setup().get();
        RecyclerView rows = again.findViewById(R.id.recyclerView);
        // Only the new member belongs to this coach, so the list waits for one row.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 1);
        // frames are drawn as time goes by (Glide waits for the row's size)
        TestServer.await(() -> {
            // Each poll advances the main looper by 50 ms so that layout and Glide's callbacks
            // run; the row's image view holds a GlideDrawable only once the served picture has
            // loaded.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return rows.getChildCount() == 1 && ((ImageView) rows.getChildAt(0).findViewById(R.id.imgProfile)).getDrawable() instanceof GlideDrawable;
        });
    }

    @Test
    public void memberReportShowsInBodyAndProgressPages() {
        JsonObject kim = member("Kim");
        String uid = Store.text(kim, "UID");
        // Two results for the same member, each row holding the time, weight and body-fat values
        // that the report lists.
        for (String[] r : new String[][]{{"20261101093000", "63.0", "27.5"}, {"20261201093000", "61.5", "26.0"}}) {
            JsonObject row = new JsonObject();
            row.addProperty("UID", uid);
            row.addProperty("Datetimes", r[0]);
            row.addProperty("WT", r[1]);
            row.addProperty("PBF", r[2]);
            row.addProperty("Type", "H20B");
            TestServer.store().insert("inbody", row);
        }
        JsonObject photos = new JsonObject();
        photos.addProperty("UID", uid);
        // Only the first body-photo slot is filled, so the first photo view is the one with a
        // picture.
        photos.addProperty("BodyPhotoImage1", "1.jpg");
        TestServer.store().insert("body_photos", photos);

        MemberReportActivity report = report();
        assertEquals("Kim", ((TextView) report.findViewById(R.id.tvName)).getText().toString());

        // InBody page: the member's results; progress page: the body photo diary.
        RecyclerView results = report.findViewById(R.id.recyclerView);
        // The adapter is set only when the results arrive, so it is checked for null before its
        // count of two.
        TestServer.await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
        View photo1 = report.findViewById(R.id.imgBodyPhoto1);
        // Clicks before the photo has loaded bring no popup with a view button, so the click is
        // repeated on each poll until one does.
        TestServer.await(() -> {
            photo1.performClick();
            return ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_challenge_ui_setting_profile_popup_view).isShown();
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_challenge_ui_setting_profile_popup_view).performClick();
        Intent view = shadowOf(report).getNextStartedActivity();
        assertEquals(BodyPhotoViewActivity.class.getName(), view.getComponent().getClassName());
        // The first slot is passed as the zero-based index 0.
        assertEquals(0, view.getIntExtra("SELECTED_BODY_PHOTO", -1));

        photo1.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_challenge_ui_setting_profile_popup_delete).performClick();
        // The delete goes through the server, and the wait ends once the first slot of the stored
        // photo row is an empty string.
        TestServer.await(() -> "".equals(Store.text(photos, "BodyPhotoImage1")));
    }

    @Test
    public void recommendedFoodIsListedAndTheCommentKept() {
        // a food of the server's food DB, which the dashboard downloads at its first start
        JsonObject oats = new JsonObject();
        // Alternating column names and values of one food row, in the shape the dashboard
        // downloads.
        String[] columns = {"FoodName", "Oatmeal", "UnitDetail", "1 bowl", "SN", "901", "FoodCode", "F901", "FoodGroup", "1",
                "Category", "1", "MakerCode", "0", "DBVersion", "1", "UnitFac", "1", "Unit", "bowl", "Weight", "200",
                "Kcal", "150", "Car", "27", "Pro", "5", "Fat", "3", "SaveCnt", "0", "IsLocal", "0", "UpdateDate", "2026-01-01"};
        // Steps by two so that each name is paired with the value after it.
        for (int i = 0; i < columns.length; i += 2) oats.addProperty(columns[i], columns[i + 1]);
        TestServer.store().insert("foods", oats);
        String uid = Store.text(member("Kim"), "UID");
        MainDashActivity dash = Robolectric.buildActivity(MainDashActivity.class).setup().get();
        // The dashboard starts the download screen once it is up; started waits for that intent
        // and the screen is built from it.
        DBdownloadActivity download = Robolectric.buildActivity(DBdownloadActivity.class, started(dash, DBdownloadActivity.class)).setup().get();
        // The download must finish so that the food is in the app's local food DB before the food
        // screen searches it.
        TestServer.await(download::isFinishing);

        MemberReportActivity report = report();
        report.findViewById(R.id.imgRecommendDiet).performClick();
        RecommendedDiet diet = follow(report, RecommendedDiet.class);
        // The wait ends when the diet screen's loading dialog has been dismissed while the screen
        // is still open.
        TestServer.await(() -> !diet.isFinishing() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        diet.findViewById(R.id.imgAddB).performClick();
        // The food screen is built from the first food-screen intent found among the dashboard's
        // started activities.
        FoodMainActivity food = Robolectric.buildActivity(FoodMainActivity.class, started(dash, FoodMainActivity.class)).setup().get();
        // The list fills asynchronously, and position returns -1 until the downloaded food is in
        // it.
        TestServer.await(() -> position(food, "Oatmeal") >= 0);
        ListView found = food.findViewById(R.id.listView);
        int at = position(food, "Oatmeal");
        // performItemClick needs a row view, so one is made from the adapter for the found
        // position.
        found.performItemClick(found.getAdapter().getView(at, null, found), at, at);
        // The kcal text exists and reads digits followed by kcal only once the food's details have
        // loaded, which the add button needs.
        TestServer.await(() -> food.findViewById(R.id.tvSelectFoodKcal) != null
                && ((TextView) food.findViewById(R.id.tvSelectFoodKcal)).getText().toString().matches("\\d+kcal"));
        food.findViewById(R.id.btnSelectFoodAdd).performClick();

        RecyclerView breakfast = diet.findViewById(R.id.recyclerViewB);
        // The added food shows up as the single row of the breakfast list.
        TestServer.await(() -> breakfast.getAdapter().getItemCount() == 1);
        ((EditText) diet.findViewById(R.id.etComment)).setText("Less salt");
        // Leaving through the header back button saves the comment to the server, where it is
        // looked up by the member's UID.
        diet.findViewById(R.id.btn_common_ui_header_back).performClick();
        TestServer.await(diet::isFinishing);
        assertEquals("Less salt", Store.text(TestServer.store().find("recommended_comments", "UID", uid), "Comment"));

        // the system back key keeps an edited comment too
        report.findViewById(R.id.imgRecommendDiet).performClick();
        RecommendedDiet again = follow(report, RecommendedDiet.class);
        EditText comment = again.findViewById(R.id.etComment);
        // The reopened screen loads the saved comment, so the field is filled before it is edited.
        TestServer.await(() -> "Less salt".equals(comment.getText().toString()));
        comment.setText("No sugar");
        // The system back key must save the edited comment as well.
        again.onBackPressed();
        TestServer.await(() -> "No sugar".equals(Store.text(TestServer.store().find("recommended_comments", "UID", uid), "Comment")));
    }

    /** The intent with which the screen opens the given one, once it does (the screens it opened before are passed over). */
    private static Intent started(Activity from, Class<?> type) {
        // A one-element array lets the lambda set the result, since captured locals must be
        // effectively final.
        Intent[] found = {null};
        TestServer.await(() -> {
            // Each poll advances the main looper by 100 ms so that delayed starts happen, then
            // drains the started intents: ones for other screens are taken and dropped, and the
            // loop stops at the first match.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null; next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Where the food list of the food screens shows the named food, or -1. */
    private static int position(FoodMainActivity food, String name) {
        ListView list = food.findViewById(R.id.listView);
        // The screen may not have its list or adapter yet, and either one missing counts as not
        // found.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Food items are compared, by exact name, and the first match wins.
            if (item instanceof Food && name.equals(((Food) item).getFoodName())) return i;
        }
        return -1;
    }

    @Test
    public void bodyPhotoViewSkipsEmptySlots() {
        BodyPhotoDiaryVO diary = new BodyPhotoDiaryVO();
        // Slots one and three hold photos, and slots two and four are empty.
        diary.BodyPhotoImage1 = "1.jpg";
        diary.BodyPhotoImage2 = "";
        diary.BodyPhotoImage3 = "3.jpg";
        diary.BodyPhotoImage4 = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyPhotoViewActivity.class);
        intent.putExtra("BODY_PHOTO_DIARY", diary);
        // Index 2 is the zero-based third slot, which holds a photo.
        intent.putExtra("SELECTED_BODY_PHOTO", 2);
        BodyPhotoViewActivity view = Robolectric.buildActivity(BodyPhotoViewActivity.class, intent).setup().get();
        assertFalse(view.isFinishing());
        view.findViewById(R.id.imgPrev).performClick();
        view.findViewById(R.id.imgPrev).performClick();
        // Back at the first photo there is no earlier filled slot, so prev is hidden while next
        // stays shown.
        assertFalse(view.findViewById(R.id.imgPrev).isShown());
        assertTrue(view.findViewById(R.id.imgNext).isShown());
    }

    @Test
    public void bodyPhotoSharingWithAChosenInBodyResult() {
        MyMemberVO kim = new MyMemberVO();
        kim.UID = "9";
        kim.Name = "Kim";
        ArrayList<InBodyDataVO> results = new ArrayList<>();
        // Results are listed newest first, so the oldest is last.
        results.add(inBody("20261210090000", "60.5", "25.0"));
        results.add(inBody("20261101090000", "63.0", "27.5"));
        results.add(inBody("20261001090000", "64.0", "28.0"));
        BodyPhotoDiaryVO diary = new BodyPhotoDiaryVO();
        diary.BodyPhotoImage1 = "1.jpg";
        diary.BodyPhotoImage2 = "2.jpg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyPhotoSharingActivity.class);
        intent.putExtra("MEMBER_DATA", kim);
        intent.putExtra("INBODY_DATA", results);
        intent.putExtra("BODY_PHOTO_DIARY", diary);
        BodyPhotoSharingActivity sharing = Robolectric.buildActivity(BodyPhotoSharingActivity.class, intent).setup().get();

        // The "before" result is the oldest at first; the member chooses the middle one instead.
        BodyPhotoSharingSelectInBodyActivity select = chooseInBody(sharing, R.id.tvBeforeInBodyText, 1);
        select.findViewById(R.id.btn_common_ui_header_back).performClick();
        // The header back button sets the chosen result, which is delivered to the sharing screen
        // by hand against the intent that started the chooser.
        shadowOf(sharing).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The value reads the weight with kg, a comma, then the body fat with %.
        assertEquals("63.0kg, 27.5%", ((TextView) sharing.findViewById(R.id.tvBeforeInBodyValue)).getText().toString());

        sharing.findViewById(R.id.imgBeforeRadio1).performClick();
        // Before uses the first photo and after uses the second.
        sharing.findViewById(R.id.imgAfterRadio2).performClick();
        sharing.findViewById(R.id.btnShow).performClick();
        BodyPhotoSharingImageActivity image = follow(sharing, BodyPhotoSharingImageActivity.class);
        // After defaults to the newest result: 60.5 minus 63.0 gives -2.5kg, and 25.0 minus 27.5
        // gives -2.5%.
        assertEquals("-2.5kg", ((TextView) image.findViewById(R.id.tvWeightValue)).getText().toString());
        assertEquals("-2.5%", ((TextView) image.findViewById(R.id.tvPBFValue)).getText().toString());
        image.findViewById(R.id.btnSave).performClick();
        // Saving opens a system chooser to share the image.
        Intent share = shadowOf(image).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        // the system back key hands the choice back too
        BodyPhotoSharingSelectInBodyActivity after = chooseInBody(sharing, R.id.tvAfterInBodyText, 2);
        after.onBackPressed();
        // Here the result code is also taken from the screen, so the back key must end it with a
        // result and the chosen data.
        shadowOf(sharing).receiveResult(after.getIntent(), shadowOf(after).getResultCode(), shadowOf(after).getResultIntent());
        assertEquals("64.0kg, 28.0%", ((TextView) sharing.findViewById(R.id.tvAfterInBodyValue)).getText().toString());
    }

    /**
     * Builds one InBody result with the given time, weight and body fat and a fixed equipment
     * type.
     */
    private static InBodyDataVO inBody(String datetime, String wt, String pbf) {
        InBodyDataVO vo = new InBodyDataVO();
        vo.Datetime = datetime;
        vo.EQUIP = "H20B";
        vo.WT = wt;
        vo.Pbf = pbf;
        return vo;
    }
}
