/*
 * Crops the image at DataShareUtils.COMMON_IMAGE_URI to a square and hands the result back through
 * DataShareUtils statics. onCreate sets up the CropImageView and starts loading that URI
 * asynchronously. Tapping send asks for the cropped bitmap asynchronously, and the completion
 * callback passes it to handleCropResult. handleCropResult stores the bitmap, clears the shared
 * URI and goes back, or shows an error popup. onActivityResult feeds results from CropImage's own
 * activity into the same handler.
 */
package com.bravimex.accl.bodykey.ui.setting.profile;

import jalveno.base.common.CommonFc;
import jalveno.base.common.DataShareUtils;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropImageActivity extends BaseActivity implements
        CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnGetCroppedImageCompleteListener {
    private CropImageView mCropImageView;

    private ImageView btn_navigation_back;

    private TextView tv_navigation_title;

    private Button btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_crop);


        //layout
        tv_navigation_title = (TextView)findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_navigation_title.setText(getString(jalveno.base.R.string.settingsMemberCropper));
        btn_navigation_back = (ImageView)findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        btn_navigation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCropImageView = (CropImageView) findViewById(jalveno.bodykey.R.id.cropImageView);

        // The crop rectangle is reset before the zoom and aspect settings are applied.
        mCropImageView.resetCropRect();

        mCropImageView.setMaxZoom(8);
        // A 1:1 ratio with a fixed aspect keeps the crop box square while the user drags it.
        mCropImageView.setAspectRatio(1,1);
        mCropImageView.setFixedAspectRatio(true);
        mCropImageView.setScaleType(CropImageView.ScaleType.CENTER);
        mCropImageView.setOnSetImageUriCompleteListener(this);
        mCropImageView.setOnGetCroppedImageCompleteListener(this);

        // The source URI must already be set by the caller; the load result arrives in
        // onSetImageUriComplete.
        mCropImageView.setImageUriAsync(DataShareUtils.COMMON_IMAGE_URI);

        btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCropImageView.getCroppedImageAsync();
            }
        });
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // A load failure shows a popup but leaves the screen open; send can still be tapped.
        if (error != null) {
            String errorMsg = getString(jalveno.base.R.string.settingsMemberCropperError);
            CustomPopupDialog customPopupDialog = new CustomPopupDialog(this);
            customPopupDialog.setMessage(errorMsg);
            customPopupDialog.show();
        }
    }

    /**
     * On get image cropping complete pass the new bitmap on to the result handling.
     */
    @Override
    public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
        // The crop view returns a bitmap and no URI, hence the null.
        handleCropResult(null, bitmap, error);
    }

    /**
     * Handle result of custom image cropper.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with CropImage's request code are handled; all others go to the superclass
        // alone.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Results from CropImage's own activity carry a URI rather than a bitmap.
            handleCropResult(result.getUri(), null, result.getError());
        }
    }


    /**
     * Handle crop image result from both the crop view and the crop activity
     */
    private void handleCropResult(Uri uri, Bitmap bitmap, Exception error) {
        if (error == null) {
            //save cropped bitmap to return to pick image activity.
            DataShareUtils.COMMOM_CROP_BITMAP = bitmap;
            // Clearing the shared URI means the next crop session needs a fresh URI set before it
            // starts.
            DataShareUtils.COMMON_IMAGE_URI = null;
            onBackPressed();
        } else {
            CustomPopupDialog customPopupDialog = new CustomPopupDialog(this);
            customPopupDialog.setMessage(getString(jalveno.base.R.string.settingsMemberCropperError));
            customPopupDialog.show();
        }
    }

}
