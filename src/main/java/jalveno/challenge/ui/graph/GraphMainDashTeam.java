/*
 * Draws a fixed-size circular gauge: a base-colour 270-degree track that opens at the bottom, up
 * to four member segments laid end to end by achievement rate, an optional thinner inner ring that
 * splits graphList by each entry's share of its total, a value text block in the centre, and a
 * name with a circle-cropped icon near the bottom. Callers supply content through setData, setIcon
 * and the plain setters; setData and setIcon trigger a redraw, while the plain setters only show
 * on the next draw. init converts every dp size to pixels once and builds both arc rectangles.
 * onDraw reuses one shared Paint and resets it through initPaint at the start of each pass.
 */
package jalveno.challenge.ui.graph;

import jalveno.challenge.base.vo.ChallengeInfoMemberVO;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class GraphMainDashTeam extends View {


	private final int viewSizeWidthDP = 175;
	private final int viewSizeHeightDP = 175;
	private final int GraphWidthDP = 170;
	private final int GraphHeightDP = 170;
	private final int ProfileSizeDP = 38;

	/**
	 * These start out holding the raw dp numbers, and init replaces them with pixel values before
	 * any drawing happens.
	 */
	private int viewSizeWidth = viewSizeWidthDP;
	private int viewSizeHeight = viewSizeHeightDP;
	private int GraphWidth = GraphWidthDP;
	private int GraphHeight = GraphHeightDP;
	private int ProfileSize = ProfileSizeDP;

	private int outlineSize = 5;

	private ArrayList<Integer> graphList;
	private ArrayList<ChallengeInfoMemberVO> alMemberList;

	/**
	 * Sweep of the full track in degrees. Starting at 135 degrees (Canvas angles run clockwise
	 * from 3 o'clock) puts the 90-degree gap at the bottom.
	 */
	private final int GraphPercent = 270;
	private final float startGraphPoint = 135;

	private Paint paint;
	private RectF rectF;
	private RectF rectF2;

	private int baseColor = Color.argb(230, 216, 220, 223);
	private int oneColor = Color.WHITE;

	private String strData = "-";
	private String strKg = "";
	private String strName = "";
	private String strSub = "";
	private Bitmap bmpIcon;
	private int strNameColor;

	public GraphMainDashTeam(Context context) {
		super(context);
		init();
	}

	public GraphMainDashTeam(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphMainDashTeam(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setData(ArrayList<ChallengeInfoMemberVO> ml,
							  String data,
							  String kg,
							  String name,
							  Bitmap icon
	){
		setData(ml, data, kg, name, icon, Color.WHITE);

	}

	public void setData(ArrayList<ChallengeInfoMemberVO> ml,
						String data,
						String kg,
						String name,
						Bitmap icon,
						int color
	){
		alMemberList = ml;

		strData = data;
		strKg = kg;
		strName = name;
		bmpIcon = icon;
		oneColor = color;
		invalidate();
	}

	public void setIcon(Bitmap icon){
		bmpIcon = icon;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored, so the view is always 175x175 dp whatever the layout asks
		// for.
		setMeasuredDimension(getPixelFromDp(viewSizeWidthDP), getPixelFromDp(viewSizeHeightDP));
	}

	private void init(){
		// Each constructor runs this, so the pixel sizes exist before the first onMeasure or
		// onDraw.
		viewSizeWidth = getPixelFromDp(viewSizeWidthDP);
		viewSizeHeight = getPixelFromDp(viewSizeHeightDP);
		GraphWidth = getPixelFromDp(GraphWidthDP);
		GraphHeight = getPixelFromDp(GraphHeightDP);
		ProfileSize = getPixelFromDp(ProfileSizeDP);
		outlineSize = getPixelFromDp(8);
		alMemberList = new ArrayList<>();

		paint = new Paint();
		paint.setStrokeCap(Paint.Cap.ROUND);

		// Each edge is inset by half the stroke width so the thick stroke stays inside the graph
		// square, and the square is centred horizontally within the wider view. The values are
		// ints, so the halves truncate.
		rectF = new RectF(outlineSize/2+(viewSizeWidth - GraphWidth)/2, outlineSize/2, GraphWidth+outlineSize/2+(viewSizeWidth - GraphWidth)/2 - outlineSize, GraphWidth+outlineSize/2 - outlineSize);
		// Same as rectF but pulled in a further 20 px on every side, giving the inner ring. The 20
		// is raw pixels, not dp.
		rectF2 = new RectF(20+outlineSize/2+(viewSizeWidth - GraphWidth)/2, 20+outlineSize/2, GraphWidth+outlineSize/2+(viewSizeWidth - GraphWidth)/2 - outlineSize - 20, GraphWidth+outlineSize/2 - outlineSize - 20);
	}

	/**
	 * Unlike setData, this and the two setters below do not call invalidate, so the new value
	 * appears only when something else triggers a redraw.
	 */
	public void setStrSub(String strSub) {
		this.strSub = strSub;
	}

	public void setGraphList(ArrayList<Integer> graphList) {
		this.graphList = graphList;
	}

	public void setStrNameColor(int strNameColor) {
		this.strNameColor = strNameColor;
	}

	/**
	 * The text steps in onDraw switch the paint to FILL and change its alignment, so this puts the
	 * stroke state back before each pass draws arcs.
	 */
	private void initPaint(){
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(outlineSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(baseColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		initPaint();
		canvas.drawArc(rectF, startGraphPoint, GraphPercent, false, paint);
		float gStart = startGraphPoint;
		float gMax = 0;
		paint.setStrokeWidth(outlineSize);

		if(alMemberList != null) {
			// 최대 4개까지만
			int size = alMemberList.size();
			// getColor has distinct colours only for indexes 0 to 3.
			if(size > 4) size = 4;

			for (int i = 0; i < size; i++) {
				// Color.WHITE means "use the per-member palette", so white can't be forced as the
				// single color.
				if(oneColor != Color.WHITE){
					paint.setColor(oneColor);
				}else {
					paint.setColor(getColor(i));
				}
				// Converts a percentage into degrees of the 270 track, rounded to two decimals.
				// For example, a rate of 33.333 gives 89.9999, which becomes 8999.99, rounds to
				// 9000 and ends as 90.00 degrees.
				gMax = (float) ((Math.round(alMemberList.get(i).getAchievementRate() * 270f / 100f*100)*1.00)/100.00);
				if(gMax > 0) {
					canvas.drawArc(rectF, gStart, gMax, false, paint);
				}
				// The next segment starts where this one ended, so the segments stack along the
				// track. A zero segment is not drawn, but its value is still added here.
				gStart += gMax;

			}

		}

		if(graphList != null) {
			// Raw 6 px, not converted from dp, so this ring gets relatively thinner on denser
			// screens.
			paint.setStrokeWidth(6);
			gStart = 134;
			gMax = 0;
			int total = 0;

			for (int i = 0; i < graphList.size(); i++) {
				total += graphList.get(i);
			}

			// Skips the ring when the entries sum to zero, which would otherwise divide by zero.
			if(total != 0) {
				for (int i = 0; i < graphList.size(); i++) {
					paint.setColor(getColor2(i));
					// The share is an integer percent because the division is integer division,
					// and it is then scaled to 275 degrees. For entries 1 and 2 (total 3), this
					// gives 33 and 66 percent, so the arcs are 90.75 and 181.5 degrees.
					gMax = (graphList.get(i) * 100 / total) * 275f / 100f;
					canvas.drawArc(rectF2, gStart, gMax, false, paint);
					gStart += gMax;
				}
			}
		}

		paint.setStrokeWidth(outlineSize);
		// With a sub-label, the value and label are centred one above the other. Without one, the
		// value is right-aligned and the unit left-aligned at the same x, 25 dp right of centre,
		// so the two meet at that point.
		if(!"".equals(strSub)) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#3C4F5E"));
			paint.setTextSize(getPixelFromDp(30));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(strData, viewSizeWidth / 2, (GraphWidth / 2), paint);

			paint.setColor(Color.parseColor("#727272"));
			paint.setTextSize(getPixelFromDp(12));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(strSub, viewSizeWidth / 2, (GraphWidth / 2) + getPixelFromDp(14), paint);

			paint.setColor(Color.parseColor("#3C4F5E"));
		}else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#3C4F5E"));
			paint.setTextSize(getPixelFromDp(30));
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(strData, viewSizeWidth / 2 + getPixelFromDp(25), (GraphWidth / 2), paint);

			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(getPixelFromDp(20));
			canvas.drawText(strKg, viewSizeWidth / 2 + getPixelFromDp(25), (GraphWidth / 2), paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);

		paint.setTextSize(getPixelFromDp(11));

		// strNameColor is used as a palette index, not as a colour. The default 0 and any value
		// outside 1 to 3 give yellow.
		paint.setColor(getColor2(strNameColor));
		// cropCircle returns an empty transparent square when there is no icon, so
		// drawCenterBitmap always receives a bitmap.
		Bitmap bitmap = cropCircle(bmpIcon);

		canvas.drawText(strName, viewSizeWidth / 2, (GraphWidth +getPixelFromDp(1)), paint);
		drawCenterBitmap(canvas, bitmap, viewSizeWidth / 2, (GraphWidth -getPixelFromDp(30)));


	}


	private int getColor(int index){
		int retColor = Color.rgb(141, 198, 63); // 녹색
		switch (index){
			case 1 :
				retColor = Color.rgb(248, 177, 71); // 오렌지
				break;
			case 2 :
				retColor = Color.rgb(37, 197, 193); //하늘색
				break;
			case 3 :
				retColor = Color.rgb(206, 62, 206); //보라색
				break;
		}
		return retColor;
	}

	private int getColor2(int index){
		int retColor = Color.rgb(255, 213, 15); // 노란색
		switch (index){
			case 1 :
				retColor = Color.rgb(141, 198, 63); // 녹색
				break;
			case 2 :
				retColor = Color.rgb(244, 67, 54); //빨간색
				break;
			case 3 :
				retColor = Color.rgb(37, 197, 193); //하늘색
				break;
		}
		return retColor;
	}

	/**
	 * Draws an opaque circle as a mask. SRC_IN then keeps the source pixels only where the mask
	 * is, so the source is stretched to fill the ProfileSize square (its aspect ratio is not kept)
	 * and clipped to the circle. A new bitmap is allocated on every call.
	 */
	public Bitmap cropCircle(Bitmap bitmap) {

		// set up destination bitmap
		Bitmap dest = Bitmap.createBitmap(ProfileSize, ProfileSize, Bitmap.Config.ARGB_8888);

		if(bitmap == null){
			return dest;
		}

		// draw bitmap to canvas
		Canvas canvas = new Canvas(dest);
		Paint paint = new Paint();
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dst = new Rect(0, 0, ProfileSize, ProfileSize);

		paint.setAntiAlias(true);

		// fill canvas with mask - the circle
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(ProfileSize/2, ProfileSize/2, ProfileSize /2, paint);

		// replace mask with bitmap
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		return dest;
	}

	private void drawCenterBitmap(Canvas canvas, Bitmap bitmap, int x, int y){
		canvas.drawBitmap(bitmap,x-bitmap.getWidth()/2,y-bitmap.getHeight()/2,paint);
	}

	private int getPixelFromDp(float dp){
		// The cast truncates. For example, 175 dp at density 2.625 gives 459.375, which becomes
		// 459 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
