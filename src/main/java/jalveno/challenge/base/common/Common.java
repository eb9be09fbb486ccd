package jalveno.challenge.base.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Shared helpers of the challenge screens: the country mark shown beside a member and the
 * watermark laid over challenge photos, plus number parsing.
 */
public class Common {

	/** Placeholder marks (no artwork): one solid colour per country code, "OT" for any other. */
	private static int countryColor(String countryCode) {
		String code = countryCode == null || countryCode.isEmpty() ? "OT" : countryCode.toUpperCase();
		if ("CN".equals(code)) return Color.rgb(222, 41, 16);
		if ("KR".equals(code)) return Color.rgb(0, 71, 160);
		if ("US".equals(code)) return Color.rgb(60, 59, 110);
		if ("OT".equals(code)) return Color.rgb(128, 128, 128);
		int h = code.hashCode();
		return Color.rgb(64 + (h & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + ((h >> 16) & 0x7f));
	}

	/** The mark of a member's country. */
	public static Drawable getCountryImage(Context context, String countryCode) {
		return new ColorDrawable(countryColor(countryCode));
	}

	/**
	 * The watermark of a challenge photo for the given country; the profile dialog asks for the
	 * strong form (true), the photo view for the faint one (false).
	 */
	public static Drawable getWaterMarkImage(Context context, String countryCode, boolean strong) {
		int color = countryColor(countryCode);
		return new ColorDrawable(Color.argb(strong ? 160 : 80, Color.red(color), Color.green(color), Color.blue(color)));
	}

	public static class MathValue {
		/** The number in the text, or 0 when it is empty or not a number. */
		public static double convertDouble(String value) {
			try {
				return Double.parseDouble(value.trim());
			} catch (Exception e) {
				return 0;
			}
		}
	}
}
