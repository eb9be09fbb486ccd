/*
 * Draws a heart-rate series as one red line on a plain View. setData stores the values and
 * replaces the six zone limits when a model is given, then calls invalidate so the framework runs
 * onDraw. onDraw rescales the data to the current canvas size and builds one Path through all the
 * points.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.bravimex.accl.bodykey.ui.cardiofit.vo.HeartBeatModel;

import java.util.ArrayList;

public class GradientGraph3 extends View {
    private int mHeight, mWidth;
    private ArrayList<Float> mData;
    private HeartBeatModel.Data mHeartBeatModel;
    private Paint mPaint;
    private float maxValue;
    private float perWidth;
    private float perHeight;


    /***
     * 每個心跳區域的臨界值
     */

    private float BPM_50 = 110;
    /**
     * These defaults hold until setData gets a non-null model; onDraw draws in one color and does
     * not read these limits.
     */
    private float BPM_60 = 131;
    private float BPM_70 = 153;
    private float BPM_80 = 175;
    private float BPM_90 = 197;
    private float BPM_100 = 219;

    public GradientGraph3(Context context) {
        super(context);
        init();
    }

    public GradientGraph3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }



    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
    }

    /**
     * 設定資料
     */
    public void setData(ArrayList<Float> data, HeartBeatModel.Data heartBeatModelObj) {
        this.mData = data;
        mHeartBeatModel = heartBeatModelObj;
        if (mHeartBeatModel != null) {
            BPM_50 = Float.parseFloat(mHeartBeatModel.HeartBeatP50Bpm);
            BPM_60 = Float.parseFloat(mHeartBeatModel.HeartBeatP60Bpm);
            BPM_70 = Float.parseFloat(mHeartBeatModel.HeartBeatP70Bpm);
            BPM_80 = Float.parseFloat(mHeartBeatModel.HeartBeatP80Bpm);
            BPM_90 = Float.parseFloat(mHeartBeatModel.HeartBeatP90Bpm);
            BPM_100 = Float.parseFloat(mHeartBeatModel.HeartBeatP100Bpm);
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mData) {
            mHeight = canvas.getHeight();
            mWidth = canvas.getWidth();
            // There is one interval fewer than there are values: 1000 px and 11 values give 100 px
            // per step, which puts the last point on the right edge.
            perWidth = (float) mWidth / (mData.size() - 1);
            int size = mData.size();
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    maxValue = mData.get(i);
                } else {
                    maxValue = maxValue < mData.get(i) ? mData.get(i) : maxValue;
                }
            }
            // The largest value maps to the top edge; a height of 600 px with a peak of 150 gives
            // 4 px per unit.
            perHeight = mHeight / (maxValue);

            Path path = new Path();
            path.reset();

            for (int i = 0; i < size - 1; i++) {
                float startValue = mData.get(i);
                float endValue = mData.get(i + 1);

                float startX = i * perWidth;
                float startY = startValue * perHeight;

                float endX = (i + 1) * perWidth;
                float endY = endValue * perHeight;

                // The path has to start at the first point before any curve is added; otherwise it
                // would begin at the origin.
                if (i == 0) {
                    path.moveTo(startX, mHeight - startY);
                }
                // The control point equals the segment's start, so each quadratic piece lies on
                // the straight line between its two points and the path forms a polyline.
                path.quadTo(startX, mHeight - startY, endX, mHeight - endY);
            }
            canvas.drawPath(path, mPaint);
        }
    }


    /**
     * Draws one straight segment with the same scaling as onDraw, so it depends on the perWidth,
     * perHeight and mHeight set by the last onDraw.
     */
    private void drawLine(Canvas c, int position, float startValue, float endValue) {
        float startX = perWidth * position; //X開始位置
        float endX = perWidth * (position + 1);//X結束位置
        float endY = perHeight * endValue;
        float startY = perHeight * startValue;


        c.drawLine(startX, mHeight - startY, endX, mHeight - endY, mPaint);
    }
}
