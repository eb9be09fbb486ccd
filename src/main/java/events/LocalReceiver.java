package events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver for LocalEventBus: hands each CommonEvent that arrives to onEvent. */
public abstract class LocalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object event = intent.getSerializableExtra(CommonEvent.EXTRA_EVENT);
        if (event instanceof CommonEvent) onEvent((CommonEvent) event);
    }

    public abstract void onEvent(CommonEvent commonEvent);
}
