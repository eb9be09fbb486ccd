/*
 * Keeps the band and scale settings in two places: public static fields that other code reads
 * directly, and a private SharedPreferences file. SetPreferences writes the twelve alert flags to
 * both at once. GetPreferences copies the file back into the fields, including the device name,
 * which SetDeviceName stores under its own "device" key. GetDevice and CheckState look a device up
 * among the adapter's bonded devices by exact name.
 */
package jalveno.base.bluetooth.common;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Settings of the band and scale link shared with the call and SMS receiver: the device in use
 * and which alerts go to the band. SetPreferences stores them, GetPreferences loads them into the
 * static fields.
 */
public class Common {
    /**
     * Name of the SharedPreferences file; renaming it leaves settings saved under the old name
     * unread.
     */
    private static final String PREFS = "InBodyBandCommon";

    /**
     * Every flag is false until GetPreferences or SetPreferences runs, and a key missing from the
     * file also loads as false.
     */
    public static boolean USE_SMS = false;
    public static boolean USE_CALL = false;
    public static boolean USE_KAKAO = false;
    public static boolean USE_FACEBOOK = false;
    public static boolean USE_WHATSAPP = false;
    public static boolean USE_WECHAT = false;
    public static boolean USE_LINE = false;
    public static boolean USE_BAND = false;
    public static boolean USE_TWITTER = false;
    public static boolean USE_INSTAGRAM = false;
    public static boolean USE_EMAIL = false;
    public static boolean USE_CALENDAR = false;

    /**
     * Used until SetDeviceName runs or GetPreferences finds a stored "device" key.
     */
    private static String DEVICE_NAME = "InBodyBand";

    public static void SetPreferences(boolean sms, boolean call, boolean kakao, boolean facebook, boolean whatsapp,
                                      boolean wechat, boolean line, boolean band, boolean twitter, boolean instagram,
                                      boolean email, boolean calendar, Context context) {
        USE_SMS = sms;
        USE_CALL = call;
        USE_KAKAO = kakao;
        USE_FACEBOOK = facebook;
        USE_WHATSAPP = whatsapp;
        USE_WECHAT = wechat;
        USE_LINE = line;
        USE_BAND = band;
        USE_TWITTER = twitter;
        USE_INSTAGRAM = instagram;
        USE_EMAIL = email;
        USE_CALENDAR = calendar;
        // apply writes the file in the background, but the fields above are already set, so
        // readers in this process see the new values at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("sms", sms).putBoolean("call", call).putBoolean("kakao", kakao)
                .putBoolean("facebook", facebook).putBoolean("whatsapp", whatsapp).putBoolean("wechat", wechat)
                .putBoolean("line", line).putBoolean("band", band).putBoolean("twitter", twitter)
                .putBoolean("instagram", instagram).putBoolean("email", email).putBoolean("calendar", calendar)
                .apply();
    }

    public static void GetPreferences(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        USE_SMS = p.getBoolean("sms", false);
        USE_CALL = p.getBoolean("call", false);
        USE_KAKAO = p.getBoolean("kakao", false);
        USE_FACEBOOK = p.getBoolean("facebook", false);
        USE_WHATSAPP = p.getBoolean("whatsapp", false);
        USE_WECHAT = p.getBoolean("wechat", false);
        USE_LINE = p.getBoolean("line", false);
        USE_BAND = p.getBoolean("band", false);
        USE_TWITTER = p.getBoolean("twitter", false);
        USE_INSTAGRAM = p.getBoolean("instagram", false);
        USE_EMAIL = p.getBoolean("email", false);
        USE_CALENDAR = p.getBoolean("calendar", false);
        // The fallback is the current value, not a fixed default, so a name set earlier in this
        // process survives when nothing has been stored yet.
        DEVICE_NAME = p.getString("device", DEVICE_NAME);
    }

    /** The name of the band or scale last chosen (CommBaseActivity.SDK_SetDeviceName). */
    public static String GetDeviceName() {
        return DEVICE_NAME;
    }

    public static void SetDeviceName(Context context, String name) {
        // The field is updated before the background write, so GetDeviceName returns the new name
        // immediately.
        DEVICE_NAME = name;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("device", name).apply();
    }

    /** The bonded device with that name, or null. */
    public static BluetoothDevice GetDevice(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A phone without Bluetooth, or a null name, yields null instead of throwing.
        if (adapter == null || name == null) {
            return null;
        }
        try {
            // Reading bonded devices can throw SecurityException without the Bluetooth permission;
            // the catch below turns that into null.
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    // Exact, case-sensitive match; when several bonded devices share the name, the
                    // first one returned by the set wins.
                    if (name.equals(device.getName())) {
                        return device;
                    }
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }

    /**
     * The address of the bonded device with that name when Bluetooth is on, else "" (nothing to
     * send to).
     */
    public static String CheckState(Context context, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An adapter that is switched off gives "" even for a bonded device, so callers cannot
        // tell "Bluetooth off" from "not paired".
        if (adapter == null || !adapter.isEnabled()) {
            return "";
        }
        BluetoothDevice device = GetDevice(name);
        return device == null ? "" : device.getAddress();
    }
}
