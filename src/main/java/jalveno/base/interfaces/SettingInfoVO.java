/*
 * Account settings record: the three units are read-only text, while the two privacy choices can
 * be changed in place.
 */
package jalveno.base.interfaces;

import java.io.Serializable;

/**
 * The member's account settings as the server sends them: units and privacy choices.
 */
public class SettingInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String HeightUnit;
    private String WeightUnit;
    private String CalorieUnit;
    /**
     * The two booleans are false when nothing fills them. Their setters change only this object,
     * and nothing here sends the change anywhere.
     */
    private boolean IsPrivacy;
    private boolean IsPublicPicture;

    public String getHeightUnit() {
        return HeightUnit;
    }

    public String getWeightUnit() {
        return WeightUnit;
    }

    public String getCalorieUnit() {
        return CalorieUnit;
    }

    public boolean getIsPrivacy() {
        return IsPrivacy;
    }

    public void setIsPrivacy(boolean isPrivacy) {
        this.IsPrivacy = isPrivacy;
    }

    public boolean getIsPublicPicture() {
        return IsPublicPicture;
    }

    public void setIsPublicPicture(boolean isPublicPicture) {
        this.IsPublicPicture = isPublicPicture;
    }
}
