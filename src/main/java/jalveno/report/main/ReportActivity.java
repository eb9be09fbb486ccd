/*
 * Shows a monthly progress report for the signed-in user. onCreate wires up the header and month
 * buttons, reads the unit, language and goal preferences, then requests the report for the month
 * held in monthCalendar. The reply arrives in a Handler, Gson parses it into mReportVO, and
 * resReportSuccess fills in the calorie totals and the ratio graph, then rebuilds llMain as one
 * card per metric, each followed by a divider. The prev and next buttons shift monthCalendar, call
 * setMonthDayWeek and then reqReport; that order matters because the request body reads the
 * strYear and strMonth fields that setMonthDayWeek refreshes.
 */
package jalveno.report.main;

import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.DateFomat;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.utils.ClsLog;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity {

	/**
	 * calendar holds the moment of creation and is handed to getDateInfo; calendarNow is set to
	 * the same instant.
	 */
	private Calendar calendar, calendarNow;
	/**
	 * Drives the displayed month. It must stay declared above Year, Month and Day because field
	 * initializers run in textual order and those three read from it.
	 */
	private Calendar monthCalendar = Calendar.getInstance();
	private ImageViewWithTarget ivProfile;
	
	private TextView txt_date, txt_year, tvName, tvName2, tvBurned, tvIntake;
	private ImageButton btn_prev, btn_next;
	private LinearLayout llMain;
	private GraphMain gpMain;
	private TextView tvKcalCountSum;
	
	private int Year = monthCalendar.get(monthCalendar.YEAR);
	/**
	 * Calendar.MONTH is zero-based, so the +1 yields 1 to 12.
	 */
	private int Month = monthCalendar.get(monthCalendar.MONTH) + 1;
	private int Day = monthCalendar.get(monthCalendar.DATE);

	/**
	 * Goals and BMR stay 0 when the stored preference is missing or not an integer, because
	 * onCreate swallows the parse failure.
	 */
	private int nFoodGoal = 0;
	private int nExeGoal = 0;
	private int nBMR = 0;
	

	private String strYear;
	private String strMonth;
	private String strUid;

	/**
	 * Defaults that initialize() overwrites from preferences; the language ends up as either "cn"
	 * or "en".
	 */
	private String m_strLang = "cn";
	private String m_strWeightUnit = "kg";
	private String m_strKcalUnit = "kcal";

	/**
	 * Null until the first successful response; every card builder and both draw helpers read from
	 * it.
	 */
	private ReportVO mReportVO;
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_activity);

		// initialize() sets mContext, which setLayout needs for CommonImageTarget and the image
		// download, so it must run before setLayout().
		initLayout();
		initialize();
		
		
		setLayout();
		
		m_strWeightUnit = NemoPreferManager.getUnitWeight(ReportActivity.this);
		


		calendar = Calendar.getInstance();
		calendarNow = Calendar.getInstance();
		calendarNow.setTimeInMillis(calendar.getTimeInMillis());

		strUid = NemoPreferManager.getMyUID(getBaseContext());

		// Installs a thread policy that permits everything, so StrictMode does not flag disk or
		// network work done on this thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Each parse is wrapped separately, so one bad preference leaves only its own value at 0
		// and does not stop the others from loading.
		try {
			nExeGoal = Integer.parseInt(NemoPreferManager.getExeGoal(ReportActivity.this));
		} catch (Exception e) {
		}

		try {
			nFoodGoal = Integer.parseInt(NemoPreferManager.getFoodGoal(ReportActivity.this));
		} catch (Exception e) {
		}

		try {
			nBMR = Integer.parseInt(NemoPreferManager.getMyBMR(ReportActivity.this));
		} catch (Exception e) {
		}

		// The strYear and strMonth set here are overwritten by setMonthDayWeek on the next line,
		// so the request uses the values from monthCalendar.
		getDateInfo(calendar);
		setMonthDayWeek();
		reqReport();

		try {
			ClsLog.sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch(Exception ex) {
			Log.d("", "Exception");
		}
	}

	/**
	 * Caches the units and language from preferences; any language other than "cn" is collapsed to
	 * "en".
	 */
	private void initialize() {

		mContext = this;
		m_strWeightUnit = NemoPreferManager.getUnitWeight(mContext);
		m_strKcalUnit = NemoPreferManager.getUnitEnergy(mContext);
		m_strLang = NemoPreferManager.getLanguage(ReportActivity.this);

		if (!"cn".equals(m_strLang)) {
			m_strLang = "en";
		}
	}

	private void initLayout() {

		TextView txtHeaderTitle = (TextView) findViewById(R.id.tv_common_ui_header_title);
		txtHeaderTitle.setText(R.string.report_text);
		ImageView ivHeaderBack = (ImageView) findViewById(R.id.btn_common_ui_header_back);
		ivHeaderBack.setOnClickListener(view -> finish());
		btn_prev = (ImageButton) findViewById(R.id.btn_prev);
		// Calendar.add rolls the year over, so stepping back from month index 0 gives index 11 of
		// the previous year. Labels and fields are refreshed before the request is sent.
		btn_prev.setOnClickListener(view -> {

			monthCalendar.add(Calendar.MONTH, -1);
			setMonthDayWeek();
			reqReport();
		});

		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(view -> {

			monthCalendar.add(Calendar.MONTH, 1);
			setMonthDayWeek();
			reqReport();
		});

		txt_year = (TextView) findViewById(R.id.txt_year);
		txt_date = (TextView) findViewById(R.id.txt_date);

		tvName = (TextView) findViewById(R.id.tvName);
	}

	/**
	 * Looks up the views that show results and fills in the user's name and profile picture from
	 * the app-wide MainData.
	 */
	private void setLayout() {

		this.ivProfile = (ImageViewWithTarget)findViewById(R.id.ivProfile);
		this.ivProfile.setTarget(new CommonImageTarget(mContext, this.ivProfile));

		gpMain = (GraphMain) findViewById(R.id.gpMain);
		
		tvKcalCountSum = (TextView) findViewById(R.id.tvKcalCountSum);
		
		tvName2 = (TextView) findViewById(R.id.tvName2);
		tvBurned = (TextView) findViewById(R.id.tvBurned);
		tvIntake = (TextView) findViewById(R.id.tvIntake);

		String name = BodykeyChallengeApp.MainData.getUserInfo().getName();
		tvName.setText(name);
		tvName2.setText(name);
		
		String imageUrl = BodykeyChallengeApp.MainData.getUserInfo().getProfileImage();
		// The placeholder shows until the download through the target replaces it, and it stays if
		// the download does not.
		ivProfile.setImageResource(R.drawable.image_default_no_image);
		
		Util.setDownloadImgWithTarget(mContext, imageUrl, this.ivProfile.getTarget(), R.drawable.image_default_no_image);
		
		llMain = (LinearLayout) findViewById(R.id.llMain);


	}

	/**
	 * Formats the week label with a Locale built from the raw language preference (not the
	 * normalized m_strLang). It then copies year, month and day out of monthCalendar into the
	 * fields that reqReport and nextButtonEnable read.
	 */
	private void setMonthDayWeek() {

		String language = NemoPreferManager.getLanguage(mContext);
		Locale locale = new Locale(language);
		SimpleDateFormat simpledateformatweek = new SimpleDateFormat(DateFomat.getExerciseWeekDateFormat(mContext), locale);
		String weekDays = simpledateformatweek.format(monthCalendar.getTime());

		Year = monthCalendar.get(monthCalendar.YEAR);
		strYear = "" + Year;
		Month = monthCalendar.get(monthCalendar.MONTH) + 1;
		// Zero-pads the month, so 3 becomes "03"; the request sends this text.
		strMonth = String.format("%02d", Month);
		Day = monthCalendar.get(monthCalendar.DATE);
		txt_date.setText(weekDays);
		txt_year.setText(String.format("%4d", Year));

		nextButtonEnable();
		
		AppTracking.track(mContext, "进度报告", "页面浏览", "内容", String.valueOf(Month) );
	}

	/**
	 * Builds a "yyyy-MM-dd" string from Year, Month and Day and compares it with
	 * CommonFc.endDate(). The next button is dimmed and made unclickable only when the difference
	 * is exactly 1; any other result enables it. If an exception is thrown, the button keeps its
	 * previous state.
	 */
	private void nextButtonEnable() {
		try {
			String endDate = CommonFc.endDate();
			String nowWeekStartDate = String.format("%4d-%02d-%02d", Year, Month, Day);

			long nDiff = CommonFc.diffOfDate(endDate, nowWeekStartDate);
			if (nDiff == 1) {
				btn_next.setSelected(true);
				btn_next.setClickable(false);
				btn_next.setAlpha(0.5f);
			} else {
				btn_next.setSelected(false);
				btn_next.setClickable(true);
				btn_next.setAlpha(1.0f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies only year, month and day; dest keeps its own time of day.
	 */
	public void copyCalendar(Calendar src, Calendar dest) {
		dest.set(src.get(Calendar.YEAR), src.get(Calendar.MONTH), src.get(Calendar.DATE));
	}

	/**
	 * Sets strYear and strMonth from s_date, for example month index 2 gives "03", and computes
	 * week positions on its own copies, so s_date is left unchanged.
	 */
	public void getDateInfo(Calendar s_date) {

		Calendar tdate = Calendar.getInstance();
		Calendar s_week = Calendar.getInstance();
		Calendar e_week = Calendar.getInstance();

		copyCalendar(s_date, tdate);
		strYear = "" + tdate.get(Calendar.YEAR);
		strMonth = "" + String.format("%02d", (tdate.get(Calendar.MONTH) + 1));

		int DAY_OF_WEEK = tdate.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK counts from Sunday as 1, so this moves back to that week's Sunday; a
		// Wednesday (4) moves back 3 days.
		tdate.add(Calendar.DATE, -(DAY_OF_WEEK - 1));
		copyCalendar(tdate, s_week);
		int WEEK_OF_MONTH = s_week.get(Calendar.WEEK_OF_MONTH);
		int MONTH = s_week.get(Calendar.MONTH);
		s_week.set(Calendar.DATE, 1);
		int nESDAY_OF_WEEK = s_week.get(Calendar.DAY_OF_WEEK);

		// Steps a further 62 days back from that Sunday.
		tdate.add(Calendar.DATE, -62);
		copyCalendar(tdate, e_week);
		int EWEEK_OF_MONTH = e_week.get(Calendar.WEEK_OF_MONTH);
		int EMONTH = e_week.get(Calendar.MONTH);

		e_week.set(Calendar.DATE, 1);
		nESDAY_OF_WEEK = e_week.get(Calendar.DAY_OF_WEEK);
		
		
		SimpleDateFormat dateStringFormat = new SimpleDateFormat(DateFomat.getReportDateFormat(mContext), Locale.US);
		
		String strDate = dateStringFormat.format(calendar.getTime());
		
	}

	
	
	/**
	 * Opens the loading dialog, posts the month request, and handles the reply in a Handler
	 * created here. A no-argument Handler binds to the current thread's Looper, so the callback
	 * runs on the UI thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private void reqReport() {

		CommonFc.loadingDialogOpen(ReportActivity.this);

		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.putOpt("uid", strUid);
			jsonBody.putOpt("year", strYear);
			jsonBody.putOpt("month", strMonth);
			jsonBody.putOpt("bmr", String.valueOf(nBMR));
			jsonBody.putOpt("foodGoal", String.valueOf(nFoodGoal));
			// The exercise goal sent to the server is BMR plus the stored exercise goal; BMR 1500
			// and goal 300 send "1800".
			jsonBody.putOpt("exeGoal", String.valueOf(nBMR + nExeGoal));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// The dialog is closed first, so it goes away whether the call succeeds or fails.
				CommonFc.loadingDialogClose();
				InbodyResponseCode rep = (InbodyResponseCode) msg.obj;

				if (rep.isSuccess()) {
					// The response body is expected as a StringBuilder; on failure only the error
					// message is logged and the screen is left unchanged.
					StringBuilder sb = (StringBuilder) rep.getData();
					OnScreenLog.log((Activity) mContext, "responese = " + sb.toString());
					resReportSuccess(sb.toString());
				} else {
					OnScreenLog.log((Activity) mContext, rep.getErrorMsg());
				}
			}
		};

		InbodyMainUrl.Report_GetJsonReportNew(mContext, handler, jsonBody);
	}

	/**
	 * Parses the JSON into mReportVO, shows the three totals, then redraws every card from
	 * scratch.
	 */
	private void resReportSuccess(String strResult) {

		Gson gson = new Gson();
		mReportVO = gson.fromJson(strResult, ReportVO.class);

		tvKcalCountSum.setText(CommonFc.replaceComma(mReportVO.getKcalCountSum()));
		tvBurned.setText(CommonFc.replaceComma(mReportVO.getExeSum()));
		tvIntake.setText(CommonFc.replaceComma(mReportVO.getFoodSum()));
		
		int nExe = Util.strToInt(mReportVO.getExeSum());
		int nFood = Util.strToInt(mReportVO.getFoodSum());
		
		int nPercent = 0;
		
		// Equal sums, including both 0, give 50, which also keeps 0/0 out of the division.
		// Otherwise burn 300 and intake 900 give 30000 / 1200 = 25.
		if(nExe == nFood){
			nPercent = 50;
		}else{
			nPercent = (nExe * 100) / (nExe +nFood);
		}

		
		gpMain.setData( nPercent, Color.parseColor("#8DC63F"));
		
		// Clears the previous month's cards so they do not pile up; the call order below sets the
		// on-screen order.
		llMain.removeAllViews();
		weight_set();
		fat_mass_set();
		food_set();
		activities_set();
		muscle_mass_set();
		bmi_set();
		percent_body_fat_set();
		
		// These three cards are optional and are added only when their series has real data.
		if(showEdema()){
			edema_set();
		}
		
		if(showLegLeanMass()){
			legLeanMass_set();
		}
				
		if(showVFL()){
			vfl_set();
		}

	}
	
	/**
	 * Returns true as soon as any entry differs from "-1". An empty list gives false, and any
	 * exception, such as a null list, also leaves it false. showEdema and showLegLeanMass follow
	 * the same rule for their own series.
	 */
	private boolean showVFL(){
		boolean show = false;

		try {
		
			for (int i = 0; i < mReportVO.getVFALevel().size(); i++){
				if(!mReportVO.getVFALevel().get(i).equals("-1")){
					show = true;
					break;
				}
			}
			
		} catch (Exception e) {
		}
		
		
		return show;
	}
	
	
	/**
	 * Builds the visceral-fat level card without a unit and draws it through setDayAndDrawNoUnit.
	 */
	private void vfl_set(){
		ReportGraphVO reportGraphVO = new ReportGraphVO();

		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_vfl));
		reportGraphVO.setTopLeftDescription("(Level)");
		reportGraphVO.setTopRight("");

		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
		
		String prevVFA = mReportVO.getPrevLevel();
		if(prevVFA != null && !prevVFA.isEmpty()){
			// Truncates the previous level to a whole number, so "7.8" becomes "7"; if conversion
			// throws, the raw text is kept.
			try {
				prevVFA = String.valueOf( (int) Util.strToDouble(mReportVO.getPrevLevel()) );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			prevVFA = "-";
		}
		
		reportGraphVO.setBottomLeftBodyMain(prevVFA);
		
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getVFALevel()));
		reportGraphVO.setMinValue(Util.strToDouble(mReportVO.getMinLevel()));
		reportGraphVO.setMaxValue(Util.strToDouble(mReportVO.getMaxLevel()));
		reportGraphVO.setUnit("");
		reportGraphVO.setDouble(false);
		
		// Goal text and main value are fixed here, not taken from the response.
		reportGraphVO.setGoalExeKcal("10");
		reportGraphVO.setMainValue(10);

		setDayAndDrawNoUnit(reportGraphVO);
	}
	
	/**
	 * Adds the date axis, last day, target layout id and screen width to the card data, then
	 * constructs MainReportBodyHistoryAll with it. The object is not kept. A 1 dp light grey
	 * divider is then appended to llMain.
	 */
	private void setDayAndDrawNoUnit(ReportGraphVO reportGraphVO){
		reportGraphVO.setDay(arrayToInt(mReportVO.getDateTxt()));
		reportGraphVO.setLastDay(Util.strToInt(mReportVO.getLastDay()));
		reportGraphVO.setMainLayout(R.id.llMain);
		reportGraphVO.setDeviceWidth(getScreenWidth());
		new MainReportBodyHistoryAll(mContext, reportGraphVO);
		
		// applyDimension returns a float that is truncated, so 1 dp is 2 px at density 2.0 and 1
		// px at density 1.5.
		int lineHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		LinearLayout lineLayout = new LinearLayout(ReportActivity.this);
		lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));

		lineLayout.setBackgroundColor(Color.rgb(234, 234, 234));
		llMain.addView(lineLayout);
	}
	
	
	private boolean showEdema(){
		boolean show = false;

		try {
		
			for (int i = 0; i < mReportVO.getWED().size(); i++){
				if(!mReportVO.getWED().get(i).equals("-1")){
					show = true;
					break;
				}
			}
			
		} catch (Exception e) {
		}
		
		
		return show;
	}
	
	/**
	 * Edema card: a missing previous value shows "-", and the series keeps three decimals through
	 * arrayToDoublePoint3.
	 */
	private void edema_set(){
		ReportGraphVO reportGraphVO = new ReportGraphVO();


		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_edma));
		reportGraphVO.setTopLeftDescription("");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_normal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
		
		String prevWED = mReportVO.getPrevWED();
		if(prevWED == null || prevWED.isEmpty()){
			prevWED = "-";
		}
		reportGraphVO.setBottomLeftBodyMain(prevWED);
		
		
		reportGraphVO.setNumerical(arrayToDoublePoint3(mReportVO.getWED()));
		reportGraphVO.setMinValue(Util.strToDouble(mReportVO.getMinWED()));
		reportGraphVO.setMaxValue(Util.strToDouble(mReportVO.getMaxWED()));
		reportGraphVO.setUnit("");
		reportGraphVO.setDouble(true);
		
		String iWED = "0.380";
		
		if(!Util.isNotNull(iWED)){
			iWED = "0";
		}else{
			// String.format uses the default locale, which may write a decimal comma, for example
			// "0,380". Swapping it back to a dot lets strToDouble read the text again. The same
			// idea applies to every format-and-replace below.
			iWED = String.format("%.3f", Util.strToDouble(iWED)).replace( ',', '.' );
		}
		reportGraphVO.setGoalExeKcal(iWED);
		reportGraphVO.setMainValue(Util.strToDouble(iWED));

		setDayAndDraw2(reportGraphVO);
	}
	
	private boolean showLegLeanMass(){
		boolean show = false;

		try {
		
			for (int i = 0; i < mReportVO.getINLL().size(); i++){
				if(!mReportVO.getINLL().get(i).equals("-1")){
					show = true;
					break;
				}
			}
			
		} catch (Exception e) {
		}
		
		
		return show;
	}
	
	
	/**
	 * Leg lean mass card, using the weight unit. Unlike the other goals, a missing goal becomes
	 * "0" rather than "-".
	 */
	private void legLeanMass_set(){
		ReportGraphVO reportGraphVO = new ReportGraphVO();


		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_inll));
		reportGraphVO.setTopLeftDescription("(" + m_strWeightUnit + ")");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_normal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
		
		String prevINLL = mReportVO.getPrevINLL();
		if(prevINLL == null || prevINLL.isEmpty()){
			prevINLL = "-";
		}
		reportGraphVO.setBottomLeftBodyMain(prevINLL);
		
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getINLL()));
		reportGraphVO.setMinValue(Util.strToDouble(mReportVO.getMinINLL()));
		reportGraphVO.setMaxValue(Util.strToDouble(mReportVO.getMaxINLL()));
		reportGraphVO.setUnit(m_strWeightUnit);
		reportGraphVO.setDouble(true);
		
		String iINLL = mReportVO.getiINLL();
		
		if(!Util.isNotNull(iINLL)){
			iINLL = "0";
		}else{
			iINLL = String.format("%.1f", Util.strToDouble(iINLL)).replace( ',', '.' );
		}
		reportGraphVO.setGoalExeKcal(iINLL);
		reportGraphVO.setMainValue(Util.strToDouble(iINLL));

		setDayAndDraw2(reportGraphVO);
	}
	
	
	
	/**
	 * Weight card: takes the series, min and max from the response and rounds the goal to one
	 * decimal, for example "65.27" becomes "65.3"; a missing goal shows "-".
	 */
	private void weight_set(){
	
		ReportGraphVO reportGraphVO = new ReportGraphVO();

		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_weight));
		reportGraphVO.setTopLeftDescription("(" + m_strWeightUnit + ")");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_normal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
		reportGraphVO.setBottomLeftBodyMain(mReportVO.getPrevWT());
		
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getWT()));
		reportGraphVO.setMinValue(Util.strToDouble(mReportVO.getMinWT()));
		reportGraphVO.setMaxValue(Util.strToDouble(mReportVO.getMaxWT()));
		reportGraphVO.setUnit(m_strWeightUnit);
		reportGraphVO.setDouble(true);
		
		
		String iWT = mReportVO.getiWT();
		
		if(!Util.isNotNull(iWT)){
			iWT = "-";
		}else{
			iWT = String.format("%.1f", Util.strToDouble(iWT)).replace( ',', '.' );
		}
		reportGraphVO.setGoalExeKcal(iWT);
		reportGraphVO.setMainValue(Util.strToDouble(iWT));


		setDayAndDraw2(reportGraphVO);
	}
	
	
	/**
	 * Fat mass card, built the same way as weight but from the BFM fields.
	 */
	private void fat_mass_set(){
	
		ReportGraphVO reportGraphVO = new ReportGraphVO();

		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_fat_mass));
		reportGraphVO.setTopLeftDescription("(" + m_strWeightUnit + ")");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_normal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
		reportGraphVO.setBottomLeftBodyMain(mReportVO.getPrevBFM());
		
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getBFM()));
		reportGraphVO.setMinValue(Util.strToDouble(mReportVO.getMinBFM()));
		reportGraphVO.setMaxValue(Util.strToDouble(mReportVO.getMaxBFM()));
		reportGraphVO.setUnit(m_strWeightUnit);
		reportGraphVO.setDouble(true);
		
		
		String iBFM = mReportVO.getiBFM();
		
		if(!Util.isNotNull(iBFM)){
			iBFM = "-";
		}else{
			iBFM = String.format("%.1f", Util.strToDouble(iBFM)).replace( ',', '.' );
		}
		reportGraphVO.setGoalExeKcal(iBFM);
		reportGraphVO.setMainValue(Util.strToDouble(iBFM));


		setDayAndDraw2(reportGraphVO);
	}
	
	
	
	/**
	 * Food intake card, drawn through setDayAndDraw as an integer graph, with the unit shown per
	 * day.
	 */
	private void food_set(){
		
		ReportGraphVO reportGraphVO = new ReportGraphVO();

		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_food));
		reportGraphVO.setTopLeftDescription("(" + m_strKcalUnit + "/" +  getString(R.string.bodykeychallengeapp_challenge_ui_report_day) +  ")");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_goal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_average));
		reportGraphVO.setBottomMiddleTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_bad_days));
		reportGraphVO.setBottomRightTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_logged));
		
		reportGraphVO.setBottomLeftBodyMain(mReportVO.getFoodAvg());
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getFoodData()));
		
		String iFoodData = mReportVO.getFoodDataGoal();
		
		if(!Util.isNotNull(iFoodData)){
			// When the server sends no goal, the stored food goal preference is used as-is,
			// without the one-decimal formatting.
			iFoodData = NemoPreferManager.getFoodGoal(mContext);
		}else{
			iFoodData = String.format("%.1f", Util.strToDouble(iFoodData)).replace( ',', '.' );
		}
		
		reportGraphVO.setGoalExeKcal(iFoodData);
		reportGraphVO.setUnit(m_strKcalUnit);

		reportGraphVO.setIntGraph(true);



		setDayAndDraw(reportGraphVO);
	}

	/**
	 * Activities card. Its goal comes from the stored exercise goal preference, not from the
	 * response, and it sets no bottom-left value.
	 */
	private void activities_set(){
	
		ReportGraphVO reportGraphVO = new ReportGraphVO();

		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_activities));
		reportGraphVO.setTopLeftDescription("(" + m_strKcalUnit + "/" +  getString(R.string.bodykeychallengeapp_challenge_ui_report_day) +  ")");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_goal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_average));
		reportGraphVO.setBottomMiddleTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_good_days));
		
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getExeData()));
		reportGraphVO.setUnit(m_strKcalUnit);


		String exeData = NemoPreferManager.getExeGoal(mContext);
		
		if(!Util.isNotNull(exeData)){
			exeData = "-";
		}else{
			// The round-trip normalizes the text to whole kcal, for example "0300" and "300.5" become
			// "300"; text that is no number becomes "-".
			try {
				exeData = String.valueOf((int) Double.parseDouble(exeData.replace(',', '.')));
			} catch (NumberFormatException e) {
				exeData = "-";
			}
		}
		reportGraphVO.setGoalExeKcal(exeData);
		reportGraphVO.setIntGraph(true);




		setDayAndDraw(reportGraphVO);
	}
	
	
	/**
	 * Muscle mass card. Unlike weight and fat mass, it sets no min, max or main value.
	 */
	private void muscle_mass_set(){
		
		ReportGraphVO reportGraphVO = new ReportGraphVO();

		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_muscle_mass));
		reportGraphVO.setTopLeftDescription("(" + m_strWeightUnit + ")");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_normal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
		reportGraphVO.setBottomLeftBodyMain(mReportVO.getPrevSMM());
		
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getSMM()));
		
		
		reportGraphVO.setUnit(m_strWeightUnit);
		reportGraphVO.setDouble(true);
		
		
		String iSMM = mReportVO.getiSMM();
		
		if(!Util.isNotNull(iSMM)){
			iSMM = "-";
		}else{
			iSMM = String.format("%.1f", Util.strToDouble(iSMM)).replace( ',', '.' );
		}
		reportGraphVO.setGoalExeKcal(iSMM);
		
		setDayAndDraw2(reportGraphVO);
	}
	
	
	/**
	 * BMI card, with values rounded to one decimal and "-" when the goal is missing.
	 */
	private void bmi_set(){
		
		ReportGraphVO reportGraphVO = new ReportGraphVO();

		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_bmi));
		reportGraphVO.setTopLeftDescription("(kg/m2)");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_normal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
		reportGraphVO.setBottomLeftBodyMain(mReportVO.getPrevBMI());
		
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getBMI()));
		reportGraphVO.setUnit("kg/m"+ (char)178);
		reportGraphVO.setDouble(true);
		
		String iBMI = mReportVO.getiBMI();
		
		if(!Util.isNotNull(iBMI)){
			iBMI = "-";
		}else{
			iBMI = String.format("%.1f", Util.strToDouble(iBMI)).replace( ',', '.' );
		}
		reportGraphVO.setGoalExeKcal(iBMI);
		
		setDayAndDraw2(reportGraphVO);
	}
	
	
	/**
	 * Percent body fat card, built like BMI but with "%" as the unit.
	 */
	private void percent_body_fat_set(){
		
		ReportGraphVO reportGraphVO = new ReportGraphVO();

		reportGraphVO.setTopLeft(getString(R.string.bodykeychallengeapp_challenge_ui_report_pbf));
		reportGraphVO.setTopLeftDescription("(%)");

		reportGraphVO.setTopRight(getString(R.string.bodykeychallengeapp_challenge_ui_report_normal));
		
		reportGraphVO.setBottomLeftTop(getString(R.string.bodykeychallengeapp_challenge_ui_report_most_recent_change));
		reportGraphVO.setBottomLeftBodyMain(mReportVO.getPrevPBF());
		
		reportGraphVO.setNumerical(arrayToDouble(mReportVO.getPBF()));
		reportGraphVO.setUnit("%");
		reportGraphVO.setDouble(true);
		
		
		String iPBF = mReportVO.getiPBF();
		if(!Util.isNotNull(iPBF)){
			iPBF = "-";
		}else{
			iPBF = String.format("%.1f", Util.strToDouble(iPBF)).replace( ',', '.' );
		}
		reportGraphVO.setGoalExeKcal(iPBF);
		
		setDayAndDraw2(reportGraphVO);
	}
	

	/**
	 * Same as setDayAndDraw2, except that the data goes to MainReportCaloriesHistoryActivities;
	 * the calorie cards use it.
	 */
	private void setDayAndDraw(ReportGraphVO reportGraphVO){
		reportGraphVO.setDay(arrayToInt(mReportVO.getDateTxt()));
		reportGraphVO.setLastDay(Util.strToInt(mReportVO.getLastDay()));
		reportGraphVO.setMainLayout(R.id.llMain);
		reportGraphVO.setDeviceWidth(getScreenWidth());
		new MainReportCaloriesHistoryActivities(mContext, reportGraphVO);
		
		int lineHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		LinearLayout lineLayout = new LinearLayout(ReportActivity.this);
		lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));

		lineLayout.setBackgroundColor(Color.rgb(234, 234, 234));
		llMain.addView(lineLayout);
	}
	
	/**
	 * Shared tail of the body-measurement cards: attaches the day labels, last day, layout id and
	 * width, then hands them to MainReportBodyHistoryAll and appends the divider.
	 */
	private void setDayAndDraw2(ReportGraphVO reportGraphVO){
		reportGraphVO.setDay(arrayToInt(mReportVO.getDateTxt()));
		reportGraphVO.setLastDay(Util.strToInt(mReportVO.getLastDay()));
		reportGraphVO.setMainLayout(R.id.llMain);
		reportGraphVO.setDeviceWidth(getScreenWidth());
		new MainReportBodyHistoryAll(mContext, reportGraphVO);
		
		int lineHeight = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		LinearLayout lineLayout = new LinearLayout(ReportActivity.this);
		lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight));

		lineLayout.setBackgroundColor(Color.rgb(234, 234, 234));
		llMain.addView(lineLayout);
	}
	
	/**
	 * Returns one int per list entry, in order; an empty list gives an empty array, and a null
	 * list throws.
	 */
	private int[] arrayToInt(ArrayList<String> list){
		
		int[] values = new int[list.size()];

		for( int i = 0 ; i < list.size() ; i++ ){
			
			
			values[i] = Util.strToInt(list.get(i));
			
		}
		return values;
	}
	
	/**
	 * Rounds each entry to one decimal by formatting and parsing again, so "65.27" gives 65.3. The
	 * array has the same length as the list.
	 */
	private double[] arrayToDouble(ArrayList<String> list){
		
		double[] values = new double[list.size()];

		for( int i = 0 ; i < list.size() ; i++ ){ 
			
			
			values[i] = Util.strToDouble(String.format("%.1f", Util.strToDouble(list.get(i))).replace( ',', '.' ));
		}
		return values;
	}
	
	/**
	 * Same as arrayToDouble but keeps three decimals, so "0.3804" gives 0.380.
	 */
	private double[] arrayToDoublePoint3(ArrayList<String> list){
		
		double[] values = new double[list.size()];

		for( int i = 0 ; i < list.size() ; i++ ){ 
			
			values[i] = Util.strToDouble(String.format("%.3f", Util.strToDouble(list.get(i))).replace( ',', '.' ));
		}
		return values;
	}

	/**
	 * -1000 marks "not measured yet". Any positive value is returned from the cache, so the
	 * display is queried only once; a measured width of 0 would be queried again on every call.
	 */
	private int screenWidth = -1000;
	public int getScreenWidth(){
		
		if(screenWidth > 0){
			return screenWidth;
		}
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		screenWidth = displayMetrics.widthPixels;
		
		return screenWidth;
	}
	
}
