/*
 * Wraps each watch request as a static call. It builds the payload with CommandBuilder, or sends
 * none for reads, and hands it with a command code and an optional parser to the MsgSender
 * singleton, which delivers the answer to the listener. Reads supply a parser that turns the
 * answer body into a Goal, a Sedentary, a list of Alarm, a JSON value or an Integer; writes pass
 * none. Firmware upgrade calls go to the OtaUpgradeManager singleton instead, and a stop also ends
 * the transfer through MsgSender.
 */
package com.jalvero.blesdk.interfaces;

import com.jalvero.blesdk.command.CommandBuilder;
import com.jalvero.blesdk.command.HexUtil;
import com.jalvero.blesdk.entity.Alarm;
import com.jalvero.blesdk.entity.Goal;
import com.jalvero.blesdk.entity.Sedentary;
import com.jalvero.blesdk.entity.User;
import com.jalvero.blesdk.manager.MsgSender;
import com.jalvero.blesdk.ota.OtaUpgradeManager;
import com.jalvero.blesdk.protocol.Frame;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Requests to the watch with an answer. The listener gets the answer on the main thread, or the
 * error code of MsgSender.
 */
public class MsgSdk {

    /**
     * Every request made through this helper goes out in the setting group;
     * setEZTrainingRemainTime calls MsgSender itself because it uses the function group.
     */
    private static void request(int command, byte[] payload, IRspListener listener, MsgSender.Parser parser) {
        MsgSender.getInstance().request(Frame.GROUP_SETTING, command, payload, listener, parser);
    }

    /** Starts a sync session: sets the watch clock. */
    public static void setSync(IRspListener listener) {
        request(Frame.SYNC, CommandBuilder.buildClockSync(), listener, null);
    }

    public static void setDeviceTime(IRspListener listener) {
        request(Frame.TIME, CommandBuilder.buildTimeSync(), listener, null);
    }

    public static void setUser(User user, IRspListener listener) {
        request(Frame.USER, CommandBuilder.buildUserInfo(user), listener, null);
    }

    /** The 14 notification switches as a JSONArray of 0/1. */
    public static void getWatchNotification(IRspListener listener) {
        request(Frame.GET_NOTI_SWITCH, null, listener, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] body) {
                // Each body byte becomes one entry as an unsigned value, so a byte 0xFF gives 255
                // rather than -1.
                JSONArray array = new JSONArray();
                for (byte b : body) {
                    array.put(b & 0xFF);
                }
                return array;
            }
        });
    }

    public static void setGoal(Goal goal, IRspListener listener) {
        request(Frame.SET_GOAL, CommandBuilder.buildGoal(goal), listener, null);
    }

    /** Answers a Goal, read from the watch's goal record (as CommandBuilder.buildGoal writes it). */
    public static void getGoalWithCompletion(IRspListener listener) {
        request(Frame.GET_GOAL, null, listener, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] body) {
                Goal goal = new Goal();
                // Records start after the first three bytes. Each is a tag byte, a length byte and
                // that many value bytes, and tags other than the four below are skipped by their
                // length.
                int o = 3;
                while (o + 2 <= body.length) {
                    int tag = body[o] & 0xFF;
                    int length = body[o + 1] & 0xFF;
                    int value = HexUtil.toInt(body, o + 2, length);
                    if (tag == 0x04) {
                        goal.setStep(value);
                    } else if (tag == 0x05) {
                        goal.setCalorie(value);
                    } else if (tag == 0x06) {
                        goal.setDistance(value);
                    } else if (tag == 0x27) {
                        goal.setDuration(value);
                    }
                    // Example: tag 0x04 with length 2 moves o from 3 to 7, where the next tag is
                    // read.
                    o += 2 + length;
                }
                return goal;
            }
        });
    }

    public static void setSedentaryReminder(Sedentary sedentary, IRspListener listener) {
        request(Frame.SET_SEDENTARY, CommandBuilder.buildSedentary(sedentary), listener, null);
    }

    /** Answers a Sedentary, read from the record CommandBuilder.buildSedentary writes. */
    public static void getSedentaryReminder(IRspListener listener) {
        request(Frame.GET_SEDENTARY, null, listener, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] body) {
                Sedentary sedentary = new Sedentary();
                // Uses the same tag, length and value layout as the goal answer but starts at byte
                // 0; only the first value byte is used, except for the two time tags, which read
                // hour then minute.
                int o = 0;
                while (o + 2 <= body.length) {
                    int tag = body[o] & 0xFF;
                    int length = body[o + 1] & 0xFF;
                    int v = o + 2;
                    if (tag == 0x22) {
                        // Any value other than 1 reads as off.
                        sedentary.setEnabled(body[v] == 1);
                    } else if (tag == 0x23) {
                        sedentary.setInterval(body[v] & 0xFF);
                    } else if (tag == 0x24) {
                        sedentary.setStartHour(body[v] & 0xFF);
                        sedentary.setStartMin(body[v + 1] & 0xFF);
                    } else if (tag == 0x25) {
                        sedentary.setEndHour(body[v] & 0xFF);
                        sedentary.setEndMin(body[v + 1] & 0xFF);
                    } else if (tag == 0x26) {
                        sedentary.setCycle(days(body[v] & 0xFF));
                    }
                    o += 2 + length;
                }
                return sedentary;
            }
        });
    }

    /**
     * Splits the day byte into its set bits from 1 up to 64: for example, 0x15 gives [1, 4, 16].
     * Bit 128 is never checked, because the loop stops after 64.
     */
    private static ArrayList<Integer> days(int bits) {
        ArrayList<Integer> days = new ArrayList<>();
        for (int bit = 1; bit <= 0x40; bit <<= 1) {
            if ((bits & bit) != 0) {
                days.add(bit);
            }
        }
        return days;
    }

    public static void setAlarms(ArrayList<Alarm> alarms, IRspListener listener) {
        request(Frame.SET_ALARMS, CommandBuilder.buildAlarms(alarms), listener, null);
    }

    /** The alarm indexes (1 to 5) to clear. */
    public static void deleteAlarms(ArrayList<Integer> indexes, IRspListener listener) {
        byte[] payload = new byte[indexes.size()];
        for (int i = 0; i < payload.length; i++) {
            // Unboxes each Integer and keeps its low eight bits, which hold any index from 1 to 5.
            payload[i] = (byte) (int) indexes.get(i);
        }
        request(Frame.DELETE_ALARMS, payload, listener, null);
    }

    /** Answers an ArrayList of Alarm, read from the record CommandBuilder.buildAlarms writes. */
    public static void getAlarmListWithCompletion(IRspListener listener) {
        request(Frame.GET_ALARMS, null, listener, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] b) throws Exception {
                ArrayList<Alarm> alarms = new ArrayList<>();
                // The alarm records start at byte 2 when the first byte has its top bit set, and
                // at byte 1 otherwise.
                int o = (b.length > 0 && (b[0] & 0x80) != 0) ? 2 : 1;
                // Each record opens with the byte 0x87; parsing stops at the first position that
                // does not hold it or lacks room for more.
                while (o + 2 < b.length && (b[o] & 0xFF) == 0x87) {
                    // Skips the 0x87 and the byte after it; the fields below are then read at
                    // fixed offsets from there.
                    o += 2;
                    Alarm alarm = new Alarm(b[o + 2] & 0xFF);
                    alarm.setEnabled(b[o + 5] == 1);
                    alarm.setStartHour(b[o + 6] & 0xFF);
                    alarm.setStartMin(b[o + 7] & 0xFF);
                    alarm.setCycle(days(b[o + 8] & 0xFF));
                    o += 9;
                    // A title is a length byte and its text; it is there when what follows it
                    // (interval and repeat count) ends the record.
                    int titleLength = b[o] & 0xFF;
                    // Example: with o at 12 and a title length of 2, after is 17. For a 17-byte
                    // answer that ends the record, so bytes 13 and 14 become the title, and the
                    // interval and repeat count are bytes 15 and 16.
                    int after = o + 1 + titleLength + 2;
                    if (after <= b.length && (after == b.length || (b[after] & 0xFF) == 0x87)) {
                        alarm.setTitle(new String(b, o + 1, titleLength, "UTF-8"));
                        o += 1 + titleLength;
                    }
                    // Without a title, the byte tested as the title length is the interval itself.
                    alarm.setInterval(b[o] & 0xFF);
                    alarm.setRepeatTimes(b[o + 1] & 0xFF);
                    o += 2;
                    alarms.add(alarm);
                }
                return alarms;
            }
        });
    }

    public static void setAutoLightScreen(boolean on, IRspListener listener) {
        request(Frame.SET_AUTO_LIGHT, CommandBuilder.buildBoolSwitchA(on), listener, null);
    }

    /** Answers 1 (on) or 2 (off). */
    public static void getAutoLightScreen(IRspListener listener) {
        request(Frame.GET_AUTO_LIGHT, null, listener, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] body) {
                return body[0] & 0xFF;
            }
        });
    }

    /** Answers the battery level in percent. */
    public static void getBatteryWithCompletion(IRspListener listener) {
        request(Frame.BATTERY, null, listener, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] body) {
                return body[0] & 0xFF;
            }
        });
    }

    /** Answers 1 while charging, 0 when not, and -1 (as a success) when the watch cannot tell. */
    public static void getBatteryWithChargingStatus(final IRspListener listener) {
        // The wrapper listener turns any failure into onSuccess(-1), so the caller's onFailed is
        // never called and the error code is dropped.
        request(Frame.CHARGING, null, new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                listener.onSuccess(object);
            }

            @Override
            public void onFailed(int error) {
                listener.onSuccess(-1);
            }
        }, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] body) {
                return body[0] & 0xFF;
            }
        });
    }

    /**
     * Answers the last body composition check of the watch: Datetime ("yyyy-MM-dd HH:mm"),
     * Unstable, DrySkin, HandsTouched, Success (counts).
     */
    public static void getBIAResultCount(IRspListener listener) {
        request(Frame.BIA_RESULT, null, listener, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] b) throws Exception {
                JSONObject json = new JSONObject();
                // Bytes 0 and 1 give the year through HexUtil.toInt, and bytes 2 to 5 give month,
                // day, hour and minute; each count after that is a two-byte value. Example: a
                // month byte of 3 and a minute byte of 7 print as "03" and "07".
                json.put("Datetime", HexUtil.toInt(b, 0, 2) + "-" + two(b[2]) + "-" + two(b[3]) + " " + two(b[4]) + ":" + two(b[5]));
                json.put("Unstable", HexUtil.toInt(b, 6, 2));
                json.put("DrySkin", HexUtil.toInt(b, 8, 2));
                json.put("HandsTouched", HexUtil.toInt(b, 10, 2));
                json.put("Success", HexUtil.toInt(b, 12, 2));
                return json;
            }
        });
    }

    private static String two(byte value) {
        // The byte is read unsigned, so any value from 0 to 255 prints; only 0 to 9 get a leading
        // zero.
        int v = value & 0xFF;
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    /** The seconds left of the easy training shown on the watch. */
    public static void setEZTrainingRemainTime(int seconds, IRspListener listener) {
        MsgSender.getInstance().request(Frame.GROUP_FUNCTION, Frame.EZ_REMAIN_TIME, CommandBuilder.buildIntCommandG(seconds), listener, null);
    }

    // ---- firmware upgrade ----

    /** Takes the firmware image; false when it is not a valid image. */
    public static boolean setOTAFileBytes(byte[] file) {
        return OtaUpgradeManager.getInstance().setOtaFile(file);
    }

    public static void startOTAUpgrade(IOTAUpgradeListener listener) {
        // Clears the user-stop flag that stopOTATransfer sets, before the new upgrade starts.
        OtaUpgradeManager.getInstance().setStoppedByUser(false);
        OtaUpgradeManager.getInstance().startUpgrade(listener);
    }

    public static void stopOTATransfer(IRspListener listener) {
        OtaUpgradeManager manager = OtaUpgradeManager.getInstance();
        // The flag is set first, then the manager is reset, and only then is MsgSender asked to
        // end the file transfer with the listener.
        manager.setStoppedByUser(true);
        manager.reset();
        MsgSender.getInstance().stopFileTransfer(listener);
    }
}
