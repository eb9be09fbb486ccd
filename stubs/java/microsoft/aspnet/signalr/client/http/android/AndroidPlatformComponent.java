/*
 * Stand-in for the SignalR client library (not served here): a small working replacement with
 * only the members the app calls. It talks to the chat hub of the server stand-in over plain HTTP
 * (see stubs.server.ChallengeEndpoints): connect, invoke a hub method, and poll for the hub's calls.
 */
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {
}
