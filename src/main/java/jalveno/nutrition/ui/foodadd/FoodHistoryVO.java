package jalveno.nutrition.ui.foodadd;

/**
 * One earlier meal in the recent-meal and advice lists (Food_GetPrevNextMealList,
 * Food_GetPrevNextAdviceMealList): its date, meal time, the foods' names and the meal's energy.
 * The field names are the JSON keys of the list.
 */
public class FoodHistoryVO {
    private String Year;
    private String Month;
    private String Day;
    private String MealTime;
    private String FoodName;
    private String TotalKcal;
    private transient boolean open;

    public String getYear() { return Year; }
    public String getMonth() { return Month; }
    public String getDay() { return Day; }
    public String getMealTime() { return MealTime; }
    public String getFoodName() { return FoodName; }
    public String getTotalKcal() { return TotalKcal; }
    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
}
