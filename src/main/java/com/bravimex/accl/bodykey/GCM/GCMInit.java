/*
 * Registers this device's push details with the app server, or removes them. setPushOnOff is the
 * entry point. Turning push on reads the stored device ID and token and sends them with Ostype
 * "android", while turning it off sends a blank ID and token with Ostype "del". setPush builds a
 * JSON record of app, device and locale fields and passes it to ClsMainUrl.SetUserPushInfo, whose
 * reply comes back on a Handler and is only logged. mContext and m_strUID are instance state set
 * in setPushOnOff and read by setPush, so a new instance must go through setPushOnOff first.
 */
package com.bravimex.accl.bodykey.GCM;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONObject;

public class GCMInit {

    private String SENDER_ID = "72839050635";
    
    private Context mContext;
    private String m_strUID = "";
    private String regId = "";

    @SuppressWarnings("unused")
    private final Handler m_handler = new Handler();
    
    /**
     * Returns an empty string when the package lookup fails, so Appversion is then sent empty.
     */
    private String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * GCM Push On Off
     *
     * @param bPushOnOff	푸쉬 ON/OFF
     */
    public void setPushOnOff(boolean bPushOnOff, final Context context, String strUID) {
        // The off branch reuses mContext and m_strUID set by an earlier on call on this same
        // instance, or takes the passed ones when there was no such call.
        if (bPushOnOff) {
            mContext = context;
            m_strUID = strUID;

            // Both stored values must be non-empty; otherwise an on call sends nothing to the
            // server.
            if (!NemoPreferManager.getDeviceID(mContext).isEmpty() && !NemoPreferManager.getDeviceToken(mContext).isEmpty()) {
                setPush(NemoPreferManager.getDeviceID(mContext), NemoPreferManager.getDeviceToken(mContext), m_strUID, "android");
            }
        } else {
            if (mContext == null) {
                mContext = context;
                m_strUID = strUID;
            }
            // A removal carries the Ostype value "del" with blank ID and token, and the UID this
            // instance already held.
            setPush("", "", m_strUID, "del");
        }
    }

    // Sends the push registration info to the server
    @SuppressLint("HandlerLeak")
    private void setPush(String deviceID, String pushKey, String uid, final String account_active) {
        // Overwrites the stored UID with the argument; from setPushOnOff both are already the same
        // value.
        m_strUID = uid;

        JSONObject jo = new JSONObject();
        // An exception while filling the object, such as a null ID or token reaching trim, is only
        // printed. The partly filled object is still sent below.
        try {
            jo.putOpt("Appname", "Bodykey");
            jo.putOpt("Appversion", getAppVersionName(mContext));
            jo.putOpt("CreatedDate", "");
            jo.putOpt("Development", "sandbox");
            jo.putOpt("Deviceid", deviceID.trim());
            jo.putOpt("Devicetoken", pushKey.trim()); /* Device token */
            jo.putOpt("Devicemodel", Build.MODEL);
            jo.putOpt("Devicename", getDeviceName());
            jo.putOpt("Deviceversion", Build.VERSION.RELEASE);
            jo.putOpt("Message", "");
            jo.putOpt("ModifiedDate", "");
            // The Locale object itself is stored and is written out through its string form.
            jo.putOpt("OSLanguage", mContext.getResources().getConfiguration().locale);
            jo.putOpt("Ostype", account_active);
            jo.putOpt("Pushalert", "enabled");
            jo.putOpt("Pushbadge", "enabled");
            jo.putOpt("Pushsound", "enabled");
            jo.putOpt("Status", "active");
            jo.putOpt("Uid", m_strUID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The anonymous Handler gets the result as an InbodyResponseCode in msg.obj and only logs
        // success or failure, so a failed send is not retried.
        ClsMainUrl.SetUserPushInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                
                if (responseCode.isSuccess()) {
                    Log.d("GCMInit", "푸쉬정보 서버 전송 성공");
                } else {
                    Log.d("GCMInit", "푸쉬정보 서버 전송 실패");
                }
            }
        }, jo);
    }

    // 디바이스 ID
    private String getDeviceID(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    // 디바이스 이름
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the brand when the model already starts with it. For manufacturer
        // "Acme", model "Acme X1" stays "Acme X1" and model "X1" becomes "Acme X1". The match is
        // case-sensitive.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }
}
