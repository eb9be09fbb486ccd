package jalveno.base.bluetooth;

import jalveno.base.bluetooth.common.Common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jalvero.blesdk.core.connect.BleLink;
import com.jalvero.blesdk.core.connect.GattLink;
import com.jalvero.blesdk.newland.Sdk;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Base of the screens that talk to the InBody band and scales directly (not the watch SDK). It
 * connects to the device named by SDK_SetDeviceName and exchanges frames:
 * 0x02, length (2 bytes, of the command and data), 0x00, command (2 bytes), data, XOR of the
 * bytes from the length on, 0x03.
 * Every frame from the device goes to Evt_SendFrame whole, so its command is in bytes 4 and 5 and
 * its data starts at byte 6. On connecting, the device announces itself with "AK".
 */
public abstract class CommBaseActivity extends FragmentActivity {
    private static final String TAG = "CommBaseActivity";
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;

    /** Set once the device's AK answer of this connection was handled. */
    public boolean SDK_bReceviedAK = false;
    /**
     * Set by SDK_DisConnect; the next frame (a late one of the closing link) is dropped, until a
     * new link is up.
     */
    public boolean SDK_bDisconnect = false;

    private static BleLink sLink;
    private final Handler mCommHandler = new Handler(Looper.getMainLooper());
    private String mDeviceName = "";
    private boolean mConnected = false;

    /**
     * Seconds the device has not answered while connected; a frame from it (or a subclass on the
     * device's "try again") resets it, and more than WAIT_LIMIT ends the connection with code 108.
     */
    public int waitCnt = 0;
    private static final int WAIT_LIMIT = 20;
    private final Runnable mWaitTick = new Runnable() {
        @Override
        public void run() {
            if (!mConnected) {
                return;
            }
            waitCnt++;
            if (waitCnt > WAIT_LIMIT) {
                Evt_SetLog("", "", 108);
                SDK_DisConnectDirect();
                return;
            }
            mCommHandler.postDelayed(this, 1000);
        }
    };

    protected double SDK_dHeight;
    protected double SDK_dWeight;
    protected int SDK_nAge;
    protected String SDK_strGender;
    protected boolean SDK_bOption;

    /** The radio to use instead of Android's (a stand-in under test). */
    public static void setLink(BleLink link) {
        sLink = link;
    }

    /** The radio to the band, shared by these screens and the call alert service. */
    public static synchronized BleLink getLink(Context context) {
        if (sLink == null) {
            sLink = new GattLink(context.getApplicationContext());
        }
        return sLink;
    }

    private BleLink link() {
        return getLink(this);
    }

    public abstract void Evt_SendFrame(byte[] data, int length);

    /**
     * Link problems: 101 device not found, 102 connect failed, 108 no answer, -1 with "133","0" a
     * GATT error.
     */
    public abstract void Evt_SetLog(String log, String value, int type);

    public abstract void Evt_Disconnected();

    public abstract void Evt_Connected();

    public void onScreen() {
    }

    /** Connects the watch of the watch SDK when it is not connected; screens add their own steps. */
    public void CheckWatchBluetooth() {
        if (!Sdk.isConnected()) {
            Sdk.sendWatchConnect();
        }
    }

    public void offScreen() {
    }

    public void SDK_SetDeviceName(String name) {
        mDeviceName = name == null ? "" : name;
        Common.SetDeviceName(this, mDeviceName);
    }

    /** The user for the next test. */
    public void SDK_SetVariable(double height, double weight, int age, String gender, boolean option) {
        SDK_dHeight = height;
        SDK_dWeight = weight;
        SDK_nAge = age;
        SDK_strGender = gender;
        SDK_bOption = option;
    }

    public boolean SDK_IsConnected() {
        return mConnected;
    }

    /** Connects to the bonded device with the set name, or to one of that name found by a scan. */
    public void SDK_Connect() {
        SDK_bReceviedAK = false;
        String address = null;
        BluetoothDevice device = Common.GetDevice(mDeviceName);
        if (device != null) {
            address = device.getAddress();
        } else {
            List<String[]> bonded = link().bondedDevices();
            for (String[] d : bonded) {
                if (mDeviceName.equals(d[0])) {
                    address = d[1];
                }
            }
        }
        if (address != null) {
            connect(address);
            return;
        }
        link().scan(new BleLink.ScanListener() {
            String found;

            @Override
            public void onFound(String name, String addr) {
                if (mDeviceName.equals(name)) {
                    found = addr;
                }
            }

            @Override
            public void onScanFinished() {
                mCommHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            connect(found);
                        } else {
                            Evt_SetLog("", "", 101);
                        }
                    }
                });
            }
        });
    }

    private void connect(String address) {
        link().connect(address, new BleLink.Listener() {
            @Override
            public void onConnected() {
                mCommHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnected = true;
                        // a new link: late frames of the closed one are over
                        SDK_bDisconnect = false;
                        waitCnt = 0;
                        mCommHandler.removeCallbacks(mWaitTick);
                        mCommHandler.postDelayed(mWaitTick, 1000);
                        Evt_Connected();
                    }
                });
            }

            @Override
            public void onConnectFailed() {
                mCommHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConnected = false;
                        Evt_SetLog("133", "0", -1);
                        Evt_SetLog("", "", 102);
                    }
                });
            }

            @Override
            public void onDisconnected() {
                mCommHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnected) {
                            mConnected = false;
                            Evt_Disconnected();
                        }
                    }
                });
            }

            @Override
            public void onReceived(final byte[] data) {
                mCommHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data.length >= 8 && data[0] == STX) {
                            waitCnt = 0;
                            Evt_SendFrame(data, data.length);
                        } else {
                            Log.w(TAG, "not a frame");
                        }
                    }
                });
            }
        });
    }

    /** Builds a frame of the command and data and sends it; dropped when not connected. */
    public void SDK_fncSendCommand(byte cmd1, byte cmd2, byte[] data) {
        if (!mConnected) {
            Log.w(TAG, "send " + (char) cmd1 + (char) cmd2 + ": not connected");
            return;
        }
        link().write(makeFrame(cmd1, cmd2, data));
    }

    public static byte[] makeFrame(byte cmd1, byte cmd2, byte[] data) {
        int dataLength = data == null ? 0 : data.length;
        byte[] frame = new byte[8 + dataLength];
        int length = 2 + dataLength;
        frame[0] = STX;
        frame[1] = (byte) (length >>> 8);
        frame[2] = (byte) length;
        frame[3] = 0x00;
        frame[4] = cmd1;
        frame[5] = cmd2;
        if (dataLength > 0) {
            System.arraycopy(data, 0, frame, 6, dataLength);
        }
        byte xor = 0;
        for (int i = 1; i < 6 + dataLength; i++) {
            xor ^= frame[i];
        }
        frame[6 + dataLength] = xor;
        frame[7 + dataLength] = ETX;
        return frame;
    }

    /** Closes the link; the next frame is dropped (see SDK_bDisconnect). */
    public void SDK_DisConnect() {
        SDK_bDisconnect = true;
        SDK_DisConnectDirect();
    }

    public void SDK_DisConnectDirect() {
        link().disconnect();
        if (mConnected) {
            mConnected = false;
            Evt_Disconnected();
        }
    }

    /** Removes the system pairing of the device, so it can be paired again. */
    public void SDK_unpairDevice(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        try {
            Method removeBond = device.getClass().getMethod("removeBond");
            removeBond.invoke(device);
        } catch (Exception e) {
            Log.w(TAG, "unpair: " + e);
        }
    }
}
