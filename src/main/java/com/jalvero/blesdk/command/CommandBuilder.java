/*
 * Builds command payloads as byte arrays from plain values and from User, Goal, Sedentary, Alarm,
 * NotiData and DisplaySettings objects. Most builders assemble a hex string from fixed hex
 * prefixes and HexUtil-encoded values, then convert it once with HexUtil.hexToBytes; a few write
 * the bytes directly. The only mutable shared state is a pair of static rolling counters, guarded
 * by the class lock, and buildNotification draws its id from one of them. Length fields that can
 * exceed 127 are written as one byte, or as two bytes with the high bit set on the first. Apart
 * from the static initialisation order, the builders need no call order.
 */
package com.jalvero.blesdk.command;

import android.text.TextUtils;

import com.jalvero.blesdk.entity.Alarm;
import com.jalvero.blesdk.entity.GenderEnum;
import com.jalvero.blesdk.entity.Goal;
import com.jalvero.blesdk.entity.Sedentary;
import com.jalvero.blesdk.entity.User;
import com.jalvero.blesdk.protocol.model.AppType;
import com.jalvero.blesdk.protocol.model.DisplaySettings;
import com.jalvero.blesdk.protocol.model.NotiData;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class CommandBuilder {
    private static final short codeOne = HexUtil.toShort(new byte[]{});
    /**
     * Five-byte command: a first byte, two fixed bytes, then the short split big-endian into its
     * high byte (>>> 8) and its low byte (cast keeps the low 8 bits).
     */
    public static final byte[] commandOne = new byte[]{(byte) 0xbb, 0x01, 0x01, (byte) (codeOne >>> 8), (byte) codeOne};
    private static final short codeTwo = HexUtil.toShort(new byte[]{});
    public static final byte[] commandTwo = new byte[]{(byte) 0xbb, 0x01, 0x02, (byte) (codeTwo >>> 8), (byte) codeTwo};
    /**
     * Assigned in the static block below, after commandTwo exists.
     */
    public static final String commandTwoHex;
    public static final byte[] commandTwoRaw;
    public static final String commandTwoRawHex;

    private static final short codeZero = HexUtil.toShort(new byte[]{});
    public static final byte[] commandZero = new byte[]{(byte) 0xbb, 0x01, 0x00, (byte) (codeZero >>> 8), (byte) codeZero};
    public static final String commandZeroHex;

    public static final String commandOneRawHex;
    public static final String frameHeader = HexUtil.bytesToHex(new byte[]{(byte) 0xbb});
    public static final String frameHeaderAlt = HexUtil.bytesToHex(new byte[]{(byte) 0xa5});
    /**
     * Starts at -1 so the first nextSequence call returns 0; boxed and replaced on each update, so
     * it is only read or written inside the class-level synchronized block.
     */
    private static Integer sequence = -1;
    /**
     * Starts at -1 so the first nextByteSequence call returns 0; it shares the same class lock as
     * sequence.
     */
    private static Byte byteSequence = (byte) -1;
    /**
     * Declared above the static block on purpose: static initialisers run in textual order, so
     * commandOneRawHex can read this array only because the block comes later.
     */
    public static final byte[] commandOneRaw = new byte[]{(byte) 0xbb, 0x01, 0x01, (byte) (codeOne >>> 8), (byte) codeOne};

    static {
        // Each hex string is derived from an array that is already initialised at this point;
        // reordering these fields and the block could hand bytesToHex a null array.
        commandZeroHex = HexUtil.bytesToHex(commandZero);
        commandOneRawHex = HexUtil.bytesToHex(commandOneRaw);
        commandTwoHex = HexUtil.bytesToHex(commandTwo);
        // commandTwoRaw must be assigned before the next line converts it.
        commandTwoRaw = new byte[]{(byte) 0xbb, 0x01, 0x02, (byte) (codeTwo >>> 8), (byte) codeTwo};
        commandTwoRawHex = HexUtil.bytesToHex(commandTwoRaw);
    }

    public static byte[] buildEmptyA() {
        return new byte[]{};
    }

    public static byte[] buildEmptyB() {
        return new byte[]{};
    }

    public static byte[] buildEmptyC() {
        return new byte[]{};
    }

    public static byte[] buildEmptyD() {
        return new byte[]{};
    }

    public static byte[] buildEmptyE() {
        return new byte[]{};
    }

    public static byte[] buildEmptyF() {
        return new byte[]{};
    }

    public static byte[] buildEmptyG() {
        return new byte[]{};
    }

    public static byte[] buildEmptyH() {
        return new byte[]{};
    }

    public static byte[] buildEmptyI() {
        return new byte[]{};
    }

    public static byte[] buildEmptyJ() {
        return new byte[]{};
    }

    public static byte[] buildEmptyK() {
        return new byte[]{};
    }

    public static byte[] buildEmptyL() {
        return new byte[]{};
    }

    public static byte[] buildEmptyM() {
        return new byte[]{};
    }

    public static byte[] buildEmptyN() {
        return new byte[]{};
    }

    public static byte[] buildEmptyO() {
        return new byte[]{};
    }

    public static byte[] buildEmptyP() {
        return new byte[]{};
    }

    public static byte[] buildEmptyQ() {
        return new byte[]{};
    }

    public static byte[] buildEmptyT() {
        return new byte[]{};
    }

    public static byte[] buildEmptyU() {
        return new byte[]{};
    }

    public static byte[] buildEmptyV() {
        return new byte[]{};
    }

    public static byte[] buildEmptyBoolE(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] buildEmptyBoolF(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] buildEmptyBoolG(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] buildEmptyBoolH(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] buildEmptyBoolI(boolean enabled) {
        return new byte[]{};
    }

    public static byte[] buildEmptyByte(byte value) {
        return new byte[]{};
    }

    public static byte[] buildEmptyIntB(int value) {
        return new byte[]{};
    }

    public static byte[] buildEmptyIntC(int value) {
        return new byte[]{};
    }

    public static byte[] buildEmptyIntD(int value) {
        return new byte[]{};
    }

    public static byte[] buildEmptyIntE(int value) {
        return new byte[]{};
    }

    public static byte[] buildEmptyInt(int value) {
        return new byte[]{};
    }

    public static byte[] buildEmptyBoolJ(boolean enabled) {
        if (enabled) {
            return new byte[]{};
        }
        return new byte[]{};
    }

    public static byte[] buildEmptyBoolPair(boolean first, boolean second) {
        return new byte[]{};
    }

    /**
     * Fourteen bytes: a two-byte lead, then four groups of a prefix byte, a 1 and one value. Each
     * int is cast to a byte, so only its low 8 bits survive (300 becomes 44).
     */
    public static byte[] buildQuadSetting(int first, int second, int third, int fourth) {
        return new byte[]{(byte) 1, (byte) 2, (byte) 15, (byte) 1, (byte) first, (byte) 16, (byte) 1, (byte) second, (byte) 17, (byte) 1, (byte) third, (byte) 18, (byte) 1, (byte) fourth};
    }

    public static byte[] buildBoolSwitchA(boolean enabled) {
        // true is written as 1 and false as 2, not as 1 and 0.
        return new byte[]{(byte) 1, (byte) 2, (byte) 20, (byte) 1, enabled ? (byte) 1 : (byte) 2};
    }

    public static byte[] buildShortQuad(int first, int second, int third, int fourth) {
        // Each of the four values is written big-endian in two bytes after its own prefix pair;
        // values above 65535 lose their upper bits. Example: 300 gives 0x01, 0x2C.
        return new byte[]{(byte) 7, (byte) 2, (byte) 40, (byte) 2, (byte) (first >>> 8), (byte) first, (byte) 41, (byte) 2, (byte) (second >>> 8), (byte) second, (byte) 76, (byte) 2, (byte) (third >>> 8), (byte) third, (byte) 77, (byte) 2, (byte) (fourth >>> 8), (byte) fourth};
    }

    public static byte[] buildRgbColor(int red, int green, int blue) {
        // Each channel is truncated to a byte, so 255 stays 0xFF and 256 becomes 0.
        return new byte[]{(byte) 7, (byte) 2, (byte) 63, (byte) 1, (byte) red, (byte) 64, (byte) 1, (byte) green, (byte) 67, (byte) 1, (byte) blue};
    }

    public static byte[] buildBoolSwitchB(boolean enabled) {
        return new byte[]{(byte) 1, (byte) 2, (byte) 19, (byte) 1, enabled ? (byte) 1 : (byte) 2};
    }

    public static byte[] buildBoolSwitchC(boolean enabled) {
        // Here the mapping is inverted compared with the other switches: true is written as 2 and
        // false as 1.
        return new byte[]{(byte) 18, (byte) 2, (byte) 40, (byte) 1, enabled ? (byte) 2 : (byte) 1};
    }

    public static byte[] buildBoolSwitchD(boolean enabled) {
        return new byte[]{(byte) 1, (byte) 2, (byte) 14, (byte) 1, enabled ? (byte) 1 : (byte) 2};
    }

    /**
     * Only a non-negative value is appended through shortToHex; a negative value leaves the
     * builder with no hex digits before conversion. The same holds for the identical builders G
     * through M below.
     */
    public static byte[] buildIntCommandF(int value) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (value >= 0) {
            stringBuilder.append(HexUtil.shortToHex(value));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildIntCommandG(int value) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (value >= 0) {
            stringBuilder.append(HexUtil.shortToHex(value));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildIntCommandH(int value) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (value >= 0) {
            stringBuilder.append(HexUtil.shortToHex(value));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildIntCommandI(int value) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (value >= 0) {
            stringBuilder.append(HexUtil.shortToHex(value));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildIntCommandJ(int value) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (value >= 0) {
            stringBuilder.append(HexUtil.shortToHex(value));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildIntCommandK(int value) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (value >= 0) {
            stringBuilder.append(HexUtil.shortToHex(value));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildIntCommandL(int value) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (value >= 0) {
            stringBuilder.append(HexUtil.shortToHex(value));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildIntCommandM(int value) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (value >= 0) {
            stringBuilder.append(HexUtil.shortToHex(value));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    /**
     * Writes type and option as single bytes, then height and weight as float bytes and age as one
     * byte, each after its own fixed hex prefix.
     */
    public static byte[] buildUserInfoExtended(int type, int option, User user) {
        StringBuilder stringBuilder = new StringBuilder("");
        stringBuilder.append(HexUtil.byteToHex(type));
        stringBuilder.append("2601");
        stringBuilder.append(HexUtil.byteToHex(option));
        float height = user.getHeight();
        stringBuilder.append("2204");
        stringBuilder.append(HexUtil.bytesToHex(HexUtil.floatToBytes(height)));
        float weight = user.getWeight();
        stringBuilder.append("2304");
        stringBuilder.append(HexUtil.bytesToHex(HexUtil.floatToBytes(weight)));
        int age = user.getAge();
        stringBuilder.append("2401");
        stringBuilder.append(HexUtil.byteToHex(age));
        GenderEnum gender = user.getGender();
        // Gender is written only when its value equals MALE's or FEMALE's; any other value omits
        // the prefix and the byte. A null gender throws when getValue is called.
        if (GenderEnum.MALE.getValue() == gender.getValue() || GenderEnum.FEMALE.getValue() == gender.getValue()) {
            stringBuilder.append("2501");
            stringBuilder.append(HexUtil.byteToHex(gender.getValue()));
        }
        // Only type 2 adds two more float fields: a constant 0.0f and then the user's getProPbf
        // value.
        if (type == 2) {
            stringBuilder.append("");
            stringBuilder.append("3304");
            stringBuilder.append(HexUtil.bytesToHex(HexUtil.floatToBytes(0.0f)));
            stringBuilder.append("3404");
            stringBuilder.append(HexUtil.bytesToHex(HexUtil.floatToBytes(user.getProPbf())));
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildNamedPayload(int id, byte[] name, byte[] value, int type) {
        // Layout: id through longToHex, then name length and name bytes, then prefix 16 with value
        // length and value bytes, then 1501 and the type byte. Both lengths go through byteToHex,
        // so each is a single length byte.
        String hex = "" + HexUtil.longToHex(id) + "" + HexUtil.byteToHex(name.length) + HexUtil.bytesToHex(name) + "16" + HexUtil.byteToHex(value.length) + HexUtil.bytesToHex(value) + "1501" + HexUtil.byteToHex(type);
        return HexUtil.hexToBytes(hex);
    }

    /**
     * The end time is written only when the start time is also non-negative; a negative start
     * drops both. Example: start 0 and end -1 give 0701, 0204 and longToHex(0), with no end field.
     */
    public static byte[] buildIntervalCommand(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("0701");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("0204");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("0304");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    /**
     * Uses the same start and end rule as buildIntervalCommand but with the 1201 prefix, and
     * inserts nothing between the prefix and the range.
     */
    public static byte[] buildStepRange(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("1201");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("0204");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("0304");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildCalorieRange(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("1201");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("0204");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("0304");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildDistanceRange(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("1201");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("0204");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("0304");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    /**
     * Same range rule; 3900 is inserted between the 1201 prefix and the range fields.
     */
    public static byte[] buildSleepRange(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("1201");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("0204");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("0304");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("3900").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    /**
     * Same range rule; 0600 is inserted between the prefix and the range.
     */
    public static byte[] buildHeartRateRange(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("1201");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("0204");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("0304");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("0600").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    /**
     * Uses 3304 and 3404 for the start and end fields instead of 0204 and 0304, and inserts 32 and
     * 00 after the 0701 prefix.
     */
    public static byte[] buildSpo2Range(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("0701");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("3304");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("3404");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("32").append("00").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    /**
     * Same 3304 and 3404 fields as buildSpo2Range, with only 00 after the 0701 prefix.
     */
    public static byte[] buildTempRange(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("0701");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("3304");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("3404");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("").append("00").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    /**
     * Same 3304 and 3404 fields under the 1201 prefix, with 01 and 00 inserted before them.
     */
    public static byte[] buildBpRange(long start, long end) {
        StringBuilder stringBuilder = new StringBuilder("1201");
        StringBuilder range = new StringBuilder("");
        if (0 <= start) {
            range.append("3304");
            range.append(HexUtil.longToHex(start));
            if (0 <= end) {
                range.append("3404");
                range.append(HexUtil.longToHex(end));
            }
        }
        stringBuilder.append("01").append("00").append(range);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildDisplayCommand(DisplaySettings displaySettings) {
        // Both settings values are cast straight to bytes, so only their low 8 bits are sent; the
        // rest of the array is fixed.
        return new byte[]{(byte) 1, (byte) 2, (byte) -84, (byte) 6, (byte) 45, (byte) 1, (byte) displaySettings.getPrimaryValue(), (byte) 46, (byte) 1, (byte) displaySettings.getSecondaryValue()};
    }

    public static byte[] buildNotification(NotiData notiData) {
        StringBuilder stringBuilder = new StringBuilder("0802");
        stringBuilder.append("");
        // Takes the next value of the shared rolling counter, so each notification carries a new
        // id from 0 to 65534 that is written as a short.
        int id = nextSequence();
        LogUtil.info("Command", "noti id: " + id + ", " + notiData.getText());
        stringBuilder.append(HexUtil.shortToHex(id));
        // Falls back to the SMS app type when the notification has none; the category is read
        // without a null check, so a null category throws NullPointerException at ordinal().
        int value = AppType.SMS.getValue();
        if (notiData.getAppType() != null) {
            value = notiData.getAppType().getValue();
        }
        stringBuilder.append("0101");
        stringBuilder.append(HexUtil.byteToHex(value));
        value = notiData.getCategory().ordinal();
        stringBuilder.append("0201");
        stringBuilder.append(HexUtil.byteToHex(value));
        StringBuilder body = new StringBuilder("");
        StringBuilder textStructs = new StringBuilder();
        // totalLength counts the bytes behind the outer length field and bodyLength the bytes
        // behind the inner one. Both must grow by exactly the bytes appended, including any extra
        // byte a length above 127 takes.
        int totalLength;
        int bodyLength;
        boolean hasText;
        // Lengths above 127 are written as two 7-bit bytes, the first with its high bit set.
        String title = notiData.getTitle();
        // An empty or null title skips its struct, and the counters start at zero for the later
        // texts.
        if (TextUtils.isEmpty(title)) {
            totalLength = 0;
            bodyLength = 0;
            hasText = false;
        } else {
            textStructs.append("");
            StringBuilder textStruct = new StringBuilder();
            textStruct.append("");
            textStruct.append("");
            textStruct.append("");
            int textLength = 0;
            // headerLength counts the struct's fixed bytes before the text; it becomes 7 when the
            // text length needs two bytes.
            int headerLength = 6;
            try {
                textLength = title.getBytes("UTF-8").length;
                if (textLength <= 127) {
                    textStruct.append(HexUtil.byteToHex(textLength));
                } else {
                    // Example: a 200-byte title gives 200 >>> 7 = 1, OR 0x80 = 0x81, then 200 &
                    // 127 = 72 (0x48).
                    textStruct.append(HexUtil.byteToHex((textLength >>> 7 & 255) | 0x80));
                    textStruct.append(HexUtil.byteToHex(textLength & 127));
                    headerLength = 7;
                }
                textStruct.append(HexUtil.bytesToHex(title.getBytes("UTF-8")));
            } catch (Exception e) {
                LogUtil.error("Command", "Encode error!");
            }
            // The two bytes added to the UTF-8 length are counted into the struct length written
            // just below.
            textLength += 2;
            int structLength = headerLength + textLength;
            // For a 10-byte title: textLength 12, structLength 18, and both counters become 18,
            // then 20 after the two bytes added below.
            totalLength = structLength;
            bodyLength = structLength;
            LogUtil.debug("Command", "text struct length: " + structLength);
            // The struct length uses the same one-byte or two-byte scheme; the second byte is also
            // added to both counters.
            if (structLength <= 127) {
                textStructs.append(HexUtil.byteToHex(structLength));
            } else {
                textStructs.append(HexUtil.byteToHex(((structLength >>> 7) & 255) | 0x80));
                textStructs.append(HexUtil.byteToHex(structLength & 127));
                totalLength++;
                bodyLength++;
            }
            textStructs.append(textStruct);
            totalLength += 2;
            bodyLength += 2;
            hasText = true;
        }
        String text = notiData.getText();
        LogUtil.info("Command", "noti text: " + text);
        // Text, sub text and extra text each add 3 + 3 bytes up front plus the two-byte overhead,
        // so a 10-byte text adds 6 + 12 + 2 = 20 to each counter, the same as a 10-byte title.
        if (!TextUtils.isEmpty(text)) {
            textStructs.append("");
            StringBuilder textStruct = new StringBuilder();
            textStruct.append("");
            totalLength += 3;
            bodyLength += 3;
            textStruct.append("");
            totalLength += 3;
            bodyLength += 3;
            textStruct.append("");
            int textLength = 0;
            int headerLength = 6;
            try {
                textLength = text.getBytes("UTF-8").length;
                if (textLength <= 127) {
                    textStruct.append(HexUtil.byteToHex(textLength));
                } else {
                    textStruct.append(HexUtil.byteToHex((textLength >>> 7 & 255) | 0x80));
                    textStruct.append(HexUtil.byteToHex(textLength & 127));
                    // Here the second length byte is counted straight into both counters, as well
                    // as through headerLength.
                    totalLength++;
                    bodyLength++;
                    headerLength = 7;
                }
                textStruct.append(HexUtil.bytesToHex(text.getBytes("UTF-8")));
            } catch (Exception e) {
                LogUtil.error("Command", "Encode error!");
            }
            textLength += 2;
            totalLength += textLength;
            bodyLength += textLength;
            int structLength = headerLength + textLength;
            LogUtil.debug("Command", "text struct length: " + structLength);
            if (structLength <= 127) {
                textStructs.append(HexUtil.byteToHex(structLength));
            } else {
                textStructs.append(HexUtil.byteToHex(((structLength >>> 7) & 255) | 0x80));
                textStructs.append(HexUtil.byteToHex(structLength & 127));
                totalLength++;
                bodyLength++;
            }
            textStructs.append(textStruct);
            totalLength += 2;
            bodyLength += 2;
            hasText = true;
        }
        String subText = notiData.getSubText();
        // Same struct layout and counting as the text struct above, for the sub text.
        if (!TextUtils.isEmpty(subText)) {
            textStructs.append("");
            StringBuilder textStruct = new StringBuilder();
            textStruct.append("");
            totalLength += 3;
            bodyLength += 3;
            textStruct.append("");
            totalLength += 3;
            bodyLength += 3;
            textStruct.append("");
            int textLength = 0;
            int headerLength = 6;
            try {
                textLength = subText.getBytes("UTF-8").length;
                if (textLength <= 127) {
                    textStruct.append(HexUtil.byteToHex(textLength));
                } else {
                    textStruct.append(HexUtil.byteToHex((textLength >>> 7 & 255) | 0x80));
                    textStruct.append(HexUtil.byteToHex(textLength & 127));
                    totalLength++;
                    bodyLength++;
                    headerLength = 7;
                }
                textStruct.append(HexUtil.bytesToHex(subText.getBytes("UTF-8")));
            } catch (Exception e) {
                LogUtil.error("Command", "Encode error!");
            }
            textLength += 2;
            totalLength += textLength;
            bodyLength += textLength;
            int structLength = headerLength + textLength;
            LogUtil.debug("Command", "text struct length: " + structLength);
            if (structLength <= 127) {
                textStructs.append(HexUtil.byteToHex(structLength));
            } else {
                textStructs.append(HexUtil.byteToHex(((structLength >>> 7) & 255) | 0x80));
                textStructs.append(HexUtil.byteToHex(structLength & 127));
                totalLength++;
                bodyLength++;
            }
            textStructs.append(textStruct);
            totalLength += 2;
            bodyLength += 2;
            hasText = true;
        }
        String extraText = notiData.getExtraText();
        // Same struct layout and counting again, for the extra text.
        if (!TextUtils.isEmpty(extraText)) {
            textStructs.append("");
            StringBuilder textStruct = new StringBuilder();
            textStruct.append("");
            totalLength += 3;
            bodyLength += 3;
            textStruct.append("");
            totalLength += 3;
            bodyLength += 3;
            textStruct.append("");
            int textLength = 0;
            int headerLength = 6;
            try {
                textLength = extraText.getBytes("UTF-8").length;
                if (textLength <= 127) {
                    textStruct.append(HexUtil.byteToHex(textLength));
                } else {
                    textStruct.append(HexUtil.byteToHex((textLength >>> 7 & 255) | 0x80));
                    textStruct.append(HexUtil.byteToHex(textLength & 127));
                    totalLength++;
                    bodyLength++;
                    headerLength = 7;
                }
                textStruct.append(HexUtil.bytesToHex(extraText.getBytes("UTF-8")));
            } catch (Exception e) {
                LogUtil.error("Command", "Encode error!");
            }
            textLength += 2;
            totalLength += textLength;
            bodyLength += textLength;
            int structLength = headerLength + textLength;
            LogUtil.debug("Command", "text struct length: " + structLength);
            if (structLength <= 127) {
                textStructs.append(HexUtil.byteToHex(structLength));
            } else {
                textStructs.append(HexUtil.byteToHex(((structLength >>> 7) & 255) | 0x80));
                textStructs.append(HexUtil.byteToHex(structLength & 127));
                totalLength++;
                bodyLength++;
            }
            textStructs.append(textStruct);
            totalLength += 2;
            bodyLength += 2;
            hasText = true;
        }
        // With no non-empty text at all, the body stays empty and the outer length below falls to
        // zero.
        if (bodyLength <= 0) {
            body = new StringBuilder();
        } else {
            String lengthHex;
            if (bodyLength <= 127) {
                lengthHex = HexUtil.byteToHex(bodyLength);
            } else {
                // A two-byte inner length adds one byte to the outer count only; the inner count
                // does not include its own length bytes.
                totalLength++;
                body.append(HexUtil.byteToHex(((bodyLength >>> 7) & 255) | 0x80));
                lengthHex = HexUtil.byteToHex(bodyLength & 127);
            }
            body.append(lengthHex);
            body.append(textStructs);
        }
        // Adds the two bytes taken by the 83 marker and the length byte once any text struct was
        // written.
        if (hasText) {
            totalLength += 2;
        }
        // With no text, 0300 is written in place of the 83 marker, its length and the body.
        if (totalLength <= 0) {
            stringBuilder.append("0300");
        } else {
            String lengthHex;
            if (totalLength <= 127) {
                // For the 10-byte title alone: bodyLength 20, totalLength 20 + 2 = 22, so the
                // output carries 83, 16 (22), then 14 (20) and the title struct.
                stringBuilder.append("83");
                lengthHex = HexUtil.byteToHex(totalLength);
            } else {
                stringBuilder.append("83");
                stringBuilder.append(HexUtil.byteToHex(((totalLength >>> 7) & 255) | 0x80));
                lengthHex = HexUtil.byteToHex(totalLength & 127);
            }
            stringBuilder.append(lengthHex);
            stringBuilder.append(body);
        }
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildGoal(Goal goal) {
        StringBuilder stringBuilder = new StringBuilder("");
        StringBuilder body = new StringBuilder();
        body.append("");
        body.append("");
        // The starting counts of 8 and 6 cover bytes written outside the optional fields; each
        // field below adds its own size.
        int totalLength = 8;
        int bodyLength = 6;
        int value = goal.getStep();
        // A negative goal value leaves its field out. A step goal sets the counts to 14 and 12,
        // which is the same +6 the calorie and distance fields add.
        if (value >= 0) {
            body.append("0404");
            body.append(HexUtil.longToHex(value));
            totalLength = 14;
            bodyLength = 12;
        }
        value = goal.getCalorie();
        if (value >= 0) {
            body.append("0504");
            body.append(HexUtil.longToHex(value));
            totalLength += 6;
            bodyLength += 6;
        }
        value = goal.getDistance();
        if (value >= 0) {
            body.append("0604");
            body.append(HexUtil.longToHex(value));
            totalLength += 6;
            bodyLength += 6;
        }
        value = goal.getDuration();
        if (value >= 0) {
            body.append("2702");
            body.append(HexUtil.shortToHex(value));
            // Duration is a short, so it adds 4 bytes (prefix pair and two value bytes), not 6.
            totalLength += 4;
            bodyLength += 4;
        }
        // Output order: total length byte, then 82, then body length byte, then the fields.
        // Example: all four fields present gives 8 + 6 + 6 + 6 + 4 = 30 and 28.
        stringBuilder.append(HexUtil.byteToHex(totalLength)).append("82").append(HexUtil.byteToHex(bodyLength)).append(body);
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildSedentary(Sedentary sedentary) {
        StringBuilder stringBuilder = new StringBuilder("");
        // The enabled flag is written as 1 or 0; interval is one byte, and start and end are each
        // written as an hour byte followed by a minute byte.
        stringBuilder.append("2201").append(sedentary.isEnabled() ? HexUtil.byteToHex(1) : HexUtil.byteToHex(0)).append("2301").append(HexUtil.byteToHex(sedentary.getInterval())).append("2402").append(HexUtil.byteToHex(sedentary.getStartHour())).append(HexUtil.byteToHex(sedentary.getStartMin())).append("2502").append(HexUtil.byteToHex(sedentary.getEndHour())).append(HexUtil.byteToHex(sedentary.getEndMin())).append("2601");
        Integer num = 0;
        // The cycle days are ORed into one byte mask, so repeating a day has no effect and an
        // empty cycle writes 0. Example: days 1 and 4 give 5.
        for (Integer day : sedentary.getCycle()) {
            num = Integer.valueOf(num.intValue() | day.intValue());
        }
        stringBuilder.append(HexUtil.byteToHex(num.intValue()));
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static byte[] buildAlarms(ArrayList<Alarm> alarms) {
        int totalLength = 0;
        StringBuilder stringBuilder = new StringBuilder("");
        StringBuilder alarmStructs = new StringBuilder();
        // Only the first five alarms in list order are encoded; the loop stops at the sixth, and
        // the rest of the list is ignored.
        Iterator it = alarms.iterator();
        int count = 0;
        while (it.hasNext()) {
            Alarm alarm = (Alarm) it.next();
            if (count >= 5) {
                break;
            }
            StringBuilder alarmStruct = new StringBuilder();
            int index = alarm.getIndex();
            alarmStruct.append("0801");
            alarmStruct.append(HexUtil.byteToHex(index));
            // totalLength accumulates the whole payload, including each alarm's 87 marker and
            // struct length byte.
            totalLength += 3;
            boolean isEnabled = alarm.isEnabled();
            alarmStruct.append("0901");
            alarmStruct.append(isEnabled ? HexUtil.byteToHex(1) : HexUtil.byteToHex(0));
            totalLength += 3;
            int startHour = alarm.getStartHour();
            int startMin = alarm.getStartMin();
            alarmStruct.append("");
            alarmStruct.append(HexUtil.byteToHex(startHour));
            alarmStruct.append(HexUtil.byteToHex(startMin));
            // After the index, enabled and time fields an alarm has added 10 to totalLength, and
            // 13 once the cycle byte is counted.
            int lengthAfterTime = totalLength + 4;
            int cycle = 0;
            for (Integer day : alarm.getCycle()) {
                // The repeat days are ORed into a one-byte mask, as in buildSedentary.
                cycle |= day.intValue();
            }
            alarmStruct.append("");
            alarmStruct.append(HexUtil.byteToHex(cycle));
            totalLength = lengthAfterTime + 3;
            int structLength = 13;
            // A non-empty title adds its UTF-8 length byte and bytes. The length goes through
            // byteToHex as one byte, and the struct grows by the title length + 2.
            if (!TextUtils.isEmpty(alarm.getTitle())) {
                String title = alarm.getTitle();
                byte[] bytes = title.getBytes(Charset.forName("UTF-8"));
                LogUtil.info("Command", "title byte length: " + bytes.length + ", title: " + title);
                alarmStruct.append("");
                int titleLength = bytes.length;
                alarmStruct.append(HexUtil.byteToHex(titleLength));
                alarmStruct.append(HexUtil.bytesToHex(bytes));
                totalLength += titleLength + 2;
                structLength = titleLength + 2 + 13;
            }
            alarmStruct.append("").append(HexUtil.byteToHex(alarm.getInterval()));
            int lengthAfterInterval = totalLength + 3;
            structLength += 3;
            alarmStruct.append("").append(HexUtil.byteToHex(alarm.getRepeatTimes()));
            // The struct length byte written here is structLength + 3. Example: without a title it
            // is 13 + 3 + 3 = 19.
            alarmStructs.append("87").append(HexUtil.byteToHex(structLength + 3));
            alarmStructs.append(alarmStruct);
            count++;
            // Each alarm without a title adds 21 to totalLength (the 19 counted bytes plus the
            // marker and length byte). A title of n bytes adds n + 2 more.
            totalLength = lengthAfterInterval + 3 + 2;
        }
        String lengthHex;
        // An empty list leaves totalLength at 0, so only the length field is written. Above 127
        // the same two-byte scheme is used, so 200 becomes 0x81, 0x48.
        if (totalLength <= 127) {
            lengthHex = HexUtil.byteToHex(totalLength);
        } else {
            stringBuilder.append(HexUtil.byteToHex(((totalLength >>> 7) & 255) | 128));
            lengthHex = HexUtil.byteToHex(totalLength & 127);
        }
        return HexUtil.hexToBytes(stringBuilder.append(lengthHex).append(alarmStructs).toString());
    }

    public static byte[] buildUserInfo(User user) {
        StringBuilder stringBuilder = new StringBuilder("0702");
        float height = user.getHeight();
        // Height and weight go through floatToBytes, and age is one byte, each after a fixed
        // prefix.
        stringBuilder.append("0704");
        stringBuilder.append(HexUtil.bytesToHex(HexUtil.floatToBytes(height)));
        float weight = user.getWeight();
        stringBuilder.append("0804");
        stringBuilder.append(HexUtil.bytesToHex(HexUtil.floatToBytes(weight)));
        int age = user.getAge();
        stringBuilder.append("0901");
        stringBuilder.append(HexUtil.byteToHex(age));
        GenderEnum gender = user.getGender();
        // Gender is written only for MALE or FEMALE, as in buildUserInfoExtended.
        if (GenderEnum.MALE.getValue() == gender.getValue() || GenderEnum.FEMALE.getValue() == gender.getValue()) {
            stringBuilder.append("");
            stringBuilder.append(HexUtil.byteToHex(gender.getValue()));
        }
        // Two fixed byte values, 60 and 80, are always appended after the user fields.
        stringBuilder.append("").append(HexUtil.byteToHex(60));
        stringBuilder.append("").append(HexUtil.byteToHex(80));
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    // Current time in epoch seconds followed by the zone offset as hours and minutes.
    public static byte[] buildClockSync() {
        Calendar calendar = Calendar.getInstance();
        // getTime() is in milliseconds; dividing by 1000 drops the sub-second part to give epoch
        // seconds.
        StringBuilder stringBuilder = new StringBuilder("1202").append("")
                .append(HexUtil.longToHex(calendar.getTime().getTime() / 1000L));
        // getOffset at the current instant includes any daylight saving shift in effect.
        long offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        int hours;
        double minutes;
        // The long divisions already truncate toward zero, so floor and ceil only mirror that, and
        // both parts carry the offset's sign. Example: +5:30 gives hours 5 and minutes 30; -3:30
        // gives -3 and -30.
        if (0L <= offset) {
            hours = (int) Math.floor(offset / 3600000L);
            minutes = Math.floor(offset % 3600000L / 60000L);
        } else {
            hours = (int) Math.ceil(offset / 3600000L);
            minutes = Math.ceil(offset % 3600000L / 60000L);
        }
        int offsetMinutes = (int) minutes;
        // Hours go through intToHex and minutes through byteToHex, so a negative minute count is
        // written as its low byte.
        stringBuilder.append("2002").append(HexUtil.intToHex(hours)).append(HexUtil.byteToHex(offsetMinutes));
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    // Current time in epoch seconds followed by the zone offset as hours and minutes.
    public static byte[] buildTimeSync() {
        Calendar calendar = Calendar.getInstance();
        // Same time payload as buildClockSync under different prefixes: 0102 and 0404 before the
        // seconds, and 0502 before the offset.
        StringBuilder stringBuilder = new StringBuilder("0102").append("0404")
                .append(HexUtil.longToHex(calendar.getTime().getTime() / 1000L));
        long offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        int hours;
        double minutes;
        // Same sign handling as buildClockSync: +5:45 gives 5 and 45, while -9:30 gives -9 and
        // -30.
        if (0L <= offset) {
            hours = (int) Math.floor(offset / 3600000L);
            minutes = Math.floor(offset % 3600000L / 60000L);
        } else {
            hours = (int) Math.ceil(offset / 3600000L);
            minutes = Math.ceil(offset % 3600000L / 60000L);
        }
        int offsetMinutes = (int) minutes;
        stringBuilder.append("0502").append(HexUtil.intToHex(hours)).append(HexUtil.byteToHex(offsetMinutes));
        return HexUtil.hexToBytes(stringBuilder.toString());
    }

    public static int nextSequence() {
        int intValue;
        // The increment and the wrap happen under the class lock, so concurrent callers never get
        // the same value from one step.
        synchronized (CommandBuilder.class) {
            sequence = Integer.valueOf(sequence.intValue() + 1);
            // Wraps at 65535 rather than 65536, so values run from 0 to 65534. Example: 65534 + 1
            // = 65535, and 65535 % 65535 = 0.
            sequence = Integer.valueOf(sequence.intValue() % 65535);
            intValue = sequence.intValue();
        }
        return intValue;
    }

    public static byte nextByteSequence() {
        byte byteValue;
        synchronized (CommandBuilder.class) {
            // Counts 0 to 127, then restarts at 0, so the returned byte is never negative.
            byteSequence = (byte) 127 == byteSequence.byteValue() ? Byte.valueOf((byte) 0) : Byte.valueOf((byte) (byteSequence.byteValue() + 1));
            byteValue = byteSequence.byteValue();
        }
        return byteValue;
    }
}
