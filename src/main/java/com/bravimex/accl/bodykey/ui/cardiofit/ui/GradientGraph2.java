/*
 * Draws a heart-rate series as an animated line on a SurfaceView, and colors each part of the line
 * by the heart-rate zone its value falls in. A DrawThread is started from surfaceCreated, or from
 * setData once the surface exists. It scales the data to the surface, then draws one segment per
 * frame into an offscreen bitmap and copies that bitmap to the screen. The bitmap keeps earlier
 * segments, so the line grows from left to right. drawLine splits each segment into many short
 * sub-lines so the color can change partway along it.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravimex.accl.bodykey.ui.cardiofit.vo.HeartBeatModel;

import java.util.ArrayList;

public class GradientGraph2 extends SurfaceView implements SurfaceHolder.Callback {
    private int mHeight, mWidth;
    private SurfaceHolder mHolder;
    private ArrayList<Float> mData;
    private HeartBeatModel.Data mHeartBeatModel;
    private Paint mPaint;
    private float maxValue;
    private float perWidth;
    private float perHeight;

    private DrawThread mThread;
    private Bitmap mBitmap;

    /***
     * 每個心跳區域的臨界值
     */

    private float BPM_50 = 90;
    /**
     * These defaults hold until setData gets a non-null model, which replaces all six.
     */
    private float BPM_60 = 100;
    private float BPM_70 = 120;
    private float BPM_80 = 130;
    private float BPM_90 = 140;
    private float BPM_100 = 150;

    public GradientGraph2(Context context) {
        super(context);

        mHolder = getHolder();
        mHolder.addCallback(this);
        init();
        setFocusable(true);
    }

    public GradientGraph2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = getHolder();
        mHolder.addCallback(this);
        init();
        setFocusable(true);
    }


    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(3);
    }

    /**
     * 設定資料
     */
    public void setData(ArrayList<Float> data, HeartBeatModel.Data heartBeatModelObj) {
        this.mData = data;
        mHeartBeatModel = heartBeatModelObj;
        if (mHeartBeatModel != null) {
            // Float.parseFloat throws on a null or non-numeric zone string, so each of the six
            // fields must hold a number.
            BPM_50 = Float.parseFloat(mHeartBeatModel.HeartBeatP50Bpm);
            BPM_60 = Float.parseFloat(mHeartBeatModel.HeartBeatP60Bpm);
            BPM_70 = Float.parseFloat(mHeartBeatModel.HeartBeatP70Bpm);
            BPM_80 = Float.parseFloat(mHeartBeatModel.HeartBeatP80Bpm);
            BPM_90 = Float.parseFloat(mHeartBeatModel.HeartBeatP90Bpm);
            BPM_100 = Float.parseFloat(mHeartBeatModel.HeartBeatP100Bpm);
        }
        // invalidate does not start DrawThread again, so a surface that already exists gets a
        // new DrawThread here; otherwise drawing starts from surfaceCreated.
        if (mHolder.getSurface().isValid()) {
            mThread = new DrawThread();
            mThread.start();
        }
        invalidate();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Drawing runs once per surface creation. If mData is still null at that point, setData
        // starts the drawing when the data arrives.
        mThread = new DrawThread();
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public class DrawThread extends Thread {

        Canvas canvas;

        @Override
        public void run() {

            if (null != mData) {
                canvas = mHolder.lockCanvas();
                if (canvas == null) {
                    return;
                }
                mHeight = canvas.getHeight();
                mWidth = canvas.getWidth();

                Bitmap newb = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888); // 創建一個新的和SRC長度寬度一樣的位圖

                Canvas cv = new Canvas();

                cv.setBitmap(newb);

                // The white background is drawn into the bitmap only once. Later frames only add
                // line pieces on top, which keeps earlier segments visible.
                cv.drawColor(Color.WHITE);

                mBitmap = newb;
                // This first lock and post only reads the surface size; nothing is drawn on this
                // canvas.
                mHolder.unlockCanvasAndPost(canvas);

                //設置繪畫的X間隔
                perWidth = (float) mWidth / (mData.size() - 1);
                int size = mData.size();


                for (int i = 0; i < size; i++) {
                    if (i == 0) {
                        maxValue = mData.get(i);
                    } else {
                        maxValue = maxValue < mData.get(i) ? mData.get(i) : maxValue;
                    }
                }

                // Scales so the largest value reaches the top edge: a 600 px surface with a
                // maximum of 150 gives 4 px per unit, so 120 is drawn 480 px up from the bottom.
                perHeight = mHeight / (maxValue);
                // Each pass draws one more segment into the bitmap through cv and then shows the
                // whole bitmap, so frame i holds segments 0 to i.
                for (int i = 0; i < size - 1; i++) {
                    Canvas c = mHolder.lockCanvas();
                    if (c == null) {
                        return;
                    }
                    synchronized (mHolder) {
                        drawLine(cv, i, mData.get(i), mData.get(i + 1));
                        c.drawBitmap(mBitmap, 0, 0, null);

                    }
                    mHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    private void drawLine(Canvas c, int position, float startValue, float endValue) {
        int complte = 10;
        // The sub-line count grows with the data's peak, not with the segment's length: a maximum
        // of 150 gives 1500 sub-lines per segment.
        int point = Math.round(maxValue);
        int totalStep = point * complte;//總共產生幾條線
        float endY = endValue * perHeight;
        float startY = startValue * perHeight;
        float stepY = (endY - startY);//y值總共變化多少
        float covY = startY;
        float startX = position * perWidth; //X開始位置
        float stepX = perWidth;//X總共變化多少

        for (int i = 0; i < totalStep; i++) {
            //根據Y值決定顏色
            float currVertical = covY / perHeight;
            if (BPM_50 <= currVertical && currVertical < BPM_60) {
                mPaint.setColor(Color.parseColor("#dee226"));
            } else if (BPM_60 <= currVertical && currVertical < BPM_70) {
                mPaint.setColor(Color.parseColor("#ffcc00"));
            } else if (BPM_70 <= currVertical && currVertical < BPM_80) {
                mPaint.setColor(Color.parseColor("#ff9500"));
            } else if (BPM_80 <= currVertical && currVertical < BPM_90) {
                mPaint.setColor(Color.parseColor("#ff5900"));
            } else if (BPM_90 <= currVertical && currVertical <= BPM_100) {
                mPaint.setColor(Color.parseColor("#ee0000"));
            }
            // Values under BPM_50 reuse the lowest zone color and values over BPM_100 the highest,
            // so points outside the zone table still get a zone color.
            if (currVertical < BPM_50) {
                mPaint.setColor(Color.parseColor("#dee226"));
            }

            if (BPM_100 < currVertical) {
                mPaint.setColor(Color.parseColor("#ee0000"));
            }

            float mendX = (stepX / totalStep) + startX;
            float mendY = (stepY / totalStep) + covY;

            // Y is flipped as mHeight minus y because canvas y grows downward. Each sub-line
            // starts where the last one ended, so they join into one continuous segment.
            c.drawLine(startX, mHeight - covY, mendX, mHeight - mendY, mPaint);
            startX = mendX;
            covY = mendY;
        }
    }
}
