/*
 * Wraps a SignalR hub connection to a single chat hub. initialize must run before anything else:
 * it builds the connection with the room and user as its query string and creates the hub proxy,
 * and the caller then starts mConnection itself. sendMessage and JoinChatRoom call hub methods and
 * block until the server answers.
 */
package jalveno.challenge.base.utils;

import jalveno.base.network.ServerAddress;
import jalveno.challenge.base.vo.ChallengeChatVO;

import android.util.Log;

import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

public class SignalRClient {
    HubConnection mConnection;
    HubProxy mHub;

    public SignalRClient() {

    }
    public void initialize(String strRoomID, String strUID) {
        // Loaded again on every initialize call, before the connection is built.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        String serverUrl = ServerAddress.of("https://messaging.example") + "/signalr";
        // Values are joined as given: room r1 and user u9 give "RoomID=r1&UID=u9".
        String strQeury = "RoomID="+strRoomID+"&UID="+strUID;

        // false keeps the URL as given rather than adding the default path, which is why
        // "/signalr" is appended above; every log line goes to standard output.
        mConnection = new HubConnection(serverUrl, strQeury, false, new Logger() {
            @Override
            public void log(String s, LogLevel l) {
                System.out.println(s);
            }
        });

        String hubName = "BravimexChatHub";
        mHub = mConnection.createHubProxy(hubName);
    }

    public boolean sendMessage(ChallengeChatVO message) {
        try {
            // Blocks until the server completes the call. A failure is logged and returns false.
            mHub.invoke("SendMessageGroupAll", message).get();
        } catch (Exception e) {
            Log.e("SignalR", "Fail to send message");
            return false;
        }
        return true;
    }

    /**
     * Failures are logged and swallowed, so connectionToServer treats a failed join as success.
     */
    public void JoinChatRoom(String strUID, String strRoomID) {
        try {
            mHub.invoke("JoinChatRoom", strUID, strRoomID).get();
        } catch (Exception e) {
            Log.e("SignalR", "Fail to send message");
            return;
        }
    }
}
