/*
 * Carries a snapshot of challenge status: one state string for each challenge mode (single, team,
 * community, one-to-one, group-to-group, city), a restart state string and two flags. It is filled
 * either through the nine-argument constructor or field by field through the setters; nothing is
 * validated or derived, so each getter returns exactly what was last stored.
 */
package jalveno.base.interfaces;

import java.io.Serializable;

public class ChallengeStateVO implements Serializable
{
	/**
	 * A fixed value lets serialized instances still deserialize after compatible edits; changing
	 * it makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 6352007480128195455L;
	private String SingleChallengeState;
	private String TeamChallengeState;
	private String CommunityState;	
	private String OnetoOneState;
	private String GrouptoGroupState;	
	private String CityChallengeState;
	
	private String RestartState;
	
	/**
	 * Both flags start false on the no-argument path, while all seven strings start null.
	 */
	private boolean NeedChange = false;
	private boolean Restart = false;
	
	public ChallengeStateVO() {
		super();
	}	
	
	/**
	 * Arguments come in a different order from the field declarations: the six mode states, then
	 * NeedChange and Restart, with RestartState last. The first six are all Strings, so swapping
	 * two of them still compiles and silently stores a state under the wrong mode.
	 */
	public ChallengeStateVO(String SingleChallengeState, String TeamChallengeState, String CommunityState, String OnetoOneState,
							String GrouptoGroupState, String CityChallengeState, boolean NeedChange, boolean Restart, String RestartState
							) {
		super();
		this.SingleChallengeState = SingleChallengeState;
		this.TeamChallengeState = TeamChallengeState;
		this.CommunityState = CommunityState;
		this.OnetoOneState = OnetoOneState;
		this.GrouptoGroupState = GrouptoGroupState;
		this.CityChallengeState = CityChallengeState;
		
		this.NeedChange = NeedChange;
		this.Restart = Restart;
		this.RestartState = RestartState;		
	}
	
	public String getSingleChallengeState() {
		return SingleChallengeState;
	}
	public void setSingleChallengeState(String singleChallengeState) {
		SingleChallengeState = singleChallengeState;
	}
	
	public String getTeamChallengeState() {
		return TeamChallengeState;
	}
	public void setTeamChallengeState(String teamChallengeState) {
		TeamChallengeState = teamChallengeState;
	}
	
	public String getCommunityState() {
		return CommunityState;
	}
	public void setCommunityState(String communityState) {
		CommunityState = communityState;
	}
	
	public String getOnetoOneState() {
		return OnetoOneState;
	}
	public void setOnetoOneState(String onetoOneState) {
		OnetoOneState = onetoOneState;
	}
	
	public String getGrouptoGroupState() {
		return GrouptoGroupState;
	}
	public void setGrouptoGroupState(String grouptoGroupState) {
		GrouptoGroupState = grouptoGroupState;
	}

	public String getCityChallengeState() {
		return CityChallengeState;
	}
	public void setCityChallengeState(String cityChallengeState) {
		CityChallengeState = cityChallengeState;
	}
	
	public boolean isNeedChange() {
		return NeedChange;
	}
	public void setNeedChange(boolean needChange) {
		NeedChange = needChange;
	}
	
	public boolean isRestart() {
		return Restart;
	}
	public void setRestart(boolean restart) {
		Restart = restart;
	}
	
	public String getRestartState() {
		return RestartState;
	}
	public void setRestartState(String restartState) {
		RestartState = restartState;
	}

}
