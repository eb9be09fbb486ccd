/*
 * Wraps LocalBroadcastManager in a process-wide singleton to give an in-app event bus. A receiver
 * subscribes with an event class, and that class's name becomes its intent filter action. send
 * broadcasts the event's intent, so it reaches receivers whose subscribed name matches that
 * intent's action.
 */
package events;

import jalveno.base.common.CommonFc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class LocalEventBus {

    private static LocalEventBus mLocalEventBus = null;
    private static Context mContext;
    /**
     * This initializer runs inside the constructor, after getInstance has set mContext, so that
     * order must be kept.
     */
    private LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

    public static LocalEventBus getInstance(Context context) {
        if (mLocalEventBus == null) {
            // Only the context from the first call is kept, and later contexts are ignored.
            mContext  = context;
            mLocalEventBus = new LocalEventBus();
        }
        return mLocalEventBus;
    }

    private LocalEventBus() {

    }

    public void subscribe(Class eventClass, BroadcastReceiver receiver) {
        CommonFc.log("- subscribe -");
        IntentFilter filter = new IntentFilter(eventClass.getName());
        mLocalBroadcastManager.registerReceiver(receiver, filter);
    }

    public void unsubscribe(BroadcastReceiver receiver) {
        CommonFc.log("- unsubscribe -");
        mLocalBroadcastManager.unregisterReceiver(receiver);
    }

    public void send(IEvent event) {
        mLocalBroadcastManager.sendBroadcast(event.getIntent());
    }
}
