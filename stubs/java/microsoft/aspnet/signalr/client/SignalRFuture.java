/*
 * Stand-in for the SignalR client library (not served here): a small working replacement with
 * only the members the app calls. It talks to the chat hub of the server stand-in over plain HTTP
 * (see stubs.server.ChallengeEndpoints): connect, invoke a hub method, and poll for the hub's calls.
 */
package microsoft.aspnet.signalr.client;

import java.util.concurrent.FutureTask;

/** The result of a call to the hub, done on its own thread; get() waits for it. */
public class SignalRFuture<V> extends FutureTask<V> {
    public SignalRFuture(java.util.concurrent.Callable<V> work) {
        super(work);
        Thread thread = new Thread(this, "signalr-call");
        thread.setDaemon(true);
        thread.start();
    }
}
