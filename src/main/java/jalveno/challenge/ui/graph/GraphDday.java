/*
 * Draws a fixed 70 dp circular progress badge: a grey ring with a white centre, one or two lines
 * of text inside, and a coloured arc over the ring sweeping clockwise from twelve o'clock. Callers
 * pass the day label, percentage and optional countdown seconds through setData, which redraws.
 * The public fields total, kbn and bLeader are only read at draw time. onDraw first checks whether
 * dDay is "TM" (countdown to a start), then whether total is zero (finished or restart states),
 * and otherwise shows a D value with day captions; some branches force the arc to a full circle.
 */
package jalveno.challenge.ui.graph;

import jalveno.challenge.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GraphDday extends View {
    Paint paint;
    RectF rectF;

    /**
     * Size in dp that onMeasure reports whatever the parent asks for.
     */
    int GraphWidth = 70;
    int GraphHeight = 70;
    /**
     * Replaced in init by 5 dp converted to pixels; it is both the ring thickness and the arc
     * stroke width.
     */
    int outlineSize = 20;

    int circularColor = Color.argb(255, 141, 198, 63);
    int baseColor = Color.argb(230, 216, 220, 223);
    int insideColor = Color.argb(230, 255, 255, 255);
    int fontColor = Color.argb(255, 62, 70, 77);
    int case1Color = Color.argb(255, 141, 198, 63);
    /**
     * In Android's canvas angles, -90 degrees is twelve o'clock, so the arc grows clockwise from
     * the top.
     */
    int startAngel = -90;
    String dDay = "14";
    int dataPercent = 75;
    /**
     * These public fields are only read in onDraw, and assigning them directly does not call
     * invalidate, so the view picks them up on its next redraw.
     */
    public int total = 0;
    public String kbn="";
    public boolean bLeader=true;

    String mStartSecond="";

    public GraphDday(Context context) {
        super(context);

        init();
    }

    public GraphDday(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public GraphDday(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Leaves mStartSecond as it was, so an earlier countdown value stays in use if dDay is later
     * set to "TM".
     */
    public void setData(String strDday, int dataPercent){
        this.dDay = strDday;
        this.dataPercent=dataPercent;
        invalidate();
    }
    public void setData(String strDday, int dataPercent, String mStartSecond){
        this.dDay = strDday;
        this.dataPercent = dataPercent;
        this.mStartSecond=mStartSecond;
        invalidate();
    }

    /**
     * Does not call invalidate; the colour applies from the next redraw.
     */
    public void setColor(int color ){
        circularColor=color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getPixelFromDp(GraphWidth), getPixelFromDp(GraphHeight));
    }

    private void init(){
        outlineSize = getPixelFromDp(5);
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Inset by half the stroke width so the arc's 5 dp stroke, centred on this rectangle's
        // edge, stays inside the 70 dp square.
        rectF = new RectF(outlineSize/2, outlineSize/2, getPixelFromDp(70)-outlineSize/2, getPixelFromDp(70)-outlineSize/2);

    }

    private void initPaint(){
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(baseColor);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    protected void onDraw(Canvas canvas){
        // The paint is reset on every draw because the previous pass left it as a thick STROKE in
        // the arc colour.
        initPaint();

        canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2, getMeasuredWidth()/2, paint);

        paint.setColor(insideColor);
        // The white disc is outlineSize smaller in radius than the grey one, leaving a grey ring
        // exactly as thick as the arc stroke underneath it.
        canvas.drawCircle(getMeasuredWidth()/2, getMeasuredHeight()/2, getMeasuredWidth()/2-outlineSize, paint);

        if ("TM".equals(dDay)) {
            // 시작까지..
            int startSec = 0;
            // mStartSecond must be empty or a decimal integer string of seconds; empty counts as
            // zero, which draws no text.
            if (mStartSecond != null && !"".equals(mStartSecond)) {
                startSec = Integer.parseInt(mStartSecond);
            }
            // Beyond 10800 seconds (3 hours) two stacked resource captions are drawn instead of a
            // clock.
            if ( startSec > 3*60*60 ) { // 3시간이상은 보이지 않고 내일시작 으로 표시.
                paint.setColor(fontColor);
                paint.setTextSize(getPixelFromDp(10));
                canvas.drawText(getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_tomorrow), canvas.getHeight()/2, canvas.getHeight()/2, paint);
                paint.setColor(fontColor);
                paint.setTextSize(getPixelFromDp(10));
                canvas.drawText(getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_start), canvas.getHeight()/2, canvas.getHeight()/2+getPixelFromDp(12), paint);
            } else if ( startSec > 0 ) { // 3시간 이내이면 시작시간 표시
                // Example: 3725 s gives hours 1, minutes (3725-3600)/60 = 2, seconds 5, drawn as
                // "1:2:5" with no zero padding.
                int hours = startSec / 3600;
                int minutes = (startSec-hours*3600) / 60;
                startSec = startSec % 60;

                paint.setColor(fontColor);
                paint.setTextSize(getPixelFromDp(16));
                canvas.drawText(String.valueOf(hours + ":" + minutes+ ":" + startSec), canvas.getHeight()/2, canvas.getHeight()/2+getPixelFromDp(6), paint);
            }
        } else {
            if ( total == 0 ) { // d-day 계산에서 이미 넘어간 경우
                paint.setColor(fontColor);
                paint.setTextSize(getPixelFromDp(14));
                if ( "GROUP".equals(kbn)||"ONE".equals(kbn) ||"COMMUNITY".equals(kbn) ) {
                    if (bLeader) {
                        canvas.drawText(getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_restart_1), canvas.getHeight() / 2, canvas.getHeight() / 2, paint);
                        canvas.drawText(getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_restart_2), canvas.getHeight() / 2, canvas.getHeight() / 2 + getPixelFromDp(12), paint);
                        // This overwrites the field itself, so the full arc persists on later
                        // redraws until setData supplies a new percentage.
                        dataPercent = 100;
                    } else {
                        canvas.drawText(getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_see), canvas.getHeight() / 2, canvas.getHeight() / 2, paint);
                        canvas.drawText(getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_invite), canvas.getHeight() / 2, canvas.getHeight() / 2 + getPixelFromDp(12), paint);
                    }
                } else {
                    canvas.drawText(getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_finish), canvas.getHeight() / 2, canvas.getHeight() / 2+getPixelFromDp(6), paint);
                    dataPercent = 100;
                }
            } else { // d-day 정보 표시
                // total is drawn with only a "D" prefix, so a negative value keeps its own sign,
                // e.g. -5 shows "D-5".
                if (total != 0) {
                    paint.setColor(fontColor);
                    paint.setTextSize(getPixelFromDp(20));
                    canvas.drawText("D" + total, canvas.getHeight() / 2, canvas.getHeight() / 2 - getPixelFromDp(2), paint);
                } else {
                    paint.setColor(fontColor);
                    paint.setTextSize(getPixelFromDp(20));
                    canvas.drawText("D" + total, canvas.getHeight() / 2, canvas.getHeight() / 2 - getPixelFromDp(2), paint);
                }
                paint.setColor(fontColor);
                paint.setTextSize(getPixelFromDp(11));
                String tmp1 = getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_days_left);
                // Both captions replace the #DAY# placeholder in the resource text with dDay.
                tmp1 = tmp1.replace("#DAY#", String.valueOf(dDay));
                String tmp2 = getResources().getString(R.string.bodykeychallengeapp_main_ui_graph_days_left_2);
                tmp2 = tmp2.replace("#DAY#", String.valueOf(dDay));
                canvas.drawText(tmp1, canvas.getHeight() / 2, canvas.getHeight() / 2 + getPixelFromDp(12) - getPixelFromDp(2), paint);
                canvas.drawText(tmp2, canvas.getHeight() / 2, canvas.getHeight() / 2 + getPixelFromDp(12) + getPixelFromDp(12) - getPixelFromDp(2), paint);
            }
        }

        paint.setColor(circularColor);
        paint.setStrokeWidth(outlineSize);
        paint.setStyle(Paint.Style.STROKE);
        // Integer arithmetic: 75 percent gives 270 degrees, and 33 percent gives 11880/100 = 118
        // degrees.
        canvas.drawArc(rectF, startAngel, 360*dataPercent/100, false, paint);
    }

    /**
     * Uses the view's display metrics and truncates, e.g. 5 dp at density 2.75 is 13.75, giving 13
     * px.
     */
    private int getPixelFromDp(float dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
