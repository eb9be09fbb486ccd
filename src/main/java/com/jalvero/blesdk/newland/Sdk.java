/*
 * Maps the app's calls to watch commands, and the watch's answers and its own frames back to JSON
 * results on the Callback* interfaces. init wires DeviceMgr's link codes and MsgSender's
 * unsolicited frames into this class, and stores the application context that the settings and the
 * paired-device list need, so it must run before them. Record reads go through MsgSender.stream,
 * and each part is cut into fixed-size records by EachRecord (one callback per record) or
 * RecordChunks (one callback per part). Settings and commands use request or send; settings are
 * also kept in SharedPreferences so the getters answer without asking the watch. Callbacks sit in
 * static fields, so the last one set receives results, and null drops them.
 */
package com.jalvero.blesdk.newland;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.jalvero.blesdk.command.CommandBuilder;
import com.jalvero.blesdk.command.HexUtil;
import com.jalvero.blesdk.command.Logger2;
import com.jalvero.blesdk.core.connect.BleLink;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.interfaces.NotiMgr;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.manager.MsgSender;
import com.jalvero.blesdk.ota.OtaUpgradeManager;
import com.jalvero.blesdk.protocol.Frame;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's entry to the watch: connecting and pairing, the stored records (walk, sleep, heart
 * rate), the watch settings the app reads back at once, and the watch's own measurements. Results
 * come through the Callback* interfaces set here, on the main thread.
 */
public class Sdk {
    private static final String TAG = "Sdk";
    /**
     * SharedPreferences file that holds the settings the get* methods read back.
     */
    private static final String PREFS = "jalvero_blesdk_settings";

    /**
     * Application context set by init; settings() and checkPairedDevice depend on it, so it is
     * null until init has run.
     */
    private static Context context;
    /**
     * Main-looper handler; sendWatchConnect uses it to make its scan decision on the main thread,
     * where MsgSender delivers its answers.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One holder per kind of result; a setter replaces the previous one, and since every dispatch
     * checks for null first, an unset or removed callback means that result is dropped.
     */
    private static CallbackBluetoothStatus callbackBluetoothStatus;
    private static CallbackUpdateWalk callbackUpdateWalk;
    private static CallbackUpdateTotalWalkData callbackUpdateTotalWalkData;
    private static CallbackUpdateSleep callbackUpdateSleep;
    private static CallbackUpdateHRM callbackUpdateHRM;
    private static CallbackUpdateHRV callbackUpdateHRV;
    private static CallbackWatch callbackWatch;
    private static CallbackUpdateTrainingCount callbackUpdateTrainingCount;
    private static CallbackInBodyTestComplete callbackInBodyTestComplete;
    private static CallbackWatchSettingStatus callbackWatchSettingStatus;
    private static CallbackWatchStartCheckFunctionStatus callbackWatchStartCheckFunctionStatus;

    public static void init(Context ctx) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this static field.
        context = ctx.getApplicationContext();
        DeviceMgr deviceMgr = DeviceMgr.getInstance();
        deviceMgr.init(context);
        // Each link code DeviceMgr reports goes to whatever CallbackBluetoothStatus is set when it
        // arrives, not the one set at init time.
        deviceMgr.setStatusListener(new DeviceMgr.StatusListener() {
            @Override
            public void onStatus(int code) {
                if (callbackBluetoothStatus != null) {
                    callbackBluetoothStatus.callbackBluetoothStatus(code);
                }
            }
        });
        // MsgSender hands over frames whose sequence matches no open request; these are the
        // watch's own reports, decoded in onWatchFrame.
        MsgSender.getInstance().setFrameHandler(new MsgSender.FrameHandler() {
            @Override
            public void onFrame(Frame frame) {
                onWatchFrame(frame);
            }
        });
    }

    public static boolean isConnected() {
        return DeviceMgr.getInstance().isConnected();
    }

    // ---- callbacks ----

    public static void setCallbackBluetoothState(CallbackBluetoothStatus callback) {
        callbackBluetoothStatus = callback;
    }

    public static void removeCallbackBluetoothState() {
        callbackBluetoothStatus = null;
    }

    public static void setCallbackUpdateWalk(CallbackUpdateWalk callback) {
        callbackUpdateWalk = callback;
    }

    public static void setCallbackUpdateTotalWalkData(CallbackUpdateTotalWalkData callback) {
        callbackUpdateTotalWalkData = callback;
    }

    public static void setCallbackUpdateSleep(CallbackUpdateSleep callback) {
        callbackUpdateSleep = callback;
    }

    public static void setCallbackUpdateHRM(CallbackUpdateHRM callback) {
        callbackUpdateHRM = callback;
    }

    public static void setCallbackUpdateHRV(CallbackUpdateHRV callback) {
        callbackUpdateHRV = callback;
    }

    public static void setCallbackWatch(CallbackWatch callback) {
        callbackWatch = callback;
    }

    public static void removeCallbackWatch() {
        callbackWatch = null;
    }

    public static void setCallbackUpdateTrainingCount(CallbackUpdateTrainingCount callback) {
        callbackUpdateTrainingCount = callback;
    }

    public static void removeCallbackUpdateTrainingCount() {
        callbackUpdateTrainingCount = null;
    }

    public static void setCallbackInBodyTestComplete(CallbackInBodyTestComplete callback) {
        callbackInBodyTestComplete = callback;
    }

    public static void removeCallbackInBodyTestComplete() {
        callbackInBodyTestComplete = null;
    }

    public static void setCallbackWatchSettingStatus(CallbackWatchSettingStatus callback) {
        callbackWatchSettingStatus = callback;
    }

    public static void setCallbackWatchStartCheckFunctionStatus(CallbackWatchStartCheckFunctionStatus callback) {
        callbackWatchStartCheckFunctionStatus = callback;
    }

    public static void removeCallbackWatchStartCheckFunctionStatus() {
        callbackWatchStartCheckFunctionStatus = null;
    }

    /** The heart rate check reports through CallbackWatchStartCheckFunctionStatus; nothing else is held. */
    public static void removeCallbackHRMCheckComplete() {
        Logger2.debug(TAG, "removeCallbackHRMCheckComplete");
    }

    public static void removeCallbackHRVCheckComplete() {
        Logger2.debug(TAG, "removeCallbackHRVCheckComplete");
    }

    public static void removeCallbackPWVCheckComplete() {
        Logger2.debug(TAG, "removeCallbackPWVCheckComplete");
    }

    /**
     * Same forwarding as init's status listener, for the codes this class raises itself in
     * sendWatchConnect.
     */
    private static void status(int code) {
        if (callbackBluetoothStatus != null) {
            callbackBluetoothStatus.callbackBluetoothStatus(code);
        }
    }

    // ---- connecting and pairing ----

    /**
     * Connects to the paired watch; without one, to the only bonded watch, or else to the only
     * watch found by a scan.
     */
    public static void sendWatchConnect() {
        final DeviceMgr deviceMgr = DeviceMgr.getInstance();
        // Already connected: the app is told so again and no new connect is started.
        if (deviceMgr.isConnected()) {
            status(DeviceMgr.BLUETOOTH_CONNECTED);
            return;
        }
        // A paired address wins over bonded and scanned watches.
        String paired = deviceMgr.getPairedAddress();
        if (paired != null) {
            deviceMgr.connect(paired, false);
            return;
        }
        BleLink link = deviceMgr.getLink();
        // Each entry is read as [name, address], so index 1 is the address passed to connect.
        List<String[]> bonded = link.bondedDevices();
        // Two or more bonded watches are ambiguous, so nothing is connected and only the status is
        // reported.
        if (bonded.size() > 1) {
            status(DeviceMgr.BLUETOOTH_MULTIPLE_BOUND_DEVICE);
            return;
        }
        if (bonded.size() == 1) {
            deviceMgr.connect(bonded.get(0)[1], false);
            return;
        }
        // Scan finds are collected as addresses; the choice waits until onScanFinished.
        final JSONArray found = new JSONArray();
        link.scan(new BleLink.ScanListener() {
            @Override
            public void onFound(String name, String address) {
                found.put(address);
            }

            @Override
            public void onScanFinished() {
                // The count check and the connect are posted so they run on the main looper.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Zero addresses reports no watch and two or more reports several found;
                        // only exactly one reported address leads to a connect.
                        if (found.length() == 0) {
                            status(DeviceMgr.BLUETOOTH_NO_DEVICE);
                        } else if (found.length() > 1) {
                            status(DeviceMgr.BLUETOOTH_MULTIPLE_DEVICE);
                        } else {
                            deviceMgr.connect(found.optString(0), false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Pairs the connected watch with this phone. Its answer is the device info, which makes the
     * watch the paired one and goes to CallbackWatch.
     */
    public static void sendWatchPairing() {
        // The watch answers with its device info; the parser below turns it into JSON before
        // onSuccess sees it.
        MsgSender.getInstance().request(Frame.GROUP_SETTING, Frame.PAIR, CommandBuilder.commandOneRaw, new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                // The cast holds because the parser returns a JSONObject; on a parse error
                // MsgSender calls onFailed(ERR_PARSE) instead and nothing is saved.
                JSONObject info = (JSONObject) object;
                // The watch is saved as paired before the app hears of it through CallbackWatch.
                DeviceMgr.getInstance().savePairedWatch(info.optString("DeviceName"), info.optString("DeviceAddress"));
                if (callbackWatch != null) {
                    callbackWatch.callbackWatchDeviceInfo(info);
                }
            }

            @Override
            public void onFailed(int error) {
                // A failed pairing is only logged; CallbackWatch gets no call.
                Logger2.warn(TAG, "pairing failed: " + error);
            }
        }, new MsgSender.Parser() {
            @Override
            public Object parse(byte[] body) throws Exception {
                // Three texts, each a length byte and UTF-8: serial number, firmware version, name.
                String[] texts = new String[3];
                // o walks the body: each text takes one length byte plus its bytes, e.g. lengths
                // 8, 5 and 6 put the texts at 1, 10 and 16 and leave o at 22.
                int o = 0;
                for (int i = 0; i < texts.length; i++) {
                    int length = body[o] & 0xFF;
                    // A length running past the end of the body makes the String constructor
                    // throw, which MsgSender turns into ERR_PARSE.
                    texts[i] = new String(body, o + 1, length, "UTF-8");
                    o += 1 + length;
                }
                JSONObject info = new JSONObject();
                info.put("SerialNumber", texts[0]);
                info.put("FirmwareVersion", texts[1]);
                info.put("DeviceName", texts[2]);
                // The address does not come from the watch's bytes; it is the link's current
                // address, which onSuccess then saves with the name.
                info.put("DeviceAddress", DeviceMgr.getInstance().getConnectedAddress());
                return info;
            }
        });
    }

    /** Ends a measurement or training the watch is running. */
    public static void stopCheck() {
        // Sent without waiting: no sequence is held open, so no timeout or failure reaches the
        // app.
        MsgSender.getInstance().send(Frame.GROUP_SETTING, Frame.STOP_CHECK, CommandBuilder.commandZero);
    }

    /** The paired and bonded watches: [{DeviceName, DeviceAddress}]. */
    public static JSONArray checkPairedDevice() {
        JSONArray array = new JSONArray();
        // Before init there is no context, and an empty array is returned.
        if (context == null) {
            return array;
        }
        // Each device is read as [name, address], the same order sendWatchConnect uses for bonded
        // watches.
        for (String[] device : DeviceMgr.getInstance().getPairedDevices()) {
            JSONObject json = new JSONObject();
            try {
                json.put("DeviceName", device[0]);
                json.put("DeviceAddress", device[1]);
            } catch (JSONException e) {
                Logger2.error(TAG, e.getMessage());
            }
            array.put(json);
        }
        return array;
    }

    /** Disconnects and forgets the paired watch. */
    public static void removeWatch() {
        // The link is closed before the paired watch is forgotten.
        DeviceMgr deviceMgr = DeviceMgr.getInstance();
        deviceMgr.disconnect();
        deviceMgr.forgetPairedWatch();
    }

    // ---- stored records ----

    private static final SimpleDateFormat DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static String datetime(byte[] b, int offset) {
        // The 4 bytes are seconds since 1970; multiplying by 1000L in long arithmetic keeps e.g.
        // 1,700,000,000 s from overflowing int milliseconds, and the text uses the phone's default
        // time zone.
        return DATETIME.format(new Date(HexUtil.toInt(b, offset, 4) * 1000L));
    }

    private static String two(int value) {
        // Pads to two digits: 7 becomes "07", 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** A walk record: year (2), month, day, hour, minute, then eight 2-byte values. */
    static JSONObject walkRecord(byte[] b, int o) throws JSONException {
        // Layout totals 22 bytes: 2 for the year, four single bytes at o+2 to o+5, then eight
        // 2-byte values from o+6 to o+21, matching WALK_RECORD.
        JSONObject json = new JSONObject();
        // Year and the date parts are strings in the JSON; the eight counts are numbers.
        json.put("Year", String.valueOf(HexUtil.toInt(b, o, 2)));
        json.put("Month", two(b[o + 2] & 0xFF));
        json.put("Day", two(b[o + 3] & 0xFF));
        json.put("Time", two(b[o + 4] & 0xFF));
        json.put("Minute", two(b[o + 5] & 0xFF));
        json.put("Walk", HexUtil.toInt(b, o + 6, 2));
        json.put("RUN", HexUtil.toInt(b, o + 8, 2));
        json.put("WalkTime", HexUtil.toInt(b, o + 10, 2));
        json.put("RunTime", HexUtil.toInt(b, o + 12, 2));
        json.put("WalkKcal", HexUtil.toInt(b, o + 14, 2));
        json.put("RunKcal", HexUtil.toInt(b, o + 16, 2));
        json.put("WalkDistance", HexUtil.toInt(b, o + 18, 2));
        json.put("RunDistance", HexUtil.toInt(b, o + 20, 2));
        return json;
    }

    /**
     * Record sizes in bytes, used as the stride between records in a stream part: walk 22, sleep a
     * 4-byte time plus a level, heart rate a time plus value and kind, variability a time plus
     * seven 2-byte values.
     */
    public static final int WALK_RECORD = 22;
    public static final int SLEEP_RECORD = 5;
    public static final int HRM_RECORD = 6;
    public static final int HRV_RECORD = 18;

    private static int percent(int done, int total) {
        // A total of 0 or less gives 100 so an empty stream still reads as done; otherwise integer
        // division, e.g. 30 of 60 is 50 and 1 of 3 is 33.
        return total <= 0 ? 100 : done * 100 / total;
    }

    /**
     * A stream of records of one size, each handed on as read, with the percent done; at the end
     * the last one read. A record that can't be read is skipped.
     */
    private abstract static class EachRecord implements MsgSender.StreamListener {
        private final int size;
        /**
         * Starts as an empty object, so a stream with no readable records completes with {}.
         */
        private JSONObject last = new JSONObject();

        EachRecord(int size) {
            this.size = size;
        }

        abstract JSONObject read(byte[] records, int offset) throws JSONException;

        abstract void onRecord(JSONObject record, int percent);

        abstract void onComplete(JSONObject last);

        @Override
        public void onRecords(byte[] records, int count, int done, int total) {
            // done counts records through the end of this part, so record i is number done - count
            // + i + 1; with done 30, count 10, total 60 the first gives 35 percent and the last
            // 50.
            for (int i = 0; i < count; i++) {
                try {
                    // Record i starts at i * size in the part's bytes.
                    last = read(records, i * size);
                } catch (JSONException e) {
                    Logger2.error(TAG, e.getMessage());
                    // An unreadable record keeps the previous last and gets no onRecord call, so
                    // percents can skip a step.
                    continue;
                }
                onRecord(last, percent(done - count + i + 1, total));
            }
        }

        @Override
        public void onEnd(int total) {
            // The end part's total is not used; only the last record read is handed on.
            onComplete(last);
        }
    }

    /**
     * A stream of records of one size, handed on a chunk at a time, with the percent done; at the
     * end all of them. A chunk ends early at a record that can't be read.
     */
    private abstract static class RecordChunks implements MsgSender.StreamListener {
        private final int size;
        /**
         * Collects every record of this stream across parts; each get* call creates a new
         * instance, so two reads never share a list.
         */
        private final JSONArray all = new JSONArray();

        RecordChunks(int size) {
            this.size = size;
        }

        abstract JSONObject read(byte[] records, int offset) throws JSONException;

        abstract void onChunk(JSONArray chunk, int percent);

        abstract void onComplete(JSONArray all);

        @Override
        public void onRecords(byte[] records, int count, int done, int total) {
            JSONArray chunk = new JSONArray();
            // The try surrounds the whole loop, so a JSONException stops the part at that record;
            // records before it stay in both chunk and all, and the chunk is still handed on.
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject json = read(records, i * size);
                    chunk.put(json);
                    all.put(json);
                }
            } catch (JSONException e) {
                Logger2.error(TAG, e.getMessage());
            }
            // Percent uses done as the watch sent it, e.g. done 20 of total 80 gives 25.
            onChunk(chunk, percent(done, total));
        }

        @Override
        public void onEnd(int total) {
            onComplete(all);
        }
    }

    /** The 30-minute walk records, one CallbackUpdateWalk call each. */
    public static void getWalk30Min() {
        // Each part is cut into 22-byte walk records, one CallbackUpdateWalk call per record;
        // complete carries only the last one.
        MsgSender.getInstance().stream(Frame.GROUP_DATA, Frame.WALK_30MIN, CommandBuilder.buildStepRange(-1, -1), new EachRecord(WALK_RECORD) {
            @Override
            JSONObject read(byte[] records, int offset) throws JSONException {
                return walkRecord(records, offset);
            }

            @Override
            void onRecord(JSONObject record, int percent) {
                if (callbackUpdateWalk != null) {
                    callbackUpdateWalk.callbackUpdateWalkCount(record, percent);
                }
            }

            @Override
            void onComplete(JSONObject last) {
                if (callbackUpdateWalk != null) {
                    callbackUpdateWalk.callbackUpdateWalkComplete(last);
                }
            }

            @Override
            public void onFailed(int error) {
                if (callbackUpdateWalk != null) {
                    callbackUpdateWalk.callbackUpdateWalkFail(error);
                }
            }
        });
    }

    /** Today's totals, one record. */
    public static void getTotalWalkData() {
        // Only the first 22 bytes of each part are read as a walk record, and a later part
        // overwrites total.
        MsgSender.getInstance().stream(Frame.GROUP_DATA, Frame.TOTAL_WALK, CommandBuilder.buildDistanceRange(-1, -1), new MsgSender.StreamListener() {
            JSONObject total;

            @Override
            public void onRecords(byte[] records, int count, int done, int all) {
                try {
                    total = walkRecord(records, 0);
                } catch (JSONException e) {
                    Logger2.error(TAG, e.getMessage());
                }
            }

            @Override
            public void onEnd(int all) {
                // With no callback set, the result is dropped.
                if (callbackUpdateTotalWalkData == null) {
                    return;
                }
                // A stream with no records, or only an unreadable one, ends with total null and is
                // reported as ERR_PARSE.
                if (total != null) {
                    callbackUpdateTotalWalkData.callbackUpdateTotalWalkData(total);
                } else {
                    callbackUpdateTotalWalkData.callbackUpdateTotalWalkDataFail(MsgSender.ERR_PARSE);
                }
            }

            @Override
            public void onFailed(int error) {
                if (callbackUpdateTotalWalkData != null) {
                    callbackUpdateTotalWalkData.callbackUpdateTotalWalkDataFail(error);
                }
            }
        });
    }

    /**
     * 5 bytes: 4-byte time, then the level byte.
     */
    private static JSONObject sleepRecord(byte[] b, int o) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Datetimes", datetime(b, o));
        json.put("SleepLevel", b[o + 4] & 0xFF);
        return json;
    }

    /** Sleep records (time, level), a chunk a CallbackUpdateSleep call. */
    public static void getSleepData() {
        // Sleep chunks and the full list go out as JSON text, matching CallbackUpdateSleep's
        // String parameters.
        MsgSender.getInstance().stream(Frame.GROUP_DATA, Frame.SLEEP, CommandBuilder.buildSleepRange(-1, -1), new RecordChunks(SLEEP_RECORD) {
            @Override
            JSONObject read(byte[] records, int offset) throws JSONException {
                return sleepRecord(records, offset);
            }

            @Override
            void onChunk(JSONArray chunk, int percent) {
                if (callbackUpdateSleep != null) {
                    callbackUpdateSleep.callbackUpdateSleepData(chunk.toString(), percent);
                }
            }

            @Override
            void onComplete(JSONArray all) {
                if (callbackUpdateSleep != null) {
                    callbackUpdateSleep.callbackUpdateSleepComplete(all.toString());
                }
            }

            @Override
            public void onFailed(int error) {
                if (callbackUpdateSleep != null) {
                    callbackUpdateSleep.callbackUpdateSleepFail(error);
                }
            }
        });
    }

    /**
     * 6 bytes: time, the rate byte as text, and a kind byte where 0 is "24Hour" and any other
     * value "Exercise".
     */
    private static JSONObject hrmRecord(byte[] b, int o) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Datetimes", datetime(b, o));
        json.put("HRM", String.valueOf(b[o + 4] & 0xFF));
        json.put("StoreType", b[o + 5] == 0 ? "24Hour" : "Exercise");
        return json;
    }

    /** Stored heart rates, one CallbackUpdateHRM call each. */
    public static void getHRMData() {
        // One CallbackUpdateHRM call per 6-byte record; complete carries only the last one read.
        MsgSender.getInstance().stream(Frame.GROUP_DATA, Frame.HRM, CommandBuilder.buildHeartRateRange(-1, -1), new EachRecord(HRM_RECORD) {
            @Override
            JSONObject read(byte[] records, int offset) throws JSONException {
                return hrmRecord(records, offset);
            }

            @Override
            void onRecord(JSONObject record, int percent) {
                if (callbackUpdateHRM != null) {
                    callbackUpdateHRM.callbackUpdateHRMData(record, percent);
                }
            }

            @Override
            void onComplete(JSONObject last) {
                if (callbackUpdateHRM != null) {
                    callbackUpdateHRM.callbackUpdateHRMComplete(last);
                }
            }

            @Override
            public void onFailed(int error) {
                if (callbackUpdateHRM != null) {
                    callbackUpdateHRM.callbackUpdateHRMFail(error);
                }
            }
        });
    }

    /**
     * Order matches the bytes after the time: HF at o+4, LF at o+6, and so on to HRVLevel at o+16,
     * 2 bytes each, 18 in all.
     */
    private static final String[] HRV_KEYS = {"HF", "LF", "VLF", "SDNN", "RMSSD", "MEANBPM", "HRVLevel"};

    private static JSONObject hrvRecord(byte[] b, int o) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Datetimes", datetime(b, o));
        for (int k = 0; k < HRV_KEYS.length; k++) {
            // Each value is put as a string, e.g. the 2 bytes at o+4 and o+5 become HF.
            json.put(HRV_KEYS[k], String.valueOf(HexUtil.toInt(b, o + 4 + 2 * k, 2)));
        }
        return json;
    }

    /** Stored heart rate variability, a chunk a CallbackUpdateHRV call. */
    public static void getHRVData() {
        // Unlike sleep, the chunks and the full list go to CallbackUpdateHRV as JSONArray objects.
        MsgSender.getInstance().stream(Frame.GROUP_DATA, Frame.HRV, CommandBuilder.buildBpRange(-1, -1), new RecordChunks(HRV_RECORD) {
            @Override
            JSONObject read(byte[] records, int offset) throws JSONException {
                return hrvRecord(records, offset);
            }

            @Override
            void onChunk(JSONArray chunk, int percent) {
                if (callbackUpdateHRV != null) {
                    callbackUpdateHRV.callbackUpdateHRVData(chunk, percent);
                }
            }

            @Override
            void onComplete(JSONArray all) {
                if (callbackUpdateHRV != null) {
                    callbackUpdateHRV.callbackUpdateHRVComplete(all);
                }
            }

            @Override
            public void onFailed(int error) {
                if (callbackUpdateHRV != null) {
                    callbackUpdateHRV.callbackUpdateHRVFail(error);
                }
            }
        });
    }

    /** Heart rate every 2 minutes, a chunk a call of the given callback. */
    public static void getHRMPer2MinDataWithCallBack(final CallbackHRMPer2Min callback) {
        // Reuses the 6-byte heart rate record layout; the callback comes with the call rather than
        // from a static field, so each read can have its own.
        MsgSender.getInstance().stream(Frame.GROUP_DATA, Frame.HRM_2MIN, CommandBuilder.buildSpo2Range(-1, -1), new RecordChunks(HRM_RECORD) {
            @Override
            JSONObject read(byte[] records, int offset) throws JSONException {
                return hrmRecord(records, offset);
            }

            @Override
            void onChunk(JSONArray chunk, int percent) {
                if (callback != null) {
                    callback.callbackUpdateHRMPer2MinData(chunk, percent);
                }
            }

            @Override
            void onComplete(JSONArray all) {
                if (callback != null) {
                    callback.callbackUpdateHRMPer2MinComplete(all);
                }
            }

            @Override
            public void onFailed(int error) {
                if (callback != null) {
                    callback.callbackUpdateHRMPer2MinFail(error);
                }
            }
        });
    }

    private static void remove(int kind) {
        // The command number is REMOVE plus the record kind's own command; it is sent without an
        // answer, so the app learns nothing of the outcome.
        MsgSender.getInstance().send(Frame.GROUP_DATA, Frame.REMOVE + kind, null);
    }

    public static void removeWalkData() {
        // Walk removal clears both the 30-minute records and the totals, as two separate commands
        // with their own sequences.
        remove(Frame.WALK_30MIN);
        remove(Frame.TOTAL_WALK);
    }

    public static void removeSleepData() {
        remove(Frame.SLEEP);
    }

    public static void removeHRMData() {
        remove(Frame.HRM);
    }

    public static void removeHRVData() {
        remove(Frame.HRV);
    }

    public static void removeHRMPer2MinData() {
        remove(Frame.HRM_2MIN);
    }

    // ---- settings read back at once (kept here as last set) ----

    private static SharedPreferences settings() {
        // init must have run, since this reads the stored context.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Sends a setting; its outcome goes to CallbackWatchSettingStatus. */
    private static void sendSetting(int command, byte[] payload) {
        // Null parser: the answer's body is not used, only whether the request succeeded.
        MsgSender.getInstance().request(Frame.GROUP_SETTING, command, payload, new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                // Any answer with status 0 counts as done.
                settingStatus(5001);
            }

            @Override
            public void onFailed(int error) {
                // Only ERR_DISCONNECTED maps to 5002; timeouts, parse errors and nonzero watch
                // statuses all give 5003.
                settingStatus(error == MsgSender.ERR_DISCONNECTED ? 5002 : 5003);
            }
        }, null);
    }

    private static void settingStatus(int code) {
        if (callbackWatchSettingStatus != null) {
            callbackWatchSettingStatus.callbackWatchSettingStatus(code);
        }
    }

    /** Sleep detection sensitivity: 1 low, 2 middle, 3 high. */
    public static void setSleepLevel(int level) {
        // Stored before sending, so getSleepLevel returns the new level even when the watch is not
        // connected or the setting fails.
        settings().edit().putInt("sleepLevel", level).apply();
        sendSetting(Frame.SLEEP_LEVEL, CommandBuilder.buildIntCommandF(level));
    }

    public static int getSleepLevel() {
        // 2 (middle) until a level is set.
        return settings().getInt("sleepLevel", 2);
    }

    public static void setWearLeft(boolean left) {
        settings().edit().putBoolean("wearLeft", left).apply();
        sendSetting(Frame.WEAR_HAND, CommandBuilder.buildBoolSwitchB(left));
    }

    public static boolean getWearLeft() {
        // Left hand until set; 24-hour display also defaults to on.
        return settings().getBoolean("wearLeft", true);
    }

    public static void set24Hours(boolean on) {
        settings().edit().putBoolean("24hours", on).apply();
        sendSetting(Frame.HOUR_24, CommandBuilder.buildBoolSwitchD(on));
    }

    public static boolean get24Hours() {
        return settings().getBoolean("24hours", true);
    }

    /** All-day heart rate and heart rate variability measuring. */
    public static void setRealTimeHeartRateDetect(boolean hrm, boolean hrv) {
        settings().edit().putBoolean("realTimeHRM", hrm).putBoolean("realTimeHRV", hrv).apply();
        // Two bytes, heart rate then heart rate variability, each 1 on and 0 off.
        sendSetting(Frame.REAL_TIME_HR, new byte[]{(byte) (hrm ? 1 : 0), (byte) (hrv ? 1 : 0)});
    }

    /** "HRM:true/false,HRV:true/false". */
    public static String getRealTimeHeartRateDetect() {
        // Both default to false, so before any set this returns "HRM:false,HRV:false".
        return "HRM:" + settings().getBoolean("realTimeHRM", false) + ",HRV:" + settings().getBoolean("realTimeHRV", false);
    }

    /**
     * The 14 notification switches: 0 calls, 1 SMS, 2 to 13 the apps; each 1 on, 0 off. NotiMgr
     * forwards calls, SMS and the apps' notifications by them.
     */
    public static void setWatchNotification(JSONArray values) {
        // Missing entries stay 0 (off) and entries past 14 are ignored; optInt gives 0 for a value
        // that is not a number.
        int[] switches = new int[14];
        byte[] payload = new byte[14];
        for (int i = 0; i < switches.length && i < values.length(); i++) {
            switches[i] = values.optInt(i);
            // Cast to a byte, so 1 stays 1 but 256 would become 0.
            payload[i] = (byte) switches[i];
        }
        // The local copies change before the watch answers: DeviceMgr and NotiMgr act on the new
        // switches whatever the outcome of the setting.
        DeviceMgr.getInstance().setNotiSwitches(switches);
        // Only exactly 1 turns a switch on; e.g. values [1, 2] leave calls on and SMS off.
        NotiMgr.getInstance().setIsCallOn(switches[0] == 1);
        NotiMgr.getInstance().setIsSmsOn(switches[1] == 1);
        sendSetting(Frame.SET_NOTI_SWITCH, payload);
    }

    // ---- the watch's own measurements ----

    /** Starts a body composition test for the member in dic (Height, Weight, Age, Gender, pro_pbf). */
    public static void startInBodyTest(JSONObject dic) {
        startTest(dic, false);
    }

    public static void startInBodyTestGuest(JSONObject dic) {
        startTest(dic, true);
    }

    private static void startTest(JSONObject dic, boolean guest) {
        // Missing values default to height 170, weight 60, age 30 and male.
        float height = (float) dic.optDouble("Height", 170);
        float weight = (float) dic.optDouble("Weight", 60);
        int age = dic.optInt("Age", 30);
        String gender = dic.optString("Gender", "M");
        // Male when Gender is "M" in either case or "1"; any other text counts as female.
        boolean male = "M".equalsIgnoreCase(gender) || "1".equals(gender);
        float proPbf = (float) dic.optDouble("pro_pbf", 0);
        // Payload order: height float, weight float, age byte, gender byte (1 male), guest flag,
        // then pro_pbf float, built as hex text and turned back into bytes.
        StringBuilder hex = new StringBuilder();
        hex.append(HexUtil.bytesToHex(HexUtil.floatToBytes(height)));
        hex.append(HexUtil.bytesToHex(HexUtil.floatToBytes(weight)));
        hex.append(HexUtil.byteToHex(age));
        hex.append(HexUtil.byteToHex(male ? 1 : 0));
        hex.append(HexUtil.byteToHex(guest ? 1 : 0));
        hex.append(HexUtil.bytesToHex(HexUtil.floatToBytes(proPbf)));
        // Sent without waiting; the result arrives later as the watch's own INBODY_RESULT frame,
        // handled in onWatchFrame.
        MsgSender.getInstance().send(Frame.GROUP_FUNCTION, Frame.INBODY_TEST, HexUtil.hexToBytes(hex.toString()));
    }

    /** An easy training step: training code, action (4001 ready ... 4006 finish), time, power. */
    public static void sendEZTrainingCommand(int code, int action, int time, int power) {
        // Fields in order: code, action and time as shorts, then power as one byte.
        byte[] payload = HexUtil.hexToBytes(HexUtil.shortToHex(code) + HexUtil.shortToHex(action)
                + HexUtil.shortToHex(time) + HexUtil.byteToHex(power));
        MsgSender.getInstance().request(Frame.GROUP_FUNCTION, Frame.EZ_TRAINING, payload, new IRspListener() {
            @Override
            public void onSuccess(Object object) {
                // The answer only confirms the command was taken (6008); training progress comes
                // through CHECK_STATUS and TRAINING_COUNT frames.
                checkStatus(6008);
            }

            @Override
            public void onFailed(int error) {
                // A timeout reports 6003; disconnection, parse errors and nonzero watch statuses
                // all report 6001.
                checkStatus(error == MsgSender.ERR_TIMEOUT ? 6003 : 6001);
            }
        }, null);
    }

    private static void checkStatus(int code) {
        if (callbackWatchStartCheckFunctionStatus != null) {
            callbackWatchStartCheckFunctionStatus.callbackWatchStartCheckFunctionStatus(code);
        }
    }

    /** Frames the watch sends on its own. */
    static void onWatchFrame(Frame frame) {
        // Reached through the frame handler set in init, for frames whose sequence matches no open
        // request.
        byte[] p = frame.payload;
        try {
            if (frame.group == Frame.GROUP_FUNCTION) {
                switch (frame.command) {
                    case Frame.CHECK_STATUS:
                        // The first 2 bytes are the status code, e.g. 6014 while measuring, passed
                        // on unchanged.
                        checkStatus(HexUtil.toInt(p, 0, 2));
                        break;
                    case Frame.TRAINING_COUNT:
                        if (callbackUpdateTrainingCount != null) {
                            callbackUpdateTrainingCount.callbackUpdateTrainingCount(new JSONObject().put("Count", HexUtil.toInt(p, 0, 2)));
                        }
                        break;
                    case Frame.INBODY_RESULT:
                        if (callbackInBodyTestComplete != null) {
                            callbackInBodyTestComplete.callbackInBodyTestComplete(inBodyResult(p));
                        }
                        break;
                    default:
                        Logger2.debug(TAG, "function frame " + frame.command);
                }
            } else if (frame.group == Frame.GROUP_OTA) {
                if (frame.command == Frame.OTA_ACK) {
                    // True only when the first byte is 1; an empty payload counts as false, so the
                    // upgrade manager still gets a call.
                    OtaUpgradeManager.getInstance().onAckReceived(p.length > 0 && p[0] == 1);
                } else if (frame.command == Frame.OTA_VALIDATED) {
                    OtaUpgradeManager.getInstance().onPackageValidated(p.length > 0 && p[0] == 1);
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here; the frame is logged and dropped.
            Logger2.error(TAG, e.getMessage());
        }
    }

    /** height, weight, PBF, SMM (4-byte floats), impedance (2), age, gender, time (4). */
    private static JSONObject inBodyResult(byte[] p) throws JSONException {
        // Reads 24 bytes: four floats at 0, 4, 8 and 12, impedance at 16 and 17, age at 18, gender
        // at 19 and the time at 20 to 23.
        JSONObject json = new JSONObject();
        json.put("Height", String.valueOf(HexUtil.bytesToFloat(p, 0)));
        json.put("Weight", String.valueOf(HexUtil.bytesToFloat(p, 4)));
        json.put("PBF", String.valueOf(HexUtil.bytesToFloat(p, 8)));
        json.put("SMM", String.valueOf(HexUtil.bytesToFloat(p, 12)));
        json.put("Imp", HexUtil.toInt(p, 16, 2));
        json.put("Age", String.valueOf(p[18] & 0xFF));
        // Gender is the raw byte as text, "1" for male.
        json.put("Gender", String.valueOf(p[19] & 0xFF));
        json.put("Datetimes", datetime(p, 20));
        return json;
    }
}
