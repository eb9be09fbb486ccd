/*
 * Draws a ring with an arc showing progress as a share of max, starting at the top and going
 * clockwise. Each setter redraws the view.
 */
package com.bravimex.accl.bodykey.ui.easytraining.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round progress bar: a grey ring with an arc for progress / max. */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 8 dp. The ring's box is shrunk by one stroke width and centred, so the
        // stroke stays inside the view: 200×100 px at density 2 gives a stroke of 16 and a box of
        // 84 px at left 58, top 8.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(229, 229, 229));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0, 150, 136));
        // Progress above max is capped at a full circle; 25 of 100 sweeps 90°, and a max of 0
        // draws no arc instead of dividing by zero.
        float sweep = max > 0 ? 360f * Math.min(progress, max) / max : 0;
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
