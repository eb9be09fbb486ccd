package jalveno.base.interfaces;

import java.io.Serializable;

/**
 * One quest of the day: its ID, name, type (AUTO or self-checked), icon kind, achievement rate and whether it is achieved.
 */
public class ChallengeQuestListVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String QuestID;
    private String QuestName;
    private String QuestType;
    private String IconType;
    private String AchieveRate;
    private boolean IsAchieved;

    public String getQuestID() {
        return QuestID;
    }

    public String getQuestName() {
        return QuestName;
    }

    public String getQuestType() {
        return QuestType;
    }

    public String getIconType() {
        return IconType;
    }

    public String getAchieveRate() {
        return AchieveRate;
    }

    public boolean getIsAchieved() {
        return IsAchieved;
    }

    public void setIsAchieved(boolean isAchieved) {
        this.IsAchieved = isAchieved;
    }
}
