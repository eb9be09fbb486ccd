/*
 * Lets the user pick a "before" and an "after" body photo from the same four diary photos, attach
 * a weight and body fat value to each side, and then open BodyPhotoSharingImageActivity with those
 * choices. onCreate must bind the views in initLayout before initialize fills them from the
 * intent's diary and InBody list. Each grid of four photos acts as a radio group, and the radio
 * views' selected flags are the only record of the choice; goSharingImage reads those flags and
 * maps the chosen index into mBodyPhotoUrl. The weight and body fat for each side start from the
 * ends of the list and are replaced by results from BodyPhotoSharingSelectInBodyActivity in
 * onActivityResult.
 */
package com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing;

import jalveno.base.common.ImageUtils;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberVO;
import com.bravimex.accl.bodykey.ui.my_member_report.BodyPhotoDiaryVO;
import com.bravimex.accl.bodykey.ui.my_member_report.InBodyDataVO;
import com.bravimex.accl.bodykey2019.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BodyPhotoSharingActivity extends BaseActivity {

    /**
     * Intent extra keys. goSelectInBody writes IS_BEFORE, SELECTED_DATA, SELECTED_WT and
     * SELECTED_PBF for BodyPhotoSharingSelectInBodyActivity, and onActivityResult reads the same
     * keys back from its result.
     */
    public static final String BODY_PHOTO_DIARY = "BODY_PHOTO_DIARY";
    public static final String INBODY_DATA = "INBODY_DATA";
    public static final String IS_BEFORE = "IS_BEFORE";
    public static final String SELECTED_DATA = "SELECTED_DATA";
    public static final String SELECTED_WT = "SELECTED_WT";
    public static final String SELECTED_PBF = "SELECTED_PBF";
    private MyMemberVO mMemberData;
    private BodyPhotoDiaryVO mBodyPhoto;
    /**
     * Two grids of four photo views plus their matching radio views. Index i in every array refers
     * to the same diary photo, mBodyPhotoUrl[i].
     */
    private ImageView[] imgBeforeBodyPhoto;
    private ImageView[] imgAfterBodyPhoto;
    private ImageView[] imgBeforeRadio;
    private ImageView[] imgAfterRadio;
    private TextView tvBeforeInBodyText;
    private TextView tvBeforeInBodyValue;
    private TextView tvAfterInBodyText;
    private TextView tvAfterInBodyValue;
    private Button btnShow;
    /**
     * Index into mListInBodyData of the chosen record for each side. When the list is non-empty,
     * initInBodyData sets these to the last and first entries, and onActivityResult overwrites
     * them with the returned SELECTED_DATA.
     */
    private int mSelectedInBodyBefore = -1;
    private int mSelectedInBodyAfter = 1;
    /**
     * Weight and body fat strings shown in the value labels and forwarded to the sharing screen.
     * They are "-" when there is no InBody data; otherwise they hold the raw list values until
     * onActivityResult reformats them to one decimal.
     */
    private String mSelectedInBodyBeforeWeight;
    private String mSelectedInBodyAfterWeight;
    private String mSelectedInBodyBeforePBF;
    private String mSelectedInBodyAfterPBF;
    private ArrayList<InBodyDataVO> mListInBodyData;
    /**
     * URLs of the four diary photos, filled by initBodyPhotoDiary. An entry may be null or empty
     * when that slot has no photo.
     */
    private String[] mBodyPhotoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_body_photo_sharing);
        // Views must be bound first, because initialize writes to the photo views and value labels
        // through these fields.
        initLayout();
        initialize();
    }


    private void initialize() {
        mMemberData = (MyMemberVO) getIntent().getSerializableExtra("MEMBER_DATA");
        mBodyPhoto = (BodyPhotoDiaryVO) getIntent().getSerializableExtra(BODY_PHOTO_DIARY);
        // Without a diary there is nothing to choose from, so the screen closes and nothing else
        // is initialised.
        if (mBodyPhoto == null) {
            finish();
        } else {
            initBodyPhotoDiary(mBodyPhoto);
            // The list may be absent or empty; initInBodyData then shows "-" for both sides.
            mListInBodyData = (ArrayList<InBodyDataVO>) getIntent().getSerializableExtra(INBODY_DATA);
            initInBodyData(mListInBodyData);
            AppTracking.track(mContext, "\u751f\u6210\u56fe\u7247\uff08\u6211\u7684\u4f1a\u5458\uff09", "\u9875\u9762\u6d4f\u89c8", "\u6211\u7684\u4f1a\u5458", mMemberData.Name);
        }
    }

    private void initLayout() {
        TextView title = findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        title.setText(jalveno.base.R.string.body_photo_diary_4);
        ImageView backArrow = findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        backArrow.setOnClickListener(v -> finish());

        imgBeforeBodyPhoto = new ImageView[4];
        imgBeforeBodyPhoto[0] = findViewById(R.id.imgBeforeBodyPhoto1);
        imgBeforeBodyPhoto[1] = findViewById(R.id.imgBeforeBodyPhoto2);
        imgBeforeBodyPhoto[2] = findViewById(R.id.imgBeforeBodyPhoto3);
        imgBeforeBodyPhoto[3] = findViewById(R.id.imgBeforeBodyPhoto4);
        // Tapping a photo forwards the click to the radio with the same index, so photo and radio
        // share one selection handler. The lambda reads imgBeforeRadio only when a click happens,
        // so the array assigned further down is already filled by then.
        View.OnClickListener onClickBeforePhoto = v -> {
            if (v.getId() == R.id.imgBeforeBodyPhoto1) {
                imgBeforeRadio[0].performClick();
            } else if (v.getId() == R.id.imgBeforeBodyPhoto2) {
                imgBeforeRadio[1].performClick();
            } else if (v.getId() == R.id.imgBeforeBodyPhoto3) {
                imgBeforeRadio[2].performClick();
            } else if (v.getId() == R.id.imgBeforeBodyPhoto4) {
                imgBeforeRadio[3].performClick();
            }
        };
        for (int i = 0; i < imgBeforeBodyPhoto.length; i++) {
            imgBeforeBodyPhoto[i].setOnClickListener(onClickBeforePhoto);
        }

        imgBeforeRadio = new ImageView[4];
        imgBeforeRadio[0] = findViewById(R.id.imgBeforeRadio1);
        imgBeforeRadio[1] = findViewById(R.id.imgBeforeRadio2);
        imgBeforeRadio[2] = findViewById(R.id.imgBeforeRadio3);
        imgBeforeRadio[3] = findViewById(R.id.imgBeforeRadio4);
        // Clearing every radio and then selecting the tapped one keeps at most one radio selected
        // per grid. goSharingImage relies on this and takes the first selected index.
        View.OnClickListener onClickBeforeRadio = v -> {
            for (int i = 0; i < imgBeforeRadio.length; i++) {
                imgBeforeRadio[i].setSelected(false);
            }
            v.setSelected(true);
        };
        for (int i = 0; i < imgBeforeRadio.length; i++) {
            imgBeforeRadio[i].setOnClickListener(onClickBeforeRadio);
        }

        imgAfterBodyPhoto = new ImageView[4];
        imgAfterBodyPhoto[0] = findViewById(R.id.imgAfterBodyPhoto1);
        imgAfterBodyPhoto[1] = findViewById(R.id.imgAfterBodyPhoto2);
        imgAfterBodyPhoto[2] = findViewById(R.id.imgAfterBodyPhoto3);
        imgAfterBodyPhoto[3] = findViewById(R.id.imgAfterBodyPhoto4);
        // Same forwarding as the before grid, but targeting imgAfterRadio.
        View.OnClickListener onClickAfterPhoto = v -> {
            if (v.getId() == R.id.imgAfterBodyPhoto1) {
                imgAfterRadio[0].performClick();
            } else if (v.getId() == R.id.imgAfterBodyPhoto2) {
                imgAfterRadio[1].performClick();
            } else if (v.getId() == R.id.imgAfterBodyPhoto3) {
                imgAfterRadio[2].performClick();
            } else if (v.getId() == R.id.imgAfterBodyPhoto4) {
                imgAfterRadio[3].performClick();
            }
        };
        for (int i = 0; i < imgAfterBodyPhoto.length; i++) {
            imgAfterBodyPhoto[i].setOnClickListener(onClickAfterPhoto);
        }

        imgAfterRadio = new ImageView[4];
        imgAfterRadio[0] = findViewById(R.id.imgAfterRadio1);
        imgAfterRadio[1] = findViewById(R.id.imgAfterRadio2);
        imgAfterRadio[2] = findViewById(R.id.imgAfterRadio3);
        imgAfterRadio[3] = findViewById(R.id.imgAfterRadio4);
        // Single-selection rule for the after grid. It is independent of the before grid, so both
        // sides may pick the same photo.
        View.OnClickListener onClickAfterRadio = v -> {
            for (int i = 0; i < imgAfterRadio.length; i++) {
                imgAfterRadio[i].setSelected(false);
            }
            v.setSelected(true);
        };
        for (int i = 0; i < imgAfterRadio.length; i++) {
            imgAfterRadio[i].setOnClickListener(onClickAfterRadio);
        }

        // Tapping a text label opens the InBody record picker for that side. The value label
        // beside it is refreshed after the picker returns.
        tvBeforeInBodyText = findViewById(R.id.tvBeforeInBodyText);
        tvBeforeInBodyText.setOnClickListener(v -> goSelectInBody(true));
        tvBeforeInBodyValue = findViewById(R.id.tvBeforeInBodyValue);
        tvAfterInBodyText = findViewById(R.id.tvAfterInBodyText);
        tvAfterInBodyText.setOnClickListener(v -> goSelectInBody(false));
        tvAfterInBodyValue = findViewById(R.id.tvAfterInBodyValue);
        btnShow = findViewById(R.id.btnShow);
        btnShow.setOnClickListener(v -> goSharingImage());

        initBodyPhotoImageViewHeightSize();
    }

    /**
     * Finds the first selected radio in each grid and uses its index into mBodyPhotoUrl, since
     * both grids show the same four photos. For example, before radio 2 and after radio 0 send
     * mBodyPhotoUrl[2] and mBodyPhotoUrl[0]. If either grid has no selection, an alert is shown
     * instead of navigating. The weight and body fat strings are passed as they currently stand,
     * including "-".
     */
    private void goSharingImage() {
        boolean checkBeforePhoto = false;
        boolean checkAfterPhoto = false;
        String beforePhotoUrl = "";
        String afterPhotoUrl = "";
        for (int i = 0; i < imgBeforeRadio.length; i++) {
            if (imgBeforeRadio[i].isSelected()) {
                checkBeforePhoto = true;
                beforePhotoUrl = mBodyPhotoUrl[i];
                break;
            }
        }
        for (int i = 0; i < imgAfterRadio.length; i++) {
            if (imgAfterRadio[i].isSelected()) {
                checkAfterPhoto = true;
                afterPhotoUrl = mBodyPhotoUrl[i];
                break;
            }
        }
        if (checkBeforePhoto && checkAfterPhoto) {
            Intent intent = new Intent(mContext, BodyPhotoSharingImageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("MEMBER_DATA", mMemberData);
            intent.putExtra(BodyPhotoSharingImageActivity.BEFORE_PHOTO, beforePhotoUrl);
            intent.putExtra(BodyPhotoSharingImageActivity.AFTER_PHOTO, afterPhotoUrl);
            intent.putExtra(BodyPhotoSharingImageActivity.BEFORE_WT, mSelectedInBodyBeforeWeight);
            intent.putExtra(BodyPhotoSharingImageActivity.AFTER_WT, mSelectedInBodyAfterWeight);
            intent.putExtra(BodyPhotoSharingImageActivity.BEFORE_PBF, mSelectedInBodyBeforePBF);
            intent.putExtra(BodyPhotoSharingImageActivity.AFTER_PBF, mSelectedInBodyAfterPBF);
            mContext.startActivity(intent);
        } else {
            String msg = mContext.getString(jalveno.base.R.string.body_photo_diary_11);
            openAlertPopup(msg);
        }
    }

    /**
     * Opens the picker with the full list, the side, and that side's current index and values. The
     * result comes back through onActivityResult, matched by REQUEST_CODE.
     */
    private void goSelectInBody(boolean isBefore) {
        Intent i = new Intent(mActivity, BodyPhotoSharingSelectInBodyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra(INBODY_DATA, mListInBodyData);
        i.putExtra(IS_BEFORE, isBefore);
        if (isBefore) {
            i.putExtra(SELECTED_DATA, mSelectedInBodyBefore);
            i.putExtra(SELECTED_WT, mSelectedInBodyBeforeWeight);
            i.putExtra(SELECTED_PBF, mSelectedInBodyBeforePBF);
        } else {
            i.putExtra(SELECTED_DATA, mSelectedInBodyAfter);
            i.putExtra(SELECTED_WT, mSelectedInBodyAfterWeight);
            i.putExtra(SELECTED_PBF, mSelectedInBodyAfterPBF);
        }
        mActivity.startActivityForResult(i, BodyPhotoSharingSelectInBodyActivity.REQUEST_CODE);
    }

    /**
     * Makes the first photo view of each grid square by setting its height to the before view's
     * measured width once layout has run. The width is still 0 before layout, so the resize must
     * wait for a global layout callback.
     */
    private void initBodyPhotoImageViewHeightSize() {
        try {
            imgBeforeBodyPhoto[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private boolean mResized = false;

                @Override
                public void onGlobalLayout() {
                    // requestLayout triggers further global layout passes while this listener
                    // stays registered, so the flag limits the resize to the first pass.
                    if (!mResized) {
                        mResized = true;
                        ViewGroup.LayoutParams params;
                        params = imgBeforeBodyPhoto[0].getLayoutParams();
                        params.height = imgBeforeBodyPhoto[0].getWidth();
                        imgBeforeBodyPhoto[0].requestLayout();
                        params = imgAfterBodyPhoto[0].getLayoutParams();
                        // The after view's height is also taken from the before view's width, so
                        // both first views get the same height.
                        params.height = imgBeforeBodyPhoto[0].getWidth();
                        imgAfterBodyPhoto[0].requestLayout();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a missing or empty list, all four values become "-" and the labels read "-kg, -%".
     * Otherwise the before side takes the last entry and the after side takes the first. For a
     * list of three records, before uses index 2 and after uses index 0; with a single record,
     * both sides use index 0.
     */
    private void initInBodyData(ArrayList<InBodyDataVO> list) {
        if (list == null || list.size() == 0) {
            mSelectedInBodyBeforeWeight = "-";
            mSelectedInBodyBeforePBF = "-";
            mSelectedInBodyAfterWeight = "-";
            mSelectedInBodyAfterPBF = "-";
        } else {
            mSelectedInBodyBefore = list.size() - 1;
            mSelectedInBodyBeforeWeight = list.get(mSelectedInBodyBefore).WT;
            mSelectedInBodyBeforePBF = list.get(mSelectedInBodyBefore).Pbf;
            mSelectedInBodyAfter = 0;
            mSelectedInBodyAfterWeight = list.get(mSelectedInBodyAfter).WT;
            mSelectedInBodyAfterPBF = list.get(mSelectedInBodyAfter).Pbf;
        }
        // Label format is "<weight>kg, <body fat>%", for example "72.5kg, 28.1%". onActivityResult
        // rebuilds the labels in the same format.
        String before = mSelectedInBodyBeforeWeight + "kg, " + mSelectedInBodyBeforePBF + "%";
        tvBeforeInBodyValue.setText(before);
        String after = mSelectedInBodyAfterWeight + "kg, " + mSelectedInBodyAfterPBF + "%";
        tvAfterInBodyValue.setText(after);
    }

    /**
     * Loads each of the four diary photos into both grids and keeps their URLs in mBodyPhotoUrl,
     * so goSharingImage can map a radio index back to a URL.
     */
    private void initBodyPhotoDiary(BodyPhotoDiaryVO b) {
        int selectedRadio = -1;
        if (setBodyPhotoImage(b.BodyPhotoImage1, 0)) {
            selectedRadio = 0;
        }
        if (setBodyPhotoImage(b.BodyPhotoImage2, 1)) {
            if (selectedRadio == -1) {
                selectedRadio = 1;
            }
        }
        if (setBodyPhotoImage(b.BodyPhotoImage3, 2)) {
            if (selectedRadio == -1) {
                selectedRadio = 2;
            }
        }
        setBodyPhotoImage(b.BodyPhotoImage4, 3);
        mBodyPhotoUrl = new String[4];
        mBodyPhotoUrl[0] = b.BodyPhotoImage1;
        mBodyPhotoUrl[1] = b.BodyPhotoImage2;
        mBodyPhotoUrl[2] = b.BodyPhotoImage3;
        mBodyPhotoUrl[3] = b.BodyPhotoImage4;
    }

    /**
     * When url is non-empty, downloads it into the before and after views at index and returns
     * true. A null or empty url shows the empty placeholder in both views and returns false.
     */
    private boolean setBodyPhotoImage(String url, int index) {
        if (!TextUtils.isEmpty(url)) {
            ImageUtils.downloadImage(mContext, "MyMember", url, imgBeforeBodyPhoto[index]);
            ImageUtils.downloadImage(mContext, "MyMember", url, imgAfterBodyPhoto[index]);
            return true;
        } else {
            imgBeforeBodyPhoto[index].setImageResource(R.drawable.body_photo_diary_empty);
            imgAfterBodyPhoto[index].setImageResource(R.drawable.body_photo_diary_empty);
            return false;
        }
    }

    /**
     * Only RESULT_OK results from the InBody picker are handled; a cancelled pick leaves the
     * previous values. IS_BEFORE defaults to true, so a result without it updates the before side.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BodyPhotoSharingSelectInBodyActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            boolean isBefore = data.getBooleanExtra(IS_BEFORE, true);
            // The "0.0" pattern keeps one decimal: "72.456" becomes "72.5" and "70" becomes
            // "70.0".
            DecimalFormat format = new DecimalFormat("0.0");
            if (isBefore) {
                mSelectedInBodyBefore = data.getIntExtra(SELECTED_DATA, 0);
                // A returned index of -1 leaves the previous weight and body fat strings in place,
                // although the index field itself still takes the value -1.
                if (mSelectedInBodyBefore != -1) {
                    try {
                        mSelectedInBodyBeforeWeight = format.format(Double.parseDouble(data.getStringExtra(SELECTED_WT)));
                    } catch (NumberFormatException e) {
                        mSelectedInBodyBeforeWeight = data.getStringExtra(SELECTED_WT);
                        e.printStackTrace();
                    }
                    try {
                        mSelectedInBodyBeforePBF = format.format(Double.parseDouble(data.getStringExtra(SELECTED_PBF)));
                    } catch (NumberFormatException e) {
                        mSelectedInBodyBeforePBF = data.getStringExtra(SELECTED_PBF);
                        e.printStackTrace();
                    }
                }
            } else {
                mSelectedInBodyAfter = data.getIntExtra(SELECTED_DATA, 0);
                if (mSelectedInBodyAfter != -1) {
                    try {
                        mSelectedInBodyAfterWeight = format.format(Double.parseDouble(data.getStringExtra(SELECTED_WT)));
                    } catch (NumberFormatException e) {
                        mSelectedInBodyAfterWeight = data.getStringExtra(SELECTED_WT);
                        e.printStackTrace();
                    }
                    try {
                        mSelectedInBodyAfterPBF = format.format(Double.parseDouble(data.getStringExtra(SELECTED_PBF)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        mSelectedInBodyAfterPBF = data.getStringExtra(SELECTED_PBF);
                    }
                }
            }
            // Both labels are rebuilt even though only one side changed, using the same format as
            // initInBodyData.
            String before = mSelectedInBodyBeforeWeight + "kg, " + mSelectedInBodyBeforePBF + "%";
            tvBeforeInBodyValue.setText(before);
            String after = mSelectedInBodyAfterWeight + "kg, " + mSelectedInBodyAfterPBF + "%";
            tvAfterInBodyValue.setText(after);
        }
    }
}
