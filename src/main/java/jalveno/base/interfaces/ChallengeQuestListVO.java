package jalveno.base.interfaces;

import java.io.Serializable;

/**
 * One quest of the dashboard's quest list, as the server sends it in QuestList. QuestType "AUTO"
 * quests are tracked by the server (AchieveRate); the others are ticked off by the user.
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
		IsAchieved = isAchieved;
	}
}
