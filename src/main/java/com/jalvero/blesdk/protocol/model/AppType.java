package com.jalvero.blesdk.protocol.model;

/**
 * The source of a notification as the watch shows it (its icon). The value is the byte sent.
 */
public enum AppType {
    SMS(0),
    PHONE_CALL(1),
    PHONE_HANGUP(2),
    ANSWER(3),
    NOT_ANSWER(4),
    KAKAOTALK(5),
    FACEBOOK(6),
    WHATSAPP(7),
    WECHAT(8),
    LINE(9),
    BAND(10),
    TWITTER(11),
    INSTAGRAM(12),
    INBODY(13),
    BRAVIMEX(14),
    EMAIL(15),
    CALENDAR(16);

    private final int value;

    AppType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AppType fromValue(int value) {
        for (AppType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
