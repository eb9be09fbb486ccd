/*
 * Holds one entered food's fields as strings, with no parsing or checks. Values reach the list as
 * given. newType starts as "n", and FoodListBaseAdapter bolds only the value "y".
 */
package jalveno.nutrition.ui.foodadd;

/**
 * One food entered for a meal, as the meal list (Food_GetJsonInputMealData) returns it.
 */
public class FoodItemDetails {
    /**
     * Passed with foodCode and the row position to the list fragment's delete check.
     */
    private String foodSN;
    private String mealTime;
    private String foodName;
    /**
     * Shown as text followed by the energy unit string.
     */
    private String foodKcal;
    private String foodCode;
    private String foodUnit;
    /**
     * Shown unchanged as the row's amount text.
     */
    private String foodQuan;
    private String foodQuanFactor;
    private String foodWeight;
    private String inputType;
    private String car;
    private String pro;
    private String fat;
    /**
     * Defaults to "n". Only the exact value "y" turns the row's name bold.
     */
    private String newType = "n";

    public String getFoodSN() { return foodSN; }
    public void setFoodSN(String v) { foodSN = v; }
    public String getMealTime() { return mealTime; }
    public void setMealTime(String v) { mealTime = v; }
    public String getFoodName() { return foodName; }
    public void setFoodName(String v) { foodName = v; }
    public String getFoodKcal() { return foodKcal; }
    public void setFoodKcal(String v) { foodKcal = v; }
    public String getFoodCode() { return foodCode; }
    public void setFoodCode(String v) { foodCode = v; }
    public String getFoodUnit() { return foodUnit; }
    public void setFoodUnit(String v) { foodUnit = v; }
    public String getFoodQuan() { return foodQuan; }
    public void setFoodQuan(String v) { foodQuan = v; }
    public String getFoodQuanFactor() { return foodQuanFactor; }
    public void setFoodQuanFactor(String v) { foodQuanFactor = v; }
    public String getFoodWeight() { return foodWeight; }
    public void setFoodWeight(String v) { foodWeight = v; }
    public String getInputType() { return inputType; }
    public void setInputType(String v) { inputType = v; }
    public String getCar() { return car; }
    public void setCar(String v) { car = v; }
    public String getPro() { return pro; }
    public void setPro(String v) { pro = v; }
    public String getFat() { return fat; }
    public void setFat(String v) { fat = v; }
    public String getNewType() { return newType; }
    public void setNewType(String v) { newType = v; }
}
