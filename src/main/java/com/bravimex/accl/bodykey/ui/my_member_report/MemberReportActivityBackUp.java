/*
 * Shows one member's report: a header with photo, name, gender/age/height and days since the last
 * InBody test, above a tabbed pager of an InBody fragment and a progress fragment. Views and
 * fragments are built first, then the member is read from the intent and written into the header,
 * and then the InBody list is requested for the UID that setProfile stored as selected. The raw
 * reply is cached in preferences and only rebound when it changes, and the cache is shown
 * immediately when the same member is opened again. onActivityResult reacts to the edit screen and
 * to a finished InBody test and forwards every result to both fragments.
 */
package com.bravimex.accl.bodykey.ui.my_member_report;

import jalveno.base.common.CommonFc;
import jalveno.base.common.ImageUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.view_pager.ViewPagerAdapter;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.my_member_add_new_member.AddNewMember;
import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberVO;
import com.bravimex.accl.bodykey.ui.my_member_recommended_diet.RecommendedDiet;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberReportActivityBackUp extends BaseActivity {

    public static final int REQUEST_CODE = 1834;
    /**
     * Intent extra key for the MyMemberVO; a missing extra makes initialize finish the activity.
     */
    public static final String MEMBER_DATA = "MEMBER_DATA";

    
    private MyMemberVO mMemberData;

    // InbodyData
    private ArrayList<InBodyDataVO> mListInBodyData;
    /**
     * True when setProfile finds the member's UID already stored as selected; lets the request
     * bind cached JSON immediately.
     */
    private boolean mSameMember = false;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ImageView imgProfile;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvInBodyTest;
    private ImageView imgEdit;
    private ImageView imgRecommendDiet;

    /* 관리 하는 Fragment */
    private List<Fragment> mListFragment;
    /* FragmentPageAdapter */
    ViewPagerAdapter mViewPagerAdapter;
    /* 프래그먼트들 */
    private MemberInBodyFragment memberInBodyFragment;
    private MemberProgressFragment memberProgressFragment;

    /**
     * initLayout creates the fragments and views that initialize uses, and initialize stores the
     * selected UID that the request sends, so these calls keep this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_report);
        initLayout();
        initialize();
        requestGetJsonToInBodyDataManage();
    }

    /**
     * Finishes when no member extra is present; otherwise fills the header and gives the InBody
     * fragment the member and context.
     */
    private void initialize() {
        mMemberData = (MyMemberVO) getIntent().getSerializableExtra(MEMBER_DATA);
        if(mMemberData == null){
            finish();
            return;
        }
        setProfile(mMemberData);
        memberInBodyFragment.setMemberData(mMemberData);
        memberInBodyFragment.setParentContext(mContext);
    }

    /**
     * Writes the header and replaces the stored selected UID, comparing against the old one first
     * to set mSameMember. Each text block is wrapped separately so one failure leaves the other
     * fields filled.
     */
    private void setProfile(MyMemberVO vo) {

        memberProgressFragment.setMember(mMemberData);
        if(NemoPreferManager.getSelectedUID(mContext).equals(vo.UID)){
            mSameMember = true;
        }
        NemoPreferManager.setSelectedUID(mContext, vo.UID);

        if(!TextUtils.isEmpty(vo.ProfileImage)) {
            ImageUtils.downloadImage(mContext, "MyMember", vo.ProfileImage, imgProfile);
        } else {
            imgProfile.setImageResource(R.drawable.my_member_no_profile);
        }
        try {
            tvName.setText(vo.Name);
        } catch (Exception e){e.printStackTrace();}
        try {
            String text = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_inbody_male);
            // Only "F" selects the female label; any exception in this block is caught and logged,
            // and tvInfo is then left unchanged.
            if(vo.Gender.equals("F")) {
                text = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_inbody_female);
            }
            text += ", "+vo.Age+", "+vo.Height+"cm";
            tvInfo.setText(text);
        } catch (Exception e){e.printStackTrace();}
        try {
            String header = mContext.getString(jalveno.base.R.string.my_member_list_4);
            // Empty or null shows "-"; any other value, "0" included, fills #DAY_AGO# in the
            // my_member_list_5 text, so "2" replaces each marker with 2.
            if(TextUtils.isEmpty(vo.InBodyTestDay)) {
                tvInBodyTest.setText(header+": -");
            } else {
                header += ": " + mContext.getString(jalveno.base.R.string.my_member_list_5);
                header = header.replace("#DAY_AGO#", vo.InBodyTestDay);
                tvInBodyTest.setText(header);
            }
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Binds the cached JSON first when the member is unchanged, otherwise clears the cache to "".
     * It then opens a loading dialog and requests the list for the stored selected UID.
     */
    @SuppressLint("HandlerLeak")
    private void requestGetJsonToInBodyDataManage(){
        if(mSameMember){
            String json = NemoPreferManager.getAPI_GetJsonToInBodyDataManage(mContext);
            setInBodyDataBinding(json);
        } else {
            NemoPreferManager.setAPI_GetJsonToInBodyDataManage(mContext, "");
        }
        CommonFc.loadingDialogOpen(this);
        JSONObject param = new JSONObject();
        try {
            param.putOpt("uid", NemoPreferManager.getSelectedUID(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply handler always closes the dialog, then binds on success or shows a network
        // error toast.
        InbodyMainUrl.GetJsonToInBodyDataManage(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    requestSuccess(response);
                } else {
                    Toast.makeText(mActivity, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            // An identical reply is ignored, so the fragments are not refreshed with the same list
            // twice.
            private void requestSuccess(InbodyResponseCode response) {
                StringBuilder data = (StringBuilder) response.getData();
                String dataString = NemoPreferManager.getAPI_GetJsonToInBodyDataManage(mContext);
                if(dataString.equals(data.toString())){
                    return;
                }
                setInBodyDataBinding(data.toString());
            }
        },param);
    }

    /**
     * The raw string is cached before parsing, so later replies compare against it even if Gson
     * fails; parse errors are only logged.
     */
    private void setInBodyDataBinding(String data) {
        NemoPreferManager.setAPI_GetJsonToInBodyDataManage(mContext, data);
        try {
            mListInBodyData = new Gson().fromJson(data, new TypeToken<ArrayList<InBodyDataVO>>(){}.getType());
            if(memberInBodyFragment != null) {
                memberInBodyFragment.updateInBodyData(mListInBodyData);
            }

            if(memberProgressFragment != null) {
                memberProgressFragment.updateInBodyData(mListInBodyData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets up the header, the round profile image and the buttons, and finds tabLayout before
     * initViewPager links it to the pager.
     */
    private void initLayout(){
        TextView title = (TextView)findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        title.setText(jalveno.base.R.string.my_member_report_1);
        ImageView back = (ImageView)findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        back.setOnClickListener(v -> finish());

        imgProfile = findViewById(jalveno.bodykey.R.id.imgProfile);
        // The oval background supplies the outline that the clipping rounds the photo to.
        imgProfile.setBackground(new ShapeDrawable(new OvalShape()));
        imgProfile.setClipToOutline(true);

        tvName = findViewById(jalveno.assesment.R.id.tvName);
        tvInfo = findViewById(R.id.tvInfo);
        tvInBodyTest = findViewById(R.id.tvInBodyTest);

        imgEdit = findViewById(R.id.imgEdit);
        imgEdit.setOnClickListener(v -> goEditMember());

        imgRecommendDiet = findViewById(R.id.imgRecommendDiet);
        imgRecommendDiet.setOnClickListener(v -> goRecommendedDiet());

        tabLayout = findViewById(R.id.tabLayout);

        initViewPager();
    }

    /**
     * Opens the diet screen without extras, reusing an existing instance by moving it to the
     * front.
     */
    private void goRecommendedDiet() {
        Intent intent = new Intent(mContext, RecommendedDiet.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    /**
     * The result, a delete flag or an updated member, is handled in onActivityResult under
     * AddNewMember.REQUEST_CODE.
     */
    private void goEditMember() {
        Intent intent = new Intent(mContext, AddNewMember.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("MEMBER_DATA", mMemberData);
        mActivity.startActivityForResult(intent, AddNewMember.REQUEST_CODE);

    }

    /* Fragment 설정 */
    private void initViewPager() {
        // Tab positions follow this order: 0 is the InBody fragment, 1 the progress fragment.
        mListFragment = new ArrayList<>();

        memberInBodyFragment = MemberInBodyFragment.newInstance();
        memberProgressFragment = MemberProgressFragment.newInstance();

        // fragment 추가
        mListFragment.add(memberInBodyFragment);
        mListFragment.add(memberProgressFragment);

        viewPager = findViewById(jalveno.bodykey.R.id.viewPager);
        // Keeping as many offscreen pages as fragments holds both alive for data updates.
        viewPager.setOffscreenPageLimit(mListFragment.size());

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mListFragment);
        viewPager.setAdapter(mViewPagerAdapter);
        // Swipes update the tab indicator here; taps update the pager through the tab listener
        // below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }



    /**
     * Forwards every result to both fragments after handling the edit and InBody test cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A deleted member closes the report; an updated one replaces mMemberData and redraws the
        // header.
        if(requestCode == AddNewMember.REQUEST_CODE && resultCode == RESULT_OK && data != null){
            if(data.getBooleanExtra("MEMBER_DELETE", false)){
                finish();
            } else {
                mMemberData = (MyMemberVO) data.getSerializableExtra("MEMBER_DATA");
                setProfile(mMemberData);
            }
        }

        // Clearing the flag makes the request empty the cache and skip the cached bind so the new
        // test's data is bound; it is set back afterwards, since only the start of the request
        // reads it.
        if(requestCode == MemberInBodyFragment.REQUEST_CODE_INBODYTEST && resultCode == RESULT_OK){
            mSameMember = false;
            requestGetJsonToInBodyDataManage();
            mSameMember = true;

        }

        if(memberProgressFragment != null) {
            memberProgressFragment.onActivityResult(requestCode, resultCode, data);
        }
        if(memberInBodyFragment != null) {
            memberInBodyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


}
