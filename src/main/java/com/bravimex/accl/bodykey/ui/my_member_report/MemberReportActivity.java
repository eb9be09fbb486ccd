/*
 * Shows one member's report: a header with profile photo, name, gender/age/height and days since
 * the last InBody test, above a two-page tabbed pager holding an InBody fragment and a progress
 * fragment. onCreate builds the views and fragments first, then reads the member from the intent,
 * and only then requests InBody data, because setProfile stores the member's UID as the selected
 * UID that the request sends. The raw InBody JSON is cached in preferences. When the member
 * matches the previously selected UID, the cache is shown at once and the network reply is bound
 * only if it differs. Results from the edit screen and from an InBody test come back through
 * onActivityResult, which refreshes the header or data and forwards every result to both
 * fragments.
 */
package com.bravimex.accl.bodykey.ui.my_member_report;

import jalveno.base.common.CommonFc;
import jalveno.base.common.ImageUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.view_pager.ViewPagerAdapter;
import jalveno.base.zhuge.AppTracking;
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

public class MemberReportActivity extends BaseActivity {

    public static final int REQUEST_CODE = 1834;
    /**
     * Intent extra key holding the MyMemberVO to show; initialize finishes the activity when it is
     * missing.
     */
    public static final String MEMBER_DATA = "MEMBER_DATA";

    
    /**
     * Member being shown; replaced when the edit screen returns updated data, and read by the edit
     * and diet buttons.
     */
    private MyMemberVO mMemberData;

    // InbodyData
    private ArrayList<InBodyDataVO> mListInBodyData;
    /**
     * Set by setProfile when the member's UID equals the UID already stored as selected;
     * requestGetJsonToInBodyDataManage then binds the cached JSON before the network reply instead
     * of clearing the cache.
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
     * initLayout must run before initialize, since initialize and setProfile call into the
     * fragments and views it creates; the request is skipped when initialize found no member and
     * finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_report);
        initLayout();
        initialize();
        if (mMemberData == null) {
            return;
        }
        requestGetJsonToInBodyDataManage();
    }

    /**
     * Reads the member extra and finishes on null; otherwise records a tracking event with the
     * member's name, fills the header and hands the member and context to the InBody fragment.
     */
    private void initialize() {
        mMemberData = (MyMemberVO) getIntent().getSerializableExtra(MEMBER_DATA);
        if(mMemberData == null){
            finish();
            return;
        }

        //zhuge
        AppTracking.track(mContext, "我的会员信息","页面浏览", "我的会员",mMemberData.Name);

        setProfile(mMemberData);
        memberInBodyFragment.setMemberData(mMemberData);
        memberInBodyFragment.setParentContext(mContext);
    }

    /**
     * Fills the header and overwrites the stored selected UID, which the data request later sends
     * as "uid". mSameMember is compared against the old stored UID before it is overwritten, and
     * this method only ever sets it to true. Each text block has its own try, so one failing field
     * does not stop the rest.
     */
    private void setProfile(MyMemberVO vo) {

        memberProgressFragment.setMember(mMemberData);
        if(NemoPreferManager.getSelectedUID(mContext).equals(vo.UID)){
            mSameMember = true;
        }
        NemoPreferManager.setSelectedUID(mContext, vo.UID);

        // A non-empty image URL is downloaded into the round view; an empty or null one shows the
        // placeholder.
        if(!TextUtils.isEmpty(vo.ProfileImage)) {
            ImageUtils.downloadImage(mContext, "MyMember", vo.ProfileImage, imgProfile);
        } else {
            imgProfile.setImageResource(R.drawable.my_member_no_profile);
        }
        try {
            tvName.setText(vo.Name);
        } catch (Exception e){e.printStackTrace();}
        try {
            // Any Gender other than "F", a missing one too, shows the male label. Example: "F", 30,
            // 165 gives "<female label>, 30, 165cm".
            String text = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_inbody_male);
            if("F".equals(vo.Gender)) {
                text = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_inbody_female);
            }
            text += ", "+vo.Age+", "+vo.Height+"cm";
            tvInfo.setText(text);
        } catch (Exception e){e.printStackTrace();}
        try {
            String header = mContext.getString(jalveno.base.R.string.my_member_list_4);
            // Empty or null shows "-", "0" means tested today, and any other value is placed into
            // the my_member_list_5 text at #DAY_AGO#; for "5" each marker becomes 5.
            if(TextUtils.isEmpty(vo.InBodyTestDay)) {
                tvInBodyTest.setText(header+": -");
            } else if("0".equals(vo.InBodyTestDay)){
                tvInBodyTest.setText(header+": "+mContext.getString(R.string.today));
            } else {
                header += ": " + mContext.getString(jalveno.base.R.string.my_member_list_5);
                header = header.replace("#DAY_AGO#", vo.InBodyTestDay);
                tvInBodyTest.setText(header);
            }
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Loads the member's InBody list. With mSameMember true the cached JSON is bound at once;
     * otherwise the cache is cleared to "" so another member's data cannot show. A loading dialog
     * stays open until the Handler receives the reply.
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
        // The Handler always closes the dialog first, then binds the data on success or shows a
        // network error toast.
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

            // Returns early when the reply text equals the cache, so an unchanged list is not
            // parsed and pushed to the fragments again; after the cache was cleared, only an empty
            // reply is skipped.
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
     * Stores the raw string before parsing, so the next reply is compared against it even if
     * parsing fails; the parsed list goes to both fragments and any exception is only logged.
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
     * Binds the header and buttons, then builds the pager; tabLayout must be found before
     * initViewPager links it to the pager.
     */
    private void initLayout(){
        TextView title = (TextView)findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        title.setText(jalveno.base.R.string.my_member_report_1);
        ImageView back = (ImageView)findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        back.setOnClickListener(v -> finish());

        imgProfile = findViewById(jalveno.bodykey.R.id.imgProfile);
        // The oval background gives the view an oval outline, and clipping to that outline draws
        // the photo round.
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
     * Opens the diet screen with the member name as NICK_NAME, bringing an existing instance
     * forward rather than stacking a new one.
     */
    private void goRecommendedDiet() {
        Intent intent = new Intent(mContext, RecommendedDiet.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("NICK_NAME", mMemberData.Name);
        mContext.startActivity(intent);
    }

    /**
     * The edit screen returns either a delete flag or an updated member, handled in
     * onActivityResult under AddNewMember.REQUEST_CODE.
     */
    private void goEditMember() {
        Intent intent = new Intent(mContext, AddNewMember.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("MEMBER_DATA", mMemberData);
        mActivity.startActivityForResult(intent, AddNewMember.REQUEST_CODE);

    }

    /* Fragment 설정 */
    private void initViewPager() {
        // List order fixes the tab positions: page 0 is the InBody fragment, page 1 the progress
        // fragment.
        mListFragment = new ArrayList<>();

        memberInBodyFragment = MemberInBodyFragment.newInstance();
        memberProgressFragment = MemberProgressFragment.newInstance();

        // fragment 추가
        mListFragment.add(memberInBodyFragment);
        mListFragment.add(memberProgressFragment);

        viewPager = findViewById(jalveno.bodykey.R.id.viewPager);
        // A limit equal to the page count keeps both fragments alive, so data bound by
        // setInBodyDataBinding reaches the hidden page too.
        viewPager.setOffscreenPageLimit(mListFragment.size());

        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mListFragment);
        viewPager.setAdapter(mViewPagerAdapter);
        // This listener moves the tab indicator on swipe, and the tab listener below moves the
        // pager on tap, keeping both in step.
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
     * Public entry that redraws the test-day header with the same rules as setProfile: empty shows
     * "-", "0" shows today, other values fill #DAY_AGO#.
     */
    public void updateInBodyTestDay(String day) {
        try {
            String header = mContext.getString(jalveno.base.R.string.my_member_list_4);
            if(TextUtils.isEmpty(day)) {
                tvInBodyTest.setText(header+": -");
            } else if("0".equals(day)){
                tvInBodyTest.setText(header+": "+mContext.getString(R.string.today));
            } else {
                header += ": " + mContext.getString(jalveno.base.R.string.my_member_list_5);
                header = header.replace("#DAY_AGO#", day);
                tvInBodyTest.setText(header);
            }
        } catch (Exception e){e.printStackTrace();}
    }


    /**
     * Handles the two known result kinds, then passes every result, whatever its code, to both
     * fragments so they can act on their own requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A delete flag closes the report; otherwise the returned member replaces the current one
        // and the header is rebuilt, which also re-stores the selected UID.
        if(requestCode == AddNewMember.REQUEST_CODE && resultCode == RESULT_OK && data != null){
            if(data.getBooleanExtra("MEMBER_DELETE", false)){
                finish();
            } else {
                mMemberData = (MyMemberVO) data.getSerializableExtra("MEMBER_DATA");
                setProfile(mMemberData);
            }
        }

        // After a new InBody test the flag is cleared so the request empties the cache and skips
        // the cached bind, forcing the fresh reply to be bound. It is set back afterwards because
        // the request reads it only at its start. The header shows today without waiting for the
        // reply.
        if(requestCode == MemberInBodyFragment.REQUEST_CODE_INBODYTEST && resultCode == RESULT_OK){
            mSameMember = false;
            requestGetJsonToInBodyDataManage();
            mSameMember = true;
            // Header Test Day 변경
            String text = mContext.getString(jalveno.base.R.string.my_member_list_4);
            text += ": "+mContext.getString(R.string.today);
            tvInBodyTest.setText(text);

        }

        if(memberProgressFragment != null) {
            memberProgressFragment.onActivityResult(requestCode, resultCode, data);
        }
        if(memberInBodyFragment != null) {
            memberInBodyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


}
