/*
 * Mutable record of one food and the values of one serving, built through its setters. It is not
 * Serializable, unlike the challenge records beside it.
 */
package jalveno.base.interfaces;

/**
 * One food of the food database (table "Food"): its code, name, serving unit and the energy and
 * nutrients of one serving.
 */
public class Food {
    private int SN;
    /**
     * The text fields start as empty strings, so a Food built without setting them returns ""
     * rather than null; UnitFac alone starts at "1", and the numbers start at zero.
     */
    private String FoodCode = "";
    private String FoodName = "";
    private String Unit = "";
    private String UnitFac = "1";
    private String UnitDetail = "";
    private float Weight;
    private float Kcal;
    private float Car;
    private float Pro;
    private float Fat;

    public int getSN() { return SN; }
    public void setSN(int sn) { SN = sn; }
    public String getFoodCode() { return FoodCode; }
    public void setFoodCode(String foodCode) { FoodCode = foodCode; }
    public String getFoodName() { return FoodName; }
    public void setFoodName(String foodName) { FoodName = foodName; }
    public String getUnit() { return Unit; }
    public void setUnit(String unit) { Unit = unit; }
    public String getUnitFac() { return UnitFac; }
    public void setUnitFac(String unitFac) { UnitFac = unitFac; }
    public String getUnitDetail() { return UnitDetail; }
    public void setUnitDetail(String unitDetail) { UnitDetail = unitDetail; }
    public float getWeight() { return Weight; }
    public void setWeight(float weight) { Weight = weight; }
    public float getKcal() { return Kcal; }
    public void setKcal(float kcal) { Kcal = kcal; }
    public float getCar() { return Car; }
    /**
     * These three setters take a double and narrow it to float, so precision is lost:
     * setCar(12.345678901) stores about 12.345679, and the getter returns that float.
     */
    public void setCar(double car) { Car = (float) car; }
    public float getPro() { return Pro; }
    public void setPro(double pro) { Pro = (float) pro; }
    public float getFat() { return Fat; }
    public void setFat(double fat) { Fat = (float) fat; }
}
