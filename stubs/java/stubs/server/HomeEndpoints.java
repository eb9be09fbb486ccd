/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the "home" part's screens call.
 */
package stubs.server;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(BodykeyServer server) {
    }
}
