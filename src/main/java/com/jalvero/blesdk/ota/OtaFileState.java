package com.jalvero.blesdk.ota;

import com.jalvero.blesdk.command.HexUtil;

/**
 * The watch's state of the file transfer: the bytes it already holds and the bitmap of its
 * current round.
 */
public class OtaFileState {
    private final int offset;
    private final byte[] bitmap;

    public OtaFileState(int offset, byte[] bitmap) {
        this.offset = offset;
        this.bitmap = bitmap;
    }

    public int getOffset() {
        return offset;
    }

    public byte[] getBitmap() {
        return bitmap;
    }

    @Override
    public String toString() {
        return "OtaFileState{offset=" + offset + ", bitmap=" + HexUtil.bytesToHex(bitmap) + "}";
    }
}
