package jalveno.challenge.base.utils;

/** A task to run on the UI thread again after an interval in milliseconds. */
public class UIUpdater {
    private final Runnable mTask;
    private final long mInterval;

    public UIUpdater(Runnable task, long intervalMillis) {
        mTask = task;
        mInterval = intervalMillis;
    }
}
