package com.jalvero.blesdk.newland;

import org.json.JSONObject;

/**
 * The running count of an easy training on the watch: {Count}.
 */
public interface CallbackUpdateTrainingCount {
    void callbackUpdateTrainingCount(JSONObject count);
}
