/*
 * Draws a month of daily values as a dot-and-line chart against a goal, at a fixed pixel size
 * passed to the constructor. The constructor finds the first and last days with positive values.
 * searchMaxMin then picks the indexes of the highest and lowest nonzero values, and
 * makeMaxMinValue sets the top of the scale to 1.2 times the goal. onDraw paints the frame, goal
 * line and day ticks first, then points and connecting lines, then value and day labels, all
 * placed vertically by getYPosition within the upper three quarters of the height.
 */
package jalveno.report.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * ViewConstructor is suppressed because the only constructor takes chart data, so this view is
 * built in code rather than inflated from XML.
 */
@SuppressLint({ "ViewConstructor", "SimpleDateFormat" })
public class ClsLineGraph extends View {

	private DisplayMetrics metrics;
	private float fpixels;
	// dMinValue is not assigned anywhere here, so the bottom of the scale stays 0.0.
	private double dMaxValue, dMinValue;
	
	private float width, height;
	private double[] numerical;
	private int[] month, day;
	// startCnt and endCnt are day indexes; max and min are the indexes of the extreme values, not
	// the values themselves.
	private int startCnt = 0, endCnt = 0, max = 0;
	private int min; 
	private int lastDay;
	private boolean isIntGraph = false;
	private float interval, offset;
	private float goal;
	public ClsLineGraph(Context context, float width, float height, double[] numerical, int[] month, int[] day, int lastDay, float goal, boolean isIntGraph){
		super(context);
		
		this.width = width;
		this.height = height;
		this.numerical = numerical;
		this.month = month;
		this.day = day;
		this.min = 1;
		this.max = 1;
		this.lastDay = lastDay;
		// 31 day slots share 95% of the width, so width 620 gives 19 px per day; offset is the
		// tick length below the baseline, so height 400 gives 25.
		this.interval = (float)(width*0.95)/31;
		this.offset = (float)((height*0.25)/4);
		this.goal = goal;
		this.isIntGraph = isIntGraph;
		
		// startCnt: index of the first day with a value
		for(int i=0; i<numerical.length-1; i++) {
			if(numerical[i]<=0) startCnt++;
			else break;
		}
		// endCnt: index of the last day with a value
		for(int j=(numerical.length-1); j>=0; j--) {
			if((numerical[j]<=0) && (j>0)) endCnt++;
			else {
				endCnt = (numerical.length-1)-endCnt;
				break;
			}
		}
		this.searchMaxMin();
	}
	private void searchMaxMin() {
		// The scan covers startCnt through endCnt inclusive, but when endCnt exceeds 30 it stops
		// at index 29.
		int lastDay = this.endCnt;
		if(lastDay>30) { lastDay = 30; }
		else lastDay = lastDay+1;
		double mval = 0.0;
		double imin = 99999.0;
		for(int i=this.startCnt; i<lastDay; i++) {
			// Zero days are skipped, and strict comparisons keep the first index on ties; if no
			// nonzero value is found, max and min stay 1.
			if(this.numerical[i]!=0) {
				if(this.numerical[i]>mval) {
					this.max = i;
					mval = this.numerical[i];
				}
				if(this.numerical[i]<imin) {
					this.min = i;
					imin = this.numerical[i];
				}				
			}
		}
		this.makeMaxMinValue();
	}
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas){
		// Density is read on every draw, and the stroke is 1 dp wide.
		this.metrics = this.getContext().getResources().getDisplayMetrics();
		this.fpixels = metrics.density*1;
		Paint draw = new Paint(Paint.ANTI_ALIAS_FLAG);
		draw.setStrokeWidth(this.fpixels);
		canvas.drawColor(Color.WHITE);
		// An exception in any step silently skips the steps after it.
		try{
			this.drawFrame(canvas, draw);
			this.drawGraph(canvas, draw);
			this.drawText(canvas, draw);
		}catch(Exception e){}
	}
	protected void drawFrame(Canvas canvas, Paint draw){
		// The goal line uses the chart band, 0.75 of the height: with height 400 the band is 300
		// and the goal lands at 50+200×0.2/1.2, about 83 px from the top.
		float gy = this.getYPosition(true, this.goal, (float)((height*0.25)*3));
		draw.setColor(Color.rgb(229, 229, 229));
		canvas.drawLine(0+(float)(width*0.025), gy, width-(float)(width*0.01), gy, draw);
		
		draw.setColor(Color.rgb(175, 175, 175));
		canvas.drawLine(0, (float)((this.height*0.25)*3), width-(float)(width*0.01), (float)((this.height*0.25)*3), draw);
		canvas.drawLine((float)(width*0.025), 0, (float)(width*0.025), (float)((height*0.25)*3), draw);
		// Day i sits one slot right of the axis, at x = 2.5% of width + interval×(i+1); days 0, 7,
		// 14 and so on get a full tick, the others a half tick.
		for(int i=0; i<this.lastDay; i++){
			if(i%7==0) {
				canvas.drawLine((float)(width*0.025)+(this.interval*(i+1)), (float)((this.height*0.25)*3), (float)(width*0.025)+(this.interval*(i+1)), (float)(this.height*0.25*3.0+this.offset), draw);
			} else {
				canvas.drawLine((float)(width*0.025)+(this.interval*(i+1)), (float)((this.height*0.25)*3), (float)(width*0.025)+(this.interval*(i+1)), (float)(this.height*0.25*3.0+this.offset/2.0f), draw);
			}
		}
		this.drawTriangle(canvas, draw);
	}
	// Draws a right-pointing marker left of the axis at goal height; its tip stops gap short of
	// the axis, and its base, size further left, spans size plus 2×gap vertically.
	private void drawTriangle(Canvas canvas, Paint draw) {
		float gy = this.getYPosition(true, this.goal, (float)((height*0.25)*3));
		float size = (float)(width*0.025);
		float gap = (float)(width*0.025)/8;
		float halfSize = size/2.0f;
		Path path = new Path();
		path.moveTo(((float)(width*0.025) - gap), gy);
		path.lineTo(((float)(width*0.025) - gap - (size)), gy-halfSize-gap);
		path.lineTo(((float)(width*0.025) - gap - (size)), gy+halfSize+gap);
		path.lineTo(((float)(width*0.025) - gap), gy);
		path.close();
		canvas.drawPath(path, draw);
	}
	protected void drawGraph(Canvas canvas, Paint draw){	
		draw.setColor(Color.rgb(0, 0, 0));
		// toX is how many slots back the previous positive day lies; at each positive day the
		// point drawn is that earlier day (i-toX), so the day at endCnt gets its own circle below.
		int toX = 1;
		float chartY = (float)((this.height*0.25)*3);
		int vCnt = 0;

		for(int i=(this.startCnt+1); i<(this.endCnt+1); i++) {
			if((this.numerical[i]<=0) && (i!=(this.endCnt+1))) {
				toX++;
			}
			else {
				// When the start day itself holds zero, toX=0 makes the first point the current
				// day instead of looking back.
				if((this.numerical[this.startCnt]==0)&&(vCnt==0)) toX = 0;

				if(this.numerical[i-toX]>this.goal) ;
				else ;
				canvas.drawCircle(((float)(width*0.025)+(this.interval*((i+1)-toX))), this.getYPosition(true, this.numerical[i-toX], chartY), this.fpixels*2, draw);
				vCnt++;
				toX = 1;
			}
			if(i==this.endCnt) {
				if(this.numerical[this.endCnt]>this.goal) ;
				
				else ; 
				
				canvas.drawCircle(((float)(width*0.025)+(this.interval*(i+1))), this.getYPosition(true, this.numerical[this.endCnt], chartY), this.fpixels*2, draw);
			}
		}
		// With a single positive day the loop above never runs, so that lone point is drawn here.
		if(((this.startCnt-this.endCnt)==0) && (this.numerical[this.startCnt]>0)){
			if(this.numerical[this.startCnt]>this.goal) ;
			else ;			
			canvas.drawCircle(((float)(width*0.025)+(this.interval*(this.startCnt+1))), this.getYPosition(true, this.numerical[this.startCnt], chartY), this.fpixels*2, draw);
		}
		
		toX = 1;
		int hCnt = 0;
		// Each positive day is joined to the previous positive one, bridging empty days: with
		// values at indexes 2 and 5 and zeros at 3 and 4, toX reaches 3 at i=5 and the line runs
		// from slot 2 to slot 5.
		for(int i=(this.startCnt+1); i<(this.endCnt+1); i++) {
			if(this.numerical[i]<=0) {
				toX++;
			} else {
				if((this.numerical[this.startCnt]==0)&&(hCnt==0)) toX = 0;
				
				if(this.numerical[i-toX]>this.goal) ;
				else ;
				
				if(this.numerical[i]>this.goal) ;
				else ;

				canvas.drawLine((float)(width*0.025)+(this.interval*((i+1)-toX)), this.getYPosition(true, this.numerical[i-toX], chartY),
						(float)(width*0.025)+(this.interval*(i+1)), this.getYPosition(true, this.numerical[i], chartY), draw);
				hCnt++;
				toX = 1;
			}
		}
	}
	protected void drawText(Canvas canvas, Paint draw){
		// Text is 8 dp, and labels above points are raised by half the text size.
		float textSize = metrics.density*8;
		draw.setColor(Color.rgb(0, 0, 0));
		draw.setTextSize(textSize);
		draw.setTextAlign(Paint.Align.CENTER);
		float textY = (float)((height*0.25)*3);
		// The start value is labelled only when it is neither the max nor the min, and the max is
		// not one or two slots after it, keeping it clear of the max label.
		if(this.startCnt==max) {}
		else if((this.startCnt==this.min) || ((this.startCnt+2)==max) || ((this.startCnt+1)==max)) {}
		else {
			if(0<this.numerical[this.startCnt]) {
				if(this.isIntGraph) canvas.drawText(String.valueOf(Double.valueOf(this.numerical[this.startCnt]).intValue()), (float)(width*0.025)+(this.interval*(this.startCnt+1)), this.getYPosition(true, this.numerical[this.startCnt], textY)-((draw.getTextSize()/2.0f)), draw);
				else canvas.drawText(this.numerical[this.startCnt]+"", (float)(width*0.025)+(this.interval*(this.startCnt+1)), this.getYPosition(true, this.numerical[this.startCnt], textY)-((draw.getTextSize()/2.0f)), draw);
			}
		}
		
		
		// Right alignment at slot 30 keeps the label inside the view; the end label is skipped on
		// mirrored rules, when the max sits one or two slots before it.
		if(this.endCnt==30) draw.setTextAlign(Paint.Align.RIGHT);
		else draw.setTextAlign(Paint.Align.CENTER);
		if(this.endCnt==max) {}
		else if((this.endCnt==this.min) || ((this.endCnt-2)==max) || ((this.endCnt-1)==max)) {}
		else {
			if(0<this.numerical[this.endCnt]) {
				if(this.isIntGraph) canvas.drawText(String.valueOf(Double.valueOf(this.numerical[this.endCnt]).intValue()), (float)(width*0.025)+(this.interval*(this.endCnt+1)), this.getYPosition(true, this.numerical[this.endCnt], textY)-((draw.getTextSize()/2.0f)), draw);
				else canvas.drawText(this.numerical[this.endCnt]+"", (float)(width*0.025)+(this.interval*(this.endCnt+1)), this.getYPosition(true, this.numerical[this.endCnt], textY)-((draw.getTextSize()/2.0f)), draw);
			}
		}
		
		if(this.max==30) draw.setTextAlign(Paint.Align.RIGHT);
		else draw.setTextAlign(Paint.Align.CENTER);
		// The max value is labelled above its point whenever it is positive.
		if(0<this.numerical[this.max]) {
			if(this.isIntGraph) canvas.drawText(String.valueOf(Double.valueOf(this.numerical[this.max]).intValue()), (float)(width*0.025)+(this.interval*(this.max+1)), this.getYPosition(true, this.numerical[this.max], textY)-((draw.getTextSize()/2.0f)), draw);
			else canvas.drawText(this.numerical[this.max]+"", (float)(width*0.025)+(this.interval*(this.max+1)), this.getYPosition(true, this.numerical[this.max], textY)-((draw.getTextSize()/2.0f)), draw);
		}
		
		if(this.min==30) draw.setTextAlign(Paint.Align.RIGHT);
		else draw.setTextAlign(Paint.Align.CENTER);
		// The min label goes 1.2 text heights below its point and is skipped when min equals max
		// or the value is not positive.
		if((0>=this.numerical[this.min])||(this.min==this.max)) {}
		else {
			if(this.isIntGraph) canvas.drawText(String.valueOf(Double.valueOf(this.numerical[this.min]).intValue()), (float)(width*0.025)+(this.interval*(this.min+1)), this.getYPosition(true, this.numerical[this.min], textY)+((float)(draw.getTextSize()*1.2)), draw);
			else canvas.drawText(this.numerical[this.min]+"", (float)(width*0.025)+(this.interval*(this.min+1)), this.getYPosition(true, this.numerical[this.min], textY)+((float)(draw.getTextSize()*1.2)), draw);
		}
		
		draw.setTextAlign(Paint.Align.CENTER);
		// Day numbers are printed every seventh slot from day[0], under the long ticks; with
		// lastDay 31 these are indexes 0, 7, 14, 21 and 28.
		for(int i=0; i<this.lastDay; i+=7) {
			if(this.isIntGraph) canvas.drawText(String.valueOf(Double.valueOf(this.day[i]).intValue()), (float)(width*0.025)+(this.interval*(i+1)), (float)((this.height*0.25)*3)+this.offset+draw.getTextSize(), draw);
			else canvas.drawText(this.day[i]+"", (float)(width*0.025)+(this.interval*(i+1)), (float)((this.height*0.25)*3)+this.offset+draw.getTextSize(), draw);
		}
	}
	// Maps a value into the band from height/6 down to 5/6 of height, with dMaxValue at the top
	// and dMinValue at the bottom, clamping values outside that range. With height 300 and goal
	// 100, the top is 50, the bottom 250 and dMaxValue 120, giving about 1.667 px per unit, so 60
	// lands at 50+1.667×60=150.
	protected float getYPosition(Boolean isChart, double value, float height){
		float standardY = ((height/6));
		float calcY = height-standardY;
		float yPosition = standardY;
		float pixel = (calcY-standardY)/(float)(this.dMaxValue-this.dMinValue);
		if(value>=this.dMaxValue) yPosition = standardY;
		else if(value<=this.dMinValue) yPosition = calcY;
		else yPosition = standardY+(pixel*(float)(this.dMaxValue-value));
		return yPosition;
	}
	protected void makeMaxMinValue(){
		// A top of 1.2×goal puts the goal line one sixth of the band below the top, and values
		// above 1.2×goal are clamped to the top.
		dMaxValue = this.goal * 1.2;
	}
}
