/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the "start" part's screens call.
 */
package stubs.server;

final class StartEndpoints {
    private StartEndpoints() {
    }

    static void register(BodykeyServer server) {
    }
}
