package com.jalvero.blesdk.command;

/**
 * Hex text and big-endian number conversions used to build commands.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** Two hex digits: the low 8 bits. */
    public static String byteToHex(int value) {
        return new String(new char[]{DIGITS[(value >>> 4) & 0x0F], DIGITS[value & 0x0F]});
    }

    /** Two hex digits of a signed value (two's complement of the low byte). */
    public static String intToHex(int value) {
        return byteToHex(value);
    }

    /** Four hex digits: the low 16 bits, high byte first. */
    public static String shortToHex(int value) {
        return byteToHex(value >>> 8) + byteToHex(value);
    }

    /** Eight hex digits: the low 32 bits, high byte first. */
    public static String longToHex(long value) {
        return shortToHex((int) (value >>> 16)) + shortToHex((int) value);
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(byteToHex(b));
            }
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Big-endian value of up to two bytes; 0 for none. */
    public static short toShort(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length && i < 2; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return (short) value;
    }

    public static byte[] floatToBytes(float value) {
        int bits = Float.floatToIntBits(value);
        return new byte[]{(byte) (bits >>> 24), (byte) (bits >>> 16), (byte) (bits >>> 8), (byte) bits};
    }

    public static float bytesToFloat(byte[] bytes, int offset) {
        return Float.intBitsToFloat(toInt(bytes, offset, 4));
    }

    /** Big-endian unsigned value of length bytes from offset. */
    public static int toInt(byte[] bytes, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }
}
