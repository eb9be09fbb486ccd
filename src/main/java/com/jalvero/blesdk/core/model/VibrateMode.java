package com.jalvero.blesdk.core.model;

/**
 * Whether the watch vibrates when it shows a notification.
 */
public enum VibrateMode {
    MOTOR_DISABLE(0),
    MOTOR_ENABLE(1);

    private final int value;

    VibrateMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
