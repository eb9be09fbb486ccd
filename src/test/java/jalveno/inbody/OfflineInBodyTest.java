package jalveno.inbody;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jalveno.base.database.OfflineInBodyDB;
import jalveno.base.interfaces.OfflineInBodyVO;
import jalveno.base.network.InbodyMainUrl;
import jalveno.inbody.main.InBodyDialMeGuestActivity;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;

/** A result the server did not take is kept in OfflineInBodyDB and sent when the user next leaves an InBody test screen. */
@RunWith(RobolectricTestRunner.class)
public class OfflineInBodyTest {
    static {
        TestServer.start();
    }

    @Test
    public void keptResultIsUploadedLater() throws Exception {
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        // what the InBody screens keep when the server's answer is not a success
        JSONObject input = new JSONObject().put("UID", uid).put("InutHT", "175.0").put("InutWT", "68.2")
                .put("InutPBF", "18.0").put("InutSMM", "31.0").put("InutLevel", "6").put("Type", "H20B")
                .put("Datetimes", "20261215073000").put("Etc", "");
        OfflineInBodyDB db = new OfflineInBodyDB(RuntimeEnvironment.getApplication());
        db.addAnInBodyDataByOffline(new OfflineInBodyVO("20261215073000", InbodyMainUrl.UrlSetJsonToManualInputH20(), input.toString()));
        assertEquals(1, db.getInBodyDataList().size());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), InBodyDialMeGuestActivity.class)
                .putExtra("prevHT", "0.0").putExtra("prevWT", "0.0").putExtra("prevPBF", "0.0")
                .putExtra("prevSMM", "0.0").putExtra("prevVFALevel", "0");
        Robolectric.buildActivity(InBodyDialMeGuestActivity.class, open).setup().pause().stop();
        Run.until(() -> db.getInBodyDataList().isEmpty());
        List<JsonObject> saved = TestServer.store().where("inbody", r -> uid.equals(r.get("UID").getAsString()));
        assertEquals(1, saved.size());
        assertEquals("68.2", saved.get(0).get("WT").getAsString());
        assertEquals("20261215073000", saved.get(0).get("Datetimes").getAsString());
    }
}
