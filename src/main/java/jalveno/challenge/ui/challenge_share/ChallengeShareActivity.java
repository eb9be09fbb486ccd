/*
 * Builds a challenge result image that the user can preview, save to the gallery or share. On
 * create it reads a team id and a city flag from the intent, asks the server for share info, and
 * loads the returned image URL with Glide as the background. makeShareImage then draws the
 * nickname, start day, total days and total kcal onto a mutable copy, stores it in mBitmap and
 * shows it. The save and share buttons both read mBitmap. Every failure path that reaches the
 * handler still draws a blank image on the bundled background, so the preview is not left empty.
 */
package jalveno.challenge.ui.challenge_share;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ChallengeShareActivity extends BaseActivity {

    /**
     * Intent extra key for the team id sent with the share-info request. When the extra is absent,
     * getStringExtra yields null and null is passed on.
     */
    public static final String TEAM_ID = "TEAM_ID";
    /**
     * Intent extra key for the flag that picks the city-challenge or plain-challenge tracking
     * labels in saveImage and shareImage. It defaults to false when absent.
     */
    public static final String IS_CITY = "IS_CITY";
    /**
     * The composed share image, shared by the preview, save and share. It stays null until
     * makeShareImage runs, and saveImage returns early while it is null.
     */
    Bitmap mBitmap;
    /**
     * Accent colour for the front text layer. It is set in initialize before the request is sent,
     * so it is ready before any drawing happens.
     */
    int mColorShareFont = 0;
    boolean mIsCityChallenge = false;

    ImageView imgShareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_share);
        mIsCityChallenge = getIntent().getBooleanExtra(IS_CITY, false);
        initLayout();
        // Must run after initLayout, because makeShareImage writes into imgShareImage, which
        // initLayout binds.
        initialize();
    }

    private void initLayout() {
        ((TextView)findViewById(R.id.tv_common_ui_header_title)).setText(R.string.common_share);
        ((ImageView)findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(view -> finish());

        imgShareImage = (ImageView) findViewById(R.id.imgShareImage);
        ((Button) findViewById(R.id.btnSave)).setOnClickListener(view -> saveImage(view));
        ((Button) findViewById(R.id.btnShare)).setOnClickListener(view -> shareImage());
    }

    /**
     * Writes mBitmap as a JPEG at quality 100 to Pictures/bodykey_share. The file name is a
     * 14-digit timestamp (yyyyMMddHHmmss) plus ".jpg".
     */
    private void saveImage(View view) {
        if(mBitmap == null) {
            return;
        }

        if(mIsCityChallenge) {
            //【埋点】【城市挑战赛】分享界面上点击保存到相册
            AppTracking.engage(mContext, "城市挑战赛分享保存到相册","点击事件","" , "点击", "保存到相册", "城市挑战赛分享");
        } else {
            //【埋点】【挑战赛】分享界面上点击保存到相册
            AppTracking.engage(mContext, "挑战赛分享保存到相册","点击事件","" , "点击", "保存到相册", "挑战赛分享");
        }
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/bodykey_share";

        File file = new File(filePath);
        // Creates the folder and any missing parents. When the folder already exists, nothing
        // changes.
        file.mkdirs();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date());
        String fileName = time + ".jpg";
        File output = new File(file, fileName);

        // Two saves within the same second produce the same name, so the earlier file is deleted
        // and replaced.
        if(output.exists()) {
            output.delete();
        }

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(output);
            // JPEG keeps no alpha channel, so any transparent pixels in the composed image are
            // flattened.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();

            Toast.makeText(mContext, R.string.settingsSaveMent, Toast.LENGTH_LONG).show();

            // Asks the media scanner to index the new file so that it shows up in gallery apps.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(output)));
        } catch (Exception e) {
            // On failure only a stack trace is printed: no toast is shown, and the stream is
            // closed in the finally block.
            e.printStackTrace();
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


    private void shareImage() {
        if(mIsCityChallenge) {
            //【埋点】【城市挑战赛】分享界面上的“分享”按钮
            AppTracking.engage(mContext, "城市挑战赛分享分享按钮","点击事件","" , "点击", "分享", "城市挑战赛分享");
        } else {
            //【埋点】【挑战赛】分享界面上点击分享按钮
            AppTracking.engage(mContext, "挑战赛分享分享按钮","点击事件","" , "点击", "分享", "挑战赛分享");
        }
        // Hands the current mBitmap to the shared SNS helper. This method has no null check of its
        // own.
        Util.shareViewWithSns(mContext, mBitmap);
    }

    private void initialize() {
        // The same green is parsed again inline when the total-days suffix is drawn.
        mColorShareFont = Color.parseColor("#5bca9d");
        requestGetChallengeShareInfo(getIntent().getStringExtra(TEAM_ID));
    }

    /**
     * Opens the loading dialog and sends the request. The Handler, created on the UI thread,
     * receives the InbodyResponseCode in msg.obj. Each branch below ends by closing the dialog,
     * either through makeShareImage or in the catch block.
     */
    @SuppressLint("HandlerLeak")
    private void requestGetChallengeShareInfo(String teamId) {

        CommonFc.loadingDialogOpen(mContext);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                InbodyResponseCode irc = (InbodyResponseCode) msg.obj;
                if (irc.isSuccess()) {
                    requestSuccess(irc);
                } else {
                    // A transport failure still draws the bundled background with empty texts, so
                    // the preview is not blank.
                    makeShareImage("", "", "", "", null);
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode irc) {
                // The body is read as a JSON envelope with string fields IsSuccess, Data and
                // ErrorMsg. getString throws if any key is missing, which lands in the catch: the
                // dialog is closed but no image is made.
                StringBuilder jsonData = (StringBuilder) irc.getData();
                try {

                    JSONObject resJson = new JSONObject(jsonData.toString());
                    final String IsSuccess = resJson.getString("IsSuccess");
                    final String Data = resJson.getString("Data");
                    final String ErrorMsg = resJson.getString("ErrorMsg");

                    // IsSuccess is compared as text, so only the exact string "true" counts as
                    // success.
                    if ("true".equals(IsSuccess)) {
                        Gson gson = new Gson();
                        // Data is itself a JSON string that is parsed into the share fields. Gson
                        // returns null for empty input, and that case takes the blank-image branch
                        // below.
                        final ChallengeShareInfoVO vo = gson.fromJson(Data, ChallengeShareInfoVO.class);
                        if(vo != null) {

                            // A failed load falls back to the bundled background. A mutable
                            // copy of the downloaded bitmap becomes mBitmap and the text is drawn onto it.
                            Glide.with(mContext).load(vo.ImageURL).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    // makeShareImage copies the resource before drawing, so the
                                    // bitmap Glide delivered is not drawn on.
                                    makeShareImage(vo.NickName, vo.StartDay, vo.TotalDay, vo.TotalKcal, resource);
                                    CommonFc.loadingDialogClose();
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    // The dialog is closed inside makeShareImage, so this path
                                    // needs no separate close.
                                    makeShareImage(vo.NickName, vo.StartDay, vo.TotalDay, vo.TotalKcal, null);
                                }
                            });


                        } else {
                            makeShareImage("", "", "", "", null);
                        }

                    } else {
                        makeShareImage("", "", "", "", null);
                        // A rejected request still shows a blank image, and the server's ErrorMsg
                        // is shown in a popup.
                        CommonErrorCode.errorPopup(mContext, ErrorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonFc.loadingDialogClose();
                }
            }
        };

        // Sends the request; the result arrives later in the handler above.
        ClsMainUrl.getChallengeShareInfo(mContext, handler, teamId);
    }

    /**
     * When background is null, the bundled challenge_share_image is used as the background.
     */
    private void makeShareImage(String nickName, String startDay, String totalDay, String totalKcal, Bitmap background) {

        // Any exception while decoding or drawing is only printed. The preview is then still shown
        // with whatever mBitmap holds, which may be null, and the dialog is closed.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at the resource's own pixel size, without density scaling, so the fixed
            // pixel coordinates below land on the same spot of the bundled image on every screen.
            options.inScaled = false;
            if(background != null) {
                // Canvas needs a mutable bitmap, so both sources are copied as mutable ARGB_8888
                // before drawing.
                mBitmap = background.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.challenge_share_image, options).copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas canvas = new Canvas(mBitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            Rect bounds = new Rect();

            // The main text size is 24dp, or 20dp when the nickname has six or more characters. On
            // a density-3 screen that is 72px versus 60px. The same size is also used for startDay
            // and totalKcal.
            int defaultSize = 24;
            int size = getPixelFromDp(defaultSize);
            if(nickName.length()>=6) {
                size = getPixelFromDp(defaultSize - 4);
            }
            paint.setTextSize(size);

            //nickName
            paint.setColor(Color.WHITE);
            // Each value is drawn twice: white at +23,+23, then accent at +20,+20, so the white
            // copy shows 3px down and to the right as a shadow. For the nickname this means white
            // at (73,163) and green at (70,160), in bitmap pixels, not dp.
            canvas.drawText(nickName, 50 + (23), 140 + (23), paint);

            paint.setColor(mColorShareFont);
            canvas.drawText(nickName, 50 + (20), 140 + (20), paint);

            //startDay
            paint.setColor(Color.WHITE);
            canvas.drawText(startDay, 50 + (23), 590 + (23), paint);
            paint.setColor(mColorShareFont);
            canvas.drawText(startDay, 50 + (20), 590 + (20), paint);

            //totalDay
            paint.setColor(Color.WHITE);
            // The width is measured at the large size, before switching to 16dp, so the suffix
            // starts right after the start day. For example, a 100px-wide start day puts the green
            // suffix at x=170 and the white one at x=173.
            paint.getTextBounds(startDay, 0, startDay.length(), bounds);

            paint.setTextSize(getPixelFromDp(16));
            paint.setColor(Color.WHITE);

            // The suffix is "/" plus the total days plus a localized unit string.
            String totalDayString = "/" + totalDay + mContext.getString(R.string.bodykey_challenge_create_2);
            canvas.drawText(totalDayString, 50 + 20 + bounds.width() + 3, 590 + 23, paint);
            paint.setColor(Color.parseColor("#5bca9d"));
            canvas.drawText(totalDayString, 50 + 20 + bounds.width(), 590 + 20, paint);

            //totalKcal
            paint.setColor(Color.WHITE);
            // Restores the large size, which was switched to 16dp for the suffix.
            paint.setTextSize(size);

            paint.setColor(Color.WHITE);
            canvas.drawText(totalKcal, 50 + (23), 830+(23), paint);

            paint.setColor(mColorShareFont);
            canvas.drawText(totalKcal, 50 + (20), 830+(20), paint);

            // Measured at the large size so that "kcal" follows the number with a 1px gap added.
            // For example, an 80px-wide total puts green "kcal" at x=151 and white at x=154, with
            // baselines 850 and 853.
            paint.getTextBounds(totalKcal, 0, totalKcal.length(), bounds);

            paint.setTextSize(getPixelFromDp(16));
            paint.setColor(Color.WHITE);
            canvas.drawText("kcal", 50 + (1) + 20 + bounds.width() + 3, 830+(23), paint);

            paint.setColor(mColorShareFont);
            canvas.drawText("kcal", 50 + (1) + 20 + bounds.width(), 830+(20), paint);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after a drawing failure, so the view becomes visible in every case.
        imgShareImage.setVisibility(View.VISIBLE);
        imgShareImage.setImageBitmap(mBitmap);

        // This is where the loading dialog is closed for every caller of makeShareImage.
        CommonFc.loadingDialogClose();
    }

    /**
     * Converts dp to pixels with the screen density, and the cast truncates. For example, 16dp at
     * density 2.0 gives 32px, and 20dp at density 1.5 gives 30px.
     */
    private int getPixelFromDp(float dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
