package jalveno.base.interfaces;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The signed-in member's whole state as the server sends it in "Data" of the login and member
 * information answers: the user, the challenge states, the challenges, the quests, the results and
 * the account settings. Kept as BodykeyChallengeApp.MainData.
 */
public class ChallengeVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private ChallengeUserInfoVO UserInfo;
    private ChallengeStateVO ChallengeState;
    private ArrayList<ChallengeChallengeInfoVO> ChallengeInfo;
    private ArrayList<ChallengeQuestListVO> QuestList;
    private ArrayList<ChallengeResultVO> ChallengeResult;
    private SettingInfoVO SettingInfo;

    public ChallengeUserInfoVO getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(ChallengeUserInfoVO userInfo) {
        UserInfo = userInfo;
    }

    public ChallengeStateVO getChallengeState() {
        return ChallengeState;
    }

    public void setChallengeState(ChallengeStateVO challengeState) {
        ChallengeState = challengeState;
    }

    public ArrayList<ChallengeChallengeInfoVO> getChallengeInfo() {
        return ChallengeInfo;
    }

    public void setChallengeInfo(ArrayList<ChallengeChallengeInfoVO> challengeInfo) {
        ChallengeInfo = challengeInfo;
    }

    public ArrayList<ChallengeQuestListVO> getQuestList() {
        return QuestList;
    }

    public ArrayList<ChallengeResultVO> getChallengeResult() {
        return ChallengeResult;
    }

    public SettingInfoVO getSettingInfo() {
        return SettingInfo;
    }

    public void setSettingInfo(SettingInfoVO settingInfo) {
        SettingInfo = settingInfo;
    }

    /** Marks the challenge states as changed; the dashboard reads it from getChallengeState(). */
    public void setNeedChange(boolean needChange) {
        if (ChallengeState == null) ChallengeState = new ChallengeStateVO();
        ChallengeState.setNeedChange(needChange);
    }
}
