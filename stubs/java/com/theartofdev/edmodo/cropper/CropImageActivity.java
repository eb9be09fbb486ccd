/*
 * Stand-in for the image cropper library (not served here): the crop screen that CropImage starts.
 * It shows the picked image; its button cuts the largest centred part with the asked aspect ratio,
 * writes it as a JPEG into the cache folder and answers with CropImage.ActivityResult.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(crop);
        setContentView(root);
        try {
            source = load((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
            image.setImageBitmap(source);
        } catch (IOException e) {
            answer(null, e);
            return;
        }
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndAnswer();
            }
        });
    }

    private Bitmap load(Uri uri) throws IOException {
        if (uri == null) throw new IOException("no image to crop");
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("not an image: " + uri);
            return bitmap;
        }
    }

    /**
     * The library's screen lets the user move and resize the frame, but this crop is always the
     * largest centred rectangle of the ratio. For example, 4000×3000 at 1:1 gives 3000×3000
     * starting at x 500. Without a fixed ratio the whole image is kept.
     */
    private void cropAndAnswer() {
        int w = source.getWidth();
        int h = source.getHeight();
        if (getIntent().getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
            int ax = Math.max(1, getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 1));
            int ay = Math.max(1, getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
            if ((long) w * ay > (long) h * ax) {
                w = h * ax / ay;
            } else {
                h = w * ay / ax;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            answer(Uri.fromFile(file), null);
        } catch (IOException e) {
            answer(null, e);
        }
    }

    private void answer(Uri uri, Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(uri, error));
        setResult(error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }
}
