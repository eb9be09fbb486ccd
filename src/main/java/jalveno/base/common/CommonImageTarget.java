/*
 * Picasso calls these methods as a load goes on: the placeholder and error drawables replace the
 * view's image only when they are non-null, so a null one leaves the current picture in place.
 */
package jalveno.base.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/** Puts a downloaded picture into its image view, cut to a circle (profile pictures, symbols). */
public class CommonImageTarget implements Target {
    private final Context context;
    private final ImageView view;

    public CommonImageTarget(Context context, ImageView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // The shorter side, at least 1, is passed as both width and height: a 300 by 200 bitmap
        // gives 200 by 200.
        int size = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        view.setImageBitmap(Util.cropCircle(context, bitmap, size, size));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        if (errorDrawable != null) view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) view.setImageDrawable(placeHolderDrawable);
    }
}
