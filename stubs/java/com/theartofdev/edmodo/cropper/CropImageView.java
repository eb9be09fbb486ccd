/*
 * Stand-in for the image cropper library's CropImageView, which isn't served here: an ImageView
 * that loads a picture from a Uri off the main thread and crops it to the frame that its callers
 * ask for (a centred rectangle of the set aspect ratio). Only the members the app calls.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class CropImageView extends ImageView {

    /** How the picture is placed in the view. */
    public enum ScaleType {
        FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Bitmap mBitmap;
    private Rect mCropRect;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mFixAspectRatio;
    private int mMaxZoom = 4;
    private ScaleType mCropScaleType = ScaleType.FIT_CENTER;
    private OnSetImageUriCompleteListener mOnSetImageUriCompleteListener;
    private OnGetCroppedImageCompleteListener mOnGetCroppedImageCompleteListener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxZoom(int maxZoom) {
        mMaxZoom = Math.max(1, maxZoom);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
        // Unlike the library, which also turns the fixed ratio on here, this leaves
        // mFixAspectRatio as it was. The new ratio only shapes the frame once
        // setFixedAspectRatio(true) is called.
        if (mFixAspectRatio) resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setScaleType(ScaleType scaleType) {
        mCropScaleType = scaleType;
        super.setScaleType(scaleType == ScaleType.CENTER ? ImageView.ScaleType.CENTER
                : scaleType == ScaleType.CENTER_CROP ? ImageView.ScaleType.CENTER_CROP
                : scaleType == ScaleType.CENTER_INSIDE ? ImageView.ScaleType.CENTER_INSIDE
                : ImageView.ScaleType.FIT_CENTER);
    }

    public ScaleType getCropScaleType() {
        return mCropScaleType;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mOnSetImageUriCompleteListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        mOnGetCroppedImageCompleteListener = listener;
    }

    /** The frame goes back to the largest centred rectangle of the aspect ratio (or the whole picture). */
    public void resetCropRect() {
        if (mBitmap == null) {
            mCropRect = null;
            return;
        }
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        if (!mFixAspectRatio) {
            mCropRect = new Rect(0, 0, w, h);
            return;
        }
        int cw = w;
        int ch = (int) ((long) w * mAspectRatioY / mAspectRatioX);
        if (ch > h) {
            ch = h;
            cw = (int) ((long) h * mAspectRatioX / mAspectRatioY);
        }
        // The frame never gets smaller than the picture allows at the maximum zoom.
        cw = Math.max(cw, Math.max(1, w / mMaxZoom));
        ch = Math.max(ch, Math.max(1, h / mMaxZoom));
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        mCropRect = new Rect(left, top, left + cw, top + ch);
    }

    public Rect getCropRect() {
        return mCropRect == null ? null : new Rect(mCropRect);
    }

    /** Loads the picture in the background; the listener hears of it on the main thread. */
    public void setImageUriAsync(final Uri uri) {
        // The image is decoded at full size, where the library samples large images down. Each
        // call runs its own thread and none cancels an earlier load, unlike the library, so with
        // overlapping calls the load that finishes last sets the picture.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    if (uri == null) throw new IllegalArgumentException("no image uri");
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null) in.close();
                    }
                    if (bitmap == null) throw new IllegalStateException("Failed to decode image: " + uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap loaded = bitmap;
                final Exception failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            mBitmap = loaded;
                            setImageBitmap(loaded);
                            resetCropRect();
                        }
                        if (mOnSetImageUriCompleteListener != null) {
                            mOnSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }).start();
    }

    /** The picture inside the frame, or null when none is loaded. */
    public Bitmap getCroppedImage() {
        // Unlike the library, no touch moves or resizes mCropRect; only resetCropRect sets it. The
        // crop is therefore the centred frame: a 4000×3000 picture at a fixed 16:9 gives 4000×2250
        // starting at y 375.
        if (mBitmap == null) return null;
        if (mCropRect == null) resetCropRect();
        return Bitmap.createBitmap(mBitmap, mCropRect.left, mCropRect.top, mCropRect.width(), mCropRect.height());
    }

    /** Crops in the background; the listener gets the cropped picture on the main thread. */
    public void getCroppedImageAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                try {
                    cropped = getCroppedImage();
                    if (cropped == null) throw new IllegalStateException("no image to crop");
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = cropped;
                final Exception failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnGetCroppedImageCompleteListener != null) {
                            mOnGetCroppedImageCompleteListener.onGetCroppedImageComplete(CropImageView.this, result, failure);
                        }
                    }
                });
            }
        }).start();
    }
}
