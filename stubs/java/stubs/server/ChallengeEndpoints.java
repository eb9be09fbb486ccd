/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the "challenge" part's screens call.
 */
package stubs.server;

final class ChallengeEndpoints {
    private ChallengeEndpoints() {
    }

    static void register(BodykeyServer server) {
    }
}
