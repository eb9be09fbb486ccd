package jalveno.exercise.ui.graph;

import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 주간 운동 기록 막대 그래프 뷰.
 *
 * 요일별 걸음 수를 막대로 그리고 상단에 숫자를, 하단에 날짜 정보를 노출한다.
 */
@SuppressLint({"ViewConstructor", "SimpleDateFormat"})
public class ClsWeekGraph extends View {
	private float width;
	private float height;
	private float fpixels;
	private int[] numerical;
	// Day-of-month numbers printed under each bar. The array needs at least 7 entries.
	private int[] day;
	private int[] check;

	private DisplayMetrics metrics;

	/**
	 * 그래프 크기와 주간 데이터를 받아 그래프를 초기화한다.
	 *
	 * @param context 화면 리소스에 접근하기 위한 컨텍스트.
	 * @param width 그래프 뷰 너비.
	 * @param height 그래프 뷰 높이.
	 * @param numerical 요일별 걸음 수 배열 (일~토).
	 * @param check 요일별 목표 달성 여부.
	 * @param day 요일별 표시할 날짜 숫자.
	 */
	public ClsWeekGraph(Context context, float width, float height, int[] numerical, int[] check, int[] day)
	{
		super(context);
		this.width = width;
		this.height = height;
		this.numerical = numerical;
		this.check = check;
		this.day = day;

	}

	/**
	 * 그래프 프레임, 막대, 축 텍스트를 그린다.
	 *
	 * @param canvas 그래프를 그릴 캔버스.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas){
		// This must run before drawGraph and drawText, which both read metrics.density.
		metrics = getContext().getResources().getDisplayMetrics();
		fpixels = 1.5f*metrics.density;
		Paint imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imgPaint.setStrokeWidth(fpixels);
		canvas.drawColor(Color.WHITE);
		// Exceptions are swallowed without logging. A short array silently skips the remaining
		// steps.
		try {
			drawFrame(canvas, imgPaint);
			drawGraph(canvas, imgPaint);
			drawText(canvas, imgPaint);
		}catch (Exception e){
		}
	}

	/**
	 * 0번부터 15000번까지의 기준선을 그린다.
	 *
	 * @param canvas 기준선을 그릴 캔버스.
	 * @param imgPaint 그릴 때 사용하는 페인트.
	 */
	protected void drawFrame(Canvas canvas, Paint imgPaint){
		imgPaint.setColor(Color.rgb(229, 229, 229));
		// Draws four lines at 0.08h, 0.35h, 0.62h and 0.89h. The top line stands for 15,000 and
		// the last is the bar baseline.
		for(float i = (float) (this.height*0.08); i<this.height; i+=(float)(this.height*0.27)){
			canvas.drawLine(0, i, this.width - (float) (this.width*0.025), i, imgPaint);
		}
	}

	/**
	 * 요일별 걸음 수 막대와 수치를 그린다.
	 *
	 * @param canvas 막대를 그릴 캔버스.
	 * @param imgPaint 그릴 때 사용하는 페인트.
	 */
	protected void drawGraph(Canvas canvas, Paint imgPaint){
		// Text size is set here because bar values are drawn before drawText runs.
		float textSize = (10f)*metrics.density;
		imgPaint.setTextSize(textSize);
		imgPaint.setTextAlign(Align.CENTER);
		imgPaint.setColor(Color.rgb(229, 229, 229));
		float drawheight = (float) (this.height*0.81);
		//시작점
		float xpoint = (float) (this.width*0.20);
		float ypoint = (float) (this.height*0.08) + (float)(this.height*0.27)*3f;
		//막대 위치조정
		float xdis = (float) (this.width*0.1185);
		// Half the bar width. It shadows the view width field inside this method.
		float width = (float) (this.width*0.015);
		// Reads indexes 0 to 6 of numerical and check.
		for(int i=0; i<7; i++){
			if(numerical[i] == 0){
				//전시간에 걸음수가 전혀 없을 경우 그리지 않는다.
			}else{
				float target = numerical[i];
				// Only the bar is capped. 15,500 gives 15500/15000 of drawheight, about 335 px
				// with h = 400, slightly above the top line. The printed value stays uncapped.
				if(target >= 15500){
					target = 15500f;
				}
				float height;
				//막대 그리기
				if(check[i] != 0){
					imgPaint.setColor(Color.rgb(113, 178, 26));
					height = drawheight*(target/((float) 15000));
					canvas.drawRect(
							(float)(this.width*0.2-width+xdis*i),
							ypoint-height,
							(float)(this.width*0.2+width+xdis*i),
							ypoint,
							imgPaint);
					imgPaint.setColor(Color.rgb(109, 109, 109));
					// Adds an extra label one text line below the date label, only for bars with a
					// nonzero check.
					canvas.drawText(getContext().getString(R.string.today), (float)(xpoint+xdis*i), (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize() + imgPaint.getTextSize(), imgPaint);
				}else{
					// The colour is set explicitly because the value text leaves the shared paint
					// dark grey from the previous bar.
					imgPaint.setColor(Color.rgb(229, 229, 229));
					height = drawheight*(target/((float) 15000));
					canvas.drawRect(
							(float)(this.width*0.2-width+xdis*i),
							ypoint-height,
							(float)(this.width*0.2+width+xdis*i),
							ypoint,
							imgPaint);
				}

				//텍스트 그리기
				imgPaint.setColor(Color.rgb(109, 109, 109));
				// The value is printed a quarter text height above the bar top. Zero-step days get
				// no bar, no value and no extra label.
				canvas.drawText(""+numerical[i], (float)(xpoint+xdis*i), ypoint - height - imgPaint.getTextSize()/4f, imgPaint);

			}
		}
	}

	/**
	 * 기준선과 날짜 글씨를 그린다.
	 *
	 * @param canvas 글씨를 그릴 캔버스.
	 * @param imgPaint 그릴 때 사용하는 페인트.
	 */
	protected void drawText(Canvas canvas, Paint imgPaint){
		float textSize = (10f)*metrics.density;
		imgPaint.setColor(Color.rgb(109, 109, 109));
		imgPaint.setTextSize(textSize);
		imgPaint.setTextAlign(Align.CENTER);
		//15000
		canvas.drawText("15,000",(float)(this.width*0.10),(float) (this.height*0.08) - (float) (this.height*0.01), imgPaint);
		//10000
		canvas.drawText("10,000", (float)(this.width*0.1), (float) (this.height*0.08) - (float) (this.height*0.01) + (float) (this.height*0.27), imgPaint);
		//5000
		canvas.drawText(" 5,000", (float)(this.width*0.10), (float) (this.height*0.08) - (float) (this.height*0.01) + (float) (this.height*0.27)*2, imgPaint);
		//x일
		String tmpText;
		// Each label is day[i] followed by the weekday string in parentheses.
		tmpText = day[0] + "(" + getContext().getString(R.string.sun) + ")";
		canvas.drawText(tmpText,(float) (this.width*0.20) + (float) (this.width*0.1185)*0, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		tmpText = day[1] + "(" + getContext().getString(R.string.mon) + ")";
		canvas.drawText(tmpText,(float) (this.width*0.20) + (float) (this.width*0.1185)*1, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		tmpText = day[2] + "(" + getContext().getString(R.string.tue) + ")";
		canvas.drawText(tmpText,(float) (this.width*0.20) + (float) (this.width*0.1185)*2, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		tmpText = day[3] + "(" + getContext().getString(R.string.wed) + ")";
		canvas.drawText(tmpText,(float) (this.width*0.20) + (float) (this.width*0.1185)*3, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		tmpText = day[4] + "(" + getContext().getString(R.string.thu) + ")";
		canvas.drawText(tmpText,(float) (this.width*0.20) + (float) (this.width*0.1185)*4, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		tmpText = day[5] + "(" + getContext().getString(R.string.fri) + ")";
		canvas.drawText(tmpText,(float) (this.width*0.20) + (float) (this.width*0.1185)*5, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		tmpText = day[6] + "(" + getContext().getString(R.string.sat) + ")";
		canvas.drawText(tmpText,(float) (this.width*0.20) + (float) (this.width*0.1185)*6, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);

	}
}
