/*
 * Shows another participant's challenge profile in a dimmed full-screen dialog: profile picture,
 * nickname and up to four progress photos for the before, two progress and after periods. The
 * caller shows the dialog and then calls setData, which needs the views that onCreate finds, so
 * setData must follow creation. setData stores the participant's country code, asks the server for
 * their photo record and loads the profile image; the response handler parses it into mPhotoData
 * with Gson, and bindPhotoData reveals each approved photo with a country watermark. Tapping a
 * tile goes through goPhotoView, which opens ChallengeProfilePhotoView with the period label,
 * image and country code, but only for public, non-empty images.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.SingleRankVO;
import jalveno.challenge.ui.single.MyPhotoVO;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ChallengeProfileDialog extends Dialog {

    /**
     * The state value that makes a photo slot appear; each *ImageState field of MyPhotoVO is
     * compared with it.
     */
    private final String APPROVAL = "APPROVAL";

    private Context mContext;
    private ChallengeProfileView imgProfile;
    private TextView tvName;
    private Button btnClose;
    private String mSelectedUID;
    /**
     * Chooses the watermark image and is forwarded to the photo viewer; null or empty falls back
     * to "OT" for the watermark.
     */
    private String mCountryCode;
    /**
     * Null until the GetMyPhoto reply is parsed; bindPhotoData and goPhotoView both read it.
     */
    private MyPhotoVO mPhotoData;
    private TextView tvNoImage;
    /**
     * Holds the four photo tiles and is shown in place of tvNoImage when any photo is approved.
     */
    private HorizontalScrollView scrollView;

    private LinearLayout layoutBefore;
    private LinearLayout layoutProgress1;
    private LinearLayout layoutProgress2;
    private LinearLayout layoutAfter;
    private ImageView imgPhotoBefore;
    private ImageView imgPhotoProgress1;
    private ImageView imgPhotoProgress2;
    private ImageView imgPhotoAfter;

    private ImageView imgWaterMarkBefore;
    private ImageView imgWaterMarkProgress1;
    private ImageView imgWaterMarkProgress2;
    private ImageView imgWaterMarkAfter;

    /**
     * Each value selects one tile layout, image view, watermark view, image URL, approval state
     * field and label string.
     */
    private enum WeekPeriod {
        BEFORE,
        PROGRESS1,
        PROGRESS2,
        AFTER
    }


    public ChallengeProfileDialog(Context context) {
        // The translucent, title-less theme lets the dialog fill the screen with the dimmed
        // content behind showing through.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 다이얼로그 외부 화면 흐리게 표현
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // A fresh LayoutParams replaces the window's attributes wholesale; dimAmount ranges from 0
        // (no dim) to 1 (fully dark).
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // The content must be set before initLayout, since findViewById only finds views once the
        // layout is inflated.
        setContentView(R.layout.challenge_profile);
        initLayout();
    }

    private void initLayout() {

        imgProfile = (ChallengeProfileView)findViewById(R.id.imgProfile);

        tvName = (TextView)findViewById(R.id.tvName);
        btnClose = (Button)findViewById(R.id.btnClose);
        // Upper-cases the label taken from the layout at run time, whatever language the resource
        // is in.
        btnClose.setText(btnClose.getText().toString().toUpperCase());
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvNoImage = (TextView)findViewById(R.id.tvNoImage);
        scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
        layoutBefore = (LinearLayout) findViewById(R.id.layoutBefore);
        // Every tile passes its own period; goPhotoView decides whether the tap actually opens
        // anything.
        layoutBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPhotoView(WeekPeriod.BEFORE);
            }
        });
        layoutProgress1 = (LinearLayout) findViewById(R.id.layoutProgress1);
        layoutProgress1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPhotoView(WeekPeriod.PROGRESS1);
            }
        });
        layoutProgress2 = (LinearLayout) findViewById(R.id.layoutProgress2);
        layoutProgress2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPhotoView(WeekPeriod.PROGRESS2);
            }
        });
        layoutAfter = (LinearLayout) findViewById(R.id.layoutAfter);
        layoutAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPhotoView(WeekPeriod.AFTER);
            }
        });
        imgPhotoBefore = (ImageView) findViewById(R.id.imgPhotoBefore);
        imgPhotoProgress1 = (ImageView) findViewById(R.id.imgPhotoProgress1);
        imgPhotoProgress2 = (ImageView) findViewById(R.id.imgPhotoProgress2);
        imgPhotoAfter = (ImageView) findViewById(R.id.imgPhotoAfter);

        imgWaterMarkBefore = (ImageView) findViewById(R.id.imgWaterMarkBefore);
        imgWaterMarkProgress1 = (ImageView) findViewById(R.id.imgWaterMarkProgress1);
        imgWaterMarkProgress2 = (ImageView) findViewById(R.id.imgWaterMarkProgress2);
        imgWaterMarkAfter = (ImageView) findViewById(R.id.imgWaterMarkAfter);
    }

    /**
     * Fills the viewer's extras only when pictures are public and the period's URL is non-empty;
     * otherwise it returns without starting anything. Example: ProgressImage1State is APPROVAL but
     * IsPublicPicture is false, so bindPhotoData shows the tile yet tapping it does nothing.
     */
    private void goPhotoView(WeekPeriod period) {
        Intent intent = new Intent(mContext, ChallengeProfilePhotoView.class);
        switch(period) {
            case BEFORE:
                if (mPhotoData.IsPublicPicture == true && mPhotoData.BeforeImage != null && !mPhotoData.BeforeImage.isEmpty()) {
                    intent.putExtra("PERIOD", mContext.getString(R.string.challenge_single_playing_my_photo_2));
                    intent.putExtra("IMAGE", mPhotoData.BeforeImage);
                    intent.putExtra("COUNTRY_CODE", mCountryCode);
                } else {
                    return;
                }
                break;
            case PROGRESS1:
                if (mPhotoData.IsPublicPicture == true && mPhotoData.ProgressImage1 != null && !mPhotoData.ProgressImage1.isEmpty()) {
                    intent.putExtra("PERIOD", mContext.getString(R.string.challenge_single_playing_my_photo_3));
                    intent.putExtra("IMAGE", mPhotoData.ProgressImage1);
                    intent.putExtra("COUNTRY_CODE", mCountryCode);
                } else {
                    return;
                }
                break;
            case PROGRESS2:
                if (mPhotoData.IsPublicPicture == true && mPhotoData.ProgressImage2 != null && !mPhotoData.ProgressImage2.isEmpty()) {
                    intent.putExtra("PERIOD", mContext.getString(R.string.challenge_single_playing_my_photo_4));
                    intent.putExtra("IMAGE", mPhotoData.ProgressImage2);
                    intent.putExtra("COUNTRY_CODE", mCountryCode);
                } else {
                    return;
                }
                break;
            case AFTER:
                if (mPhotoData.IsPublicPicture == true && mPhotoData.AfterImage != null && !mPhotoData.AfterImage.isEmpty()) {
                    intent.putExtra("PERIOD", mContext.getString(R.string.challenge_single_playing_my_photo_5));
                    intent.putExtra("IMAGE", mPhotoData.AfterImage);
                    intent.putExtra("COUNTRY_CODE", mCountryCode);
                } else {
                    return;
                }
                break;
        }

        // Reached only after one case has filled PERIOD, IMAGE and COUNTRY_CODE.
        mContext.startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private void requestGetMyPhoto(String challengeId, String uid) {
        // Opened before the request is built; the handler closes it first, on success and on
        // failure alike.
        CommonFc.loadingDialogOpen(mContext);

        JSONObject param = new JSONObject();
        try {
            // putOpt skips null values, so a null uid or challenge id is simply left out of the
            // request.
            param.putOpt("UID", uid);
            param.putOpt("ChallengeID", challengeId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.GetMyPhoto(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();

                InbodyResponseCode code = (InbodyResponseCode) msg.obj;

                if (code.isSuccess()) {
                    requestSuccess(code);
                } else {

                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong),
                            Toast.LENGTH_LONG).show();
                }
            }

            // The reply is an envelope with IsSuccess, ErrorMsg and a Data field that itself holds
            // a JSON string; any missing key or parse error lands in the catch below, which only
            // prints it, and a reply whose IsSuccess is not "true" leaves the views unchanged.
            private void requestSuccess(InbodyResponseCode code) {
                StringBuilder requestResult = (StringBuilder) code.getData();

                try {
                    JSONObject json = new JSONObject(requestResult.toString());
                    String isSuccess = json.getString("IsSuccess");
                    String data = json.getString("Data");
                    String errorMsg = json.getString("ErrorMsg");

                    CommonFc.log("----->" + requestResult.toString());

                    if ("true".equals(isSuccess)) {
                        // Each successful reply replaces the previous photo record completely.
                        mPhotoData = new Gson().fromJson(data, MyPhotoVO.class);
                        // One approved state is enough to show the scroller; a null state field
                        // throws and is caught below, leaving the views as they were.
                        if(mPhotoData.BeforeImageState.equals(APPROVAL) || mPhotoData.ProgressImage1State.equals(APPROVAL)
                                || mPhotoData.ProgressImage2State.equals(APPROVAL) || mPhotoData.AfterImageState.equals(APPROVAL)) {
                            scrollView.setVisibility(View.VISIBLE);
                            tvNoImage.setVisibility(View.GONE);

                            // All four slots are bound, since each call also hides its tile when
                            // that photo is not approved.
                            bindPhotoData(WeekPeriod.BEFORE);
                            bindPhotoData(WeekPeriod.PROGRESS1);
                            bindPhotoData(WeekPeriod.PROGRESS2);
                            bindPhotoData(WeekPeriod.AFTER);

                        } else {
                            // INVISIBLE keeps the scroller's space in the layout while the
                            // no-image text is shown.
                            scrollView.setVisibility(View.INVISIBLE);
                            tvNoImage.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, param);
    }

    /**
     * An approved slot's tile is always made visible, but the image is downloaded and the
     * watermark shown only when pictures are public and the URL is non-empty. Example:
     * BeforeImageState APPROVAL with IsPublicPicture false shows the before tile with no
     * downloaded image and no watermark; any other state hides the tile with GONE.
     */
    private void bindPhotoData(WeekPeriod period) {

        switch (period) {
            case BEFORE:
                if(mPhotoData.BeforeImageState.equals(APPROVAL)) {
                    layoutBefore.setVisibility(View.VISIBLE);
                    if (mPhotoData.IsPublicPicture && mPhotoData.BeforeImage != null && !mPhotoData.BeforeImage.isEmpty()) {
                        Util.setDownloadImg2(mContext, mPhotoData.BeforeImage, imgPhotoBefore, 0);

                        // The watermark follows the participant's country, with "OT" used when no
                        // country code is known.
                        if(mCountryCode != null && !mCountryCode.isEmpty())
                            imgWaterMarkBefore.setImageDrawable(Common.getWaterMarkImage(mContext, mCountryCode,true));
                        else
                            imgWaterMarkBefore.setImageDrawable(Common.getWaterMarkImage(mContext, "OT",true));

                        // Made visible only after its drawable is set, and only for a slot whose
                        // image was downloaded.
                        imgWaterMarkBefore.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutBefore.setVisibility(View.GONE);
                }
                break;

            case PROGRESS1:
                if(mPhotoData.ProgressImage1State.equals(APPROVAL)) {
                    layoutProgress1.setVisibility(View.VISIBLE);
                    if (mPhotoData.IsPublicPicture && mPhotoData.ProgressImage1 != null && !mPhotoData.ProgressImage1.isEmpty()) {
                        Util.setDownloadImg2(mContext, mPhotoData.ProgressImage1, imgPhotoProgress1, 0);

                        if(mCountryCode != null && !mCountryCode.isEmpty())
                            imgWaterMarkProgress1.setImageDrawable(Common.getWaterMarkImage(mContext, mCountryCode,true));
                        else
                            imgWaterMarkProgress1.setImageDrawable(Common.getWaterMarkImage(mContext, "OT",true));

                        imgWaterMarkProgress1.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutProgress1.setVisibility(View.GONE);
                }
                break;

            case PROGRESS2:
                if(mPhotoData.ProgressImage2State.equals(APPROVAL)) {
                    layoutProgress2.setVisibility(View.VISIBLE);
                    if (mPhotoData.IsPublicPicture && mPhotoData.ProgressImage2 != null && !mPhotoData.ProgressImage2.isEmpty()) {
                        Util.setDownloadImg2(mContext, mPhotoData.ProgressImage2, imgPhotoProgress2, 0);

                        if(mCountryCode != null && !mCountryCode.isEmpty())
                            imgWaterMarkProgress2.setImageDrawable(Common.getWaterMarkImage(mContext, mCountryCode,true));
                        else
                            imgWaterMarkProgress2.setImageDrawable(Common.getWaterMarkImage(mContext, "OT",true));

                        imgWaterMarkProgress2.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutProgress2.setVisibility(View.GONE);
                }
                break;

            case AFTER:
                if(mPhotoData.AfterImageState.equals(APPROVAL)) {
                    layoutAfter.setVisibility(View.VISIBLE);
                    if (mPhotoData.IsPublicPicture && mPhotoData.AfterImage != null && !mPhotoData.AfterImage.isEmpty()) {
                        Util.setDownloadImg2(mContext, mPhotoData.AfterImage, imgPhotoAfter, 0);

                        if(mCountryCode != null && !mCountryCode.isEmpty())
                            imgWaterMarkAfter.setImageDrawable(Common.getWaterMarkImage(mContext, mCountryCode,true));
                        else
                            imgWaterMarkAfter.setImageDrawable(Common.getWaterMarkImage(mContext, "OT",true));

                        imgWaterMarkAfter.setVisibility(View.VISIBLE);
                    }
                } else {
                    layoutAfter.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Must run after the dialog is created, because it writes to imgProfile and tvName found in
     * initLayout. The photo request is asynchronous, so the photo tiles fill in later while the
     * profile image and nickname appear straight away; challenge_no_profile is passed to the image
     * loader with the profile URL.
     */
    public void setData(String challengeId, SingleRankVO vo) {
        mSelectedUID = vo.getUID();
        mCountryCode = vo.getCountry();

        requestGetMyPhoto(challengeId, vo.getUID());
        Util.setDownloadImg2(mContext, vo.getProfileImage(), imgProfile, R.drawable.challenge_no_profile);
        tvName.setText(vo.getNickName());
    }
}
