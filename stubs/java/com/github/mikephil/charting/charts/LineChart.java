/*
 * Stand-in for the MPAndroidChart library, which is not served here: a small working replacement
 * with only the members that the app calls, written from its callers.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * A line chart: it maps each data set's points into the view by the axes' ranges and draws the
 * lines (straight, stepped or curved), the filled area, the circles, the x labels and a marker at
 * each highlighted value. Without data it shows the no-data text.
 */
public class LineChart extends View {
    private static final float LABEL_AREA = 36f;

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    /**
     * The legend, the description and the right axis are kept only for callers to configure;
     * onDraw never draws them, and every point is placed by the left axis, unlike MPAndroidChart.
     */
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private IMarker mMarker;
    private Highlight[] mHighlights = new Highlight[0];
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private boolean mDrawGridBackground;
    private boolean mAutoScaleMinMax;
    /**
     * These touch flags and the auto-scale flag are stored but never read: this stub handles no
     * touches, so taps, drags and pinches neither highlight nor zoom as they do in MPAndroidChart.
     */
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mHighlightPerTap = true;
    private boolean mHighlightPerDrag = true;
    private boolean mTouchEnabled = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        mData = data;
        mHighlights = new Highlight[0];
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMax = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTap = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDrag = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Marks these values; a marker is drawn at each. Null clears them. */
    public void highlightValues(Highlight[] highlights) {
        mHighlights = highlights == null ? new Highlight[0] : highlights;
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mHighlights;
    }

    public boolean isEmpty() {
        return mData == null || mData.getEntryCount() == 0;
    }

    private float left() {
        return getPaddingLeft();
    }

    private float right() {
        return getWidth() - getPaddingRight();
    }

    private float top() {
        return getPaddingTop();
    }

    private float bottom() {
        float b = getHeight() - getPaddingBottom();
        return mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? b - LABEL_AREA : b;
    }

    /** Where a value is drawn, in view pixels. */
    public float[] getPixelForValues(float x, float y) {
        // MPAndroidChart's version takes an AxisDependency and returns an MPPointD; this one
        // always maps y by the left axis and returns an {x, y} array.
        float px = left() + (x - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum()) * (right() - left());
        float py = bottom() - (y - mAxisLeft.getAxisMinimum()) / (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum()) * (bottom() - top());
        return new float[]{px, py};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            if (mNoDataText != null && !mNoDataText.isEmpty()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mNoDataTextColor);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setTextSize(30f);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            }
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left(), top(), right(), bottom(), mPaint);
        }
        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawXAxis(canvas);
        drawMarkers(canvas);
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getValues();
        if (entries.isEmpty()) return;
        Path line = new Path();
        float[] first = getPixelForValues(entries.get(0).getX(), entries.get(0).getY());
        line.moveTo(first[0], first[1]);
        float[] prev = first;
        for (int i = 1; i < entries.size(); i++) {
            float[] p = getPixelForValues(entries.get(i).getX(), entries.get(i).getY());
            switch (set.getMode()) {
                case STEPPED:
                    line.lineTo(p[0], prev[1]);
                    line.lineTo(p[0], p[1]);
                    break;
                // Both curve modes use the horizontal form here, with control points at the
                // horizontal midpoint; MPAndroidChart bends CUBIC_BEZIER by the data set's cubic
                // intensity instead.
                case CUBIC_BEZIER:
                case HORIZONTAL_BEZIER:
                    float mid = (prev[0] + p[0]) / 2f;
                    line.cubicTo(mid, prev[1], mid, p[1], p[0], p[1]);
                    break;
                default:
                    line.lineTo(p[0], p[1]);
            }
            prev = p;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(prev[0], bottom());
            fill.lineTo(first[0], bottom());
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            mPaint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, mPaint);
            mPaint.setAlpha(255);
        }
        if (set.getLineWidth() > 0f) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth());
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);
        }
        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < entries.size(); i++) {
                float[] p = getPixelForValues(entries.get(i).getX(), entries.get(i).getY());
                mPaint.setColor(set.getCircleColor(i));
                canvas.drawCircle(p[0], p[1], set.getCircleRadius(), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(p[0], p[1], set.getCircleRadius() / 2f, mPaint);
                }
            }
        }
        if (set.isDrawValuesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(set.getValueTextSize());
            mPaint.setColor(set.getValueTextColor());
            for (Entry e : entries) {
                float[] p = getPixelForValues(e.getX(), e.getY());
                // Value labels go through the left axis formatter, not the data set's value
                // formatter as in MPAndroidChart.
                canvas.drawText(mAxisLeft.getFormattedLabel(e.getY()), p[0], p[1] - set.getCircleRadius() - 4f, mPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) return;
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(1f);
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(left(), bottom(), right(), bottom(), mPaint);
        }
        if (mXAxis.isDrawLabelsEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(22f);
            int count = mXAxis.getLabelCount();
            float min = mXAxis.getAxisMinimum();
            // Labels are always spread evenly from minimum to maximum, forced or not, and no grid
            // lines are drawn; MPAndroidChart rounds unforced intervals and draws grid lines.
            float step = (mXAxis.getAxisMaximum() - min) / (count - 1);
            for (int i = 0; i < count; i++) {
                float value = min + step * i;
                float x = getPixelForValues(value, 0)[0];
                canvas.drawText(mXAxis.getFormattedLabel(value), x, bottom() + LABEL_AREA - 8f, mPaint);
            }
        }
    }

    private void drawMarkers(Canvas canvas) {
        if (mMarker == null) return;
        for (Highlight h : mHighlights) {
            LineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null) continue;
            Entry found = null;
            for (Entry e : set.getValues()) {
                if (e.getX() == h.getX() && e.getY() == h.getY()) {
                    found = e;
                    break;
                }
            }
            if (found == null) continue;
            float[] p = getPixelForValues(found.getX(), found.getY());
            mMarker.refreshContent(found, h);
            mMarker.draw(canvas, p[0], p[1]);
        }
    }
}
