package testsupport;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import jalveno.base.network.ClsServerRequest;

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
        }
        // Tests in another sandbox (another graphics mode) have a server of their own: point the app at this one.
        System.setProperty("bodykey.server", base);
        return base;
    }

    public static Store store() {
        start();
        return server.store();
    }

    /**
     * Runs the main looper with its clock until every request that the app has sent is answered and
     * handled, and what the answers drew asked for nothing more (two quiet steps of 100 ms).
     */
    public static void settled() {
        int[] quiet = {0};
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean open = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t instanceof ClsServerRequest.RequestThread && t.isAlive());
            quiet[0] = open ? 0 : quiet[0] + 1;
            return quiet[0] >= 2;
        });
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
