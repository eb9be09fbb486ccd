/*
 * Shows the signed-in user's profile from the shared BodykeyChallengeApp.MainData user info and
 * keeps it in step with the server. Each resume first fills the views from the cached info. It
 * then either uploads a freshly cropped photo or asks the server for the profile, and a successful
 * answer is merged into the shared info and shown again. A new photo goes out through the chooser,
 * the cropper screen and the static DataShareUtils fields, and comes back here through onResume.
 * requestModifyProfile is the shared call for saving a single field from any BaseActivity.
 */
package com.bravimex.accl.bodykey.ui.setting.profile;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataShareUtils;
import jalveno.base.common.ImageUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;
import com.theartofdev.edmodo.cropper.CropImage;

import org.json.JSONObject;

/**
 * The user's profile: photo and the fields that each open their own screen (ABO number, e-mail,
 * date of birth, height, password, phone, master code, my promise). Each time it shows, it reads
 * the profile from the server, so a field changed on its screen is shown changed here.
 */
public class Profile extends BaseActivity implements View.OnClickListener {

    /**
     * Value views, bound once in define and refilled by showUserInfo; the rows around them are
     * what take the taps.
     */
    private ImageView ivProfile;
    private TextView tvName;
    private TextView tvAbo;
    private TextView tvEmail;
    private TextView tvBirthDay;
    private TextView tvHeight;
    private TextView tvPhone;
    private TextView tvMasterCode;
    private TextView tvPromise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile);
        setTitle();
        define();

        // A temporary password must be changed first (Setting hands on "isTempPWD").
        if ("1".equals(getIntent().getStringExtra("isTempPWD"))) {
            // Password is started on top of this screen; when it finishes, this screen resumes and
            // reads the profile again.
            startActivity(new Intent(this, Password.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached values are shown at once so the screen is not blank while the server call runs;
        // showUserInfo does nothing until MainData and its user info exist.
        showUserInfo();
        if (DataShareUtils.COMMOM_CROP_BITMAP != null) {
            // The shared bitmap is cleared before the upload so a later resume does not send the
            // same photo again.
            Bitmap cropped = DataShareUtils.COMMOM_CROP_BITMAP;
            DataShareUtils.COMMOM_CROP_BITMAP = null;
            ivProfile.setImageBitmap(cropped);
            // On success this upload calls requestGetProfile itself, so the refresh in the else
            // branch is not needed here.
            requestModifyProfileImage(cropped);
        } else {
            requestGetProfile();
        }
    }

    /**
     * Every row uses this activity as its listener; onClick tells them apart by view id.
     */
    private void define() {
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        tvName = (TextView) findViewById(R.id.tvProfileName);
        tvAbo = (TextView) findViewById(R.id.tvProfileAbo);
        tvEmail = (TextView) findViewById(R.id.tvProfileEmail);
        tvBirthDay = (TextView) findViewById(R.id.tvProfileBirthDay);
        tvHeight = (TextView) findViewById(R.id.tvProfileHeight);
        tvPhone = (TextView) findViewById(R.id.tvProfilePhone);
        tvMasterCode = (TextView) findViewById(R.id.tvProfileMasterCode);
        tvPromise = (TextView) findViewById(R.id.tvProfilePromise);

        ivProfile.setOnClickListener(this);
        findViewById(R.id.llProfileAbo).setOnClickListener(this);
        findViewById(R.id.llProfileEmail).setOnClickListener(this);
        findViewById(R.id.llProfileBirthDay).setOnClickListener(this);
        findViewById(R.id.llProfileHeight).setOnClickListener(this);
        findViewById(R.id.llProfilePassword).setOnClickListener(this);
        findViewById(R.id.llProfilePhone).setOnClickListener(this);
        findViewById(R.id.llProfileMasterCode).setOnClickListener(this);
        findViewById(R.id.llProfilePromise).setOnClickListener(this);
    }

    private void showUserInfo() {
        if (BodykeyChallengeApp.MainData == null || BodykeyChallengeApp.MainData.getUserInfo() == null) return;
        ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
        tvName.setText(userInfo.getName());
        tvAbo.setText(userInfo.getABONo());
        tvEmail.setText(userInfo.getEmail());
        tvBirthDay.setText(userInfo.getBirthDay());
        String height = userInfo.getHeight();
        // Height is treated as centimetres in text form: with the unit set to "inch" it goes
        // through CommonFc.ConvertCmToInch, otherwise "cm" is appended, so "170" shows as "170cm";
        // an empty height is shown as it is.
        if (!TextUtils.isEmpty(height)) height = "inch".equals(NemoPreferManager.getUnitHeight(mContext)) ? CommonFc.ConvertCmToInch(mContext, height) : height + "cm";
        tvHeight.setText(height);
        tvPhone.setText(userInfo.getTelHp());
        tvMasterCode.setText(userInfo.getMasterCode());
        tvPromise.setText(userInfo.getPromise());
        // With no image path the view keeps its current picture, such as the default set by the
        // delete button.
        if (!TextUtils.isEmpty(userInfo.getProfileImage())) {
            ImageUtils.downloadImageCircle(mContext, "Profile", userInfo.getProfileImage(), ivProfile);
        }
    }

    @Override
    public void onClick(View v) {
        // The photo opens the picture popup and leaves screen null; each row id maps to its own
        // screen, and any other id does nothing.
        int id = v.getId();
        Class<?> screen = null;
        if (id == R.id.ivProfile) {
            picturePopup();
        } else if (id == R.id.llProfileAbo) {
            screen = Abo.class;
        } else if (id == R.id.llProfileEmail) {
            screen = Email.class;
        } else if (id == R.id.llProfileBirthDay) {
            screen = DateOfBirth.class;
        } else if (id == R.id.llProfileHeight) {
            screen = Height.class;
        } else if (id == R.id.llProfilePassword) {
            screen = Password.class;
        } else if (id == R.id.llProfilePhone) {
            screen = Phone.class;
        } else if (id == R.id.llProfileMasterCode) {
            screen = MasterCode.class;
        } else if (id == R.id.llProfilePromise) {
            screen = MyPromise.class;
        }
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
    }

    /** Camera or gallery pick a picture that CropImageActivity crops; delete clears the photo. */
    private void picturePopup() {
        final Dialog dlg = new Dialog(mContext);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_picture_popup);

        // Camera and gallery share this one listener, so both start the same chooser from the
        // cropper library, and its result arrives in onActivityResult.
        View.OnClickListener pick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                CropImage.startPickImageActivity(Profile.this);
            }
        };
        ((Button) dlg.findViewById(R.id.btn_challenge_ui_setting_profile_popup_camera)).setOnClickListener(pick);
        ((Button) dlg.findViewById(R.id.btn_challenge_ui_setting_profile_popup_gallery)).setOnClickListener(pick);
        ((Button) dlg.findViewById(R.id.btn_challenge_ui_setting_profile_popup_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                // The default picture is shown before the server answers; the refresh after a
                // successful delete then shows what the server holds.
                ivProfile.setImageResource(R.drawable.btn_profile);
                requestModifyProfileImage(null);
            }
        });
        ((Button) dlg.findViewById(R.id.btn_challenge_ui_setting_profile_popup_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        // The null check lets the layout leave out the view button; when it is present it is
        // hidden.
        View view = dlg.findViewById(R.id.btn_challenge_ui_setting_profile_popup_view);
        if (view != null) view.setVisibility(View.GONE);
        dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request, is ignored.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // CropImageActivity crops this picture and leaves the result in COMMOM_CROP_BITMAP.
            DataShareUtils.COMMON_IMAGE_URI = imageUri;
            // The cropper is a separate activity, so its result is read in onResume rather than
            // here.
            startActivity(new Intent(this, CropImageActivity.class));
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestGetProfile() {
        // If building the body fails, the error is only printed and the request still goes out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("UID", NemoPreferManager.getMyUID(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Handler binds to the calling thread's looper, the main one here, so handleMessage
        // may touch views; msg.obj carries the InbodyResponseCode.
        ClsMainUrl.GetProfile(mContext, new Handler() {
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // isSuccess is the transport result; the server's own IsSuccess inside the body is
                // checked in getProfileSuccess.
                if (response.isSuccess()) {
                    getProfileSuccess(response);
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObject);
    }

    private void getProfileSuccess(InbodyResponseCode response) {
        // The body is JSON text whose Data field is itself a JSON string, so it is parsed twice.
        StringBuilder data = (StringBuilder) response.getData();
        try {
            JSONObject json = new JSONObject(data.toString());
            if (!"true".equals(json.getString("IsSuccess"))) {
                CommonErrorCode.errorPopup(mContext, json.getString("ErrorMsg"));
                return;
            }
            JSONObject profile = new JSONObject(json.getString("Data"));
            ChallengeUserInfoVO userInfo = BodykeyChallengeApp.MainData.getUserInfo();
            // Each optString falls back to the cached value, so a field missing from the answer
            // keeps what the app already had; for example, with no "Email" key, getEmail is
            // unchanged.
            userInfo.setName(profile.optString("Name", userInfo.getName()));
            userInfo.setEmail(profile.optString("Email", userInfo.getEmail()));
            userInfo.setBirthDay(profile.optString("BirthDay", userInfo.getBirthDay()));
            userInfo.setHeight(profile.optString("Height", userInfo.getHeight()));
            userInfo.setTelHp(profile.optString("TelHp", userInfo.getTelHp()));
            userInfo.setMasterCode(profile.optString("MasterCode", userInfo.getMasterCode()));
            userInfo.setABONo(profile.optString("ABONo", userInfo.getABONo()));
            userInfo.setPromise(profile.optString("Promise", userInfo.getPromise()));
            userInfo.setProfileImage(profile.optString("ProfileImage", userInfo.getProfileImage()));
            showUserInfo();
        } catch (Exception e) {
            // On a parse error the screen keeps the values shown by onResume.
            e.printStackTrace();
        }
    }

    /** Sends the new photo (Base64), or an empty one to delete it. */
    @SuppressLint("HandlerLeak")
    private void requestModifyProfileImage(Bitmap bitmap) {
        // The loading dialog stays open until the handler runs, on success or failure alike.
        CommonFc.loadingDialogOpen(mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("ModifyKind", "IMAGE");
            jsonObject.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            jsonObject.putOpt("ProfileImage", bitmap == null ? "" : ImageUtils.encodeToString(bitmap));
            // The current phone number goes with every modify call, as in requestModifyProfile.
            jsonObject.putOpt("TelHp", BodykeyChallengeApp.MainData.getUserInfo().getTelHp());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.ModifyProfile(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    // Only the transport result is checked here; the refresh then shows whatever
                    // photo the server holds.
                    requestGetProfile();
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, jsonObject);
    }

    /**
     * Saves one profile field (ModifyKind kind, the value under key) for the field screens;
     * onSaved runs once the server accepts it, otherwise its error is shown.
     */
    @SuppressLint("HandlerLeak")
    static void requestModifyProfile(final BaseActivity activity, String kind, String key, String value, final Runnable onSaved) {
        // Being static, it works for any BaseActivity: the context, strings and toasts all come
        // from the activity passed in.
        CommonFc.loadingDialogOpen(activity.mContext);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("ModifyKind", kind);
            jsonObject.putOpt("UID", NemoPreferManager.getMyUID(activity.mContext));
            // kind goes out as ModifyKind and value under the key name; requestModifyProfileImage
            // builds the same body with kind IMAGE and key ProfileImage.
            jsonObject.putOpt(key, value);
            jsonObject.putOpt("TelHp", BodykeyChallengeApp.MainData.getUserInfo().getTelHp());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClsMainUrl.ModifyProfile(activity.mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // After a transport failure only the network toast shows, and onSaved never runs.
                if (!response.isSuccess()) {
                    Toast.makeText(activity.mContext, activity.getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.getData().toString());
                    // onSaved runs through the Handler on the thread that called this method,
                    // after the loading dialog has closed, so from the main thread it may update
                    // views or finish the activity.
                    if ("true".equals(json.getString("IsSuccess"))) {
                        onSaved.run();
                    } else {
                        CommonErrorCode.errorPopup(activity.mContext, json.getString("ErrorMsg"));
                    }
                } catch (Exception e) {
                    // A body that is not the expected JSON is only printed; neither onSaved nor an
                    // error popup follows.
                    e.printStackTrace();
                }
            }
        }, jsonObject);
    }
}
