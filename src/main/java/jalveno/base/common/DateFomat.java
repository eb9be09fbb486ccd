/*
 * Returns SimpleDateFormat pattern strings, choosing a year-first numeric form or a day-first form
 * with month names depending on the stored app language. Several getters reuse another getter's
 * pattern, so changing a base pattern changes every screen built on it.
 */
package jalveno.base.common;

import android.content.Context;

/**
 * The date patterns (SimpleDateFormat) that the screens show their dates with, one per screen
 * kind. The app language picks the order of day, month and year.
 */
public class DateFomat {
    private DateFomat() {
    }

    /**
     * A null language gives the day-first patterns. startsWith also matches regional tags such as
     * "zh-TW" or "ko-KR".
     */
    private static boolean yearFirst(Context context) {
        String lang = NemoPreferManager.getLanguage(context);
        return lang != null && (lang.startsWith("zh") || lang.startsWith("ko") || lang.startsWith("ja"));
    }

    public static String getFoodMainDateFormat(Context context) {
        // In the day-first form, MMM gives an abbreviated month name in the formatter's locale.
        return yearFirst(context) ? "yyyy.MM.dd" : "dd MMM yyyy";
    }

    public static String getExerciseMainDateFormat(Context context) {
        return yearFirst(context) ? "MM.dd" : "dd MMM";
    }

    public static String getExerciseWeekDateFormat(Context context) {
        return yearFirst(context) ? "yyyy.MM" : "MMM yyyy";
    }

    public static String getSleepMainDateFormat(Context context) {
        return yearFirst(context) ? "MM.dd" : "dd MMM";
    }

    public static String getSleepMainWeekDateFormat(Context context) {
        // The week, report and date-time getters all build on this pattern.
        return getFoodMainDateFormat(context);
    }

    public static String getSleepMainMonthDateFormat(Context context) {
        return getExerciseWeekDateFormat(context);
    }

    public static String getReportDateFormat(Context context) {
        return getFoodMainDateFormat(context);
    }

    public static String getNew_format_datetimes(Context context) {
        return getFoodMainDateFormat(context) + " HH:mm";
    }

    public static String getSettingsNewFormatDatetimes(Context context) {
        return getNew_format_datetimes(context);
    }
}
