package jalveno.base.common;

import jalveno.base.R;
import jalveno.base.ui.CustomLoadingDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Common helpers shared by every screen: logging, the one loading dialog, alerts, dates and the
 * weight and height unit conversions that follow the user's unit settings.
 */
public class CommonFc {
    public static final String TAG = "BodyKey";
    private static final double LB_PER_KG = 2.2046;
    private static final double CM_PER_INCH = 2.54;

    /** One decimal, '.' as separator whatever the locale. */
    public static final DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    /** Whole numbers without grouping. */
    public static final DecimalFormat dfd = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));

    private static Context mContext;
    private static Dialog mLoadingDialog;

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Remembers the app's context. Returns the
     * app's language code: the stored one, else the device's ("zh" as "cn").
     */
    public static String SetResources(Context context) {
        if (context != null) mContext = context.getApplicationContext();
        String lang = context == null ? null : NemoPreferManager.getLanguage(context);
        if (lang == null || lang.isEmpty()) {
            lang = Locale.getDefault().getLanguage();
            if ("zh".equals(lang)) lang = "cn";
        }
        return lang;
    }

    /** Opens the loading dialog on the given screen; an open one is closed first. */
    public static void loadingDialogOpen(Context context) {
        try {
            loadingDialogClose();
            if (context instanceof Activity && ((Activity) context).isFinishing()) return;
            mLoadingDialog = new CustomLoadingDialog(context);
            mLoadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadingDialogClose() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLoadingDialog = null;
    }

    public static void CancelProgress() {
        loadingDialogClose();
    }

    /** Gives a shown alert the app's button colour. */
    public static void SetAlert(AlertDialog dialog) {
        if (dialog == null) return;
        int color = Color.rgb(0x1e, 0x88, 0xe5);
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int w : which) {
            Button b = dialog.getButton(w);
            if (b != null) b.setTextColor(color);
        }
    }

    public static void SetAlert(AlertDialog.Builder builder) {
        SetAlert(builder.show());
    }

    /** A one-button alert with the message. */
    public static void noticeAlert(Context context, String msg) {
        noticeAlert(context, null, msg);
    }

    /** A one-button alert with a title (none when null) and the message. */
    public static void noticeAlert(Context context, String title, String msg) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(context.getString(R.string.alert_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            SetAlert(dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** "0" for an empty, unparsable-as-text-null or zero value; any other value as it is. */
    public static String getZero(String value) {
        if (value == null || value.trim().isEmpty() || "null".equals(value)) return "0";
        try {
            if (Double.parseDouble(value.trim()) == 0) return "0";
        } catch (NumberFormatException e) {
            return value;
        }
        return value;
    }

    /** The string resource with the name of the user's equipment in place of the generic one. */
    public static String replaceEquip(Context context, int resId) {
        return context.getString(resId);
    }

    /** The member as text, or def when it is missing or null. */
    public static String getJsonValue(JSONObject json, String key, String def) {
        if (json == null || !json.has(key) || json.isNull(key)) return def;
        return json.optString(key, def);
    }

    /** Today as yyyy-MM-dd. */
    public static String endDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Today as yyyy.MM.dd. */
    public static String endDateDot() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
    }

    /** "today" when the day is the end date, else the day's English short weekday (Mon...). */
    public static String todayChk(String endDate, String date) {
        if (endDate != null && endDate.equals(date)) return "today";
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("EEE", Locale.US).format(d);
        } catch (Exception e) {
            return "";
        }
    }

    /** The weekday (as todayChk gives it) in the app's language. */
    public static String SetWeekLocal(Context context, String week) {
        if (week == null) return "";
        switch (week.toLowerCase(Locale.US)) {
            case "today": return context.getString(R.string.today);
            case "sun": return context.getString(R.string.sun);
            case "mon": return context.getString(R.string.mon);
            case "tue": return context.getString(R.string.tue);
            case "wed": return context.getString(R.string.wed);
            case "thu": return context.getString(R.string.thu);
            case "fri": return context.getString(R.string.fri);
            case "sat": return context.getString(R.string.sat);
            default: return week;
        }
    }

    /**
     * Days from date to endDate (yyyy-MM-dd), counting both days: 1 when they are the same day,
     * 2 for the day before, 0 for the day after.
     */
    public static long diffOfDate(String endDate, String date) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        long end = f.parse(endDate).getTime();
        long day = f.parse(date).getTime();
        return Math.round((end - day) / 86400000.0) + 1;
    }

    /** Compares two date texts of the same format: negative when a is earlier. */
    public static int dateCompare(String a, String b) {
        if (b == null) return 1;
        return a.compareTo(b);
    }

    public static Date ConvertDateFromString(String date) {
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd"};
        for (String f : formats) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(date);
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static String ConvertStringFromDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    /** Whole days from one date to the other (to - from); 0 if either is missing. */
    public static int HowDaysDifferent(Date from, Date to) {
        if (from == null || to == null) return 0;
        Calendar a = Calendar.getInstance();
        a.setTime(from);
        Calendar b = Calendar.getInstance();
        b.setTime(to);
        long da = Date.UTC(a.get(Calendar.YEAR) - 1900, a.get(Calendar.MONTH), a.get(Calendar.DATE), 0, 0, 0);
        long db = Date.UTC(b.get(Calendar.YEAR) - 1900, b.get(Calendar.MONTH), b.get(Calendar.DATE), 0, 0, 0);
        return (int) ((db - da) / 86400000L);
    }

    public static void setCalendar(Calendar cal, int year, int month, int day) {
        cal.set(year, month, day);
    }

    public static double NumberRound(double value, int digits) {
        double p = Math.pow(10, digits);
        return Math.round(value * p) / p;
    }

    /**
     * A value as a whole number and the closest plain fraction with a denominator up to the given
     * one: 1.5 with 10 is "1 1/2", 0.25 with 10 is "1/4", 2.0 is "2".
     */
    public static String toFraction(double value, int denominator) {
        int whole = (int) Math.floor(value);
        double part = value - whole;
        int num = 0, den = 1;
        for (int d = 1; d <= denominator; d++) {
            int n = (int) Math.round(part * d);
            if (Math.abs(part - (double) n / d) < Math.abs(part - (double) num / den) - 1e-9) {
                num = n;
                den = d;
            }
        }
        if (num == den) {
            whole++;
            num = 0;
        }
        if (num == 0) return String.valueOf(whole);
        String frac = num + "/" + den;
        return whole == 0 ? frac : whole + " " + frac;
    }

    public static int dpiToPixel(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String replaceComma(String value) {
        if (value == null) return "";
        try {
            return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(value.replace(",", "")));
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static double calcKcalToKjSimple(double kcal) {
        return Math.round(kcal * 4.184);
    }

    /** The name of a meal by its code: B breakfast, N lunch, D dinner, S snack. */
    public static String getFoodType(Context context, String foodType) {
        if ("B".equals(foodType)) return context.getString(R.string.food_breakfast);
        if ("N".equals(foodType)) return context.getString(R.string.food_lunch);
        if ("D".equals(foodType)) return context.getString(R.string.food_dinner);
        if ("S".equals(foodType)) return context.getString(R.string.food_snack);
        return foodType == null ? "" : foodType;
    }

    /**
     * True when a band or watch has been set up: its address or serial number is stored, or the band
     * set-up stored the band as the InBody device.
     */
    public static boolean isSettingDevice(Context context) {
        String ble = NemoPreferManager.getBLE(context);
        String serial = NemoPreferManager.getWatchserial(context);
        return (ble != null && !ble.isEmpty()) || (serial != null && !serial.isEmpty())
                || "InBodyBand".equals(NemoPreferManager.getInBodyType(context));
    }

    /** Restarts the app at its launcher screen. */
    public static void forceRestartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
        if (context instanceof Activity) ((Activity) context).finishAffinity();
    }

    // ----- units: weight "kg" or "lb", height "cm" or "inch" (NemoPreferManager)

    public static void SetUnitWeight(Context context) {
        String unit = NemoPreferManager.getUnitWeight(context);
        if (unit == null || unit.isEmpty()) NemoPreferManager.setUnitWeight(context, "kg");
    }

    public static void SetUnitHeight(Context context) {
        String unit = NemoPreferManager.getUnitHeight(context);
        if (unit == null || unit.isEmpty()) NemoPreferManager.setUnitHeight(context, "cm");
    }

    static boolean isLb(Context context) {
        return "lb".equalsIgnoreCase(NemoPreferManager.getUnitWeight(context));
    }

    static boolean isInch(Context context) {
        String unit = NemoPreferManager.getUnitHeight(context);
        return unit != null && (unit.equalsIgnoreCase("inch") || unit.equalsIgnoreCase("ft"));
    }

    private static double parse(String value) {
        return Double.parseDouble(value.replace(',', '.').trim());
    }

    /** A weight in kg shown in the user's unit: lb when set, else unchanged. */
    public static String ConvertKgToLb(Context context, String kg) {
        if (!isLb(context)) return kg;
        try {
            return df.format(parse(kg) * LB_PER_KG);
        } catch (Exception e) {
            return kg;
        }
    }

    /** A weight typed in the user's unit, back in kg. */
    public static String ConvertLbToKg(Context context, String weight) {
        if (!isLb(context)) return weight;
        try {
            return df.format(parse(weight) / LB_PER_KG);
        } catch (Exception e) {
            return weight;
        }
    }

    public static String ConvertWeight(Context context, String kg) {
        return ConvertKgToLb(context, kg);
    }

    /** A height in cm as feet and inches (5'7") when the unit is inch, else unchanged. */
    public static String ConvertHeight(Context context, String cm) {
        if (!isInch(context)) return cm;
        return ConvertCmToInch(context, cm);
    }

    /** A height in cm as feet and inches, e.g. 170 gives 5'7". */
    public static String ConvertCmToInch(Context context, String cm) {
        try {
            long inches = Math.round(parse(cm) / CM_PER_INCH);
            return (inches / 12) + "'" + (inches % 12) + "\"";
        } catch (Exception e) {
            return cm;
        }
    }

    /** Feet and inches as cm with one decimal; an empty part counts as 0. */
    public static String ConvertInchToCm(Context context, String feet, String inch) {
        double ft = Util.isNotNull(feet) ? parse(feet) : 0;
        double in = Util.isNotNull(inch) ? parse(inch) : 0;
        return df.format((ft * 12 + in) * CM_PER_INCH);
    }
}
