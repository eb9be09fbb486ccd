/*
 * Watches status-bar notifications and forwards each posted one to the NotiMgr singleton, which
 * also gets the application context on create and is told on destroy. Two kinds are dropped before
 * forwarding: packages whose name contains com.facebook while the watch SNS alarm setting is "0",
 * and com.tencent.mm notices whose ticker text holds one of four voice-call phrases. Removals go
 * only to the base class.
 */
package com.bravimex.accl.bodykey;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jalvero.blesdk.interfaces.NotiMgr;

public class SNSService extends NotificationListenerService {
 
    private NotiMgr mNotiMgr;
     
    public SNSService() {
        // NotiMgr is fetched in the constructor, so it exists before onCreate hands it the
        // application context.
        mNotiMgr = NotiMgr.getInstance();
    }
     
    @Override
    public void onCreate() {
        super.onCreate();
        mNotiMgr.callInOnCreate(getApplicationContext());
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        CommonFc.log("notification:"+sbn.getPackageName().toString());
        try {
            String packageName = sbn.getPackageName().toString();
            // Putting "0" first means a null preference gives false instead of throwing. contains
            // matches any package name that includes the text.
            if(("0").equals(NemoPreferManager.getUseWATCHSNSAlarm(getApplicationContext())) && packageName.contains("com.facebook"))
            {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if("com.tencent.mm".equals(sbn.getPackageName().toString()))
        {
            try {
                // A notification with no ticker text throws here. The catch then lets it through
                // to NotiMgr rather than dropping it.
                String msgStr = sbn.getNotification().tickerText.toString();
                CommonFc.log("notification Msg:"+sbn.getNotification().tickerText.toString());
                // The phrases, the same voice-call prompt in four languages, end in three spaces
                // and are matched as substrings, so the ticker must contain that exact trailing
                // spacing.
                if(msgStr.contains("진행 중인 음성 통화를 계속하려면 누르십시오   ")
                        || msgStr.contains("Tap to continue as voice call in progress   ")
                        || msgStr.contains("语音通话中, 轻击以继续   ")
                        || msgStr.contains("語音通話中，輕觸以繼續   "))
                {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mNotiMgr.callInOnNotificationPosted(sbn);
    }
     
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
     
    @Override
    public void onDestroy() {
        super.onDestroy();
        mNotiMgr.callInOnDestroy();
    }
 
}
