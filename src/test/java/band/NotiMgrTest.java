/*
 * Checks that phone calls and app notifications reach the connected watch as notification frames,
 * with the app type in byte 6 and the shown text inside. Each test first links a watch through the
 * Watch helpers and turns every notification switch on. It then starts NotiMgr with callInOnCreate
 * and lets the main looper run. Next it changes the call state or posts notifications, and waits
 * with Watch.until until enough frames have arrived. The @After step removes the watch links, so
 * the SDK and CommBaseActivity singletons carry none into the next test.
 */
package band;

import android.app.Notification;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.jalvero.blesdk.interfaces.NotiMgr;
import com.jalvero.blesdk.newland.Sdk;
import com.jalvero.blesdk.protocol.Frame;
import com.jalvero.blesdk.protocol.model.AppType;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.band.BandStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NotiMgr: phone calls and app notifications reach the watch stand-in (the app type is byte 6 of
 * the command CommandBuilder.buildNotification builds).
 */
@RunWith(RobolectricTestRunner.class)
public class NotiMgrTest {

    @After
    public void detachStandIns() {
        Watch.detach();
    }

    /**
     * Builds a condition for Watch.until that holds once the watch has at least count frames of
     * the function group's notification command. Because it uses >= rather than ==, the wait also
     * ends if extra frames arrived, and the exact count is then checked separately.
     */
    private static Callable<Boolean> notified(final BandStandIn watch, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).size() >= count;
            }
        };
    }

    /** The watch's notification switches, all on (calls, SMS and the apps). */
    private static void allOn() {
        JSONArray switches = new JSONArray();
        // Fourteen entries, each 1, go to the SDK as the watch's switch list, so no switch it
        // reads is off.
        for (int i = 0; i < 14; i++) {
            switches.put(1);
        }
        Sdk.setWatchNotification(switches);
    }

    @Test
    public void incomingCallRingsTheWatchOnceAndHangUpFollows() {
        Context app = RuntimeEnvironment.getApplication();
        BandStandIn watch = Watch.connected();
        allOn();
        // The looper then runs 200 ms of its clock, so anything callInOnCreate queued on the main
        // thread has run before the call state changes.
        NotiMgr.getInstance().callInOnCreate(app);
        Watch.run(java.time.Duration.ofMillis(200));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        // The same ringing state is set a second time. The later check that exactly two frames
        // arrived (ring and hang-up) shows the repeat sent nothing.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        Watch.until(notified(watch, 1));
        byte[] ring = watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).get(0);
        // Byte 6 of the frame is the app type that the command builder puts there.
        assertEquals(AppType.PHONE_CALL.getValue(), ring[6]);
        assertTrue(watch.lastText(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).contains("01012345678"));

        // Going back to idle ends the call and should produce the second frame, the hang-up.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        Watch.until(notified(watch, 2));
        assertEquals(2, watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).size());
        assertEquals(AppType.PHONE_HANGUP.getValue(), watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).get(1)[6]);
    }

    @Test
    public void appNotificationWaitsForTheWatchAndGoesOutOnConnect() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // out of range at first: the reconnect that NotiMgr tries at once fails
        BandStandIn watch = Watch.fresh().inRange(false);
        allOn();
        NotiMgr.getInstance().callInOnCreate(app);
        Watch.run(java.time.Duration.ofMillis(200));

        // This notification has a ticker as well as title and text. The ticker contains the
        // content text, so the text check below holds either way.
        Notification n = new Notification.Builder(app).setContentTitle("Mina").setContentText("see you at 7").build();
        n.tickerText = "Mina: see you at 7";
        NotiMgr.getInstance().callInOnNotificationPosted(new StatusBarNotification("com.kakao.talk", "com.kakao.talk",
                1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        // Both real time and looper time pass, giving NotiMgr every chance to send. Zero frames
        // shows the notification is held while the watch can't be reached.
        Thread.sleep(300);
        Watch.run(java.time.Duration.ofMillis(600));
        assertEquals(0, watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).size());

        watch.inRange(true);
        // Once the watch is in range again, the connect lets the held notification go out without
        // a new post.
        Sdk.sendWatchConnect();
        Watch.until(notified(watch, 1));
        byte[] sent = watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).get(0);
        // The app type comes from the posting package, which here is the messenger package used in
        // both posts.
        assertEquals(AppType.KAKAOTALK.getValue(), sent[6]);
        assertTrue(watch.lastText(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).contains("see you at 7"));

        // no ticker: the watch shows the (styled) text, not the title
        n = new Notification.Builder(app).setContentTitle("Mina").setContentText(Html.fromHtml("<b>on my way</b>")).build();
        // Id 2 is a separate notification from the same package. Its only words are the
        // bold-styled content text, and the check matches the plain words.
        NotiMgr.getInstance().callInOnNotificationPosted(new StatusBarNotification("com.kakao.talk", "com.kakao.talk",
                2, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis()));
        Watch.until(notified(watch, 2));
        assertTrue(watch.lastText(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).contains("on my way"));
    }
}
