package com.jalvero.blesdk.ota;

/**
 * The watch's answer to the OTA info query: how many segments it takes per round and their size.
 */
public class OtaInfo {
    private final int packetsPerRound;
    private final int segmentSize;

    public OtaInfo(int packetsPerRound, int segmentSize) {
        this.packetsPerRound = packetsPerRound;
        this.segmentSize = segmentSize;
    }

    public int getPacketsPerRound() {
        return packetsPerRound;
    }

    public int getSegmentSize() {
        return segmentSize;
    }

    @Override
    public String toString() {
        return "OtaInfo{packetsPerRound=" + packetsPerRound + ", segmentSize=" + segmentSize + "}";
    }
}
