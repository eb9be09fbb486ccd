/*
 * A plain holder of two ints for the watch face's first and second shown values; both start at 0
 * until set, and no range is checked.
 */
package com.jalvero.blesdk.protocol.model;

/**
 * Which values the watch face shows first and second.
 */
public class DisplaySettings {
    private int primaryValue;
    private int secondaryValue;

    public int getPrimaryValue() {
        return primaryValue;
    }

    public void setPrimaryValue(int primaryValue) {
        this.primaryValue = primaryValue;
    }

    public int getSecondaryValue() {
        return secondaryValue;
    }

    public void setSecondaryValue(int secondaryValue) {
        this.secondaryValue = secondaryValue;
    }
}
