/*
 * Draws a horizontal bar gauge that places a measured value against three bands: below min,
 * between min and max, and from max up to limit. The constructor stores the geometry and
 * thresholds. onDraw sizes an eleven-column grid from the width and passes it to drawGraph, which
 * fills the band colors up to the value's position and blanks the rest. bIsPBF only decides which
 * band a value exactly equal to min falls into. bIsEdema turns off the nudge that keeps a value
 * just past a threshold visibly past it.
 */
package jalveno.inbody.main.ui.inbodymaingraphitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

@SuppressLint("ViewConstructor")
public class ClsBarGraphStandard extends View {
    // Smallest distance kept between the value and a range boundary so the bar stays visible
    private static final double NUMERICAL_MIN_LIMIT = 0.3;

    /**
     * One density-independent pixel in screen pixels, refreshed on each onDraw and used as the
     * line stroke width.
     */
    private float fpixels;
    private float width;
    private float height;
    /**
     * Vertical origin of the bar, half the height less 10 px; cell is a tenth of it, and the bar
     * runs from half + 3 cell to half + 6 cell, so height 100 gives half 40, cell 4 and a bar from
     * y 52 to 64.
     */
    private float half;
    private float cell;
    private Context context;
    /**
     * Value to plot; drawGraph may overwrite it with a threshold plus NUMERICAL_MIN_LIMIT, and
     * that change stays for later draws.
     */
    private double numerical;
    private double min;
    private double max;
    /**
     * Upper end of the over band; a value equal to limit reaches width - startPointW.
     */
    private double limit;
    private String strLanguage;
    private String strCountryCode;
    private boolean bIsPBF = false;
    private boolean bIsEdema = false;

    public ClsBarGraphStandard(Context context, float width, float height, double d, double min, double max, double limit,
                               String strLanguage, String strCountryCode, boolean bIsPBF, boolean bIsEdema ) {
        super(context);
        this.context = context;
        this.width = width;

        this.height = height;
        this.numerical = d;
        this.min = min;
        this.max = max;
        this.limit = limit;
        this.half = this.height / 2 - 10;
        this.cell = this.half / 10;
        this.strLanguage = strLanguage;
        this.strCountryCode = strCountryCode;
        this.bIsPBF = bIsPBF;
        this.bIsEdema = bIsEdema;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        fpixels = 1 * getContext().getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(fpixels);

        // Eleven equal columns; band edges and separators sit at startPointW plus whole multiples
        // of unitW, so with width 110 the columns are 10 px wide and the first edge is 5 px in.
        float unitW = width / 11;
        float startPointW = unitW / 2;

        // Any exception while drawing is printed and swallowed, leaving the white background and
        // whatever was drawn before it.
        try {
            drawGraph(canvas, paint, unitW, startPointW);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    protected void drawFrame(Canvas canvas, Paint paint, float unitW, float startPointW){

        paint.setColor(Color.rgb(185, 185, 185));
        canvas.drawLine(0, half,width, half,paint);
        canvas.drawLine(0, half,0, height-height/10, paint);

        for(float i=startPointW; i<width; i=i+unitW){
            canvas.drawLine(i, half, i, half + cell, paint);
        }

        paint.setColor(Color.rgb(155,155,155));
        paint.setStrokeWidth((int)(fpixels + (fpixels * 0.5)));

        canvas.drawLine(startPointW + (unitW * 2), half - (cell * 2), startPointW + (unitW * 2), half + (cell * 2), paint);
        canvas.drawLine(startPointW + (unitW * 4), half - (cell * 2), startPointW + (unitW * 4), half + (cell * 2), paint);

        paint.setStrokeWidth(fpixels);
    }

    /**
     * Fills the bar from left to right: the under band spans 0 to pointA, the normal band pointA
     * to pointB, and the over band pointB to width - startPointW, and each filled piece is
     * followed by a colorWhite rectangle that covers everything from the value's x to width.
     */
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

        // With width 110 these are 25 and 45, the min and max thresholds on screen.
        float pointA = startPointW + (unitW * 2);
        float pointB = startPointW + (unitW * 4);

        // A value equal to min counts as under here, while the PBF branch below counts it as
        // normal.
        if (!bIsPBF) {
            if (numerical <= min) {
                paint.setColor(colorRed);
                // Under: the fill grows linearly from 0 at value 0 to pointA at min, so value 9.25
                // with min 18.5 and pointA 25 ends at 12.5.
                canvas.drawRect(0, half + cell * 3,
                        (float) (pointA * (numerical / min)),
                        half + cell * 6, paint);
                paint.setColor(colorWhite);
                canvas.drawRect((float) (pointA * (numerical / min)),
                        half + cell * 3, width, half + cell * 6, paint);
            } else if (min < numerical && numerical < max) {

                // Just above min, the value is pushed to min + 0.3 so the normal segment keeps
                // some width; edema readings are drawn as measured.
                if ((numerical - min) < NUMERICAL_MIN_LIMIT && !bIsEdema)
                    numerical = min + NUMERICAL_MIN_LIMIT;

                paint.setColor(colorRed);
                canvas.drawRect(0, half + cell * 3, pointA,
                        half + (half / 10) * 6, paint);
                paint.setColor(colorGreen);
                // Normal: the fill covers the same share of pointA..pointB as the value covers of
                // min..max, so min 18.5, max 25 and value 21.75 give half the span, ending at 35.
                canvas.drawRect(pointA,
                        half + cell * 3,
                        (float) (pointA + (pointB - pointA) * ((numerical - min) / (max - min))),
                        half + cell * 6, paint);

                paint.setColor(colorWhite);
                canvas.drawRect((float) (pointA + (pointB - pointA) * ((numerical - min) / (max - min))),
                        half + cell * 3,
                        width, half + cell * 6, paint);

            } else if (max <= numerical) {

                if ((numerical - max) < NUMERICAL_MIN_LIMIT && !bIsEdema)
                    numerical = max + NUMERICAL_MIN_LIMIT;

                paint.setColor(colorRed);
                canvas.drawRect(0,
                        half + cell * 3, pointA,
                        half + cell * 6, paint);

                paint.setColor(colorGreen);
                canvas.drawRect(pointA,
                        half + cell * 3, pointB,
                        half + cell * 6, paint);

                paint.setColor(colorYellow);
                // Over: the fill runs from pointB toward width - startPointW in proportion to
                // (numerical - max) / (limit - max); with width 110 that span is 60 px, so a value
                // halfway from max to limit ends at 75, and a value above limit runs past it.
                canvas.drawRect(pointB,
                        half + cell * 3,
                        (float) (pointB + (width - startPointW - pointB) * ((numerical - max) / (limit - max))),
                        half + cell * 6, paint);

                paint.setColor(colorWhite);
                canvas.drawRect((float) (pointB + (width - startPointW - pointB) * ((numerical - max) / (limit - max))),
                        half + cell * 3,
                        width, half + cell * 6, paint);
            }
        } else  {
            // PBF: only values strictly below min use the under fill.
            if (numerical < min) {
                paint.setColor(colorRed);
                canvas.drawRect(0,
                        half + cell * 3,
                        (float) (pointA * (numerical / min)),
                        half + cell * 6, paint);
                paint.setColor(colorWhite);
                canvas.drawRect((float) (pointA * (numerical / min)),
                        half + cell * 3,
                        width, half + cell * 6, paint);
            } else if (min <= numerical && numerical < max) {
                if ((numerical - min) < NUMERICAL_MIN_LIMIT && !bIsEdema)
                    numerical = min+ NUMERICAL_MIN_LIMIT;

                paint.setColor(colorRed);
                canvas.drawRect(0, half + cell * 3,
                        pointA, half + (half / 10) * 6, paint);
                paint.setColor(colorGreen);
                canvas.drawRect(pointA, half + cell * 3,
                        (float) (pointA + (pointB - pointA) * ((numerical - min) / (max - min))),
                        half + cell * 6, paint);
                paint.setColor(colorWhite);
                canvas.drawRect((float) (pointA + (pointB - pointA) * ((numerical - min) / (max - min))),
                        half + cell * 3,
                        width, half + cell * 6, paint);
            } else if (max <= numerical) {
                if ((numerical - max) < NUMERICAL_MIN_LIMIT && !bIsEdema)
                    numerical = max+ NUMERICAL_MIN_LIMIT;

                paint.setColor(colorRed);
                canvas.drawRect(0, half + cell * 3,
                        pointA, half + cell * 6, paint);
                paint.setColor(colorGreen);
                canvas.drawRect(pointA, half + cell * 3,
                        pointB, half + cell * 6, paint);
                paint.setColor(colorYellow);
                canvas.drawRect(pointB, half + cell * 3,
                        (float) (pointB + (width - startPointW - pointB) * ((numerical - max) / (limit - max))),
                        half + cell * 6, paint);
                paint.setColor(colorWhite);
                canvas.drawRect((float) (pointB + (width - startPointW - pointB) * ((numerical - max) / (limit - max))),
                        half + cell * 3,
                        width, half + cell * 6, paint);
            }
        }
        // White separator lines are drawn over the fill, half a pixel left of each column start,
        // and split the bar into cells.
        paint.setColor(Color.rgb(255, 255, 255));
        for (float i=startPointW - 0.5f; i<width; i=i+unitW){
            canvas.drawLine(i, half + cell * 3, i, half + cell * 6, paint);
        }

    }
    protected void drawText(Canvas canvas, Paint paint, float unitW, float startPointW){
        float fontPixel = getContext().getResources().getDisplayMetrics().density * 14;
        paint.setColor(Color.rgb(109,109,109));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontPixel);

        paint.setTextSize(fontPixel);

        canvas.drawText("Under", startPointW / 2 + unitW, cell * 13 - paint.getTextSize(), paint);
        canvas.drawText("Normal", startPointW + (3 * unitW), cell * 13 - paint.getTextSize(), paint);
        canvas.drawText("Over", unitW * 8, cell * 13 - paint.getTextSize(), paint);
    }

}
