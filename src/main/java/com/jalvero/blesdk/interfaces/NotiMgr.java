/*
 * Forwards phone events to a connected watch as NotiData: incoming and ended calls from a
 * telephony listener, received SMS from a broadcast receiver, and posted status-bar notifications
 * whose package matches the configured notify list. callInOnCreate must run first, because it
 * creates the queue, executor and scheduler that the other entry points use; callInOnDestroy
 * undoes that setup. Every event passes through dispatchNoti, which sends at once when connected
 * and otherwise buffers non-call events in pendingNotis until a connect callback flushes them. SMS
 * and notification texts share recentMsgs for duplicate checks, and caller numbers are resolved to
 * names through contactMap. While disconnected, a scheduled task retries the connection every 10
 * seconds.
 */
package com.jalvero.blesdk.interfaces;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalvero.blesdk.protocol.model.AppType;
import com.jalvero.blesdk.core.model.ConnState;
import com.jalvero.blesdk.protocol.model.NotiData;
import com.jalvero.blesdk.core.model.VibrateMode;
import com.jalvero.blesdk.core.connect.Connector;
import com.jalvero.blesdk.core.connect.ConnectionListener;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.manager.MsgSender;
import com.jalvero.blesdk.command.Logger2;
import com.jalvero.blesdk.newland.Sdk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton created lazily by the holder idiom. Its Handler fields bind to the Looper
 * of whichever thread first calls getInstance, so that thread must have a Looper.
 */
public class NotiMgr {

    private Context mContext;
    /**
     * Holds the last five texts passed to addNewMsg, oldest first. isDuplicateMsg searches it, and
     * SMS and notification texts share it.
     */
    private ArrayBlockingQueue<String> recentMsgs;
    private DeviceMgr deviceMgr;
    /**
     * Single worker thread, so posted notifications are handled one at a time in arrival order.
     */
    private ExecutorService executor;
    /**
     * Replaced with a new instance on every startReconnection call, so other code must read the
     * field each time and never cache it.
     */
    private ScheduledExecutorService reconnectScheduler;

    /**
     * Gates the connection listener: when false, connect and disconnect events neither start nor
     * stop reconnection and do not flush the buffer.
     */
    public volatile boolean mNeedReconnect = true;
    public String mDeviceAddr = null;

    private enum CallState {
        STATE_UNRINGING, STATE_RINGING
    }

    /**
     * Remembers whether the last reported call state was ringing, so that repeated telephony
     * callbacks produce only one call or hang-up message per transition.
     */
    private CallState currentCallState = CallState.STATE_UNRINGING;
    private Handler handler = new Handler();

    private volatile boolean isCallOn = true;
    private volatile boolean isSmsOn = true;

    /**
     * Notifications that arrived while disconnected, in arrival order. Every access locks on the
     * list itself.
     */
    private final ArrayList<NotiData> pendingNotis = new ArrayList<>(5);
    /**
     * Maps a phone number with spaces and dashes removed to a contact display name. loadContacts
     * rebuilds it on a background thread.
     */
    private final ConcurrentHashMap<String, String> contactMap = new ConcurrentHashMap<>();
    /**
     * Set while a contact load thread is running, so that overlapping load requests return early.
     */
    private volatile boolean isLoadingContacts = false;

    private NotiMgr() {
    }

    private static class InstanceHolder {
        private static final NotiMgr instance = new NotiMgr();
    }

    public static NotiMgr getInstance() {
        return InstanceHolder.instance;
    }

    private MsgSender msgSender;

    /**
     * Setup is posted to the handler rather than run inline. When DeviceMgr is not yet
     * initialised, Sdk.init runs first and the setup waits 100 ms; otherwise the delay is 0 and it
     * runs on the next handler pass.
     */
    public void callInOnCreate(Context app) {
        // Keeps the application context rather than the caller's, so receivers and observers are
        // tied to the process and not to a component that may be destroyed.
        mContext = app.getApplicationContext();

        Logger2.debug("Sdk", "noti service onCreate");
        recentMsgs = new ArrayBlockingQueue<>(5);
        executor = Executors.newSingleThreadExecutor();
        reconnectScheduler = Executors.newScheduledThreadPool(1);

        msgSender = MsgSender.getInstance();

        int delay = 0;
        deviceMgr = DeviceMgr.getInstance();
        if (!deviceMgr.isInit()) {
            Logger2.debug("Sdk", "isInit is false");
            Sdk.init(mContext);
            delay = 100;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The returned list is discarded here; sendNoti fetches the list again for each
                // notification.
                deviceMgr.getNotifyPackages();
                deviceMgr.addConnectionListener(connectionListener);
                if (deviceMgr.isNotiOn()) {
                    // Reconnects only when at least one notification kind is switched on, as
                    // reported by isNotiOn. The periodic retry below is started independently
                    // whenever no link is up.
                    Connector.reconnect();
                }

                if (!Sdk.isConnected()) {
                    startReconnection();
                }

                String[] perms = {Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.RECEIVE_SMS};

                deviceMgr.setRequiredPermissions(perms);

                registerPhoneState();
                registerReceivers();

                // Contacts are loaded once up front, and the observer reloads them whenever the
                // contacts provider reports a change.
                loadContacts();
                mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                        true, contactObserver);

            }
        }, delay);
    }

    /**
     * Stops retries first and shuts the executor down, so queued notification tasks may still
     * finish but no new ones are accepted. The telephony listener is then cleared with
     * LISTEN_NONE.
     */
    public void callInOnDestroy() {
        Logger2.info("Sdk", "onDestroy");
        recentMsgs.clear();
        pendingNotis.clear();

        stopReconnection();
        executor.shutdown();
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        deviceMgr.removeConnectionListener(connectionListener);
        deviceMgr.release();
        // The two receivers and the observer are removed inside one try, so an exception from an
        // earlier unregister call skips the later ones and is only logged.
        try {
            mContext.unregisterReceiver(smsReceiver);
            mContext.unregisterReceiver(timeReceiver);
            mContext.getContentResolver().unregisterContentObserver(contactObserver);
        } catch (Exception e) {
            Logger2.error("Sdk", e.getMessage());
        }
    }

    /**
     * Returns at once; filtering, duplicate checks and dispatch run on the single executor thread,
     * in posting order.
     */
    public void callInOnNotificationPosted(final StatusBarNotification sbn) {
        Logger2.debug("Sdk", "onNotificationPosted(): pkg:" + sbn.getPackageName());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendNoti(sbn);
            }
        });
    }

    /**
     * Read by the phone state listener on each call-state change. When false, call events are
     * logged and dropped without updating currentCallState.
     */
    public void setIsCallOn(boolean isCallOn) {
        this.isCallOn = isCallOn;
    }

    //添加sms开关
    public void setIsSmsOn(boolean isSmsOn) {
        this.isSmsOn = isSmsOn;
    }

    /**
     * Receives SMS broadcasts. Only senders holding BROADCAST_SMS can deliver to it, as set in
     * registerReceivers.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Logger2.debug("Sdk", "android.provider.Telephony.SMS_RECEIVED");
                if (isSmsOn) {
                    String number = "";
                    String body = "";
                    String date = "";
                    Bundle bundle = intent.getExtras();
                    if (null != bundle) {
                        // Each element is one raw PDU. A long SMS arrives as several PDUs in a
                        // single broadcast.
                        Object[] smsObj = (Object[]) bundle.get("pdus");
                        if (null == smsObj) {
                            Logger2.error("Sdk", "null==smsObj, return");
                            return;
                        }
                        // Bodies of all parts are concatenated in order. The number and formatted
                        // date are overwritten on each pass, so the last part's values remain, and
                        // the date is used only in the log line.
                        for (Object obj : smsObj) {
                            SmsMessage sms = SmsMessage.createFromPdu((byte[]) obj);
                            Date d = new Date(sms.getTimestampMillis());//时间
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            date = sdf.format(d);
                            Logger2.info("Sdk", "number:" + sms.getOriginatingAddress() + "   body:" + sms.getDisplayMessageBody() + "  time:" + date);

                            number = sms.getOriginatingAddress();//手机号
                            body += sms.getDisplayMessageBody();
                        }
                    }
                    NotiData notiDatas = new NotiData();
                    // With no extras bundle, the number stays empty. The lookup then returns null,
                    // because a key can match an empty string only through containment, which
                    // needs at least 7 digits.
                    String name = findContactName(number);
                    String displayName;
                    if (TextUtils.isEmpty(name)) {
                        displayName = number + ":" + body;
                    } else {
                        displayName = name + ":" + body;
                    }
                    // The full sender:body string is both the duplicate key and the text recorded.
                    // The same sender and body arriving again while still among the last five
                    // recorded texts is dropped.
                    if (isDuplicateMsg(displayName)) {
                        Log.i("SDK_LOG", "duplicate message(sms): " + displayName);
                        return;
                    }

                    Logger2.debug("Sdk", "add new msg(sms): " + displayName);
                    addNewMsg(displayName);

                    // Truncation happens after the duplicate check, so the full text is what gets
                    // remembered. For example, a 620-character string becomes its first 497
                    // characters plus "...", exactly 500.
                    if (displayName.length() > 500) {
                        Logger2.debug("Sdk", "sms content length: " + displayName.length() + ", cut..");
                        displayName = displayName.substring(0, 497) + "...";
                    }
                    notiDatas.setContent(displayName);
                    notiDatas.setVibrateMode(VibrateMode.MOTOR_ENABLE);
                    notiDatas.setAppType(AppType.SMS);

                    dispatchNoti(notiDatas);
                } else {
                    Logger2.debug("Sdk", "sms is off");
                }
            }
        }
    };

    /**
     * Resolves the incoming number to a contact name when possible, falling back to the raw
     * number, which the platform may pass as empty or null.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (isCallOn) {
                String name = findContactName(incomingNumber);
                Logger2.debug("Sdk", "onCallStateChanged: " + name + ", " + incomingNumber);
                String displayName;
                if (TextUtils.isEmpty(name)) {
                    displayName = incomingNumber;
                } else {
                    displayName = name;
                }
                sendIncomingCall(state, displayName);
            } else {
                Logger2.debug("Sdk", "call is off");
            }
        }
    };

    //监听有无电话的服务
    private void registerPhoneState() {
        // The telephony service can be absent, in which case call events are never delivered and
        // only a log line records it.
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String msg;
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            msg = "registerPhoneState";
        } else {
            msg = "registerPhoneState: mTelephonyManager is null";
        }
        Logger2.debug("Sdk", msg);
    }

    /**
     * Collapses telephony states into two: ringing, and not ringing. A call message is sent on
     * entering ringing, and a hang-up message on leaving it. For example, RINGING sends
     * PHONE_CALL, then OFFHOOK sends PHONE_HANGUP, then IDLE sends nothing because the state is
     * already not ringing.
     */
    private void sendIncomingCall(int state, String incomingNumber) {
        Logger2.debug("Sdk", "sendIncomingCall: " + state + ", " + incomingNumber);
        NotiData data = null;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
            // Answering (OFFHOOK) and ending (IDLE) are treated the same: either one ends the
            // ringing period.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (CallState.STATE_UNRINGING == currentCallState) {
                    // unring to unring, return
                    return;
                }
                currentCallState = CallState.STATE_UNRINGING;

                data = new NotiData();
                data.setAppType(AppType.PHONE_HANGUP);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (CallState.STATE_RINGING == currentCallState) {
                    // already ring, return
                    Logger2.warn("Sdk", "STATE_RINGING == mCurrentState, return");
                    return;
                }

                currentCallState = CallState.STATE_RINGING;

                Logger2.info("Sdk", "incoming call");

                data = new NotiData();
                data.setContent(incomingNumber);
                data.setAppType(AppType.PHONE_CALL);
                break;
            default:
                // Unknown states reset to not ringing without sending, so a later RINGING is
                // reported again.
                currentCallState = CallState.STATE_UNRINGING;
        }
        // Call and hang-up messages reach dispatchNoti but are never buffered while disconnected,
        // because isNonCallNoti excludes them.
        if (data != null) {
            data.setVibrateMode(VibrateMode.MOTOR_ENABLE);
            dispatchNoti(data);
        }
    }

    /**
     * Matches the notification's package against each configured entry and sends at most one
     * message per notification. After one successful dispatch the loop breaks, and every early
     * return also ends the whole method.
     */
    private void sendNoti(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        android.app.Notification notification = sbn.getNotification();

        CharSequence tickerText = notification.tickerText;
        Logger2.debug("Sdk", "sendNoti(): " + sbn.getPackageName() + ", tickerText: " + tickerText);

        // The list comes from DeviceMgr on every call, so changes made through DeviceMgr apply to
        // the next notification without restarting.
        ArrayList<String> notifyPackages = deviceMgr.getNotifyPackages();
        if (notifyPackages.isEmpty()) {
            Logger2.debug("Sdk", "empty package name to notify, return.");
            return;
        }

        if (pkg.equals("com.android.mms")) {
            return;
        }

        for (String notifyPackage : notifyPackages) {
            // A package matches when it equals the trimmed entry, contains the untrimmed entry, or
            // contains "com.facebook" whatever the list holds.
            if (pkg.equals(notifyPackage.trim())
                    || pkg.contains(notifyPackage)
                    || pkg.contains("com.facebook")) {

                NotiData noti = new NotiData();
                int type = -1;
                // A fixed set of exact package names is first mapped to a numeric code, and the
                // next switch turns that code into an app type. Any other package leaves the type
                // unset at this stage.
                switch (pkg) {
                    case "com.android.mms":
                        type = 0;
                        break;
                    case "com.kakao.talk":
                        type = 1;
                        break;
                    case "com.facebook.katana":
                        type = 2;
                        break;
                    case "com.whatsapp":
                        type = 3;
                        break;
                    case "com.tencent.mm":
                        type = 4;
                        break;
                    case "naver.line":
                        type = 5;
                        break;
                    case "com.nhn.android.band":
                        type = 6;
                        break;
                    case "com.twitter.android":
                        type = 7;
                        break;
                    case "com.instagram.android":
                        type = 8;
                        break;
                    default:
                        break;
                }

                switch (type) {
                    case 0:
                        return;
                    case 1:
                        noti.setAppType(AppType.KAKAOTALK);
                        break;
                    case 2:
                        noti.setAppType(AppType.FACEBOOK);
                        break;
                    case 3:
                        noti.setAppType(AppType.WHATSAPP);
                        break;
                    case 4:
                        noti.setAppType(AppType.WECHAT);
                        break;
                    case 5:
                        noti.setAppType(AppType.LINE);
                        break;
                    case 6:
                        noti.setAppType(AppType.BAND);
                        break;
                    case 7:
                        noti.setAppType(AppType.TWITTER);
                        break;
                    case 8:
                        noti.setAppType(AppType.INSTAGRAM);
                        break;
                    default:
                        break;
                }

                // These substring tests run after the exact mapping and override it. For example,
                // a package containing "mail" becomes EMAIL even if the switch already set a type.
                // The tests are checked in order, so the first matching substring wins.
                if (pkg.contains("inbody")) {
                    noti.setAppType(AppType.INBODY);
                } else if (pkg.contains("bravimex")) {
                    noti.setAppType(AppType.BRAVIMEX);
                } else if (pkg.contains("mail")
                        || pkg.equalsIgnoreCase("com.microsoft.office.outlook")
                        || pkg.contains("outlook")) {
                    noti.setAppType(AppType.EMAIL);
                } else if (pkg.contains("calendar")) {
                    noti.setAppType(AppType.CALENDAR);
                } else if (pkg.contains("naver.line")) {
                    noti.setAppType(AppType.LINE);
                } else if (pkg.contains("com.facebook")) {
                    noti.setAppType(AppType.FACEBOOK);
                }

                // A package that matched the list but mapped to no app type ends the method, so no
                // later list entry is tried.
                if (noti.getAppType() == null) {
                    Logger2.warn("Sdk", "no type matched, don't push");
                    return;
                }

                String msg;
                // Falls back from ticker text to the body (EXTRA_TEXT) and then to the title
                // (EXTRA_TITLE). The extras are only read on API 19 or later, so on older releases
                // a missing ticker drops the notification.
                if (tickerText == null) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        tickerText = notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
                    }
                    if ((tickerText == null) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)) {
                        tickerText = notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
                    }
                    if (tickerText == null) {
                        // if ticker is null, and extra text message is null, don't push these message.
                        Log.w("SDK_LOG", "tickerText, EXTRA_TEXT and EXTRA_TITLE are all null, don't push");
                        return;
                    }
                }
                msg = tickerText.toString();

                // new message
                Log.i("SDK_LOG", "receive a message. " + pkg + ": " + msg);
                // The duplicate key is the package name followed by the trimmed text, so identical
                // text from two different packages is not treated as a duplicate. The text that is
                // sent stays untrimmed.
                String message = pkg + msg.trim();
                if (isDuplicateMsg(message)) {
                    Log.i("SDK_LOG", "duplicate message: " + pkg + ", " + msg);
                    return;
                }

                Logger2.debug("Sdk", "add new msg: " + message);
                addNewMsg(message);

                // Same 500-character limit as SMS, applied after the untruncated key has been
                // recorded.
                if (msg.length() > 500) {
                    Logger2.debug("Sdk", "noti content length: " + msg.length() + ", cut..");
                    msg = msg.substring(0, 497) + "...";
                }
                noti.setContent(msg);
                noti.setVibrateMode(VibrateMode.MOTOR_ENABLE);
                dispatchNoti(noti);
                break;
            }
        }
    }

    /**
     * Keeps at most five entries. When five are held, the oldest is removed first, so take() does
     * not block and offer then has room. Callers check isDuplicateMsg first, so one text is not
     * normally stored twice.
     */
    private void addNewMsg(String message) {
        if (recentMsgs.size() == 5) {
            try {
                recentMsgs.take();
            } catch (InterruptedException e) {
                Logger2.error("Sdk", "addNewMsg: " + e.getMessage());
            }
        }
        boolean offer = recentMsgs.offer(message);
        if (!offer) {
            Logger2.error("Sdk", "addNewMsg: offer " + message + " " + offer);
        }
    }

    /**
     * Call-related types (ring, hang-up, answer, not answered) are excluded from buffering, so a
     * delayed flush cannot report a call that has already ended.
     */
    private boolean isNonCallNoti(NotiData data) {
        return data.getAppType() != AppType.PHONE_CALL
                && data.getAppType() != AppType.PHONE_HANGUP
                && data.getAppType() != AppType.ANSWER
                && data.getAppType() != AppType.NOT_ANSWER;
    }

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bluetooth on and off are only logged here. Any change to the clock, time zone or
            // date asks MsgSdk.setDeviceTime to push the time again, and the result is only
            // logged.
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (btState) {
                        case BluetoothAdapter.STATE_OFF:
                            Logger2.debug("Sdk", "BT off");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Logger2.debug("Sdk", "BT on");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    MsgSdk.setDeviceTime(new IRspListener() {
                        @Override
                        public void onSuccess(Object object) {
                            Log.i("SDK_LOG", "time changed, sync time success");
                        }

                        @Override
                        public void onFailed(int error) {
                            Log.i("SDK_LOG", "time changed, sync time failed " + error);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called once from the setup posted by callInOnCreate. With a null scheduler argument, both
     * receivers run on the application's main thread.
     */
    private void registerReceivers() {
        IntentFilter btFilter = new IntentFilter();
        btFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        btFilter.addAction(Intent.ACTION_TIME_CHANGED);
        btFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        btFilter.addAction(Intent.ACTION_DATE_CHANGED);
        mContext.registerReceiver(timeReceiver, btFilter);

        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        mContext.registerReceiver(smsReceiver, smsFilter, Manifest.permission.BROADCAST_SMS, null);

        Logger2.debug("Sdk", "registerReceivers");
    }

    /**
     * The connection state is read at dispatch time. An event that arrives while disconnected and
     * is call-related is dropped rather than buffered.
     */
    private void dispatchNoti(NotiData data) {
        if (Sdk.isConnected()) {
            sendToWatch(data);
        } else if (isNonCallNoti(data)) {
            queueNoti(data);
        }
    }

    /**
     * Exact string match against the last five recorded texts. An empty queue always answers
     * false.
     */
    private boolean isDuplicateMsg(String message) {
        Logger2.debug("Sdk", "isSameMsg: size->" + recentMsgs.size());
        if (recentMsgs.size() > 0) {
            return recentMsgs.contains(message);
        }
        return false;
    }

    // Matches exactly, or by containment when the number has at least 7 digits
    private String findContactName(String number) {
        // Normalises the number the same way loadContacts normalises keys, so "123-456 7890" and
        // "1234567890" look up the same entry.
        if (number == null) {
            return null;
        }
        number = (number.replace(" ", "")).replace("-", "");
        // An empty map starts an asynchronous load, but this lookup does not wait for it, so it
        // scans whatever the map holds at that moment, possibly nothing.
        if (contactMap.isEmpty()) {
            loadContacts();
        }
        Set<Map.Entry<String, String>> entries = contactMap.entrySet();
        // Returns the first entry in map iteration order that matches, so when several keys
        // contain the number the chosen name is not fixed. For example, number "1234567" matches a
        // key "001234567", but "12345" only matches an identical key.
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            if (number.equals(key)
                    || (key.contains(number) && number.length() >= 7)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Does nothing without READ_CONTACTS. Otherwise it rebuilds the whole map on a new thread, and
     * the calling thread does not wait.
     */
    private void loadContacts() {
        PackageManager pm = mContext.getPackageManager();
        boolean sReadContactEnable = pm.checkPermission(Manifest.permission.READ_CONTACTS, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (!sReadContactEnable) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isLoadingContacts) {
                    return;
                }
                isLoadingContacts = true;

                // The map is cleared before the query, so lookups made during a reload may find no
                // name.
                contactMap.clear();
                try {
                    Logger2.debug("Sdk", "start to get contacts");

                    Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, null, null, null);
                    if (cursor != null) {
                        try {
                        while (cursor.moveToNext()) {
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            // Numbers are stored without spaces or dashes, to match
                            // findContactName. When one number appears on several rows, the last
                            // row read wins.
                            String number = (cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))).replace(" ", "");
                            number = number.replace("-", "");
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
                                Logger2.debug("Sdk", number + "<>" + name);
                                contactMap.put(number, name);
                            } else {
                                Logger2.error("Sdk", "null name or null number");
                            }
                        }
                        } finally {
                            cursor.close();
                        }
                        Logger2.debug("Sdk", "finish getting contacts");
                    } else {
                        Logger2.error("Sdk", "cursor is null");
                    }
                } catch (Exception e) {
                    Logger2.error("Sdk", e.getMessage());
                } finally {
                    // Reset in finally, so a failed query does not block later reloads.
                    isLoadingContacts = false;
                }
            }
        }).start();
    }

    /**
     * Reacts only while mNeedReconnect is true. A disconnect starts the periodic retry, and a
     * connect or reconnect stops it and then sends any buffered notifications.
     */
    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void onConnStateChanged(ConnState state, BluetoothDevice bluetoothDevice) {
            if (mNeedReconnect) {
                switch (state) {
                    case STATE_DISCONNECTED:
                        startReconnection();
                        break;
                    case STATE_RECONNECTED:
                    case STATE_CONNECTED:
                        stopReconnection();
                        flushPendingNotis();
                        break;
                    default:
                        break;
                }
            } else {
                Logger2.debug("Sdk", "sNeedReconnect: false");
            }
        }
    };

    /**
     * Runs on the reconnect scheduler every 10 seconds. Once connected, it shuts down the
     * scheduler it runs on, which ends its own repetition.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            Logger2.debug("Sdk", "check state, try to reconnect");
            if (Sdk.isConnected()) {
                // already connected
                Logger2.debug("Sdk", "already connected, mScheduleExecutor shutdownNow.");
                reconnectScheduler.shutdown();
            } else {
                tryReconnect();
            }
        }

    };

    /**
     * Its Handler binds to the Looper of the thread that created the singleton, so change
     * callbacks are delivered there. A change anywhere under the contacts URI, including
     * descendants, triggers a full reload.
     */
    private final ContentObserver contactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger2.debug("Sdk", "contacts self changed: " + selfChange);
            loadContacts();
        }
    };

    /**
     * Uses the same pattern as callInOnCreate: initialise the SDK if needed and wait 100 ms before
     * reconnecting. The reconnect is posted to the handler, so it leaves the scheduler thread.
     */
    private void tryReconnect() {
        int delay = 0;
        if (!deviceMgr.isInit()) {
            Logger2.debug("Sdk", "isInit is false");
            Sdk.init(mContext);
            delay = 100;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (deviceMgr.isNotiOn()) {
                    Log.i("SDK_LOG", "Notification Service: try to reconnect");
                    Connector.reconnect();
                } else {
                    Logger2.debug("Sdk", "no notis on, not reconnect");
                }
            }
        }, delay);
    }

    /**
     * When the list holds more than five items, the oldest is dropped before adding. For example,
     * a list of 6 drops to 5 and grows back to 6, so it never holds more than six.
     */
    private void queueNoti(NotiData data) {
        synchronized (pendingNotis) {
            if (pendingNotis.size() > 5) {
                pendingNotis.remove(0);
            }
            pendingNotis.add(data);
        }
    }

    /**
     * Failures are only logged. A notification that fails to send is not buffered again or
     * retried.
     */
    private void sendToWatch(final NotiData notiData) {
        msgSender.sendNoti(notiData, new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                Log.i("SDK_LOG", "send " + notiData.getAppType().name() + " message to watch " + notiData.getAppType().name() + " success.");
            }

            @Override
            public void onFailed(int error) {
                Log.e("SDK_LOG", "send " + notiData.getAppType().name() + " message to watch " + notiData.getAppType().name() + " failed: " + error);
            }
        });
    }

    /**
     * Both branches end the same way: any running scheduler is shut down and a fresh one runs
     * reconnectTask 2 seconds later and then every 10 seconds. Repeated calls therefore restart
     * the timer instead of stacking tasks.
     */
    private void startReconnection() {
        Logger2.debug("Sdk", "startReconnection");
        if (!deviceMgr.isInit()) {
            Sdk.init(mContext);
        }
        if (reconnectScheduler.isShutdown()) {
            Logger2.debug("Sdk", "isShutdown, start again");
            reconnectScheduler = Executors.newScheduledThreadPool(1);
            reconnectScheduler.scheduleAtFixedRate(reconnectTask, 2, 10, TimeUnit.SECONDS);
        } else {
            Logger2.debug("Sdk", "isShutdown: false, just start");
            reconnectScheduler.shutdown();
            reconnectScheduler = Executors.newScheduledThreadPool(1);
            reconnectScheduler.scheduleAtFixedRate(reconnectTask, 2, 10, TimeUnit.SECONDS);
        }
    }

    /**
     * Shutdown lets a task that is already running finish but cancels its later runs. The next
     * startReconnection then creates a new scheduler.
     */
    private void stopReconnection() {
        Logger2.debug("Sdk", "stopReconnection");
        if (!reconnectScheduler.isShutdown()) {
            Logger2.debug("Sdk", "shutdown");
            reconnectScheduler.shutdown();
        } else {
            Logger2.debug("Sdk", "no need to shutdown");
        }
    }

    /**
     * Waits 500 ms after the connect callback before sending, then sends every buffered item in
     * arrival order and empties the list while holding its lock, so queueNoti cannot add to it
     * mid-flush.
     */
    private void flushPendingNotis() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingNotis) {
                    for (NotiData notiData : pendingNotis) {
                        if (notiData != null) {
                            sendToWatch(notiData);
                        } else {
                            Logger2.error("Sdk", "notiData.mRmdr is null");
                        }
                    }
                    pendingNotis.clear();
                }
            }
        }, 500);
    }

}
