/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the "inbody" part's screens call.
 */
package stubs.server;

final class InbodyEndpoints {
    private InbodyEndpoints() {
    }

    static void register(BodykeyServer server) {
    }
}
