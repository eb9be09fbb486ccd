package settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.my_member_body_photo_view.BodyPhotoViewActivity;
import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberVO;
import com.bravimex.accl.bodykey.ui.my_member_recommended_diet.RecommendedDiet;
import com.bravimex.accl.bodykey.ui.my_member_report.BodyPhotoDiaryVO;
import com.bravimex.accl.bodykey.ui.my_member_report.InBodyDataVO;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jalveno.base.common.NemoPreferManager;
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
        m.addProperty("UID", String.valueOf(TestServer.store().nextId()));
        m.addProperty("CoachUID", Store.text(coach, "UID"));
        m.addProperty("Name", name);
        m.addProperty("Gender", "F");
        m.addProperty("Age", "31");
        m.addProperty("Height", "162.0");
        return TestServer.store().insert("members", m);
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private List<JsonObject> myMembers() {
        return TestServer.store().where("members", r -> Store.text(coach, "UID").equals(Store.text(r, "CoachUID")));
    }

    @Test
    public void recommendedDietShowsFoodsAndKeepsTheComment() {
        JsonObject kim = member("Kim");
        String uid = Store.text(kim, "UID");
        JsonObject food = new JsonObject();
        food.addProperty("UID", uid);
        food.addProperty("FoodName", "Rice");
        food.addProperty("FoodQuan", "1 bowl");
        food.addProperty("MealTime", "B");
        TestServer.store().insert("recommended_foods", food);
        NemoPreferManager.setSelectedUID(RuntimeEnvironment.getApplication(), uid);

        RecommendedDiet diet = Robolectric.buildActivity(RecommendedDiet.class).setup().get();
        RecyclerView breakfast = diet.findViewById(R.id.recyclerViewB);
        TestServer.await(() -> breakfast.getAdapter().getItemCount() == 1);
        ((EditText) diet.findViewById(R.id.etComment)).setText("Less salt");
        diet.findViewById(R.id.btn_common_ui_header_back).performClick();
        TestServer.await(diet::isFinishing);
        assertEquals("Less salt", Store.text(TestServer.store().find("recommended_comments", "UID", uid), "Comment"));
    }

    @Test
    public void bodyPhotoViewSkipsEmptySlots() {
        BodyPhotoDiaryVO diary = new BodyPhotoDiaryVO();
        diary.BodyPhotoImage1 = "/Upload/MyMember/1.jpg";
        diary.BodyPhotoImage2 = "";
        diary.BodyPhotoImage3 = "/Upload/MyMember/3.jpg";
        diary.BodyPhotoImage4 = "";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BodyPhotoViewActivity.class);
        intent.putExtra("BODY_PHOTO_DIARY", diary);
        intent.putExtra("SELECTED_BODY_PHOTO", 2);
        BodyPhotoViewActivity view = Robolectric.buildActivity(BodyPhotoViewActivity.class, intent).setup().get();
        assertFalse(view.isFinishing());
        view.findViewById(R.id.imgPrev).performClick();
        view.findViewById(R.id.imgPrev).performClick();
        assertFalse(view.findViewById(R.id.imgPrev).isShown());
        assertTrue(view.findViewById(R.id.imgNext).isShown());
    }

    private static InBodyDataVO inBody(String datetime, String wt, String pbf) {
        InBodyDataVO vo = new InBodyDataVO();
        vo.Datetime = datetime;
        vo.EQUIP = "H20B";
        vo.WT = wt;
        vo.Pbf = pbf;
        return vo;
    }
}
