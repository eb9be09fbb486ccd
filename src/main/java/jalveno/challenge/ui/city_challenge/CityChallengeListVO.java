package jalveno.challenge.ui.city_challenge;

import java.io.Serializable;

/**
 * Row data for the city challenge list. The adapter expects the four date fields in yyyy-MM-dd
 * form.
 */
public class CityChallengeListVO implements Serializable
{
    /**
     * A fixed id keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 4678770448515685890L;

    public String ChallengeID; // 챌린지 ID
    public String ChallengeTitle; // 챌린지 타이틀
    public String City; // 대상 지역
    public String RegStartDate; // 신청 시작일
    public String RegEndDate; // 신청 종료일
    public String StartDate; // 챌린지 시작일
    public String EndDate; // 챌린지 종료일
    public String State; // 챌린지 상태 [OPEN:진행중 | INVITED:초대된]
    public boolean IsNext; // 차기 시/도 여부

    public CityChallengeListVO(){}
    public CityChallengeListVO(String ChallengeID, String ChallengeTitle, String City, String RegStartDate, String RegEndDate, String StartDate, String EndDate, String State, boolean IsNext)
    {
        this.ChallengeID = ChallengeID;
        this.ChallengeTitle = ChallengeTitle;
        this.City = City;
        this.RegStartDate = RegStartDate;
        this.RegEndDate = RegEndDate;
        this.StartDate = StartDate;
        this.EndDate = EndDate;
        this.State = State;
        this.IsNext = IsNext;
    }
}
