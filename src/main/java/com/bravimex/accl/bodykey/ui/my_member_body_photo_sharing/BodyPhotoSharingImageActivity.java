/*
 * Builds a shareable card from the choices made in BodyPhotoSharingActivity: the member's profile
 * photo and name, the before and after photos, and the change in weight and body fat. Each change
 * is after minus before, shown with one decimal and a "+" sign when positive. The save button
 * passes layoutShare to ImageUtils.shareViewWithSns after making the memo unfocusable, and
 * onResume makes the memo focusable again.
 */
package com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing;

import jalveno.base.common.ImageUtils;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberVO;
import com.bravimex.accl.bodykey2019.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.text.DecimalFormat;

public class BodyPhotoSharingImageActivity extends BaseActivity {

    /**
     * Extra keys written by BodyPhotoSharingActivity.goSharingImage. Weight and body fat arrive as
     * strings and may be "-".
     */
    public static final String BEFORE_WT = "BEFORE_WT";
    public static final String AFTER_WT = "AFTER_WT";
    public static final String BEFORE_PBF = "BEFORE_PBF";
    public static final String AFTER_PBF = "AFTER_PBF";
    public static final String BEFORE_PHOTO = "BEFORE_PHOTO";
    public static final String AFTER_PHOTO = "AFTER_PHOTO";
    private ConstraintLayout layoutShare;
    private PhotoView imgBodyPhotoBefore;
    private PhotoView imgBodyPhotoAfter;
    private ImageView imgProfile;
    private TextView tvName;
    private TextView tvWeightValue;
    private TextView tvPBFValue;
    private EditText etMemo;
    private Button btnSave;
    private MyMemberVO mMemberData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_body_photo_sharing_image);
        initLayout();
        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Make the memo editable again after it was made unfocusable for sharing
        etMemo.setFocusable(true);
        etMemo.setFocusableInTouchMode(true);
    }

    private void initialize() {
        mMemberData = (MyMemberVO) getIntent().getSerializableExtra("MEMBER_DATA");
        ImageUtils.downloadImageCircle(mContext, "MyMember", mMemberData.ProfileImage, imgProfile);
        tvName.setText(mMemberData.Name);

        String beforeImage = getIntent().getStringExtra(BEFORE_PHOTO);
        String afterImage = getIntent().getStringExtra(AFTER_PHOTO);
        ImageUtils.downloadImage(mContext, "MyMember", beforeImage, imgBodyPhotoBefore);
        ImageUtils.downloadImage(mContext, "MyMember", afterImage, imgBodyPhotoAfter);

        // For example, before "70.0" and after "68.5" give "-1.5kg", with the minus sign coming
        // from DecimalFormat. Before 65.0 and after 66.2 give "+1.2kg", and an equal pair gives
        // "0.0kg" with no sign.
        DecimalFormat format = new DecimalFormat("0.0");
        try {
            String beforeWT = getIntent().getStringExtra(BEFORE_WT);
            String afterWT = getIntent().getStringExtra(AFTER_WT);
            double sub = Double.parseDouble(afterWT) - Double.parseDouble(beforeWT);
            String value = format.format(sub) + "kg";
            if (sub > 0) value = "+" + value;
            tvWeightValue.setText(value);
        } catch (Exception e) {
            e.printStackTrace();
            String value = "-";
            tvWeightValue.setText(value);
        }

        // Same difference and sign rule as the weight, with a "%" suffix.
        try {
            String beforePBF = getIntent().getStringExtra(BEFORE_PBF);
            String afterPBF = getIntent().getStringExtra(AFTER_PBF);
            double sub = Double.parseDouble(afterPBF) - Double.parseDouble(beforePBF);
            String value = format.format(sub) + "%";
            if (sub > 0) value = "+" + value;
            tvPBFValue.setText(value);
        } catch (Exception e) {
            e.printStackTrace();
            String value = "-";
            tvPBFValue.setText(value);
        }
        AppTracking.track(mContext, "\u56fe\u7247\u9884\u89c8\uff08\u6211\u7684\u4f1a\u5458\uff09", "\u9875\u9762\u6d4f\u89c8", "\u6211\u7684\u4f1a\u5458", mMemberData.Name);
    }

    private void initLayout() {
        TextView title = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        title.setText(jalveno.base.R.string.body_photo_diary_10);
        ImageView backArrow = findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        backArrow.setOnClickListener(v -> finish());

        // layoutShare is the view handed to shareViewWithSns when the save button is tapped.
        layoutShare = findViewById(R.id.layoutShare);
        imgBodyPhotoBefore = findViewById(R.id.imgBodyPhotoBefore);
        imgBodyPhotoAfter = findViewById(R.id.imgBodyPhotoAfter);
        imgProfile = findViewById(jalveno.bodykey.R.id.imgProfile);
        tvName = findViewById(jalveno.assesment.R.id.tvName);
        tvWeightValue = findViewById(R.id.tvWeightValue);
        tvPBFValue = findViewById(R.id.tvPBFValue);
        etMemo = findViewById(R.id.etMemo);
        btnSave = findViewById(jalveno.bodykey.R.id.btnSave);
        btnSave.setOnClickListener(v -> {
            // The memo is made unfocusable before the capture; onResume sets both focus flags back
            // to true when the activity resumes.
            etMemo.setFocusable(false);
            ImageUtils.shareViewWithSns(mContext, layoutShare);
            AppTracking.engage(mActivity, "\u4fdd\u5b58\u56fe\u7247", "\u70b9\u51fb\u4e8b\u4ef6", "\u6211\u7684\u4f1a\u5458", "\u70b9\u51fb", "\u4fdd\u5b58", "\u4fdd\u5b58\u56fe\u7247");
        });
    }

}
