/*
 * Checks InBodyTestLogActivity against two stored results for one member. The list loads them from
 * the server newest first. Deleting the first row after confirmation removes it from both the list
 * and the server, and clicking the remaining row opens that result by its Datetimes.
 */
package jalveno.inbody.main.result;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The InBody test log lists the saved results, newest first; a result can be deleted or opened. */
@RunWith(RobolectricTestRunner.class)
public class InBodyTestLogTest {
    static {
        TestServer.start();
    }

    @Test
    public void listsDeletesAndOpensSavedResults() {
        String uid = InBodyUser.signedIn("M", "1990-01-01", "175");
        TestServer.store().insert("inbody", InBodyUser.result(uid, "20261201080000", "H20B", "72.0", "21.0"));
        // Its later Datetimes must put this Band row first in the list.
        TestServer.store().insert("inbody", InBodyUser.result(uid, "20261210080000", "Band", "71.0", "20.0"));

        InBodyTestLogActivity screen = Robolectric.buildActivity(InBodyTestLogActivity.class).setup().visible().get();
        ListView list = screen.findViewById(R.id.listView);
        Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        // Everything but digits and dots is stripped, so unit text around the weight does not
        // affect the comparison.
        assertEquals("71.0", ((TextView) newest.findViewById(R.id.tvWeight)).getText().toString().replaceAll("[^0-9.]", ""));

        // The delete asks for confirmation, which is accepted on the dialog's positive button.
        newest.findViewById(R.id.btnDeleteInBody).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until(() -> list.getAdapter().getCount() == 1);
        // The server copy is deleted too, leaving only the older H20B row.
        assertEquals(1, TestServer.store().where("inbody", r -> uid.equals(r.get("UID").getAsString())).size());

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The one row left is the older result, so its Datetimes must reach the opened screen.
        assertEquals("20261201080000", opened.getStringExtra("Datetimes"));
    }
}
