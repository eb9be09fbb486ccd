/*
 * Shows one challenge member's six progress photos (three before, three after) with before and
 * after weight and body-fat text, lets that member replace or delete each photo, and builds a
 * 1440x1440 image to share. onCreate fetches the photo record through ClsMainUrl.getMyPhoto_CN.
 * Its handler parses the JSON into mPhotoData, loads each photo URL with Glide and keeps each
 * loaded Bitmap in a per-slot field that makeShareImage later draws. Tapping a slot records it in
 * mUploadPhotoType, and the pick, permission, crop, setImage and requestSetMyPhoto_CN steps then
 * carry the chosen image to the server; a successful upload or delete starts a fresh fetch.
 * Sharing, editing and opening WeightControl need the UID in BodykeyChallengeApp.MainData to equal
 * mSelectedUID, and editing also stops once the join state is COMPLETE.
 */
package jalveno.challenge.ui.single;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

// 나의 사진
@SuppressLint("ValidFragment")
public class Single_Play_Pager_C_View extends BaseFragment {

    /**
     * Root of the inflated layout, kept so that initLayout can look up the child views after
     * onCreateView assigns it.
     */
    private View     view;
    /**
     * Supplies mContext for dialogs, Glide loads, cropping and the image picker result; it must be
     * set before any of those run.
     */
    public BaseActivity mBaseActivity;

    /**
     * Challenge whose photos are shown; it is read in onCreate for the ID of the first fetch, so
     * it must be assigned before the fragment is created.
     */
    public ChallengeInfoVO mChallengeInfo;
    /**
     * UID of the member whose photos are displayed, sent with the fetch and compared with the
     * current user's UID to decide whether sharing and editing are allowed.
     */
    public String mSelectedUID;

    /**
     * Last record parsed from the server; it stays null until the first successful fetch, which is
     * why the body-text click handlers return early on null.
     */
    private MyPhotoVO mPhotoData;
    private ImageView imgBeforeImage1, imgBeforeImage2, imgBeforeImage3;
    private ImageView imgAfterImage1, imgAfterImage2, imgAfterImage3;
    private Button    btnShare;
    private TextView tvBeforeBody, tvAfterBody;

    /**
     * Round profile picture drawn at the top left of the share image; downloadProfile resets it to
     * the default image before each share.
     */
    private Bitmap mBitmapProfile = null;
    /**
     * Per-slot source bitmaps for makeShareImage; requestGetMyPhoto sets them to a placeholder and
     * setBindImage replaces each with its downloaded photo, so a slot with no URL is drawn with
     * the placeholder.
     */
    private Bitmap mBitmapBefore1 = null;
    private Bitmap mBitmapBefore2 = null;
    private Bitmap mBitmapBefore3 = null;
    private Bitmap mBitmapAfter1 = null;
    private Bitmap mBitmapAfter2 = null;
    private Bitmap mBitmapAfter3 = null;

    private enum PhotoState {
        UPLOAD,
        NOT_OPEN,
        PENDING,
        REJECTED,
        APPROVAL
    }

    /**
     * The six photo slots; each maps to one ImageView, one bitmap field and one server field name
     * in requestSetMyPhoto_CN.
     */
    private enum PhotoType {
        BEFORE1,
        BEFORE2,
        BEFORE3,
        AFTER1,
        AFTER2,
        AFTER3,
    }

    /**
     * Slot the next upload or delete targets; popupActionSheet sets it, and it must keep its value
     * through the whole pick and crop round trip because requestSetMyPhoto_CN reads it only at the
     * end.
     */
    private PhotoType mUploadPhotoType = PhotoType.BEFORE1;

    /**
     * Inflates the page and wires its views; the data fetch itself was already started in
     * onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.challenge_single_playing_pager_c, container, false);

        initLayout();

        return view;
    }

    /**
     * Looks up the six photo views, the share button and the two body-text views, and attaches
     * their listeners; each handler checks ownership or data presence itself.
     */
    private void initLayout() {

        imgBeforeImage1 = view.findViewById(R.id.imgBeforeImage1);
        imgBeforeImage2 = view.findViewById(R.id.imgBeforeImage2);
        imgBeforeImage3 = view.findViewById(R.id.imgBeforeImage3);

        imgAfterImage1 = view.findViewById(R.id.imgAfterImage1);
        imgAfterImage2 = view.findViewById(R.id.imgAfterImage2);
        imgAfterImage3 = view.findViewById(R.id.imgAfterImage3);

        imgBeforeImage1.setOnClickListener(clickPhoto);
        imgBeforeImage2.setOnClickListener(clickPhoto);
        imgBeforeImage3.setOnClickListener(clickPhoto);

        imgAfterImage1.setOnClickListener(clickPhoto);
        imgAfterImage2.setOnClickListener(clickPhoto);
        imgAfterImage3.setOnClickListener(clickPhoto);

        // The share button only needs ownership, not an unfinished challenge, so a member can
        // still share after the join state becomes COMPLETE.
        btnShare = (Button) view.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(v -> {
            if(!BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mSelectedUID))
                return;

            // The tracking labels differ only by the city variant; the share itself is the same
            // for both challenge types.
            if("CITY".equals(mChallengeInfo.getChallengeType()))
            {
                //埋点--分享（城市）
                AppTracking.engage(mActivity, "分享（城市）", "点击事件", "分享", "分享（城市）", "照片", "我的照片（城市）");
            } else {
                //埋点--分享
                AppTracking.engage(mActivity, "分享", "点击事件", "分享", "分享", "照片", "我的照片");
            }
            // downloadProfile loads the profile picture first and only then composes the share
            // image, because makeShareImage draws whatever mBitmapProfile holds at that moment.
            downloadProfile();
        });

        tvBeforeBody = view.findViewById(R.id.tvBeforeBody);
        tvBeforeBody.setOnClickListener(v -> {
            // Without a fetched record there are no weight or body-fat values to pass on, so the
            // tap is ignored.
            if (mPhotoData == null)
                return;
            goWeightControl("Before", mPhotoData.BeforeWT, mPhotoData.BeforePBF);
        });

        tvAfterBody = view.findViewById(R.id.tvAfterBody);
        tvAfterBody.setOnClickListener(v -> {
            if (mPhotoData == null)
                return;
            goWeightControl("After", mPhotoData.AfterWT, mPhotoData.AfterPBF);
        });
    }

    /**
     * Shared click handler for all six photo views; popupActionSheet tells them apart by view ID.
     */
    View.OnClickListener clickPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A viewer looking at another member's photos gets no action sheet.
            if(!BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mSelectedUID))
                return;

            // Once the join state is COMPLETE the photos are read-only.
            if (mChallengeInfo.getJoinState().equals("COMPLETE"))
                return;

            popupActionSheet(v);
        }
    };

    /**
     * Opens WeightControl with the current values for the given side ("Before" or "After") under
     * the same ownership and COMPLETE checks as the photo taps.
     */
    private void goWeightControl(String type, String weight, String pbf) {
        if(!BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mSelectedUID))
            return;

        if (mChallengeInfo.getJoinState().equals("COMPLETE"))
            return;

        Intent intent = new Intent(mActivity, WeightControl.class);
        intent.putExtra("IS_CITY", mChallengeInfo.getChallengeType());
        intent.putExtra("TYPE", type);
        intent.putExtra("WEIGHT", weight);
        intent.putExtra("PBF", pbf);
        intent.putExtra("CHALLENGE_ID", mChallengeInfo.getChallengeID());
        // Started on the hosting activity with WeightControl.REQUEST_CODE; a RESULT_OK reply
        // handled in onActivityResult refetches the photos.
        mActivity.startActivityForResult(intent, WeightControl.REQUEST_CODE);
    }

    /**
     * Starts the photo fetch as soon as the fragment is created, so mChallengeInfo and
     * mSelectedUID must already be assigned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestGetMyPhoto();
    }

    /**
     * Fetches the member's photo record and redraws the page from it; it runs on creation, after a
     * WeightControl return and after every successful upload or delete.
     */
    @SuppressLint("HandlerLeak")
    private void requestGetMyPhoto() {
        // Every slot is reset to the placeholder before the fetch, so a photo deleted on the
        // server no longer appears in the share image after the refresh.
        mBitmapBefore1 = BitmapFactory.decodeResource(getResources(), R.drawable.share_empty_image);
        mBitmapBefore2 = BitmapFactory.decodeResource(getResources(), R.drawable.share_empty_image);
        mBitmapBefore3 = BitmapFactory.decodeResource(getResources(), R.drawable.share_empty_image);
        mBitmapAfter1 = BitmapFactory.decodeResource(getResources(), R.drawable.share_empty_image);
        mBitmapAfter2 = BitmapFactory.decodeResource(getResources(), R.drawable.share_empty_image);
        mBitmapAfter3 = BitmapFactory.decodeResource(getResources(), R.drawable.share_empty_image);

        // The loading dialog opened here is closed first thing in the handler, whether the request
        // succeeded or not.
        CommonFc.loadingDialogOpen(mActivity);
        ClsMainUrl.getMyPhoto_CN(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                // The network layer delivers its result as an InbodyResponseCode in msg.obj;
                // isSuccess covers the transport only, and the server's own verdict is checked in
                // requestSuccess.
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;

                if (responseCode.isSuccess()) {
                    requestSuccess(responseCode);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode pResponseCode) {
                // The response body arrives as a StringBuilder of JSON with IsSuccess, Data and
                // ErrorMsg keys.
                StringBuilder sb_return = (StringBuilder) pResponseCode.getData();

                try {
                    JSONObject jsonObject = new JSONObject(sb_return.toString());
                    // getString turns a JSON boolean into "true" or "false", so comparing with the
                    // string "true" works whether the server sends a boolean or a string; a
                    // missing key throws and lands in the catch below.
                    String resultIsSuccess = jsonObject.getString("IsSuccess");
                    String resultData = jsonObject.getString("Data");
                    String resultMessage = jsonObject.getString("ErrorMsg");

                    if ("true".equals(resultIsSuccess)) {
                        Gson gson = new Gson();
                        // Data is parsed with Gson into MyPhotoVO, whose field names must match
                        // the server's keys for the URLs and body values to be filled.
                        mPhotoData = gson.fromJson(resultData, MyPhotoVO.class);

                        setPhotoData(mPhotoData);
                    } else {
                        // A server-side failure shows its ErrorMsg in a popup and leaves the
                        // current page and mPhotoData as they were.
                        CommonErrorCode.errorPopup(mActivity,resultMessage);
                    }
                } catch (Exception pExcept) {
                    // A malformed body is only logged, so the page keeps its previous content and
                    // no message is shown.
                    pExcept.printStackTrace();
                }
            }
        }, mChallengeInfo.getChallengeID(), mSelectedUID);
    }

    /**
     * Binds all six slots, then fills both body lines from the same template.
     */
    private void setPhotoData(MyPhotoVO pMyPhotoVO) {
        setBindImage(pMyPhotoVO.BeforeImage1, imgBeforeImage1, PhotoType.BEFORE1);
        setBindImage(pMyPhotoVO.BeforeImage2, imgBeforeImage2, PhotoType.BEFORE2);
        setBindImage(pMyPhotoVO.BeforeImage3, imgBeforeImage3, PhotoType.BEFORE3);
        setBindImage(pMyPhotoVO.AfterImage1, imgAfterImage1, PhotoType.AFTER1);
        setBindImage(pMyPhotoVO.AfterImage2, imgAfterImage2, PhotoType.AFTER2);
        setBindImage(pMyPhotoVO.AfterImage3, imgAfterImage3, PhotoType.AFTER3);

        try {
            // The template's #WEIGHT# and #PBF# tokens are replaced, with "-" for an empty value;
            // for example a BeforeWT of "72.4" and an empty BeforePBF yield the weight and "-". A
            // null value throws on isEmpty, and the catch then leaves both lines unchanged.
            tvBeforeBody.setText(mActivity.getString(R.string.bodykey_challenge_35).replace("#WEIGHT#", pMyPhotoVO.BeforeWT.isEmpty() ? "-" : pMyPhotoVO.BeforeWT).replace("#PBF#", pMyPhotoVO.BeforePBF.isEmpty() ? "-" : pMyPhotoVO.BeforePBF));
            tvAfterBody.setText(mActivity.getString(R.string.bodykey_challenge_35).replace("#WEIGHT#", pMyPhotoVO.AfterWT.isEmpty() ? "-" : pMyPhotoVO.AfterWT).replace("#PBF#", pMyPhotoVO.AfterPBF.isEmpty() ? "-" : pMyPhotoVO.AfterPBF));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous download when a URL is present; on arrival the bitmap goes into the
     * view and into the slot's share-image field, and without a URL the view is cleared while the
     * placeholder bitmap stays for sharing.
     */
    private void setBindImage(String pPhotoUrl, ImageView pImageView, PhotoType pPhotoType) {
        if (pPhotoUrl != null && !pPhotoUrl.isEmpty()) {
            downloadImg(mBaseActivity.mContext, pPhotoUrl, pImageView, 0, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Runs later on the Glide callback, so the view and field are updated only
                    // once the download has finished.
                    pImageView.setImageBitmap(resource);

                    // Keeps the same bitmap the view shows so that makeShareImage draws exactly
                    // what is on screen.
                    switch (pPhotoType) {
                        case BEFORE1:
                            mBitmapBefore1 = resource;
                            break;
                        case BEFORE2:
                            mBitmapBefore2 = resource;
                            break;
                        case BEFORE3:
                            mBitmapBefore3 = resource;
                            break;
                        case AFTER1:
                            mBitmapAfter1 = resource;
                            break;
                        case AFTER2:
                            mBitmapAfter2 = resource;
                            break;
                        case AFTER3:
                            mBitmapAfter3 = resource;
                            break;
                    }
                }
            });
        } else {
            // A slot with no URL shows nothing on screen, while its share-image field keeps the
            // placeholder from requestGetMyPhoto.
            pImageView.setImageBitmap(null);
        }
    }

    /**
     * Shows a titled message whose only button dismisses it.
     */
    private void showMessage(String pTitle, String pMessage) {
        final CustomPopupDialog dialog = new CustomPopupDialog(mBaseActivity.mContext);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitle(pTitle);
        dialog.setMessage(pMessage);
        dialog.show();
    }

    /**
     * Loads the first member's profile picture and then builds the share image. Every path,
     * whether loaded, failed, no URL or an exception such as an empty member list, ends with
     * makeShareImage followed by closing the loading dialog.
     */
    private void downloadProfile() {
        CommonFc.loadingDialogOpen(mActivity);
        // The default image is set first so that every fallback path still has a profile bitmap to
        // draw; the fallback is drawn square, and only a downloaded picture is rounded.
        mBitmapProfile = BitmapFactory.decodeResource(getResources(), R.drawable.image_t_default_no_image);
        try {
            // The share image always uses the first member in the list, and makeShareImage reads
            // its nickname from the same entry.
            ChallengeInfoMemberVO memberInfo = mChallengeInfo.getMemberList().get(0);

            if (memberInfo.getProfileImage() != null && !memberInfo.getProfileImage().isEmpty()) {
                Glide.with(getContext()).load(memberInfo.getProfileImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Rounding happens before composing because makeShareImage draws
                        // mBitmapProfile unchanged into a 160x160 box.
                        mBitmapProfile = getRoundedBitmap(resource);
                        makeShareImage();
                        CommonFc.loadingDialogClose();
                    }

                    // On a failed download the default picture from above is used instead of
                    // cancelling the share.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        makeShareImage();
                        CommonFc.loadingDialogClose();
                    }
                });
            } else {
                makeShareImage();
                CommonFc.loadingDialogClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
            makeShareImage();
            CommonFc.loadingDialogClose();
        }
    }

    /**
     * Records which slot was tapped, then offers camera, gallery, delete and cancel actions; the
     * chosen action carries on with that slot in mUploadPhotoType.
     */
    private void popupActionSheet(View pPhotoView) {
        // An ID matching none of the six views leaves mUploadPhotoType at its previous value.
        if (pPhotoView.getId() == R.id.imgBeforeImage1) {
            mUploadPhotoType = PhotoType.BEFORE1;
        } else if (pPhotoView.getId() == R.id.imgBeforeImage2) {
            mUploadPhotoType = PhotoType.BEFORE2;
        } else if (pPhotoView.getId() == R.id.imgBeforeImage3) {
            mUploadPhotoType = PhotoType.BEFORE3;
        } else if (pPhotoView.getId() == R.id.imgAfterImage1) {
            mUploadPhotoType = PhotoType.AFTER1;
        } else if (pPhotoView.getId() == R.id.imgAfterImage2) {
            mUploadPhotoType = PhotoType.AFTER2;
        } else if (pPhotoView.getId() == R.id.imgAfterImage3) {
            mUploadPhotoType = PhotoType.AFTER3;
        }

        Dialog dialog = new Dialog(mBaseActivity.mContext);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_single_photo_popup);
        // Only the buttons close the sheet, so an outside tap cannot leave mUploadPhotoType set
        // with no action taken.
        dialog.setCanceledOnTouchOutside(false);

        // The activity reference is captured for the lambdas below, which launch the picker on the
        // activity.
        final BaseActivity TmpActivity = mActivity;

        Button btnCamera = dialog.findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(v -> {
            dialog.dismiss();
            // Both camera and gallery open the same image chooser; the result comes back as
            // PICK_IMAGE_CHOOSER_REQUEST_CODE in onActivityResult.
            CropImage.startPickImageActivity(TmpActivity);
        });


        Button btnGallery = dialog.findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(v -> {
            dialog.dismiss();
            CropImage.startPickImageActivity(TmpActivity);
        });

        Button btnDelete = dialog.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(v -> {
            dialog.dismiss();
            // Clearing the upload bitmap makes requestSetMyPhoto_CN send an empty image string for
            // the current slot.
            mBitmapUpload = null;
            requestSetMyPhoto_CN();
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Dispatches the three results this page waits for: WeightControl, the image chooser and the
     * cropper; results with any other code, or not RESULT_OK, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from WeightControl refetches the photo data.
        if (requestCode == WeightControl.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            requestGetMyPhoto();
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Turns the chooser reply into a content or camera URI for the cropper.
            Uri imageUri = CropImage.getPickImageResultUri(mBaseActivity.mContext, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(mBaseActivity.mContext, imageUri)) {
                // The URI is kept so that onRequestPermissionsResult can resume with the same
                // image once read access is granted.
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The cropper writes its output to a file, and its path is what setImage decodes.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            setImage(result.getUri().getPath());
        }
    }

    /**
     * Image waiting for the storage permission; it is set only on the permission branch of
     * onActivityResult.
     */
    private Uri mCropImageUri = null;

    /**
     * Resumes cropping only when the chooser's permission request came back with its first grant
     * accepted and an image is waiting; a denial ends the flow without uploading.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE && mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        }
    }

    /**
     * Bitmap sent by the next requestSetMyPhoto_CN; null there means delete.
     */
    private Bitmap mBitmapUpload = null;

    /**
     * Opens the cropper with a fixed square frame; 1440:1440 is a 1:1 ratio, which matches the
     * square slots and the 1440x1440 output of setImage.
     */
    private void startCropImageActivity(Uri imageUri) {
        startActivityForResult(CropImage.activity(imageUri)
                .setAspectRatio(1440,1440)
                .setFixAspectRatio(true)
                .getIntent(mBaseActivity.mContext), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Turns the cropped file into a 1440x1440 bitmap, applies its EXIF rotation, saves it as the
     * app's profile image file and uploads it to the current slot.
     */
    private void setImage(String path) {
        // A file that fails to decode gives null, and cropRect then returns a blank transparent
        // 1440x1440 bitmap.
        Bitmap picture = BitmapFactory.decodeFile(path);

        int imgWidth = 1440;
        int mTargetH = 1440;

        // The crop is already square, so scaling it to 1440x1440 keeps its proportions.
        picture = cropRect(mBaseActivity.mContext, picture, imgWidth, mTargetH);

        try {
            // Orientation is read from the file on disk because the decoded bitmap carries no EXIF
            // data; a 90 degree tag, for example, turns the picture a quarter turn clockwise.
            ExifInterface exifInterface = new ExifInterface(path);
            int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);
            picture = rotate(picture, exifDegree);
            BodykeyChallengeApp.myProfileImage = picture;
        } catch (Exception e) {
            // If the EXIF data cannot be read, the unrotated picture is used.
            BodykeyChallengeApp.myProfileImage = picture;
        }

        // 지정된 경로에 파일생성
        File fileCacheItem = new File(BodykeyChallengeApp.getProfileImagePath(), "myProfileImage.jpg");
        OutputStream out = null;

        try {
            // The JPEG is written at quality 100 to myProfileImage.jpg in the app's profile image
            // folder, replacing any earlier file of that name; write failures are only logged and
            // the upload still goes ahead.
            out = new FileOutputStream(fileCacheItem);
            BodykeyChallengeApp.myProfileImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // rotate() recycles the unrotated bitmap, so upload the rotated one
        mBitmapUpload = picture;

        requestSetMyPhoto_CN();
    }

    /**
     * Uploads or deletes the photo in the slot named by mUploadPhotoType and refreshes the page
     * when the server reports success.
     */
    @SuppressLint("HandlerLeak")
    private void requestSetMyPhoto_CN() {
        String photoPart = "";
        // These names are the field keys the server expects, and they match the MyPhotoVO fields
        // that the fetch reads back.
        switch (mUploadPhotoType) {
            case BEFORE1:
                photoPart = "BeforeImage1";
                break;
            case BEFORE2:
                photoPart = "BeforeImage2";
                break;
            case BEFORE3:
                photoPart = "BeforeImage3";
                break;
            case AFTER1:
                photoPart = "AfterImage1";
                break;
            case AFTER2:
                photoPart = "AfterImage2";
                break;
            case AFTER3:
                photoPart = "AfterImage3";
                break;
        }

        // an empty image string deletes the photo
        String uploadStr = "";
        if (mBitmapUpload != null) {
            // NO_WRAP keeps the Base64 text on a single line with no line breaks; the bytes are a
            // quality-100 JPEG of the 1440x1440 bitmap.
            uploadStr = Base64.encodeToString(bitmapToByteArray(mBitmapUpload), Base64.NO_WRAP);
        }

        CommonFc.loadingDialogOpen(mActivity);
        // Same response handling as the fetch: transport failure gives a toast, server failure
        // shows ErrorMsg, and a malformed body is only logged.
        ClsMainUrl.SetMyPhoto_CN(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;

                if (responseCode.isSuccess()) {
                    requestSuccess(responseCode);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }


            private void requestSuccess(InbodyResponseCode pResponseCode) {
                StringBuilder sb_return = (StringBuilder) pResponseCode.getData();

                try {
                    JSONObject jsonObject = new JSONObject(sb_return.toString());
                    String resultIsSuccess = jsonObject.getString("IsSuccess");
                    String resultMessage = jsonObject.getString("ErrorMsg");

                    if ("true".equals(resultIsSuccess)) {
                        // A refetch rather than a local update, so the page shows the URLs the
                        // server now holds.
                        requestGetMyPhoto();
                    } else {
                        CommonErrorCode.errorPopup(mActivity,resultMessage);
                    }
                } catch (Exception pExcept) {
                    pExcept.printStackTrace();
                }
            }
        }, mChallengeInfo.getChallengeID(),photoPart,uploadStr);
    }

    /**
     * Draws the share card on a white 1440x1440 canvas: logo and app name at top right, profile,
     * name and body changes at top left, then a row of three before photos and a row of three
     * after photos, each with a watermark and caption, and hands the result to
     * Util.shareViewWithSns. Each block has its own try, so one failure drops only that block.
     */
    @SuppressLint("DefaultLocale")
    private void makeShareImage() {
        final int canvasWidth = 1440;
        final int canvasHeight = 1440;

        // ARGB_8888 at 1440x1440 is about 8 MB of pixels, allocated anew for every share.
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap decodedBitMap;
        Rect rect = new Rect();

        // header
        try {
            decodedBitMap = BitmapFactory.decodeResource(getResources(), R.drawable.share_bodykey_logo);
            // The logo is scaled into a 96x96 box from x 1030 to 1126 and y 96 to 192.
            canvas.drawBitmap(decodedBitMap, null, new Rect(1030, 96, 1126, 192), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            paint.setColor(Color.parseColor("#87b731"));
            paint.setTextSize(40);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            // The text is still left-aligned here, so "BodyKey" starts at x 1142, just right of
            // the logo.
            canvas.drawText("BodyKey", 1142, 138, paint);
            paint.getTextBounds("1", 0, 1, rect);
            // The offsets reduce to 148 plus the digit height h at size 40, so the second line's
            // baseline sits h + 10 below "BodyKey"'s baseline at 138.
            canvas.drawText(getString(R.string.bodykey_inbody_4), 1142, 128 - 32 + 32 + rect.height() + 16 + 4, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // profile image
        final int profileSize = 160;
        try {
            // The profile fills x and y from 64 to 224; the 160 size also sets the text column,
            // which begins at 64 + 160 + 64 = 288.
            canvas.drawBitmap(mBitmapProfile, null, new Rect(64, 64, 64 + profileSize, 64 + profileSize), paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // player name
        int y = 118;
        // The name is drawn at baseline 118, and the lines below step down from there using digit
        // heights.
        try {
            paint.setColor(Color.BLACK);
            paint.setTextSize(50);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(mChallengeInfo.getMemberList().get(0).getNickName(), 64 + profileSize + 64, y, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fat difference
        try {
            String pbf = "-";
            try {
                // The change is after minus before, so 30.5 before and 28.0 after gives "-2.5",
                // formatted with the device's default locale. Empty or non-numeric values leave
                // "-", while a null mPhotoData skips the whole line through the outer catch.
                pbf = String.format("%.1f", Float.parseFloat(mPhotoData.AfterPBF) - Float.parseFloat(mPhotoData.BeforePBF));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The digit height is measured at the name's size 50, before the size changes to 40.
            paint.getTextBounds("1", 0, 1, rect);
            y = y + rect.height() + 32;
            paint.setTextSize(40);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            // The literal "%.1f" token in the string resource is replaced with the already
            // formatted value instead of being passed to String.format.
            canvas.drawText(getString(R.string.bodykey_challenge_36).replace("%.1f", pbf), 64 + profileSize + 64, y, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // weight difference
        try {
            String weight = "-";
            try {
                weight = String.format("%.1f", Float.parseFloat(mPhotoData.AfterWT) - Float.parseFloat(mPhotoData.BeforeWT));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Here the digit height is measured at size 40, so the step under the weight line is
            // smaller than the one under the name.
            paint.getTextBounds("1", 0, 1, rect);
            y = y + rect.height() + 32;
            paint.setTextSize(40);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            canvas.drawText(getString(R.string.bodykey_challenge_37).replace("%.1f", weight), 64 + profileSize + 64, y, paint);

            // The 64 gap puts the "before" heading clearly below the body lines.
            y = y + rect.height() + 64; // bodydata end y position
        } catch (Exception e) {
            e.printStackTrace();
        }

        // before
        try {
            paint.setColor(Color.BLACK);
            paint.setTextSize(50);
            // Center alignment stays in effect for all later text, so each caption below is
            // centered on the x it is given.
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(getString(R.string.bodykey_challenge_2), 720, y, paint);
            paint.getTextBounds("1", 0, 1, rect);
            // This moves y from the heading's baseline to the top of the photo row, a digit height
            // plus 22 lower.
            y = y + rect.height() + 32 - 10;
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int photoWidth = 416;
        final int photoHeight = 416;

        final int watermarkWidth = 64;
        final int watermarkHeight = 64;

        // Decoded once and drawn under all six photos.
        Bitmap watermarkImage = BitmapFactory.decodeResource(getResources(), R.drawable.share_bodykey_watermark);

        try {
            // The columns start at x 64, 512 and 960 and are 416 wide, which leaves 32 between
            // photos and 64 at each edge (960 + 416 = 1376).
            canvas.drawBitmap(mBitmapBefore1, null, new Rect(64, y, 64 + photoWidth, y + photoHeight), paint);
            // The watermark is centered in the column (64 + 208 - 32 = 240) and spans y + 272 to y
            // + 336 inside the photo.
            canvas.drawBitmap(watermarkImage, null, new Rect(240, y + 272, 240 + watermarkWidth, y + 272 + watermarkHeight), paint);

            paint.setTextSize(30);
            paint.setColor(Color.parseColor("#87b731"));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            // The caption is centered on the column midpoint 272 with its baseline at y + 368, 32
            // below the watermark.
            canvas.drawText(getString(R.string.bodykeychallengeapp_challenge_ui_history_bodykey_challenge), 272, y + 272 + watermarkHeight + 32, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Middle column: its midpoint is 512 + 208 = 720, the same center as the headings.
            canvas.drawBitmap(mBitmapBefore2, null, new Rect(512, y, 512 + photoWidth, y + photoHeight), paint);
            canvas.drawBitmap(watermarkImage, null, new Rect(688, y + 272, 688 + watermarkWidth, y + 272 + watermarkHeight), paint);

            paint.setTextSize(30);
            paint.setColor(Color.parseColor("#87b731"));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            canvas.drawText(getString(R.string.bodykeychallengeapp_challenge_ui_history_bodykey_challenge), 720, y + 272 + watermarkHeight + 32, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Right column: its midpoint is 960 + 208 = 1168.
            canvas.drawBitmap(mBitmapBefore3, null, new Rect(960, y, 960 + photoWidth, y + photoHeight), paint);
            canvas.drawBitmap(watermarkImage, null, new Rect(1136, y + 272, 1136 + watermarkWidth, y + 272 + watermarkHeight), paint);

            paint.setTextSize(30);
            paint.setColor(Color.parseColor("#87b731"));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            canvas.drawText(getString(R.string.bodykeychallengeapp_challenge_ui_history_bodykey_challenge), 1168, y + 272 + watermarkHeight + 32, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // after
        y += photoHeight;
        // Steps past the before row plus a 96 gap to the baseline of the "after" heading.
        y += 64 + 32;
        try {
            paint.setColor(Color.BLACK);
            paint.setTextSize(50);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            canvas.drawText(getString(R.string.bodykey_challenge_3), 720, y, paint);
            paint.getTextBounds("1", 0, 1, rect);
            y = y + rect.height() + 32 - 10;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The after row repeats the before row's geometry, shifted down to the new y.
            canvas.drawBitmap(mBitmapAfter1, null, new Rect(64, y, 64 + photoWidth, y + photoHeight), paint);
            canvas.drawBitmap(watermarkImage, null, new Rect(240, y + 272, 240 + watermarkWidth, y + 272 + watermarkHeight), paint);

            paint.setTextSize(30);
            paint.setColor(Color.parseColor("#87b731"));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            canvas.drawText(getString(R.string.bodykeychallengeapp_challenge_ui_history_bodykey_challenge), 272, y + 272 + watermarkHeight + 32, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(mBitmapAfter2, null, new Rect(512, y, 512 + photoWidth, y + photoHeight), paint);
            canvas.drawBitmap(watermarkImage, null, new Rect(688, y + 272, 688 + watermarkWidth, y + 272 + watermarkHeight), paint);

            paint.setTextSize(30);
            paint.setColor(Color.parseColor("#87b731"));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            canvas.drawText(getString(R.string.bodykeychallengeapp_challenge_ui_history_bodykey_challenge), 720, y + 272 + watermarkHeight + 32, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            canvas.drawBitmap(mBitmapAfter3, null, new Rect(960, y, 960 + photoWidth, y + photoHeight), paint);
            canvas.drawBitmap(watermarkImage, null, new Rect(1136, y + 272, 1136 + watermarkWidth, y + 272 + watermarkHeight), paint);

            paint.setTextSize(30);
            paint.setColor(Color.parseColor("#87b731"));
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            canvas.drawText(getString(R.string.bodykeychallengeapp_challenge_ui_history_bodykey_challenge), 1168, y + 272 + watermarkHeight + 32, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The finished bitmap goes straight to Util.shareViewWithSns; it is not saved or cached
        // here.
        Util.shareViewWithSns(getContext(), bitmap);
    }

    /**
     * Records a page view each time the pager reloads this page, tagged with today's date as
     * yyyy-MM-dd, using a city variant of the labels when the challenge type is CITY.
     */
    @Override
    public void reload() {
        try {
            Calendar today = Calendar.getInstance();
            if("CITY".equals(mChallengeInfo.getChallengeType())) {
                //埋点--我的照片（城市）
                AppTracking.track(mActivity, "我的照片（城市）", "页面浏览", "城市挑战赛", new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()));
            } else {
                //埋点--我的照片
                AppTracking.track(mActivity, "我的照片", "页面浏览", "挑战赛", new SimpleDateFormat("yyyy-MM-dd").format(today.getTime()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a URL as a bitmap into the given Glide target, leaving the view to that target. Only
     * an empty URL or an exception while starting the load falls back to pDefaultResourceId on the
     * view, and later download failures are not handled here.
     */
    public static void downloadImg(Context pContext, String pURL, ImageView pImageView, int pDefaultResourceId, SimpleTarget<Bitmap> pSimpleTarget) {
        if (pURL != null && !pURL.isEmpty()) {
            try {
                // The load is asynchronous; this returns before the bitmap arrives.
                Glide.with(pContext).load(pURL).asBitmap().into(pSimpleTarget);
            } catch (Exception e) {
                e.printStackTrace();
                pImageView.setImageResource(pDefaultResourceId);
            }
        } else {
            pImageView.setImageResource(pDefaultResourceId);
        }
    }

    /**
     * Masks a bitmap to the oval inscribed in its bounds, a circle for square input and an ellipse
     * otherwise (200x100 gives a 200 by 100 ellipse), with transparent corners.
     */
    public Bitmap getRoundedBitmap(Bitmap original) {
        Bitmap output = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        final Rect rect = new Rect(0, 0, original.getWidth(), original.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts fully transparent so that the area outside the oval stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.GRAY);
        // Only the oval's alpha matters; its gray color never shows because SRC_IN draws source
        // pixels.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the original's pixels only where the oval has already been drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, rect, rect, paint);

        return output;
    }

    /**
     * Rotates about the bitmap's center by the given degrees; zero degrees or a null image returns
     * the input unchanged.
     */
    public Bitmap rotate(Bitmap image, int degree) {
        if (degree != 0 && image != null) {
            Matrix m = new Matrix();
            // The rotation's center comes from the original size; createBitmap then sizes the
            // output to the rotated bounds, so 90 degrees turns 1440x1000 into 1000x1440.
            m.setRotate(degree, (float) image.getWidth() / 2,
                    (float) image.getHeight() / 2);

            try {
                Bitmap converted = Bitmap.createBitmap(image, 0, 0,
                        image.getWidth(), image.getHeight(), m, true);
                // createBitmap may return the same object, which must not be recycled while it is
                // still being returned.
                if (image != converted) {
                    image.recycle();
                    image = converted;
                }
            } catch (OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
            }
        }
        // Running out of memory returns the unrotated image, which was not recycled.
        return image;
    }

    /**
     * Encodes as a quality-100 JPEG; JPEG has no alpha channel, so any transparency is lost.
     */
    public byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream sbs = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, sbs);

        return sbs.toByteArray();
    }

    /**
     * Despite the name, scales the whole source into a width by height bitmap without keeping its
     * proportions; a 2000x1000 source into 1440x1440 is squeezed to 0.72 horizontally and
     * stretched to 1.44 vertically. A zero size uses Util.getPixelFromDp(context, 100) instead.
     */
    public static Bitmap cropRect(Context context, Bitmap bitmap, int cropThumbnailWidth, int cropThumbnailHeight) {
        final int width;
        final int height;

        if (cropThumbnailWidth == 0) {
            width = Util.getPixelFromDp(context, 100);
        } else {
            width = cropThumbnailWidth;
        }

        if (cropThumbnailHeight == 0) {
            height = Util.getPixelFromDp(context, 100);
        } else {
            height = cropThumbnailHeight;
        }

        // The output is allocated before the null check, so a null source gives a blank
        // transparent bitmap of the target size.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (bitmap == null) {
            return output;
        }

        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Rect dst = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // An opaque rectangle covering the whole target becomes the mask for SRC_IN.
        canvas.drawRect(dst, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Passing the full source rect as the source region means no part of the image is cut
        // away; it is only scaled.
        canvas.drawBitmap(bitmap, rect, dst, paint);

        return output;
    }

    /**
     * Maps the three pure-rotation EXIF tags to 90, 180 or 270 degrees; every other value,
     * mirrored orientations included, gives 0 and so no rotation.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
