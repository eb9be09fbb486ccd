package jalveno.base.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import jalveno.base.network.ServerAddress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Image helpers of the member screens: loading a server image into a view, Base64 for uploads and
 * sharing a view as a picture.
 */
public class ImageUtils {

    /**
     * Loads an uploaded image into imageView: url is a full address, or the name of a picture in
     * the server's upload folder of its kind (folder, e.g. "MyMember"); an empty url leaves the
     * view as it is.
     */
    public static void downloadImage(Context context, String folder, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) return;
        Glide.with(context).load(address(folder, url)).into(imageView);
    }

    private static String address(String folder, String url) {
        return url.startsWith("http") ? url : ServerAddress.of("https://appapi.example") + "/Upload/" + folder + "/" + url;
    }

    /** As downloadImage, shown cut to a circle. */
    public static void downloadImageCircle(Context context, String folder, String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) return;
        final Context appContext = context.getApplicationContext();
        Glide.with(context).load(address(folder, url)).asBitmap().centerCrop().into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(appContext.getResources(), resource);
                circle.setCircular(true);
                imageView.setImageDrawable(circle);
            }
        });
    }

    /** The bitmap as JPEG, Base64 without line breaks, as the server takes uploaded images. */
    public static String encodeToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Draws the view as it is shown into a bitmap. */
    public static Bitmap viewToBitmap(View view) {
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the view as a picture in the gallery and offers it to the apps that share images.
     */
    public static void shareViewWithSns(Context context, View view) {
        Bitmap bitmap = viewToBitmap(view);
        Uri uri = null;
        try {
            String saved = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "bodykey_share", null);
            if (saved != null) uri = Uri.parse(saved);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            try {
                File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                        "share_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                uri = Uri.fromFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
