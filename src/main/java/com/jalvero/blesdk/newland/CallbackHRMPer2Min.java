package com.jalvero.blesdk.newland;

import org.json.JSONArray;

/**
 * Heart rate every 2 minutes, a chunk a call: Datetimes, HRM, StoreType. HRM 255 marks the start
 * of the records after it.
 */
public interface CallbackHRMPer2Min {
    void callbackUpdateHRMPer2MinData(JSONArray records, int percent);

    void callbackUpdateHRMPer2MinComplete(JSONArray records);

    void callbackUpdateHRMPer2MinFail(int error);
}
