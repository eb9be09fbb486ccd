package com.jalvero.blesdk.interfaces;

/**
 * Answer of one watch request. onSuccess carries the request's result (or null); onFailed one of
 * the MsgSender error codes.
 */
public interface IRspListener {
    void onSuccess(Object object);

    void onFailed(int error);
}
