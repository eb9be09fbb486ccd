package jalveno.base.common;

import jalveno.base.R;

import android.content.Context;
import android.widget.TextView;

/**
 * The energy unit the user chose in the settings (kcal or kJ) and the conversions between them.
 * Values are kept in kcal; screens show kJ when that unit is set. 1 kcal = 4.184 kJ.
 */
public class UnitEnergy {
	private static final double KJ_PER_KCAL = 4.184;

	/** True when the stored energy unit is kJ. */
	public static boolean isKj(Context context) {
		String unit = NemoPreferManager.getUnitEnergy(context);
		return unit != null && unit.equalsIgnoreCase(context.getString(R.string.settingsUnitKj));
	}

	/** The unit text of the stored setting. */
	public static String getUnit(Context context) {
		return context.getString(isKj(context) ? R.string.settingsUnitKj : R.string.settingsUnitKcal);
	}

	/** kcal to kJ, rounded to a whole number. */
	public static int calcKcalToKjSimple(double kcal) {
		return (int) Math.round(kcal * KJ_PER_KCAL);
	}

	/** kJ to kcal, rounded to a whole number. */
	public static int calcKjToKcalSimple(double kj) {
		return (int) Math.round(kj / KJ_PER_KCAL);
	}

	/** kJ to kcal, rounded to one decimal. */
	public static double calcKjToKcalDetail(double kj) {
		return Math.round(kj / KJ_PER_KCAL * 10) / 10.0;
	}

	/** A kcal value in the stored unit, rounded to a whole number. */
	public static int convertOnlyValueSimple(Context context, double kcal) {
		return isKj(context) ? calcKcalToKjSimple(kcal) : (int) Math.round(kcal);
	}

	/** A value in the stored unit back to kcal, rounded to a whole number. */
	public static int revertOnlyValueSimple(Context context, double value) {
		return isKj(context) ? calcKjToKcalSimple(value) : (int) Math.round(value);
	}

	/** The given kcal unit text, or the kJ unit text when kJ is set. */
	public static String convertOnlyUnit(Context context, String kcalUnit) {
		return isKj(context) ? context.getString(R.string.settingsUnitKj) : kcalUnit;
	}

	/** Puts the stored unit's text after the view's number (a view with no number shows the unit). */
	public static void convertOnlyUnit(Context context, TextView view) {
		view.setText(getNumber(view) + getUnit(context));
	}

	/** Rewrites a view showing a kcal figure (e.g. "250kcal") in kJ when kJ is set. */
	public static void convertEnergy(Context context, TextView view) {
		if (!isKj(context) || !view.getText().toString().contains(context.getString(R.string.settingsUnitKcal))) {
			return;
		}
		String number = getNumber(view);
		if (number.isEmpty()) {
			return;
		}
		view.setText(calcKcalToKjSimple(Double.parseDouble(number)) + context.getString(R.string.settingsUnitKj));
	}

	/** The number in the view's text, without its unit (e.g. "250" of "250kcal"). */
	public static String getNumber(TextView view) {
		return view.getText().toString().replaceAll("[^0-9.\\-]", "");
	}
}
