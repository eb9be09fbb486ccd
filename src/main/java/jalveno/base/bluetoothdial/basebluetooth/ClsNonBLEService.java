/*
 * Moves bytes over an RFCOMM socket between one bonded device and the Handler given by the screen.
 * connect starts a ConnectThread that opens the socket. On success that thread hands the socket to
 * a ConnectedThread, which reads in a loop and posts each block as MESSAGE_READ, while write sends
 * through the same thread's stream. State changes, the device name and failure texts reach the
 * screen only as messages on that Handler. The synchronized methods guard mState and both thread
 * fields, and connect, start and stop each cancel the earlier threads first.
 */
package jalveno.base.bluetoothdial.basebluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The classic Bluetooth (serial port profile) link to an InBody dial. It connects to a bonded
 * device, then hands every block it reads to the screen's handler and writes what the screen
 * sends. mState: 0 none, 1 listening, 2 connecting, 3 connected.
 */
public class ClsNonBLEService {
    private static final String TAG = "ClsNonBLEService";
    /** The serial port profile. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Values of mState, also sent as arg1 of MESSAGE_STATE_CHANGE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * The "what" codes of the messages posted to mHandler.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * Public, but written only under the lock through setState.
     */
    public int mState = STATE_NONE;

    private final Context mContext;
    private final Handler mHandler;
    private final String mDeviceName;
    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;

    public ClsNonBLEService(Context context, Handler handler, String deviceName) {
        mContext = context;
        mHandler = handler;
        mDeviceName = deviceName;
        // Null on a phone without Bluetooth; connecting from a BluetoothDevice then still runs, it
        // just skips cancelling discovery.
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private synchronized void setState(int state) {
        mState = state;
        // Every change is posted, so the screen sees 2 then 3 on a good connect, or 2 then 1 on a
        // failure.
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /** Gets ready for a connection: any earlier link is closed. */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        // Cancelling first keeps at most one connection attempt or link alive.
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        // Falls back to the name given to the constructor when the device reports none.
        bundle.putString("device_name", device.getName() != null ? device.getName() : mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    private void cancelThreads() {
        // Closing the sockets unblocks a pending connect or read, so those threads end.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /** Writes to the device; nothing happens unless connected. */
    public void write(byte[] out) {
        ConnectedThread thread;
        // The state and thread are read under the lock, but the write happens outside it, so a
        // slow write does not block state changes.
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return;
            thread = mConnectedThread;
        }
        thread.write(out);
    }

    private void toast(String text) {
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private void connectionFailed() {
        setState(STATE_LISTEN);
        toast("Unable to connect device");
    }

    private void connectionLost() {
        setState(STATE_LISTEN);
        toast("Device connection was lost");
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                // Discovery is cancelled because it slows down an RFCOMM connect.
                if (mAdapter != null)
                    mAdapter.cancelDiscovery();
                // Blocks until the socket connects or fails.
                mSocket.connect();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                // Closes the half-open socket, then posts the failure; the state goes back to
                // listening.
                cancel();
                connectionFailed();
                return;
            }
            synchronized (ClsNonBLEService.this) {
                // A start, stop or newer connect replaced this thread meanwhile and already closed
                // its socket, so nothing is handed on.
                if (mConnectThread != this)
                    return;
            }
            connected(mSocket, mDevice);
        }

        void cancel() {
            try {
                if (mSocket != null)
                    mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private InputStream mIn;
        private OutputStream mOut;
        private volatile boolean mCancelled;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mIn = socket.getInputStream();
                mOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "streams", e);
            }
        }

        @Override
        public void run() {
            // Reads up to 1024 bytes at a time; one device frame may be split over several blocks,
            // or several frames may arrive in one.
            byte[] buffer = new byte[1024];
            while (!mCancelled) {
                try {
                    int bytes = mIn.read(buffer);
                    // read returns -1 when the remote side closes the stream, which is treated as
                    // a lost link.
                    if (bytes < 0)
                        throw new IOException("end of stream");
                    // Copied so the next read cannot overwrite a block still waiting in the
                    // message queue.
                    byte[] block = new byte[bytes];
                    System.arraycopy(buffer, 0, block, 0, bytes);
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, block).sendToTarget();
                } catch (IOException e) {
                    // A read that fails because cancel closed the socket is not reported as lost.
                    if (!mCancelled)
                        connectionLost();
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mOut.write(buffer);
                mOut.flush();
                // The screen gets the same array back as MESSAGE_WRITE once it has been flushed.
                mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                // Write failures are only logged; the state stays connected until the read loop
                // fails.
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            // Set before the close, so the read loop woken by the close ends without reporting a
            // lost link.
            mCancelled = true;
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
