/*
 * Holds the user's challenge history split into four lists by kind, read only through getters.
 * Nothing in the class sets the lists, so each one is null unless filled from outside, and callers
 * must check before iterating.
 */
package jalveno.base.interfaces;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * The user's challenge history, one list per kind of challenge.
 */
public class ChallengeHistoryListVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<ChallengeHistoryVO> Bodykey;
    private ArrayList<ChallengeHistoryVO> OneToOne;
    private ArrayList<ChallengeHistoryVO> GroupToGroup;
    private ArrayList<ChallengeHistoryVO> Community;

    public ArrayList<ChallengeHistoryVO> getBodykey() {
        return Bodykey;
    }

    public ArrayList<ChallengeHistoryVO> getOneToOne() {
        return OneToOne;
    }

    public ArrayList<ChallengeHistoryVO> getGroupToGroup() {
        return GroupToGroup;
    }

    public ArrayList<ChallengeHistoryVO> getCommunity() {
        return Community;
    }
}
