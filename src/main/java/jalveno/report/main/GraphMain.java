/*
 * Draws a percentage ring. setData clamps the value, stores the colour and asks for a redraw.
 * onDraw then paints a full light-grey ring, then an arc in the stored colour starting at the top
 * and covering that share of the circle. Last it writes the number with a percent sign in the
 * centre. onMeasure takes the offered width and a fixed height, so the ring's diameter is set by
 * the smaller of the two.
 */
package jalveno.report.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The report's ring: the share of burned energy in burned plus eaten, as an arc of the given
 * colour over a grey ring, with the percentage in the middle.
 */
public class GraphMain extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int percent;
    private int color = Color.GRAY;

    public GraphMain(Context context) {
        super(context);
    }

    public GraphMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int percent, int color) {
        // Clamping keeps the arc within one turn: 130 becomes 100 and -5 becomes 0.
        this.percent = Math.max(0, Math.min(100, percent));
        this.color = color;
        invalidate();
    }

    public int getPercent() {
        return percent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 160 dp in pixels, so at density 2 the view is 320 px high.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        // A width of 0, as an unspecified spec gives, falls back to the same 160 dp, making the
        // view square.
        setMeasuredDimension(width > 0 ? width : size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 16 * getResources().getDisplayMetrics().density;
        // The stroke is subtracted so half the stroke on each side stays inside the view: a 320 px
        // high view at density 2 has a 32 px stroke and a 288 px diameter.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(229, 229, 229));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(color);
        // The angle -90 is twelve o'clock, and a positive sweep runs clockwise, so 25 percent
        // sweeps 90 degrees to three o'clock.
        canvas.drawArc(oval, -90, 360f * percent / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 5f);
        paint.setColor(Color.DKGRAY);
        // The baseline is moved down by size/14 so the text, drawn above its baseline, sits about
        // in the middle of the ring.
        canvas.drawText(percent + "%", getWidth() / 2f, getHeight() / 2f + size / 14f, paint);
    }
}
