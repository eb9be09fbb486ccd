/*
 * Chooses the Bluetooth dial measurement activity from InterfaceSettings.InBodyDialType and starts
 * it for a result, passing the user's profile and previous readings as extras. The passed Context
 * must be an Activity, because it is cast to one to call startActivityForResult.
 */
package jalveno.inbody.main;

import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDial;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDialH;
import jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial.ClsInBodyDialH20New;
import jalveno.base.bluetoothdial.interfacebasesettings.InterfaceSettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

@SuppressLint("SimpleDateFormat")
public class InBodyTestInBodyDial extends Activity {

    /**
     * The caller sees this request code in its onActivityResult.
     */
    public static final int REQUEST_CONNECT_DEVICE = 56;
    private InterfaceSettings m_settings;
    Context context;

    public InBodyTestInBodyDial(Context mContext) {
    }

    public void inBodyTestWithInBodyDial(Context mContext, String strHeight, String strAge, String strGender, String strPrevWeight, String strPrevHeight, String strPrevPbf, String strPrevSMM, String strVfl) {
        Intent intent = null;
        m_settings = InterfaceSettings.getInstance(mContext);
        // "InBodyH20New" and "InBodyH" each pick their own class, and any other value, including
        // null, falls back to ClsInBodyDial.
        if ("InBodyH20New".equals(m_settings.InBodyDialType)) {
            intent = new Intent(mContext, ClsInBodyDialH20New.class);
        } else if ("InBodyH".equals(m_settings.InBodyDialType)) {
            intent = new Intent(mContext, ClsInBodyDialH.class);
        }
        if (intent == null) {
            // 默认使用 ClsInBodyDial
            intent = new Intent(mContext, ClsInBodyDial.class);
        }
        intent.putExtra("DeviceName", "InBodyH20");
        intent.putExtra("IsPairMode", "");
        intent.putExtra("newInLab", true);
        // Only height is parsed, to a double. Null or non-numeric text throws before anything is
        // launched, while the other values stay as strings.
        intent.putExtra("Height", Double.parseDouble(strHeight));
        intent.putExtra("Age", strAge);
        intent.putExtra("Gender", strGender);
        intent.putExtra("PrevWeight", strPrevWeight);
        intent.putExtra("PrevHeight", strPrevHeight);
        intent.putExtra("PrevPBF", strPrevPbf);
        intent.putExtra("PrevSMM", strPrevSMM);
        intent.putExtra("PrevLevel", strVfl);
        intent.putExtra("RequestClass", this.getClass().getName().trim());
        intent.putExtra("ConnectionType", "");
        ((Activity) mContext).startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
    }
}
