package com.jalvero.blesdk.core.connect;

import com.jalvero.blesdk.manager.DeviceMgr;

/**
 * Connect calls of the notification service and the screens, handed to DeviceMgr.
 */
public class Connector {

    /** Connects again to the last watch, unless it is connected or connecting. */
    public static void reconnect() {
        DeviceMgr.getInstance().reconnect();
    }

    public static void connect(String address) {
        DeviceMgr.getInstance().connect(address, false);
    }

    public static void disconnect() {
        DeviceMgr.getInstance().disconnect();
    }
}
