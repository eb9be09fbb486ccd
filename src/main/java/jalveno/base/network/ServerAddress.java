package jalveno.base.network;

/**
 * The one place that reads the server setting: when the JVM system property "bodykey.server" is
 * set (for example http://127.0.0.1:8765), every server base address of the app is replaced by it;
 * when it is unset, the addresses stay as written.
 */
public final class ServerAddress {
    private ServerAddress() {
    }

    /** The base address to use in place of the written one. */
    public static String of(String written) {
        String server = System.getProperty("bodykey.server");
        return server == null || server.isEmpty() ? written : server;
    }
}
