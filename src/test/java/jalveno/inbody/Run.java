package jalveno.inbody;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper with its clock, a little at a time, until a condition holds. The clock
 * goes no faster than real time, so the app's own time-outs stay longer than the work of the
 * device and server threads they wait for.
 */
public final class Run {
    private Run() {
    }

    public static void until(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("not reached in time");
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
