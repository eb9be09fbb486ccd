/*
 * Lets the user register a new member or edit an existing one; edit mode is chosen when a
 * MyMemberVO arrives under "MEMBER_DATA" in the launching intent. Layout setup wires the header,
 * the gender toggles, the agreement checkbox, the picture popup and the save and delete buttons,
 * and initialize then fills the form in edit mode. A new picture goes through the CropImage
 * chooser, an optional storage permission request, a square crop and EXIF-based rotation, and ends
 * up in mBitmapProfile. Save validates the fields and sends them with the picture as Base64 JPEG.
 * On a successful reply the screen returns the member, or a delete flag, through setResult and
 * finishes.
 */
package com.bravimex.accl.bodykey.ui.my_member_add_new_member;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.ImageUtils;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberVO;
import com.bravimex.accl.bodykey.ui.privacy_policy.PrivacyPolicy;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

// 新建我的会员页面（修改我的会员信息页面）
public class AddNewMember extends BaseActivity {
    public static final int REQUEST_CODE = 2782;
    /**
     * Result extra set to true after a successful delete, so the caller can tell a deletion from a
     * save, which returns "MEMBER_DATA" instead.
     */
    public static final String MEMBER_DELETE = "MEMBER_DELETE";

    private TextView titleTv;
    private EditText etName;
    private EditText etAge;
    private EditText etHeight;
    private EditText etMemo;
    private ImageView ivProfile;
    private TextView tvMale;
    private TextView tvFemale;
    private LinearLayout layoutPolicy;
    private ImageView imgAgree;
    private LinearLayout layoutEdit;
    private Button btnDeleteMember;

    /**
     * Bitmap to upload on save; null means no new picture, and save then sends an empty picture
     * string.
     */
    private Bitmap mBitmapProfile = null;
    /**
     * Written to and read from the instance state under "myURI" so it survives recreation.
     */
    private Uri mImageCaptureUri;
    /**
     * Picked image URI, held while storage permission is requested so onRequestPermissionsResult
     * can start the crop with it.
     */
    private Uri mCropImageUri = null;

    /**
     * Existing image reference sent with every save: empty for a new member, the member's value
     * when editing, and cleared again when the user deletes the picture.
     */
    private String mProfileImage;
    /**
     * Non-null means edit mode; delete and save read its Name and UID, and a successful save
     * replaces it with the server's copy.
     */
    private MyMemberVO mMemberData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_member_add_new_member);
        // Must run before initialize, which writes into the views looked up here.
        initLayout();

        initialize();
    }

    private void initialize() {
        mProfileImage = "";

        mMemberData = (MyMemberVO) getIntent().getSerializableExtra("MEMBER_DATA");
        if(mMemberData != null) {
            titleTv.setText(jalveno.base.R.string.my_member_list_12);
            setProfile(mMemberData);
            // Editing pre-checks the agreement and hides the policy row, because isValidMemberInfo
            // still rejects a save while imgAgree is unselected.
            imgAgree.setSelected(true);
            layoutPolicy.setVisibility(View.GONE);
            layoutEdit.setVisibility(View.VISIBLE);
            mProfileImage = mMemberData.ProfileImage;

            AppTracking.track(mContext , "编辑我的会员信息" , "页面浏览" , "我的会员" , mMemberData.Name);
        }else{
            AppTracking.track(mContext , "注册新我的会员" , "页面浏览" , "我的会员" , "注册新我的会员");
        }
    }

    private void initLayout() {
        titleTv = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        // Add-mode title; initialize replaces it when editing.
        titleTv.setText(jalveno.base.R.string.my_member_list_6);
        ImageView btnBack = findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        btnBack.setOnClickListener(view -> finish());

        ivProfile = findViewById(R.id.ivProfile);
        ivProfile.setOnClickListener(view -> picturePopup());

        etName = findViewById(jalveno.bodykey.R.id.etName);
        tvMale = findViewById(R.id.tvMale);
        tvFemale = findViewById(R.id.tvFemale);
        // One listener for both gender labels; setSelectedGender keeps them mutually exclusive.
        View.OnClickListener listener = view -> setSelectedGender(view);
        tvMale.setOnClickListener(listener);
        tvFemale.setOnClickListener(listener);

        etAge = findViewById(R.id.etAge);
        etHeight = findViewById(R.id.etHeight);
        etMemo = findViewById(R.id.etMemo);
        imgAgree = findViewById(R.id.imgAgree);
        // Toggling the selected state is what isValidMemberInfo checks as consent.
        imgAgree.setOnClickListener(view ->{
            imgAgree.setSelected(!imgAgree.isSelected());
        });

        TextView tvPolicy = findViewById(R.id.tvPolicy);
        tvPolicy.setText(Html.fromHtml(getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_agree_terms2)));
        tvPolicy.setOnClickListener(view -> goPolicy());

        // 隐私协议，服务协议里面加入用户协议
        TextView tvUserPolicy = findViewById(R.id.tv_signup_user_policy);
        tvUserPolicy.setText(Html.fromHtml(getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_agree_terms5)));
        tvUserPolicy.setOnClickListener(view -> goUserPolicy());

        Button btnSave = findViewById(jalveno.bodykey.R.id.btnSave);
        btnSave.setOnClickListener(this::onClickSave);

        layoutPolicy = findViewById(R.id.layoutPolicy);
        layoutEdit = findViewById(R.id.layoutEdit);

        btnDeleteMember = findViewById(R.id.btnDeleteMember);
        btnDeleteMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMember();
            }
        });
    }

    // 删除会员
    private void deleteMember() {
        // Yes/No confirmation whose message has #USERNAME# replaced by the member's name; only the
        // Yes action sends the delete request.
        openAlertPopup(
                mContext.getString(jalveno.base.R.string.my_member_list_11) ,
                mContext.getString(jalveno.base.R.string.bodykey_challenge_25).replace("#USERNAME#" , mMemberData.Name) ,
                view -> {
                    requestDeleteMyMember();
                } ,
                null ,
                mContext.getString(jalveno.base.R.string.common_yes) ,
                mContext.getString(jalveno.base.R.string.common_no) ,
                true
        );
    }

    // 在编辑的情况下显示已经注册的会员信息
    private void setProfile(MyMemberVO memberData) {
        // The picture is downloaded and clipped to a circle only when the member has one;
        // otherwise ivProfile keeps its layout default.
        if(!TextUtils.isEmpty(memberData.ProfileImage)) {
            ImageUtils.downloadImage(mContext, "MyMember" , memberData.ProfileImage, ivProfile);
            // 设置圆形默认头像
            ivProfile.setBackground(new ShapeDrawable(new OvalShape()));
            ivProfile.setClipToOutline(true);   //设置图片按轮廓剪裁，只显示为圆形区域
        }
        etName.setText(memberData.Name);
        // Any Gender other than "F", null included, selects male.
        if("F".equals(memberData.Gender)) {
            setSelectedGender(tvFemale);
        }else{
            setSelectedGender(tvMale);      // default
        }
        etAge.setText(memberData.Age);
        etHeight.setText(memberData.Height);
        etMemo.setText(memberData.Note);
    }

    // 隐私政策
    private void goPolicy() {
        Intent intent = new Intent(mContext, PrivacyPolicy.class);
        mContext.startActivity(intent);
    }

    // 用户协议
    private void goUserPolicy() {
        Intent intent = new Intent(mContext, PrivacyPolicy.class);
        // The flag is passed as the string "true", not a boolean.
        intent.putExtra("INTENT_KEY_IS_USER_POLICY" , "true");
        mContext.startActivity(intent);
    }

    /**
     * Clearing both first means exactly one label is selected after every call.
     */
    private void setSelectedGender(View view) {
        tvMale.setSelected(false);
        tvFemale.setSelected(false);
        view.setSelected(true);
    }

    /**
     * JPEG at quality 100; requestSetMyMemberInfo Base64-encodes the bytes for upload.
     */
    public byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Rotates about the centre and stores the result in mBitmapProfile rather than returning it,
     * recycling the source when a new bitmap was made; 0 degrees or a null bitmap leaves
     * mBitmapProfile untouched. For example 90 degrees turns a 400x300 bitmap into 300x400.
     */
    public void rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            // If allocation fails the error is caught and mBitmapProfile keeps whatever the caller
            // stored before the call.
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != converted) {
                    bitmap.recycle();
                }
                mBitmapProfile = converted;
            } catch (OutOfMemoryError ex) {
            }
        }
    }

    /*프로파일 설정화면*/
    private void picturePopup() {
        final Dialog dlg = new Dialog(mContext);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(jalveno.bodykey.R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_picture_popup);
        // Touching outside does not close the popup; the buttons do.
        dlg.setCanceledOnTouchOutside(false);

        Button btnCamera = dlg.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_camera);
        // Dismisses first, then opens the CropImage chooser, whose result arrives in
        // onActivityResult with PICK_IMAGE_CHOOSER_REQUEST_CODE.
        btnCamera.setOnClickListener(view -> {
            dlg.dismiss();
            CropImage.startPickImageActivity(AddNewMember.this);
        });

        Button btnGallery = dlg.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_gallery);
        btnGallery.setOnClickListener(view -> {
            dlg.dismiss();
            // Same chooser as the camera button; the chooser itself offers both sources.
            CropImage.startPickImageActivity(AddNewMember.this);
        });

        Button btnDelete = dlg.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_delete);
        // Clears both the new bitmap and the stored reference so the next save sends no picture,
        // and restores the default icon without the circular clip.
        btnDelete.setOnClickListener(view -> {
            mBitmapProfile = null;
            mProfileImage = "";
            ivProfile.setImageResource(jalveno.bodykey.R.drawable.btn_profile);
            ivProfile.setBackground(null);
            ivProfile.setClipToOutline(false);
            dlg.dismiss();
        });

        Button btnCancle = dlg.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_cancel);
        btnCancle.setOnClickListener(view -> dlg.dismiss());

        dlg.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before super so it is in the bundle that gets persisted.
        outState.putParcelable("myURI", mImageCaptureUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mImageCaptureUri = savedInstanceState.getParcelable("myURI");
    }

    private void startCropImageActivity(Uri imageUri) {
        // A fixed 100:100 ratio forces a square crop, which the oval clip later shows as a full
        // circle.
        startActivityForResult(
                CropImage.activity(imageUri).setAspectRatio(100, 100).setFixAspectRatio(true).getIntent(this),
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    // 头像圆形图片处理
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both the pick and the crop steps.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            boolean requirePermissions = false;
            // When reading the URI needs runtime permission the crop waits for
            // onRequestPermissionsResult, which uses mCropImageUri; otherwise it starts at once.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                requirePermissions = true;
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            }

            if (!requirePermissions) {
                mCropImageUri = imageUri;
                startCropImageActivity(imageUri);
            }
        }

        // The cropped file's local path is decoded and rotated in setProfileImage.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            setProfileImage(result.getUri().getPath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // required permissions granted, start crop image activity
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 头像圆形图片处理
    private void setProfileImage(String path) {
        // Decodes the cropped file, then corrects its rotation from the file's EXIF orientation.
        Bitmap bm = BitmapFactory.decodeFile(path);

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degree = exifOrientationToDegrees(orientation);
            // mBitmapProfile is seeded with the decoded bitmap because rotate writes there only
            // when it rotates; reading it back yields the rotated bitmap, or the original when the
            // degree is 0.
            mBitmapProfile = bm;
            rotate(bm, degree);
            bm = mBitmapProfile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If EXIF reading threw, bm is still the unrotated decoded bitmap and is shown as is.
        ivProfile.setImageBitmap(bm);
        // 设置圆形默认头像
        // 设置图片按轮廓剪裁，只显示为圆形区域
        ivProfile.setBackground(new ShapeDrawable(new OvalShape()));
        ivProfile.setClipToOutline(true);

        // The shown bitmap is kept as the one to upload on save.
        mBitmapProfile = bm;
    }

    public void onClickSave(View view) {
        // Validation shows its own message dialog on failure, so nothing more is done here.
        if(!isValidMemberInfo()) {
            return;
        }

        requestSetMyMemberInfo();
    }

    /*회원 등록 입력/수정 적부체크*/
    private boolean isValidMemberInfo() {
        String name = etName.getText().toString().trim();
        // Trimmed name must be 2 to 16 characters; " A " trims to "A" of length 1 and is rejected.
        if(TextUtils.isEmpty(name) || name.length() > 16 || name.length() < 2) {
            showDialog(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_main_ui_signup_with_mobile_number_name_over));
            etName.requestFocus();
            return false;
        }

        // 性别选择与否
        if(!tvMale.isSelected() && !tvFemale.isSelected()) {
            showDialog(mContext.getString(jalveno.base.R.string.join_alert_gender));
            return false;
        }

        // 年龄与身长
        String ageStr = etAge.getText().toString().trim();
        if(TextUtils.isEmpty(ageStr)) {
            showDialog(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_inbody_age_hint));
            etAge.requestFocus();
            return false;
        }
        int age = Integer.parseInt(ageStr);
        // Age bounds are inclusive: "9" fails, "10" and "150" pass.
        if(age < 10 || age > 150) {
            showDialog(mContext.getString(jalveno.base.R.string.my_member_list_7));
            etAge.requestFocus();
            return false;
        }
        String height = etHeight.getText().toString();
        if(TextUtils.isEmpty(height)) {
            showDialog(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_inbody_height_hint));
            return false;
        }

        double df = Double.parseDouble(height);
        // Height bounds are inclusive too: "170.5" passes, "49.9" fails.
        if(df < 50.0 || df > 250.0) {
            showDialog(mContext.getString(jalveno.base.R.string.text_height_validation));
            etHeight.requestFocus();
            return false;
        }


        // Consent is checked last, after all field checks.
        if(!imgAgree.isSelected()) {
            showDialog(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_join_policy_alert));
            return false;
        }

        return true;
    }

    public void showDialog(String values) {
        // A null message shows no dialog.
        if (values == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        AlertDialog dialog = builder.create();
        dialog.setMessage(values);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.alert_confirm), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        dialog.show();
    }

    /*회원 등록 입력/수정 내용을 서버에 송신*/
    @SuppressLint("HandlerLeak")
    private void requestSetMyMemberInfo() {
        String name = etName.getText().toString().trim();
        String gender = "";
        // Validation has already ensured one label is selected, so anything but male means female.
        if(tvMale.isSelected()) {
            gender = "M";
        }else{
            gender = "F";
        }
        String age = etAge.getText().toString().trim();
        String height = etHeight.getText().toString();

        // Normalises the text through double, so "170" is sent as "170.0".
        double df = Double.parseDouble(height);
        height = String.valueOf(df);

        String memo = etMemo.getText().toString().trim();

        String pictureStr = "";
        // Without a new bitmap the picture string stays empty and mProfileImage carries the
        // existing reference.
        if(mBitmapProfile != null) {
            byte[] data = bitmapToByteArray(mBitmapProfile);
            pictureStr = Base64.encodeToString(data, Base64.NO_WRAP);
        }

        String uid = "";
        String type = "";
        // Edit sends the member's UID with type "EDIT"; add sends an empty UID with "ADD".
        if(mMemberData != null) {       // 回显的情况下，存在UID
            uid = mMemberData.UID;
            type = "EDIT";
        }else{
            type = "ADD";
        }

        // The loading dialog opened here is closed first thing in the handler, whatever the
        // outcome.
        CommonFc.loadingDialogOpen(mContext);
        ClsMainUrl.setMyMemberInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();

                // A transport failure shows the network toast, while a server-side failure reaches
                // requestSuccess and is reported with the server's ErrorMsg.
                InbodyResponseCode info = (InbodyResponseCode) msg.obj;
                if (info.isSuccess()) {
                    requestSuccess(info);

                } else {
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode info) {
                // The body is JSON with IsSuccess, Data and ErrorMsg; a missing key throws, which
                // is caught and printed, leaving the screen open.
                StringBuilder tmpBuf = (StringBuilder) info.getData();

                try {
                    JSONObject jsonObject = new JSONObject(tmpBuf.toString());
                    String isSuccess = jsonObject.getString("IsSuccess");

                    String data = jsonObject.getString("Data");
                    String errorMsg = jsonObject.getString("ErrorMsg");

                    if ("true".equals(isSuccess)) {
                        Gson gson = new Gson();
                        // The saved member from the server replaces mMemberData and goes back to
                        // the caller under "MEMBER_DATA".
                        mMemberData = gson.fromJson(data, MyMemberVO.class);

                        // 会员信息保存成功后返回结果并关闭页面
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("MEMBER_DATA" , mMemberData);
                        setResult(RESULT_OK, returnIntent);
                        finish();

                    } else {
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } , uid , type , name , gender , age , height , memo , pictureStr , mProfileImage);  // uid传空值表示注册, 传过来会员的UID表示修改
    }

    /*회원삭제*/
    @SuppressLint("HandlerLeak")
    private void requestDeleteMyMember() {

        CommonFc.loadingDialogOpen(mContext);
        // Same flow as save, but only the member's UID is sent and the screen closes with
        // MEMBER_DELETE set.
        ClsMainUrl.deleteMyMemberInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();

                InbodyResponseCode info = (InbodyResponseCode) msg.obj;
                if (info.isSuccess()) {
                    requestSuccess(info);

                } else {
                    Toast.makeText(mContext, mContext.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode info) {
                StringBuilder tmpBuf = (StringBuilder) info.getData();

                try {
                    JSONObject jsonObject = new JSONObject(tmpBuf.toString());
                    // Unlike save, no Data field is read; success alone closes the screen.
                    String isSuccess = jsonObject.getString("IsSuccess");
                    String errorMsg = jsonObject.getString("ErrorMsg");
                    if ("true".equals(isSuccess)) {
                        // 会员删除成功后返回结果并关闭页面
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(MEMBER_DELETE, true);
                        setResult(RESULT_OK, returnIntent);
                        finish();

                    } else {
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } , mMemberData.UID);

    }

    // EXIF 方向值转换为旋转角度
    public int exifOrientationToDegrees(int exifOrientation) {
        // Only the three pure rotation tags map to angles; every other value, flips and undefined
        // included, gives 0, so ORIENTATION_ROTATE_270 returns 270 and ORIENTATION_NORMAL returns
        // 0.
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90){
            return 90;
        }else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180){
            return 180;
        }else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){
            return 270;
        }
        return 0;
    }

}
