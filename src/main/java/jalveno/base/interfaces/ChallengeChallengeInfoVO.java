package jalveno.base.interfaces;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One challenge the member takes part in (by its type: SINGLE, TEAM, CITY, COMMUNITY, ONE, GROUP) with its quests.
 */
public class ChallengeChallengeInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ChallengeType;
    private ArrayList<ChallengeQuestListVO> QuestList;

    public String getChallengeType() {
        return ChallengeType;
    }

    public void setChallengeType(String challengeType) {
        this.ChallengeType = challengeType;
    }

    public ArrayList<ChallengeQuestListVO> getQuestList() {
        return QuestList;
    }

    public void setQuestList(ArrayList<ChallengeQuestListVO> questList) {
        this.QuestList = questList;
    }
}
