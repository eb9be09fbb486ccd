/*
 * Shows one member's monthly body-composition graphs and a four-slot body photo diary, and lets
 * the user replace, view or clear each photo. onCreateView builds the layout and fills the month
 * header, then sends a report request for the selected month and a photo-diary request; each
 * answers on a Handler that parses JSON into ReportVO or BodyPhotoDiaryVO and redraws. The month
 * arrows move the shared calendar, refresh the header and next-button state, and request the
 * report again. A photo tap records the slot in mSelectedIndex, then the pick-image chooser,
 * optional storage permission and square crop come back through onActivityResult, and the cropped
 * file is rotated by its EXIF tag and uploaded, after which the diary is fetched again. The host
 * supplies the member and InBody list through setMember and updateInBodyData, which are only
 * passed on to the sharing screen.
 */
package com.bravimex.accl.bodykey.ui.my_member_report;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.ImageUtils;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.report.main.MainReportBodyHistoryAll;
import jalveno.report.main.ReportGraphVO;
import jalveno.report.main.ReportVO;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing.BodyPhotoSharingActivity;
import com.bravimex.accl.bodykey.ui.my_member_body_photo_view.BodyPhotoViewActivity;
import com.bravimex.accl.bodykey.ui.my_member_list.MyMemberVO;
import com.bravimex.accl.bodykey2019.R;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseFragment, whose inherited mContext and mActivity fields are used throughout for
 * views, dialogs, network calls and intents.
 */
public class MemberProgressFragment extends BaseFragment
{
    private ImageButton btn_prev;
    private ImageButton btn_next;
    private TextView txt_year;
    private TextView txt_date;

    /**
     * Month currently selected; moveDate shifts it, and every header text and request value is
     * read back from it.
     */
    private Calendar calendar = Calendar.getInstance();
    private Calendar calendarNow = Calendar.getInstance();
    /**
     * Year, Month and Day mirror calendar and are reassigned in setMonthDayWeekText; Month is
     * 1-based, so Calendar's 0 for January becomes 1.
     */
    private int Year = calendar.get(Calendar.YEAR);
    private int Month = calendar.get(Calendar.MONTH) + 1;
    private int Day = calendar.get(Calendar.DAY_OF_MONTH);

    private ReportVO mReportVO;
    /**
     * Report request parameters, set together with Year and Month; strMonth is zero-padded, so
     * month 3 becomes "03".
     */
    private String strYear;
    private String strMonth;
    /**
     * Container that receives the report graphs and their separators; it is cleared on each
     * successful report response.
     */
    private LinearLayout llMain;

    /**
     * Four photo slots; slot i matches the diary field BodyPhotoImage(i+1) and the 1-based slot
     * number sent on upload.
     */
    private ImageView [] imgBodyPhoto = null;
    /**
     * Supplied by updateInBodyData and only forwarded to the sharing screen.
     */
    private ArrayList<InBodyDataVO> mListInBodyData;
    /**
     * Last diary parsed from the server; null until the first successful fetch, which is why
     * picturePopup checks it before reading its fields.
     */
    private BodyPhotoDiaryVO mBodyPhotoDiary;
    private MyMemberVO mMemberData;
    /**
     * Slot chosen in picturePopup, kept in a field because the cropped image arrives later through
     * onActivityResult; -1 until a photo is tapped.
     */
    private int mSelectedIndex = -1;
    /**
     * Picked image held while the storage permission request is pending, so
     * onRequestPermissionsResult can start cropping with it.
     */
    private Uri mCropImageUri;

    private Button btnSaveAsImage;


    /**
     * Creates the fragment with an empty argument bundle; member and InBody data arrive later
     * through setMember and updateInBodyData.
     */
    public static MemberProgressFragment newInstance()
    {
        MemberProgressFragment fragment = new MemberProgressFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // initialize must run before the report request, because it fills strYear and strMonth,
        // which the request sends as parameters. The two requests run independently, and each
        // handler closes the loading dialog on its own.
        View view = inflater.inflate(R.layout.member_report_progress, container, false);
        initLayout(view);
        initialize();
        requestReport_GetJsonReportNew();
        requestGetBodyPhotoDiary();
        return view;
    }

    /**
     * Header text is refreshed before the next-button check, because that check reads the Year,
     * Month and Day assigned while the header is built.
     */
    private void initialize()
    {
        setMonthDayWeekText();
        setNextButtonEnable();
    }

    private void initLayout(View view)
    {
        // Previous and next each shift the selected month by one, backward or forward.
        btn_prev = (ImageButton) view.findViewById(jalveno.base.R.id.btn_prev);
        btn_prev.setOnClickListener(v -> moveDate(-1));
        btn_next = (ImageButton) view.findViewById(jalveno.base.R.id.btn_next);
        btn_next.setOnClickListener(v -> moveDate(1));

        txt_year = (TextView) view.findViewById(jalveno.base.R.id.txt_year);
        txt_date = (TextView) view.findViewById(jalveno.base.R.id.txt_date);

        llMain = view.findViewById(R.id.llMain);
        imgBodyPhoto = new ImageView[4];
        imgBodyPhoto[0] = view.findViewById(R.id.imgBodyPhoto1);
        imgBodyPhoto[1] = view.findViewById(R.id.imgBodyPhoto2);
        imgBodyPhoto[2] = view.findViewById(R.id.imgBodyPhoto3);
        imgBodyPhoto[3] = view.findViewById(R.id.imgBodyPhoto4);

        // The rounded clipping and the click handlers that open picturePopup are both attached
        // inside this API 21 check. Each slot gets its own mutated copy of the drawable, so the
        // slots do not share one drawable state.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            GradientDrawable shape = (GradientDrawable) mContext.getDrawable(R.drawable.shape_rounded_corner) ;
            for(int i=0; i<imgBodyPhoto.length; i++)
            {
                imgBodyPhoto[i].setBackground(shape.getConstantState().newDrawable().mutate());
                imgBodyPhoto[i].setClipToOutline(true);
                imgBodyPhoto[i].setOnClickListener(v -> picturePopup(v));
            }
        }
        try
        {
            // 첫 번째 사진의 높이를 너비와 같게 맞춤
            imgBodyPhoto[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // One-shot flag: the listener stays registered, so later layout passes call back
                // here, and without the flag each pass would set the height again and request
                // another layout.
                private boolean mResized = false;
                @Override
                public void onGlobalLayout() {
                    // The width is only known after the first layout pass, which is why the resize
                    // happens in a layout listener rather than directly in initLayout.
                    if (!mResized) {
                        mResized = true;
                        imgBodyPhoto[0].getLayoutParams().height = imgBodyPhoto[0].getWidth();
                        imgBodyPhoto[0].requestLayout();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Opens the sharing screen with whatever member, InBody and diary data is held at the
        // moment of the tap.
        btnSaveAsImage = view.findViewById(R.id.btnSaveAsImage);
        btnSaveAsImage.setOnClickListener(v -> goBodyPhotoSharing());


    }

    private void goBodyPhotoSharing()
    {
        // Any of the three extras may still be null, for example when the diary fetch has not
        // returned yet or setMember was never called.
        Intent intent = new Intent(mContext, BodyPhotoSharingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("MEMBER_DATA", mMemberData);
        intent.putExtra("INBODY_DATA", mListInBodyData);
        intent.putExtra("BODY_PHOTO_DIARY", mBodyPhotoDiary);
        mContext.startActivity(intent);
    }

    /**
     * Fills each of the four slots by downloading its stored image, or shows the add placeholder
     * when that field is null or empty. The parameter shadows the field of the same name; the
     * caller passes the freshly parsed diary.
     */
    private void setBodyPhotoDiary(BodyPhotoDiaryVO mBodyPhotoDiary)
    {
        if(!TextUtils.isEmpty(mBodyPhotoDiary.BodyPhotoImage1))
        {
            ImageUtils.downloadImage(mContext, "MyMember", mBodyPhotoDiary.BodyPhotoImage1, imgBodyPhoto[0]);
        }
        else
        {
            imgBodyPhoto[0].setImageResource(R.drawable.body_photo_diary_add);
        }
        if(!TextUtils.isEmpty(mBodyPhotoDiary.BodyPhotoImage2))
        {
            ImageUtils.downloadImage(mContext, "MyMember", mBodyPhotoDiary.BodyPhotoImage2, imgBodyPhoto[1]);
        }
        else
        {
            imgBodyPhoto[1].setImageResource(R.drawable.body_photo_diary_add);
        }
        if(!TextUtils.isEmpty(mBodyPhotoDiary.BodyPhotoImage3))
        {
            ImageUtils.downloadImage(mContext, "MyMember", mBodyPhotoDiary.BodyPhotoImage3, imgBodyPhoto[2]);
        }
        else
        {
            imgBodyPhoto[2].setImageResource(R.drawable.body_photo_diary_add);
        }
        if(!TextUtils.isEmpty(mBodyPhotoDiary.BodyPhotoImage4))
        {
            ImageUtils.downloadImage(mContext, "MyMember", mBodyPhotoDiary.BodyPhotoImage4, imgBodyPhoto[3]);
        }
        else
        {
            imgBodyPhoto[3].setImageResource(R.drawable.body_photo_diary_add);
        }
    }

    // 날짜 변경
    private void moveDate(int mPos)
    {
        // Calendar keeps the day in range when months are added, so the 31st moved forward one
        // month into a 30-day month lands on the 30th. Only the report is fetched again; the diary
        // request takes no month, so the photos stay as loaded.
        calendar.add(Calendar.MONTH, mPos);
        setMonthDayWeekText();
        setNextButtonEnable();

        requestReport_GetJsonReportNew();
    }

    /**
     * ******************** UI **********************
     */
    // 날짜, 요일 표시
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    private void setMonthDayWeekText()
    {
        try
        {
            // Reading the values back from calendar keeps Year, Month and Day in step after
            // moveDate; setNextButtonEnable relies on the Day set here.
            Year = calendar.get(Calendar.YEAR);
            Month = calendar.get(Calendar.MONTH) + 1;
            Day = calendar.get(Calendar.DAY_OF_MONTH);
            strYear = "" + Year;
            strMonth = String.format("%02d", Month);

            // %4d pads a shorter year to four characters with leading spaces. The date line uses a
            // pattern taken from a string resource and is formatted in the default locale.
            txt_year.setText(String.format("%4d", Year));
            txt_date.setText(new SimpleDateFormat(getString(jalveno.assesment.R.string.sports_month_week)).format(calendar.getTime()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 다음 날짜 버튼 활성화 처리
    private void setNextButtonEnable()
    {
        try
        {
            // Builds the selected date as yyyy-MM-dd from the fields set in setMonthDayWeekText,
            // and disables next only when CommonFc.diffOfDate against CommonFc.endDate() returns
            // exactly 1. Any other result enables it, and an exception leaves the button state
            // unchanged.
            if ((CommonFc.diffOfDate(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day)) == 1) == true)
            {
                btn_next.setEnabled(false);
            }
            else
            {
                btn_next.setEnabled(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestGetBodyPhotoDiary()
    {
        // Requests the diary for the member whose UID is stored in preferences. The Handler
        // receives an InbodyResponseCode in msg.obj and closes the loading dialog whatever the
        // outcome.
        CommonFc.loadingDialogOpen(mActivity);
        ClsMainUrl.getBodyPhotoDiary(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                // On a transport failure only a toast is shown, and the slots keep whatever they
                // showed before.
                if (responseCode.isSuccess()) {
                    requestSuccess(responseCode);
                } else {
                    Toast.makeText(mActivity, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode responseCode)
            {
                StringBuilder buf = (StringBuilder) responseCode.getData();
                try
                {
                    // getString throws if any of the three keys is absent, so a reply without
                    // ErrorMsg skips both branches and ends in the catch with no change to the UI.
                    JSONObject jsonObj = new JSONObject(buf.toString());
                    String IsSuccess = jsonObj.getString("IsSuccess");
                    String Data = jsonObj.getString("Data");
                    String ErrorMsg = jsonObj.getString("ErrorMsg");
                    if("true".equals(IsSuccess))
                    {
                        // The parsed diary replaces the field before the slots are redrawn, so
                        // later picturePopup and sharing calls see the new values.
                        mBodyPhotoDiary = new Gson().fromJson(Data, BodyPhotoDiaryVO.class);
                        setBodyPhotoDiary(mBodyPhotoDiary);
                    }
                    else
                    {
                        // A server-side refusal shows ErrorMsg in a popup and leaves the current
                        // diary untouched.
                        CommonErrorCode.errorPopup(mActivity, ErrorMsg);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, NemoPreferManager.getSelectedUID(mContext));
    }

    @SuppressLint("HandlerLeak")
    private void requestSetBodyPhotoDiary(final int index, Bitmap bitmap)
    {
        // The new image, or the placeholder when bitmap is null as it is from the delete button,
        // is shown at once, before the server answers; the failure branches below put the
        // placeholder back. EncodedBase64 keeps its initial value when there is no bitmap.
        String EncodedBase64 = "";
        if(bitmap == null)
        {
            imgBodyPhoto[index].setImageResource(R.drawable.body_photo_diary_add);
        }
        else
        {
            imgBodyPhoto[index].setImageBitmap(bitmap);
            EncodedBase64 = ImageUtils.encodeToString(bitmap);
        }
        CommonFc.loadingDialogOpen(mActivity);
        // The slot is sent 1-based, so index 0 goes up as "1", matching BodyPhotoImage1.
        ClsMainUrl.setBodyPhotoDiary(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                if (responseCode.isSuccess()) {
                    requestSuccess(responseCode);
                } else {
                    // On a network failure the image set ahead of the reply is replaced by the
                    // placeholder.
                    imgBodyPhoto[index].setImageResource(R.drawable.body_photo_diary_add);
                    Toast.makeText(mActivity, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode responseCode)
            {
                StringBuilder buf = (StringBuilder) responseCode.getData();
                try
                {
                    JSONObject jsonObj = new JSONObject(buf.toString());
                    String IsSuccess = jsonObj.getString("IsSuccess");
                    String Data = jsonObj.getString("Data");
                    String ErrorMsg = jsonObj.getString("ErrorMsg");
                    if("true".equals(IsSuccess))
                    {
                        // Success reloads the whole diary, so mBodyPhotoDiary and all four slots
                        // reflect the images stored on the server rather than the local bitmap.
                        requestGetBodyPhotoDiary();
                    }
                    else
                    {
                        // The server refused the upload: the placeholder replaces the image set
                        // ahead of the reply, and ErrorMsg is shown.
                        imgBodyPhoto[index].setImageResource(R.drawable.body_photo_diary_add);
                        CommonErrorCode.errorPopup(mActivity, ErrorMsg);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }, NemoPreferManager.getSelectedUID(mContext), String.valueOf(index+1), EncodedBase64);
    }

    @SuppressLint("HandlerLeak")
    private void requestReport_GetJsonReportNew()
    {
        CommonFc.loadingDialogOpen(mActivity);

        // The year and month parameters come from strYear and strMonth, so setMonthDayWeekText
        // must have run first; putOpt skips a null value instead of storing it, so a missing UID
        // simply leaves that key out.
        JSONObject json = new JSONObject();
        try
        {
            // JSONOBject에 파라미터 셋팅
            json.putOpt("uid", NemoPreferManager.getSelectedUID(mContext));
            json.putOpt("year", strYear);
            json.putOpt("month", strMonth);
            json.putOpt("bmr", "1000"); // BMR값 default 없이 항상 1000고정.
            json.putOpt("foodGoal", "1000"); // 에너지 섭취량 목표 1000
            json.putOpt("exeGoal", "1500");  // 에너지 소모량 목표 1500

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // 파라미터 전달하고 ReportVO로 결과값 받아옴
        InbodyMainUrl.Report_GetJsonReportNew(mActivity, new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                CommonFc.loadingDialogClose();
                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
                // Only success is handled; on failure the loading dialog closes and the previous
                // graphs stay on screen.
                if (responseCode.isSuccess())
                {
                    StringBuilder buf = (StringBuilder) responseCode.getData();
                    requestSuccess(buf.toString());
                }
            }
            private void requestSuccess(String result)
            {
                mReportVO = new Gson().fromJson(result, ReportVO.class);
                // Clearing first keeps graphs from a previous month or an earlier response from
                // stacking under the new ones.
                llMain.removeAllViews();

                // The five core sections are always built; the next three are built only when
                // their series hold at least one value other than "-1".
                weight_set();
                fat_mass_set();
                muscle_mass_set();
                bmi_set();
                percent_body_fat_set();

                if (showEdema() == true)
                {
                    // 부종평가
                    edema_set();
                }
                if (showLegLeanMass() == true)
                {
                    // 좌우 각 팔다리 제지방량
                    legLeanMass_set();
                }
                if (showVFL() == true)
                {
                    // VFL(Visceral Fat Level)
                    vfl_set();
                }

            }

            // UI ------------------------------------------------------------------------------------------------------------------------------------------------------------------

            // 체중 통합 왼쪽은 상세 항목. 오른쪽은 그래프.
            private void weight_set()
            {
                // Each section method fills a ReportGraphVO with localized titles, the
                // previous-change text, the month's series rounded to one decimal and the latest
                // value, which goes in as text through setGoalExeKcal, then hands it to
                // setDayAndDraw2. A missing latest value shows as "-"; otherwise "72.46" is
                // formatted to "72.5".
                ReportGraphVO vo = new ReportGraphVO();
                vo.setTopLeft(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_weight));
                vo.setTopLeftDescription("(kg)");
                vo.setTopRight(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_normal));
                vo.setBottomLeftTop(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
                // The previous-change text is passed as received, without the "-" fallback that
                // the edema and lean-mass sections apply.
                vo.setBottomLeftBodyMain(mReportVO.getPrevWT());
                vo.setNumerical(arrayToDouble(mReportVO.getWT()));
                vo.setMinValue(Util.strToDouble(mReportVO.getMinWT()));
                vo.setMaxValue(Util.strToDouble(mReportVO.getMaxWT()));
                vo.setUnit("kg");
                vo.setDouble(true);
                String dTemp = mReportVO.getiWT();
                // String.format follows the default locale, which may write a comma as decimal
                // separator; replacing it keeps a dot in the text, so "72,5" becomes "72.5".
                if (Util.isNotNull(dTemp) == false)
                    dTemp = "-";
                else
                    dTemp = String.format("%.1f", Util.strToDouble(dTemp)).replace(',', '.');
                vo.setGoalExeKcal(dTemp);
                vo.setMainValue(Util.strToDouble(dTemp));
                setDayAndDraw2(vo);


            }

            // BFM 체지방량 통합 왼쪽은 상세 항목. 오른쪽은 그래프
            private void fat_mass_set()
            {
                ReportGraphVO vo = new ReportGraphVO();
                vo.setTopLeft(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_fat_mass));
                vo.setTopLeftDescription("(kg)");
                vo.setTopRight(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_normal));
                vo.setBottomLeftTop(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
                vo.setBottomLeftBodyMain(mReportVO.getPrevBFM());
                vo.setNumerical(arrayToDouble(mReportVO.getBFM()));
                vo.setMinValue(Util.strToDouble(mReportVO.getMinBFM()));
                vo.setMaxValue(Util.strToDouble(mReportVO.getMaxBFM()));
                vo.setUnit("kg");
                vo.setDouble(true);
                String dTemp = mReportVO.getiBFM();
                if (Util.isNotNull(dTemp) == false)
                    dTemp = "-";
                else
                    dTemp = String.format("%.1f", Util.strToDouble(dTemp)).replace(',', '.');
                vo.setGoalExeKcal(dTemp);
                vo.setMainValue(Util.strToDouble(dTemp));
                setDayAndDraw2(vo);
            }

            // 근육량(SMM,kg) 통합 왼쪽은 상세 항목. 오른쪽은 그래프
            private void muscle_mass_set()
            {
                // Unlike weight and fat mass, no min, max or main value is set for muscle mass,
                // and the same holds for BMI and percent body fat below.
                ReportGraphVO vo = new ReportGraphVO();
                vo.setTopLeft(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_muscle_mass));
                vo.setTopLeftDescription("(kg)");
                vo.setTopRight(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_normal));
                vo.setBottomLeftTop(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
                vo.setBottomLeftBodyMain(mReportVO.getPrevSMM());
                vo.setNumerical(arrayToDouble(mReportVO.getSMM()));
                vo.setUnit("kg");
                vo.setDouble(true);
                String dTemp = mReportVO.getiSMM();
                if (Util.isNotNull(dTemp) == false)
                    dTemp = "-";
                else
                    dTemp = String.format("%.1f", Util.strToDouble(dTemp)).replace(',', '.');
                vo.setGoalExeKcal(dTemp);
                setDayAndDraw2(vo);
            }

            // BMI 통합 왼쪽은 상세 항목. 오른쪽은 그래프
            private void bmi_set()
            {
                ReportGraphVO vo = new ReportGraphVO();
                vo.setTopLeft(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_bmi));
                vo.setTopLeftDescription("(kg/m2)");
                vo.setTopRight(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_normal));
                vo.setBottomLeftTop(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
                vo.setBottomLeftBodyMain(mReportVO.getPrevBMI());
                vo.setNumerical(arrayToDouble(mReportVO.getBMI()));
                vo.setUnit("kg/m²");
                vo.setDouble(true);
                String dTemp = mReportVO.getiBMI();
                if (Util.isNotNull(dTemp) == false)
                    dTemp = "-";
                else
                    dTemp = String.format("%.1f", Util.strToDouble(dTemp)).replace(',', '.');
                vo.setGoalExeKcal(dTemp);
                setDayAndDraw2(vo);
            }

            // 체지방률 (PBF,%) 통합 왼쪽은 상세 항목. 오른쪽은 그래프
            private void percent_body_fat_set()
            {
                ReportGraphVO vo = new ReportGraphVO();
                vo.setTopLeft(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_pbf));
                vo.setTopLeftDescription("(%)");
                vo.setTopRight(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_normal));
                vo.setBottomLeftTop(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
                vo.setBottomLeftBodyMain(mReportVO.getPrevPBF());
                vo.setNumerical(arrayToDouble(mReportVO.getPBF()));
                vo.setUnit("%");
                vo.setDouble(true);
                String dTemp = mReportVO.getiPBF();
                if (Util.isNotNull(dTemp) == false)
                    dTemp = "-";
                else
                    dTemp = String.format("%.1f", Util.strToDouble(dTemp)).replace(',', '.');
                vo.setGoalExeKcal(dTemp);
                setDayAndDraw2(vo);
            }

            // Returns true as soon as any entry differs from "-1", so ["-1", "-1", "0.4"] shows
            // the section, while an empty list or one made only of "-1" hides it. A null list
            // throws inside the try and also yields false.
            private boolean showEdema()
            {
                try
                {
                    for (int i = 0; i < mReportVO.getWED().size(); i++)
                    {
                        if (mReportVO.getWED().get(i).equals("-1") == false)
                            return true;
                    }
                }
                catch (Exception e)
                {
                }
                return false;
            }

            // 부종평가 통합 왼쪽은 상세 항목. 오른쪽은 그래프
            private void edema_set()
            {
                ReportGraphVO vo = new ReportGraphVO();
                vo.setTopLeft(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_edma));
                vo.setTopLeftDescription("");
                vo.setTopRight(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_normal));
                vo.setBottomLeftTop(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
                // A null or empty previous value is shown as "-".
                vo.setBottomLeftBodyMain(mReportVO.getPrevWED() == null || mReportVO.getPrevWED().isEmpty() == true ? "-" : mReportVO.getPrevWED());
                // Edema values keep three decimals instead of one, so "0.3856" becomes 0.386.
                vo.setNumerical(arrayToDoublePoint3(mReportVO.getWED()));
                vo.setMinValue(Util.strToDouble(mReportVO.getMinWED()));
                vo.setMaxValue(Util.strToDouble(mReportVO.getMaxWED()));
                vo.setUnit("");
                vo.setDouble(true);
                // Fixed value rather than a field of ReportVO; it is formatted to three decimals
                // and used both as the label text and as the main value.
                String dTemp = "0.380";
                if (Util.isNotNull(dTemp) == false)
                    dTemp = "0";
                else
                    dTemp = String.format("%.3f", Util.strToDouble(dTemp)).replace(',', '.');
                vo.setGoalExeKcal(dTemp);
                vo.setMainValue(Util.strToDouble(dTemp));
                setDayAndDraw2(vo);
            }

            // Same rule as showEdema, applied to the INLL series.
            private boolean showLegLeanMass()
            {
                try
                {
                    for (int i = 0; i < mReportVO.getINLL().size(); i++)
                    {
                        if (mReportVO.getINLL().get(i).equals("-1") == false)
                            return true;
                    }
                }
                catch (Exception e)
                {
                }
                return false;
            }

            // 좌우 각 팔다리 제지방량 통합 왼쪽은 상세 항목. 오른쪽은 그래프
            private void legLeanMass_set()
            {
                ReportGraphVO vo = new ReportGraphVO();
                vo.setTopLeft(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_inll));
                vo.setTopLeftDescription("(kg)");
                vo.setTopRight(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_normal));
                vo.setBottomLeftTop(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
                vo.setBottomLeftBodyMain(mReportVO.getPrevINLL() == null || mReportVO.getPrevINLL().isEmpty() == true ? "-" : mReportVO.getPrevINLL());
                vo.setNumerical(arrayToDouble(mReportVO.getINLL()));
                vo.setMinValue(Util.strToDouble(mReportVO.getMinINLL()));
                vo.setMaxValue(Util.strToDouble(mReportVO.getMaxINLL()));
                vo.setUnit("kg");
                vo.setDouble(true);
                // A missing latest value becomes "0" here, not "-" as in the core sections.
                String dTemp = mReportVO.getiINLL();
                if (Util.isNotNull(dTemp) == false)
                    dTemp = "0";
                else
                    dTemp = String.format("%.1f", Util.strToDouble(dTemp)).replace(',', '.');
                vo.setGoalExeKcal(dTemp);
                vo.setMainValue(Util.strToDouble(dTemp));
                setDayAndDraw2(vo);
            }

            // Same rule as showEdema, applied to the VFALevel series.
            private boolean showVFL()
            {
                try
                {
                    for (int i = 0; i < mReportVO.getVFALevel().size(); i++)
                    {
                        if (mReportVO.getVFALevel().get(i).equals("-1") == false)
                            return true;
                    }
                }
                catch (Exception e)
                {
                }
                return false;
            }

            // VFL(Visceral Fat Level) 통합 왼쪽은 상세 항목. 오른쪽은 그래프
            private void vfl_set()
            {
                ReportGraphVO vo = new ReportGraphVO();
                vo.setTopLeft(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_vfl));
                vo.setTopLeftDescription("(Level)");
                vo.setTopRight("");
                vo.setBottomLeftTop(getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
                // The previous level is shown as a whole number: the cast truncates the double, so
                // "7.8" becomes "7"; if the conversion throws, the raw string stays in dTemp.
                String dTemp = mReportVO.getPrevLevel();
                if (dTemp == null || dTemp.isEmpty() == true)
                {
                    dTemp = "-";
                }
                else
                {
                    try
                    {
                        dTemp = String.valueOf((int) Util.strToDouble(mReportVO.getPrevLevel()));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                vo.setBottomLeftBodyMain(dTemp);
                // Levels still pass through the one-decimal rounding, while setDouble(false) and
                // the fixed "10" label and main value set this section apart from the others.
                vo.setNumerical(arrayToDouble(mReportVO.getVFALevel()));
                vo.setMinValue(Util.strToDouble(mReportVO.getMinLevel()));
                vo.setMaxValue(Util.strToDouble(mReportVO.getMaxLevel()));
                vo.setUnit("");
                vo.setDouble(false);
                vo.setGoalExeKcal("10");
                vo.setMainValue(10);
                setDayAndDrawNoUnit(vo);
            }

            // Performs the same steps as setDayAndDraw2: attaches the day labels, last day, target
            // layout id and screen width to the VO, constructs the graph object with them, then
            // appends a light gray separator to llMain.
            private void setDayAndDrawNoUnit(ReportGraphVO vo)
            {
                vo.setDay(arrayToInt(mReportVO.getDateTxt()));
                vo.setLastDay(Util.strToInt(mReportVO.getLastDay()));
                vo.setMainLayout(R.id.llMain);
                vo.setDeviceWidth(getScreenWidth());

                MainReportBodyHistoryAll report = new MainReportBodyHistoryAll(mContext, vo);

                // 그래프 아래 1dp 구분선 추가
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                // applyDimension scales 1 dp by the display density and the cast truncates, so a
                // density of 2.75 gives a 2 px line.
                LinearLayout ll = new LinearLayout(mContext);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                ll.setLayoutParams(params1);
                ll.setBackgroundColor(Color.rgb(234, 234, 234));
                llMain.addView(ll);
            }

            // The graph object is not kept; llMain reaches it only as a layout id inside the VO,
            // and the separator is added after construction, so each section call adds its own
            // divider.
            private void setDayAndDraw2(ReportGraphVO vo)
            {
                vo.setDay(arrayToInt(mReportVO.getDateTxt()));
                vo.setLastDay(Util.strToInt(mReportVO.getLastDay()));
                vo.setMainLayout(R.id.llMain);
                vo.setDeviceWidth(getScreenWidth());

                MainReportBodyHistoryAll report = new MainReportBodyHistoryAll(mContext, vo);
                // 그래프 아래 1dp 구분선 추가
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                LinearLayout ll = new LinearLayout(mContext);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                ll.setLayoutParams(params1);
                ll.setBackgroundColor(Color.rgb(234, 234, 234));
                llMain.addView(ll);
            }

            // Converts each string to an int through Util.strToInt, keeping the same order and
            // length as the value series built from the same report.
            private int[] arrayToInt(ArrayList<String> array)
            {
                int[] temp = new int[array.size()];
                for (int i = 0; i < array.size(); i++)
                {
                    temp[i] = Util.strToInt(array.get(i));
                }
                return temp;
            }

            // Rounds each entry to one decimal by formatting and reparsing, so "72.46" becomes
            // 72.5; the comma replacement covers locales whose decimal separator is a comma. The
            // result has the input's length, and a null list throws at size().
            @SuppressLint("DefaultLocale")
            private double[] arrayToDouble(ArrayList<String> array)
            {
                double temp[] = new double[array.size()];
                for (int i = 0; i < array.size(); i++)
                {
                    temp[i] = Util.strToDouble(String.format("%.1f", Util.strToDouble(array.get(i))).replace(',', '.'));
                }
                return temp;
            }

            // Same as arrayToDouble but with three decimals, used for the edema series.
            private double[] arrayToDoublePoint3(ArrayList<String> array)
            {
                double temp[] = new double[array.size()];
                for (int i = 0; i < array.size(); i++)
                {
                    temp[i] = Util.strToDouble(String.format("%.3f", Util.strToDouble(array.get(i))).replace(',', '.'));
                }
                return temp;
            }

            // -1000 marks the width as not yet measured; the cache lives in this Handler instance,
            // so each report request measures once again.
            private int screenWidth = -1000;

            // Returns the cached width when positive; otherwise reads the default display's pixel
            // width through the activity's WindowManager and stores it.
            private int getScreenWidth()
            {
                if (screenWidth > 0)
                {
                    return screenWidth;
                }
                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                screenWidth = dm.widthPixels;
                return screenWidth;
            }

        }, json);


    }


    /**
     * Maps the tapped view to a slot index and checks whether that slot already holds an image;
     * that check only decides whether the view button is shown. Touching outside does not close
     * the dialog, so one of its buttons has to.
     */
    private void picturePopup(View v)
    {
        boolean isDelete = false;
        if(v.getId() == R.id.imgBodyPhoto1)
        {
            mSelectedIndex = 0;
            isDelete = mBodyPhotoDiary != null && !TextUtils.isEmpty(mBodyPhotoDiary.BodyPhotoImage1);
        }
        else if(v.getId() == R.id.imgBodyPhoto2)
        {
            mSelectedIndex = 1;
            isDelete = mBodyPhotoDiary != null && !TextUtils.isEmpty(mBodyPhotoDiary.BodyPhotoImage2);
        }
        else if(v.getId() == R.id.imgBodyPhoto3)
        {
            mSelectedIndex = 2;
            isDelete = mBodyPhotoDiary != null && !TextUtils.isEmpty(mBodyPhotoDiary.BodyPhotoImage3);
        }
        else if(v.getId() == R.id.imgBodyPhoto4)
        {
            mSelectedIndex = 3;
            isDelete = mBodyPhotoDiary != null && !TextUtils.isEmpty(mBodyPhotoDiary.BodyPhotoImage4);
        }

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(jalveno.bodykey.R.layout.layout_bodykeychallengeapp_challenge_ui_setting_profile_picture_popup);
        dialog.setCanceledOnTouchOutside(false);
        // Both the camera and the gallery buttons start the same pick-image chooser on the hosting
        // activity.
        Button btn = (Button) dialog.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_camera);
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();

                // 카메라 불러오기 + 잘라내기
                CropImage.startPickImageActivity(mActivity);



            }
        });
        btn = (Button) dialog.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_gallery);
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();

                // 갤러리 불러오기 + 잘라내기

                CropImage.startPickImageActivity(mActivity);
            }
        });

        btn = (Button) dialog.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_view);
        // The view button appears only for a slot whose diary field is non-empty, since the viewer
        // needs a stored image to open.
        btn.setVisibility(isDelete ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                // Passes the 0-based slot saved when the popup opened.
                goBodyPhotoView(mSelectedIndex);
            }
        });

        btn = (Button) dialog.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_delete);
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                // Delete uploads a null bitmap for the slot, which shows the placeholder right
                // away.
                requestSetBodyPhotoDiary(mSelectedIndex, null);
            }
        });
        btn = (Button) dialog.findViewById(jalveno.bodykey.R.id.btn_challenge_ui_setting_profile_popup_cancel);
        btn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Opens the viewer with the whole diary and the 0-based slot to start on.
     */
    private void goBodyPhotoView(int index)
    {
        Intent intent = new Intent(mContext, BodyPhotoViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("BODY_PHOTO_DIARY", mBodyPhotoDiary);
        intent.putExtra("SELECTED_BODY_PHOTO", index);
        mContext.startActivity(intent);
    }



    /**
     * Starts cropping with a fixed 1:1 aspect ratio, so every uploaded photo is square; the result
     * returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropImageActivity(Uri imageUri) {
        Intent mIntent = CropImage.activity(imageUri).setAspectRatio(100, 100).setFixAspectRatio(true).getIntent(mContext);
        startActivityForResult(mIntent, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Decodes the cropped file, turns it upright using the EXIF orientation and uploads it to the
     * selected slot. If decodeFile returns null, rotate passes the null through and the upload
     * call shows the placeholder; if reading EXIF throws, the unrotated bitmap is uploaded.
     */
    private void setImage(String path)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        try
        {
            ExifInterface exifInterface = new ExifInterface(path);
            final int exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);
            bitmap = rotate(bitmap, exifDegree);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        requestSetBodyPhotoDiary(mSelectedIndex, bitmap);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // handle result of pick image chooser
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {


            // Resolves the chosen image's URI from the chooser result, which can come from either
            // the camera or the gallery.
            Uri imageUri = CropImage.getPickImageResultUri(mContext, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(mContext, imageUri))
            {
                // The URI is kept so cropping can resume in onRequestPermissionsResult once the
                // user answers.
                mCropImageUri = imageUri;
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            }
            else
            {
                startCropImageActivity(imageUri);
            }
        }

        // For crop results only RESULT_OK leads to an upload; the cropped file's path goes to
        // setImage, which uploads to the slot saved in mSelectedIndex.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK)
            {
                String mImagePath = result.getUri().getPath();
                setImage(mImagePath);

            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                Exception error = result.getError();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which matches the single permission requested; a
        // denial leaves the picked image unused.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE && mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            startCropImageActivity(mCropImageUri);
        }
    }

    /**
     * Rotates about the bitmap's center; a 4000x3000 image turned 90 degrees comes back 3000x4000,
     * because createBitmap sizes the result to the rotated bounds. The source is recycled only
     * when a new bitmap was made, so callers must use the returned one; 0 degrees or a null bitmap
     * returns the input.
     */
    public Bitmap rotate(Bitmap bm, int degree)
    {
        if (degree != 0 && bm != null)
        {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
            try
            {
                Bitmap converted = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
                if (bm != converted)
                {
                    bm.recycle();
                    bm = converted;
                }
            }
            catch (OutOfMemoryError e)
            {
                // 메모리 부족에러시 그냥 원본을 반환한다.
            }
        }
        return bm;
    }

    /**
     * Stores the list for the sharing screen and reloads the report for the month already
     * selected.
     */
    public void updateInBodyData(ArrayList<InBodyDataVO> listInBodyData)
    {
        mListInBodyData = listInBodyData;
        requestReport_GetJsonReportNew();

    }

    /**
     * Kept only to be passed to the sharing screen.
     */
    public void setMember(MyMemberVO member)
    {
        mMemberData = member;
    }
    /**
     * EXIF 회전각도 구하기
     */
    public int exifOrientationToDegrees(int exifOrientation){
        // Maps the three rotation tags to degrees; normal, undefined and the flip or transpose
        // tags all give 0, so mirrored images are uploaded without rotation.
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90){

            return 90;

        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180){

            return 180;

        } else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270){

            return 270;

        }

        return 0;

    }
}
