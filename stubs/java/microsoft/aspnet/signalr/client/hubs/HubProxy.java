/*
 * Stand-in for the SignalR client library (not served here): a small working replacement with
 * only the members the app calls. It talks to the chat hub of the server stand-in over plain HTTP
 * (see stubs.server.ChallengeEndpoints): connect, invoke a hub method, and poll for the hub's calls.
 */
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.SignalRFuture;

/** One hub on a connection: calls its methods and receives the calls it makes. */
public class HubProxy {
    private final HubConnection connection;
    private final String hubName;
    private final Map<String, Subscription<?>> subscriptions = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    /** Calls a method of the hub on the server with the given arguments (sent as JSON). */
    public SignalRFuture<Void> invoke(final String method, final Object... args) {
        return new SignalRFuture<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JsonObject call = new JsonObject();
                call.addProperty("ConnectionId", connection.getConnectionId());
                call.addProperty("Hub", hubName);
                call.addProperty("Method", method);
                JsonArray list = new JsonArray();
                for (Object arg : args) list.add(gson.toJsonTree(arg));
                call.add("Args", list);
                connection.post("/invoke", call.toString());
                return null;
            }
        });
    }

    /** Registers the handler of a call that the hub makes to this client. */
    public <E1> void on(String eventName, SubscriptionHandler1<E1> handler, Class<E1> parameter1) {
        subscriptions.put(eventName.toLowerCase(), new Subscription<>(handler, parameter1));
    }

    /** Hands a call from the hub to its handler, if one is registered. */
    void dispatch(String method, JsonArray args) {
        Subscription<?> subscription = subscriptions.get(method.toLowerCase());
        if (subscription != null) subscription.run(args.size() > 0 ? args.get(0) : null);
    }

    private final class Subscription<E1> {
        final SubscriptionHandler1<E1> handler;
        final Class<E1> type;

        Subscription(SubscriptionHandler1<E1> handler, Class<E1> type) {
            this.handler = handler;
            this.type = type;
        }

        void run(JsonElement arg) {
            handler.run(gson.fromJson(arg, type));
        }
    }
}
