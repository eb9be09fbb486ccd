package jalveno.base.bluetoothdial.bluetoothcommunicationinbodydial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;

import jalveno.base.R;

/** What the three dial screens share: their sounds, the start question and plain messages. */
public class ClsCommonMethod {
    /** The sounds by number: 0 start, 1 done, 2 finish, 3 last. */
    private static final int[] SOUNDS = {R.raw.start, R.raw.done, R.raw.finish, R.raw.last};

    private final Activity mActivity;
    private final Context mContext;

    public ClsCommonMethod(Activity activity, Context context) {
        mActivity = activity;
        mContext = context;
    }

    /** Deletes the files under the app's cache folder, or under dir when one is given. */
    public void clearAppCache(File dir) {
        File root = dir != null ? dir : mContext.getCacheDir();
        if (root == null || !root.isDirectory())
            return;
        File[] children = root.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                clearAppCache(child);
            child.delete();
        }
    }

    /** Stops the player that is given and plays sound number index; returns the new player. */
    public MediaPlayer PlaySound(int index, MediaPlayer current) {
        if (current != null) {
            try {
                if (current.isPlaying())
                    current.stop();
                current.release();
            } catch (IllegalStateException e) {
                // already released
            }
        }
        MediaPlayer player = MediaPlayer.create(mContext, SOUNDS[index % SOUNDS.length]);
        if (player != null)
            player.start();
        return player;
    }

    /**
     * Asks, 100 ms later on the main thread, whether to start the measurement: No runs negative,
     * Yes runs positive. Nothing is asked while the sound plays.
     */
    public void ShowMsg(Handler handler, final MediaPlayer background, final DialogInterface.OnClickListener negative,
                        final DialogInterface.OnClickListener positive) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (background != null && background.isPlaying())
                            return;
                        if (mActivity.isFinishing())
                            return;
                        new AlertDialog.Builder(mContext)
                                .setMessage(R.string.quesstart2)
                                .setCancelable(false)
                                .setNegativeButton(R.string.alert_no, negative)
                                .setPositiveButton(R.string.alert_yes, positive)
                                .show();
                    }
                });
            }
        }, 100);
    }

    /** A message with one confirm button. */
    public void showCustomDialog(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing())
                    return;
                new AlertDialog.Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(R.string.alert_confirm, null)
                        .show();
            }
        });
    }
}
