package com.bravimex.accl.bodykey.ui.team_challenge;

import java.io.Serializable;

/**
 * One row of the team challenge list. The fixed serialVersionUID keeps serialized copies readable
 * as long as the fields stay the same.
 */
public class TeamChallengeListVO implements Serializable{
    private static final long serialVersionUID=4678770448515685890L;
    //파라미터가 하나도 없는 디폴트 생성자
    public TeamChallengeListVO(){
    }

    public TeamChallengeListVO(String _challengeID, String _challengeTitle, String _city
            , String _regStartDate, String _regEndDate, String _startDate , String _endDate ,String _challengeState , boolean  _isNext ,boolean _isJoin) {
        ChallengeID = _challengeID;
        ChallengeTitle = _challengeTitle;
        City=_city;
        RegStartDate = _regStartDate;
        RegEndDate = _regEndDate;
        StartDate = _startDate;
        EndDate = _endDate;
        State = _challengeState;
        IsNext = _isNext;
        IsJoin = _isJoin;
    }
    public String ChallengeID;
    public String ChallengeTitle;  //챌린지 타이틀
    public String City;
    public String RegStartDate;   //등록 시작일   yyyy-MM-dd
    public String RegEndDate;    //등록 종료일
    public String StartDate;      //챌린지 시작일      yyyy-MM-dd
    public String EndDate;        //챌린지 종료일
    /**
     * The adapter recognises "OPEN", "TEAM_CREATION", "INVITED" and "PROGRESS". Any other value,
     * or null, is shown as off.
     */
    public String State;             // 챌린지 상태
    public boolean  IsNext;         //차기 챌린지 여부
    public boolean  IsJoin;            //가입 유무
}
