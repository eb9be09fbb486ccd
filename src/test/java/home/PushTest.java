/*
 * Checks push handling against the test server. One test signs in and waits for the device's
 * registration row to appear in the server store, then compares its fields with the stored device
 * id and token. The other opens the dashboard, waits for its first refresh to clear the update
 * flag, then broadcasts a push message to the app's own package. It checks the posted
 * notification's title, text and channel, and that the flag is set again. A second message without
 * the expected keys must post nothing.
 */
package home;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravimex.accl.bodykey.ui.maindash.MainDashActivity;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.offline.OfflineHomePrefer;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the device's registration with the server when the push service binds, and a pushed message becoming a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static {
        // Starts the shared test server once, when the class loads, before any test runs.
        TestServer.start();
    }

    @Test
    public void bindingRegistersTheDeviceWithTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher screen starts the push service.
        HomeSession.signIn("p1");
        // Registration happens in the background after sign-in, so the test polls the store until
        // a row keyed by this device id exists.
        TestServer.await(() -> TestServer.store().find("pushInfo", "Deviceid", NemoPreferManager.getDeviceID(context)) != null);

        JsonObject row = TestServer.store().find("pushInfo", "Deviceid", NemoPreferManager.getDeviceID(context));
        assertEquals(NemoPreferManager.getDeviceToken(context), Store.text(row, "Devicetoken"));
        // The token must be non-empty, otherwise the equality above could hold between two empty
        // values.
        assertFalse(NemoPreferManager.getDeviceToken(context).isEmpty());
        assertEquals("android", Store.text(row, "Ostype"));
        assertEquals("Bodykey", Store.text(row, "Appname"));
    }

    @Test
    public void pushedMessageBecomesANotification() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainDashActivity.class, HomeSession.signIn("p2")).setup();
        // Waits for the dashboard's own refresh to clear the flag, so the later true can only come
        // from the push.
        TestServer.await(() -> !OfflineHomePrefer.isHomeDashboardUpdate(context));
        // setPackage makes the broadcast go only to receivers in the app's package.
        Intent push = new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName());
        push.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"title\":\"Team challenge\",\"msg\":\"Your team won\",\"ticker\":\"t\",\"badge\":\"2\"}");
        context.sendBroadcast(push);
        // Runs the queued main-thread work so the receiver has handled the message before anything
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app posts the notification under id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Team challenge", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your team won", n.extras.getString(Notification.EXTRA_TEXT));
        // posted to a channel that the app made (Android 8 drops it otherwise)
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // The dashboard fetches fresh data after a push.
        assertTrue(OfflineHomePrefer.isHomeDashboardUpdate(context));

        // A message without the expected keys posts nothing.
        nm.cancelAll();
        // Reuses the same intent and replaces its message with one that has only a title.
        push.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"title\":\"x\"}");
        context.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // cancelAll emptied the manager first, so any count above zero would come from this second
        // message.
        assertEquals(0, shadowOf(nm).size());
    }
}
