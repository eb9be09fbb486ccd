package com.jalvero.blesdk.newland;

import org.json.JSONObject;

/**
 * The watch's 30-minute walk records, one a call: Year, Month, Day, Time (hour), Minute, Walk,
 * RUN, WalkTime, RunTime, WalkKcal, RunKcal, WalkDistance, RunDistance.
 */
public interface CallbackUpdateWalk {
    void callbackUpdateWalkCount(JSONObject record, int percent);

    void callbackUpdateWalkComplete(JSONObject lastRecord);

    void callbackUpdateWalkFail(int error);
}
