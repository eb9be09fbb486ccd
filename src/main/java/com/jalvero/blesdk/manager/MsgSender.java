package com.jalvero.blesdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.jalvero.blesdk.command.CommandBuilder;
import com.jalvero.blesdk.command.HexUtil;
import com.jalvero.blesdk.command.Logger2;
import com.jalvero.blesdk.interfaces.IRspListener;
import com.jalvero.blesdk.ota.OtaFileState;
import com.jalvero.blesdk.ota.OtaInfo;
import com.jalvero.blesdk.protocol.Frame;
import com.jalvero.blesdk.protocol.model.NotiData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Requests to the watch and their answers. Each request gets a sequence number; the answer with
 * the same number completes it, and one that does not come in time fails it with ERR_TIMEOUT.
 * Frames the watch sends on its own go to the FrameHandler (Sdk). Answers run on the main thread.
 */
public class MsgSender {
    private static final String TAG = "MsgSender";
    private static final long TIMEOUT_MILLIS = 5000;

    public static final int ERR_DISCONNECTED = 1;
    public static final int ERR_TIMEOUT = 2;
    public static final int ERR_PARSE = 3;

    /** Turns an answer's data into the listener's result. */
    public interface Parser {
        Object parse(byte[] body) throws Exception;
    }

    /** The parts of a streamed answer (stored records). */
    public interface StreamListener {
        void onRecords(byte[] records, int count, int done, int total);

        void onEnd(int total);

        void onFailed(int error);
    }

    /** Frames the watch sends without being asked. */
    public interface FrameHandler {
        void onFrame(Frame frame);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Pending> pending = new HashMap<>();
    private int sequence = 0;
    private FrameHandler frameHandler;

    private MsgSender() {
    }

    private static class Holder {
        private static final MsgSender INSTANCE = new MsgSender();
    }

    public static MsgSender getInstance() {
        return Holder.INSTANCE;
    }

    public void setFrameHandler(FrameHandler handler) {
        this.frameHandler = handler;
    }

    private class Pending implements Runnable {
        final int seq;
        final IRspListener listener;
        final Parser parser;
        final StreamListener stream;

        Pending(int seq, IRspListener listener, Parser parser, StreamListener stream) {
            this.seq = seq;
            this.listener = listener;
            this.parser = parser;
            this.stream = stream;
        }

        @Override
        public void run() {
            synchronized (pending) {
                if (pending.remove(seq) == null) {
                    return;
                }
            }
            Logger2.warn(TAG, "no answer to " + seq);
            fail(ERR_TIMEOUT);
        }

        void fail(int error) {
            if (stream != null) {
                stream.onFailed(error);
            } else if (listener != null) {
                listener.onFailed(error);
            }
        }
    }

    private int nextSequence() {
        synchronized (pending) {
            sequence = (sequence + 1) & 0xFFFF;
            return sequence;
        }
    }

    /** Sends a command that gets no answer. */
    public void send(int group, int command, byte[] payload) {
        DeviceMgr.getInstance().sendData(new Frame(group, command, nextSequence(), payload).encode());
    }

    public void request(int group, int command, byte[] payload, IRspListener listener, Parser parser) {
        start(group, command, payload, new Pending(nextSequence(), listener, parser, null));
    }

    public void stream(int group, int command, byte[] payload, StreamListener listener) {
        start(group, command, payload, new Pending(nextSequence(), null, null, listener));
    }

    private void start(int group, int command, byte[] payload, final Pending p) {
        if (!DeviceMgr.getInstance().isConnected()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    p.fail(ERR_DISCONNECTED);
                }
            });
            return;
        }
        synchronized (pending) {
            pending.put(p.seq, p);
        }
        handler.postDelayed(p, TIMEOUT_MILLIS);
        DeviceMgr.getInstance().sendData(new Frame(group, command, p.seq, payload).encode());
    }

    /** Fails every open request, e.g. when the link is lost. */
    void failAll(int error) {
        Pending[] open;
        synchronized (pending) {
            open = pending.values().toArray(new Pending[0]);
            pending.clear();
        }
        for (Pending p : open) {
            handler.removeCallbacks(p);
            p.fail(error);
        }
    }

    /** Bytes from the watch (main thread). */
    void onReceived(byte[] data) {
        Frame frame = Frame.decode(data);
        if (frame == null) {
            Logger2.warn(TAG, "not a frame: " + HexUtil.bytesToHex(data));
            return;
        }
        Pending p;
        synchronized (pending) {
            p = pending.get(frame.sequence);
        }
        if (p == null) {
            if (frameHandler != null) {
                frameHandler.onFrame(frame);
            }
            return;
        }
        handler.removeCallbacks(p);
        if (frame.status() != 0) {
            synchronized (pending) {
                pending.remove(p.seq);
            }
            p.fail(frame.status());
            return;
        }
        if (p.stream != null) {
            onStreamFrame(p, frame.body());
            return;
        }
        synchronized (pending) {
            pending.remove(p.seq);
        }
        if (p.listener == null) {
            return;
        }
        Object result;
        try {
            // an answer with nothing to parse hands over its body (the app logs the result)
            result = p.parser == null ? frame.body() : p.parser.parse(frame.body());
        } catch (Exception e) {
            Logger2.error(TAG, "parse: " + e);
            p.listener.onFailed(ERR_PARSE);
            return;
        }
        p.listener.onSuccess(result);
    }

    /**
     * A stream part: kind (records or end), total records (2 bytes), records sent so far with
     * this part (2 bytes), the count in this part (1 byte), then the records.
     */
    private void onStreamFrame(Pending p, byte[] body) {
        int kind = body[0] & 0xFF;
        int total = HexUtil.toInt(body, 1, 2);
        if (kind == Frame.STREAM_END) {
            synchronized (pending) {
                pending.remove(p.seq);
            }
            p.stream.onEnd(total);
            return;
        }
        int done = HexUtil.toInt(body, 3, 2);
        int count = body[5] & 0xFF;
        handler.postDelayed(p, TIMEOUT_MILLIS);
        p.stream.onRecords(Arrays.copyOfRange(body, 6, body.length), count, done, total);
    }

    // ---- requests of the notification service and the firmware upgrade ----

    public void sendNoti(NotiData notiData, IRspListener listener) {
        request(Frame.GROUP_FUNCTION, Frame.NOTIFICATION, CommandBuilder.buildNotification(notiData), listener, null);
    }

    public void queryOtaInfo(IRspListener listener) {
        request(Frame.GROUP_OTA, Frame.OTA_INFO, null, listener, new Parser() {
            @Override
            public Object parse(byte[] body) {
                return new OtaInfo(HexUtil.toInt(body, 0, 2), HexUtil.toInt(body, 2, 2));
            }
        });
    }

    public void queryOtaFileState(IRspListener listener) {
        request(Frame.GROUP_OTA, Frame.OTA_STATE, null, listener, new Parser() {
            @Override
            public Object parse(byte[] body) {
                return new OtaFileState(HexUtil.toInt(body, 0, 4), Arrays.copyOfRange(body, 4, body.length));
            }
        });
    }

    /** File length (4 bytes), file CRC (2), file info (5), resume flag (1). */
    public void startFileTransfer(int length, byte[] crc, byte[] info, int breakPoint, IRspListener listener) {
        byte[] payload = new byte[12];
        payload[0] = (byte) (length >>> 24);
        payload[1] = (byte) (length >>> 16);
        payload[2] = (byte) (length >>> 8);
        payload[3] = (byte) length;
        System.arraycopy(crc, 0, payload, 4, 2);
        System.arraycopy(info, 0, payload, 6, 5);
        payload[11] = (byte) breakPoint;
        request(Frame.GROUP_OTA, Frame.OTA_START, payload, listener, null);
    }

    public void stopFileTransfer(IRspListener listener) {
        request(Frame.GROUP_OTA, Frame.OTA_STOP, null, listener, null);
    }
}
