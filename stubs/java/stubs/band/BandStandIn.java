/*
 * Stand-in for the InBody watch and band, which are devices and can't be had here. It takes the
 * place of the radio under the app's own Bluetooth code (a BleLink for the watch SDK's DeviceMgr
 * and for CommBaseActivity), keeps what a test set it up with (walking per half hour, sleep,
 * heart rate samples, a heart rate measurement, training pace, battery) and answers the app's
 * frames with records computed from that and from the user profile the app sent. It records every
 * frame it gets, so a test can see which commands reached the device.
 */
package stubs.band;

import android.os.Handler;
import android.os.Looper;

import com.jalvero.blesdk.command.ByteUtil;
import com.jalvero.blesdk.command.CommandBuilder;
import com.jalvero.blesdk.command.HexUtil;
import com.jalvero.blesdk.core.connect.BleLink;
import com.jalvero.blesdk.entity.Goal;
import com.jalvero.blesdk.entity.Sedentary;
import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.protocol.Frame;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import jalveno.base.bluetooth.CommBaseActivity;

public class BandStandIn implements BleLink {
    private final String name;
    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private boolean connected;
    private boolean bandMode;
    private int bandSleepIndex;
    private int bandWalkIndex;

    // set up by a test
    private boolean bonded;
    private int silentKind = -1;
    private boolean inRange = true;
    private String serial = "WATCH0001";
    private String firmware = "2.3.60";
    private int battery = 80;
    private boolean charging;
    private int repsPerMinute = 20;
    private int trainingCount;
    private final Runnable counting = new Runnable() {
        @Override
        public void run() {
            trainingCount++;
            push(Frame.GROUP_FUNCTION, Frame.TRAINING_COUNT, new byte[]{(byte) (trainingCount >>> 8), (byte) trainingCount});
            main.postDelayed(this, 60000L / repsPerMinute);
        }
    };

    // the user profile the app sent (Commands USER and INBODY_TEST, the band's HU)
    private float height = 170f;
    private float weight = 60f;
    private int age = 30;
    private boolean male = true;

    // stored records
    private final List<int[]> walks = new ArrayList<>();          // y, m, d, h, min, walk, run
    private final List<long[]> sleeps = new ArrayList<>();        // start, end (seconds)
    private final List<long[]> heartRates = new ArrayList<>();    // time (seconds), bpm
    private final List<long[]> measurement = new ArrayList<>();   // time (seconds), bpm (255 = start)
    private final boolean[] removed = new boolean[0x20];

    // settings kept on the device
    private byte[] goal;
    private byte[] sedentary;
    private byte[] alarms = new byte[]{0};
    private int autoLight = 2;
    private byte[] notiSwitches = new byte[14];
    private long lastTestTime;
    private int testCount;
    private double pbfOffset; // the calibration: an expert device's body fat minus the watch's own figure

    // firmware upgrade
    private int otaPerRound = 10;
    private int otaSegment = 128;
    private int otaLength;
    private byte[] otaCrc;
    private final TreeMap<Integer, byte[]> otaSegments = new TreeMap<>();
    private int otaRoundStart;
    private byte[] firmwareImage;
    private int otaDropOnce = -1;

    // what reached the device
    private final List<Frame> frames = Collections.synchronizedList(new ArrayList<Frame>());
    private final List<String> bandCommands = Collections.synchronizedList(new ArrayList<String>());

    public BandStandIn(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Makes it the watch of the app's SDK. */
    public BandStandIn attachAsWatch() {
        DeviceMgr.getInstance().setLink(this);
        return this;
    }

    /** Makes it the band of CommBaseActivity and the call alert service. */
    public BandStandIn attachAsBand() {
        CommBaseActivity.setLink(this);
        bandMode = true;
        return this;
    }

    public BandStandIn bonded(boolean bonded) {
        this.bonded = bonded;
        return this;
    }

    public BandStandIn inRange(boolean inRange) {
        this.inRange = inRange;
        return this;
    }

    public BandStandIn serial(String serial) {
        this.serial = serial;
        return this;
    }

    public BandStandIn firmware(String firmware) {
        this.firmware = firmware;
        return this;
    }

    public BandStandIn battery(int percent, boolean charging) {
        this.battery = percent;
        this.charging = charging;
        return this;
    }

    /** Does not answer requests for this kind of stored record (Frame.SLEEP ...): a watch that hangs. */
    public BandStandIn silentOn(int kind) {
        this.silentKind = kind;
        return this;
    }

    public BandStandIn trainingPace(int repsPerMinute) {
        this.repsPerMinute = repsPerMinute;
        return this;
    }

    /** Steps walked and run in the half hour starting at the given time. */
    public BandStandIn walked(Calendar halfHour, int walkSteps, int runSteps) {
        walks.add(new int[]{halfHour.get(Calendar.YEAR), halfHour.get(Calendar.MONTH) + 1, halfHour.get(Calendar.DAY_OF_MONTH),
                halfHour.get(Calendar.HOUR_OF_DAY), halfHour.get(Calendar.MINUTE) < 30 ? 0 : 30, walkSteps, runSteps});
        return this;
    }

    public BandStandIn slept(Calendar from, Calendar to) {
        sleeps.add(new long[]{from.getTimeInMillis() / 1000, to.getTimeInMillis() / 1000});
        return this;
    }

    public BandStandIn heartRate(Calendar at, int bpm) {
        heartRates.add(new long[]{at.getTimeInMillis() / 1000, bpm});
        return this;
    }

    /** Loses the firmware segment with this 1-based index the first time it comes (radio noise). */
    public BandStandIn dropOtaSegmentOnce(int index) {
        otaDropOnce = index;
        return this;
    }

    /** A heart rate measurement started at the given time, one value every 2 minutes. */
    public BandStandIn measured(Calendar start, int... bpms) {
        long t = start.getTimeInMillis() / 1000;
        measurement.add(new long[]{t, 255});
        for (int i = 0; i < bpms.length; i++) {
            measurement.add(new long[]{t + 120L * (i + 1), bpms[i]});
        }
        return this;
    }

    // ---- what a test reads back ----

    /** The SDK frames the watch got, in order. */
    public List<Frame> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** The payloads of the frames with this command. */
    public List<byte[]> received(int group, int command) {
        List<byte[]> out = new ArrayList<>();
        for (Frame f : frames()) {
            if (f.group == group && f.command == command) {
                out.add(f.payload);
            }
        }
        return out;
    }

    /** The payload of the last frame with this command as text (binary bytes stay as they are). */
    public String lastText(int group, int command) {
        List<byte[]> list = received(group, command);
        return list.isEmpty() ? null : new String(list.get(list.size() - 1), StandardCharsets.UTF_8);
    }

    /** The band commands (two letters each) that CommBaseActivity or the call service sent. */
    public List<String> bandCommands() {
        synchronized (bandCommands) {
            return new ArrayList<>(bandCommands);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** The image the watch took in a firmware upgrade, or null. */
    public byte[] firmwareImage() {
        return firmwareImage;
    }

    public int walkRecords() {
        return removed[Frame.WALK_30MIN] ? 0 : walks.size();
    }

    // ---- BleLink ----

    @Override
    public List<String[]> bondedDevices() {
        List<String[]> list = new ArrayList<>();
        if (bonded) {
            list.add(new String[]{name, address});
        }
        return list;
    }

    @Override
    public void scan(final ScanListener scanListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (inRange) {
                    scanListener.onFound(name, address);
                }
                scanListener.onScanFinished();
            }
        });
    }

    @Override
    public void connect(final String target, final Listener l) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (inRange && address.equals(target)) {
                    listener = l;
                    connected = true;
                    l.onConnected();
                    if (bandMode) {
                        bandSleepIndex = 0;
                        bandWalkIndex = 0;
                        sendAk();
                    }
                } else {
                    l.onConnectFailed();
                }
            }
        });
    }

    @Override
    public void disconnect() {
        if (connected) {
            connected = false;
            final Listener l = listener;
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onDisconnected();
                }
            });
        }
    }

    /** The watch drops the link on its own (out of range). */
    public void dropLink() {
        disconnect();
    }

    @Override
    public void write(byte[] data) {
        if (!connected || data == null || data.length == 0) {
            return;
        }
        if (data[0] == Frame.HEADER) {
            Frame frame = Frame.decode(data);
            if (frame != null) {
                frames.add(frame);
                onFrame(frame);
            }
        } else if (data[0] == Frame.OTA_HEADER) {
            onOtaPacket(data);
        } else if (data[0] == CommBaseActivity.STX) {
            onBandFrame(data);
        }
    }

    private void send(final byte[] bytes) {
        final Listener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (connected && l != null) {
                    l.onReceived(bytes);
                }
            }
        });
    }

    private void answer(Frame request, byte[] body) {
        byte[] payload = new byte[1 + (body == null ? 0 : body.length)];
        if (body != null) {
            System.arraycopy(body, 0, payload, 1, body.length);
        }
        send(new Frame(request.group, request.command, request.sequence, payload).encode());
    }

    private void push(int group, int command, byte[] payload) {
        send(new Frame(group, command, 0xFFFF, payload).encode());
    }

    // ---- the watch side of the protocol ----

    private void onFrame(Frame f) {
        byte[] p = f.payload;
        if (f.group == Frame.GROUP_SETTING) {
            switch (f.command) {
                case Frame.PAIR:
                    bonded = true;
                    answer(f, concat(text(serial), text(firmware), text(name)));
                    return;
                case Frame.STOP_CHECK:
                    return;
                case Frame.USER:
                    // 07 02, 07 04 height, 08 04 weight, 09 01 age, then the gender byte
                    height = HexUtil.bytesToFloat(p, 4);
                    weight = HexUtil.bytesToFloat(p, 10);
                    age = p[16] & 0xFF;
                    if (p.length > 17) {
                        male = p[17] == 1;
                    }
                    answer(f, null);
                    return;
                case Frame.SET_GOAL:
                    goal = p;
                    answer(f, null);
                    return;
                case Frame.GET_GOAL:
                    if (goal == null) {
                        Goal g = new Goal();
                        g.setStep(10000);
                        g.setDuration(1);
                        goal = CommandBuilder.buildGoal(g);
                    }
                    answer(f, goal);
                    return;
                case Frame.SET_SEDENTARY:
                    sedentary = p;
                    answer(f, null);
                    return;
                case Frame.GET_SEDENTARY:
                    if (sedentary == null) {
                        sedentary = CommandBuilder.buildSedentary(new Sedentary());
                    }
                    answer(f, sedentary);
                    return;
                case Frame.SET_ALARMS:
                    alarms = p;
                    answer(f, null);
                    return;
                case Frame.GET_ALARMS:
                    answer(f, alarms);
                    return;
                case Frame.SET_AUTO_LIGHT:
                    autoLight = p[4];
                    answer(f, null);
                    return;
                case Frame.GET_AUTO_LIGHT:
                    answer(f, new byte[]{(byte) autoLight});
                    return;
                case Frame.SET_NOTI_SWITCH:
                    notiSwitches = p;
                    answer(f, null);
                    return;
                case Frame.GET_NOTI_SWITCH:
                    answer(f, notiSwitches);
                    return;
                case Frame.BATTERY:
                    answer(f, new byte[]{(byte) battery});
                    return;
                case Frame.CHARGING:
                    answer(f, new byte[]{(byte) (charging ? 1 : 0)});
                    return;
                case Frame.BIA_RESULT:
                    answer(f, biaResult());
                    return;
                default:
                    answer(f, null);
                    return;
            }
        }
        if (f.group == Frame.GROUP_DATA) {
            if (f.command == silentKind) {
                return;
            }
            if (f.command > Frame.REMOVE) {
                removed[f.command - Frame.REMOVE] = true;
                return;
            }
            stream(f, records(f.command), recordSize(f.command));
            return;
        }
        if (f.group == Frame.GROUP_FUNCTION) {
            switch (f.command) {
                case Frame.EZ_TRAINING: {
                    answer(f, null);
                    // Start counts from 0 and Restart goes on, a repetition at the training pace,
                    // until Pause, Finish or the next Ready
                    int action = HexUtil.toInt(p, 2, 2);
                    if (action == 4002) {
                        trainingCount = 0;
                    }
                    if (action == 4001 || action == 4002 || action == 4004 || action == 4005 || action == 4006) {
                        main.removeCallbacks(counting);
                    }
                    if (action == 4002 || action == 4005) {
                        main.postDelayed(counting, 60000L / repsPerMinute);
                    }
                    return;
                }
                case Frame.INBODY_TEST:
                    inBodyTest(p);
                    return;
                default:
                    answer(f, null);
                    return;
            }
        }
        if (f.group == Frame.GROUP_OTA) {
            switch (f.command) {
                case Frame.OTA_INFO:
                    answer(f, new byte[]{0, (byte) otaPerRound, (byte) (otaSegment >>> 8), (byte) otaSegment});
                    return;
                case Frame.OTA_STATE:
                    answer(f, otaState());
                    return;
                case Frame.OTA_START:
                    otaLength = HexUtil.toInt(p, 0, 4);
                    otaCrc = Arrays.copyOfRange(p, 4, 6);
                    if (p[11] == 0) {
                        otaSegments.clear();
                        otaRoundStart = 0;
                    }
                    answer(f, null);
                    return;
                default:
                    answer(f, null);
            }
        }
    }

    private static byte[] text(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[b.length + 1];
        out[0] = (byte) b.length;
        System.arraycopy(b, 0, out, 1, b.length);
        return out;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static void putShort(ByteArrayOutputStream out, int v) {
        out.write(v >>> 8);
        out.write(v);
    }

    private static void putInt(ByteArrayOutputStream out, long v) {
        out.write((int) (v >>> 24));
        out.write((int) (v >>> 16));
        out.write((int) (v >>> 8));
        out.write((int) v);
    }

    private static void putFloat(ByteArrayOutputStream out, float v) {
        byte[] b = HexUtil.floatToBytes(v);
        out.write(b, 0, 4);
    }

    private int recordSize(int kind) {
        switch (kind) {
            case Frame.WALK_30MIN:
            case Frame.TOTAL_WALK:
                return 22;
            case Frame.SLEEP:
                return 5;
            case Frame.HRV:
                return 18;
            default:
                return 6;
        }
    }

    /** Sends the records in parts of five, then the end. */
    private void stream(Frame f, List<byte[]> records, int size) {
        int total = records.size();
        int done = 0;
        while (done < total) {
            int count = Math.min(5, total - done);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(Frame.STREAM_RECORDS);
            putShort(out, total);
            putShort(out, done + count);
            out.write(count);
            for (int i = 0; i < count; i++) {
                out.write(records.get(done + i), 0, size);
            }
            answer(f, out.toByteArray());
            done += count;
        }
        ByteArrayOutputStream end = new ByteArrayOutputStream();
        end.write(Frame.STREAM_END);
        putShort(end, total);
        answer(f, end.toByteArray());
    }

    private List<byte[]> records(int kind) {
        List<byte[]> list = new ArrayList<>();
        if (removed[kind]) {
            return list;
        }
        switch (kind) {
            case Frame.WALK_30MIN:
                for (int[] w : walks) {
                    list.add(walkRecord(w[0], w[1], w[2], w[3], w[4], w[5], w[6]));
                }
                break;
            case Frame.TOTAL_WALK: {
                Calendar now = Calendar.getInstance();
                int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
                int walk = 0, run = 0;
                for (int[] w : walks) {
                    if (w[0] == y && w[1] == m && w[2] == d) {
                        walk += w[5];
                        run += w[6];
                    }
                }
                list.add(walkRecord(y, m, d, now.get(Calendar.HOUR_OF_DAY), 0, walk, run));
                break;
            }
            case Frame.SLEEP:
                // one record every 10 minutes: 0 awake in the first 10 minutes, then light (1) and
                // deep (2) sleep in 90-minute cycles, deep from minute 30 to 60 of each cycle
                for (long[] s : sleeps) {
                    for (long t = s[0]; t < s[1]; t += 600) {
                        long minute = (t - s[0]) / 60;
                        long inCycle = minute % 90;
                        int level = minute < 10 ? 0 : (inCycle >= 30 && inCycle < 60 ? 2 : 1);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        putInt(out, t);
                        out.write(level);
                        list.add(out.toByteArray());
                    }
                }
                break;
            case Frame.HRM:
                for (long[] h : heartRates) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    putInt(out, h[0]);
                    out.write((int) h[1]);
                    out.write(0);
                    list.add(out.toByteArray());
                }
                break;
            case Frame.HRV:
                list.addAll(hrvRecords());
                break;
            case Frame.HRM_2MIN:
                for (long[] h : measurement) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    putInt(out, h[0]);
                    out.write((int) h[1]);
                    out.write(1);
                    list.add(out.toByteArray());
                }
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * Steps to distance and energy with the profile: stride 0.415 (walk) and 0.65 (run) of the
     * height; about 100 steps a minute walking and 160 running; energy 0.75 (walk) and 1.0 (run)
     * kcal per kg and km.
     */
    private byte[] walkRecord(int y, int m, int d, int h, int min, int walk, int run) {
        double walkMeters = walk * height * 0.415 / 100.0;
        double runMeters = run * height * 0.65 / 100.0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putShort(out, y);
        out.write(m);
        out.write(d);
        out.write(h);
        out.write(min);
        putShort(out, walk);
        putShort(out, run);
        putShort(out, walk / 100);
        putShort(out, run / 160);
        putShort(out, (int) Math.round(weight * walkMeters / 1000.0 * 0.75));
        putShort(out, (int) Math.round(weight * runMeters / 1000.0));
        putShort(out, (int) Math.round(walkMeters));
        putShort(out, (int) Math.round(runMeters));
        return out.toByteArray();
    }

    /**
     * One record an hour with two or more samples: beat intervals 60000/bpm ms; SDNN their
     * standard deviation, RMSSD the root mean square of successive differences, LF and HF split
     * the variance 3:2, VLF a tenth of it; the level (1 calm to 5 stressed) falls with RMSSD.
     */
    private List<byte[]> hrvRecords() {
        TreeMap<Long, List<Long>> hours = new TreeMap<>();
        for (long[] h : heartRates) {
            long hour = h[0] / 3600 * 3600;
            if (!hours.containsKey(hour)) {
                hours.put(hour, new ArrayList<Long>());
            }
            hours.get(hour).add(h[1]);
        }
        List<byte[]> list = new ArrayList<>();
        for (Long hour : hours.keySet()) {
            List<Long> bpms = hours.get(hour);
            if (bpms.size() < 2) {
                continue;
            }
            double[] rr = new double[bpms.size()];
            double sum = 0;
            double bpmSum = 0;
            for (int i = 0; i < rr.length; i++) {
                rr[i] = 60000.0 / bpms.get(i);
                sum += rr[i];
                bpmSum += bpms.get(i);
            }
            double mean = sum / rr.length;
            double var = 0;
            double diff = 0;
            for (int i = 0; i < rr.length; i++) {
                var += (rr[i] - mean) * (rr[i] - mean);
                if (i > 0) {
                    diff += (rr[i] - rr[i - 1]) * (rr[i] - rr[i - 1]);
                }
            }
            var /= rr.length;
            double sdnn = Math.sqrt(var);
            double rmssd = Math.sqrt(diff / (rr.length - 1));
            int level = rmssd >= 50 ? 1 : rmssd >= 35 ? 2 : rmssd >= 20 ? 3 : rmssd >= 10 ? 4 : 5;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            putInt(out, hour + 1800);
            putShort(out, (int) Math.round(var * 0.4));
            putShort(out, (int) Math.round(var * 0.6));
            putShort(out, (int) Math.round(var * 0.1));
            putShort(out, (int) Math.round(sdnn));
            putShort(out, (int) Math.round(rmssd));
            putShort(out, (int) Math.round(bpmSum / bpms.size()));
            putShort(out, level);
            list.add(out.toByteArray());
        }
        return list;
    }

    /**
     * A body composition test with the member the app sent: body fat from BMI, age and sex
     * (1.2 BMI + 0.23 age - 10.8 male - 5.4), muscle 53% of the fat-free mass, impedance from
     * height squared over the fat-free mass. A member's test carries a calibration body fat (pro_pbf):
     * an expert device's figure (above 0 and below 100) calibrates the watch to it, and the offset is
     * kept for later tests; 0 keeps the kept calibration, 100 (none agreed) drops it. A guest's test
     * is not calibrated.
     */
    private void inBodyTest(byte[] p) {
        float h = HexUtil.bytesToFloat(p, 0);
        float w = HexUtil.bytesToFloat(p, 4);
        int a = p[8] & 0xFF;
        boolean isMale = p[9] == 1;
        boolean guest = p[10] == 1;
        float calibration = HexUtil.bytesToFloat(p, 11);
        push(Frame.GROUP_FUNCTION, Frame.CHECK_STATUS, new byte[]{0x17, 0x75}); // 6005 started
        double bmi = w / ((h / 100.0) * (h / 100.0));
        double pbf = Math.max(3, 1.2 * bmi + 0.23 * a - 10.8 * (isMale ? 1 : 0) - 5.4);
        if (!guest && calibration > 0 && calibration < 100) pbfOffset = calibration - pbf;
        else if (!guest && calibration >= 100) pbfOffset = 0;
        if (!guest) pbf = Math.max(3, pbf + pbfOffset);
        double ffm = w * (1 - pbf / 100.0);
        double smm = ffm * 0.53;
        int imp = (int) Math.round(0.6 * h * h / ffm);
        lastTestTime = System.currentTimeMillis() / 1000;
        testCount++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putFloat(out, h);
        putFloat(out, w);
        putFloat(out, (float) (Math.round(pbf * 10) / 10.0));
        putFloat(out, (float) (Math.round(smm * 10) / 10.0));
        putShort(out, imp);
        out.write(a);
        out.write(isMale ? 1 : 0);
        putInt(out, lastTestTime);
        push(Frame.GROUP_FUNCTION, Frame.INBODY_RESULT, out.toByteArray());
    }

    private byte[] biaResult() {
        Calendar c = Calendar.getInstance();
        if (lastTestTime > 0) {
            c.setTimeInMillis(lastTestTime * 1000);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putShort(out, c.get(Calendar.YEAR));
        out.write(c.get(Calendar.MONTH) + 1);
        out.write(c.get(Calendar.DAY_OF_MONTH));
        out.write(c.get(Calendar.HOUR_OF_DAY));
        out.write(c.get(Calendar.MINUTE));
        putShort(out, 0);
        putShort(out, 0);
        putShort(out, testCount);
        putShort(out, testCount);
        return out.toByteArray();
    }

    // ---- firmware upgrade ----

    private int otaTotalSegments() {
        return (otaLength + otaSegment - 1) / otaSegment;
    }

    /** Bytes held in whole rounds, and the bitmap of the round under way (missing bits 0). */
    private byte[] otaState() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putInt(out, (long) otaRoundStart * otaSegment);
        byte[] bitmap = new byte[(otaPerRound + 7) / 8];
        for (int i = 0; i < bitmap.length * 8; i++) {
            int index = otaRoundStart + i + 1;
            if (i >= otaPerRound || otaSegments.containsKey(index) || index > otaTotalSegments() && otaLength > 0) {
                bitmap[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return concat(out.toByteArray(), bitmap);
    }

    private void onOtaPacket(byte[] packet) {
        short crc = ByteUtil.crc16(Arrays.copyOfRange(packet, 0, packet.length - 2));
        if (packet[packet.length - 2] != (byte) (crc >>> 8) || packet[packet.length - 1] != (byte) crc) {
            return;
        }
        int index = ((packet[3] & 0xFF) << 8) | (packet[4] & 0xFF);
        if (index == otaDropOnce) {
            otaDropOnce = -1;
            return;
        }
        otaSegments.put(index, Arrays.copyOfRange(packet, 5, packet.length - 2));
        int total = otaTotalSegments();
        int roundEnd = Math.min(otaRoundStart + otaPerRound, total);
        for (int i = otaRoundStart + 1; i <= roundEnd; i++) {
            if (!otaSegments.containsKey(i)) {
                return;
            }
        }
        otaRoundStart = roundEnd;
        push(Frame.GROUP_OTA, Frame.OTA_ACK, new byte[]{1});
        if (otaRoundStart >= total) {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            for (byte[] segment : otaSegments.values()) {
                image.write(segment, 0, segment.length);
            }
            byte[] file = image.toByteArray();
            short fileCrc = ByteUtil.crc16(file);
            boolean valid = file.length == otaLength && otaCrc[0] == (byte) (fileCrc >>> 8) && otaCrc[1] == (byte) fileCrc;
            if (valid) {
                firmwareImage = file;
                firmware = firmware + "+";
            }
            push(Frame.GROUP_OTA, Frame.OTA_VALIDATED, new byte[]{(byte) (valid ? 1 : 0)});
        }
    }

    // ---- the band side (CommBaseActivity frames) ----

    private void onBandFrame(byte[] data) {
        if (data.length < 8) {
            return;
        }
        String command = "" + (char) data[4] + (char) data[5];
        bandCommands.add(command);
        switch (command) {
            case "AI":
                sendBand("AI", null);
                break;
            case "AS":
                sendBand("AS", bandSleepIndex < sleeps.size() ? bandSleepRecord(sleeps.get(bandSleepIndex++)) : null);
                break;
            case "AC":
                if (bandWalkIndex < walks.size()) {
                    sendBand("AC", bandWalkRecord(walks.get(bandWalkIndex++)));
                } else {
                    sendBand("AE", bandSummary());
                }
                break;
            case "AW":
                sendBand("AG", null);
                break;
            case "SS":
                sendBand("SS", null);
                break;
            case "HU":
                sendBand("HC", bandInBodyTest(Arrays.copyOfRange(data, 6, data.length - 2)));
                break;
            case "ME":
                walks.clear();
                sleeps.clear();
                break;
            default:
                break;
        }
    }

    /**
     * HU (gender 'M'/'F', height and weight in tenths, age) answered with HC: a body composition
     * test with the same rules as the watch's, sent as two-byte values in tenths, low byte first:
     * body fat percent, fat-free mass, fat mass, BMI and the basal metabolic rate
     * (370 + 21.6 x fat-free mass).
     */
    private byte[] bandInBodyTest(byte[] p) {
        male = p[0] == 'M';
        height = (((p[1] & 0xFF) << 8) | (p[2] & 0xFF)) / 10f;
        weight = (((p[3] & 0xFF) << 8) | (p[4] & 0xFF)) / 10f;
        age = p[5] & 0xFF;
        double bmi = weight / ((height / 100.0) * (height / 100.0));
        double pbf = Math.max(3, 1.2 * bmi + 0.23 * age - 10.8 * (male ? 1 : 0) - 5.4);
        double ffm = weight * (1 - pbf / 100.0);
        lastTestTime = System.currentTimeMillis() / 1000;
        testCount++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (double v : new double[]{pbf, ffm, weight - ffm, bmi, 370 + 21.6 * ffm}) {
            int tenths = (int) Math.round(v * 10);
            out.write(tenths);
            out.write(tenths >>> 8);
        }
        return out.toByteArray();
    }

    private void sendBand(String command, byte[] body) {
        send(CommBaseActivity.makeFrame((byte) command.charAt(0), (byte) command.charAt(1), body));
    }

    /** AK: the serial as characters up to 0x1B, then the battery and the charging flag (0 charging). */
    private void sendAk() {
        byte[] s = serial.getBytes(StandardCharsets.US_ASCII);
        byte[] body = new byte[s.length + 3];
        System.arraycopy(s, 0, body, 0, s.length);
        body[s.length] = 0x1B;
        body[s.length + 1] = (byte) battery;
        body[s.length + 2] = (byte) (charging ? 0 : 1);
        sendBand("AK", body);
    }

    /**
     * A night: the count of deep sleep spans, the wake time, two spare bytes, the start (year - 2000,
     * month, day, hour, minute), then each deep span as start and end hour and minute (minute 30 to
     * 60 of each 90-minute cycle).
     */
    private byte[] bandSleepRecord(long[] night) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(night[0] * 1000);
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(night[1] * 1000);
        ByteArrayOutputStream spans = new ByteArrayOutputStream();
        int count = 0;
        for (long t = night[0] + 30 * 60; t + 30 * 60 <= night[1]; t += 90 * 60) {
            Calendar a = Calendar.getInstance();
            a.setTimeInMillis(t * 1000);
            Calendar b = Calendar.getInstance();
            b.setTimeInMillis((t + 30 * 60) * 1000);
            spans.write(a.get(Calendar.HOUR_OF_DAY));
            spans.write(a.get(Calendar.MINUTE));
            spans.write(b.get(Calendar.HOUR_OF_DAY));
            spans.write(b.get(Calendar.MINUTE));
            count++;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(count);
        out.write(wake.get(Calendar.HOUR_OF_DAY));
        out.write(wake.get(Calendar.MINUTE));
        out.write(0);
        out.write(0);
        out.write(start.get(Calendar.YEAR) - 2000);
        out.write(start.get(Calendar.MONTH) + 1);
        out.write(start.get(Calendar.DAY_OF_MONTH));
        out.write(start.get(Calendar.HOUR_OF_DAY));
        out.write(start.get(Calendar.MINUTE));
        byte[] b = spans.toByteArray();
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** A half hour: the walk record fields (one-byte times), then the count of all records. */
    private byte[] bandWalkRecord(int[] w) {
        byte[] r = walkRecord(w[0], w[1], w[2], w[3], w[4], w[5], w[6]);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(w[0] - 2000);
        out.write(r, 2, 4);
        out.write(r, 6, 4);
        out.write(r[11]);
        out.write(r[13]);
        out.write(r, 14, 8);
        putShort(out, walks.size());
        return out.toByteArray();
    }

    /** AE: today's totals, after the date (year - 2000, month, day, hour). */
    private byte[] bandSummary() {
        byte[] total = records(Frame.TOTAL_WALK).get(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(HexUtil.toInt(total, 0, 2) - 2000);
        out.write(total, 2, 3);
        out.write(total, 6, 16);
        return out.toByteArray();
    }
}
