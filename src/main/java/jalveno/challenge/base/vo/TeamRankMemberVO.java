/*
 * Serializable record for one member inside a team ranking: identity (ID, nickname, profile
 * image), win count, level, rank and rank change, and per-member totals such as body fat lost,
 * steps, weight loss and attendance. Every value is a String stored and returned unchanged.
 * getCountry is the only getter that normalizes, turning a null or empty country into "", so
 * callers can use it without a null check. Every other getter can return null for a field that was
 * never set.
 */
package jalveno.challenge.base.vo;

import android.text.TextUtils;

import java.io.Serializable;

public class TeamRankMemberVO implements Serializable {
    /**
     * Fixed stream ID; a different value makes previously serialized members fail to deserialize.
     */
    private static final long serialVersionUID = -7688099955319003633L;
    private String UID; //팀멤버 아이디
    private String NickName; //팀 멤버 닉네임
    private String ProfileImage; //프로필 이미지
    private String WinCount;
    private String Key;
    private String Level; //팀    멤버 등     급
    private String Ranking; //팀  랭킹
    private String RankingChange; //순위변동
    private String BodyFatLost; //체지방성취량
    private String Steps; //걸음수
    private String InvitationID;
    private String InBodyCount; //인증 참여 수
    private String Country;
    private String WeightLoss;
    private String AttendanceCount;

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getNickName() {
        return NickName;
    }

    /**
     * Field names start with a capital and parameters with lower case, so plain assignment needs
     * no "this." here; setters whose parameter shares the field's name use "this." instead.
     */
    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String profileImage) {
        ProfileImage = profileImage;
    }

    public String getWinCount() {
        return WinCount;
    }

    /**
     * The parameter has the same name as the field, so "this." is required; without it the
     * parameter would only be assigned to itself.
     */
    public void setWinCount(String WinCount) {
        this.WinCount = WinCount;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public String getRanking() {
        return Ranking;
    }

    public void setRanking(String ranking) {
        Ranking = ranking;
    }

    public String getRankingChange() {
        return RankingChange;
    }

    public void setRankingChange(String rankingChange) {
        RankingChange = rankingChange;
    }

    public String getBodyFatLost() {
        return BodyFatLost;
    }

    public void setBodyFatLost(String bodyFatLost) {
        BodyFatLost = bodyFatLost;
    }

    public String getSteps() {
        return Steps;
    }

    public void setSteps(String steps) {
        Steps = steps;
    }

    public String getInvitationID() {
        return InvitationID;
    }

    public void setInvitationID(String invitationID) {
        InvitationID = invitationID;
    }

    public String getInBodyCount() {
        return InBodyCount;
    }

    public void setInBodyCount(String inBodyCount) {
        InBodyCount = inBodyCount;
    }

    public String getCountry() {
        // TextUtils.isEmpty treats null and "" alike, so both cases come back as "". A real value
        // such as "KR" is returned as is.
        return TextUtils.isEmpty(Country) ? "" : Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getWeightLoss() {
        return WeightLoss;
    }

    public void setWeightLoss(String weightLoss) {
        WeightLoss = weightLoss;
    }

    public String getAttendanceCount() {
        return AttendanceCount;
    }

    public void setAttendanceCount(String AttendanceCount) {
        this.AttendanceCount = AttendanceCount;
    }

}
