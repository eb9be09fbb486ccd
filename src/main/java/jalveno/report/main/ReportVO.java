/*
 * Holds one month report, with getters only and no setters. The values come from deserializing the
 * JSON into the fields. Every value is kept as a string, numbers included, so callers must parse
 * them before doing arithmetic.
 */
package jalveno.report.main;

import java.util.ArrayList;

/**
 * The month report (Report_GetJsonReportNew), read with Gson: energy sums, the values a day of
 * the month of each body measure, food and exercise, and each measure's range, previous value and
 * goal ("i" prefix). The field names are the JSON keys.
 */
public class ReportVO {
    /**
     * Each of these lists holds one string per day. When the object is built through its default
     * constructor, a key missing from the JSON leaves the empty list, so a caller can loop without
     * a null check.
     */
    private ArrayList<String> BFM = new ArrayList<>();
    private ArrayList<String> BMI = new ArrayList<>();
    private ArrayList<String> DateTxt = new ArrayList<>();
    private ArrayList<String> ExeData = new ArrayList<>();
    private ArrayList<String> FoodData = new ArrayList<>();
    private ArrayList<String> INLL = new ArrayList<>();
    private ArrayList<String> PBF = new ArrayList<>();
    private ArrayList<String> SMM = new ArrayList<>();
    private ArrayList<String> VFALevel = new ArrayList<>();
    private ArrayList<String> WED = new ArrayList<>();
    private ArrayList<String> WT = new ArrayList<>();
    /**
     * The single values have no default, so any key missing from the JSON stays null, and callers
     * parsing them must handle that.
     */
    private String ExeSum;
    private String FoodAvg;
    private String FoodDataGoal;
    private String FoodSum;
    private String KcalCountSum;
    private String LastDay;
    /**
     * The Max and Min values are one measure's upper and lower bounds, for example the range of a
     * graph. Not every list has a pair: BMI, PBF, SMM and VFALevel have none.
     */
    private String MaxBFM;
    private String MaxINLL;
    private String MaxLevel;
    private String MaxWED;
    private String MaxWT;
    private String MinBFM;
    private String MinINLL;
    private String MinLevel;
    private String MinWED;
    private String MinWT;
    /**
     * The value before the month, from which a card can derive the latest change.
     */
    private String PrevBFM;
    private String PrevBMI;
    private String PrevINLL;
    private String PrevLevel;
    private String PrevPBF;
    private String PrevSMM;
    private String PrevWED;
    private String PrevWT;
    /**
     * A goal value exists only for BFM, BMI, INLL, PBF, SMM and WT.
     */
    private String iBFM;
    private String iBMI;
    private String iINLL;
    private String iPBF;
    private String iSMM;
    private String iWT;

    /**
     * Each getter returns the list held in the field, not a copy, so a change made by a caller
     * changes this report.
     */
    public ArrayList<String> getBFM() { return BFM; }
    public ArrayList<String> getBMI() { return BMI; }
    public ArrayList<String> getDateTxt() { return DateTxt; }
    public ArrayList<String> getExeData() { return ExeData; }
    public ArrayList<String> getFoodData() { return FoodData; }
    public ArrayList<String> getINLL() { return INLL; }
    public ArrayList<String> getPBF() { return PBF; }
    public ArrayList<String> getSMM() { return SMM; }
    public ArrayList<String> getVFALevel() { return VFALevel; }
    public ArrayList<String> getWED() { return WED; }
    public ArrayList<String> getWT() { return WT; }
    public String getExeSum() { return ExeSum; }
    public String getFoodAvg() { return FoodAvg; }
    public String getFoodDataGoal() { return FoodDataGoal; }
    public String getFoodSum() { return FoodSum; }
    public String getKcalCountSum() { return KcalCountSum; }
    public String getLastDay() { return LastDay; }
    public String getMaxBFM() { return MaxBFM; }
    public String getMaxINLL() { return MaxINLL; }
    public String getMaxLevel() { return MaxLevel; }
    public String getMaxWED() { return MaxWED; }
    public String getMaxWT() { return MaxWT; }
    public String getMinBFM() { return MinBFM; }
    public String getMinINLL() { return MinINLL; }
    public String getMinLevel() { return MinLevel; }
    public String getMinWED() { return MinWED; }
    public String getMinWT() { return MinWT; }
    public String getPrevBFM() { return PrevBFM; }
    public String getPrevBMI() { return PrevBMI; }
    public String getPrevINLL() { return PrevINLL; }
    public String getPrevLevel() { return PrevLevel; }
    public String getPrevPBF() { return PrevPBF; }
    public String getPrevSMM() { return PrevSMM; }
    public String getPrevWED() { return PrevWED; }
    public String getPrevWT() { return PrevWT; }
    public String getiBFM() { return iBFM; }
    public String getiBMI() { return iBMI; }
    public String getiINLL() { return iINLL; }
    public String getiPBF() { return iPBF; }
    public String getiSMM() { return iSMM; }
    public String getiWT() { return iWT; }
}
