/*
 * Checks the firmware upgrade run through MsgSdk against a connected watch. Each test loads an
 * image with setOTAFileBytes and starts the upgrade with a Listener that records every progress
 * value and the outcome. It runs the looper with Watch.until until the listener reports an end. It
 * then compares the bytes the watch put together with the image, or checks that nothing was sent.
 */
package band;

import com.jalvero.blesdk.command.ByteUtil;
import com.jalvero.blesdk.interfaces.IOTAUpgradeListener;
import com.jalvero.blesdk.interfaces.MsgSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import stubs.band.BandStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** OtaUpgradeManager through MsgSdk: a firmware image reaches the watch stand-in round by round. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgradeTest {

    @After
    public void detachStandIns() {
        Watch.detach();
    }

    /**
     * Fills the image from a fixed seed, so every run sends the same bytes, then writes a CRC16 of
     * all but the last two bytes there, high byte first. For length 3000 the CRC covers bytes 0 to
     * 2997, its high byte goes to 2998 and its low byte to 2999. For an invalid image the low byte
     * is CRC plus 1, so the trailer no longer matches.
     */
    private static byte[] image(int length, boolean valid) {
        byte[] file = new byte[length];
        new Random(7).nextBytes(file);
        short crc = ByteUtil.crc16(java.util.Arrays.copyOf(file, length - 2));
        file[length - 2] = (byte) (crc >>> 8);
        file[length - 1] = (byte) (valid ? crc : crc + 1);
        return file;
    }

    /**
     * The callbacks only store what they get, and the until conditions poll these fields to tell
     * when the upgrade has ended.
     */
    private static class Listener implements IOTAUpgradeListener {
        final List<Integer> progress = new ArrayList<>();
        Object success;
        Integer failure;

        @Override
        public void onUpgradeProgress(int value) {
            progress.add(value);
        }

        @Override
        public void onSuccess(Object object) {
            success = object;
        }

        @Override
        public void onFailed(int error) {
            failure = error;
        }
    }

    @Test
    public void firmwareReachesTheWatchWholeWithProgressTo100() {
        BandStandIn watch = Watch.connected();
        byte[] file = image(3000, true);
        assertTrue(MsgSdk.setOTAFileBytes(file));

        final Listener listener = new Listener();
        MsgSdk.startOTAUpgrade(listener);
        // The wait ends on success or failure alike, so a failed upgrade shows up in the assertion
        // below rather than as a timeout.
        Watch.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.success != null || listener.failure != null;
            }
        });

        assertEquals(null, listener.failure);
        assertArrayEquals(file, watch.firmwareImage());
        assertEquals(Integer.valueOf(0), listener.progress.get(0));
        assertEquals(Integer.valueOf(100), listener.progress.get(listener.progress.size() - 1));
        // More than three values means there were steps between the first 0 and the final 100.
        assertTrue(listener.progress.size() > 3);
    }

    @Test
    public void aLostSegmentIsSentAgainFromTheWatchBitmap() {
        // The watch loses segment 13 the first time it arrives. The image can only end up whole if
        // the upgrade sends that segment again after the watch reports what it holds.
        BandStandIn watch = Watch.connected().dropOtaSegmentOnce(13);
        byte[] file = image(3000, true);
        assertTrue(MsgSdk.setOTAFileBytes(file));

        final Listener listener = new Listener();
        MsgSdk.startOTAUpgrade(listener);
        Watch.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.success != null || listener.failure != null;
            }
        });

        assertEquals(null, listener.failure);
        assertArrayEquals(file, watch.firmwareImage());
    }

    @Test
    public void corruptImageIsRefusedAndAStartFailsWithoutSending() {
        BandStandIn watch = Watch.connected();
        // The CRC trailer doesn't match, so the bytes are refused.
        assertFalse(MsgSdk.setOTAFileBytes(image(3000, false)));

        final Listener listener = new Listener();
        // The upgrade is started anyway, after the refused load.
        MsgSdk.startOTAUpgrade(listener);
        Watch.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listener.failure != null;
            }
        });

        // The start fails with error 10, and the watch holds no image because nothing was sent.
        assertEquals(Integer.valueOf(10), listener.failure);
        assertEquals(null, watch.firmwareImage());
    }
}
