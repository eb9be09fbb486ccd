package jalveno.challenge.ui.rank;

import java.io.Serializable;

/**
 * One advice of a star challenge: its text, its thumbnail and the video it plays.
 */
public class StarChallengeAdviceVO implements Serializable {
    private static final long serialVersionUID = 1L;

    public String AdviceID;
    public String Title;
    public String Description;
    public String ThumbnailURL;
    public String VideoURL;
}
