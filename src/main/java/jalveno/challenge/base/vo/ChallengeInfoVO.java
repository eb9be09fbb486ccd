/*
 * Mutable bean describing one challenge with its schedule, join and like state, team figures, and
 * three nested lists: members, invitations, and groups that are themselves ChallengeInfoVO
 * instances, so a challenge can hold sub-entries of the same shape to any depth. Most getters
 * return the field as stored and give null when unset; getChallengeSubtitle and getJoinState
 * substitute "" instead, and navigationTitle starts as "". Every value other than the lists is a
 * String, so dates, durations and counts must be parsed by callers. The list element types are all
 * Serializable, so an instance and its nested lists go through Java serialization together.
 */
package jalveno.challenge.base.vo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallengeInfoVO implements Serializable {
    /**
     * Fixed stream version id; changing it makes previously serialized challenges fail to
     * deserialize.
     */
    private static final long serialVersionUID = 5836914876826832880L;

    private String ChallengeID;
    private String ChallengeTitle;
    private String ChallengeSubtitle;
    private String ChallengeType;
    private String ChallengeState;
    private String Season;
    /**
     * Registration dates are stored apart from StartDate and EndDate; nothing here compares the
     * two pairs or checks their order.
     */
    private String RegStartDate;
    private String RegEndDate;
    private String RegEndDuration;
    private String StartDate;
    private String EndDate;
    private String StartDuration;
    private String EndDuration;
    private String Description;
    private String Constraints;
    private String Creator;
    private String JoinState;
    private String LikeCount;
    private String IsLikeCheck;
    private String MemberJoinedCount;
    private String MemberCount;
    private String MaxMemberCount;
    private String RecordDate;
    private String RankingType;
    private String Unit;
    private String Period;

    /**
     * Team fields overlap by name with those in ChallengeInfoDashboadVO but belong to a separate
     * class, so values set on one never appear on the other.
     */
    private String TeamID;
    private String TeamName;
    private String TeamSymbol;
    private String TeamWeightLoss;
    private String TeamBodyFatLost;
    private String TeamInBodyCount;
    private String TeamCalorieBurnt;
    private String TeamSteps;
    private String TeamRanking;
    private String TeamCreator;
    private String TeamInBodyValue;

    private String MatchMaker;
    private String BannerImage;

    private ArrayList<ChallengeInfoMemberVO> MemberList;
    private ArrayList<InvitationVO> InvitationList;
    /**
     * Self-referencing list: a ChallengeInfoVO nested here may carry its own GroupList, so code
     * that walks it recursively needs a stop case for null lists.
     */
    private ArrayList<ChallengeInfoVO> GroupList;
    /**
     * The only instance field initialized inline, so getNavigationTitle returns "" rather than
     * null until set; setting null brings null back.
     */
    private String navigationTitle = "";
    private String Country;
    private String City;
    private String StartSecond;

    private String AdaNo;

    private String WinResult;
    private String MasterCode;

    private String State;

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    public String getTeamWeightLoss() {
        return TeamWeightLoss;
    }

    public void setTeamWeightLoss(String teamWeightLoss) {
        TeamWeightLoss = teamWeightLoss;
    }

    public String getBannerImage() {
        return BannerImage;
    }

    public void setBannerImage(String bannerImage) {
        BannerImage = bannerImage;
    }

    public String getTeamInBodyCount() {
        return TeamInBodyCount;
    }

    public void setTeamInBodyCount(String teamInBodyCount) {
        TeamInBodyCount = teamInBodyCount;
    }

    public String getChallengeID() {
        return ChallengeID;
    }

    /**
     * Lower camel case parameters against capitalized fields let each setter here assign without
     * this., except setNavigationTitle.
     */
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
        // Null becomes "", while an empty string already stored comes back unchanged; callers can
        // append to or measure the result without a null check.
        return ChallengeSubtitle==null?"":ChallengeSubtitle;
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

    public String getRegStartDate() {
        return RegStartDate;
    }

    public void setRegStartDate(String regStartDate) {
        RegStartDate = regStartDate;
    }

    public String getRegEndDate() {
        return RegEndDate;
    }

    public void setRegEndDate(String regEndDate) {
        RegEndDate = regEndDate;
    }

    public String getRegEndDuration() {
        return RegEndDuration;
    }

    public void setRegEndDuration(String regEndDuration) {
        RegEndDuration = regEndDuration;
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

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getConstraints() {
        return Constraints;
    }

    public void setConstraints(String constraints) {
        Constraints = constraints;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public String getJoinState() {
        // TextUtils.isEmpty is true for both null and "", so either yields "" and any other value
        // passes through: null gives "", "" gives "", and "A" gives "A".
        return TextUtils.isEmpty(JoinState) ? "" : JoinState;
    }

    public void setJoinState(String joinState) {
        JoinState = joinState;
    }

    public String getLikeCount() {
        return LikeCount;
    }

    public void setLikeCount(String likeCount) {
        LikeCount = likeCount;
    }

    public String getIsLikeCheck() {
        return IsLikeCheck;
    }

    public void setIsLikeCheck(String isLikeCheck) {
        IsLikeCheck = isLikeCheck;
    }

    public String getMemberJoinedCount() {
        return MemberJoinedCount;
    }

    public void setMemberJoinedCount(String memberJoinedCount) {
        MemberJoinedCount = memberJoinedCount;
    }

    public String getRecordDate() {
        return RecordDate;
    }

    public void setRecordDate(String recordDate) {
        RecordDate = recordDate;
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

    public String getTeamCalorieBurnt() {
        return TeamCalorieBurnt;
    }

    public void setTeamCalorieBurnt(String teamCalorieBurnt) {
        TeamCalorieBurnt = teamCalorieBurnt;
    }

    public String getTeamSteps() {
        return TeamSteps;
    }

    public void setTeamSteps(String teamSteps) {
        TeamSteps = teamSteps;
    }

    public String getTeamRanking() {
        return TeamRanking;
    }

    public void setTeamRanking(String teamRanking) {
        TeamRanking = teamRanking;
    }

    public String getTeamCreator() {
        return TeamCreator;
    }

    public void setTeamCreator(String teamCreator) {
        TeamCreator = teamCreator;
    }

    public String getMemberCount() {
        return MemberCount;
    }

    public void setMemberCount(String memberCount) {
        MemberCount = memberCount;
    }

    public String getMaxMemberCount() {
        return MaxMemberCount;
    }

    public void setMaxMemberCount(String maxMemberCount) {
        MaxMemberCount = maxMemberCount;
    }

    public String getRankingType() {
        return RankingType;
    }

    public void setRankingType(String rankingType) {
        RankingType = rankingType;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    /**
     * Returns the live list, not a copy, so a caller's add or remove changes this object; null
     * until setMemberList is called.
     */
    public ArrayList<ChallengeInfoMemberVO> getMemberList() {
        return MemberList;
    }

    public void setMemberList(ArrayList<ChallengeInfoMemberVO> memberList) {
        MemberList = memberList;
    }

    public ArrayList<InvitationVO> getInvitationList() {
        return InvitationList;
    }

    public void setInvitationList(ArrayList<InvitationVO> invitationList) {
        InvitationList = invitationList;
    }

    /**
     * Returns the stored list of nested challenges as is; since setGroupList keeps the caller's
     * reference, entries may be the same instances held elsewhere.
     */
    public ArrayList<ChallengeInfoVO> getGroupList() {
        return GroupList;
    }

    public void setGroupList(ArrayList<ChallengeInfoVO> groupList) {
        GroupList = groupList;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getTeamInBodyValue() {
        return TeamInBodyValue;
    }

    public void setTeamInBodyValue(String teamInBodyValue) {
        TeamInBodyValue = teamInBodyValue;
    }

    public String getMatchMaker() {
        return MatchMaker;
    }

    public void setMatchMaker(String matchMaker) {
        MatchMaker = matchMaker;
    }

    public String getStartSecond() {
        return StartSecond;
    }

    public void setStartSecond(String startSecond) {
        StartSecond = startSecond;
    }

    public String getWinResult() {
        return WinResult;
    }

    public void setWinResult(String winResult) {
        WinResult = winResult;
    }

    public String getNavigationTitle() {
        return navigationTitle;
    }

    public void setNavigationTitle(String navigationTitle) {
        // This field starts lowercase unlike the others, so the parameter shadows it and this. is
        // needed for the assignment to reach the field.
        this.navigationTitle = navigationTitle;
    }

    public String getAdaNo() {
        return AdaNo;
    }

    public void setAdaNo(String adaNo) {
        AdaNo = adaNo;
    }

    public String getMasterCode() {
        return MasterCode;
    }

    public void setMasterCode(String masterCode) {
        MasterCode = masterCode;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

}
