package jalveno.base.common;

import jalveno.base.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Small helpers: safe number parsing, today's date parts, images and sharing. */
public class Util {

    private static double parse(String value) {
        return Double.parseDouble(value.trim().replace(',', '.'));
    }

    /** The text as a whole number (a fraction is cut off); 0 when it is empty or no number. */
    public static int strToInt(String value) {
        try {
            return (int) parse(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double strToDouble(String value) {
        try {
            return parse(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float strToFloat(String value) {
        try {
            return (float) parse(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Ten times the value, rounded, so one decimal survives as a whole number: "12.34" gives 123. */
    public static int strToIntDecuple(String value) {
        try {
            return (int) Math.round(parse(value) * 10);
        } catch (Exception e) {
            return 0;
        }
    }

    /** True when the text holds something other than blanks or "null". */
    public static boolean isNotNull(String value) {
        return value != null && !value.trim().isEmpty() && !"null".equalsIgnoreCase(value.trim());
    }

    /** True when a server value is missing: null, blank or "null". */
    public static boolean checkEmptyData(String value) {
        return !isNotNull(value);
    }

    /** Turns \\uXXXX escapes in the text into their characters. */
    public static StringBuffer removeUTFCharacters(String data) {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < data.length()) {
            if (data.startsWith("\\u", i) && i + 6 <= data.length()) {
                try {
                    out.append((char) Integer.parseInt(data.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            out.append(data.charAt(i++));
        }
        return out;
    }

    private static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    public static String getTodayYYYY() {
        return today("yyyy");
    }

    public static String getTodayMM() {
        return today("MM");
    }

    public static String getTodayDD() {
        return today("dd");
    }

    public static String getTodayYYYYMMDD() {
        return today("yyyyMMdd");
    }

    /** True when year, month (1-12) and day are today. */
    public static boolean getDayToday(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month && c.get(Calendar.DATE) == day;
    }

    /** The weekday of the date (month 1-12) in the app's language. */
    public static String getDayofWeek(Context context, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);
        int[] names = {R.string.sun, R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat};
        return context.getString(names[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /** Minutes as hours and minutes, e.g. 450 gives "7h 30m". */
    public static String SetTimesFromMin_s(Context context, int minutes) {
        return (minutes / 60) + "h " + (minutes % 60) + "m";
    }

    public static int getPixelFromDp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The bitmap scaled to width x height and cut to a circle. */
    public static Bitmap cropCircle(Context context, Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return out;
    }

    /** Downloads the picture into the target; with no address the default picture is given. */
    public static void setDownloadImgWithTarget(Context context, String url, Target target, int defaultRes) {
        if (target == null) return;
        if (!isNotNull(url)) {
            target.onBitmapFailed(context.getResources().getDrawable(defaultRes));
            return;
        }
        Picasso.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(target);
    }

    /** Downloads the picture into the view; with no address the view shows the default picture. */
    public static void setDownloadImg2(Context context, String url, ImageView view, int defaultRes) {
        if (view == null) return;
        if (!isNotNull(url)) {
            view.setImageResource(defaultRes);
            return;
        }
        com.squareup.picasso.RequestCreator request = Picasso.with(context).load(url);
        if (defaultRes != 0) request.placeholder(defaultRes).error(defaultRes);
        request.into(view);
    }

    /** Offers the picture to the apps that can share an image. */
    public static void shareViewWithSns(Context context, Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share", null);
        if (path == null) return;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
