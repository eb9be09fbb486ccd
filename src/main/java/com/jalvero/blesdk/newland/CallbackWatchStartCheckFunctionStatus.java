package com.jalvero.blesdk.newland;

/**
 * The watch's state during a measurement or training it runs: 6001 error, 6002 waiting for the
 * hands, 6003 timeout, 6005 started, 6008 training command taken, 6012 hands off, 6013 stopped,
 * 6014 measuring.
 */
public interface CallbackWatchStartCheckFunctionStatus {
    void callbackWatchStartCheckFunctionStatus(int status);
}
