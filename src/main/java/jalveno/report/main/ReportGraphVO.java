/*
 * Holds one card's inputs as plain fields with getters and setters and no checks.
 * MainReportBodyHistoryAll reads them to fill the card's texts and to build its line graph.
 */
package jalveno.report.main;

/**
 * What one card of the report shows: its titles, the values a day of the month, the goal and
 * where to put it (mainLayout).
 */
public class ReportGraphVO {
    private int deviceWidth;
    private int mainLayout;
    /**
     * Starts as an empty array rather than null. The setter keeps the caller's array itself, so
     * later changes to that array show in the graph data.
     */
    private double[] numerical = new double[0];
    /**
     * The empty-string defaults keep concatenations such as the main value plus the unit from
     * printing "null" when a setter was never called.
     */
    private String unit = "";
    /**
     * Defaults to "0". The card shows "-" only when this is set to null.
     */
    private String goalExeKcal = "0";
    /**
     * month and day stay null until set. Unlike numerical, they have no empty default, so the
     * graph gets null if they are never given.
     */
    private int[] month;
    private int[] day;
    /**
     * The last day of the month, 0 until set.
     */
    private int lastDay;
    private String topLeft = "";
    private String topLeftDescription = "";
    private String topRight = "";
    private String bottomLeftTop = "";
    private String bottomLeftBodyMain = "";
    private String bottomLeftBodySub = "";
    private String bottomMiddleTop = "";
    private String bottomRightTop = "";
    /**
     * Both flags default to false.
     */
    private boolean intGraph;
    private boolean isDouble;
    /**
     * The graph's lower and upper bounds and the value shown as the current one. All are 0.0 until
     * set, and the card casts them to float.
     */
    private double minValue;
    private double maxValue;
    private double mainValue;

    public int getDeviceWidth() { return deviceWidth; }
    public void setDeviceWidth(int v) { deviceWidth = v; }
    public int getMainLayout() { return mainLayout; }
    public void setMainLayout(int v) { mainLayout = v; }
    public double[] getNumerical() { return numerical; }
    public void setNumerical(double[] v) { numerical = v; }
    public String getUnit() { return unit; }
    public void setUnit(String v) { unit = v; }
    public String getGoalExeKcal() { return goalExeKcal; }
    public void setGoalExeKcal(String v) { goalExeKcal = v; }
    public int[] getMonth() { return month; }
    public void setMonth(int[] v) { month = v; }
    public int[] getDay() { return day; }
    public void setDay(int[] v) { day = v; }
    public int getLastDay() { return lastDay; }
    public void setLastDay(int v) { lastDay = v; }
    public String getTopLeft() { return topLeft; }
    public void setTopLeft(String v) { topLeft = v; }
    public String getTopLeftDescription() { return topLeftDescription; }
    public void setTopLeftDescription(String v) { topLeftDescription = v; }
    public String getTopRight() { return topRight; }
    public void setTopRight(String v) { topRight = v; }
    public String getBottomLeftTop() { return bottomLeftTop; }
    public void setBottomLeftTop(String v) { bottomLeftTop = v; }
    public String getBottomLeftBodyMain() { return bottomLeftBodyMain; }
    /**
     * This setter alone maps null to an empty string, so the card's main value never shows "null"
     * before its unit.
     */
    public void setBottomLeftBodyMain(String v) { bottomLeftBodyMain = v == null ? "" : v; }
    public String getBottomLeftBodySub() { return bottomLeftBodySub; }
    public void setBottomLeftBodySub(String v) { bottomLeftBodySub = v; }
    public String getBottomMiddleTop() { return bottomMiddleTop; }
    public void setBottomMiddleTop(String v) { bottomMiddleTop = v; }
    public String getBottomRightTop() { return bottomRightTop; }
    public void setBottomRightTop(String v) { bottomRightTop = v; }
    public boolean isIntGraph() { return intGraph; }
    public void setIntGraph(boolean v) { intGraph = v; }
    public boolean isDouble() { return isDouble; }
    public void setDouble(boolean v) { isDouble = v; }
    public double getMinValue() { return minValue; }
    public void setMinValue(double v) { minValue = v; }
    public double getMaxValue() { return maxValue; }
    public void setMaxValue(double v) { maxValue = v; }
    public double getMainValue() { return mainValue; }
    public void setMainValue(double v) { mainValue = v; }
}
