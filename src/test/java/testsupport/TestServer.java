package testsupport;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubs.server.BodykeyServer;
import stubs.server.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once, on a free port, and sets "bodykey.server" before the app's
 * classes read it. Call TestServer.start() first in a test class (a static initializer or @Before).
 */
public final class TestServer {
    private static BodykeyServer server;
    private static String base;

    private TestServer() {
    }

    public static synchronized String start() {
        if (server == null) {
            try {
                server = new BodykeyServer();
                base = server.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("bodykey.server", base);
        }
        return base;
    }

    public static Store store() {
        start();
        return server.store();
    }

    /**
     * Runs the main looper until the condition holds (requests answer on their own threads and
     * post back to it); fails after 30 seconds (CI machines may be small and loaded).
     */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
