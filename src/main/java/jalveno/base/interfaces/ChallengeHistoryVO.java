/*
 * Read-only record of one history entry: every value, including the ranking, the end date and the
 * achieved value, is kept as text. There are no setters, so the values come in only by filling the
 * fields directly, as deserialization does.
 */
package jalveno.base.interfaces;

import java.io.Serializable;

/**
 * One finished or running challenge of the user in the history lists.
 */
public class ChallengeHistoryVO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Renaming any field changes its serialized name, so instances written before the rename would
     * load with that field null.
     */
    private String ChallengeID;
    private String ChallengeType;
    private String ChallengeTitle;
    private String ChallengeState;
    private String Season;
    private String EndDate;
    private String Ranking;
    private String Result;
    private String AchieveValue;

    public String getChallengeID() {
        return ChallengeID;
    }

    public String getChallengeType() {
        return ChallengeType;
    }

    public String getChallengeTitle() {
        return ChallengeTitle;
    }

    public String getChallengeState() {
        return ChallengeState;
    }

    public String getSeason() {
        return Season;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getRanking() {
        return Ranking;
    }

    public String getResult() {
        return Result;
    }

    public String getAchieveValue() {
        return AchieveValue;
    }
}
