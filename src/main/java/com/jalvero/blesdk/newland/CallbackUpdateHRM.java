package com.jalvero.blesdk.newland;

import org.json.JSONObject;

/**
 * Stored heart rate records, one a call: Datetimes, HRM, StoreType ("24Hour" or "Exercise").
 */
public interface CallbackUpdateHRM {
    void callbackUpdateHRMData(JSONObject record, int percent);

    void callbackUpdateHRMComplete(JSONObject lastRecord);

    void callbackUpdateHRMFail(int error);
}
