/*
 * Holds one past challenge as text fields, which Gson fills from the matching JSON names in the
 * history reply.
 */
package jalveno.challenge.ui.challenge_history;

import java.io.Serializable;

public class ChallengeHistoryVO implements Serializable
{
    public String ChallengeType;
    public String Criteria;
    public String Unit;
    public String StartDate;
    public String EndDate;
    public String WinResult;
    public String Rank;
    public String RankTotal;
}
