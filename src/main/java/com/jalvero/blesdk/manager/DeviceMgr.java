/*
 * Keeps the single link to the watch. connect sets STATE_CONNECTING, starts a ten-second timeout
 * and hands a listener to the BleLink; the link's callbacks are posted to a main-thread Handler
 * before they change state, notify the ConnectionListeners and report status codes to the one
 * StatusListener. Received bytes are passed on to MsgSender, and losing the link fails pending
 * MsgSender requests with ERR_DISCONNECTED. The paired watch and the 14 notification switches are
 * kept in private SharedPreferences, which need the context that init sets.
 */
package com.jalvero.blesdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jalvero.blesdk.command.Logger2;
import com.jalvero.blesdk.core.connect.BleLink;
import com.jalvero.blesdk.core.connect.ConnectionListener;
import com.jalvero.blesdk.core.connect.GattLink;
import com.jalvero.blesdk.core.model.ConnState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection to the watch: which watch is paired, connecting and reconnecting, the link state
 * and the raw bytes in and out. Everything it reports runs on the main thread.
 */
public class DeviceMgr {
    private static final String TAG = "DeviceMgr";
    private static final String PREFS = "jalvero_blesdk";
    /**
     * This is how long connect waits for the link before it gives up with BLUETOOTH_NO_RESPONSE,
     * or with BLUETOOTH_RECONNECT_FAIL_DISCONNECTED when reconnecting.
     */
    private static final long CONNECT_TIMEOUT_MILLIS = 10000;

    /** Status codes of Sdk's CallbackBluetoothStatus. */
    public static final int BLUETOOTH_CONNECT_FAIL = 1002;
    public static final int BLUETOOTH_CONNECTED = 1003;
    public static final int BLUETOOTH_DISCONNECTED = 1004;
    public static final int BLUETOOTH_NO_RESPONSE = 1005;
    public static final int BLUETOOTH_MULTIPLE_BOUND_DEVICE = 1006;
    public static final int BLUETOOTH_MULTIPLE_DEVICE = 1007;
    public static final int BLUETOOTH_NO_DEVICE = 1008;
    public static final int BLUETOOTH_RECONNECT_SUCCESS = 1012;
    public static final int BLUETOOTH_RECONNECT_FAIL_DISCONNECTED = 1013;

    /**
     * The package names behind the watch's notification switches 2 to 13 (0 is calls, 1 is SMS).
     */
    private static final String[] NOTIFY_PACKAGES = {
            "com.kakao.talk", "com.facebook.katana", "com.whatsapp", "com.tencent.mm", "naver.line",
            "com.nhn.android.band", "com.twitter.android", "com.instagram.android", "inbody", "bravimex",
            "mail", "calendar"};

    public interface StatusListener {
        void onStatus(int code);
    }

    /** Set while a firmware transfer start is pending. */
    public volatile boolean fileTransferring = false;

    private Context context;
    private BleLink link;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean init = false;
    /**
     * Volatile, so a state written on the main thread by the link callbacks or the timeout is seen
     * by callers on other threads.
     */
    private volatile ConnState state = ConnState.STATE_DISCONNECTED;
    private volatile String connectedAddress;
    /**
     * Read when a callback or the timeout fires, to choose between the first-connect codes and the
     * reconnect codes.
     */
    private boolean reconnecting;
    private StatusListener statusListener;
    private String[] requiredPermissions = new String[0];
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners from inside its
     * callback.
     */
    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    private DeviceMgr() {
    }

    /**
     * The holder class is loaded on the first getInstance call, and the JVM's class initialisation
     * creates exactly one instance for all threads.
     */
    private static class Holder {
        private static final DeviceMgr INSTANCE = new DeviceMgr();
    }

    public static DeviceMgr getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void init(Context ctx) {
        // Keeps the application context rather than the caller's, so the singleton holds no single
        // screen alive.
        context = ctx.getApplicationContext();
        // A link already given through setLink is kept; only a missing one is replaced by a
        // GattLink.
        if (link == null) {
            link = new GattLink(context);
        }
        init = true;
    }

    public boolean isInit() {
        return init;
    }

    /** Disconnects and forgets the context; the next use calls Sdk.init again. */
    public void release() {
        disconnect();
        init = false;
    }

    /** The radio to use instead of Android's (a stand-in under test). */
    public synchronized void setLink(BleLink link) {
        this.link = link;
    }

    public synchronized BleLink getLink() {
        return link;
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public void setRequiredPermissions(String[] permissions) {
        // Null becomes an empty array, so getRequiredPermissions never answers null.
        requiredPermissions = permissions == null ? new String[0] : permissions;
    }

    public String[] getRequiredPermissions() {
        return requiredPermissions;
    }

    public boolean isConnected() {
        return state == ConnState.STATE_CONNECTED || state == ConnState.STATE_RECONNECTED;
    }

    public String getConnectedAddress() {
        return connectedAddress;
    }

    public ConnState getState() {
        return state;
    }

    // ---- the paired watch ----

    private SharedPreferences prefs() {
        // Needs the context set by init. getPairedAddress, getPairedName and getNotiSwitches check
        // for it first and answer as if nothing were stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getPairedAddress() {
        return context == null ? null : prefs().getString("address", null);
    }

    public String getPairedName() {
        return context == null ? null : prefs().getString("name", null);
    }

    public void savePairedWatch(String name, String address) {
        prefs().edit().putString("name", name).putString("address", address).apply();
    }

    public void forgetPairedWatch() {
        prefs().edit().remove("name").remove("address").apply();
    }

    /** The paired watch and the system's bonded watches, each {name, address}, once each. */
    public List<String[]> getPairedDevices() {
        List<String[]> list = new ArrayList<>();
        String address = getPairedAddress();
        if (address != null) {
            list.add(new String[]{getPairedName() == null ? "" : getPairedName(), address});
        }
        if (link != null) {
            for (String[] bonded : link.bondedDevices()) {
                // bonded[1] is the address. Only an entry equal to the paired address is skipped,
                // so that watch is listed once, first.
                if (!bonded[1].equals(address)) {
                    list.add(bonded);
                }
            }
        }
        return list;
    }

    // ---- connecting ----

    public void connect(final String address, final boolean reconnect) {
        // With no link or no address, the failure is reported at once and the state does not
        // change.
        if (link == null || address == null) {
            report(reconnect ? BLUETOOTH_RECONNECT_FAIL_DISCONNECTED : BLUETOOTH_CONNECT_FAIL);
            return;
        }
        // A second call while connecting or connected is ignored, apart from a log line.
        if (isConnected() || state == ConnState.STATE_CONNECTING) {
            Logger2.debug(TAG, "connect: already " + state);
            return;
        }
        // Setting CONNECTING before the link starts turns away repeated calls until a callback or
        // the timeout settles the state.
        state = ConnState.STATE_CONNECTING;
        reconnecting = reconnect;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Fires only if no callback has settled the state. It sets DISCONNECTED itself
                // instead of calling onLinkLost, so pending requests are not failed and
                // ConnectionListeners are not told; a later onDisconnected from the link then
                // finds DISCONNECTED and does nothing.
                if (state == ConnState.STATE_CONNECTING) {
                    Logger2.warn(TAG, "connect timeout");
                    state = ConnState.STATE_DISCONNECTED;
                    link.disconnect();
                    report(reconnecting ? BLUETOOTH_RECONNECT_FAIL_DISCONNECTED : BLUETOOTH_NO_RESPONSE);
                }
            }
        };
        handler.postDelayed(timeout, CONNECT_TIMEOUT_MILLIS);
        link.connect(address, new BleLink.Listener() {
            @Override
            public void onConnected() {
                // The link may call back on its own thread; posting to the main Handler orders
                // these state changes with the timeout, which runs there too.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(timeout);
                        connectedAddress = address;
                        state = reconnecting ? ConnState.STATE_RECONNECTED : ConnState.STATE_CONNECTED;
                        notifyListeners(state);
                        report(reconnecting ? BLUETOOTH_RECONNECT_SUCCESS : BLUETOOTH_CONNECTED);
                    }
                });
            }

            @Override
            public void onConnectFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(timeout);
                        // A failed attempt only reports a status code; ConnectionListeners hear
                        // nothing, because the state never reached connected.
                        state = ConnState.STATE_DISCONNECTED;
                        report(reconnecting ? BLUETOOTH_RECONNECT_FAIL_DISCONNECTED : BLUETOOTH_CONNECT_FAIL);
                    }
                });
            }

            @Override
            public void onDisconnected() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLinkLost();
                    }
                });
            }

            @Override
            public void onReceived(final byte[] data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Received bytes reach MsgSender on the main thread, in the order the link
                        // delivered them.
                        MsgSender.getInstance().onReceived(data);
                    }
                });
            }
        });
    }

    /** Connects again to the last watch (or the paired one). */
    public void reconnect() {
        String address = connectedAddress != null ? connectedAddress : getPairedAddress();
        if (address == null) {
            Logger2.debug(TAG, "reconnect: no watch");
            return;
        }
        connect(address, true);
    }

    public void disconnect() {
        // Calls onLinkLost directly rather than waiting for the link's callback; a callback that
        // follows then finds DISCONNECTED and is ignored.
        if (link != null && state != ConnState.STATE_DISCONNECTED) {
            link.disconnect();
            onLinkLost();
        }
    }

    private void onLinkLost() {
        // This guard makes sure a lost link is handled once, whether disconnect, the link callback
        // or both arrive.
        if (state == ConnState.STATE_DISCONNECTED) {
            return;
        }
        // The state changes first, so isConnected is already false while pending requests fail,
        // listeners run and the status is reported.
        state = ConnState.STATE_DISCONNECTED;
        MsgSender.getInstance().failAll(MsgSender.ERR_DISCONNECTED);
        notifyListeners(ConnState.STATE_DISCONNECTED);
        report(BLUETOOTH_DISCONNECTED);
    }

    private void notifyListeners(ConnState newState) {
        BluetoothDevice device = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The device passed to listeners is null when there is no adapter, no address yet, or the
        // address is not a valid Bluetooth address.
        if (adapter != null && connectedAddress != null && BluetoothAdapter.checkBluetoothAddress(connectedAddress)) {
            device = adapter.getRemoteDevice(connectedAddress);
        }
        for (ConnectionListener listener : listeners) {
            listener.onConnStateChanged(newState, device);
        }
    }

    void report(int code) {
        Logger2.info(TAG, "status " + code);
        if (statusListener != null) {
            statusListener.onStatus(code);
        }
    }

    /** Raw bytes to the watch; dropped when not connected. */
    public void sendData(byte[] data) {
        // Bytes sent while disconnected are not queued; only a warning is logged.
        if (link != null && isConnected()) {
            link.write(data);
        } else {
            Logger2.warn(TAG, "sendData: not connected");
        }
    }

    // ---- notification switches ----

    /** The 14 switches last sent to the watch: 0 calls, 1 SMS, 2 to 13 the apps. */
    public void setNotiSwitches(int[] switches) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < switches.length; i++) {
            // Stored as comma-separated text: for example, {1, 0, 1} becomes "1,0,1".
            sb.append(i == 0 ? "" : ",").append(switches[i]);
        }
        prefs().edit().putString("noti", sb.toString()).apply();
    }

    public int[] getNotiSwitches() {
        // Always has 14 entries. Stored values fill it from the start and the rest stay 0, so
        // "1,0,1" gives 1, 0, 1 and eleven zeros; any parts past the fourteenth are ignored.
        int[] switches = new int[14];
        String stored = context == null ? null : prefs().getString("noti", null);
        if (stored != null && !stored.isEmpty()) {
            String[] parts = stored.split(",");
            for (int i = 0; i < parts.length && i < switches.length; i++) {
                switches[i] = Integer.parseInt(parts[i]);
            }
        }
        return switches;
    }

    /** Any switch on. */
    public boolean isNotiOn() {
        for (int value : getNotiSwitches()) {
            if (value == 1) {
                return true;
            }
        }
        return false;
    }

    /** The app packages whose notifications go to the watch. */
    public ArrayList<String> getNotifyPackages() {
        ArrayList<String> packages = new ArrayList<>();
        int[] switches = getNotiSwitches();
        for (int i = 0; i < NOTIFY_PACKAGES.length; i++) {
            // Package i belongs to switch i + 2, skipping the calls and SMS switches: switch 2
            // maps to the first package and switch 13 to the twelfth.
            if (switches[i + 2] == 1) {
                packages.add(NOTIFY_PACKAGES[i]);
            }
        }
        return packages;
    }
}
