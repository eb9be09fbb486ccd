/*
 * Holds one ranking row. Every received value, including rank, key, level and counts, is kept as
 * text and exposed only through getters. The two public booleans are plain flags that callers set
 * and read directly.
 */
package jalveno.challenge.base.vo;

import java.io.Serializable;

/**
 * One user in the key or level ranking.
 */
public class KeyRankVO implements Serializable {
    /**
     * A fixed version id keeps serialized rows readable across recompiles of this class.
     */
    private static final long serialVersionUID = 1L;

    public boolean isKey;
    public boolean isLoal;

    private String Ranking;
    private String UID;
    private String NickName;
    private String ProfileImage;
    private String Key;
    private String Level;
    /**
     * Kept as text, so callers compare it as a string rather than test it as a boolean.
     */
    private String IsLikeUser;
    private String LikeCount;

    public String getRanking() {
        return Ranking;
    }

    public String getUID() {
        return UID;
    }

    public String getNickName() {
        return NickName;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public String getKey() {
        return Key;
    }

    public String getLevel() {
        return Level;
    }

    public String getIsLikeUser() {
        return IsLikeUser;
    }

    public String getLikeCount() {
        return LikeCount;
    }
}
