package com.jalvero.blesdk.core.model;

/**
 * Link states reported to ConnectionListener.
 */
public enum ConnState {
    STATE_DISCONNECTED,
    STATE_CONNECTING,
    STATE_CONNECTED,
    STATE_RECONNECTED
}
