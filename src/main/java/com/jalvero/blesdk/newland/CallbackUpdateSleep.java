package com.jalvero.blesdk.newland;

/**
 * Sleep records as JSON array text, each {Datetimes, SleepLevel}, a chunk a call; the complete
 * call carries all of them.
 */
public interface CallbackUpdateSleep {
    void callbackUpdateSleepData(String jsonArray, int percent);

    void callbackUpdateSleepComplete(String jsonArray);

    void callbackUpdateSleepFail(int error);
}
