/*
 * Checks a running match's chat through the server's SignalR hub. The app's signed-in member uses
 * the match screen, and the other member is a hub client in the same team room. Messages are
 * checked in both directions, one sent from the screen and one received into its list. A second
 * test points the app at a port with nothing listening. It then checks that an unsent message
 * returns to the text field with a network error toast.
 */
package challenge;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeChatVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.onetoone.ChallengeOneToOnePlaying;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import stubs.server.Store;
import testsupport.TestServer;

import static challenge.ChallengeTestSupport.*;
import static org.junit.Assert.*;

/** The chat of a running match: messages go through the server's hub from one member to the other. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeChatTest {
    static {
        TestServer.start();
    }

    @Test
    public void messagesReachTheOtherMember() throws Exception {
        // Only the first member signs in on the app. The second exists only as a server row, and
        // both are put in one team with the join state START_TM.
        JsonObject carol = signIn("carol");
        JsonObject dave = member("dave");
        JsonObject one = challenge("ONE");
        String teamId = Store.text(team(one, "duo", "START_TM", carol, dave), "TeamID");

        // dave's phone: a hub client in the team's room
        HubConnection daveConnection = new HubConnection(TestServer.start() + "/signalr",
                "RoomID=" + teamId + "&UID=" + Store.text(dave, "UID"), false, null);
        // The proxy uses the hub name the app's chat uses, so both sides meet in one room.
        HubProxy daveHub = daveConnection.createHubProxy("BravimexChatHub");
        BlockingQueue<ChallengeChatVO> daveGot = new LinkedBlockingQueue<>();
        // Each HubMessageReceiver call is turned into a ChallengeChatVO and queued for the test to
        // poll.
        daveHub.on("HubMessageReceiver", daveGot::add, ChallengeChatVO.class);
        daveConnection.start().get();
        // Joining with the second member's UID and the team id puts this client in the room whose
        // group messages the app's member sends to.
        daveHub.invoke("JoinChatRoom", Store.text(dave, "UID"), teamId).get();

        // The challenge as the server answers it to the signed-in member, handed to the screen as
        // its DATA extra.
        ChallengeInfoVO info = serverInfo("ONE");
        ChallengeOneToOnePlaying playing = open(ChallengeOneToOnePlaying.class, info);
        ListView chat = (ListView) playing.findViewById(R.id.listViewChat);

        ((EditText) playing.findViewById(R.id.etSendMessage)).setText("ready?");
        click(playing, R.id.btnSendMessage);
        // Waits up to 10 seconds of real time. A null here means the message never reached the
        // hub.
        ChallengeChatVO toDave = daveGot.poll(10, TimeUnit.SECONDS);
        assertEquals("ready?", toDave.getMessage());
        assertEquals(Store.text(carol, "UID"), toDave.getUID());

        ChallengeChatVO reply = new ChallengeChatVO();
        reply.setRoomID(teamId);
        reply.setUID(Store.text(dave, "UID"));
        reply.setMessage("go!");
        daveHub.invoke("SendMessageGroupAll", reply).get();
        // Two rows means the sent message and the reply; the reply is second.
        TestServer.await(() -> chat.getAdapter().getCount() == 2);
        assertEquals("go!", ((ChallengeChatVO) chat.getAdapter().getItem(1)).getMessage());
        daveConnection.stop();
    }

    @Test
    public void aMessageThatCantBeSentGoesBackInTheField() throws Exception {
        JsonObject erin = signIn("erin");
        team(challenge("ONE"), "pair", "START_TM", erin, member("frank"));
        ChallengeInfoVO info = serverInfo("ONE");

        // The phone has no network: the chat can't reach the hub.
        String server = System.getProperty("bodykey.server");
        int closedPort;
        // Port 0 binds any free port. The socket closes at the end of the block, so nothing
        // listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("bodykey.server", "http://127.0.0.1:" + closedPort);
        try {
            // The screen opens after the server property changes, so its chat connects to the
            // closed port.
            ChallengeOneToOnePlaying playing = open(ChallengeOneToOnePlaying.class, info);
            EditText field = (EditText) playing.findViewById(R.id.etSendMessage);
            // Clears earlier toasts, so the latest toast can only come from this send.
            ShadowToast.reset();
            field.setText("ready?");
            click(playing, R.id.btnSendMessage);
            TestServer.await(() -> "ready?".equals(field.getText().toString()));
            assertEquals(playing.getString(R.string.common_network_wrong), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the property, so the tests after this one reach the test server again.
            System.setProperty("bodykey.server", server);
        }
    }
}
