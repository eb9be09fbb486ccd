/*
 * Derives two calorie figures from an activity setting and tdee: getFoodCal gives a daily intake
 * target and getActivityCal gives an extra amount. Both start from 1.2 × tdee plus 500, plus 0,
 * minus 400 or minus 700 for the settings 0.5, 0, -0.5 and -1, with 1200 as the boundary. Any
 * other setting yields 0.
 */
package jalveno.base.common;

public class CalCalculator {
	
	public static int getActivityCal(float activity, int tdee) {
		int adjustCal = 0;
		
		// Exact float equality works here because 0.5, 0, -0.5 and -1 are exact in binary; a
		// setting such as 0.25 matches no branch.
		if (activity == 0.5) {
			double calculate = 1.2 * tdee + 500;
			int calculateInt = (int) calculate;
			if (1200 <= calculateInt && calculateInt <= 2400) {
				double addCal = tdee * 0.2;
				adjustCal = (int) addCal;
			} else if (2400 < calculateInt) {
				double addCal = tdee * 0.2;
				adjustCal = (int) addCal;
			}
		} else if (activity == 0) {
			adjustCal = (int) (1.2 * tdee) - tdee;
		} else if (activity == -0.5) {
			double calculate = 1.2 * tdee - 400;
			int calculateInt = (int) calculate;
			// Example: tdee 1300 gives 1160, which is below 1200, so this returns 1700 - 1300 =
			// 400, while getFoodCal clamps its target to 1200.
			if (calculateInt < 1200) {
				adjustCal = 1700 - tdee;
			} else if (1200 <= calculateInt && calculateInt <= 2400) {
				double addCal = (tdee * 0.2) + 100;
				adjustCal = (int) addCal;
			} else if (2400 < calculateInt) {
				double addCal = (tdee * 0.2) + 100;
				adjustCal = (int) addCal;
			}
		} else if (activity == -1) {
			double calculate = (1.2 * tdee) - 700;
			int calculateInt = (int) calculate;
			if (calculateInt < 1200) {
				adjustCal = 2150 - tdee;
			} else if (1200 <= calculateInt && calculateInt <= 2400) {
				double addCal = (tdee * 0.2) + 250;
				adjustCal = (int) addCal;
			} else if (2400 < calculateInt) {
				double addCal = (tdee * 0.2) + 250;
				adjustCal = (int) addCal;
			}
		}
		
		return adjustCal;
	}
	
	public static int getFoodCal(float activity, int tdee) {
		int calorie = 0;
		
		if (activity == 0.5) {
			int calculateInt = (int) ((1.2 * tdee) + 500);
			// below 1200 the result stays 0
			if (1200 <= calculateInt && calculateInt <= 2400) {
				calorie = calculateInt;
			} else if (2400 < calculateInt) {
				calorie = calculateInt;
			}
		} else if (activity == 0) {
			double calculate = 1.2 * tdee;
			calorie = (int) (calculate);
		} else if (activity == -0.5) {
			calorie = (int) ((1.2 * tdee) - 400);
			if (calorie < 1200) {
				calorie = 1200;
			}
		} else if (activity == -1) {
			calorie = (int) ((1.2 * tdee) - 700);
			if (calorie < 1200) {
				calorie = 1200;
			}
		}
		return calorie;
	}
}
