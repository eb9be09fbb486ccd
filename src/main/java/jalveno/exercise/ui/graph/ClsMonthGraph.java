package jalveno.exercise.ui.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 월별 운동 기록 막대 그래프 뷰.
 */
@SuppressLint({"ViewConstructor", "SimpleDateFormat"})
public class ClsMonthGraph extends View {
	private float width;
	private float height;
	private float fpixels;
	private int[] numerical;
	private int[] check;
	private DisplayMetrics metrics;

	/**
	 * 그래프 크기와 월별 데이터를 받아 그래프를 초기화한다.
	 *
	 * @param context 화면 리소스에 접근하기 위한 컨텍스트.
	 * @param width 그래프 뷰 너비.
	 * @param height 그래프 뷰 높이.
	 * @param numerical 월 동안 일별 걸음 수 배열.
	 * @param check 월 동안 일별 목표 달성 여부.
	 */
	public ClsMonthGraph(Context context, float width, float height, int[] numerical, int[] check)
	{
		super(context);
		this.width = width;
		this.height = height;
		this.numerical = numerical;
		this.check = check;

	}

	/**
	 * 그래프 프레임, 막대, 축 텍스트를 그린다.
	 *
	 * @param canvas 그래프를 그릴 캔버스.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas){
		// This must run before drawText, which reads metrics.density.
		metrics = getContext().getResources().getDisplayMetrics();
		fpixels = 1.5f*metrics.density;
		Paint imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imgPaint.setStrokeWidth(fpixels);
		canvas.drawColor(Color.WHITE);
		// Exceptions are swallowed without logging. A failing step silently skips the steps after
		// it.
		try {
			drawFrame(canvas, imgPaint);
			drawGraph(canvas, imgPaint);
			drawText(canvas, imgPaint);
		} catch (Exception e) {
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
	 * 날짜별 걸음 수 막대를 그린다.
	 *
	 * @param canvas 막대를 그릴 캔버스.
	 * @param imgPaint 그릴 때 사용하는 페인트.
	 */
	protected void drawGraph(Canvas canvas, Paint imgPaint){
		imgPaint.setColor(Color.rgb(229, 229, 229));
		float drawheight = (float) (this.height*0.81);
		//시작점
		float ypoint = (float) (this.height*0.08) + (float)(this.height*0.27)*3f;
		//막대 위치조정
		float xdis = ((float) (this.width*0.95) - (float) (this.width*0.15))/31f;
		// Half the bar width. It shadows the view width field inside this method.
		float width = (float) (this.width*0.008);
		//1x~31x
		for(int i=0; i<31; i++){
			if(numerical[i] == 0){
				//전시간에 걸음수가 전혀 없을 경우 그리지 않는다.
			}else if(numerical[i] >= 15200){
				// 그래프 위로 튀어나가지 않게 조절
				//막대 그리기
				if(check[i] != 0){
					imgPaint.setColor(Color.rgb(138, 28, 34));
					// Values of 15,200 or more are held at 15200/15000 of drawheight. With h = 400
					// that is about 328 px, ending a little above the top line at y = 32.
					float height = drawheight * ((float) 15200/(float) 15000);
					canvas.drawRect(
							(float)(this.width*0.15-width+xdis*i),
							ypoint-height,
							(float)(this.width*0.15+width+xdis*i),
							ypoint,
							imgPaint);
					// Restores grey on the shared paint, because the unchecked branches draw with
					// the current colour.
					imgPaint.setColor(Color.rgb(229, 229, 229));
				}else{
					float height = drawheight * ((float) 15200/(float) 15000);
					canvas.drawRect(
							(float)(this.width*0.15-width+xdis*i),
							ypoint-height,
							(float)(this.width*0.15+width+xdis*i),
							ypoint,
							imgPaint);
				}
			}else{
				//막대 그리기
				if(check[i] != 0){
					imgPaint.setColor(Color.rgb(138, 28, 34));
					// Linear scale: with h = 400, 7,500 steps gives 162 px.
					float height = ((float) numerical[i]/(float) 15000)*drawheight;
					canvas.drawRect(
							(float)(this.width*0.15-width+xdis*i),
							ypoint-height,
							(float)(this.width*0.15+width+xdis*i),
							ypoint,
							imgPaint);
					imgPaint.setColor(Color.rgb(229, 229, 229));
				}else{
					float height = ((float) numerical[i]/(float) 15000)*drawheight;
					canvas.drawRect(
							(float)(this.width*0.15-width+xdis*i),
							ypoint-height,
							(float)(this.width*0.15+width+xdis*i),
							ypoint,
							imgPaint);
				}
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
		imgPaint.setTextAlign(Align.LEFT);
		// Day numbers are left aligned, unlike the centred value labels. They start just left of
		// the first bar at 0.15w and step by about a week's worth of slots.
		canvas.drawText("1",(float) (this.width*0.141), (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		canvas.drawText("8",(float) (this.width*0.141) + (float) (this.width*0.181), (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		canvas.drawText("15",(float) (this.width*0.141) + (float) (this.width*0.178)*2, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		canvas.drawText("22",(float) (this.width*0.141) + (float) (this.width*0.179)*3, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		canvas.drawText("29",(float) (this.width*0.141) + (float) (this.width*0.179)*4, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
	}
}
