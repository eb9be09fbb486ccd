package com.jalvero.blesdk.command;

import java.util.ArrayList;

/**
 * CRC and bitmap helpers of the firmware transfer.
 */
public class ByteUtil {

    /** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF). */
    public static short crc16(byte[] data) {
        int crc = 0xFFFF;
        if (data != null) {
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                    crc &= 0xFFFF;
                }
            }
        }
        return (short) crc;
    }

    /**
     * The watch answers a round with a bitmap, one bit a segment, lowest bit of the first byte
     * first; a 0 bit is a segment it did not get. Returns those positions, 1-based.
     */
    public static ArrayList<Integer> parseFailedIndexes(byte[] bitmap) {
        ArrayList<Integer> failed = new ArrayList<>();
        if (bitmap == null) {
            return failed;
        }
        for (int i = 0; i < bitmap.length * 8; i++) {
            if ((bitmap[i / 8] & (1 << (i % 8))) == 0) {
                failed.add(i + 1);
            }
        }
        return failed;
    }
}
