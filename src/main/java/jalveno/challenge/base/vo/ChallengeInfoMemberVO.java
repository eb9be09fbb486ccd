/*
 * Mutable per-member record, used as the element type of the member lists in the other challenge
 * beans, mixing private fields behind accessors with public fields that callers read and write
 * directly. Most values are Strings; Attendance is a boolean and AchievementRate a float. Getters
 * return fields unchanged with no defaulting, so a field's start value decides what an unset read
 * gives: null for most, "" for those initialized inline. Being Serializable lets it travel inside
 * the outer Serializable beans.
 */
package jalveno.challenge.base.vo;

import java.io.Serializable;

public class ChallengeInfoMemberVO implements Serializable {
    /**
     * Must stay fixed for members serialized inside outer beans to read back; a change makes older
     * streams fail to deserialize.
     */
    private static final long serialVersionUID = -7688099955319003633L;

    private String UID;
    private String NickName;
    private String ProfileImage;
    private String BodyFatLost;
    private String BodyFatLostGoal;
    private String BodyFatLostRanking;
    private String Steps = "";			//현재 걸음수
    private String StepsGoal;		//목표 걸음수
    private String StepsRanking;	//걸음수 랭킹
    private String AttendanceCount;
    /**
     * Public yet also reached through getInBodyCount and setInBodyCount; direct writes and setter
     * calls touch the same field.
     */
    public String InBodyCount;
    private String CaloriesBurnt;
    private String WinCount;
    private String Key;
    private String Level;
    private String Ranking;
    private String WeightGoal;
    private String WeightLoss;
    /**
     * Primitive, so an unset member reads false rather than null, unlike the String flags
     * IsTrainer and IsCityTrainer.
     */
    private boolean Attendance;
    /**
     * 0f is also Java's default for a float field; a member with no rate set reads 0.0,
     * indistinguishable from a real zero.
     */
    private float AchievementRate = 0f;


    private String BeforeImageCount;
    private String AfterImageCount;
    private String TodayStep;
    /**
     * Held as a String rather than a boolean, so getIsTrainer returns text that callers must
     * compare rather than test directly.
     */
    private String IsTrainer;
    private String IsCityTrainer;

    /**
     * Starts as "" instead of null, so getCountry returns "" until set; the public Strings below
     * also start empty except TeamBodyFatLostRanking, which starts null.
     */
    public String Country = "";
    private String InBodyValue;
    /**
     * This field and the next four have no getter or setter; they are read and written only as
     * public fields.
     */
    public String MuscleGainRanking = "";
    public String MuscleGain = "";
    public String MuscleGainGoal = "";
    public String TeamBodyFatLostRanking;
    public String StarPoint = "";

    public String getWeightGoal() {
        return WeightGoal;
    }

    public void setWeightGoal(String weightGoal) {
        WeightGoal = weightGoal;
    }

    public String getWeightLoss() {
        return WeightLoss;
    }

    public void setWeightLoss(String weightLoss) {
        WeightLoss = weightLoss;
    }

    public String getInBodyCount() {
        return InBodyCount;
    }

    public void setInBodyCount(String inBodyCount) {
        InBodyCount = inBodyCount;
    }

    public String getUID() {
        return UID;
    }

    /**
     * Parameter has the field's exact name, so this. is required; without it the assignment would
     * write the parameter to itself and leave UID null.
     */
    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String profileImage) {
        ProfileImage = profileImage;
    }

    public String getBodyFatLost() {
        return BodyFatLost;
    }

    public void setBodyFatLost(String bodyFatLost) {
        BodyFatLost = bodyFatLost;
    }

    public String getBodyFatLostGoal() {
        return BodyFatLostGoal;
    }

    public void setBodyFatLostGoal(String bodyFatLostGoal) {
        BodyFatLostGoal = bodyFatLostGoal;
    }

    public String getBodyFatLostRanking() {
        return BodyFatLostRanking;
    }

    public void setBodyFatLostRanking(String bodyFatLostRanking) {
        BodyFatLostRanking = bodyFatLostRanking;
    }

    public String getSteps() {
        return Steps;
    }

    public void setSteps(String steps) {
        Steps = steps;
    }

    public String getStepsGoal() {
        return StepsGoal;
    }

    public void setStepsGoal(String stepsGoal) {
        StepsGoal = stepsGoal;
    }

    public String getStepsRanking() {
        return StepsRanking;
    }

    public void setStepsRanking(String stepsRanking) {
        StepsRanking = stepsRanking;
    }

    public String getCaloriesBurnt() {
        return CaloriesBurnt;
    }

    public void setCaloriesBurnt(String caloriesBurnt) {
        CaloriesBurnt = caloriesBurnt;
    }

    public String getWinCount() {
        return WinCount;
    }

    public void setWinCount(String winCount) {
        WinCount = winCount;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String level) {
        Level = level;
    }

    public String getRanking() {
        return Ranking;
    }

    public void setRanking(String ranking) {
        Ranking = ranking;
    }

    public float getAchievementRate() {
        return AchievementRate;
    }

    public void setAchievementRate(float achievementRate) {
        AchievementRate = achievementRate;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getCountry() {
        return Country;
    }

    public String getInBodyValue() {
        return InBodyValue;
    }

    public void setInBodyValue(String inBodyValue) {
        InBodyValue = inBodyValue;
    }

    /**
     * Named is rather than get because the field is a primitive boolean, following the JavaBeans
     * convention.
     */
    public boolean isAttendance() {
        return Attendance;
    }

    public void setAttendance(boolean attendance) {
        Attendance = attendance;
    }

    public String getAttendanceCount() {
        return AttendanceCount;
    }

    public void setAttendanceCount(String attendanceCount) {
        AttendanceCount = attendanceCount;
    }

    public String getBeforeImageCount() {
        return BeforeImageCount;
    }

    public void setBeforeImageCount(String beforeImageCount) {
        BeforeImageCount = beforeImageCount;
    }

    public String getAfterImageCount() {
        return AfterImageCount;
    }

    public void setAfterImageCount(String afterImageCount) {
        AfterImageCount = afterImageCount;
    }

    public String getTodayStep() {
        return TodayStep;
    }

    public void setTodayStep(String todayStep) {
        TodayStep = todayStep;
    }

    public String getIsTrainer() {
        return IsTrainer;
    }

    public void setIsTrainer(String isTrainer) {
        IsTrainer = isTrainer;
    }

    public String getIsCityTrainer() {
        return IsCityTrainer;
    }

    public void setIsCityTrainer(String isCityTrainer) {
        IsCityTrainer = isCityTrainer;
    }

}
