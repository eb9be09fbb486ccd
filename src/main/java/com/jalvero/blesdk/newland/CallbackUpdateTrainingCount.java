package com.jalvero.blesdk.newland;

import org.json.JSONObject;

/**
 * Told by the watch SDK each time the watch counts easy training repetitions; the object holds
 * the total as "Count".
 */
public interface CallbackUpdateTrainingCount {
    void callbackUpdateTrainingCount(JSONObject object);
}
