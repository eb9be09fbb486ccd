/*
 * Part of the server stand-in (see BodykeyServer): the endpoints that the "settings" part's screens call.
 */
package stubs.server;

final class SettingsEndpoints {
    private SettingsEndpoints() {
    }

    static void register(BodykeyServer server) {
    }
}
