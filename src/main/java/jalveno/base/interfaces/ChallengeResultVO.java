package jalveno.base.interfaces;

import java.io.Serializable;

/**
 * One unread challenge result of the login info (ChallengeResult). ResultType is LOSTKEY, GAINKEY,
 * LEVELUP, DRAW or AUTOKEY and picks the popup that shows it.
 */
public class ChallengeResultVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ResultID;
	private String ResultType;
	private String GainKey;
	private String LevelUp;
	private String LinkURL;

	public String getResultID() {
		return ResultID;
	}

	public String getResultType() {
		return ResultType;
	}

	public String getGainKey() {
		return GainKey;
	}

	public String getLevelUp() {
		return LevelUp;
	}

	public String getLinkURL() {
		return LinkURL;
	}

	public void setLinkURL(String linkURL) {
		LinkURL = linkURL;
	}
}
