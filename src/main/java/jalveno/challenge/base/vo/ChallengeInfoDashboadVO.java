/*
 * Mutable bean that carries one challenge's summary together with team-level figures, counters and
 * two nested lists, exposing each field through a plain getter and setter pair. Nothing is
 * computed or checked here: each getter hands back exactly what the matching setter last stored,
 * and a field never set reads as null. Almost every value, including counts, goals and rankings,
 * is held as a String, so callers parse before doing arithmetic. The class is marked Serializable,
 * and its member list holds ChallengeInfoMemberVO entries, which are Serializable as well.
 */
package jalveno.challenge.base.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallengeInfoDashboadVO implements Serializable {
    /**
     * Fixed stream version id: changing it makes Java serialization reject instances written
     * before the change with an InvalidClassException.
     */
    private static final long serialVersionUID = 5836914776826832885L;

    /**
     * Java serialization records these exact field names in the stream, so renaming a field leaves
     * it null when reading data written under the old name.
     */
    private String Unit;
    private String ChallengeID;
    private String ChallengeSubtitle;
    private String ChallengeTitle;
    private String ChallengeType;
    private String ChallengeState;
    private String Season;
    private String StartDate;
    private String EndDate;
    private String StartDuration;
    private String EndDuration;
    private String MemberJoinedCount;
    private String MemberCount;
    private String JoinState;
    private String RankingType;
    private String Period;

    /**
     * Nothing ties these team values to the entries in MemberList; they hold whatever the caller
     * sets, even if that disagrees with the members' own figures.
     */
    private String TeamID;
    private String TeamName;
    private String TeamSymbol;
    private String TeamWeightLoss;
    private String TeamWeightLossGoal;
    private String TeamWeightLossRanking;
    private String TeamBodyFatLost;
    private String TeamBodyFatLostGoal;
    private String TeamSteps;			//현재 걸음수
    private String TeamStepsGoal;		//목표 걸음수
    private String TeamCreator;
    private String TeamJoinedCount;
    private String TeamBodyFatRanking;
    private String TeamStepsRanking;

    /**
     * Kept as Strings like the rest, so a zero count and an unset count read differently: "0"
     * versus null.
     */
    private String OngoingChallengeCount;
    private String CompleteChallengeCount;

    private String StarPoint;

    private String TeamBodyFatLostRanking;
    private String TeamInBodyCount;

    /**
     * Null until setMemberList is called, so callers must check before iterating.
     */
    private ArrayList<ChallengeInfoMemberVO> MemberList;
    /**
     * Element type differs from ChallengeInfoVO's GroupList, which holds ChallengeInfoVO entries,
     * so the two group lists are not interchangeable.
     */
    private ArrayList<TeamInfoVO> GroupList;

    public String getUnit() {
        return Unit;
    }

    /**
     * Parameter names are lower camel case while fields are capitalized, so the plain assignment
     * reaches the field without a this. qualifier; the same holds for each setter in this class.
     */
    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    public String getRankingType() {
        return RankingType;
    }

    public void setRankingType(String rankingType) {
        RankingType = rankingType;
    }

    public String getChallengeID() {
        return ChallengeID;
    }

    public void setChallengeID(String challengeID) {
        ChallengeID = challengeID;
    }

    public String getChallengeTitle() {
        return ChallengeTitle;
    }

    public void setChallengeTitle(String challengeTitle) {
        ChallengeTitle = challengeTitle;
    }

    public String getChallengeSubtitle() {
        return ChallengeSubtitle;
    }

    public void setChallengeSubtitle(String challengeSubtitle) {
        ChallengeSubtitle = challengeSubtitle;
    }

    public String getChallengeType() {
        return ChallengeType;
    }

    public void setChallengeType(String challengeType) {
        ChallengeType = challengeType;
    }

    public String getChallengeState() {
        return ChallengeState;
    }

    public void setChallengeState(String challengeState) {
        ChallengeState = challengeState;
    }

    public String getSeason() {
        return Season;
    }

    public void setSeason(String season) {
        Season = season;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getStartDuration() {
        return StartDuration;
    }

    public void setStartDuration(String startDuration) {
        StartDuration = startDuration;
    }

    public String getEndDuration() {
        return EndDuration;
    }

    public void setEndDuration(String endDuration) {
        EndDuration = endDuration;
    }

    public String getMemberJoinedCount() {
        return MemberJoinedCount;
    }

    public void setMemberJoinedCount(String memberJoinedCount) {
        MemberJoinedCount = memberJoinedCount;
    }

    public String getMemberCount() {
        return MemberCount;
    }

    public void setMemberCount(String memberCount) {
        MemberCount = memberCount;
    }

    public String getTeamID() {
        return TeamID;
    }

    public void setTeamID(String teamID) {
        TeamID = teamID;
    }

    public String getTeamName() {
        return TeamName;
    }

    public void setTeamName(String teamName) {
        TeamName = teamName;
    }

    public String getTeamSymbol() {
        return TeamSymbol;
    }

    public void setTeamSymbol(String teamSymbol) {
        TeamSymbol = teamSymbol;
    }

    public String getTeamBodyFatLost() {
        return TeamBodyFatLost;
    }

    public void setTeamBodyFatLost(String teamBodyFatLost) {
        TeamBodyFatLost = teamBodyFatLost;
    }

    public String getTeamBodyFatLostGoal() {
        return TeamBodyFatLostGoal;
    }

    public void setTeamBodyFatLostGoal(String teamBodyFatLostGoal) {
        TeamBodyFatLostGoal = teamBodyFatLostGoal;
    }

    public String getTeamSteps() {
        return TeamSteps;
    }

    public void setTeamSteps(String teamSteps) {
        TeamSteps = teamSteps;
    }

    public String getTeamStepsGoal() {
        return TeamStepsGoal;
    }

    public void setTeamStepsGoal(String teamStepsGoal) {
        TeamStepsGoal = teamStepsGoal;
    }

    public String getTeamCreator() {
        return TeamCreator;
    }

    public void setTeamCreator(String teamCreator) {
        TeamCreator = teamCreator;
    }

    public String getTeamJoinedCount() {
        return TeamJoinedCount;
    }

    public void setTeamJoinedCount(String teamJoinedCount) {
        TeamJoinedCount = teamJoinedCount;
    }

    /**
     * Separate from TeamBodyFatLostRanking further down; each has its own setter, so setting one
     * leaves the other unchanged.
     */
    public String getTeamBodyFatRanking() {
        return TeamBodyFatRanking;
    }

    public void setTeamBodyFatRanking(String teamBodyFatRanking) {
        TeamBodyFatRanking = teamBodyFatRanking;
    }

    public String getTeamStepsRanking() {
        return TeamStepsRanking;
    }

    public void setTeamStepsRanking(String teamStepsRanking) {
        TeamStepsRanking = teamStepsRanking;
    }

    /**
     * Returns the stored reference itself, not a copy; adding to or clearing the result changes
     * this object's list.
     */
    public ArrayList<ChallengeInfoMemberVO> getMemberList() {
        return MemberList;
    }

    /**
     * Keeps the caller's list reference as given; passing null returns the field to its unset
     * state.
     */
    public void setMemberList(ArrayList<ChallengeInfoMemberVO> memberList) {
        MemberList = memberList;
    }

    public ArrayList<TeamInfoVO> getGroupList() {
        return GroupList;
    }

    /**
     * Stores the caller's reference, so later changes the caller makes to that list are visible
     * through getGroupList.
     */
    public void setGroupList(ArrayList<TeamInfoVO> groupList) {
        GroupList = groupList;
    }

    public String getOngoingChallengeCount() {
        return OngoingChallengeCount;
    }

    public void setOngoingChallengeCount(String ongoingChallengeCount) {
        OngoingChallengeCount = ongoingChallengeCount;
    }

    public String getCompleteChallengeCount() {
        return CompleteChallengeCount;
    }

    public void setCompleteChallengeCount(String completeChallengeCount) {
        CompleteChallengeCount = completeChallengeCount;
    }

    public String getTeamInBodyCount() {
        return TeamInBodyCount;
    }

    public void setTeamInBodyCount(String teamInBodyCount) {
        TeamInBodyCount = teamInBodyCount;
    }

    public String getTeamBodyFatLostRanking() {
        return TeamBodyFatLostRanking;
    }

    public void setTeamBodyFatLostRanking(String teamBodyFatLostRanking) {
        TeamBodyFatLostRanking = teamBodyFatLostRanking;
    }

    public String getJoinState() {
        return JoinState;
    }

    public void setJoinState(String joinState) {
        JoinState = joinState;
    }

    public String getStarPoint() {
        return StarPoint;
    }

    public void setStarPoint(String starPoint) {
        StarPoint = starPoint;
    }

    public String getTeamWeightLoss() {
        return TeamWeightLoss;
    }

    public void setTeamWeightLoss(String teamWeightLoss) {
        TeamWeightLoss = teamWeightLoss;
    }

    public String getTeamWeightLossGoal() {
        return TeamWeightLossGoal;
    }

    public void setTeamWeightLossGoal(String teamWeightLossGoal) {
        TeamWeightLossGoal = teamWeightLossGoal;
    }

    public String getTeamWeightLossRanking() {
        return TeamWeightLossRanking;
    }

    public void setTeamWeightLossRanking(String teamWeightLossRanking) {
        TeamWeightLossRanking = teamWeightLossRanking;
    }
}
