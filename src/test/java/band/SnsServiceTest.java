/*
 * Checks that notifications given to SNSService reach the watch, and that notifications from the
 * social app are dropped while the SNS switch in the watch alarm settings is off. The test signs a
 * member in and sets up the watch. It opens the alarm settings screen to read and flip that
 * switch, then creates the service. Each post is followed by a settle, then a count of the
 * notification frames the watch received. The server is started once for the class, because
 * sign-in and device set-up talk to it.
 */
package band;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.view.View;
import android.service.notification.StatusBarNotification;

import com.bravimex.accl.bodykey.SNSService;
import com.bravimex.accl.bodykey.ui.setting.watchalarm.Watch_AlarmMainActivitiy;
import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.protocol.Frame;
import com.jalvero.blesdk.protocol.model.AppType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import jalveno.inbody.InBodyUser;
import stubs.band.BandStandIn;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * SNSService: a posted notification goes to the watch through NotiMgr; Facebook ones are dropped
 * while the watch's SNS alarm is off in the watch's alarm settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsServiceTest {
    static {
        // Runs once when the class loads, before any test, so the server is up for sign-in.
        TestServer.start();
    }

    @After
    public void detachStandIns() {
        Watch.detach();
    }

    /**
     * Builds a notification whose ticker is the same as its text, so the words reach the watch
     * whichever of the two is used.
     */
    private static StatusBarNotification posted(Application app, String pkg, String text) {
        Notification n = new Notification.Builder(app).setContentTitle("news").setContentText(text).build();
        n.tickerText = text;
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(),
                System.currentTimeMillis());
    }

    /**
     * Lets 300 ms of real time pass and then 300 ms of the looper's clock, for work done off and
     * on the main thread.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        Watch.run(Duration.ofMillis(300));
    }

    @Test
    public void notificationReachesTheWatchButFacebookWaitsForTheSnsAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InBodyUser.signedIn("M", "1990-01-01", "175");
        BandStandIn watch = DeviceSetUp.watch();
        // the watch's alarm settings show its notification switches: SNS off as it came
        Watch_AlarmMainActivitiy settings = Robolectric.buildActivity(Watch_AlarmMainActivitiy.class).setup().get();
        // The screen loads its switch states first, then the SNS toggle is read.
        settle();
        View sns = settings.findViewById(R.id.btn_toggle_c);
        assertFalse(sns.isSelected());
        SNSService service = Robolectric.buildService(SNSService.class).create().get();
        Watch.run(Duration.ofMillis(200));

        // The social app's notification arrives while SNS is off and must not reach the watch.
        service.onNotificationPosted(posted(app, "com.facebook.katana", "a friend posted"));
        settle();
        assertEquals(0, watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).size());

        // The click turns SNS on. A different messenger's notification then goes through as the
        // first frame.
        sns.performClick();
        service.onNotificationPosted(posted(app, "com.whatsapp", "lunch at noon?"));
        settle();
        List<byte[]> sent = watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION);
        // Exactly one frame also shows that the earlier, dropped post was not kept and sent later.
        assertEquals(1, sent.size());
        assertEquals(AppType.WHATSAPP.getValue(), sent.get(0)[6]);
        assertTrue(watch.lastText(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).contains("lunch at noon?"));

        // The same social post, now with SNS on, arrives as the second frame with that app's type.
        service.onNotificationPosted(posted(app, "com.facebook.katana", "a friend posted"));
        settle();
        assertEquals(2, watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).size());
        assertEquals(AppType.FACEBOOK.getValue(), watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).get(1)[6]);
    }
}
