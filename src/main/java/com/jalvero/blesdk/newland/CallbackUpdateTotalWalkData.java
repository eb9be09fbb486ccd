package com.jalvero.blesdk.newland;

import org.json.JSONObject;

/**
 * Today's walk totals, with the keys of CallbackUpdateWalk.
 */
public interface CallbackUpdateTotalWalkData {
    void callbackUpdateTotalWalkData(JSONObject total);

    void callbackUpdateTotalWalkDataFail(int error);
}
