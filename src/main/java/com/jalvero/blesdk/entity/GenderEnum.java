package com.jalvero.blesdk.entity;

/**
 * Gender as the watch stores it in the user profile.
 */
public enum GenderEnum {
    FEMALE(0),
    MALE(1);

    private final int value;

    GenderEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static GenderEnum fromValue(int value) {
        return value == MALE.value ? MALE : FEMALE;
    }
}
