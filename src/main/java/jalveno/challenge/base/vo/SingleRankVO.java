/*
 * Holds one ranking row with getters only. Ranking is an int, while the rank change and every
 * figure (body fat lost, muscle gain, count, star point) stay as text. Callers must parse those
 * figures before comparing or adding them.
 */
package jalveno.challenge.base.vo;

import java.io.Serializable;

/**
 * One member in a single challenge ranking or the star point ranking. Figures are text as received.
 */
public class SingleRankVO implements Serializable {
    /**
     * A fixed version id keeps serialized rows readable across recompiles of this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The only numeric field; it stays 0 when never set.
     */
    private int Ranking;
    private String RankingChange;
    private String UID;
    private String NickName;
    private String ProfileImage;
    private String Country;
    private String BodyFatLost;
    private String MuscleGain;
    private String InBodyCount;
    private String StarPoint;

    public int getRanking() {
        return Ranking;
    }

    public String getRankingChange() {
        return RankingChange;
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

    public String getCountry() {
        return Country;
    }

    public String getBodyFatLost() {
        return BodyFatLost;
    }

    public String getMuscleGain() {
        return MuscleGain;
    }

    public String getInBodyCount() {
        return InBodyCount;
    }

    public String getStarPoint() {
        return StarPoint;
    }
}
