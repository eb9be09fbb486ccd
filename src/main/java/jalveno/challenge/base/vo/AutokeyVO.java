/*
 * Mutable holder of public String fields plus one boolean flag, with no methods and no
 * Serializable marker.
 */
package jalveno.challenge.base.vo;

public class AutokeyVO {
    public String MissionKind;
    public String MissionID;
    public String MissionDate;
    public String MissionType;
    public String MissionName;
    public String Description;
    public String GainKey;
    public String Help;

    public String  AchieveRate;
    public boolean IsAchieved;
}
