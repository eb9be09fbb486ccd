/*
 * Holds the share-screen values that Gson fills from the response's Data JSON. ImageURL is the
 * background source, and the other four strings are drawn as text.
 */
package jalveno.challenge.ui.challenge_share;

import java.io.Serializable;

public class ChallengeShareInfoVO implements Serializable {
    private static final long serialVersionUID = 7052679167647608113L;
    public String NickName;
    public String StartDay;
    public String TotalDay;
    public String TotalKcal;
    public String ImageURL;
}
