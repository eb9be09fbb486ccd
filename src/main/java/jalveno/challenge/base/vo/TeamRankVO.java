/*
 * Serializable ranking entry for one team: creator, ID, name, symbol, rank and rank change, team
 * totals for body fat, steps, in-body count, weight loss and attendance, and the team's
 * TeamRankMemberVO entries. Unlike TeamInfoVO it also carries in-body and attendance totals, and
 * it has no challenge ID or country field. All scalar values are Strings. No accessor converts or
 * defaults a value, so any field left unset reads as null.
 */
package jalveno.challenge.base.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Team 랭킹 사용
 */
public class TeamRankVO implements Serializable {
    /**
     * Stream ID pinned for serialization; altering it breaks reading instances written under the
     * old ID.
     */
    private static final long serialVersionUID = -801745222L;
    private String TeamCreator;
    private String TeamID;
    private String TeamName;
    private String TeamSymbol;
    private String TeamRanking;
    private String TeamRankingChange;
    private String TeamBodyFatLost;
    private String TeamSteps;
    private String TeamInBodyCount;
    /**
     * Element type must stay Serializable, since serializing a team also writes every member in
     * this list.
     */
    private ArrayList<TeamRankMemberVO> MemberList;
    private String TeamWeightLoss;
    private String TeamAttendance;

    public String getTeamCreator() {
        return TeamCreator;
    }

    public void setTeamCreator(String TeamCreator) {
        this.TeamCreator = TeamCreator;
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
     * Hands back the stored list, so edits through it change this ranking entry directly.
     */
    public ArrayList<TeamRankMemberVO> getMemberList() {
        return MemberList;
    }

    /**
     * The list is kept by reference; the caller and this object share it after the call.
     */
    public void setMemberList(ArrayList<TeamRankMemberVO> MemberList) {
        this.MemberList = MemberList;
    }

    /**
     * Count stays a String like the other totals; parse it before comparing teams numerically.
     */
    public String getTeamInBodyCount() {
        return TeamInBodyCount;
    }

    public void setTeamInBodyCount(String TeamInBodyCount) {
        this.TeamInBodyCount = TeamInBodyCount;
    }

    public String getTeamWeightLoss() {
        return TeamWeightLoss;
    }

    public void setTeamWeightLoss(String TeamWeightLoss) {
        this.TeamWeightLoss = TeamWeightLoss;
    }

    /**
     * Returns the team attendance total exactly as set, or null if it was never set.
     */
    public String getTeamAttendance() {
        return TeamAttendance;
    }

    public void setTeamAttendance(String teamAttendance) {
        TeamAttendance = teamAttendance;
    }
}
