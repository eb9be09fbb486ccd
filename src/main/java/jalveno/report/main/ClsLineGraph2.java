/*
 * Draws a chart of daily values as an Android View, using the width and height passed in rather
 * than layout measurement. The constructor optionally converts values to pounds, trims leading and
 * trailing values of 0 or below into startCnt/endCnt, and builds a vertical range centred on the
 * goal through searchMaxMin and makeMaxMinValue. onDraw then paints the frame, the dots and
 * connecting lines, and the labels in that order. Every point sits at x = left margin +
 * interval*(index+1), with y from getYPosition using the range fixed at construction. Empty values
 * inside the trimmed span become gaps that the lines bridge.
 */
package jalveno.report.main;

import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

@SuppressLint({ "ViewConstructor", "SimpleDateFormat", "DefaultLocale" })
public class ClsLineGraph2 extends View {

	// One value per day slot. When unit is "lb", the constructor overwrites these entries in
	// place, and because the array is stored without copying, the caller's array holds the
	// converted values afterwards.
	private double[] numerical; // 값
	private float width;
	private float height;
	private int[] month;
	private int[] day;
	// Number of day slots that get ticks in drawFrame. drawText reads day[0], day[7], ... below
	// this bound, so day needs that many entries.
	private int lastDay;
	// Index, not value, of the smallest positive value in startCnt..endCnt, set by searchMaxMin.
	// It stays 1 when no positive value exists.
	private int min;
	// Index of the largest positive value, set the same way as min.
	private int max = 0;
	// getYPosition puts this value on the middle line at 0.375*height, and makeMaxMinValue centres
	// the range on it.
	private float goal;
	// 31 slots spread over 95% of the width, so index 30 lands at 0.975*width.
	private float interval;
	// Tick length below the baseline, height/16. drawGraph and drawText shadow it with a local
	// that holds the middle-line height.
	private float offset;
	// Display density, set in onDraw and used as a 1dp stroke and a 2dp dot radius.
	private float fpixels;
	private String unit = ""; 
	// Value range mapped to the vertical axis, fixed once by the constructor.
	private double dMaxValue;
	private double dMinValue;
	
	private DisplayMetrics metrics;
	
	private Boolean isDouble;
	
	private TextView tvBottomLeftBodyMain;

	/**
	 * 그래프 제일 앞과 마지막의 0 값을 제외하기 위한 변수. 그 사이의 빈 값은 그래프에 포함된다.
	 */
	private int startCnt = 0;
	// After the constructor, the index of the last positive value. If every value is empty, it
	// stays equal to the array length.
	private int endCnt = 0;
	private double change = 0;
	private double changeTemp = 0;
	
	
	public ClsLineGraph2(Context context, float width, float height,
						 double[] numerical, int[] month, int[] day, int lastDay,
						 float minValue, float maxValue, float goal, TextView tvBottomLeftBodyMain, String unit,
						 Boolean isDouble) {
		super(context);
		this.width = width;
		this.height = height;
		this.numerical = numerical;
		this.month = month;
		this.day = day;
		this.min = 1;
		this.max = 1;
		this.unit = unit;
		this.lastDay = lastDay;
		this.interval = (float) (width * 0.95) / 31.f;
		this.offset = (float) (height * 0.25 / 4.f);
		this.goal = goal;
		this.tvBottomLeftBodyMain = tvBottomLeftBodyMain;
		this.isDouble = isDouble;

		// unit이 lb이면 kg-lb변환을 한다.
		if ( "lb".equals( unit ) ) {
			// Conversion runs before the trimming scan and the range search, so both see pound
			// values. The override bounds are converted too so they stay in the same unit.
			kgTolb();
			maxValue = Util.strToFloat(CommonFc.ConvertKgToLb(getContext(), "" + maxValue));
			minValue = Util.strToFloat(CommonFc.ConvertKgToLb(getContext(), "" + minValue));
		}

		/** 앞에 빈 배열 체크
		 *  처음 값이 0인 배열이 있을 수 있으므로 0 값일 때만 카운트 하고 0이 아닌 값을 만나면 카운트를 중지.
		 */
		for ( int i = 0; i < numerical.length; i++ )
		{
			if ( numerical[i] <= 0 )
			{
				startCnt++;
			} else {
				break;
			}
		}
		
		/** 뒤에 빈 배열 체크
		 *  마지막 값이 0인 배열이 있을 수 있으므로 0 값일 때만 카운트 하고 0이 아닌 값을 만나면 카운트를 중지.
		 *   역순으로 카운트 하여 값들이 만나는 index 값을 구한다.
		 */
		outer:
		for ( int i = numerical.length-1; i >= 0 ; i-- )
		{
			if ( numerical[i] <= 0 )
			{
				endCnt++;
			} else {
				// Turns the count of trailing empties into the index of the last positive value.
				// For [0,0,5,0,7,0], one trailing zero gives 5-1 = 4, and startCnt is 2.
				endCnt = (numerical.length-1) - endCnt;
				break outer;
			}
		}
		
		/** 앞뒤 빈값을 제외한 구간에서 최대값, 최소값을 찾는다 */
		searchMaxMin(minValue, maxValue);
	}
	
	private void kgTolb() {
		for ( int i = 0; i < numerical.length; i++ )
		{
			// Each value makes a string round trip: it is built with "" + value, passed to
			// CommonFc.ConvertKgToLb and parsed back with Util.strToDouble.
			numerical[i] = Util.strToDouble(CommonFc.ConvertKgToLb(getContext(), "" + numerical[i]));
		}
	}
	
	// A minValue or maxValue above 0 replaces the value found in the data, so pass 0 to let the
	// data decide.
	private void searchMaxMin(float minValue, float maxValue) {

		double max = 0;
		double min = 99999;

		// When every value is empty, startCnt equals the length and this block is skipped. The
		// locals then keep 0 and 99999, and only a passed bound replaces them.
		if ( numerical.length > startCnt )
		{
			for ( int i = startCnt ; i < endCnt + 1 ; i++ )
			{
				if ( numerical[i] > 0 )
				{
					if ( numerical[i] > max )
					{
						max = numerical[i];
						// this.max and this.min hold indices for drawText, while the locals hold
						// values. Only values above 0 take part.
						this.max = i;
					}
					if ( numerical[i] < min )
					{
						min = numerical[i];
						this.min = i;
					}
				}
			}

			// 값이 하나뿐이면 그 값을 최대값, 최소값으로 사용한다.
			if ( (startCnt - endCnt) == 0 )
			{
				max = numerical[startCnt];
				min = numerical[startCnt];
			}
		}

		// 전달받은 최대값, 최소값이 있으면 그 값을 우선 사용한다.
		makeMaxMinValue(maxValue > 0.0 ? maxValue : max, minValue > 0.0 ? minValue : min);
	}
	
	@Override
	@SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
		// metrics and fpixels are filled here, so drawGraph and drawText depend on onDraw running
		// first. drawText reads metrics.density for its 8dp text size.
		metrics = getContext().getResources().getDisplayMetrics();
		fpixels = metrics.density * 1.0f;
	
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(fpixels);
		
		canvas.drawColor(Color.WHITE);
		
		// An exception in any step ends this pass without rethrowing, so the steps after it are
		// not drawn.
		try {
			drawFrame(canvas, paint);
			drawGraph(canvas, paint);
			drawText(canvas, paint);
		} catch ( Exception e ) {
		}
	}

	protected void drawFrame(Canvas canvas, Paint paint) {
		// 중간 부분의 가로선
		paint.setColor(Color.rgb(229, 229, 229));
		// getYPosition places the goal on this middle line, half of the 0.75*height plot area. The
		// baseline follows at 0.75*height.
		canvas.drawLine((float) (width * 0.025), (float) (height * 0.375), width - (float) (width * 0.01), (float) (height * 0.375), paint);
		// 밑부분의 가로선
		paint.setColor(Color.rgb(175, 175, 175)); 
		canvas.drawLine(0, (float) (height * 0.25 * 3), width - (float) (width * 0.01), (float) (height * 0.25 * 3), paint);
		// 세로선
		canvas.drawLine((float) (width * 0.025), 0, (float) (width * 0.025), (float) (height * 0.25 * 3), paint);

		// 해당 월의 날짜선 (7일마다 긴 선)
		for ( int i = 0; i < lastDay; i++ )
		{
			// Slots 0, 7, 14, 21 and 28 get a full-length tick; the rest get half length. These
			// are the slots drawText labels with dates.
			if ( i%7 == 0 )
			{
				canvas.drawLine((float) (width * 0.025) + interval * (i + 1),
						(float) (height * 0.25 * 3),
						(float) (width * 0.025) + interval * (i + 1),
						(float) (height * 0.25 * 3 + offset), paint);
			} else {
				canvas.drawLine((float) (width * 0.025) + interval * (i + 1), 
						(float) (height * 0.25 * 3),
						(float) (width * 0.025) + interval * (i + 1),
						(float) (height * 0.25 * 3 + offset / 2.f), paint);
			}
		}
		
		drawTriangle(canvas, paint);
	}

	/**
	 * 세로선 왼쪽, 중간 가로선 높이에 삼각형을 그린다.
	 */
	private void drawTriangle(Canvas canvas, Paint paint) {
		float edge = (float)(width*0.025);
		float edgeDivide8 = edge / 8;
		Path path = new Path();
		// Arrow pointing right at the middle line. Its tip is edge/8 left of the vertical axis,
		// its base one edge further left, and its height is edge + edge/4.
		path.moveTo((float)(width*0.025) - edgeDivide8, (float) (height * 0.375));
		path.lineTo((float)(width*0.025) - edgeDivide8 - edge, ((float) (height * 0.375)) - (edge/2) - edgeDivide8);
		path.lineTo((float)(width*0.025) - edgeDivide8 - edge, ((float) (height * 0.375)) + (edge/2) + edgeDivide8);
		path.lineTo((float)(width*0.025) - edgeDivide8, (float) (height * 0.375));
		path.close();
		
		canvas.drawPath(path, paint);
	}

	@SuppressLint("DefaultLocale")
    protected void drawGraph(Canvas canvas, Paint paint) {
		paint.setColor(Color.rgb(0, 0, 0));	// 선 색상 블랙
		float valueHeight = (float) (height * 0.25 * 3);		// 그래프 높이 0.25 * 3
		float offset = (float) (height * 0.375);				// 그래프 중간 높이 .375

		boolean hasNonZero = false;

		if ( numerical.length > startCnt )
		{
			changeTemp = numerical[startCnt];

			boolean flag = false;

			// Distance back to the previous positive value; each empty slot adds one.
			int tmpCnt = 1;
			/** 동그랗게 점을 찍는 부분 */
			for ( int i = startCnt+1 ; i < endCnt+1 ; i++ )
			{
				/** 값이 0 이하이면 건너뛴 칸 수를 센다 */
				if ( numerical[i] <= 0 && i != (endCnt+1) )
				{
					tmpCnt++;
				} else {
					if ( numerical[startCnt] == 0 && ! flag )
					{
						tmpCnt = 0;
					}

					// Each positive value at i draws the dot of the previous positive value at
					// i-tmpCnt, so the last value needs the i == endCnt case below. For
					// [0,5,0,0,7,6], startCnt is 1 and endCnt is 5. At i=2 and 3 tmpCnt rises to
					// 3, i=4 dots index 1, i=5 dots index 4, and index 5 is dotted as the end.
					// Both branches draw the same 2dp dot.
					if ( numerical[i-tmpCnt] > goal )
					{
						canvas.drawCircle((float) (width * 0.025)
										+interval * ( (i+1)-tmpCnt),
								getYPosition(true, numerical[i-tmpCnt], valueHeight, offset),
								fpixels*2, paint);
					} else {
						canvas.drawCircle((float) (width * 0.025)
										+interval * ( (i+1)-tmpCnt),
								getYPosition(true, numerical[i-tmpCnt], valueHeight, offset),
								fpixels*2, paint);
					}

					flag= true;
					tmpCnt = 1;
				}

				/** 마지막 값의 점을 그린다 */
				if ( i == endCnt )
				{
					if ( numerical[endCnt] > goal )
					{
						canvas.drawCircle((float) (width * 0.025)
										+interval * ( (i+1)),
								getYPosition(true, numerical[endCnt], valueHeight, offset),
								fpixels*2, paint);
					} else {
						canvas.drawCircle((float) (width * 0.025)
										+interval * ( (i+1)),
								getYPosition(true, numerical[endCnt], valueHeight, offset),
								fpixels*2, paint);
					}
				}

			}

			/** 값이 하나뿐인 경우 그 점을 그린다 */
			if ((startCnt - endCnt) == 0) {
				// When startCnt equals endCnt, the loops above do not run, so the single value is
				// dotted here.
				if (! (numerical[startCnt] <= 0) ) {
					if (numerical[startCnt] > goal) {
						canvas.drawCircle((float) (width * 0.025)
										+ interval * (startCnt + 1),
								getYPosition(true, numerical[startCnt], valueHeight, offset),
								fpixels * 2, paint);
					} else {
						canvas.drawCircle((float) (width * 0.025)
										+ interval * (startCnt + 1),
								getYPosition(true, numerical[startCnt], valueHeight, offset),
								fpixels * 2, paint);
					}
				}
			}

			/***** 몸무게를 선으로 연결하는 부분 (0 이하인 값은 건너뛴다) *****/
			tmpCnt = 1;
			// Joins each positive value to the previous positive one. With [0,5,0,0,7,6] it draws
			// 1→4 and 4→5, bridging empty slots 2 and 3. Every branch below draws the same line.
			for(int i=startCnt+1;i<endCnt+1;i++){
				if(numerical[i]<=0) {
					tmpCnt++;
					continue;
				}

				if(numerical[startCnt] == 0 && !hasNonZero){
					tmpCnt=0;
				}

				if ( numerical[i-tmpCnt] > goal ) {
					if ( numerical[i] > goal ) {
						canvas.drawLine((float) (width * 0.025) + interval * (i + 1 - tmpCnt),
								getYPosition(true, numerical[i - tmpCnt], valueHeight, offset),
								(float) (width * 0.025) + interval * (i + 1),
								getYPosition(true, numerical[i], valueHeight, offset), paint);
					} else {
						canvas.drawLine((float) (width * 0.025) + interval * (i + 1 - tmpCnt),
								getYPosition(true, numerical[i - tmpCnt], valueHeight, offset),
								(float) (width * 0.025) + interval * (i + 1),
								getYPosition(true, numerical[i], valueHeight, offset), paint);
					}
				} else {
					if ( numerical[i] > goal ) {
						canvas.drawLine((float) (width * 0.025) + interval * (i + 1 - tmpCnt),
								getYPosition(true, numerical[i - tmpCnt], valueHeight, offset),
								(float) (width * 0.025) + interval * (i + 1),
								getYPosition(true, numerical[i], valueHeight, offset), paint);
					} else {
						canvas.drawLine((float) (width * 0.025) + interval * (i + 1 - tmpCnt),
								getYPosition(true, numerical[i - tmpCnt], valueHeight, offset),
								(float) (width * 0.025) + interval * (i + 1),
								getYPosition(true, numerical[i], valueHeight, offset), paint);
					}
				}
				hasNonZero = true;
				tmpCnt = 1;
			}
		}
	}

	protected void drawText(Canvas canvas, Paint paint) {
		// 글자 크기
		float textSize = metrics.density * 8f;

		// 글자 색
		paint.setColor(Color.rgb(0, 0, 0));
		// 글자의 크기
		paint.setTextSize(textSize);
		// 글자의 정렬 방식
		paint.setTextAlign(Paint.Align.CENTER);
		
		// Same plot height and middle line as drawGraph, so labels line up with the dots.
		float valueHeight = (float) (height * 0.25 * 3);
		float offset = (float) (height * 0.375);
		
		if ( numerical.length > startCnt )
		{
			/** 첫 값이 최대값, 최소값 근처가 아니면 값을 그려준다 */
			if ( (startCnt != this.max) && (startCnt != this.min) && startCnt +2 != this.max && startCnt + 1 != this.max) {
				if ( ! (numerical[startCnt] <= 0) ) {
					//소수점
					if(isDouble) {
						canvas.drawText("" + (float) numerical[startCnt], (float) (width * 0.025)
										+ interval * (startCnt + 1),
								getYPosition(true, numerical[startCnt], valueHeight, offset)
										- paint.getTextSize() / 2,
								paint);
						//integer
					}else{
						canvas.drawText("" + (int) numerical[startCnt], (float) (width * 0.025)
										+ interval * (startCnt + 1),
								getYPosition(true, numerical[startCnt], valueHeight, offset)
										- paint.getTextSize() / 2,
								paint);
					}
				}
			}
			
			/** 마지막 칸(index 30)이면 오른쪽 정렬한다 */
			if ( endCnt == 30 ) {
				// Index 30 is the last slot, at 0.975*width. Right alignment keeps text there from
				// running past the view edge.
				paint.setTextAlign(Paint.Align.RIGHT);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
			}

			/** 마지막 값이 최대값, 최소값 근처가 아니면 값을 그려준다 */
			if ( endCnt != this.max && endCnt != this.min && endCnt - 2 != this.max && endCnt - 1 != this.max ) {
				// Mirrors the first-value rule: the last value is labelled unless it is the max or
				// min slot, or the max lies one or two slots before it.
				if ( ! (numerical[endCnt] <= 0) ) {
					//소수점
					if(isDouble) {
						canvas.drawText("" + (float) numerical[endCnt], (float) (width * 0.025)
										+ interval * (endCnt + 1),
								getYPosition(true, numerical[endCnt], valueHeight, offset)
										- paint.getTextSize() / 2,
								paint);
						//integer
					}else{
						canvas.drawText("" + (int) numerical[endCnt], (float) (width * 0.025)
										+ interval * (endCnt + 1),
								getYPosition(true, numerical[endCnt], valueHeight, offset)
										- paint.getTextSize() / 2,
								paint);
					}
				}
			}

			/** 마지막 칸(index 30)이면 오른쪽 정렬한다 */
			if ( max == 30 ) {
				paint.setTextAlign(Paint.Align.RIGHT);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
			}
			/** 몸무게 값이 0 인경우는 값 출력을 시키지 않음 */
			if ( ! ( numerical[max] <= 0 ) ) {
				//소수점
				if(isDouble) {
					// max is the field index here, so numerical[max] is the largest positive
					// value, labelled half a text height above its dot.
					canvas.drawText(String.valueOf((float) numerical[max]), (float) (width * 0.025)
									+ interval * (max + 1),
							getYPosition(true, numerical[max], valueHeight, offset)
									- paint.getTextSize() / 2,
							paint);
					//integer
				}else{
					canvas.drawText(String.valueOf((int) numerical[max]), (float) (width * 0.025)
									+ interval * (max + 1),
							getYPosition(true, numerical[max], valueHeight, offset)
									- paint.getTextSize() / 2,
							paint);
				}
			}


			if ( min == 30 ) {
				paint.setTextAlign(Paint.Align.RIGHT);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
			}

			/** 몸무게 값이 0 인경우는 값 출력을 시키지 않음 */
			if ( ! (numerical[min] <= 0) && min != max ) {
				//소수점
				if(isDouble){
					// The min label goes 1.2 text heights below its dot. It is skipped when min
					// and max are the same slot, as with a single value.
					canvas.drawText("" + (float)numerical[min], (float) (width * 0.025)
									+ interval * (min + 1),
							getYPosition(true, numerical[min], valueHeight, offset)
									+ (float) (paint.getTextSize() * 1.2),
							paint);
					//integer
				}else {
					canvas.drawText("" + (int)numerical[min], (float) (width * 0.025)
									+ interval * (min + 1),
							getYPosition(true, numerical[min], valueHeight, offset)
									+ (float) (paint.getTextSize() * 1.2),
							paint);
				}
			}
		}
		
		// 날짜를 7일 간격으로 표시한다.
		paint.setTextAlign(Paint.Align.CENTER);		// 기본 정렬은 가운데
		for ( int i = 0; i < lastDay; i+=7 )
		{
			// Date labels for slots 0, 7, 14, 21 and 28 within lastDay, one text height below the
			// long ticks.
			canvas.drawText("" + (day[i]), (float) (width * 0.025)
							+ interval * (i + 1),
					(float) (height * 0.25 * 3) + this.offset + paint.getTextSize(),
					paint);
		}
	}
	
	// Maps a value to a y coordinate in a plot of the given height. A sixth of that height is
	// padding at top and bottom, and the rest scales linearly from dMaxValue at the top to
	// dMinValue at the bottom. Values outside the range are clamped, and the goal takes the passed
	// offset. With height 300, range 55..65 and goal 60, padding is 50 and each unit is 20 px, so
	// 62 maps to 110 and 60 to 150. The linear formula would also give 150 because the range is
	// centred on the goal. isSubOffset is not read.
	protected float getYPosition(Boolean isSubOffset, double value, float height, float offset) {
		float padding = height / 6.f;
		float dif = (height - padding) - padding;
		float h = dif / (float) (dMaxValue - dMinValue);
		// 값이 목표값과 같으면 전달받은 offset 위치를 그대로 쓴다.
		float position = offset;
		
		if(value >= dMaxValue) {
			position = padding;
		} else if(value <= dMinValue) {
			position = height - padding;
		} else if(value != this.goal) {
			position = h * (float) (dMaxValue - value) + padding;
		}
		
		return position;
	}
	
	// Builds a range with the goal in the middle. Whichever of max and min lies farther from the
	// goal sets one end, and the other end is mirrored across the goal. With goal 60, max 65 and
	// min 58, max is farther, so the range is 55..65. When both equal the goal, the range becomes
	// goal ± 10.
	protected void makeMaxMinValue(double max, double min) {
		if(max > this.goal) {
			if(Math.abs(max - this.goal) >= Math.abs(min - this.goal)) {
				dMinValue = this.goal - Math.abs(max - this.goal);
				dMaxValue = max;
			} else {
				dMinValue = min;
				dMaxValue = this.goal + Math.abs(min - this.goal);
			}
		} else if (max == this.goal) {
			if(Math.abs(max - this.goal) > Math.abs(min - this.goal)) {
				dMinValue = this.goal - Math.abs(max - this.goal);
				dMaxValue = max;
			} else if(Math.abs(max - this.goal) == Math.abs(min - this.goal)) {
				dMaxValue = this.goal + 10;
				dMinValue = this.goal - 10;
			} else {
				dMaxValue = this.goal + Math.abs(min - this.goal);
				dMinValue = min;
			}
		}
		else {
			if(Math.abs(max - this.goal) > Math.abs(min - this.goal)) {
				dMaxValue = this.goal + Math.abs(max - this.goal);
				dMinValue = max;
			} else if(Math.abs(max - this.goal) == Math.abs(min - this.goal)) {
				dMinValue = max;
				dMaxValue = this.goal + Math.abs(max - this.goal);
			} else {
				dMaxValue = this.goal + Math.abs(min - this.goal);
				dMinValue = min;
			}
		}
	}

	// Replaces every '.' and ',' in strValue with the result of getNumberSeparate, so grouping and
	// decimal marks both become that one character.
	public String setNumberPoint(String strValue) {
		String msg = strValue.replace(".", getNumberSeparate());
		return msg.replace(",", getNumberSeparate());
	}

	// Formats 0.0 with the default locale's symbols, turns a ',' into '.', and strips the zeros.
	// Where the locale writes ASCII zeros with '.' or ',' as separator, this leaves ".", so
	// setNumberPoint("1,234.5") returns "1.234.5".
	public String getNumberSeparate() {
		DecimalFormat formatter;
		formatter = new DecimalFormat("0.0");
		return formatter.format(0.0).replace(',', '.').replace("0", "");
	}
}
