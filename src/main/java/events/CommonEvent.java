package events;

import android.content.Intent;

import java.io.Serializable;

/**
 * The app's one event kind: a text payload ("REFRESH_MAIN", "logout", ...). Its intent's action is
 * this class's name, which LocalEventBus.subscribe filters on.
 */
public class CommonEvent implements IEvent, Serializable {
    public static final String EXTRA_EVENT = "event";

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Class getClassType() {
        return getClass();
    }

    @Override
    public Intent getIntent() {
        return new Intent(getClass().getName()).putExtra(EXTRA_EVENT, this);
    }
}
