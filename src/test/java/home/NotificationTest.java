/*
 * Runs the notices screen against notices seeded for the signed-in member plus one for another
 * UID. It checks the list order and date format, filtering by type through the spinner, and
 * deleting a notice on the server and in the list. It also checks that picking a photo notice
 * finishes the screen with MODE SINGLE as its result. After each change the looper is run and the
 * test server allowed to settle before the adapter is read again.
 */
package home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.bravimex.accl.bodykey.ui.notification.Notification;
import com.bravimex.accl.bodykey2019.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    static {
        TestServer.start();
    }

    @Test
    public void listsFiltersDeletesAndOpensNotices() {
        Context context = RuntimeEnvironment.getApplication();
        HomeSession.signIn("n1");
        Store store = TestServer.store();
        store.insert("notices", HomeSession.row("NoticeID", "11", "UID", "n1", "NoticeType", "TEAM", "NickName", "Coach", "Message", "Your team moved up", "NoticeDate", "2026-12-01 10:00:00", "Link", ""));
        store.insert("notices", HomeSession.row("NoticeID", "12", "UID", "n1", "NoticeType", "NOTICE", "NickName", "BodyKey", "Message", "New photo", "NoticeDate", "2026-12-02 09:30:00", "Link", "PHOTO"));
        // Notice 13 belongs to another UID, which is why the list is expected to hold 2 rows and
        // not 3.
        store.insert("notices", HomeSession.row("NoticeID", "13", "UID", "other", "NoticeType", "TEAM", "Message", "not mine", "NoticeDate", "2026-12-03 09:30:00", "Link", ""));

        Notification activity = Robolectric.buildActivity(Notification.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_challenge_ui_notification_list);
        HomeSession.frames();
        // The adapter reaches 2 rows only after the server's answer has been handled, so the count
        // is polled.
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // The newest first; the date is shown in the app's pattern.
        list.measure(0, 0);
        // Measuring and laying out the list gives it a size before rows are built with getView.
        list.layout(0, 0, 1080, 1920);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("New photo", ((android.widget.TextView) first.findViewById(R.id.tv_challenge_ui_notification_adapter_message)).getText().toString());
        // The server's dashes in the date become dots, while the time part is kept as it is.
        assertEquals("2026.12.02 09:30:00", ((android.widget.TextView) first.findViewById(R.id.tv_challenge_ui_notification_adapter_date)).getText().toString());

        // Filtering by type asks the server again.
        Spinner type = activity.findViewById(R.id.spNotificationType);
        // Of the member's two notices only notice 11 is TEAM, so one row is expected after the
        // filter.
        type.setSelection(2); // TEAM
        HomeSession.frames();
        TestServer.settled(); // a selection may ask more than once
        assertEquals(1, list.getAdapter().getCount());

        // Deleting removes the notice on the server and from the list.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.btn_challenge_ui_notification_adapter_delete).performClick();
        TestServer.await(() -> list.getAdapter().getCount() == 0);
        // where returns the stored rows matching the test, so a size of 0 shows notice 11 is gone
        // from the store.
        assertEquals(0, store.where("notices", n -> "11".equals(Store.text(n, "NoticeID"))).size());

        // A photo notice hands MODE SINGLE back to the dashboard.
        type.setSelection(0); // ALL
        HomeSession.frames();
        TestServer.settled();
        // With notice 11 deleted, ALL leaves only notice 12, the one whose Link is PHOTO.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("New photo", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_challenge_ui_notification_adapter_message)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The photo notice's click finishes the screen with a result instead of opening another
        // screen.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("SINGLE", shadowOf(activity).getResultIntent().getStringExtra("MODE"));
    }
}
