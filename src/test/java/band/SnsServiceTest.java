package band;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.bravimex.accl.bodykey.SNSService;
import com.jalvero.blesdk.newland.Sdk;
import com.jalvero.blesdk.protocol.Frame;
import com.jalvero.blesdk.protocol.model.AppType;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import jalveno.base.common.NemoPreferManager;
import stubs.band.BandStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * SNSService: a posted notification goes to the watch through NotiMgr; Facebook ones are dropped
 * while the watch's SNS alarm is off.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsServiceTest {

    @After
    public void detachStandIns() {
        Watch.detach();
    }

    private static StatusBarNotification posted(Application app, String pkg, String text) {
        Notification n = new Notification.Builder(app).setContentTitle("news").setContentText(text).build();
        n.tickerText = text;
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(),
                System.currentTimeMillis());
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        Watch.run(Duration.ofMillis(300));
    }

    @Test
    public void notificationReachesTheWatchButFacebookWaitsForTheSnsAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BandStandIn watch = Watch.connected();
        JSONArray switches = new JSONArray();
        for (int i = 0; i < 14; i++) {
            switches.put(1);
        }
        Sdk.setWatchNotification(switches);
        NemoPreferManager.setUseWATCHSNSAlarm(app, "0");
        SNSService service = Robolectric.buildService(SNSService.class).create().get();
        Watch.run(Duration.ofMillis(200));

        service.onNotificationPosted(posted(app, "com.facebook.katana", "a friend posted"));
        settle();
        assertEquals(0, watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).size());

        service.onNotificationPosted(posted(app, "com.whatsapp", "lunch at noon?"));
        settle();
        List<byte[]> sent = watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION);
        assertEquals(1, sent.size());
        assertEquals(AppType.WHATSAPP.getValue(), sent.get(0)[6]);
        assertTrue(watch.lastText(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).contains("lunch at noon?"));

        NemoPreferManager.setUseWATCHSNSAlarm(app, "1");
        service.onNotificationPosted(posted(app, "com.facebook.katana", "a friend posted"));
        settle();
        assertEquals(2, watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).size());
        assertEquals(AppType.FACEBOOK.getValue(), watch.received(Frame.GROUP_FUNCTION, Frame.NOTIFICATION).get(1)[6]);
    }
}
