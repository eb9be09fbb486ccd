/*
 * Draws a fixed three-color bar, then blanks it from the point that marks mValue. The value is
 * placed by interpolating within an ascending boundary array, where each gap between neighbouring
 * boundaries takes one column of width / 11.
 */
package jalveno.inbody.main.ui.inbodymaingraphitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

@SuppressLint("ViewConstructor")
public class ClsBarGraphStandardBMI extends View{
    private float fpixels;
    private float width;
    private float half;
    private float cell;
    private Context context;
    private double mValue;
    /**
     * Boundaries read in ascending order; the first entry greater than the value picks the column.
     */
    private double[] mRange;

    public ClsBarGraphStandardBMI(Context context, float width, float height, double[] range, double value) {
        super(context);
        this.context = context;
        this.width = width;

        this.mValue = value;
        this.half = height / 2 - 10;
        this.cell = this.half / 10;
        this.mRange = range;
    }

    @Override
    public void onDraw(Canvas canvas) {
        fpixels = 1 * getContext().getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(fpixels);

        float unitW = width / 11;
        float startPointW = unitW / 2;

        try {
            drawGraph(canvas, paint, unitW, startPointW);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void drawGraph(Canvas canvas, Paint paint, float unitW, float startPointW) {
        int colorRed;
        int colorGreen;
        int colorYellow;
        int colorWhite;
        colorRed = Color.parseColor("#FFd50F");
        colorGreen = Color.parseColor("#8DC63F");
        colorYellow = Color.parseColor("#F44336");
        colorWhite = Color.parseColor("#f9f9f9");
        paint.setColor(Color.rgb(0, 0, 0));

        // Fixed color edges that do not depend on mRange: two and four columns after startPointW,
        // with the last segment ending half a column before the right edge.
        float before = startPointW + (unitW * 2);
        float after = startPointW + (unitW * 4);

        paint.setColor(colorRed);
        canvas.drawRect(0,
                half + cell * 3,
                before,
                half + cell * 6, paint);

        paint.setColor(colorGreen);
        canvas.drawRect(before,
                half + cell * 3,
                after,
                half + cell * 6, paint);

        paint.setColor(colorYellow);
        canvas.drawRect(after,
                half + cell * 3,
                width - unitW / 2,
                half + cell * 6, paint);

        // A value of zero or less leaves the position at 0, so the white rectangle hides the whole
        // bar.
        float rangePosition = 0;
        if (mValue > 0) {
            // Falls back to the start point when the value lies in the first range
            rangePosition = startPointW;
            // The search stops at the first boundary above the value or at the last entry, so a
            // value beyond every boundary is extrapolated past the last gap; an empty array keeps
            // the start point.
            for(int i = 0; i < mRange.length; i++) {
                if (mRange[i] > mValue || i == mRange.length - 1) {
                    if (i != 0) {
                        // Share of one column matching the value's share of its gap: range {10,
                        // 15, 20, 25}, unitW 10 and value 17.5 stop at i 2, giving r 5 and a
                        // position of 5 + 10 + 5 = 20.
                        double r = (unitW / (mRange[i] - mRange[i - 1])) * (mValue - mRange[i - 1]);
                        // Values in the gap ending at the fourth boundary are moved a further 2 px
                        // right.
                        rangePosition = (float)(startPointW + (unitW * (i - 1)) + (i == 3 ? r + 2 : r));
                    }
                    break;
                }
            }
        }

        paint.setColor(colorWhite);
        canvas.drawRect(rangePosition,
                half + cell * 3,
                width,
                half + cell * 6, paint);

        paint.setColor(Color.rgb(255, 255, 255));
        for (float i=startPointW - 0.5f; i<width; i=i+unitW){
            // Separators reach 0.3 px beyond the bar on each side.
            canvas.drawLine(i, half + cell * 3 - 0.3f, i, half + cell * 6 + 0.3f, paint);
        }
    }
}
