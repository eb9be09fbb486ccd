package jalveno.challenge.base.vo;

import java.io.Serializable;

/**
 * One chat message of a challenge room, as the chat hub and the message history send it.
 */
public class ChallengeChatVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String RoomID;
    private String UID;
    private String Message;
    private String MessageSendTime;

    public String getRoomID() {
        return RoomID;
    }

    public void setRoomID(String RoomID) {
        this.RoomID = RoomID;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getMessageSendTime() {
        return MessageSendTime;
    }
}
