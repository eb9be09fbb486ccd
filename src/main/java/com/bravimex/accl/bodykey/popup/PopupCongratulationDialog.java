/*
 * Shows a congratulation popup with the gain key from the challenge result. The subtitle opens the
 * result's link and OK closes the dialog. Share renders the captureGroup layout to a bitmap and
 * passes it to Util.shareViewWithSns. shareGroup starts hidden and is set invisible again just
 * before a capture. saveBitmap can write a bitmap to external storage as a JPEG and return its
 * path.
 */
package com.bravimex.accl.bodykey.popup;

import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeResultVO;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.LinkMovementMethod;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PopupCongratulationDialog extends Dialog {
    View.OnClickListener mListener;

    private Context mContext;

    private Button btnOk, btnShare;
    private TextView tvSub, tvSub2;
    /**
     * Holds share-related views; its visibility is changed around each capture.
     */
    private HorizontalScrollView shareGroup;
    /**
     * The layout that is drawn into the shared bitmap.
     */
    private LinearLayout captureGroup;

    private ChallengeResultVO mChallengeResultVO;

    public PopupCongratulationDialog(Context context, ChallengeResultVO resultVO) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
        mChallengeResultVO = resultVO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_congraturation_activity);

        tvSub = findViewById(jalveno.bodykey.R.id.tvSub);
        // The same formatted text is put into tvSub2 at the end of onCreate.
        tvSub.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_congraturation_sub, mChallengeResultVO.getGainKey()));
        tvSub.setMovementMethod(LinkMovementMethod.getInstance());
        tvSub.setLinksClickable(true);
        tvSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A scheme-less URL is opened as http; a null URL or a missing handler ends in
                    // the catch block below.
                    String url = mChallengeResultVO.getLinkURL();
                    // Links without a scheme are opened as http
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnOk = findViewById(jalveno.bodykey.R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();

                if (mListener != null)
                    mListener.onClick(view);
            }
        });

        btnShare = findViewById(jalveno.bodykey.R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks shareGroup INVISIBLE before the capture is taken.
                shareGroup.setVisibility(View.INVISIBLE);
                // The capture is queued on the view's message queue, so it runs after this click
                // handler returns rather than inside it.
                captureGroup.post(new Runnable(){
                    public void run() {
                        Bitmap b = getBitmapFromView(captureGroup);
                        Util.shareViewWithSns(mContext, b);
                    }
                });
            }
        });

        shareGroup = findViewById(R.id.shareGroup);
        captureGroup = findViewById(R.id.captureGroup);
        // shareGroup starts hidden.
        shareGroup.setVisibility(View.GONE);
        tvSub2 = findViewById(R.id.tvSub2);
        tvSub2.setText(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_congraturation_sub, mChallengeResultVO.getGainKey()));
    }

    public void setClickListener(View.OnClickListener listener) {
        if (listener != null)
            mListener = listener;
    }

    /**
     * Draws the view's current contents into a new bitmap the same size as the view. The view must
     * already be laid out: a zero width or height makes createBitmap throw.
     */
    public Bitmap getBitmapFromView(View view) {
        CommonFc.log(view.getWidth()+"__"+view.getHeight());
        // ARGB_8888 uses 4 bytes per pixel, so a 720 by 400 view needs 720 × 400 × 4 = 1,152,000
        // bytes.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // For a SurfaceView, the Z order is moved on top for the draw and then reset to false.
        if (view instanceof SurfaceView) {
            SurfaceView sfv = (SurfaceView)view;
            sfv.setZOrderOnTop(true);


            sfv.draw(canvas);
            sfv.setZOrderOnTop(false);
        } else {
            view.draw(canvas);
        }
        return returnedBitmap;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and writes it to a fixed file name in the
     * external storage root. A later call overwrites the same file, and the stream is closed in
     * finally even if the write fails.
     */
    public String saveBitmap(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String fileName = Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg";
        File file = new File (fileName);
        // createNewFile returns false if the file already exists. The FileOutputStream then
        // truncates it, so the old contents are replaced.
        file.createNewFile();

        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(bytes.toByteArray());
        } finally {
            fos.close();
        }

        return fileName;
    }
}
