/*
 * Draws a fixed 153 dp circular gauge: a light track over 270 degrees with coloured segments from
 * a GraphData list placed end to end, then a large centred value, a label above it, a divider
 * line, a unit line, and a clock icon with the date text. setData replaces the contents and
 * redraws. init converts the dp sizes to pixels and builds the arc rectangle once, and onDraw
 * resets the shared Paint via initPaint before each pass.
 */
package jalveno.challenge.ui.graph;

import jalveno.challenge.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class GraphMainMenu extends View {

	final int viewSizeWidthDP = 153;
	final int viewSizeHeightDP = 153;
	final int GraphWidthDP = 153;
	final int GraphHeightDP = 153;

	int viewSizeWidth = viewSizeWidthDP;
	int viewSizeHeight = viewSizeHeightDP;
	int GraphWidth = GraphWidthDP;
	int GraphHeight = GraphHeightDP;

	int outlineSize = 8;

	ArrayList<GraphData> datalist;

	final int GraphPercent = 270;
	final float startGraphPoint = 135;
	

	Paint p;
	RectF rectF;
	int baseColor = Color.parseColor("#BCDFFA");

	String strData = "0.0";
	String strKcal = "Kcal";
	String strDate = "21 Apr 2016";
	int startAngel = -90;

	public GraphMainMenu(Context context) {
		super(context);
		init();
	}

	public GraphMainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GraphMainMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setData(ArrayList<GraphData> listData,
							  String data,
							  String unit,
							  String date
	){

		// A null list keeps the current one, which starts as the empty list from init, so datalist
		// is never null in onDraw.
		if(listData != null){
			datalist = listData;
		}
		
		strData = data;
		strKcal = unit;
		strDate = date;
		invalidate();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getPixelFromDp(viewSizeWidthDP), getPixelFromDp(viewSizeHeightDP));
	}

	private void init(){
		viewSizeWidth = getPixelFromDp(viewSizeWidthDP);
		viewSizeHeight = getPixelFromDp(viewSizeHeightDP);
		GraphWidth = getPixelFromDp(GraphWidthDP);
		GraphHeight = getPixelFromDp(GraphHeightDP);
		outlineSize = getPixelFromDp(8);
		
		datalist  = new ArrayList<>();
		
		p = new Paint();
		p.setStrokeCap(Paint.Cap.ROUND);

		// Because the view and the graph are the same width, the horizontal centring term is zero
		// here, and only the half-stroke inset remains.
		rectF = new RectF(outlineSize/2+(viewSizeWidth - GraphWidth)/2, outlineSize/2, GraphWidth+outlineSize/2+(viewSizeWidth - GraphWidth)/2 - outlineSize, GraphWidth+outlineSize/2 - outlineSize);
	}

	private void initPaint(){
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(outlineSize);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(baseColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		initPaint();

		canvas.drawArc(rectF, startGraphPoint, GraphPercent, false, p);
		float gStart = startGraphPoint;
		float gMax = 0;

		for(int i = 0; i < datalist.size(); i ++){
			Log.e("", "listlistlistlistlistlist for : " + i);
			p.setColor(datalist.get(i).color);
			// Maps a percent onto the 270-degree track. For example, 50 becomes 135 degrees. Each
			// segment starts where the previous one ended.
			gMax = datalist.get(i).percent*270/100;
			canvas.drawArc(rectF, gStart, gMax, false, p);
			gStart += gMax;
		}

		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.parseColor("#3C4F5E"));
		p.setTextSize(getPixelFromDp(46));
		p.setTextAlign(Paint.Align.CENTER);
		// Subtracting the average of descent and ascent (ascent is negative) moves the baseline so
		// that the text is vertically centred on the circle's middle.
		canvas.drawText(strData, viewSizeWidth/2, (GraphWidth/2) - ((p.descent() + p.ascent()) / 2), p);

		
		p.setTextSize(getPixelFromDp(13));
		canvas.drawText(getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_you_can_eat), viewSizeWidth/2, (GraphWidth/2) - getPixelFromDp(23), p);
		

		// The divider needs a thinner stroke. initPaint restores the outline width on the next
		// draw.
		p.setStrokeWidth(getPixelFromDp(2));
		p.setColor(Color.parseColor("#CCCCCC"));
		canvas.drawLine(viewSizeWidth/2 - getPixelFromDp(40), (GraphWidth/2)+getPixelFromDp(23), viewSizeWidth/2 + getPixelFromDp(40), (GraphWidth/2)+getPixelFromDp(23), p);
		
		p.setTextSize(getPixelFromDp(15));
		p.setColor(Color.parseColor("#63727E"));
		canvas.drawText(strKcal, viewSizeWidth/2, (GraphWidth)-getPixelFromDp(32), p);

		// The resource is loaded again on every draw. The cast requires it to be a bitmap
		// drawable; otherwise it throws ClassCastException.
		Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.bodykeychallengeapp_mainmenu_clock)).getBitmap();
		// The icon is centred 24 dp left of centre and 20 dp above the bottom. The date below
		// starts 15 dp left of centre and is vertically centred on the same y, so it sits beside
		// the icon.
		drawCenterBitmap(canvas, bitmap, viewSizeWidth/2-getPixelFromDp(24), (GraphWidth)-getPixelFromDp(20));

		p.setTextSize(getPixelFromDp(8));
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(Color.parseColor("#63727E"));
		canvas.drawText(strDate, viewSizeWidth/2-getPixelFromDp(15), (GraphWidth)-getPixelFromDp(20) - ((p.descent() + p.ascent()) / 2), p);
		
	}


	private void drawCenterBitmap(Canvas canvas, Bitmap bitmap, int x, int y){
		canvas.drawBitmap(bitmap,x-bitmap.getWidth()/2,y-bitmap.getHeight()/2,p);
	}

	private int getPixelFromDp(float dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
