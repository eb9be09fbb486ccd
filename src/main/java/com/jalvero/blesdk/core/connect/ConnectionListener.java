/*
 * Callback told of each connection state change and the Bluetooth device it concerns.
 */
package com.jalvero.blesdk.core.connect;

import android.bluetooth.BluetoothDevice;

import com.jalvero.blesdk.core.model.ConnState;

public interface ConnectionListener {
    void onConnStateChanged(ConnState state, BluetoothDevice bluetoothDevice);
}
