package com.jalvero.blesdk.core.connect;

import java.util.List;

/**
 * The radio under DeviceMgr: finding the watch, the GATT connection and its two characteristics.
 * GattLink is the one over Android's Bluetooth API.
 */
public interface BleLink {

    interface Listener {
        void onConnected();

        void onConnectFailed();

        void onDisconnected();

        void onReceived(byte[] data);
    }

    interface ScanListener {
        void onFound(String name, String address);

        void onScanFinished();
    }

    /** The bonded watches, each {name, address}. */
    List<String[]> bondedDevices();

    void scan(ScanListener listener);

    void connect(String address, Listener listener);

    void write(byte[] data);

    void disconnect();
}
