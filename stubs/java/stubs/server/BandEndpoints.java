/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the "band" part's screens call.
 */
package stubs.server;

final class BandEndpoints {
    private BandEndpoints() {
    }

    static void register(BodykeyServer server) {
    }
}
