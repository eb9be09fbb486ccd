/*
 * Serializable record for one team in a challenge: who created it, challenge and team IDs, name,
 * symbol, ranking and ranking change, body-fat, step and weight-loss totals, country, and the list
 * of ChallengeInfoMemberVO members. Every value except the member list is kept as a String.
 * Getters return exactly what the setters stored, with no parsing, defaulting or null handling, so
 * a field never set reads back as null.
 */
package jalveno.challenge.base.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamInfoVO implements Serializable {
    /**
     * Fixed stream ID; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -801745278L;
    private String TeamCreator;
    private String ChallengeID;
    private String TeamID;
    private String TeamName;
    private String TeamSymbol;
    /**
     * Ranking and the totals below are strings, so any numeric ordering or arithmetic has to parse
     * them first.
     */
    private String TeamRanking;
    private String TeamRankingChange;
    private String TeamBodyFatLost;
    private String TeamSteps;
    /**
     * Declared as ArrayList rather than List so the field type itself is Serializable; its
     * elements must be Serializable too for the whole team to serialize.
     */
    private ArrayList<ChallengeInfoMemberVO> MemberList;
    private String Country;
    private String TeamWeightLoss;

    public String getTeamCreator() {
        return TeamCreator;
    }

    public void setTeamCreator(String TeamCreator) {
        this.TeamCreator = TeamCreator;
    }

    public String getChallengeID() {
        return ChallengeID;
    }

    public void setChallengeID(String ChallengeID) {
        this.ChallengeID = ChallengeID;
    }

    public String getTeamID() {
        return TeamID;
    }

    public void setTeamID(String TeamID) {
        this.TeamID = TeamID;
    }

    public String getTeamName() {
        return TeamName;
    }

    public void setTeamName(String TeamName) {
        this.TeamName = TeamName;
    }

    public String getTeamSymbol() {
        return TeamSymbol;
    }

    public void setTeamSymbol(String TeamSymbol) {
        this.TeamSymbol = TeamSymbol;
    }

    public String getTeamRanking() {
        return TeamRanking;
    }

    public void setTeamRanking(String TeamRanking) {
        this.TeamRanking = TeamRanking;
    }

    public String getTeamRankingChange() {
        return TeamRankingChange;
    }

    public void setTeamRankingChange(String TeamRankingChange) {
        this.TeamRankingChange = TeamRankingChange;
    }

    public String getTeamBodyFatLost() {
        return TeamBodyFatLost;
    }

    public void setTeamBodyFatLost(String TeamBodyFatLost) {
        this.TeamBodyFatLost = TeamBodyFatLost;
    }

    public String getTeamSteps() {
        return TeamSteps;
    }

    public void setTeamSteps(String TeamSteps) {
        this.TeamSteps = TeamSteps;
    }

    /**
     * Returns the stored list itself, so adding or removing members through it changes this team.
     */
    public ArrayList<ChallengeInfoMemberVO> getMemberList() {
        return MemberList;
    }

    /**
     * Keeps the caller's list by reference rather than copying it; later changes by the caller
     * show up here.
     */
    public void setMemberList(ArrayList<ChallengeInfoMemberVO> MemberList) {
        this.MemberList = MemberList;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public String getTeamWeightLoss() {
        return TeamWeightLoss;
    }

    public void setTeamWeightLoss(String TeamWeightLoss) {
        this.TeamWeightLoss = TeamWeightLoss;
    }
}
