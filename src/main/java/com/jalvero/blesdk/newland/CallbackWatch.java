package com.jalvero.blesdk.newland;

import org.json.JSONObject;

/**
 * The watch's device info after pairing: SerialNumber, FirmwareVersion, DeviceName.
 */
public interface CallbackWatch {
    void callbackWatchDeviceInfo(JSONObject deviceInfo);
}
