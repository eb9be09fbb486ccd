package com.jalvero.blesdk.newland;

import org.json.JSONArray;

/**
 * Stored heart rate variability records, a chunk a call: Datetimes, HF, LF, VLF, SDNN, RMSSD,
 * MEANBPM, HRVLevel.
 */
public interface CallbackUpdateHRV {
    void callbackUpdateHRVData(JSONArray records, int percent);

    void callbackUpdateHRVComplete(JSONArray records);

    void callbackUpdateHRVFail(int error);
}
