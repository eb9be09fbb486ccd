/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the "diary" part's screens call.
 */
package stubs.server;

final class DiaryEndpoints {
    private DiaryEndpoints() {
    }

    static void register(BodykeyServer server) {
    }
}
