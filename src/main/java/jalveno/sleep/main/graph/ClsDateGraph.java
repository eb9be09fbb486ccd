/*
 * Renders one day of sleep as a circular chart: a background bitmap, loaded either from a resource
 * id or from a PNG next to this class, is copied onto a fresh ARGB bitmap, and each sleep event
 * from a JSON array is drawn on it as a fan of radial lines. The 24 hours are split into 5760
 * quarter-minute steps, and each step an event covers becomes one line whose color depends on the
 * event type. The result is returned in an ImageView whose margins, bounds and scale type come
 * from the configurable fields. Colors fall back to defaults when left at -1.
 */
package jalveno.sleep.main.graph;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * <pre>
 * 수면 결과 그래프를 생성하는 개념으로, 원형 이미지 배경에 원호 선을 그려주는 역할
 * </pre>
 */

public class ClsDateGraph
{
	/**
	 * Margin in dp applied on all four sides of the returned ImageView.
	 */
	private int gftMarginUnitDp = 10;
	private boolean adjustViewBound = true;
	private ScaleType scaleType = ScaleType.FIT_CENTER;

	/**
	 * -1 means not set; the getter then substitutes the matching default color and caches it.
	 */
	private int sleepDeepColor = -1;
	private int sleepLightColor = -1;
	private int sleepAwakeColor = -1;

	private final String DFT_SLEEP_DEEP_COLOR = "#180B0B";
	private final String DFT_SLEEP_LIGHT_COLOR = "#9FC3E7";
	private final String DFT_SLEEP_AWAKE_COLOR = "#0066CF";

	/**
	 * A negative value selects the bundled circle_graph_bg.png instead of an Android resource.
	 */
	private int bgImageId = -1;

	private final String DFT_BG_FILE_NAME = "circle_graph_bg.png";

	public ClsDateGraph ()
	{

	}

	public int getGftMarginUnitDp ()
	{
		return gftMarginUnitDp;
	}

	public void setGftMarginUnitDp (int gftMarginUnitDp)
	{
		this.gftMarginUnitDp = gftMarginUnitDp;
	}

	public boolean isAdjustViewBound ()
	{
		return adjustViewBound;
	}

	public void setAdjustViewBound (boolean adjustViewBound)
	{
		this.adjustViewBound = adjustViewBound;
	}

	public ScaleType getScaleType ()
	{
		return scaleType;
	}

	public void setScaleType (ScaleType scaleType)
	{
		this.scaleType = scaleType;
	}

	public int getSleepDeepColor ()
	{
		if(sleepDeepColor == -1) {
			sleepDeepColor = Color.parseColor(DFT_SLEEP_DEEP_COLOR);
		}

		return sleepDeepColor;
	}

	public void setSleepDeepColor (int sleepDeepColor)
	{
		this.sleepDeepColor = sleepDeepColor;
	}

	public int getSleepLightColor ()
	{
		if(sleepLightColor == -1) {
			sleepLightColor = Color.parseColor(DFT_SLEEP_LIGHT_COLOR);
		}

		return sleepLightColor;
	}

	public void setSleepLightColor (int sleepLightColor)
	{
		this.sleepLightColor = sleepLightColor;
	}

	public int getSleepAwakeColor ()
	{
		if(sleepAwakeColor == -1) {
			sleepAwakeColor = Color.parseColor(DFT_SLEEP_AWAKE_COLOR);
		}

		return sleepAwakeColor;
	}

	public void setSleepAwakeColor (int sleepAwakeColor)
	{
		this.sleepAwakeColor = sleepAwakeColor;
	}

	public int getBgImageId ()
	{
		return bgImageId;
	}

	public void setBgImageId (int bgImageId)
	{
		this.bgImageId = bgImageId;
	}

	// 원형 이미지 배경을 읽어오는 함수
	private Bitmap getBitmapImageBg (Context ctx)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 이미지 원본 사이즈에 맞게 생성 = resource 폴더 안에 넣었을시 스케일단위 깨짐을 방지
		options.inScaled = false;

		Bitmap bmpBg = null;

		int bgImageId = getBgImageId();

		if( bgImageId < 0) {
			// The stream is looked up relative to this class's package.
			InputStream is = getClass().getResourceAsStream(DFT_BG_FILE_NAME);
			try {
				bmpBg = BitmapFactory.decodeStream(is, null, options);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			bmpBg = BitmapFactory.decodeResource(ctx.getResources(), bgImageId, options);
		}

		return bmpBg;
	}

	// 원형 이미지 배경에 그래프를 그려서 반환하는 함수
	public ImageView getCircleGraphView(Context ctx, JSONArray jReport)
	{
		ImageView iv = getImageViewForGraphDrawing(ctx);

		// 원형 이미지 배경을 읽어오고 빈 비트맵에 Canvas를 적용시킨다
		Bitmap bmpBg = getBitmapImageBg(ctx);
		// A new mutable bitmap the size of the background is used, so the decoded background
		// itself is never drawn on.
		Bitmap bmpDraw = Bitmap.createBitmap(bmpBg.getWidth(), bmpBg.getHeight(), Bitmap.Config.ARGB_8888);
		Rect rectEileDraw = new Rect(0, 0, bmpDraw.getWidth(), bmpDraw.getHeight());
		Canvas canvaCircleGraph = new Canvas(bmpDraw);
		canvaCircleGraph.drawBitmap(bmpBg, null, rectEileDraw, null);

		// 캔버스 Paint 생성
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// 파라미터로 받은 수면 결과 요약 정보결과 값을 참조해서 그래프를 그린다
		try
		{
			getDrawLinesInCanvas(canvaCircleGraph, paint, jReport);
		} catch (JSONException e)
		{
			// A malformed entry stops drawing, but the image with whatever lines were already
			// drawn is still returned.
			e.printStackTrace();
		}

		iv.setImageBitmap(bmpDraw);

		return iv;
	}

	// JSONArray에 담긴 수면분석결과값을 원형 그래프에 Line들로 표시
	public void getDrawLinesInCanvas(Canvas canvaCircleGraph, Paint paint, JSONArray jReport) throws JSONException
	{
		int lineCenterStartD = 306;
		int lineCenterStartH = 311;

		int lineMaxLength = 240;
		int totalLinesCount = 1440 * 4; // 분x4

		// Entries are drawn in order, and the first one whose Result is "0" ends all drawing,
		// including any valid entries after it.
		for (int nIdx = 0; nIdx < jReport.length(); nIdx++)
		{
			JSONObject jSleepInfo = jReport.getJSONObject(nIdx);

			String sResultYN = jSleepInfo.getString("Result");

			// 수면 분석이 제대로 된 데이터가 아닌 경우 Loop 종료 및 그래프 그리기 종료
			if (sResultYN.equals("0")) {break;}

			// 라인 표시를 위한 계산을 수행한다
			String sSleepStartTime = jSleepInfo.getString("EventDurationTime").split("~")[0]; 	// 전달값 예)22:35:00~22:50:00
			String sSleepEndTime = jSleepInfo.getString("EventDurationTime").split("~")[1]; 	// 전달값 예)22:35:00~22:50:00

			// Only hours and minutes are used, and the seconds are ignored.
			String[] arrSSTime = sSleepStartTime.split(":");
			String[] arrSETime = sSleepEndTime.split(":");

			int nLineLen = calcDuration(arrSSTime, arrSETime);
			int nLineRange = calcStartRadian(arrSSTime);

			for(int iLoop=nLineRange; iLoop<(nLineRange+nLineLen); iLoop++ )
			{
				String sSleepSleepingType = jSleepInfo.getString("EventType");

				if (sSleepSleepingType.equals("Sleep")) 			// 깊은 잠
				{
					paint.setColor(getSleepDeepColor());
				} else if (sSleepSleepingType.equals("Awake")) 		// 기상
				{
					paint.setColor(getSleepAwakeColor());
				} else {											// 수면 중 기상이 아닌 값은 모두 얕은 잠으로 취급
					paint.setColor(getSleepLightColor());
				}

				// 고정 라인 길이 그리기 (Loop) , 0~5760 (1/4분)
				float fLineX = 0;
				float fLineY = 0;

				// 좌표 계산
				double dbCx = lineCenterStartD + fLineX;
				double dbCy = lineCenterStartH + fLineY;

				// 라인 지점 설정
				double dbPx = 0;
				double dbPy = 0;

				// 라인 그리기
				double dbRAN = ((iLoop + 4340) * 6.283185307179586 / totalLinesCount);
				dbPx = Math.cos(dbRAN) * lineMaxLength;
				dbPy = Math.sin(dbRAN) * lineMaxLength;

				// The double offsets are narrowed to float through their text form, and every line
				// starts at the same fixed center.
				canvaCircleGraph.drawLine((float) dbCx, (float) dbCy, ((float) dbCx + Float.parseFloat(String.valueOf(dbPx))), ((float) dbCy + Float.parseFloat(String.valueOf(dbPy))), paint);
			}
		}
	}

	/**
	 * Returns the event length in quarter minutes. When the end hour is before the start hour, 24
	 * hours are added, e.g. 23:50 to 00:10 gives 1 h and -40 min, which is 20 min or 80 steps. If
	 * the hour is the same but the end minute is earlier, the result is negative and no lines are
	 * drawn.
	 */
	private int calcDuration(String[] strStartHHMM, String[] strEndHHMM) {
		int iSH = Integer.parseInt(strStartHHMM[0]);
		int iSM = Integer.parseInt(strStartHHMM[1]);

		int iEH = Integer.parseInt(strEndHHMM[0]);
		int iEM = Integer.parseInt(strEndHHMM[1]);

		int iH = iEH - iSH;
		int iM = iEM - iSM;

		if(iEH < iSH)
		{
			iH += 24;
		}

		return ((iH * 60) + iM)*4;
	}

	/**
	 * Returns the start as quarter minutes since midnight, e.g. 22:35 gives 1355 × 4 = 5420.
	 */
	private int calcStartRadian(String[] strStartHHMM) {

		int iSH = Integer.parseInt(strStartHHMM[0]);
		int iSM = Integer.parseInt(strStartHHMM[1]);
		int iTotalMinute = 0;

		iTotalMinute = (iSH * 60) + iSM;

		return iTotalMinute*4;
	}

	// 원 그래프를 표시하기 위한 이미지 뷰를 반환
	public ImageView getImageViewForGraphDrawing (Context ctx)
	{
		ImageView ivRst = null;

		int nMargin = getGftMarginUnitDp();
		nMargin = dpToPx(ctx, nMargin);

		boolean adjustViewBound = isAdjustViewBound();
		ScaleType scaleType = getScaleType();

		// Circle Graph 전체 View
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParam.setMargins(nMargin,nMargin,nMargin,nMargin);

		ivRst = new ImageView(ctx);
		ivRst.setLayoutParams(layoutParam);
		ivRst.setAdjustViewBounds(adjustViewBound);
		ivRst.setScaleType(scaleType);

		return ivRst;
	}

	public int dpToPx (Context ctx, int dp)
	{
		Resources res = ctx.getResources();
		// Uses the system display density rather than the context's, and truncates the result,
		// e.g. 10 dp at density 2.75 gives 27 px.
		int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);

		return px;
	}

	public int pxToDp (Context ctx, int px)
	{
		Resources res = ctx.getResources();
		// The inverse of dpToPx, also truncated toward zero.
		int dp = (int) (px / Resources.getSystem().getDisplayMetrics().density);

		return dp;
	}
}
