/*
 * Mutable, Serializable record of one invitation, carrying creator and team details, member counts
 * and an optional list of ChallengeInfoMemberVO entries. Every accessor is a plain pass-through
 * with no defaults, so unset fields read as null.
 */
package jalveno.challenge.base.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class InvitationVO implements Serializable {
    /**
     * Changing this number makes previously serialized invitations unreadable.
     */
    private static final long serialVersionUID = -801745220L;

    private String InvitationID;
    private String Creator;
    private String UID;
    private String TeamName;
    private String TeamSymbol;
    /**
     * MemberCount, MaxMemberCount and MemberJoinedCount are independent Strings; nothing here
     * keeps the joined count at or below the maximum.
     */
    private String MemberCount;
    private String MaxMemberCount;
    private String MemberJoinedCount;
    private String Period;
    private String Country;

    /**
     * Null until setMemberList is called; the getter returns this same list reference, so changes
     * made by callers are shared.
     */
    private ArrayList<ChallengeInfoMemberVO> MemberList;

    public String getInvitationID() {
        return InvitationID;
    }

    public void setInvitationID(String invitationID) {
        InvitationID = invitationID;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public String getUID() {
        return UID;
    }

    /**
     * Parameter has the field's exact name, so this. is required here, unlike the other setters.
     */
    public void setUID(String UID) {
        this.UID = UID;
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

    public String getMemberJoinedCount() {
        return MemberJoinedCount;
    }

    public void setMemberJoinedCount(String memberJoinedCount) {
        MemberJoinedCount = memberJoinedCount;
    }

    public ArrayList<ChallengeInfoMemberVO> getMemberList() {
        return MemberList;
    }

    public void setMemberList(ArrayList<ChallengeInfoMemberVO> memberList) {
        MemberList = memberList;
    }

    public String getPeriod() {
        return Period;
    }

    public void setPeriod(String period) {
        Period = period;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

}
