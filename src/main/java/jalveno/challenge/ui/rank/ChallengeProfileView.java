/*
 * An ImageView that clips its own drawing to the view bounds with the two top corners rounded and
 * the bottom corners square, then lets ImageView draw the image inside that clip.
 */
package jalveno.challenge.ui.rank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ChallengeProfileView extends ImageView {
    /**
     * Static, so every instance shares this corner radius. A change takes effect in each view on
     * its next onDraw.
     */
    public static float radius = 20.0f;

    public ChallengeProfileView(Context context) {
        super(context);
    }

    public ChallengeProfileView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeProfileView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // The clip rectangle covers the full current view size, so it follows any resize.
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        // Round only the top corners
        path.addRoundRect(rect, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, Path.Direction.CW);
        Paint paint = new Paint();
        PorterDuffXfermode xf = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint.setXfermode(xf);
        // The clip has to be set before super.onDraw, otherwise the image would be drawn with
        // square corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
