/*
 * Shows one InBody body-composition result that arrives as a JSON array string in the "INBODYDATA"
 * extra. onCreate reads the weight unit and language preferences, binds views in initialize, sets
 * the name label and then hands the JSON to setInBodyData. setInBodyData parses the first array
 * element, turns its "Datetime" into originDatetimes, fills the date labels and calls loadGraph.
 * loadGraph re-parses the stored JSON string and builds one bar-graph object per measurement, so
 * it relies on inbodyData and originDatetimes already being set. onClickShare renders the result
 * view into a bitmap and passes it on for sharing.
 */
package jalveno.inbody.main;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DateFomat;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.bodykey.R;
import jalveno.inbody.main.ui.inbodymaingraphitem.ClsBarGraphLange;
import jalveno.inbody.main.ui.inbodymaingraphitem.ClsBarGraphLangeVFL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InBodyGuestActivity extends BodykeyBaseActivity {

    private TextView tv_name;
    private TextView tv_date;
    private TextView txt_year;
    private TextView txt_time;
    private TextView tv_desc;
    private LinearLayout llGraph;
    private ImageButton btnBefore, btnAfter;

    final int INBODY_DIAL_BLUETOOTH = 0;
    final int INBODY_DIAL = 1;
    final int INLAB = 2;

    private String sUid, sType, sCnt, sLogcnt, sDatetimes, sNext;
    private String strDisplayNowDatetimes;
    private Date originDatetimes;

    private String inbodyStrResult;

    public static boolean isShowPopupBySaveAndUpdate = false;

    private DisplayMetrics displayMetrics;
    private int deviceWidth;
    private Context mContext;

    private String m_strLang = "cn";
    private String m_strUnitWeight = "kg";
    private String strDateTimes;
    private String strMoreData, strDataCnt;

    private SimpleDateFormat originFormat;
    private SimpleDateFormat newFormat;
    private String sNowDatetimes;
    private TextView tvDatetimes;
    private String reconnect, retry;

    /**
     * isScreen and isStop are not declared in this class, so these assignments update state
     * inherited from BodykeyBaseActivity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isScreen = false;
        isStop = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        // The enter animations set here are paired with the exit animations applied in finish().
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen width in pixels is stored so that every graph built in loadGraph gets the
        // same width.
        deviceWidth = displayMetrics.widthPixels;

        setContentView(R.layout.inbody_activity);

        TextView tvTitle = (TextView) findViewById(R.id.tv_common_ui_header_title);
        tvTitle.setText(R.string.inbody_test_2);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_common_ui_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContext = this;

        // An empty or null unit falls back to "kg".
        m_strUnitWeight = NemoPreferManager.getUnitWeight(this);
        if (m_strUnitWeight == null || m_strUnitWeight.isEmpty())
            m_strUnitWeight = "kg";

        // Only null falls back to "en", so an empty language string is kept as it is; the field
        // default "cn" applies only before this point.
        m_strLang = NemoPreferManager.getLanguage(this);
        if (m_strLang == null)
            m_strLang = "en";

        // initialize must run before the name is set, because it is what assigns tv_name.
        initialize();

        if (getIntent().hasExtra("name")) {
            tv_name.setText(getIntent().getStringExtra("name"));
        } else {
            tv_name.setText(getString(R.string.bodykeychallengeapp_challenge_ui_inbody_guest));
        }

        setInBodyData(getIntent().getStringExtra("INBODYDATA"));
    }


    private void initialize() {
        // The connect icon and the commentary block are hidden on this screen.
        findViewById(R.id.ivConnect).setVisibility(View.GONE);
        findViewById(R.id.layoutCommentary).setVisibility(View.GONE);
        // Init txt sdatetimes

        tvDatetimes = (TextView) findViewById(R.id.txt_date);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_date = (TextView) findViewById(R.id.tv_date);
        txt_year = (TextView) findViewById(R.id.txt_year);
        txt_time = (TextView) findViewById(R.id.txt_time);
        txt_time.setVisibility(View.VISIBLE);

        btnBefore = (ImageButton) findViewById(R.id.btn_prev);
        // The previous and next buttons get empty listeners and are put in the same disabled look
        // that SetPrevNextButton uses: selected, not clickable and 0.5 alpha.
        btnBefore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        btnBefore.setSelected(true);
        btnBefore.setClickable(false);
        btnBefore.setAlpha(0.5f);

        btnAfter = (ImageButton) findViewById(R.id.btn_next);
        btnAfter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        btnAfter.setSelected(true);
        btnAfter.setClickable(false);
        btnAfter.setAlpha(0.5f);


        // Init parameters
        sUid = NemoPreferManager.getMyUID(getBaseContext());
        String strDatetimes = "99999999999999";
        sType = "result";
        sCnt = "myinbodynew";
        sLogcnt = "1";
        sDatetimes = strDatetimes;
        sNext = "0";
        // When strDateTimes holds a value, it replaces the default sDatetimes and both paging
        // buttons are hidden entirely rather than just dimmed.
        if (strDateTimes != null && !strDateTimes.isEmpty()) {
            sDatetimes = strDateTimes;
            btnBefore.setVisibility(View.GONE);
            btnAfter.setVisibility(View.GONE);
        }

        llGraph = (LinearLayout) findViewById(R.id.llGraph);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Builds the graphs from inbodyData and writes originDatetimes to tv_date, so it must only run
     * after setInBodyData has set both fields.
     */
    private void loadGraph() {
        llGraph.removeAllViews();

        // "HH" is a 24-hour clock, so no AM/PM marker is needed. This formatter uses the default
        // locale, unlike the Locale.US ones in setInBodyData.
        SimpleDateFormat secondFormat = new SimpleDateFormat("MMM dd yyyy HH:mm");

        // This formatter uses the default locale, so month abbreviations follow the device
        // language, unlike the Locale.US formats in setInBodyData.
        tv_date.setText(secondFormat.format(originDatetimes));

        llGraph.removeAllViews();

        try {
            // Only element 0 is read and any further array elements are ignored.
            JSONObject json = new JSONArray(inbodyData)
                    .getJSONObject(0);

            // A missing key makes getString throw; the JSONException is caught at the end of this
            // method, so no graph from that point onward is built.
            double dWT = Util.strToDouble(json.getString("WT"));// 体重
            double dPWT = Util.strToDouble(json.getString("PWT"));
            double dSMM = Util.strToDouble(json.getString("SMM"));// 肌肉重量
            double dPSMM = Util.strToDouble(json.getString("PSMM"));
            double dBFM = Util.strToDouble(json.getString("BFM"));// 体脂肪量
            double dPBFM = Util.strToDouble(json.getString("PBFM"));
            double dBfm = Util.strToDouble(json.getString("Pbf"));// 体脂率
            double dBmi = Util.strToDouble(json.getString("Bmi"));// bmi
            double dMin = Util.strToDouble(json.getString("Bmi_min"));// bmi min
            double dMax = Util.strToDouble(json.getString("Bmi_max"));// bmi max

            float dAg = Util.strToFloat(json.getString("Age"));// 年龄
            String strSex = json.getString("Sex");// 性别

            int dVFL = Util.strToInt(json.getString("VfaLevel"));
            // SMM and BFM are each paired with their P-prefixed counterpart and shown in the
            // user's weight unit. Pbf and Bmi pass the same value twice, with "%" and "kg/m²" as
            // their units, and each graph gets its own integer code.
            ClsBarGraphLange b1 = new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, dSMM, dPSMM, "%.1f", m_strUnitWeight, 1, strSex, false, m_strLang, "", dMin, dMax, dAg);
            ClsBarGraphLange b2 = new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, dBFM, dPBFM, "%.1f", m_strUnitWeight, 2, strSex, false, m_strLang, "", dMin, dMax, dAg);
            ClsBarGraphLange b3 = new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, dBfm, dBfm, "%.1f", "%", 3, strSex, false, m_strLang, "", dMin, dMax, dAg);
            ClsBarGraphLange b6 = new ClsBarGraphLange(mContext, deviceWidth, R.id.llGraph, dBmi, dBmi, "%.1f", "kg/m\u00B2", 6, strSex, false, m_strLang, "", dMin, dMax, dAg);

            try {
                // The VFL graph is built only when EQUIP contains "H20". A missing EQUIP key
                // throws inside this inner try, so the four graphs already built are unaffected.
                if (json.getString("EQUIP").contains("H20")) {
                    ClsBarGraphLangeVFL b5 = new ClsBarGraphLangeVFL(mContext, deviceWidth, R.id.llGraph, dVFL, "Level", false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONArray jArray;
    private JSONObject jObject;
    private String inbodyData;

    /**
     * Parses the JSON, fills the date labels and then calls loadGraph. A JSON error or a date that
     * fails to parse stops the method before loadGraph is reached.
     */
    private void setInBodyData(String inbodyJSONData) {
        try {


            jArray = new JSONArray(inbodyJSONData);
            // The array is kept in string form because loadGraph parses it again from inbodyData.
            inbodyData = jArray.toString();
            jObject = jArray.getJSONObject(0);

            sNowDatetimes = jObject.getString("Datetime");
            // The input pattern comes from a string resource and uses the default locale.
            originFormat = new SimpleDateFormat(getString(R.string.origin_format_datetimes));

            try {
                // On a ParseException nothing further is displayed, because the format calls
                // below depend on a parsed date.
                originDatetimes = originFormat.parse(sNowDatetimes);
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }
            DateFomat.getNew_format_datetimes(this);
            // Locale.US keeps the displayed month names in English whatever the device language.
            newFormat = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(this), Locale.US);
            strDisplayNowDatetimes = newFormat.format(originDatetimes);

            // "HH:mm" gives the 24-hour time, so an afternoon reading shows as, for example,
            // 14:05; the "yyyy" format supplies the four-digit year for txt_year.
            String date = new SimpleDateFormat("HH:mm", Locale.US).format(originDatetimes);
            SimpleDateFormat senddateFormat = new SimpleDateFormat("yyyy", Locale.US);
            tvDatetimes.setText(strDisplayNowDatetimes);
            txt_year.setText(senddateFormat.format(originDatetimes));
            txt_time.setText(date);

            // Both keys must be present, because a missing one throws here and loadGraph is then
            // never called.
            strMoreData = jObject.getString("MoreData");
            strDataCnt = jObject.getString("DataCnt");

            Calendar cal = Calendar.getInstance();
            cal.setTime(originDatetimes);

            loadGraph();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When strMoreData is "0", the previous button is disabled only on log "1", and next is
     * disabled when strDataCnt equals strLogCnt. For example, DataCnt "3" with LogCnt "3" enables
     * previous and disables next. strDataCnt must be non-null in that branch. With any other
     * strMoreData, previous is always enabled and next is disabled only on log "1".
     */
    private void SetPrevNextButton(String strMoreData, String strDataCnt,
                                   String strLogCnt) {
        if ("0".equals(strMoreData)) {
            // 看第一个项目，如果是这一项的时候设置不可以上一页
            if ("1".equals(strLogCnt)) {
                btnBefore.setSelected(true);
                btnBefore.setClickable(false);
                btnBefore.setAlpha(0.5f);
            } else {
                btnBefore.setSelected(false);
                btnBefore.setClickable(true);
                btnBefore.setAlpha(1f);
            }
            // 如果是最后一项的时候设置不可以下一页
            if (strDataCnt.equals(strLogCnt)) {
                btnAfter.setSelected(true);
                btnAfter.setClickable(false);
                btnAfter.setAlpha(0.5f);
            } else {
                btnAfter.setSelected(false);
                btnAfter.setClickable(true);
                btnAfter.setAlpha(1f);
            }
        } else {
            btnBefore.setSelected(false);
            btnBefore.setClickable(true);
            btnBefore.setAlpha(1f);
            //如果是第一页的时候直接设置不可以下一页
            if ("1".equals(strLogCnt)) {
                btnAfter.setSelected(true);
                btnAfter.setClickable(false);
                btnAfter.setAlpha(0.5f);
            } else {
                btnAfter.setSelected(false);
                btnAfter.setClickable(true);
                btnAfter.setAlpha(1f);
            }
        }
    }

    public void onClickShare(View v) {
        // Captures the view with id inbodyResult rather than the whole window.
        Bitmap icon = getBitmapFromView(findViewById(R.id.inbodyResult));
        Util.shareViewWithSns(mContext, icon);
    }

    /**
     * Get the bitmap from describe view.
     */
    public Bitmap getBitmapFromView(View view) {
        // The bitmap matches the view's current size. A view that has not been laid out yet has
        // width or height 0, and createBitmap throws IllegalArgumentException for that.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is drawn first and the view on top of it. With no background, the canvas
        // is filled with white so the image has no transparent areas.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and writes it to one fixed file name in the
     * external storage root. Each call therefore overwrites the previous file, since
     * FileOutputStream truncates it. Returns the file path and propagates any IOException.
     */
    public String saveBitmap(Bitmap icon) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String filePath = Environment.getExternalStorageDirectory()
                + File.separator + "temporary_file.jpg";
        File f = new File(filePath);
        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        try {
            fo.write(bytes.toByteArray());
        } finally {
            // Closing in finally releases the stream even when write throws.
            fo.close();
        }
        return filePath;
    }
}
