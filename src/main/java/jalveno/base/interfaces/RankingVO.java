/*
 * Read-only row of a ranking list. Every value, rank and score included, is text with no setters,
 * so it comes only from filling the fields directly.
 */
package jalveno.base.interfaces;

import java.io.Serializable;

/**
 * One row of a challenge ranking or of its hall of fame.
 */
public class RankingVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compare ranks or scores only after parsing them as numbers: as text, "10" sorts before "9".
     */
    private String Ranking;
    private String UID;
    private String NickName;
    private String ProfileImage;
    private String ChallengeTitle;
    private String Season;
    private String Score;

    public String getRanking() {
        return Ranking;
    }

    public String getUID() {
        return UID;
    }

    public String getNickName() {
        return NickName;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public String getChallengeTitle() {
        return ChallengeTitle;
    }

    public String getSeason() {
        return Season;
    }

    public String getScore() {
        return Score;
    }
}
