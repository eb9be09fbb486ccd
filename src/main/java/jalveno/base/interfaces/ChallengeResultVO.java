package jalveno.base.interfaces;

import java.io.Serializable;

/**
 * One result to announce to the member (ResultType AUTOKEY, LOSTKEY, DRAW, GAINKEY, LEVELUP ...), with the keys gained, the new level and a link.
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
        this.LinkURL = linkURL;
    }
}
