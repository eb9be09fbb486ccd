/*
 * Shows a list of body measurement records, passed in the launching Intent, plus a last row for
 * typing weight and PBF by hand, and returns whichever entry the user picks. onCreate binds the
 * views before it reads the extras and builds the list. The adapter holds the selection while the
 * screen is open. The header back button and the system back key both end in checkSelectedData,
 * which reads the adapter's index, weight and PBF and finishes with RESULT_OK, passing IS_BEFORE
 * back unchanged.
 */
package com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing;

import jalveno.challenge.base.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.my_member_report.InBodyDataVO;
import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

public class BodyPhotoSharingSelectInBodyActivity extends BaseActivity {
    public static final int REQUEST_CODE = 2747;

    /**
     * Selected row index: from 0 to size-1 picks a record, size picks the manual-input row, and -1
     * means no selection. It defaults to 0 when the extra is absent.
     */
    private int mSelectedInBody;
    private String mSelectedInBodyWT;
    private String mSelectedInBodyPBF;

    private ArrayList<InBodyDataVO> mListInBodyData;
    private boolean mIsBefore;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private BodyPhotoSharingSelectInBodyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_body_photo_sharing_select_inbody);

        // initLayout must run first, because initialize ends in initRecyclerView, which uses the
        // recyclerView field that initLayout assigns.
        initLayout();
        initialize();
    }

    private void initialize() {
        mListInBodyData = (ArrayList<InBodyDataVO>) getIntent().getSerializableExtra("INBODY_DATA");
        mIsBefore = getIntent().getBooleanExtra("IS_BEFORE", true);
        mSelectedInBody = getIntent().getIntExtra("SELECTED_DATA", 0);
        mSelectedInBodyWT = getIntent().getStringExtra("SELECTED_WT");
        mSelectedInBodyPBF = getIntent().getStringExtra("SELECTED_PBF");

        // A missing extra gives an empty list, so only the manual-input row is shown.
        if(mListInBodyData == null) mListInBodyData = new ArrayList<>();

        // Marks only the record at the passed index as selected. For example, index 2 with four
        // records gives flags false, false, true, false. An index of -1 or of the list size leaves
        // all records unselected.
        for(int i=0; i<mListInBodyData.size(); i++){
            mListInBodyData.get(i).IsSelected = i == mSelectedInBody;
        }
        initRecyclerView();
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new BodyPhotoSharingSelectInBodyAdapter(mContext, mListInBodyData);
        mAdapter.setManualInputData(mSelectedInBodyWT, mSelectedInBodyPBF);
        mAdapter.setSelectedData(mSelectedInBody);
        recyclerView.setAdapter(mAdapter);

        // An index equal to the list size scrolls to the manual-input row; -1 skips scrolling.
        if(mSelectedInBody != -1) recyclerView.smoothScrollToPosition(mSelectedInBody);
    }


    private void initLayout() {
        ((TextView)findViewById(jalveno.base.R.id.tv_common_ui_header_title)).setText(jalveno.base.R.string.body_photo_diary_12);

        ImageView btnBack = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkSelectedData();
            }
        });

        recyclerView = (RecyclerView) findViewById(jalveno.bodykey.R.id.recyclerView);

    }

    @Override
    public void onBackPressed() {
        checkSelectedData();
    }

    /**
     * The adapter returns an empty weight and PBF when nothing is selected. When the manual row is
     * selected it returns the typed text.
     */
    private void checkSelectedData() {
        Intent intent = new Intent();
        intent.putExtra("IS_BEFORE", mIsBefore);
        intent.putExtra("SELECTED_DATA", mAdapter.getSelectedData());
        intent.putExtra("SELECTED_WT", mAdapter.getSelectedWeight());
        intent.putExtra("SELECTED_PBF", mAdapter.getSelectedPBF());
        setResult(RESULT_OK, intent);
        finish();
    }

}
