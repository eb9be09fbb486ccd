/*
 * Draws a fixed-size ring. setData stores a clamped percent and a colour and asks for a redraw;
 * onDraw paints the full grey track and then the coloured arc over it. init computes the size,
 * stroke width and arc bounds once from dp values, so the view is always 60 dp square whatever the
 * layout asks for.
 */
package jalveno.challenge.ui.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The small ring of the dashboard's steps, food and sleep figures: a grey 360 degree track with
 * the achieved percent drawn over it in the given colour, starting at the top.
 */
public class GraphMainDashSmall extends View {

	/**
	 * Fixed edge length; onMeasure ignores the parent's measure specs and uses this value.
	 */
	private final int viewSizeDP = 60;
	private int viewSize;
	private int outlineSize;

	private int percent = 0;
	private int color = Color.parseColor("#8DC63F");
	/**
	 * A mostly opaque light grey for the unfilled part of the track.
	 */
	private final int baseColor = Color.argb(230, 216, 220, 223);

	private Paint paint;
	private RectF rectF;

	public GraphMainDashSmall(Context context) {
		super(context);
		init();
	}

	public GraphMainDashSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphMainDashSmall(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		viewSize = getPixelFromDp(viewSizeDP);
		outlineSize = getPixelFromDp(5);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Inset by half the stroke, because the 5 dp stroke is centred on the oval and would
		// otherwise be clipped at the view's edges.
		rectF = new RectF(outlineSize / 2f, outlineSize / 2f, viewSize - outlineSize / 2f, viewSize - outlineSize / 2f);
	}

	/** percent: 0 to 100 (clamped); color: the colour of the achieved arc. */
	public void setData(int percent, int color) {
		this.percent = Math.max(0, Math.min(100, percent));
		this.color = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewSize, viewSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStrokeWidth(outlineSize);
		paint.setColor(baseColor);
		// -90 degrees is 12 o'clock, and sweep angles run clockwise.
		canvas.drawArc(rectF, -90, 360, false, paint);
		// At 0 percent only the grey track shows.
		if (percent > 0) {
			paint.setColor(color);
			// The sweep grows linearly: 25 percent sweeps 90 degrees and ends at 3 o'clock, and
			// 100 percent covers the whole track.
			canvas.drawArc(rectF, -90, percent * 360f / 100f, false, paint);
		}
	}

	private int getPixelFromDp(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
