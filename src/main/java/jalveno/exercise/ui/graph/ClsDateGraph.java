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
 * 일별 운동 기록 막대 그래프 뷰.
 */
@SuppressLint({"ViewConstructor", "SimpleDateFormat"})
public class ClsDateGraph extends View {
	// Given view size in pixels. All geometry below is a fraction of these fields, not of
	// getWidth() or getHeight().
	private float width;
	private float height;
	private float fpixels;
	private int[] numerical;
	private int[] check;
	private DisplayMetrics metrics;

	/**
	 * 그래프 크기와 일별 데이터를 받아 그래프를 초기화한다.
	 *
	 * @param context 화면 리소스에 접근하기 위한 컨텍스트.
	 * @param width 그래프 뷰 너비.
	 * @param height 그래프 뷰 높이.
	 * @param numerical 시간(0~24)별 걸음 수 배열.
	 * @param check 시간(0~24)별 목표 달성 여부.
	 */
	public ClsDateGraph(Context context, float width, float height, int[] numerical, int[] check)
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
		// An exception stops the remaining steps, for example when an array is shorter than the
		// loop in drawGraph expects. Parts already drawn stay on the canvas.
		try {
			drawFrame(canvas, imgPaint);
			drawGraph(canvas, imgPaint);
			drawText(canvas, imgPaint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 0번부터 3000번까지의 기준선을 그린다.
	 *
	 * @param canvas 기준선을 그릴 캔버스.
	 * @param imgPaint 그릴 때 사용하는 페인트.
	 */
	protected void drawFrame(Canvas canvas, Paint imgPaint){
		imgPaint.setColor(Color.rgb(229, 229, 229));
		// Draws four lines at 0.08h, 0.35h, 0.62h and 0.89h. With h = 400 they fall at y = 32,
		// 140, 248 and 356. The last line is the bar baseline.
		for(float i = (float) (this.height*0.08); i<this.height; i+=(float)(this.height*0.27)){
			canvas.drawLine(0, i, this.width - (float) (this.width*0.025), i, imgPaint);
		}
	}

	/**
	 * 시간별 걸음 수 막대를 그린다.
	 *
	 * @param canvas 막대를 그릴 캔버스.
	 * @param imgPaint 그릴 때 사용하는 페인트.
	 */
	protected void drawGraph(Canvas canvas, Paint imgPaint){
		imgPaint.setColor(Color.rgb(229, 229, 229));
		// The 0.81h gap from the baseline up to the top line stands for 3,000 steps.
		float drawheight = (float) (this.height*0.81);
		//시작점
		float ypoint = (float) (this.height*0.08) + (float)(this.height*0.27)*3f;
		//막대 위치조정
		float xdis = ((float) (this.width*0.95) - (float) (this.width*0.15))/48f;
		// Half the bar width. It shadows the view width field inside this method.
		float width = (float) (this.width*0.006);
		//000x~2400x
		for(int i=0; i<49; i++){
			if(numerical[i] == 0){
				//전시간에 걸음수가 전혀 없을 경우 그리지 않는다.
			}else{
				//막대 그리기
				if(check[i] != 0){
					imgPaint.setColor(Color.rgb(113, 178, 26));
					// Values are not capped here. With h = 400, 1,500 steps gives 162 px.
					float height = ((float) numerical[i]/(float) 3000)*drawheight;
					canvas.drawRect(
							(float)(this.width*0.15-width+xdis*i),
							ypoint-height,
							(float)(this.width*0.15+width+xdis*i),
							ypoint,
							imgPaint);
					// The paint is shared, so grey is restored for the next bar. The else branch
					// draws with whatever colour is current.
					imgPaint.setColor(Color.rgb(229, 229, 229));
				}else{
					float height = ((float) numerical[i]/(float) 3000)*drawheight;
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
	 * 기준선 값과 시간 글씨를 그린다.
	 *
	 * @param canvas 글씨를 그릴 캔버스.
	 * @param imgPaint 그릴 때 사용하는 페인트.
	 */
	protected void drawText(Canvas canvas, Paint imgPaint){

		float textSize = (10f)*metrics.density;
		imgPaint.setColor(Color.rgb(109, 109, 109));
		imgPaint.setTextSize(textSize);
		imgPaint.setTextAlign(Align.CENTER);
		//3000
		canvas.drawText("3,000",(float)(this.width*0.10),(float) (this.height*0.08) - (float) (this.height*0.01), imgPaint);
		//2000
		canvas.drawText("2,000", (float)(this.width*0.1), (float) (this.height*0.08) - (float) (this.height*0.01) + (float) (this.height*0.27), imgPaint);
		//1000
		canvas.drawText("1,000", (float)(this.width*0.10), (float) (this.height*0.08) - (float) (this.height*0.01) + (float) (this.height*0.27)*2, imgPaint);
		//0
		canvas.drawText("0",(float) (this.width*0.16), (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		//6
		canvas.drawText("6",(float) (this.width*0.16) + (float) (this.width*0.197), (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		//12
		canvas.drawText("12",(float) (this.width*0.16) + (float) (this.width*0.197)*2, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		//18
		canvas.drawText("18",(float) (this.width*0.16) + (float) (this.width*0.197)*3, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
		//24
		canvas.drawText("24(H)",(float) (this.width*0.15) + (float) (this.width*0.1919)*4, (float) (this.height*0.08) + (float) (this.height*0.01) + (float) (this.height*0.27)*3 + imgPaint.getTextSize(), imgPaint);
	}
}
