/*
 * Keeps one lazily created DataCenter for the whole process, returned by getInstance, so every
 * screen reads and writes the same fields. The fields live only in memory and are lost when the
 * process ends, except what setLoginInfo, setMyInLabInfo and setUserKcal also write into
 * NemoPreferManager. setLoginInfo is the only writer of the login bundle and copies fourteen of
 * its keys into the preferences. getNetworkConnectInfo is static and uses no instance state.
 */
package jalveno.base.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

/**
 * Process-wide holder of the signed-in user's data that the screens hand to each other: the login
 * information, the band's serial number, the exercise kcal and the day shown.
 */
public class DataCenter {
    private static DataCenter instance;

    private Bundle loginInfo = new Bundle();
    private String sportsSN = "";
    /**
     * Starts as null, unlike the other text fields which start as "", so readers of getExekcal
     * must handle null before any setExekcal.
     */
    private String exekcal;
    private String lastVersion = "";
    private String marketURL = "";
    private String userBMR = "";
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Synchronized so that two threads asking at the same time cannot each create an instance;
     * later calls return the cached one.
     */
    public static synchronized DataCenter getInstance() {
        if (instance == null) instance = new DataCenter();
        return instance;
    }

    /** The kind of connection: 0 mobile data, 1 Wi-Fi, 2 another kind, 3 none. */
    public static int getNetworkConnectInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is handled like having no active network, so both cases
        // reach the "none" result 3.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting is not connected, so it also counts as
        // none.
        if (info == null || !info.isConnected()) return 3;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) return 0;
        // Any connected type other than mobile or Wi-Fi, for example Ethernet, returns 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * The login information, kept in the preferences that the screens read (so that a restart signs
     * in by itself); null clears it (sign-out).
     */
    public void setLoginInfo(Context context, Bundle info) {
        // A null bundle is replaced by an empty one, so every getString below yields "" and each
        // preference is cleared. The caller's bundle is stored as it is, so later changes made to
        // it show through getLoginInfo.
        loginInfo = info == null ? new Bundle() : info;
        // A key missing from the bundle writes "" to its preference, overwriting the earlier
        // value.
        NemoPreferManager.setMyId(context, loginInfo.getString("userId", ""));
        NemoPreferManager.setMyPass(context, loginInfo.getString("userPwd", ""));
        NemoPreferManager.setMyUID(context, loginInfo.getString("userUID", ""));
        NemoPreferManager.setMyTelhp(context, loginInfo.getString("userTelhp", ""));
        NemoPreferManager.setMyHeight(context, loginInfo.getString("userHeight", ""));
        NemoPreferManager.setMyWeight(context, loginInfo.getString("userWeight", ""));
        NemoPreferManager.setMyBMR(context, loginInfo.getString("userBMR", ""));
        NemoPreferManager.setMyKcal(context, loginInfo.getString("userKcal", ""));
        NemoPreferManager.setMyAge(context, loginInfo.getString("userAge", ""));
        NemoPreferManager.setMyGender(context, loginInfo.getString("userGender", ""));
        NemoPreferManager.setMyEmail(context, loginInfo.getString("userEmail", ""));
        NemoPreferManager.setExeGoal(context, loginInfo.getString("ExeGoalKcal", ""));
        NemoPreferManager.setFoodGoal(context, loginInfo.getString("FoodKcalGoal", ""));
        NemoPreferManager.setWalkGoal(context, loginInfo.getString("StepsGoal", ""));
    }

    public Bundle getLoginInfo() {
        return loginInfo;
    }

    /** The day's walking summary ("inlabData" of the bundle), kept in the prefs. */
    public void setMyInLabInfo(Context context, Bundle data) {
        // When the bundle is null or lacks "inlabData", the stored summary is left as it was and
        // is not cleared.
        if (data != null && data.getString("inlabData") != null) NemoPreferManager.setMyInLabInfo(context, data.getString("inlabData"));
    }

    public String getSportsSN() {
        return sportsSN;
    }

    public void setSportsSN(String sn) {
        sportsSN = sn;
    }

    public String getExekcal() {
        return exekcal;
    }

    public void setExekcal(String kcal) {
        exekcal = kcal;
    }

    public void setLastVersion(String version) {
        lastVersion = version;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setMarketURL(String url) {
        marketURL = url;
    }

    public String getMarketURL() {
        return marketURL;
    }

    public void setUserBMR(String bmr) {
        userBMR = bmr;
    }

    /**
     * Writes only the preference; the "userKcal" value in the login bundle keeps its old value.
     */
    public void setUserKcal(Context context, String kcal) {
        NemoPreferManager.setMyKcal(context, kcal);
    }

    public void setmYear(int year) {
        mYear = year;
    }

    public void setmMonth(int month) {
        mMonth = month;
    }

    public void setmDay(int day) {
        mDay = day;
    }
}
