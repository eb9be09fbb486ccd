/*
 * TextView that can draw its text with an outline. When the textStroke attribute is true, onDraw
 * first draws the text in stroke style, using the configured width and colour. It then restores
 * fill style and the saved colours and draws again on top, so the fill sits inside the outline.
 * Only constructors given an AttributeSet read these settings; the one-argument constructor leaves
 * the outline off.
 */
package com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.bravimex.accl.bodykey2019.R;

public class OutlineTextView extends AppCompatTextView {

    private boolean stroke = false;
    private float strokeWidth = 0.0f;
    private int strokeColor;

    public OutlineTextView(Context context) {
        super(context);
    }
    public OutlineTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }
    public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OutlineTextView);
        stroke = a.getBoolean(R.styleable.OutlineTextView_textStroke, false);
        strokeWidth = a.getFloat(R.styleable.OutlineTextView_textStrokeWidth, 0.0f);
        // Defaults are white and width 0; a zero stroke width makes Paint draw a hairline.
        strokeColor = a.getColor(R.styleable.OutlineTextView_textStrokeColor, Color.WHITE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stroke) {
            // Saved before setTextColor replaces the colours, so the full state list can be
            // restored after the outline pass.
            ColorStateList states = getTextColors();
            getPaint().setStyle(Paint.Style.STROKE);
            getPaint().setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);

            super.onDraw(canvas);

            getPaint().setStyle(Paint.Style.FILL);
            setTextColor(states);
        }

        // With the outline on, this second draw paints the normal fill over the stroke; with it
        // off, it is the only draw.
        super.onDraw(canvas);
    }

    @Override
    public boolean callOnClick() {
        return super.callOnClick();
    }

}
