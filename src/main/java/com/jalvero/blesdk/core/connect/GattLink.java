/*
 * Connects to one watch at a time over Android's Bluetooth LE GATT API. It finds the watch by name
 * prefix, either in the bonded list or in a timed scan, and passes the watch's notifications to
 * the listener. connect discovers services and turns on notifications, and only then reports
 * onConnected. Writes are queued and sent one at a time, each started by the previous write's
 * completion. The caller's thread and the GATT callbacks share gatt, writeChar and the queue, and
 * the queue and writing flag change only under the queue lock.
 */
package com.jalvero.blesdk.core.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalvero.blesdk.command.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * BleLink over Android's Bluetooth LE API. The watch offers one service with a write
 * characteristic (phone to watch) and a notify characteristic (watch to phone).
 */
public class GattLink implements BleLink {
    private static final String TAG = "GattLink";
    /**
     * All three share one base UUID; CCCD is the standard Client Characteristic Configuration
     * descriptor, which turns notifications on.
     */
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Watch names start with this. */
    public static final String NAME_PREFIX = "InBody";
    private static final long SCAN_MILLIS = 5000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    /**
     * Pending writes, in order; writing is true while one write is with the stack, between
     * writeCharacteristic and onCharacteristicWrite.
     */
    private final LinkedList<byte[]> writeQueue = new LinkedList<>();
    private boolean writing;

    public GattLink(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public List<String[]> bondedDevices() {
        // Only bonded devices whose name starts with NAME_PREFIX are listed; with no adapter the
        // list is empty, and on a SecurityException whatever was collected so far is returned.
        List<String[]> list = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return list;
        }
        try {
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    String name = device.getName();
                    if (name != null && name.startsWith(NAME_PREFIX)) {
                        list.add(new String[]{name, device.getAddress()});
                    }
                }
            }
        } catch (SecurityException e) {
            Logger2.error(TAG, "bonded devices: " + e.getMessage());
        }
        return list;
    }

    @Override
    public void scan(final ScanListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            listener.onScanFinished();
            return;
        }
        // seen reports each address only once, since a device can show up in many scan results.
        final Set<String> seen = new HashSet<>();
        final ScanCallback callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                String name = device.getName();
                if (name != null && name.startsWith(NAME_PREFIX) && seen.add(device.getAddress())) {
                    listener.onFound(name, device.getAddress());
                }
            }
        };
        try {
            scanner.startScan(callback);
        } catch (SecurityException e) {
            Logger2.error(TAG, "scan: " + e.getMessage());
            listener.onScanFinished();
            return;
        }
        // Every path of scan ends with one onScanFinished: at once when there is no scanner or the
        // start is refused, otherwise after SCAN_MILLIS, which is 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    scanner.stopScan(callback);
                } catch (SecurityException e) {
                    Logger2.error(TAG, "stop scan: " + e.getMessage());
                }
                listener.onScanFinished();
            }
        }, SCAN_MILLIS);
    }

    @Override
    public void connect(String address, final Listener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.onConnectFailed();
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        try {
            // autoConnect is false, so this is a direct attempt; each call replaces the gatt
            // field.
            gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    // A connected state with a failed status is ignored here; only a clean connect
                    // goes on to service discovery.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // Queued writes are dropped so that none of them is sent on a later
                        // connection.
                        synchronized (writeQueue) {
                            writeQueue.clear();
                            writing = false;
                        }
                        g.close();
                        // writeChar is set only once services are found, so a drop before that
                        // counts as a failed connect and a drop after it counts as a disconnect.
                        boolean wasReady = writeChar != null;
                        writeChar = null;
                        if (wasReady) {
                            listener.onDisconnected();
                        } else {
                            listener.onConnectFailed();
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    BluetoothGattService service = g.getService(SERVICE);
                    if (service == null) {
                        // Without the service the link disconnects, and the disconnect callback
                        // then reports onConnectFailed, since writeChar is still null.
                        g.disconnect();
                        return;
                    }
                    BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
                    g.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD);
                    if (cccd != null) {
                        // Writing the CCCD tells the watch to send notifications;
                        // setCharacteristicNotification alone only enables delivery on the phone.
                        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(cccd);
                    }
                    writeChar = service.getCharacteristic(WRITE);
                    // onConnected may run while the descriptor write is still in progress; a write
                    // refused during that time goes back to the queue.
                    listener.onConnected();
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                    // Starts any write that waited for the descriptor write to finish.
                    writeNext();
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                    listener.onReceived(characteristic.getValue());
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                    synchronized (writeQueue) {
                        // The next write starts whatever the status of this one.
                        writing = false;
                    }
                    writeNext();
                }
            });
        } catch (SecurityException e) {
            Logger2.error(TAG, "connect: " + e.getMessage());
            listener.onConnectFailed();
        }
    }

    @Override
    public void write(byte[] data) {
        synchronized (writeQueue) {
            writeQueue.add(data);
        }
        // Sending starts at once only when no write is in flight and the link is ready; otherwise
        // the data waits for a completion callback.
        writeNext();
    }

    private void writeNext() {
        byte[] next;
        synchronized (writeQueue) {
            // Returns while a write is in flight, the queue is empty, or the link is not ready;
            // three calls to write send the first at once and the others from the next two
            // onCharacteristicWrite calls.
            if (writing || writeQueue.isEmpty() || gatt == null || writeChar == null) {
                return;
            }
            next = writeQueue.removeFirst();
            writing = true;
        }
        try {
            writeChar.setValue(next);
            if (!gatt.writeCharacteristic(writeChar)) {
                synchronized (writeQueue) {
                    // A refused write returns to the head of the queue, so the order is kept, and
                    // it is tried again on the next write or completion callback.
                    writeQueue.addFirst(next);
                    writing = false;
                }
            }
        } catch (SecurityException e) {
            Logger2.error(TAG, "write: " + e.getMessage());
        }
    }

    @Override
    public void disconnect() {
        // Pending writes are dropped at once; the GATT is closed later, when the disconnect
        // callback arrives.
        synchronized (writeQueue) {
            writeQueue.clear();
            writing = false;
        }
        if (gatt != null) {
            try {
                gatt.disconnect();
            } catch (SecurityException e) {
                Logger2.error(TAG, "disconnect: " + e.getMessage());
            }
        }
    }
}
