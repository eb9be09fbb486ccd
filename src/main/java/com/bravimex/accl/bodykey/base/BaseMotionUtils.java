/*
 * Shows an exercise's motion in an ImageView by cycling its pictures once a second on the main
 * thread, with a single shared instance used by every caller. setMotion stops any running cycle,
 * loads the picture list for the exercise code and shows the first picture at once, and the
 * runnable then schedules itself again only while the motion runs and has more than one picture.
 * pause stops the cycle and keeps the view; clear also drops the view, activity and pictures.
 */
package com.bravimex.accl.bodykey.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bravimex.accl.bodykey2019.R;

/**
 * Shows the motion of an easy training exercise (easy0001 to easy0012) in an ImageView: its two
 * pictures in turn, once a second; held exercises (plank, wall sit, hip bridge) have one picture.
 */
public class BaseMotionUtils {
    private static final long FRAME_MS = 1000;
    private static BaseMotionUtils instance;

    /**
     * Posts to the main looper, so picture changes always run on the UI thread whichever thread
     * starts the motion.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ImageView target;
    private int[] frames = new int[0];
    private int frame;
    private boolean running;

    /**
     * Advances to the next picture with wrap-around: with two pictures the index goes -1, 0, 1, 0,
     * 1 and so on. A one-picture exercise shows its picture once and is not rescheduled, and an
     * unknown code leaves the view's current image unchanged.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!running || target == null || frames.length == 0) return;
            frame = (frame + 1) % frames.length;
            target.setImageResource(frames[frame]);
            if (frames.length > 1) handler.postDelayed(this, FRAME_MS);
        }
    };

    /**
     * Lazily creates the single instance; synchronized so two threads asking at once cannot create
     * two.
     */
    public static synchronized BaseMotionUtils shared() {
        if (instance == null) instance = new BaseMotionUtils();
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /** Starts the motion of the exercise in the view, replacing any motion that was running. */
    public void setMotion(String exeCode, ImageView view) {
        // Pausing first removes a pending frame of the previous motion, so two cycles never run
        // against the same view.
        pause();
        target = view;
        frames = framesOf(exeCode);
        // Starts one before the first picture so the immediate run below shows picture 0.
        frame = -1;
        running = true;
        next.run();
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(next);
    }

    public void clear() {
        pause();
        target = null;
        activity = null;
        frames = new int[0];
    }

    /**
     * Maps each known code to its picture resources, two for moving exercises and one for held
     * ones; any other code, null included, gives an empty list.
     */
    static int[] framesOf(String exeCode) {
        if ("easy0001".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_benchpress_1, R.drawable.img_youngbodykey_easytraining_ic_benchpress_2};
        if ("easy0002".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_kettlebelling_1, R.drawable.img_youngbodykey_easytraining_ic_kettlebelling_2};
        if ("easy0003".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_shoulderpress_1, R.drawable.img_youngbodykey_easytraining_ic_shoulderpress_2};
        if ("easy0004".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_crunch_1, R.drawable.img_youngbodykey_easytraining_ic_crunch_2};
        if ("easy0005".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_plank};
        if ("easy0006".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_deadlift_1, R.drawable.img_youngbodykey_easytraining_ic_deadlift_2};
        if ("easy0007".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_squat_1, R.drawable.img_youngbodykey_easytraining_ic_squat_2};
        if ("easy0008".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_lunges_1, R.drawable.img_youngbodykey_easytraining_ic_lunges_2};
        if ("easy0009".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_wallsit};
        if ("easy0010".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_jumpingjacks_1, R.drawable.img_youngbodykey_easytraining_ic_jumpingjacks_2};
        if ("easy0011".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_burpee_1, R.drawable.img_youngbodykey_easytraining_ic_burpee_2};
        if ("easy0012".equals(exeCode)) return new int[]{R.drawable.img_youngbodykey_easytraining_ic_hipbridge};
        return new int[0];
    }
}
