/*
 * Shows a member's body photos one at a time, with previous and next arrows. onCreate binds the
 * views first. initialize then reads a BodyPhotoDiaryVO and a start slot from the intent, drops
 * the empty ones among its four image slots, and maps the start slot onto the shorter list. The
 * activity finishes when either extra is missing or every slot is empty. loadBodyPhoto is the only
 * method that moves mSelectedIndex; it clamps the index to the list and refreshes the arrows
 * through setPrevNext.
 */
package com.bravimex.accl.bodykey.ui.my_member_body_photo_view;

import jalveno.base.common.ImageUtils;
import jalveno.challenge.base.activity.BaseActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.my_member_report.BodyPhotoDiaryVO;
import com.bravimex.accl.bodykey2019.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

public class BodyPhotoViewActivity extends BaseActivity {
    public static final String BODY_PHOTO_DIARY = "BODY_PHOTO_DIARY";
    public static final String SELECTED_BODY_PHOTO = "SELECTED_BODY_PHOTO";

    PhotoView imgBodyPhoto;
    ImageView imgPrev;
    ImageView imgNext;

    /**
     * Non-empty image URLs from the four diary slots, in slot order. mSelectedIndex indexes into
     * this list, not into the slots.
     */
    ArrayList<String> mBodyPhoto;
    int mSelectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_body_photo_view);
        initLayout();
        initialize();
    }

    private void initialize() {

        mBodyPhoto = new ArrayList<>();
        BodyPhotoDiaryVO data = (BodyPhotoDiaryVO) getIntent().getSerializableExtra(BODY_PHOTO_DIARY);
        mSelectedIndex = getIntent().getIntExtra(SELECTED_BODY_PHOTO, -1);
        if (data == null || mSelectedIndex == -1) {
            finish();
            return;
        }

        // Skip empty photo slots and shift the selected index accordingly
        ArrayList<String> temp = new ArrayList<>();
        temp.add(data.BodyPhotoImage1);
        temp.add(data.BodyPhotoImage2);
        temp.add(data.BodyPhotoImage3);
        temp.add(data.BodyPhotoImage4);
        // Slots "a", "", "c", "d" with slot 2 selected: at i = 1 the empty slot lies before 2, so
        // the index drops to 1, and the list [a, c, d] shows "c". If slot 1 itself were selected,
        // the index stays 1, so the next filled photo, "c", is shown.
        for(int i = 0; i < temp.size(); i++) {
            if (TextUtils.isEmpty(temp.get(i))) {
                if (mSelectedIndex > i) {
                    mSelectedIndex--;
                }
            }
            else {
                mBodyPhoto.add(temp.get(i));
            }
        }

        if (mBodyPhoto.isEmpty()) {
            finish();
            return;
        }

        // A step of 0 only clamps the remapped index and loads it. A start slot past the last
        // filled photo therefore lands on the last one.
        loadBodyPhoto(0);
    }

    private void initLayout() {
        ((TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title)).setText(jalveno.base.R.string.body_photo_diary_14);

        ((ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back)).setOnClickListener(v -> BodyPhotoViewActivity.this.finish());

        imgBodyPhoto = findViewById(R.id.imgBodyPhoto);

        imgPrev = findViewById(R.id.imgPrev);
        imgPrev.setOnClickListener(v -> {
            BodyPhotoViewActivity.this.loadBodyPhoto(-1);
        });
        imgNext = findViewById(R.id.imgNext);
        imgNext.setOnClickListener(v -> {
            BodyPhotoViewActivity.this.loadBodyPhoto(1);
        });
    }

    private void loadBodyPhoto(int position) {
        // position is a relative step, not an index: the arrows pass -1 and +1.
        mSelectedIndex = mSelectedIndex + position;
        if (mSelectedIndex < 0) {
            mSelectedIndex = 0;
        }
        if (mSelectedIndex > mBodyPhoto.size() - 1) {
            mSelectedIndex = mBodyPhoto.size() - 1;
        }
        ImageUtils.downloadImage(mContext, "MyMember", mBodyPhoto.get(mSelectedIndex), imgBodyPhoto);

        setPrevNext();
    }

    private void setPrevNext() {
        // Hiding the arrow at each end keeps a tap from asking for a step past the list.
        if (mSelectedIndex == 0) {
            imgPrev.setVisibility(View.GONE);
        }
        else {
            imgPrev.setVisibility(View.VISIBLE);
        }

        if (mBodyPhoto.size() - 1 == mSelectedIndex) {
            imgNext.setVisibility(View.GONE);
        }
        else {
            imgNext.setVisibility(View.VISIBLE);
        }
    }
}
