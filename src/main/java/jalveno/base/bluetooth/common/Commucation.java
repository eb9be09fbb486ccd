package jalveno.base.bluetooth.common;

/**
 * Payloads of the band and scale commands sent through CommBaseActivity.SDK_fncSendCommand.
 * Gender is one byte, 'M' or 'F' (anything but "M" counts as F); lengths are in tenths.
 */
public class Commucation {

    private static byte genderByte(String gender) {
        return (byte) ("M".equals(gender) ? 'M' : 'F');
    }

    private static void putShort(byte[] out, int offset, int value) {
        out[offset] = (byte) (value >>> 8);
        out[offset + 1] = (byte) value;
    }

    /** "AI": the user before a band session: gender, height, weight (tenths, 2 bytes each), age. */
    public static byte[] MakeAI(String gender, double height, double weight, int age) {
        byte[] out = new byte[6];
        out[0] = genderByte(gender);
        putShort(out, 1, (int) Math.round(height * 10));
        putShort(out, 3, (int) Math.round(weight * 10));
        out[5] = (byte) age;
        return out;
    }

    /** "HU": a band body composition test with the weight given: gender, height (tenths), weight (tenths), age. */
    public static byte[] MakeHU(String gender, double height, int weightTenths, int age) {
        byte[] out = new byte[6];
        out[0] = genderByte(gender);
        putShort(out, 1, (int) Math.round(height * 10));
        putShort(out, 3, weightTenths);
        out[5] = (byte) age;
        return out;
    }

    /** "HC"/"HR": a scale test (or retest), which weighs itself: gender, height (tenths), age. */
    public static byte[] MakeHC(String gender, double height, int age) {
        byte[] out = new byte[4];
        out[0] = genderByte(gender);
        putShort(out, 1, (int) Math.round(height * 10));
        out[3] = (byte) age;
        return out;
    }
}
