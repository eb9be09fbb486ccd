package jalveno.base.interfaces;

import java.io.Serializable;

/**
 * One entry of the notice list. NoticeType names the challenge kind it belongs to; Link is a web
 * address, "PHOTO", or empty.
 */
public class ChallengeNoticeVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String NoticeID;
	private String NoticeType;
	private String NickName;
	private String ProfileImage;
	private String Message;
	private String NoticeDate;
	private String Link;

	public String getNoticeID() {
		return NoticeID;
	}

	public String getNoticeType() {
		return NoticeType;
	}

	public String getNickName() {
		return NickName;
	}

	public String getProfileImage() {
		return ProfileImage;
	}

	public String getMessage() {
		return Message;
	}

	public String getNoticeDate() {
		return NoticeDate;
	}

	public String getLink() {
		return Link;
	}
}
