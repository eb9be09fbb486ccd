/*
 * Runs a firmware upgrade over BLE. It checks the image, asks the device for its segment size and
 * round size, splits the file into framed packets that each carry a CRC, and sends them one round
 * at a time. The chain runs startUpgrade, fetchOtaInfo, queryOtaState, startFileTransfer, then
 * onFileTransferStarted. After that, onAckReceived moves to the next round, and timeoutRunnable
 * asks the device for its receive bitmap so onResendRequest can send the missing packets again.
 * All steps share the singleton's counters and one Handler. onAckReceived and timeoutRunnable lock
 * on the instance.
 */
package com.jalvero.blesdk.ota;

import android.os.Handler;

import com.jalvero.blesdk.manager.DeviceMgr;
import com.jalvero.blesdk.manager.MsgSender;
import com.jalvero.blesdk.command.ByteUtil;
import com.jalvero.blesdk.command.Logger2;
import com.jalvero.blesdk.interfaces.IOTAUpgradeListener;
import com.jalvero.blesdk.interfaces.IRspListener;

import java.util.ArrayList;
import java.util.Arrays;

public class OtaUpgradeManager {
    private static final String TAG = "OTAMgr";
    private final int singleSendDelay = 60;
    private final int defaultAckDelay = 500;
    private final int maxAckDelay = 1000;
    private DeviceMgr bleConnection = DeviceMgr.getInstance();
    /**
     * Framed packets built by buildTransferList. Element i holds the packet numbered i + 1.
     */
    private final ArrayList<byte[]> fileSegments = new ArrayList<>();
    /**
     * Counts only whole segments (file length / segmentSize) and leaves out a shorter tail, so
     * progress worked out from it can go past 100 and is clamped.
     */
    private int totalSegments = 0;
    /**
     * Zero-based index of the first segment in the current round. It moves forward by
     * packetsPerRound for each completed round.
     */
    private int lastIndex = 0;
    /**
     * Number of whole segments the device already reported as received, from updateBreakPoint.
     */
    private int offsetIndex = 0;
    private boolean breakPoint = false;
    private byte[] breakPointData = null;
    private int progress = 0;
    private boolean sentFinished = false;
    /**
     * Set to false while a timeout-triggered bitmap query is waiting for its answer. onAckReceived
     * ignores complete acks during that time.
     */
    private Boolean bmpQuerying = true;
    private Boolean stoppedByUser = false;
    private byte[] fileBytes;
    private byte[] fileInfo = null;
    private byte[] fileCrcBytes;
    private int packetsPerRound = 0;
    private int segmentSize = 0;
    private int ackDelay = defaultAckDelay;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first calls getInstance.
     */
    private Handler handler = new Handler();
    private int retryCount = 0;
    private IOTAUpgradeListener listener = null;
    // Fires when no ack arrives in time: re-queries the device's receive bitmap, giving up after 3 tries
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (OtaUpgradeManager.this) {

                // If the link has dropped there is nothing to query. The listener hears of the
                // failure only when the user did not stop the upgrade; onPackageValidated sets
                // stoppedByUser on success so the disconnect that follows stays silent.
                if(!bleConnection.isConnected()) {
                    if(stoppedByUser) {
                        Logger2.debug(TAG, "user stopped, and already disconnected, no onfailed");
                    } else {
                        Logger2.debug(TAG, "already disconnected but not stopped by user, onfailed2");
                        listener.onFailed(2);
                    }
                    return;
                }

                if(retryCount >= 3) {
                    if (null != listener) {
                        Logger2.info(TAG, "no rsp > 3 times --> DISCONNECTED.");
                        bmpQuerying = true;
                        handler.removeCallbacks(timeoutRunnable);
                        listener.onFailed(2);
                    }
                    return;
                }
                // onAckReceived(false) sets retryCount to -1 before posting this runnable, so a
                // negative ack gets one extra query before the limit of 3 is reached.
                retryCount++;
                Logger2.info(TAG, "no rsp, req file bmp times: " + retryCount);
                bmpQuerying = false;
                MsgSender.getInstance().queryOtaFileState(new IRspListener() {
                    @Override
                    public void onFailed(int error) {
                        Logger2.info(TAG, "no rsp, req file bmp failed and the req times: " + retryCount);
                        bmpQuerying = true;
                        if(retryCount >= 3) {
                            if (null != listener) {
                                Logger2.info(TAG, "no rsp > 3 times --> DISCONNECTED.");
                                bmpQuerying = true;
                                handler.removeCallbacks(timeoutRunnable);
                                listener.onFailed(2);
                            }
                        } else {
                            // The query failed but retries are left, so this runnable runs again
                            // in 500 ms, counting one more try.
                            handler.postDelayed(timeoutRunnable, 500);
                        }
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        bmpQuerying = true;
                        // A bitmap answer counts as a response, so the retry budget starts again
                        // before any missing packets are resent.
                        retryCount = 0;
                        OtaFileState state = (OtaFileState) obj;
                        Logger2.info(TAG, "ota file state: " + state.toString());
                        onResendRequest(state.getBitmap());
                    }
                });
            }
        }
    };

    private OtaUpgradeManager() {
    }

    private static class SingletonHolder {
        private static final OtaUpgradeManager instance = new OtaUpgradeManager();
    }

    /**
     * The holder class is only loaded on the first call, so the instance is created lazily, and
     * the JVM's class initialisation makes that creation happen only once.
     */
    public static OtaUpgradeManager getInstance() {
        return OtaUpgradeManager.SingletonHolder.instance;
    }

    private void sendSegment(int index) {
        // An index outside the list, or lastIndex past totalSegments, means the file is exhausted.
        // The flag then stops the loop in sendSegments and blocks later sendSegments calls until
        // fetchOtaInfo clears it.
        if(index + 1 > fileSegments.size() || index < 0 || lastIndex > totalSegments) {
            Logger2.debug(TAG, "sendOneOtaMsg: index finish, index: " + index
                    + ", list size: " + fileSegments.size() + ", or");
            Logger2.debug(TAG, "mLastIndex: " + lastIndex + ", mWholeIndex: "
                    + totalSegments + ", return");
            sentFinished = true;
            return;
        }
        bleConnection.sendData(fileSegments.get(index));
    }

    private void sendSegments(int index, int size, int singleDelay) {

        if (fileSegments.size() <= 0) {
            Logger2.debug(TAG, "sendOtaMsg: list is empty");
            return;
        }
        Logger2.debug(TAG, "sendotamsg: index(list)->" + index + ", size: " + size
                + ", single delay: " + singleDelay + "ms" + ", ota ack delay: " + ackDelay + "ms"
                + ", mLastIndex: " + lastIndex);

        if(sentFinished) {
            Logger2.info(TAG, "sendOtaMsg: mSentFinished");
            return;
        }

        // The whole round is sent in one Handler task, back to back. Only after the last packet is
        // the ack timeout armed, so the wait is measured from the end of the round.
        handler.post(new Runnable() {
            @Override
            public void run() {

                for(int i = 0; i < size; i++) {
                    if(sentFinished) {
                        Logger2.debug(TAG, "sent finished, break out of the for loop");
                        return;
                    }

                    sendSegment(index + i);

                }

                // Removing first keeps only one pending timeout, even if an earlier one is still
                // queued.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, ackDelay);
            }
        });

    }

    private void updateBreakPoint(int length, byte[] data) {
        // Converts the byte offset the device reported into a count of whole segments. For
        // example, offset 2560 with segmentSize 128 gives 20, and any zero offset turns
        // break-point mode off.
        offsetIndex = length / segmentSize;
        Logger2.debug(TAG, "mOffsetIndex: " + offsetIndex);
        breakPoint = length > 0;
        breakPointData = data;
    }

    private void fetchOtaInfo(IRspListener callback) {
        if (null == fileBytes) {
            Logger2.debug(TAG, "ota file bytes is null.");
            // Error 10 means no valid image was set through setOtaFile.
            callback.onFailed(10);
            return;
        }

        MsgSender.getInstance().queryOtaInfo(new IRspListener() {
            @Override
            public void onFailed(int error) {
                Logger2.debug(TAG, "get ota info failed: " + error);
                callback.onFailed(error);
            }

            @Override
            public void onSuccess(Object obj) {
                OtaInfo ack = (OtaInfo) obj;
                // The device's answer sets the round size and segment size, and every later index
                // calculation depends on both. For this reason splitFile must run only after them.
                ackDelay = maxAckDelay;
                packetsPerRound = ack.getPacketsPerRound();
                segmentSize = ack.getSegmentSize();
                totalSegments = fileBytes.length / segmentSize;
                Logger2.info(TAG, "whole index num: " + totalSegments);
                splitFile(fileBytes);
                sentFinished = false;
                queryOtaState(callback);
            }
        });
    }

    private void buildTransferList(ArrayList<byte[]> rawList) {
        fileSegments.clear();
        int index = 1;
        for(byte elem[] : rawList) {
            // Packet layout: 0xA5, a 2-byte big-endian length equal to payload + 2, a 2-byte
            // big-endian packet number starting at 1, the payload, then a big-endian CRC16 over
            // every byte before it. A 128-byte payload gives a 135-byte packet with length field
            // 130.
            byte packet[] = new byte[elem.length + 7];
            packet[0] = (byte)0xA5;

            int length = elem.length + 2;
            byte lenHigh = (byte) ((length >>> 8) & 0xFF);
            byte lenLow = (byte) (length & 0xFF);

            packet[1] = lenHigh;
            packet[2] = lenLow;
            packet[3] = (byte)((index >>> 8) & 0xFF);
            packet[4] = (byte)(index & 0xFF);

            System.arraycopy(elem, 0, packet, 5, elem.length);

            short crc = ByteUtil.crc16(Arrays.copyOfRange(packet, 0, packet.length - 2));
            packet[packet.length - 2] = (byte)(crc >>> 8);
            packet[packet.length - 1] = (byte)(crc);

            fileSegments.add(packet);

            index++;
        }
        Logger2.info(TAG, "mOtaFileTransferList: " + fileSegments.size());
    }

    private void startFileTransfer(final boolean paused, final IRspListener callback) {
        if (null == fileBytes) {
            callback.onFailed(10);
            Logger2.debug(TAG, "startFileTransfer: file bytes is null!");
            return;
        }
        // The device is told to resume (1) whenever it reported a non-zero received offset.
        // Otherwise it starts fresh (0).
        int bkPt = breakPoint ? 1 : 0;
        Logger2.debug(TAG, "startFileTransfer--->breakPointAction: " + bkPt);

        // The DeviceMgr flag is raised only while the start request is waiting for its answer, and
        // either answer lowers it.
        bleConnection.fileTransferring = true;

        MsgSender.getInstance().startFileTransfer(fileBytes.length, fileCrcBytes, fileInfo, bkPt, new IRspListener() {
            @Override
            public void onFailed(int error) {
                bleConnection.fileTransferring = false;
                Logger2.debug(TAG, "start file transfer failed: " + error);
                callback.onFailed(error);
            }

            @Override
            public void onSuccess(Object obj) {
                bleConnection.fileTransferring = false;
                onFileTransferStarted();
            }
        });

    }

    private boolean prepareOtaFile(OtaFileState otaFileResult) {
        // Loads the device's received offset and bitmap, which decide between a fresh start and a
        // resume in onFileTransferStarted.
        updateBreakPoint(otaFileResult.getOffset(), otaFileResult.getBitmap());
        return true;
    }

    private void queryOtaState(IRspListener callback) {
        MsgSender.getInstance().queryOtaFileState(new IRspListener() {
            @Override
            public void onFailed(int error) {
                Logger2.debug(TAG, "queryOtaFileState failed");
                callback.onFailed(error);
            }

            @Override
            public void onSuccess(Object obj) {
                OtaFileState otaFileResult = (OtaFileState) obj;
                Logger2.info(TAG, "ota file state: " + otaFileResult.toString());
                boolean prepared = prepareOtaFile(otaFileResult);

                if (!prepared) {
                    Logger2.debug(TAG, "prepareOtaFile failed");
                    callback.onFailed(9);
                    return;
                }

                // The transfer start is sent 100 ms after the state answer rather than straight
                // from inside the callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startFileTransfer(true, callback);
                    }
                }, 100);
            }
        });
    }

    private void splitFile(byte[] fileBytes) {
        // For example, a 1000-byte file with segmentSize 128 gives 7 full segments plus a 104-byte
        // tail, so 8 packets in total.
        int packetNumber = fileBytes.length / segmentSize;
        ArrayList<byte[]> byteArraysList = new ArrayList<>();
        for (int i = 0; i < packetNumber; i++) {
            byteArraysList.add(Arrays.copyOfRange(fileBytes, i * segmentSize, (i + 1) * segmentSize));
        }
        int tailLength = fileBytes.length - packetNumber * segmentSize;
        if (tailLength > 0) {
            byteArraysList.add(Arrays.copyOfRange(fileBytes, packetNumber * segmentSize, fileBytes.length));
        }
        Logger2.info(TAG, "fileLen: " + packetNumber + ", fileBytesLen: " + fileBytes.length
                + ", rawListSize: " + byteArraysList.size() + ", lastStart: " + tailLength);

        buildTransferList(byteArraysList);
    }

    private void onFileTransferStarted() {
        Logger2.info(TAG, "start file transfer success");
        int index = 0;
        int dataSize = packetsPerRound;

        // On resume, a received count that is a whole number of rounds means the last round ended
        // at a boundary. Its bitmap is checked through onResendRequest, with lastIndex set one
        // round back so that a clean bitmap moves forward to offsetIndex.
        if (breakPoint) {
            Logger2.debug(TAG, "BreakPoint file");
            if (offsetIndex % packetsPerRound == 0) {
                Logger2.debug(TAG, "full request bmp");
                lastIndex = offsetIndex - packetsPerRound;
                onResendRequest(breakPointData);
                return;
            } else {
                Logger2.debug(TAG, "last finish, all right: false, unkown");
                // A partly received round is finished from where it stopped. With packetsPerRound
                // 8 and offsetIndex 20, lastIndex becomes 16, dataSize 4, and the send covers
                // indexes 20 to 23, which are packets 21 to 24.
                lastIndex = offsetIndex / packetsPerRound * packetsPerRound;
                dataSize = packetsPerRound - (offsetIndex % packetsPerRound);
                Logger2.debug(TAG, "mLastIndex: " + lastIndex
                        + ", mOffsetIndex: " + offsetIndex
                        + ", send size: " + dataSize);
                Logger2.debug(TAG, "send: " + (lastIndex + offsetIndex % packetsPerRound + 1)
                        + " - " + (lastIndex + offsetIndex % packetsPerRound + dataSize));
                index = lastIndex + offsetIndex % packetsPerRound;
            }
        } else {
            Logger2.debug(TAG, "from start file");
            // A fresh start sends the first round beginning at lastIndex, which startUpgrade set
            // to 0.
            index = lastIndex;
        }

        sendSegments(index, dataSize, singleSendDelay);
    }

    private void onResendRequest(byte[] bytes) {
        // The failed indexes are 1-based within the current round, which is why 1 is subtracted
        // when they are mapped to a list index.
        ArrayList<Integer> failedIndexList = ByteUtil.parseFailedIndexes(bytes);

        Logger2.info(TAG, "band recv failed size: " + failedIndexList.size());

        if (failedIndexList.isEmpty()) {

            Logger2.debug(TAG, "last finish, all right: true, true");

            // A bitmap with no gaps means the round is complete, so the next round is sent, the
            // same way a complete ack moves forward.
            lastIndex += packetsPerRound;
            sendSegments(lastIndex, packetsPerRound, singleSendDelay);
        } else {

            if (breakPoint) {
                Logger2.debug(TAG, "last finish, all right: true, false");
            }

            for (int failedIndex : failedIndexList) {
                sendSegment(lastIndex + failedIndex - 1);
                Logger2.debug(TAG, "resend: " + (lastIndex + failedIndex));
            }
        }
        // This arms the ack timeout after the resends. On the no-gap path, the task that
        // sendSegments posted later removes this timeout and arms it again once its packets are
        // out.
        handler.postDelayed(timeoutRunnable, ackDelay);
    }


    /**
     * Per-upgrade state is cleared here, while sentFinished is only cleared once the device info
     * arrives. The listener is also cast to IRspListener, so it must implement both interfaces or
     * the cast throws ClassCastException.
     */
    public void startUpgrade(IOTAUpgradeListener listener) {
        ackDelay = maxAckDelay;
        segmentSize = 0;
        packetsPerRound = 0;
        lastIndex = 0;
        offsetIndex = 0;
        breakPoint = false;
        breakPointData = null;
        progress = 0;
        setStoppedByUser(false);
        this.listener = listener;
        // Reports 0% before any device traffic starts.
        this.listener.onUpgradeProgress(progress);
        fetchOtaInfo((IRspListener) listener);
    }


    public void setStoppedByUser(boolean stopped) {
        synchronized (stoppedByUser) {
            this.stoppedByUser = stopped;
        }
    }


    public boolean setOtaFile(byte[] fileBytes) {
        this.fileBytes = fileBytes;
        // Images of 80 bytes or fewer are refused because bytes 75 to 79 are copied out as the
        // file info sent with the start request.
        if (this.fileBytes.length <= 80) {
            Logger2.debug(TAG, "mFileBytes too short: " + this.fileBytes.length);
            this.fileBytes = null;
            return false;
        }

        fileInfo = Arrays.copyOfRange(this.fileBytes, 75, 80);
        boolean valid = OtaFileValidator.isValid(this.fileBytes);
        if (valid) {
            // The CRC16 of the whole image is stored big-endian and sent to the device in
            // startFileTransfer.
            short fileCrc = ByteUtil.crc16(this.fileBytes);
            fileCrcBytes = new byte[2];
            fileCrcBytes[0] = (byte)(fileCrc >>> 8);
            fileCrcBytes[1] = (byte)(fileCrc);
        } else {
            // A rejected image clears fileBytes, so fetchOtaInfo and startFileTransfer then report
            // error 10.
            this.fileBytes = null;
        }
        return valid;
    }

    /**
     * Called on every ack: the retry budget starts again and any pending timeout is cancelled, so
     * a late timeout cannot query the bitmap for a round that already finished.
     */
    public void reset() {
        retryCount = 0;
        handler.removeCallbacks(timeoutRunnable);
    }

    public void onPackageValidated(boolean success) {
        if (null != listener) {
            if (success) {
                listener.onUpgradeProgress(100);
                // Marks the run as ended by the user so that the disconnect after a successful
                // upgrade does not reach onFailed in timeoutRunnable.
                setStoppedByUser(true);
                listener.onSuccess(0);
            } else {
                listener.onFailed(9);
            }
        } else {
            Logger2.debug(TAG, "setPkgValid: mSentFileListener is null");
        }
    }

    public void onAckReceived(boolean complete) {
        synchronized (this) {

            reset();

            if(complete) {
                // A complete ack that arrives while a bitmap query is in flight is dropped. The
                // query's answer drives the next step, which stops lastIndex from moving forward
                // twice.
                if(!bmpQuerying) {
                    Logger2.debug(TAG, "recv complete ack, but querying bmp, do nothing...");
                    return;
                }

                lastIndex += packetsPerRound;

                // For example, totalSegments 7 and packetsPerRound 8 give lastIndex 8 and a raw
                // value of 114, which is clamped to 100. The listener only hears about a change in
                // value.
                int curprogress = lastIndex * 100 / totalSegments;
                if(curprogress > 100) {
                    Logger2.debug(TAG, ">100%, " + curprogress);
                    curprogress = 100;
                }
                if(progress != curprogress) {
                    progress = curprogress;
                    listener.onUpgradeProgress(progress);
                }

                // The next round is posted rather than sent inline, so it runs on the Handler
                // thread outside this lock.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        sendSegments(lastIndex, packetsPerRound, singleSendDelay);
                    }
                });
            } else {
                // A negative ack starts a bitmap query at once instead of waiting for the timeout,
                // and lets the resend path work out which packets to send again.
                retryCount = -1;
                handler.post(timeoutRunnable);
            }
        }
    }

}
