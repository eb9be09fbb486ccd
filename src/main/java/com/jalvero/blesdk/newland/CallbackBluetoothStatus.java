package com.jalvero.blesdk.newland;

/**
 * Link events: 1002 connect failed, 1003 connected, 1004 disconnected, 1005 no response,
 * 1006 several bonded watches, 1007 several watches found, 1008 no watch found,
 * 1012 reconnected, 1013 reconnect failed.
 */
public interface CallbackBluetoothStatus {
    void callbackBluetoothStatus(int status);
}
