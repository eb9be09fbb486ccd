/*
 * Draws a bar whose left half uses colorGreen and right half colorYellow, then covers everything
 * right of the value's position with colorWhite. The visible fill length tracks numerical on a
 * fixed 0 to 20 scale.
 */
package jalveno.inbody.main.ui.inbodymaingraphitem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

@SuppressLint("ViewConstructor")
public class ClsBarGraphStandardVFL extends View {
    private float fpixels;
    private float width;
    private float height;
    private float half;
    private float cell;
    private Context context;

    private double numerical;

    public ClsBarGraphStandardVFL(Context context, float width, float height, double d) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;

        this.numerical = d;
        this.half = height / 2 - 10;
        this.cell = this.half / 10;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        fpixels = 1 * getContext().getResources().getDisplayMetrics().density;
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(fpixels);
        // Ten columns; the color change sits after the fifth.
        float unitW = width / 10;

        // An exception in drawGraph is printed and swallowed, so the view keeps the white
        // background.
        try {
            drawGraph(canvas, paint, unitW);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    protected void drawGraph(Canvas canvas, Paint paint, float unitW) {
        int colorGreen;
        int colorYellow;
        int colorWhite;
        colorGreen = Color.parseColor("#8DC63F");
        colorYellow = Color.parseColor("#F44336");
        colorWhite = Color.parseColor("#f9f9f9");
        paint.setColor(Color.rgb(0, 0, 0));

        float beforeTop = half + cell * 3;
        float beforeBottom = half + cell * 6;

        float after = unitW * 5;
        // Each unit is width / 20: with width 200 a value of 7 ends the fill at 70, 10 reaches the
        // color change at 100, and 20 or more fills the whole bar, while a negative value leaves
        // nothing filled.
        float numericalMove = width / 20 * (float)numerical;

        paint.setColor(colorGreen);
        canvas.drawRect(0,
                beforeTop,
                after,
                beforeBottom, paint);

        paint.setColor(colorYellow);
        canvas.drawRect(after,
                beforeTop,
                width,
                beforeBottom, paint);

        // The white overlay is drawn after both colors so it trims them to the value.
        paint.setColor(colorWhite);
        canvas.drawRect(numericalMove,
                beforeTop,
                width,
                beforeBottom, paint);

        paint.setColor(Color.WHITE);
        // Separator lines at every column edge, from unitW through the right edge itself.
        for (int i = 1; i < 11; i++) {
            canvas.drawLine(unitW * i, beforeTop, unitW * i, beforeBottom, paint);
        }
    }
}
