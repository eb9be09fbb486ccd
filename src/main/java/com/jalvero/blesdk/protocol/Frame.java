package com.jalvero.blesdk.protocol;

import java.util.Arrays;

/**
 * One message between the phone and the watch:
 * 0xBB, group, command, sequence (2 bytes), payload length (2 bytes), payload.
 * The watch answers a request with the same group, command and sequence; the first payload byte
 * of an answer is its status (0 = done, else an error code). Firmware segments of an upgrade are
 * sent as raw 0xA5 packets (see OtaUpgradeManager) and are not framed.
 */
public final class Frame {
    public static final byte HEADER = (byte) 0xBB;
    public static final byte OTA_HEADER = (byte) 0xA5;

    /** Settings and queries. */
    public static final int GROUP_SETTING = 0x01;
    public static final int PAIR = 0x01;
    public static final int STOP_CHECK = 0x00;
    public static final int TIME = 0x02;
    public static final int USER = 0x03;
    public static final int SET_GOAL = 0x04;
    public static final int GET_GOAL = 0x05;
    public static final int SET_SEDENTARY = 0x06;
    public static final int GET_SEDENTARY = 0x07;
    public static final int SET_ALARMS = 0x08;
    public static final int GET_ALARMS = 0x09;
    public static final int DELETE_ALARMS = 0x0A;
    public static final int SET_AUTO_LIGHT = 0x0B;
    public static final int GET_AUTO_LIGHT = 0x0C;
    public static final int SET_NOTI_SWITCH = 0x0D;
    public static final int GET_NOTI_SWITCH = 0x0E;
    public static final int SLEEP_LEVEL = 0x0F;
    public static final int SYNC = 0x10;
    public static final int BATTERY = 0x11;
    public static final int CHARGING = 0x12;
    public static final int BIA_RESULT = 0x13;
    public static final int WEAR_HAND = 0x14;
    public static final int HOUR_24 = 0x15;
    public static final int REAL_TIME_HR = 0x16;

    /** Stored records; an answer streams them (see Sdk). */
    public static final int GROUP_DATA = 0x02;
    public static final int WALK_30MIN = 0x01;
    public static final int TOTAL_WALK = 0x02;
    public static final int SLEEP = 0x03;
    public static final int HRM = 0x04;
    public static final int HRV = 0x05;
    public static final int HRM_2MIN = 0x06;
    /** Removing a kind of record is its command plus REMOVE. */
    public static final int REMOVE = 0x10;

    /** Notifications and the watch's own measurements. */
    public static final int GROUP_FUNCTION = 0x03;
    public static final int NOTIFICATION = 0x01;
    public static final int EZ_TRAINING = 0x02;
    public static final int EZ_REMAIN_TIME = 0x03;
    public static final int TRAINING_COUNT = 0x04;
    public static final int INBODY_TEST = 0x05;
    public static final int INBODY_RESULT = 0x06;
    public static final int CHECK_STATUS = 0x07;
    public static final int SETTING_STATUS = 0x08;

    /** Firmware upgrade. */
    public static final int GROUP_OTA = 0x04;
    public static final int OTA_INFO = 0x01;
    public static final int OTA_STATE = 0x02;
    public static final int OTA_START = 0x03;
    public static final int OTA_ACK = 0x04;
    public static final int OTA_VALIDATED = 0x05;
    public static final int OTA_STOP = 0x06;

    /** Stream answers: the second payload byte says a record chunk or the end. */
    public static final int STREAM_RECORDS = 1;
    public static final int STREAM_END = 2;

    public final int group;
    public final int command;
    public final int sequence;
    public final byte[] payload;

    public Frame(int group, int command, int sequence, byte[] payload) {
        this.group = group;
        this.command = command;
        this.sequence = sequence;
        this.payload = payload == null ? new byte[0] : payload;
    }

    public byte[] encode() {
        byte[] out = new byte[7 + payload.length];
        out[0] = HEADER;
        out[1] = (byte) group;
        out[2] = (byte) command;
        out[3] = (byte) (sequence >>> 8);
        out[4] = (byte) sequence;
        out[5] = (byte) (payload.length >>> 8);
        out[6] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 7, payload.length);
        return out;
    }

    /** Returns null for anything that is not a whole frame. */
    public static Frame decode(byte[] data) {
        if (data == null || data.length < 7 || data[0] != HEADER) {
            return null;
        }
        int length = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
        if (data.length < 7 + length) {
            return null;
        }
        return new Frame(data[1] & 0xFF, data[2] & 0xFF, ((data[3] & 0xFF) << 8) | (data[4] & 0xFF),
                Arrays.copyOfRange(data, 7, 7 + length));
    }

    /** The status byte of an answer. */
    public int status() {
        return payload.length > 0 ? payload[0] & 0xFF : 0;
    }

    /** An answer's data after the status byte. */
    public byte[] body() {
        return payload.length > 1 ? Arrays.copyOfRange(payload, 1, payload.length) : new byte[0];
    }
}
