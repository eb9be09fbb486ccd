package com.jalvero.blesdk.newland;

import org.json.JSONObject;

/**
 * The result of a body composition test on the watch: Height, Weight, PBF, SMM, Imp, Age,
 * Gender ("1" male), Datetimes.
 */
public interface CallbackInBodyTestComplete {
    void callbackInBodyTestComplete(JSONObject result);
}
