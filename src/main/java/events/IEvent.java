package events;

import android.content.Intent;

/** An event sent over LocalEventBus: it travels as a broadcast intent. */
public interface IEvent {
    Intent getIntent();
}
