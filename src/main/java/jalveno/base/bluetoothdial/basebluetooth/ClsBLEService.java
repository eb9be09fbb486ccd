/*
 * Runs a GATT client for one device at a time and reports every event as a local broadcast instead
 * of a callback. A bound screen calls initialize, then either scanDeviceWithAddress (answered by
 * the scan found or scan fail action) or connect. The GATT callback then announces the connection,
 * starts service discovery and announces its result; enableTXNotification must follow before
 * device data arrives as ACTION_DATA_AVAILABLE. close, which also runs on unbind and destroy,
 * stops any scan and releases the GATT handle.
 */
package jalveno.base.bluetoothdial.basebluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

/**
 * The Bluetooth LE link to an InBody device over its UART service: it connects by address, turns
 * on the device's TX notifications, writes to its RX characteristic and tells the bound screen
 * what happens through local broadcasts ("com.nordicsemi.nrfUART.*").
 * mConnectionState: 0 disconnected, 1 connecting, 2 connected.
 */
public class ClsBLEService extends Service {
    private static final String TAG = "ClsBLEService";

    public static final String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_CANNOT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CANNOT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public static final String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";
    public static final String ACTION_GATT_SCAN_FIND_DEVICE = "com.nordicsemi.nrfUART.ACTION_GATT_SCAN_FIND_DEVICE";
    public static final String ACTION_GATT_SCAN_FIND_DEVICE_FAIL = "com.nordicsemi.nrfUART.ACTION_GATT_SCAN_FIND_DEVICE_FAIL";
    public static final String ACTION_GATT_CANNOT_CONNECT_ERROR = "com.nordicsemi.nrfUART.ACTION_GATT_CANNOT_CONNECT_ERROR";
    public static final String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";
    public static final String EXTRA_STATUS = "com.nordicsemi.nrfUART.STATUS";
    public static final String EXTRA_NEWSTATE = "com.nordicsemi.nrfUART.NEWSTATE";

    /**
     * Standard Client Characteristic Configuration descriptor; writing the enable value to it on
     * TX makes the device push notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The UART service that holds both characteristics: the phone writes RX, and the device
     * notifies on TX.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /** How long a scan for one address runs, in ms. */
    private static final long SCAN_PERIOD = 10000;

    /**
     * Written both by the caller's calls and by GATT callback threads; holds one of the
     * BluetoothProfile state values.
     */
    public int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Main-looper handler used only for the scan timeout; stopScan clears every message on it.
     */
    private final Handler mScanHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a scan runs; the timeout checks it to tell whether the device was
     * already found.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback;

    public class LocalBinder extends Binder {
        public ClsBLEService getService() {
            return ClsBLEService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding drops the GATT connection and any scan, so the next bind has to connect again.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Intent intent;
            // The connected broadcast goes out before discovery starts, so screens hear
            // ACTION_GATT_CONNECTED first and the discovery result later.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                intent = new Intent(ACTION_GATT_CONNECTED);
                intent.putExtra(EXTRA_STATUS, status);
                intent.putExtra(EXTRA_NEWSTATE, newState);
                broadcast(intent);
                // The handle is null when close ran between the connect and this callback.
                if (mBluetoothGatt != null)
                    mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before it is overwritten, to tell a drop of a live link from a failed
                // attempt.
                boolean wasConnected = mConnectionState == BluetoothProfile.STATE_CONNECTED;
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                // A link that was connected gives ACTION_GATT_DISCONNECTED whatever the status. An
                // attempt that never connected gives DISCONNECTED only with a success status, and
                // ACTION_GATT_CANNOT_CONNECTED with any other status.
                intent = new Intent(wasConnected || status == BluetoothGatt.GATT_SUCCESS
                        ? ACTION_GATT_DISCONNECTED : ACTION_GATT_CANNOT_CONNECTED);
                intent.putExtra(EXTRA_STATUS, status);
                intent.putExtra(EXTRA_NEWSTATE, newState);
                broadcast(intent);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Any failed discovery is reported as the device lacking the UART service, with the
            // status attached.
            Intent intent = new Intent(status == BluetoothGatt.GATT_SUCCESS
                    ? ACTION_GATT_SERVICES_DISCOVERED : DEVICE_DOES_NOT_SUPPORT_UART);
            intent.putExtra(EXTRA_STATUS, status);
            broadcast(intent);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are dropped without a broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS)
                broadcastData(characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Arrives only after enableTXNotification has turned on notifications.
            broadcastData(characteristic);
        }
    };

    protected void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastData(BluetoothGattCharacteristic characteristic) {
        // Only TX values become ACTION_DATA_AVAILABLE; changes on other characteristics are
        // ignored.
        if (!TX_CHAR_UUID.equals(characteristic.getUuid()))
            return;
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        broadcast(intent);
    }

    /** Finds the Bluetooth adapter; false when there is none. */
    public boolean initialize() {
        // The manager is looked up once and kept, while the adapter is fetched again on every
        // call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "no BluetoothManager");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /** Connects to the device with this address; false when that can't start. */
    public boolean connect(String address) {
        // Fails without any broadcast when initialize has not found an adapter or the address is
        // null or empty.
        if (mBluetoothAdapter == null || address == null || address.isEmpty())
            return false;
        // For the same address with a handle still open, it reconnects through the existing GATT
        // instead of opening a new one.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            if (mBluetoothGatt.connect()) {
                mConnectionState = BluetoothProfile.STATE_CONNECTING;
                return true;
            }
            return false;
        }
        BluetoothDevice device;
        try {
            // A malformed address makes getRemoteDevice throw; that is reported as
            // ACTION_GATT_CANNOT_CONNECT_ERROR.
            device = mBluetoothAdapter.getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            broadcast(new Intent(ACTION_GATT_CANNOT_CONNECT_ERROR));
            return false;
        }
        // The previous handle is closed before it is replaced, so at most one GATT client is held.
        if (mBluetoothGatt != null)
            mBluetoothGatt.close();
        // autoConnect is false, so this is a direct attempt; the outcome arrives through
        // mGattCallback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        // True only means the attempt began; success or failure comes later as a broadcast.
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        return true;
    }

    /** Looks for the device with this address and says whether it was found. */
    public void scanDeviceWithAddress(final String address) {
        // Initializes on first use; with no adapter the caller gets the fail broadcast at once.
        if (mBluetoothAdapter == null && !initialize()) {
            broadcast(new Intent(ACTION_GATT_SCAN_FIND_DEVICE_FAIL));
            return;
        }
        // Cancels an earlier scan and its timeout, so only one scan and one timer exist.
        stopScan();
        mScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The address comparison ignores case, so upper- and lower-case hex both match.
                if (device != null && device.getAddress().equalsIgnoreCase(address)) {
                    // stopScan clears mScanCallback and the pending timeout, so no fail broadcast
                    // follows a find.
                    stopScan();
                    Intent intent = new Intent(ACTION_GATT_SCAN_FIND_DEVICE);
                    intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device.getAddress());
                    broadcast(intent);
                }
            }
        };
        // After SCAN_PERIOD (10 s) with no match, the scan is stopped and the fail action is sent.
        mScanHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScanCallback != null) {
                    stopScan();
                    broadcast(new Intent(ACTION_GATT_SCAN_FIND_DEVICE_FAIL));
                }
            }
        }, SCAN_PERIOD);
        mBluetoothAdapter.startLeScan(mScanCallback);
    }

    private void stopScan() {
        // Removes every message on the handler, which here is only the scan timeout.
        mScanHandler.removeCallbacksAndMessages(null);
        if (mScanCallback != null && mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(mScanCallback);
        mScanCallback = null;
    }

    public void disconnect() {
        // Only asks the device to drop the link; the handle stays open so connect can reuse it,
        // and the result arrives as ACTION_GATT_DISCONNECTED.
        if (mBluetoothAdapter == null || mBluetoothGatt == null)
            return;
        mBluetoothGatt.disconnect();
    }

    public void close() {
        stopScan();
        // With no GATT handle, only the scan is stopped; the address and state are left as they
        // are.
        if (mBluetoothGatt == null)
            return;
        // Forgetting the address makes the next connect open a fresh GATT instead of reusing one.
        mBluetoothDeviceAddress = null;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        // Set here because a closed GATT delivers no further state callbacks to update it.
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /** Turns on the notifications of the device's TX characteristic, through which it answers. */
    public void enableTXNotification() {
        // Needs finished service discovery; the lookup itself broadcasts
        // DEVICE_DOES_NOT_SUPPORT_UART when the service or TX is missing.
        BluetoothGattCharacteristic tx = characteristic(TX_CHAR_UUID);
        if (tx == null)
            return;
        // This only routes notifications to the callback on the phone; the descriptor write below
        // tells the device to send them.
        mBluetoothGatt.setCharacteristicNotification(tx, true);
        BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // The descriptor write is asynchronous, and Android runs one GATT operation at a time,
            // so an RX write issued before it completes can be refused.
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /** Writes to the device's RX characteristic. */
    public void writeRXCharacteristic(byte[] value) {
        BluetoothGattCharacteristic rx = characteristic(RX_CHAR_UUID);
        if (rx == null)
            return;
        rx.setValue(value);
        // A false result means the write was not started; it is only logged and the caller is not
        // told.
        boolean sent = mBluetoothGatt.writeCharacteristic(rx);
        Log.d(TAG, "write RX " + sent);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        if (mBluetoothGatt == null)
            return null;
        // Looks in the discovered services, so before discovery or without a connection the result
        // is null.
        BluetoothGattService service = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (service == null) {
            // A missing service and a missing characteristic send the same broadcast, once per
            // failed lookup.
            broadcast(new Intent(DEVICE_DOES_NOT_SUPPORT_UART));
            return null;
        }
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
        if (c == null)
            broadcast(new Intent(DEVICE_DOES_NOT_SUPPORT_UART));
        return c;
    }

    @Override
    public void onDestroy() {
        // Stops scanning and releases the GATT handle when the service is destroyed.
        close();
        super.onDestroy();
    }
}
