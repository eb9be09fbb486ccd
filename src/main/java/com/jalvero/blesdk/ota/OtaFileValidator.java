package com.jalvero.blesdk.ota;

import com.jalvero.blesdk.command.ByteUtil;

import java.util.Arrays;

/**
 * First check of a firmware image before it is sent: the last two bytes hold the CRC16 of all the
 * bytes before them, high byte first.
 */
class OtaFileValidator {
    static boolean isValid(byte[] file) {
        if (file == null || file.length <= 82) {
            return false;
        }
        short crc = ByteUtil.crc16(Arrays.copyOfRange(file, 0, file.length - 2));
        return file[file.length - 2] == (byte) (crc >>> 8) && file[file.length - 1] == (byte) crc;
    }
}
