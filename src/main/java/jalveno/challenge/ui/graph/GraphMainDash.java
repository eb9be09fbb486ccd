/*
 * Draws a 175 dp dashboard dial with two concentric partial rings, centre text, a name line and a
 * circular profile picture. The outer ring is a 270 degree grey track overlaid by up to four
 * member segments stacked end to end, each sized by that member's achievement rate. The inner ring
 * splits about 275 degrees among the graphList values in proportion to their sum. setData supplies
 * members, text and icon and triggers a redraw, while setStrSub, setGraphList, setStrNameColor and
 * setOneColor only store values for the next draw. Every onDraw resets the shared paint, draws
 * both rings, then text, then a freshly cropped circular icon.
 */
package jalveno.challenge.ui.graph;

import jalveno.base.interfaces.ChallengeUserInfoVO;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class GraphMainDash extends View {
    final int viewSizeWidthDP = 175;
    final int viewSizeHeightDP = 175;

    /**
     * Graph diameter in dp; init turns these dp constants into the pixel fields below, which
     * onDraw uses.
     */
    final int GraphWidthDP = 170;
    final int GraphHeightDP = 170;

    final int ProfileSizeDP = 38;

    int viewSizeWidth = 175;
    int viewSizeHeight = 175;

    int GraphWidth = 170;
    int GraphHeight = 170;

    int ProfileSize = 38;

    int outlineSize = 10;

    Paint paint;
    RectF rectF, rectF2;

    // graph1
    final int GraphPercent = 270; // 100% == 270 degree
    /**
     * Android angles run clockwise from three o'clock, so 135 is lower-left and the 270 degree
     * track ends at lower-right, leaving a gap at the bottom.
     */
    final float startGraphPoint = 135;
    ArrayList<ChallengeUserInfoVO> alMemberList;
    int baseColor = Color.argb(230, 216, 220, 223);
    /**
     * Color.WHITE acts as the marker for per-member palette colours; any other value paints every
     * member segment in that single colour.
     */
    int oneColor = Color.WHITE;
    Bitmap bmpIcon;

    // graph2
    ArrayList<Integer> graphList;

    // data
    String strData = "0.0";
    String strKg = "kg";
    String strName = "";
    String strSub = "";
    /**
     * Holds a palette index for getColor2, not a colour; the default 0 gives the yellow default.
     */
    int strNameColor;

    public GraphMainDash(Context context) {
        super(context);

        init();
    }

    public GraphMainDash(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public GraphMainDash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    // graph
    public void setData(ArrayList<ChallengeUserInfoVO> alMemberList, String strData, String strKg, String strName, Bitmap bmpIcon){
        setData(alMemberList, strData, strKg, strName, bmpIcon, Color.WHITE);
    }

    /**
     * Unlike setOneColor, oneColor here is an actual colour value, not a palette index.
     */
    public void setData(ArrayList<ChallengeUserInfoVO> alMemberList, String strData, String strKg, String strName, Bitmap bmpIcon, int oneColor){
        this.alMemberList = alMemberList;
        this.strData = strData;
        this.strKg = strKg;
        this.strName = strName;
        this.bmpIcon = bmpIcon;
        this.oneColor = oneColor;

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getPixelFromDp(viewSizeWidthDP), getPixelFromDp(viewSizeHeightDP));
    }

    private void init(){
        viewSizeWidth = getPixelFromDp(viewSizeWidthDP);
        viewSizeHeight = getPixelFromDp(viewSizeHeightDP);
        GraphWidth = getPixelFromDp(GraphWidthDP);
        GraphHeight = getPixelFromDp(GraphHeightDP);
        ProfileSize = getPixelFromDp(ProfileSizeDP);
        outlineSize = getPixelFromDp(8);

        alMemberList = new ArrayList<>();

        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Example at density 1: left = (175-170)/2 + 4 = 6, top = 4, right = 6+170-8 = 168, bottom
        // = 4+170-8 = 166. That gives a 162 px square inset by half the stroke; the height also
        // comes from GraphWidth.
        int left = ((viewSizeWidth-GraphWidth)/2)+outlineSize/2;
        int top = outlineSize/2;
        int right = (left+ GraphWidth)-outlineSize;
        int bottom = (top+GraphWidth)-outlineSize;

        rectF = new RectF(left, top, right, bottom);

        int gap = getPixelFromDp(8);
        // The inner ring sits 8 dp inside the outer one on every side.
        rectF2 = new RectF(left+gap, top+gap, right-gap, bottom-gap);
    }

    public void setStrSub(String strSub) {
        this.strSub = strSub;
    }

    public void setGraphList(ArrayList<Integer> graphList) {
        this.graphList = graphList;
    }

    public void setStrNameColor(int strNameColor) {
        this.strNameColor = strNameColor;
    }

    private void initPaint(){
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(baseColor);
    }

    /**
     * Maps an index through getColor2, so setOneColor(0) gives yellow and disables the per-member
     * palette.
     */
    public void setOneColor(int oneColor) {
        this.oneColor = getColor2(oneColor);
    }

    protected void onDraw(Canvas canvas){
        initPaint();

        //## 1st
        // base graph
        canvas.drawArc(rectF, startGraphPoint, GraphPercent, false, paint);
        // user graph
        paint.setStrokeWidth(outlineSize);
        if (alMemberList != null) {
            int drawCnt = alMemberList.size();
            // At most four member segments are drawn, matching the four entries of getColor's
            // palette.
            if (drawCnt > 4) drawCnt = 4;

            float angle = startGraphPoint;
            float graphAngle;

            for(int i=0; i < drawCnt; i++) {
                if (oneColor != Color.WHITE) {
                    // one color
                    paint.setColor(oneColor);
                } else {
                    paint.setColor(getColor(i));
                }
                // Example: a rate of 50 gives 135 degrees. Segments start where the previous one
                // ended, so rates totalling over 100 run past the end of the grey track.
                graphAngle = (GraphPercent *alMemberList.get(i).getAchievementRate())/100;
                canvas.drawArc(rectF, angle, graphAngle, false, paint);

                angle=angle+graphAngle;
            }
        }

        //## 2nd
        if (graphList != null) {
            // user graph
            paint.setStrokeWidth(dpToPx(getContext(), 5));

            // The inner ring starts one degree earlier than the outer one and spans 275 degrees.
            float angle2 = 134;
            int total=0;
            for(int i=0; i< graphList.size(); i++) {
                total+=graphList.get(i);
            }
            for(int i=0; i< graphList.size(); i++) {
                paint.setColor(getColor2(i));

                // A zero entry draws a full 275 degree grey arc from the current position and ends
                // the loop, so no later entries are drawn. With non-negative entries, a zero sum
                // means the first entry is zero, so the division below is never reached.
                if (graphList.get(i) == 0) {
                    paint.setColor(baseColor);
                    canvas.drawArc(rectF2, angle2, 275, false, paint);
                    break;
                }

                // Integer percentage steps: for [30, 70], 30 gives 30*275/100 = 82 degrees and 70
                // gives 192, so truncation can leave the ring slightly short of 275.
                float graphAngle2 = ((graphList.get(i) * 100/total) * 275) / 100;
                canvas.drawArc(rectF2, angle2, graphAngle2, false, paint);

                angle2 = angle2 + graphAngle2;
            }


        }

        paint.setStrokeWidth(outlineSize);
        // 000. Text Main Data
        if (!"".equals(strSub)) {
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.parseColor("#3C4F5E"));
            paint.setTextSize(getPixelFromDp(30));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(strData, viewSizeWidth/2, GraphWidth/2, paint);

            paint.setColor(Color.parseColor("#727272"));
            paint.setTextSize(getPixelFromDp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(strSub, viewSizeWidth/2, GraphWidth/2+getPixelFromDp(14), paint);

            paint.setColor(Color.parseColor("#3C4F5E"));

        } else {
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(Color.parseColor("#3C4F5E"));
            paint.setTextSize(getPixelFromDp(30));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(strData, viewSizeWidth/2+getPixelFromDp(25), GraphWidth/2, paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(getPixelFromDp(20));
            canvas.drawText(strKg, viewSizeWidth/2+getPixelFromDp(25), GraphWidth/2, paint);
        }
        // name
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getPixelFromDp(11));


        paint.setColor(getColor2(strNameColor));
        // Cropped on every draw; the name sits at the graph's bottom edge and the icon is centred
        // 30 dp above it.
        Bitmap circleBitmap = cropCircle(bmpIcon);
        canvas.drawText(strName, viewSizeWidth/2, GraphWidth+getPixelFromDp(1), paint);

        // image
        drawCenterBitmap(canvas, circleBitmap, viewSizeWidth/2, GraphWidth-getPixelFromDp(30));
    }

    public  int dpToPx(Context con, int dp){
        // Uses the system display density rather than the view's resources and truncates; the
        // Context argument is not read.
        int px = (int)(dp * Resources.getSystem().getDisplayMetrics().density);
        return px;
    }

    public  int pxToDp(Context con,  int px){
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        int dp = (int)(px / scale);
        return dp;
    }

    /**
     * Palette for outer-ring member segments by position; index 0 and any index above 3 get the
     * green default.
     */
    private int getColor(int idx){
        int color=Color.rgb(141,198,63); // default
        if (idx == 1) color=Color.rgb(206,62,206); // CE3ECE
        else if (idx == 2) color=Color.rgb(248,177,71);// F8B147
        else if (idx == 3) color=Color.rgb(37,197,193);// 25C5C1
        return color;
    }
    /**
     * Shared by the inner ring, the name colour and setOneColor; index 0 and any index above 3 get
     * the yellow default.
     */
    private int getColor2(int idx){
        int color=Color.rgb(255,213,15); // default

        if (idx == 1) color=Color.rgb(141,198,63);
        else if (idx == 2) color=Color.rgb(244,67,54);
        else if (idx == 3) color=Color.rgb(37,197,193);

        return color;
    }


    public Bitmap cropCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(ProfileSize, ProfileSize, Bitmap.Config.ARGB_8888);

        // A missing icon yields a fully transparent square, so drawCenterBitmap still gets a
        // bitmap to place.
        if ( bitmap == null ) return output;

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dstRect = new Rect(0, 0, ProfileSize, ProfileSize);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(ProfileSize/2, ProfileSize/2, ProfileSize/2, paint);
        // SRC_IN keeps the source only where the circle was already painted, clipping the icon to
        // a disc. The icon is stretched to the square, so non-square images are distorted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        return output;
    }

    private void drawCenterBitmap(Canvas canvas, Bitmap scaledBitmap, int cX, int cY) {
        // Offsets by half the bitmap's own size so that (cX, cY) is its centre.
        canvas.drawBitmap(scaledBitmap, cX - scaledBitmap.getWidth() / 2, cY - scaledBitmap.getHeight() / 2, paint);
    }

    private int getPixelFromDp(float dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
