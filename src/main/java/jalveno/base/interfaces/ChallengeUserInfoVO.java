/*
 * Holds one user's profile, body measurements, daily activity figures, rankings and account
 * details as a Serializable value object, with setters and getters passing nearly every field
 * through unchanged as a String. Only two getters transform data: getAchievementRate parses its
 * text into an int and returns 0 for null or empty, and getCountry returns "" in place of null or
 * empty. setEXP discards its argument. Defaults are "" for AchievementValue, false for
 * isSelectTeam and null for every other field. getCountry relies on Android's TextUtils, so that
 * class must be available wherever this one runs.
 */
package jalveno.base.interfaces;

import android.text.TextUtils;

import java.io.Serializable;

public class ChallengeUserInfoVO implements Serializable
{
    /**
     * A fixed value keeps serialized instances readable after compatible edits; changing it makes
     * older data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2148079915901795428L;
    private String UID;
    private String Email;
    private String Name;
    private String NickName;
    private String Pwd;
    private String EXP;
    private String SleepTime;
    private String SleepRatio;
    private String ProfileImage;
    private String Promise;
    private String Gender;
    private String Age;
    private String BirthDay;
    /**
     * Height and Weight are kept as text with no unit and no range check; none of the
     * ChallengeDefine bounds are applied in this class.
     */
    private String Height;
    private String Weight;
    private String TelHp;
    private String Type;
    private String SMM;
    /**
     * PBF_MIN and PBF_MAX are independent strings; nothing checks that the minimum is below the
     * maximum or that PBF lies between them.
     */
    private String PBF;
    private String PBF_MIN;
    private String PBF_MAX;
    private String WeightLoss;
    private String Province;
    private String City;

    /**
     * Flags such as IsTrainer, IsCityTrainer, IsNewUser and IsTempPWD are Strings, not booleans,
     * so their meaning rests on the text callers store.
     */
    private String IsTrainer;
    private String IsCityTrainer;

    private String BMR;
    private String Level; 
    private String  Key;
    private String Steps;
    private String StepsGoal;
    private String Ranking;

    /**
     * Year, Month, Day and Time are four separate strings; nothing here combines or checks them as
     * a date.
     */
    private String Year;
    private String Month;
    private String Day;
    private String Time;
    private String ExeKcal;
    private String ExeKcalGoal;
    private String FoodKcal;
    private String FoodKcalGoal;
    private String NoticeCount;
    private String IsNewUser;
    private String MyRanking;
    private String TotalRanking;
    private String BodyFatLost;
    private String CaloriesBurnt;
    private String TutorialState;
    /**
     * Starts as "" rather than null, so a freshly built object returns an empty string here until
     * a setter runs; passing null to the setter still stores null.
     */
    private String AchievementValue ="";
    private String AchievementRate;
    /**
     * Boxed Boolean defaulting to false; unlike the string fields it is not null on a new object.
     */
    private Boolean isSelectTeam = false;
    private String Country;
    private String MasterCode;
    private String ABONo;
    private String ABOExpireDate;
    private String ABOConversionDate;
    private String WinCount;
    private String IsTempPWD;

    private String Language;
    private String TutorialURL;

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

    public String getWeightLoss() {
        return WeightLoss;
    }

    public void setWeightLoss(String weightLoss) {
        WeightLoss = weightLoss;
    }


    public String getProvince() {
        return Province;
    }

    public void setProvince(String province) {
        this.Province = province;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        this.Email = email;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {

        this.Name = name;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {

        this.NickName = nickName;
    }

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String pwd) {

        this.Pwd = pwd;
    }

    /**
     * EXP is assigned nowhere in this class, so this getter returns null on every instance.
     */
    public String getEXP() {

        return EXP;
    }

    public void setEXP(String EXP) {
        // The value is not stored.
    }

    public String getProfileImage() {
        return ProfileImage;
    }

    public void setProfileImage(String profileImage) {

        this.ProfileImage = profileImage;
    }

    public String getPromise() {
        return Promise;
    }

    public void setPromise(String promise) {

        this.Promise = promise;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {

        this.Gender = gender;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {

        this.Age = age;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String birthDay) {
        this.BirthDay = birthDay;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {

        this.Height = height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {

        this.Weight = weight;
    }

    public String getTelHp() {
        return TelHp;
    }

    public void setTelHp(String telHp) {

        this.TelHp = telHp;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {

        this.Type = type;
    }

    public String getSMM() {
        return SMM;
    }

    public void setSMM(String SMM) {
        this.SMM = SMM;
    }

    public String getPBF() {
        return PBF;
    }

    public void setPBF(String PBF) {
        this.PBF = PBF;
    }

    public String getPBF_MIN() {
        return PBF_MIN;
    }

    public void setPBF_MIN(String PBF_MIN) {
        this.PBF_MIN = PBF_MIN;
    }

    public String getPBF_MAX() {
        return PBF_MAX;
    }

    public void setPBF_MAX(String PBF_MAX) {
        this.PBF_MAX = PBF_MAX;
    }

    public String getBMR() {
        return BMR;
    }

    public void setBMR(String BMR) {
        this.BMR = BMR;
    }

    public String getLevel() {
        return Level;
    }

    public void setLevel(String Level) {
        this.Level = Level;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String Key) {
        this.Key = Key;
    }

    public String getSteps() {
        return Steps;
    }

    public void setSteps(String steps) {

        this.Steps = steps;
    }
    public String getStepsGoal() {
        return StepsGoal;
    }

    public void setStepsGoal(String StepsGoal) {
        this.StepsGoal = StepsGoal;
    }
    public String getSleepTime() {
        return SleepTime;
    }

    public void setSleepTime(String SleepTime) {
        this.SleepTime = SleepTime;
    }

    public String getAchievementValue() {
        return AchievementValue;
    }

    public void setAchievementValue(String AchievementValue) {
        this.AchievementValue = AchievementValue;
    }
    /**
     * Parses the stored text on every call: null or "" gives 0, and "45" gives 45. Integer.valueOf
     * throws NumberFormatException for anything that is not a plain integer, such as "12.5", " 7"
     * or a blank "  ", and the boxed result is unboxed to the int return type.
     */
    public int getAchievementRate() {
        if(AchievementRate == null || AchievementRate.equals("")){

            return 0;
        } else{
            return Integer.valueOf(AchievementRate);
        }

    }

    /**
     * Stores the raw text unchecked, so a malformed value surfaces only later, when
     * getAchievementRate tries to parse it.
     */
    public void setAchievementRate(String AchievementRate) {
        this.AchievementRate = AchievementRate;
    }



    public String getRanking() {
        return Ranking;
    }

    public void setRanking(String Ranking) {
        this.Ranking = Ranking;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String Year) {
        this.Year = Year;
    }


    public String getMonth() {
        return Month;
    }

    public void setMonth(String Month) {
        this.Month = Month;
    }

    public String getDay() {
        return Day;
    }

    public void setDay(String Day) {
        this.Day = Day;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getExeKcal() {
        return ExeKcal;
    }

    public void setExeKcal(String ExeKcal) {
        this.ExeKcal = ExeKcal;
    }

    public String getExeKcalGoal() {
        return ExeKcalGoal;
    }

    public void setExeKcalGoal(String ExeKcalGoal) {
        this.ExeKcalGoal = ExeKcalGoal;
    }

    public String getFoodKcal() {
        return FoodKcal;
    }

    public void setFoodKcal(String FoodKcal) {
        this.FoodKcal = FoodKcal;
    }

    public String getFoodKcalGoal() {
        return FoodKcalGoal;
    }

    public void setFoodKcalGoal(String FoodKcalGoal) {
        this.FoodKcalGoal = FoodKcalGoal;
    }
    public String getNoticeCount() {
        return NoticeCount;
    }

    public void setNoticeCount(String NoticeCount) {
        this.NoticeCount = NoticeCount;
    }
    public String getIsNewUser() {
        return IsNewUser;
    }

    public void setIsNewUser(String IsNewUser) {
        this.IsNewUser = IsNewUser;
    }
    public String getMyRanking() {
        return MyRanking;
    }

    public void setMyRanking(String MyRanking) {
        this.MyRanking = MyRanking;
    }

    public String getTotalRanking() {
        return TotalRanking;
    }

    public void setTotalRanking(String TotalRanking) {
        this.TotalRanking = TotalRanking;
    }

    public String getBodyFatLost() {
        return BodyFatLost;
    }

    public void setBodyFatLost(String BodyFatLost) {
        this.BodyFatLost = BodyFatLost;
    }

    public String getCaloriesBurnt() {
        return CaloriesBurnt;
    }

    public void setCaloriesBurnt(String CaloriesBurnt) {
        this.CaloriesBurnt = CaloriesBurnt;
    }

    public String getTutorialState() {
        return TutorialState;
    }

    public void setTutorialState(String tutorialState) {
        this.TutorialState = tutorialState;
    }

    public Boolean getIsSelectTeam() {
        return isSelectTeam;
    }

    /**
     * Accepts null, which replaces the false default; getIsSelectTeam then returns null, and
     * unboxing that in a boolean context throws NullPointerException.
     */
    public void setIsSelectTeam(Boolean selectTeam) {
        this.isSelectTeam = selectTeam;
    }

    /**
     * TextUtils.isEmpty is true for null or a zero-length string, so callers never receive null
     * here, though the field itself may still hold null.
     */
    public String getCountry() {
        if(TextUtils.isEmpty(Country))
            return "";
        else
            return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public String getMasterCode() {
        return MasterCode;
    }

    public void setMasterCode(String masterCode) {
        MasterCode = masterCode;
    }

    public String getABONo() {
        return ABONo;
    }

    public void setABONo(String aboNo) {
        ABONo = aboNo;
    }

    /**
     * Static accessor that exposes the serialization version constant; it reads no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getABOExpireDate() {
        return ABOExpireDate;
    }

    public void setABOExpireDate(String ABOExpireDate) {
        this.ABOExpireDate = ABOExpireDate;
    }

    public String getABOConversionDate() {
        return ABOConversionDate;
    }

    public void setABOConversionDate(String ABOConversionDate) {
        this.ABOConversionDate = ABOConversionDate;
    }

    /**
     * Despite the is prefix this returns the stored String, not a boolean, and its setter is named
     * setTempPWD, so the pair does not follow the usual bean naming.
     */
    public String isTempPWD() {
        return IsTempPWD;
    }

    public void setTempPWD (String tempPWD) {
        this.IsTempPWD = tempPWD;
    }

    public String getWinCount() {
        return WinCount;
    }

    public void setWinCount (String winCount) {
        this.WinCount = winCount;
    }

    public String getSleepRatio() {
        return SleepRatio;
    }

    public void setSleepRatio(String sleepRatio) {
        SleepRatio = sleepRatio;
    }

    /**
     * Language and TutorialURL are stored exactly as given; no locale or URL format check happens
     * here.
     */
    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getTutorialURL() {
        return TutorialURL;
    }

    public void setTutorialURL(String tutorialURL) {
        TutorialURL = tutorialURL;
    }

}
