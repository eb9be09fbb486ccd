/*
 * Shows one user's sleep record for a chosen day, week or month by fetching it from the server and
 * drawing it on screen. The selected day lives in the static Year/Month/Day fields and calDay;
 * calWeek and calMonth track the week and month views, and m_strScreenState chooses among them.
 * Each resume sends both a summary request through GetSleepData and an event request through
 * GetSleepDataDetail. Day arrows send both requests, while week and month arrows send only the
 * summary; the handlers fill the time and ratio labels or paint a 24-hour dial bitmap. On a failed
 * or empty reply a toast is shown and, for today's day view, the copy cached from an earlier reply
 * for today is shown instead. Arrows are dimmed while a request is out, and todayChk re-enables
 * the Prev arrows and decides whether Next may move forward.
 */
package jalveno.sleep.main;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DateFomat;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.offline.OfflineSleepPrefer;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.sleep.ui.sleepdescription.SleepDescriptionActivity;
import jalveno.sleep.ui.sleepdetail.SleepDetailActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick serves the arrows, period buttons and popup
 * areas. Year, Month and Day are public static, so their values outlive an instance, and
 * goSleepDetail passes them on.
 */
public class SleepActivity extends BodykeyBaseActivity implements android.view.View.OnClickListener {
	private Context mContext;
	/**
	 * Month is kept 1-based here and in setDate, and onCreate builds the calendars from Month - 1.
	 * These three start at the current date when the class loads and are replaced in onCreate and
	 * setDate.
	 */
	public static int Year = Calendar.getInstance().get(Calendar.YEAR); 
	public static int Month = Calendar.getInstance().get(Calendar.MONTH) + 1;
	public static int Day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	TextView tvDeepTime, tvDeepRatio, tvShallowTime, tvShallowRatio, tvAwakeTime, tvAwakeRatio, tvTotalTime, tvTotalRatio, tvAverage, tvRatio;
	ImageButton btnPrev, btnNext, btnPrevPopup, btnNextPopup;
	Button btnSetDay, btnSetWeek, btnSetMonth, btnSetDayPopup, btnSetWeekPopup, btnSetMonthPopup;
	LinearLayout layoutPopup, layoutPopupTop, layoutPopupBottom;
	private TextView tvDatePopup, tvWeekPopup;
	
	/**
	 * The first three are compared with m_strScreenState and also sent as the summary request
	 * type. DETAIL is the type used for the event request.
	 */
	private final String DAY = "Day", WEEK = "Week", MONTH = "Month", DETAIL = "Detail";
	/**
	 * calDay follows day navigation, and calWeek and calMonth hold the period shown in the popup.
	 * calToday is read at construction and is the upper bound that SetDisplayWeek and
	 * SetDisplayMonth clamp to; nothing refreshes it later.
	 */
	private Calendar calDay = Calendar.getInstance(), calWeek = Calendar.getInstance(), calMonth = Calendar.getInstance(), calToday = Calendar.getInstance();

	private TextView txt_date;
	private TextView txt_year;
	private TextView txt_week;
    private TextView txt_day;
	/**
	 * m_strScreenState starts as Day, matching btnSetDay being selected in Initialize.
	 */
	private String m_strUID, m_strScreenState = "Day", today;
	
	private ImageView iv_connect;
	ScrollView scrollView;
	ImageView imgGraph;
	/**
	 * Filled by setWeekDay with the day-of-month numbers and weekday labels of the seven days in
	 * calWeek's week, Sunday first.
	 */
	private int[] arrWeekDay;
	private String[] arrWeek;
	private String inLabType;
	private RelativeLayout rlSleepDescIconOuter;
	private ImageView ivSleepDescIconImage;
	private TextView tvSleepDescIconText;
	private LinearLayout layoutBlock;
	private TextView tvConnectInBody;
	private TextView layoutDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        setContentView(R.layout.sleep_activity);

        ((TextView)findViewById(R.id.tv_common_ui_header_title)).setText(R.string.sleep);
        findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set before Initialize, which reads mContext for the watch-UI check and for the
        // description click.
        mContext = this;
        
        inLabType = NemoPreferManager.getInLabType(mContext);

        m_strUID = NemoPreferManager.getMyUID(this);

        Initialize();
		
		Intent intent = getIntent();
		// The Month extra is taken as 0-based like Calendar.MONTH and shifted to 1-based, so an
		// extra of 2 gives Month 3. Without extras the values come from calDay, which still holds
		// the current time.
		Year = intent.getIntExtra("Year", calDay.get(Calendar.YEAR));
		Month = intent.getIntExtra("Month", calDay.get(Calendar.MONTH)) + 1;
		Day = intent.getIntExtra("Day", calDay.get(Calendar.DAY_OF_MONTH));
		
		// All three calendars start at the chosen day; Month - 1 converts back to the 0-based
		// month that Calendar expects.
		CommonFc.setCalendar(calDay, Year, Month - 1, Day);
        CommonFc.setCalendar(calWeek, Year, Month - 1, Day);
        CommonFc.setCalendar(calMonth, Year, Month - 1, Day);
        
        // 进入睡眠首页的track
        try {
        	// Reports this screen by its class simple name. Any exception from tracking is only
        	// logged, so it cannot stop onCreate.
        	String strComponentName = getClass().getSimpleName().trim();
			sendActivityTrackEvent(strComponentName);
		}catch (Exception e) {
			Log.d("", "Exception");
		}
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, including right after onCreate: the header is set
        // first, then the summary request for the current state and the day's event request are
        // sent.
        SetDisplayDate();
		GetSleepData();
		GetSleepDataDetail();
		if (NemoPreferManager.getInBodyType(getBaseContext()).equals("InBodyWatch")) SetRegisterWatch();
    	super.onResume();
    }
    
    //Generate object and initialize
    private void Initialize() {
    	scrollView = (ScrollView) findViewById(R.id.scrollView);

    	tvDeepTime = (TextView) findViewById(R.id.tvDeepTime);
    	tvDeepRatio = (TextView) findViewById(R.id.tvDeepRatio);
    	tvShallowTime = (TextView) findViewById(R.id.tvShallowTime);
    	tvShallowRatio = (TextView) findViewById(R.id.tvShallowRatio);
    	tvAwakeTime = (TextView) findViewById(R.id.tvAwakeTime);
    	tvAwakeRatio = (TextView) findViewById(R.id.tvAwakeRatio);
    	tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
    	tvTotalRatio = (TextView) findViewById(R.id.tvTotalRatio);

		tvAverage = (TextView) findViewById(R.id.tvAverage);
		tvRatio = (TextView) findViewById(R.id.tvRatio);
			
		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(this);
		
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		// Next starts selected; todayChk later sets its selected, clickable and alpha state from
		// the selected day.
		btnNext.setSelected(true);
		
		btnPrevPopup = (ImageButton) findViewById(R.id.btnPrevPopup);
		btnNextPopup = (ImageButton) findViewById(R.id.btnNextPopup);
		// The popup Next starts selected; SetDisplayWeek and SetDisplayMonth reset it whenever a
		// period is shown.
		btnNextPopup.setSelected(true);
		
		btnSetDay = (Button) findViewById(R.id.btnSetDay);
		btnSetDay.setSelected(true);
		btnSetWeek = (Button) findViewById(R.id.btnSetWeek);
		btnSetMonth = (Button) findViewById(R.id.btnSetMonth);
		
		btnSetDayPopup = (Button) findViewById(R.id.btnSetDayPopup);
		btnSetWeekPopup = (Button) findViewById(R.id.btnSetWeekPopup);
		btnSetMonthPopup = (Button) findViewById(R.id.btnSetMonthPopup);
		
		layoutPopup = (LinearLayout)findViewById(R.id.layoutPopup);
		layoutPopupTop = (LinearLayout)findViewById(R.id.layoutPopupTop);
		// Tapping either area around the popup returns to the day view through onClick.
		layoutPopupTop.setOnClickListener(this);
		
		layoutPopupBottom = (LinearLayout)findViewById(R.id.layoutPopupBottom);
		layoutPopupBottom.setOnClickListener(this);
		
		imgGraph = (ImageView) findViewById(R.id.imgGraph);
		
		iv_connect = (ImageView) findViewById(R.id.iv_connect);

		//临时修改连接带颜色图片
		String strType = NemoPreferManager.getInBodyType(getBaseContext());
		// The band icon is used for a band, an empty type or null. The null test comes last, but
		// both equals calls are false for null, so that test is still reached.
		if("InBodyBand".equals(strType) || "".equals(strType) || strType==null ){
			iv_connect.setImageResource(R.drawable.btn_add_quick_band);
		}

		// Runs after the band check, so the watch icon wins when either the watch-UI flag is set
		// or the type is InBodyWatch.
		if(NemoPreferManager.getUseInBodyWatchUI(mContext)  || "InBodyWatch".equals(strType)){
			iv_connect.setImageResource(R.drawable.btn_add_quick_watch);
		}

		rlSleepDescIconOuter = (RelativeLayout) findViewById(R.id.sleep_desc_icon_outer);
		ivSleepDescIconImage = (ImageView) findViewById(R.id.btnResult);
		tvSleepDescIconText = (TextView) findViewById(R.id.sleep_desc_icon_text);

		layoutBlock = (LinearLayout) findViewById(R.id.layoutBlock);
		tvConnectInBody = (TextView) findViewById(R.id.tvConnectInBody);
		setConnectDeviceText();

		layoutDesc = (TextView) findViewById(R.id.layoutDesc);
		layoutDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,SleepDescriptionActivity.class);
				startActivity(intent);
			}
		});
		
		txt_date = (TextView) findViewById(R.id.txt_date);
        txt_year = (TextView) findViewById(R.id.txt_year);
        txt_week = (TextView) findViewById(R.id.txt_week);
        txt_day = (TextView) findViewById(R.id.txt_day);
        tvDatePopup = (TextView) findViewById(R.id.tvDatePopup);
		tvWeekPopup = (TextView) findViewById(R.id.tvWeekPopup);
	}

	/**
	 * 根据设备类型 设置头部 btn
	 */
	private void setConnectDeviceText() {
		// Only a non-empty type changes the label: InBodyBand gets the band text and any other
		// type gets the InLab text. An empty type leaves the layout's own text.
		String connectType = NemoPreferManager.getInBodyType(this);
		if(!connectType.isEmpty()) {
			String text = connectType.equals("InBodyBand")?getString(R.string.inBodyConnection):getString(R.string.homeConnectInLabBtn);
			tvConnectInBody.setText(text);
		}
	}

	@Override
	public void finish() {
		super.finish();
		
		overridePendingTransition(R.anim.end_enter,
				R.anim.end_exit);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackHome:
			finish();
			break;
			
			
		case R.id.btnPrevPopup:
		case R.id.btn_prev:
			// Both day arrows stay unclickable until a reply reaches todayChk, so repeated taps do
			// not move the day again while a request is out.
			if(m_strScreenState.equals(DAY)) {
				btnPrev.setClickable(false);
				btnNext.setClickable(false);
				btnPrev.setAlpha(0.5f);
				btnNext.setAlpha(0.5f);
				setDate(-1);
				GetSleepDataDetail();
			} else if(m_strScreenState.equals(WEEK)) {
				btnPrevPopup.setClickable(false);
				btnNextPopup.setClickable(false);
				btnPrevPopup.setAlpha(0.5f);
				btnNextPopup.setAlpha(0.5f);
				// Subtracting DAY_OF_WEEK (1 for Sunday, 7 for Saturday) lands on the Saturday
				// before calWeek's week: a Wednesday subtracts 4 and a Saturday subtracts 7.
				calWeek.add(Calendar.DAY_OF_MONTH, calWeek.get(Calendar.DAY_OF_WEEK) * -1);
				SetDisplayWeek();
			} else {
				btnPrevPopup.setClickable(false);
				btnNextPopup.setClickable(false);
				btnPrevPopup.setAlpha(0.5f);
				btnNextPopup.setAlpha(0.5f);
				// Subtracting the day of the month lands on the last day of the previous month.
				// For example, day 15 minus 15 is day 0, which Calendar rolls back to the prior
				// month's end.
				calMonth.add(Calendar.DAY_OF_MONTH, calMonth.get(Calendar.DAY_OF_MONTH) * -1);
				SetDisplayMonth();
			}
			GetSleepData();
			break;

		case R.id.btnNextPopup:
		case R.id.btn_next:
			if(m_strScreenState.equals(DAY)) {
				btnPrev.setClickable(false);
				btnNext.setClickable(false);
				btnPrev.setAlpha(0.5f);
				btnNext.setAlpha(0.5f);
				setDate(1);
				GetSleepDataDetail();
			} else if(m_strScreenState.equals(WEEK)) {
				btnPrevPopup.setClickable(false);
				btnNextPopup.setClickable(false);
				btnPrevPopup.setAlpha(0.5f);
				btnNextPopup.setAlpha(0.5f);
				// From the Saturday that SetDisplayWeek leaves behind, adding 7 reaches the next
				// week's Saturday. SetDisplayWeek clamps it to today when that week is the current
				// one.
				calWeek.add(Calendar.DAY_OF_MONTH, 7);
				SetDisplayWeek();
			} else {
				btnPrevPopup.setClickable(false);
				btnNextPopup.setClickable(false);
				btnPrevPopup.setAlpha(0.5f);
				btnNextPopup.setAlpha(0.5f);
				// After SetDisplayMonth, calMonth sits on its month's last day, so one more day is
				// the 1st of the next month. SetDisplayMonth then moves it to that month's end or
				// clamps it to today.
				calMonth.add(Calendar.DAY_OF_MONTH, 1);
				SetDisplayMonth();
			}
			GetSleepData();
			break;

		case R.id.layoutTotal:
			goSleepDetail();
			break;
			
		// Returning to the day view leaves Year, Month and Day untouched. The summary is therefore
		// refetched for the last day shown in day mode, not for the week or month that was
		// browsed.
		case R.id.btnSetDayPopup:
		case R.id.layoutPopupTop:
		case R.id.layoutPopupBottom:
			m_strScreenState = DAY;
			GetSleepData();
			layoutPopup.setVisibility(View.GONE);
			break;
			
		case R.id.btnSetWeekPopup:
		case R.id.btnSetWeek:
			// Re-selecting the active period does nothing, so no repeat request is sent.
			if (m_strScreenState.equals(WEEK))
				break;
			scrollView.setScrollY(0);
			// The week view always starts from the selected day, and SetDisplayWeek then snaps it
			// to that week's Saturday or to today.
			calWeek.setTime(calDay.getTime());
			btnSetWeekPopup.setSelected(true);
			btnSetMonthPopup.setSelected(false);
			m_strScreenState = WEEK;
			SetDisplayWeek();
			GetSleepData();
			layoutPopup.setVisibility(View.VISIBLE);
			break;
			
		case R.id.btnSetMonthPopup:
		case R.id.btnSetMonth:
			if (m_strScreenState.equals(MONTH))
				break;
			scrollView.setScrollY(0);
			// Coming from the day view, the month starts at the selected day. Coming from the week
			// view, it starts at whatever calWeek holds, which is a Saturday or today.
			if (m_strScreenState.equals(DAY))
				calMonth.setTime(calDay.getTime());
			else
				calMonth.setTime(calWeek.getTime());
			btnSetWeekPopup.setSelected(false);
			btnSetMonthPopup.setSelected(true);
			m_strScreenState = MONTH;
			SetDisplayMonth();
			GetSleepData();
			layoutPopup.setVisibility(View.VISIBLE);
			break;
		}
	}

	//打开睡眠详情界面
	private void goSleepDetail() {
		// Passes the 1-based Month under nMonth, together with the selected Year and Day.
		Intent intent = new Intent(this, SleepDetailActivity.class);
		intent.putExtra("nYear", Year);
		intent.putExtra("nMonth", Month);
		intent.putExtra("nDay", Day);
		startActivity(intent);
	}

	//Set Date
	private void setDate(int nDay) {
		// Calendar.add carries across month and year ends. Stepping back from the 1st gives the
		// previous month's last day, and from January also the previous year; the statics are then
		// re-read with Month made 1-based.
		calDay.add(Calendar.DAY_OF_MONTH, nDay);

		Year = calDay.get(Calendar.YEAR);
		Month = calDay.get(Calendar.MONTH) + 1;
		Day = calDay.get(Calendar.DAY_OF_MONTH);

		SetDisplayDate();
	}
	
	
	//该方法是用来设置头部的日期
	//Display date
	@SuppressLint("DefaultLocale") private void SetDisplayDate() {
		String strYYYYMMDD;
		// The selected day is rebuilt as a zero-padded yyyyMMdd string and parsed. The parsed
		// value is what gets formatted; the Calendar-built date remains only if parsing throws.
		strYYYYMMDD = String.format("%04d%02d%02d", Year, Month, Day);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		//初始化Calendar对象设置日期
		Calendar c = Calendar.getInstance();
		c.set(Year, Month, Day);
		Date date = c.getTime(); //实际选择的日期
		try {
			date = format.parse(strYYYYMMDD);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//获取当前系统当前语言
		String languageUse = NemoPreferManager.getLanguage(mContext);
		// The display locale comes from the app's stored language setting, so month and weekday
		// names follow it rather than the device locale.
		Locale currentLocale = new Locale(languageUse);
		
		SimpleDateFormat displayFormat = new SimpleDateFormat(DateFomat.getSleepMainDateFormat(mContext), currentLocale);
		String strDateTime = displayFormat.format(date);
		
		String point = "";
		// The selected day, in yyyy-MM-dd form, is checked against CommonFc.endDate, and
		// SetWeekLocal turns the result into the week label.
		String strToday = CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day));
		point = CommonFc.SetWeekLocal(this, strToday);
		
		txt_date.setText(strDateTime);
		txt_week.setText(point);
		// %4d pads the year with spaces, not zeros.
		txt_year.setText(String.format("%4d", Year));
    	txt_day.setVisibility(View.VISIBLE);
    	txt_day.setText(Util.getDayofWeek(mContext, Year, Month, Day));
	}

    //Set Week display
    private void SetDisplayWeek() {
          String strProgramTime;
          // The week label uses Locale.US and is formatted before calWeek is snapped below, so it
          // shows calWeek as navigation left it.
          SimpleDateFormat format = new SimpleDateFormat(DateFomat.getSleepMainWeekDateFormat(mContext), Locale.US);
          strProgramTime = format.format(calWeek.getTime());
          tvDatePopup.setText(strProgramTime);
          // The #WEEK# placeholder in the string resource is replaced by calWeek's week of the
          // month.
          tvWeekPopup.setText(getString(R.string.exercisePopupWeek).replace("#WEEK#", String.valueOf(calWeek.get(Calendar.WEEK_OF_MONTH))));

          // calSunday is 00:00:00 on the Sunday that starts today's week. DAY_OF_WEEK is 1 for
          // Sunday, so from a Wednesday (4) it steps back 3 days.
          Calendar calSunday = Calendar.getInstance();
          calSunday.setTime(calToday.getTime());
          calSunday.add(Calendar.DAY_OF_MONTH, (calToday.get(Calendar.DAY_OF_WEEK) - 1) * -1);
          calSunday.set(calSunday.get(Calendar.YEAR), calSunday.get(Calendar.MONTH), calSunday.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
          // A week before the current one is snapped to its Saturday (7 minus DAY_OF_WEEK, so a
          // Wednesday moves 3 days on), and Next stays usable. The current week is clamped to
          // today and Next is disabled, which is how forward navigation stops.
          if (calWeek.before(calSunday)) {
                calWeek.add(Calendar.DAY_OF_MONTH, 7 - calWeek.get(Calendar.DAY_OF_WEEK));
                btnNextPopup.setClickable(true);
                btnNextPopup.setSelected(false);
                btnNextPopup.setAlpha(1.0f);
          } else {
                calWeek.setTime(calToday.getTime());
                btnNextPopup.setClickable(false);
                btnNextPopup.setSelected(true);
                btnNextPopup.setAlpha(0.5f);
          }
    }

    //Set month display
    private void SetDisplayMonth() {
    	String strProgramTime;
    	SimpleDateFormat format = new SimpleDateFormat(DateFomat.getSleepMainMonthDateFormat(mContext), Locale.US);
        strProgramTime = format.format(calMonth.getTime());
        tvDatePopup.setText(strProgramTime);
        tvWeekPopup.setText("");
        
        // calFirstDay is 00:00:00 on the 1st of today's month; the set call fixes the day to 1 by
        // itself, whatever the add produced.
        Calendar calFirstDay = Calendar.getInstance();
    	calFirstDay.setTime(calToday.getTime());
    	calFirstDay.add(Calendar.DAY_OF_MONTH, (calToday.get(Calendar.DAY_OF_MONTH) - 1) * -1);
    	calFirstDay.set(calFirstDay.get(Calendar.YEAR), calFirstDay.get(Calendar.MONTH), 1, 0, 0, 0);
    	// An earlier month moves calMonth to its last day through getActualMaximum (28 to 31,
    	// depending on the month) and keeps Next usable. The current month is clamped to today and
    	// Next is disabled.
    	if (calMonth.before(calFirstDay)) {
    		calMonth.set(calMonth.get(Calendar.YEAR),  calMonth.get(Calendar.MONTH), calMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
    		btnNextPopup.setClickable(true);
    		btnNextPopup.setSelected(false);
    		btnNextPopup.setAlpha(1.0f);
    	} else {
    		calMonth.setTime(calToday.getTime());
    		btnNextPopup.setClickable(false);
    		btnNextPopup.setSelected(true);
    		btnNextPopup.setAlpha(0.5f);
    	}
    }
    
    private void GetSleepData() {
    	
		String strSelectedDay;
		int nYear = Year;
		int nMonth = Month;
		int nDay = Day;
		// The state is captured so that the reply's caching test uses the state at request time,
		// even if the user switches views before the reply arrives.
		final String fScreenState = m_strScreenState;
		// The day view asks for Year/Month/Day. The week and month views ask for the date in
		// calWeek or calMonth, which after SetDisplayWeek or SetDisplayMonth is a period end or
		// today.
		if (fScreenState.equals(WEEK)) {
			nYear = calWeek.get(Calendar.YEAR);
			nMonth = calWeek.get(Calendar.MONTH) + 1;
			nDay = calWeek.get(Calendar.DAY_OF_MONTH);
		} else if (fScreenState.equals(MONTH)) {
			nYear = calMonth.get(Calendar.YEAR);
			nMonth = calMonth.get(Calendar.MONTH) + 1;
			nDay = calMonth.get(Calendar.DAY_OF_MONTH);
		}
		strSelectedDay = String.valueOf(nYear) + String.format("%02d", nMonth) + String.format("%02d", nDay);
		// Today's yyyyMMdd, compared with the requested date to decide whether a reply may be
		// cached.
		final String todayDay = Util.getTodayYYYY() + Util.getTodayMM() + Util.getTodayDD();
		
    	// 로컬에 저장된 json이 있을때
    	JSONArray jsonArray = OfflineSleepPrefer.getSleepInfoContentByJSONArray(this);
    	OfflineSleepPrefer.isSleepInfoContentUpdate(this);
    	if (strSelectedDay.equals(todayDay) && !fScreenState.equals(WEEK) && !fScreenState.equals(MONTH) && jsonArray != null && !"".equals(jsonArray)) {
    		jsonArray.toString().length();
    	}
			// The request is sent on every call; a cached summary is shown only from
			// GetSleepDataFail. The loading dialog opens only when g_pd is null.
			if (g_pd == null) CommonFc.loadingDialogOpen(this);
			JSONObject reqJson = new JSONObject();
			try {
				reqJson.putOpt("uid", m_strUID);
				reqJson.putOpt("date", String.format("%4d%02d%02d", nYear, nMonth, nDay));
				// The type is the current state name, so the server gets Day, Week or Month, and
				// setSleepDataToScreen reads different fields for each.
				reqJson.putOpt("type", m_strScreenState);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The Handler is created on the calling UI thread, so handleMessage runs there and may
			// touch views. This handler closes the dialog before parsing the reply.
			InbodyMainUrl.GetSleepData(mContext, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					CommonFc.loadingDialogClose();
					InbodyResponseCode result = (InbodyResponseCode) msg.obj;
					// A failed reply and a reply that is not a JSON array both end in
					// GetSleepDataFail and then todayChk, the same ending as an empty array.
					if (result.isSuccess()) {
						StringBuilder strResponese = (StringBuilder) result.getData();
						OnScreenLog.log((Activity) mContext, "responese = " + strResponese.toString());
						try {
							JSONArray jArray = new JSONArray(strResponese.toString());
							GetSleepDataSuccess(jArray, strSelectedDay, todayDay, fScreenState, WEEK, MONTH);
						} catch (JSONException e) {
							e.printStackTrace();
							GetSleepDataFail();
							todayChk();
						}
					} else {
						OnScreenLog.log((Activity) mContext, "responese = " + result.getErrorMsg());
						GetSleepDataFail();
						todayChk();
					}
				}
			}, reqJson);
	}
    
    /**
     * Only a non-empty array is shown; an empty one is treated like a network failure. The cache
     * is written only for today's day view, and todayChk runs in all three outcomes.
     */
    private void GetSleepDataSuccess(JSONArray jArray, String selectedDay, String todayDay, String fScreenState, String SCREEN_STATE_WEEK, String SCREEN_STATE_MONTH) {
		if (jArray != null && jArray.length() > 0) {
			setSleepDataToScreen(jArray);
			// 只缓存今天的日数据
			if (selectedDay.equals(todayDay) && !fScreenState.equals(SCREEN_STATE_WEEK) && !fScreenState.equals(SCREEN_STATE_MONTH)) {
				OfflineSleepPrefer.setSleepInfoContent(mContext, jArray.toString());
				// Clears the flag that callSleepData raises, once the fresh copy is stored.
				OfflineSleepPrefer.setSleepInfoContentUpdate_false(mContext);
			}
		} else {
			GetSleepDataFail();
		}
		todayChk();
	}
    
	/**
	 * Any JSONException, such as a missing key, stops rendering at that point through the outer
	 * catch and leaves labels already set as they are.
	 */
	private void setSleepDataToScreen(JSONArray jArray) {
		try {
			if (jArray.length() > 0) {

				// Day replies are read from the first object only. SleepTime feeds the deep-sleep
				// row, AwakeTime the shallow row and NonSleepTime the awake row, and the ratio
				// keys follow the same order.
				if (DAY.equals(m_strScreenState)) {
					JSONObject jObject = jArray.getJSONObject(0);

					String strValue;
					int nSleepMin;
					strValue = jObject.getString("SleepTime");
					if (strValue != null && !strValue.isEmpty())
						try {
							// Text that does not parse, including the "null" that getString
							// returns for a JSON null, falls back to 0 minutes.
							nSleepMin = Integer.parseInt(strValue);
						} catch (Exception e) {nSleepMin = 0; e.printStackTrace();}
					else
						nSleepMin = 0;

					strValue = jObject.getString("AwakeTime");
					int nAwakeMin;
					if (strValue != null && !strValue.isEmpty())
						try {
							nAwakeMin = Integer.parseInt(strValue);
						} catch (Exception e) {nAwakeMin = 0; e.printStackTrace();}
					else
						nAwakeMin = 0;

					strValue = jObject.getString("NonSleepTime");
					int nLightMin;
					if (strValue != null && !strValue.isEmpty())
						try {
							nLightMin = Integer.parseInt(strValue);
						} catch (Exception e) {nLightMin = 0; e.printStackTrace();}
					else
						nLightMin = 0;

					strValue = jObject.getString("TotalTime");
					int nTotalMin;
					if (strValue != null && !strValue.isEmpty())
						try {
							nTotalMin = Integer.parseInt(strValue);
						} catch (Exception e) {nTotalMin = 0; e.printStackTrace();}
					else
						nTotalMin = 0;

					String strDeepRatio = jObject.getString("SleepRatio");
					// A ratio of 0, a JSON null or an empty string is shown as a dash placeholder.
					if (strDeepRatio.equals("0") || strDeepRatio.equals("null") || strDeepRatio.isEmpty())
						strDeepRatio = "- ";
					String strShallowRatio = jObject.getString("AwakeRatio");
					if (strShallowRatio.equals("0") || strShallowRatio.equals("null") || strShallowRatio.isEmpty())
						strShallowRatio = "- ";
					String strAwakeRatio = jObject.getString("NonSleepRatio");
					if (strAwakeRatio.equals("0") || strAwakeRatio.equals("null") || strAwakeRatio.isEmpty())
						strAwakeRatio = "- ";
					
					String strDeepSleep = mContext.getString(R.string.sleepDeepSleep);
					String strShallowSleep = mContext.getString(R.string.sleepShallowSleep);
					String strAwake = mContext.getString(R.string.sleepAwake);
					String strTotal = mContext.getString(R.string.sleepTotal);
					tvDeepTime.setText(strDeepSleep + " " + Util.SetTimesFromMin_s(mContext, nSleepMin));
					tvShallowTime.setText(strShallowSleep + " " + Util.SetTimesFromMin_s(mContext, nAwakeMin));
					tvAwakeTime.setText(strAwake + " " + Util.SetTimesFromMin_s(mContext, nLightMin));
					tvTotalTime.setText(strTotal + " " + Util.SetTimesFromMin_s(mContext, nTotalMin));
					// When all four minute values are 0, the formatted times are replaced by
					// dashes with the minute unit.
					if (nSleepMin == 0 && nAwakeMin == 0 && nLightMin == 0 && nTotalMin == 0) {
						tvDeepTime.setText(strDeepSleep + " -" + getString(R.string.sleepMin_s));
						tvShallowTime.setText(strShallowSleep + " -" + getString(R.string.sleepMin_s));
						tvAwakeTime.setText(strAwake + " -" + getString(R.string.sleepMin_s));
						tvTotalTime.setText(strTotal + " -" + getString(R.string.sleepMin_s));
					}
					tvDeepRatio.setText(strDeepRatio + "%");
					tvShallowRatio.setText(strShallowRatio + "%");
					tvAwakeRatio.setText(strAwakeRatio + "%");
					// The total ratio shows 100% whenever the deep ratio is real, and shows a dash
					// only when the deep ratio fell back to the placeholder.
					if (strDeepRatio.equals("- "))
						tvTotalRatio.setText("- %");
					else
						tvTotalRatio.setText("100%");
					
				} else if (m_strScreenState.equals(WEEK)) {
					JSONObject jObject = jArray.getJSONObject(0);
					// Result "0" in the first object means there is no week data, so the averages
					// show dashes.
					if (jObject.getString("Result").equals("0")) {
						tvAverage.setText("-- : --");
						tvRatio.setText("- %");
					} else {
						String strSleepTimeAvg = jObject.getString("SleepTimeAvg");
						String strSleepRatioAvg = jObject.getString("SleepRatioAvg");
						int nAvgSleepTime;
						try {
							nAvgSleepTime = Integer.parseInt(strSleepTimeAvg);
						} catch (Exception e) {nAvgSleepTime = 0; e.printStackTrace();}
						// SleepTimeAvg is in minutes: 455 becomes "07 : 35", and an average of 0
						// shows as dashes.
						int nHour = nAvgSleepTime / 60;
						int nMin = nAvgSleepTime % 60;
						String strAvgSleepTime = String.format("%02d : %02d", nHour, nMin);
						if ("00 : 00".equals(strAvgSleepTime)) strAvgSleepTime = "-- : --";
						tvAverage.setText(strAvgSleepTime);
						tvRatio.setText(strSleepRatioAvg + "%");
					}
					String s1 = "";
					String s2 = "";
					String s3 = "";
					String ticks = "";
					
					String strSleepTime = "";
					int nMaxMin = 10 * 60;
					for (int i = 0; i < jArray.length(); i++) {
						jObject = jArray.getJSONObject(i);
						if (s1.equals(""))
							s1 = "s1=[['0',0],";
						if (s2.equals(""))
							s2 = "highlight=['',";
						if (s3.equals(""))
							s3 = "labels=[0,";
						if (jObject.getString("SleepTime").equals("null") || jObject.getString("SleepTime").equals("0"))
							continue;
						int nSleepMin;
						try {
							nSleepMin = Integer.valueOf(jObject.getString("TotalTime"));
						} catch (Exception e) {nSleepMin = 0; e.printStackTrace();}

						if (nSleepMin > nMaxMin) nMaxMin = nSleepMin;
						if (nSleepMin < 1) {
							s3 += "'',";
						} else {
							int nHour = nSleepMin / 60;
							int nMin = nSleepMin - (nHour * 60);
							strSleepTime = nHour + ":" + nMin;
							s3 += "'" + strSleepTime + "',";
						}
						s1 += "['" + (i + 1 + 1) + "'," + nSleepMin + "],";
						if (!btnNextPopup.isClickable() && jObject.getString("Day") != "" && jObject.getString("Day").equals(String.format("%02d", calToday.get(Calendar.DAY_OF_MONTH)))) {
							s2 += "'#74B71B',";
						} else {
							s2 += "'',";
						}
					}
					
					if (!s1.equals(""))
						s1 += "];";
					
					if (!s2.equals(""))
						s2 += "];";
					
					if (!s3.equals(""))
						s3 += "];";

					int nInterval = 0;
					try {
						nInterval = (int)(nMaxMin * 1.2);
						if(nInterval % 300 > 0) nInterval = 300- nInterval % 300 + nInterval;
					} catch (Exception e) {nInterval = 600; e.printStackTrace();}

					setWeekDay();
					ticks = "['','" + String.valueOf(arrWeekDay[0]) + arrWeek[0] + "','" + String.valueOf(arrWeekDay[1]) + arrWeek[1] + "','"
							+ String.valueOf(arrWeekDay[2]) + arrWeek[2] + "','" + String.valueOf(arrWeekDay[3]) + arrWeek[3] + "','" + String.valueOf(arrWeekDay[4])
							+ arrWeek[4] + "','" + String.valueOf(arrWeekDay[5]) + arrWeek[5] + "','" + String.valueOf(arrWeekDay[6]) + arrWeek[6] + "']";

				} else if (m_strScreenState.equals(MONTH)) {
					JSONObject jObject = jArray.getJSONObject(0);
					if (jObject.getString("Result").equals("0")) {
						tvAverage.setText("-- : --");
						tvRatio.setText("- %");
					} else {
						String strSleepTimeAvg = jObject.getString("SleepTimeAvg");
						String strSleepRatioAvg = jObject.getString("SleepRatioAvg");
						int nAvgSleepTime = 0;
						try {
							nAvgSleepTime = Integer.parseInt(strSleepTimeAvg);
						} catch (Exception e) {e.printStackTrace();}
						// Unlike the week view there is no dash fallback here, so an average of 0,
						// or text that does not parse, shows as "00 : 00".
						tvAverage.setText(String.format("%02d : %02d", nAvgSleepTime / 60, nAvgSleepTime % 60));
						tvRatio.setText(strSleepRatioAvg + "%");
					}
					String s1 = "";
					String s2 = "";
					String ticks = "";
					int nMaxMin = 10 * 60, nSleepMin;
					for (int i = 0; i < jArray.length(); i++) {
						jObject = jArray.getJSONObject(i);
						if (s1.equals("")) {
							s1 += "s1=[['0',0],['0',0],['0',0],['0',0],['0',0],['0',0],";
						}
						if (s2.equals("")) {
							s2 += "highlight=['','','','','','',";
						}
						if (jObject.getString("SleepTime").equals("null") || jObject.getString("SleepTime").equals("0"))
							continue;

						try {
							nSleepMin = Integer.valueOf(jObject.getString("TotalTime"));
						} catch (Exception e) {nSleepMin = 0; e.printStackTrace();}

						if (nSleepMin > nMaxMin)
							nMaxMin = nSleepMin;
						s1 += "['" + (i + 1 + 6) + "'," + (nSleepMin) + "],";
						if (!btnNextPopup.isClickable() && jObject.getString("Day") != ""
								&& jObject.getString("Day").equals(String.format("%02d", calToday.get(Calendar.DAY_OF_MONTH)))) {
							s2 += "'#74B71B',";
						} else {
							s2 += "'',";
						}
					}
					if (!s1.equals(""))
						s1 += "];";
					if (!s2.equals(""))
						s2 += "];";

					ticks = "['','','','','','','1','','','','','','','8','','','','','','','15','','','','','','','22','','','','','','','29','','(" + mContext.getString(R.string.sports_day) + ")','','',]";

				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
  //网络请求失败时的处理
  	private void GetSleepDataFail() {
  		// The toast appears on every failure path, including an empty reply passed on by
  		// GetSleepDataSuccess.
  		Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
  		try {
  			// The cache for today's day view is shown only when today's day view was requested.
  			// A missing cache throws and is only logged.
  			if (DAY.equals(m_strScreenState) && isTodaySelected()) {
  				JSONArray jArray = new JSONArray(OfflineSleepPrefer.getSleepInfoContent(this));
  				setSleepDataToScreen(jArray);
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
  	
    private void GetSleepDataDetail() {
    	// The event request always uses the day in Year/Month/Day, whatever view is active, so
    	// week and month browsing leaves the dial on that day.
    	String strSelectedDay = String.valueOf(Year);
    	strSelectedDay += String.format("%02d", Month);
    	strSelectedDay += String.format("%02d", Day);

		// A page-view event with the yyyy-MM-dd day is tracked on every call, including each
		// day-arrow step and each resume.
		AppTracking.track(mContext, "睡眠", "页面浏览", "内容", Year + "-" + String.format("%02d", Month) + "-" + String.format("%02d", Day));

    	final String selectedDay = strSelectedDay;
    	final String todayDay = Util.getTodayYYYY() + Util.getTodayMM() + Util.getTodayDD();
		final String fScreenState = m_strScreenState;
		final String SCREEN_STATE_WEEK = WEEK;
		final String SCREEN_STATE_MONTH = MONTH;

    	// 로컬에 저장된 json이 있을때
		JSONArray jsonArray = OfflineSleepPrefer.getSleepGraphContentByJSONArray(this);
		OfflineSleepPrefer.isSleepGraphContentUpdate(this);
    	if (selectedDay.equals(todayDay) && !fScreenState.equals(SCREEN_STATE_WEEK) && !fScreenState.equals(SCREEN_STATE_MONTH) && jsonArray != null && !"".equals(jsonArray)) {
			jsonArray.toString().length();
		}
    		// Sent on every call, like the summary request; the cached graph is drawn only from
    		// GetSleepDataDetailFail.
    		if (g_pd == null) CommonFc.loadingDialogOpen(this);
    		
    		JSONObject reqJson = new JSONObject();
    		try {
    			reqJson.putOpt("uid", m_strUID);
    			reqJson.putOpt("date", String.format("%4d%02d%02d", Year, Month, Day));
    			reqJson.putOpt("type", DETAIL);
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		
    		// Unlike GetSleepData, this handler closes the loading dialog only after the reply has
    		// been drawn or the failure path has run.
    		InbodyMainUrl.GetSleepData(mContext, new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				InbodyResponseCode result = (InbodyResponseCode) msg.obj;
    				if(result.isSuccess()) {
    					StringBuilder strResponese = (StringBuilder) result.getData();
    					OnScreenLog.log((Activity) mContext, "responese = " + strResponese.toString());
    					try {
    						JSONArray jArray = new JSONArray(strResponese.toString());
    						GetSleepDataDetailSuccess(jArray, selectedDay, todayDay, fScreenState, SCREEN_STATE_WEEK, SCREEN_STATE_MONTH);
    					} catch (JSONException e) {
    						e.printStackTrace();
    						GetSleepDataDetailFail();
    						todayChk();
    					}
    				} else {
    					OnScreenLog.log((Activity) mContext, "responese = " + result.getErrorMsg());
    					GetSleepDataDetailFail();
    					todayChk();
    				}
    				CommonFc.loadingDialogClose();
    			}
    		}, reqJson);
    }
    
    //睡眠详情网络请求成功时的数据的处理
    private void GetSleepDataDetailSuccess(JSONArray jArray, String selectedDay, String todayDay, String fScreenState, String SCREEN_STATE_WEEK, String SCREEN_STATE_MONTH) {
		// A non-empty reply is drawn. The cache is written only when the request was for today in
		// the day view, as captured in fScreenState at request time.
		if (jArray != null && jArray.length() > 0) {

			drawSleepData(jArray);
			// 只缓存今天的日数据
			if(selectedDay.equals(todayDay) && !fScreenState.equals(SCREEN_STATE_WEEK) && !fScreenState.equals(SCREEN_STATE_MONTH)){
				OfflineSleepPrefer.setSleepGraphContent(mContext, jArray.toString());
				OfflineSleepPrefer.setSleepGraphContentUpdate_false(mContext);
			}
		} else {
			GetSleepDataDetailFail();
		}
		todayChk();
    }
    
    //网络请求失败时的处理
    private void GetSleepDataDetailFail() {
		// Only a JSONException from reading the cached text is caught here.
		toastLong(R.string.common_network_wrong);

		try {
			// Today's cached graph is drawn only when today was requested.
			if (isTodaySelected()) {
				JSONArray jArray = new JSONArray(OfflineSleepPrefer.getSleepGraphContent(mContext));
				drawSleepData(jArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//在转盘上绘制出睡眠详细信息
    protected void drawSleepData(JSONArray jArray) {
        try {
            // inScaled false keeps the background at its pixel size, so the fixed centre and
            // radius below land on the same pixels regardless of screen density.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;  // 禁止缩放
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_graph_sleep, options);

            // Decoded resources are immutable, so the background is copied into a new ARGB_8888
            // bitmap that the canvas can draw on.
            Bitmap mBitmapResult = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mBitmapResult);
            mCanvas.drawBitmap(mBitmap, null, new Rect(0, 0, mBitmapResult.getWidth(), mBitmapResult.getHeight()), null);

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(getResources().getColor(R.color.inbody_red));
            for (int i = 0; i < jArray.length(); i++) {
                  JSONObject jOb = jArray.getJSONObject(i);
                  // Events are read in order, and drawing stops at the first object with Result
                  // "0"; events before it stay drawn.
                  if (jOb.getString("Result").equals("0")) {
                        break;
                  } else {
                        // EventDurationTime has the form "HH:MM~HH:MM". For 23:30~01:15 the start
                        // step is 5640 and the duration is 420 steps (105 minutes at 4 steps
                        // each).
                        String strSleep = jOb.getString("EventDurationTime");
                        String[] strStart = strSleep.split("~")[0].split(":");
                        String[] strEnd = strSleep.split("~")[1].split(":");
                        int nRecordTime = calcDuration(strStart, strEnd);

                        int nStartAngle = calcStartRadian(strStart);
                        int nRadian = nStartAngle;

                        // 계산된 수만큼 선이 그려진다
                        for (int j = nStartAngle; j < nStartAngle + nRecordTime; j++) {
                              // The colour depends only on the event type: Sleep uses the deep
                              // colour, Awake the light colour and anything else the awake colour.
                              String strEventType = jOb.getString("EventType");
                              if (strEventType.equals("Sleep")) {
                                    mPaint.setColor(getResources().getColor(R.color.sleep_deep));
                              } else if (strEventType.equals("Awake")) {
                                    mPaint.setColor(getResources().getColor(R.color.sleep_light));
                              } else {
                                    mPaint.setColor(getResources().getColor(R.color.sleep_awake));
                              }

                              nRadian = j + 4340;
                              // 5760 steps make a full circle; the 4340 offset rotates the start position
                              double dRadian = nRadian * 2 * Math.PI / 5760.0;
                              // Lines run from the fixed centre (301, 311) out to radius 240.
                              // Because canvas y grows downward, increasing steps sweep clockwise.
                              double x = Math.cos(dRadian) * (240 + 0);
                              double y = Math.sin(dRadian) * (240 + 0);
                              mCanvas.drawLine(300 + 1, 310 + 1, (300 + 1) + Float.parseFloat(String.valueOf(x)), (310 + 1) + Float.parseFloat(String.valueOf(y)), mPaint);
                        }
                  }
            }

            imgGraph.setImageBitmap(mBitmapResult);
      } catch (Exception e) {
            // Any failure, such as a malformed time string or a missing key, shows the exception
            // text in an alert and leaves imgGraph unchanged.
            CommonFc.noticeAlert(SleepActivity.this, e.toString());
      }
	}
    
    private int calcStartRadian(String[] strStart) {
		int nStepsPerMinute = 4;
		// Four steps per minute: 07:30 is 450 minutes, or step 1800, and a full day of 1440
		// minutes is the 5760 steps of one turn.
		int nStartRadian = (Integer.parseInt(strStart[0]) * 60 + Integer.parseInt(strStart[1])) * nStepsPerMinute;
		return nStartRadian;
	}
    
    private int calcDuration(String[] strStart, String[] strEnd) {
		int nStartHour = Integer.parseInt(strStart[0]);
		int nStartMin = Integer.parseInt(strStart[1]);
		int nEndHour = Integer.parseInt(strEnd[0]);
		int nEndMin = Integer.parseInt(strEnd[1]);
		// A day is added only when the end hour is smaller than the start hour. For 22:50~23:10
		// this gives 1 hour, plus 10 minus 50, for 20 minutes, or 80 steps. An end minute earlier
		// than the start minute within the same hour gives a negative count.
		int nDuration = nEndHour - nStartHour;
		if (nEndHour < nStartHour)
			nDuration += 24;
		nDuration *= 60;
		nDuration += nEndMin - nStartMin;
		nDuration *= 4;
		return nDuration;
	}

    /** Whether the selected day is today; only then does today's cache stand in for a failed request. */
    private boolean isTodaySelected() {
		return String.format("%04d%02d%02d", Year, Month, Day).equals(Util.getTodayYYYY() + Util.getTodayMM() + Util.getTodayDD());
	}

    private void todayChk() {
		// Both Prev arrows are always re-enabled here after a response.
		btnPrev.setClickable(true);
		btnPrev.setAlpha(1.0f);
		btnPrevPopup.setClickable(true);
		btnPrevPopup.setAlpha(1.0f);
		try {
			// Next is disabled only when CommonFc.diffOfDate reports exactly 1 between endDate and
			// the selected day. If that call throws, btnNext keeps whatever state the arrow press
			// left.
			String endDate = CommonFc.endDate();
			String selectDate = String.format("%4d-%02d-%02d", Year, Month, Day);
			long diffOfDay = CommonFc.diffOfDate(endDate, selectDate);

			if (diffOfDay == 1) {
				btnNext.setSelected(true);
				btnNext.setClickable(false);
				btnNext.setAlpha(0.5f);
			} else {
				btnNext.setSelected(false);
				btnNext.setClickable(true);
				btnNext.setAlpha(1.0f);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void setWeekDay() {
    	// This local calDay hides the field, so the selected day is not moved.
    	Calendar calDay = Calendar.getInstance();
     	calDay.setTime(calWeek.getTime());
    	int i = 0;
    	
    	arrWeekDay = new int[7];
    	arrWeek = new String[7];

    	arrWeek[0] = "(" + getString(R.string.sun) + ")";
    	arrWeek[1] = "(" + getString(R.string.mon) + ")";
    	arrWeek[2] = "(" + getString(R.string.tue) + ")";
    	arrWeek[3] = "(" + getString(R.string.wed) + ")";
    	arrWeek[4] = "(" + getString(R.string.thu) + ")";
    	arrWeek[5] = "(" + getString(R.string.fri) + ")";
    	arrWeek[6] = "(" + getString(R.string.sat) + ")";

    	// Stepping back DAY_OF_WEEK days lands on the previous Saturday, so the seven +1 steps
    	// cover Sunday to Saturday of calWeek's week.
    	calDay.add(Calendar.DAY_OF_MONTH, calDay.get(Calendar.DAY_OF_WEEK) * -1);
    	for (i = 0; i < 7; i++) {
    		calDay.add(Calendar.DAY_OF_MONTH, 1);
    		arrWeekDay[i] = calDay.get(Calendar.DAY_OF_MONTH);
            // Each label gets an HTML line break and spaces, and the day equal to calToday also
            // gets the today text.
            arrWeek[i] += "<br>&nbsp;&nbsp;";
            if (calToday.get(Calendar.YEAR) == calDay.get(Calendar.YEAR)
                    && calToday.get(Calendar.MONTH) == calDay.get(Calendar.MONTH)
                    && calToday.get(Calendar.DAY_OF_MONTH) == calDay.get(Calendar.DAY_OF_MONTH)) {
                  arrWeek[i] += getString(R.string.today);
            }
    	}
    }

	public void onClickConnectDeviceForGetSleepData(View v) {
		BodykeyChallengeApp.MainData.setNeedChange(true);
		// After the main data is flagged for change, the method returns early when
		// CommonFc.isSettingDevice reports false.
		if (!CommonFc.isSettingDevice(mContext))
			return;
		DEVICE_NAME = "InLabActive";
		OfflineHomePrefer.setHomeDashboardUpdate_true(this);
		BodykeyChallengeApp.MainData.setNeedChange(true);

		String strInLabType = NemoPreferManager.getInLabType(mContext);
		// The stored InLab type sets the inherited newInLab and SubName. InLab gives false with an
		// empty name, InLab2 and InLab3 give true with their own name, and anything else, null
		// included, is treated as InBodyBand.
		if ("InLab".equals(strInLabType)) {
			newInLab = false;
			SubName = "";
		} else if ("InLab2".equals(strInLabType)) {
			newInLab = true;
			SubName = "InLab2";
		} else if ("InLab3".equals(strInLabType)) {
			newInLab = true;
			SubName = "InLab3";
		} else {
			newInLab = true;
			SubName = "InBodyBand";
		}
		// The sync click is logged to the server first, and then sendMessage is called with
		// "Sleep".
		setAppDebugLog("Band Data Sync", "Click Data Sync ON Sleep Main");
		sendMessage("Sleep", "");
	}

	@Override
	public void callSleepData(boolean shouldRefresh) {
		// Both cache-update flags are raised before the two requests are sent again. The stored
		// copies stay marked stale until a fresh reply for today's day view clears them.
		OfflineSleepPrefer.setSleepInfoContentUpdate_true(this);
		OfflineSleepPrefer.setSleepGraphContentUpdate_true(this);
		GetSleepDataDetail();
		GetSleepData();
	}

	private void setAppDebugLog(final String strAction, final String strNote) {
		final String strAppVersion = getAppVersionName(this);
		final String strDeviceName = getDeviceName();
		final String DeviceModel = android.os.Build.MODEL;
		final String DeviceVersion = android.os.Build.VERSION.RELEASE;
		
		// The payload carries the UID, a combined device description, the app version, and the
		// given action and note; the reply is only logged.
		JSONObject reqJson = new JSONObject();
    	try {
    		reqJson.putOpt("UID", NemoPreferManager.getMyUID(this));
    		reqJson.putOpt("OS", "DeviceName : " + strDeviceName + ", DeviceModel : " + DeviceModel + ", DeviceVersion : " + DeviceVersion);
    		reqJson.putOpt("AppVersion", strAppVersion);
    		reqJson.putOpt("ActionName", strAction);
    		reqJson.putOpt("Note", strNote);

		} catch (JSONException e) {
			e.printStackTrace();
		}
    	CommonFc.log("setAppDebugLog : REQ_MSG = " + reqJson.toString());
		InbodyMainUrl.SetAppDebugLog(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				InbodyResponseCode result = (InbodyResponseCode) msg.obj;
				if (result.isSuccess()) {
					StringBuilder strResponese = (StringBuilder) result.getData();
					CommonFc.log("SetSleepDataPost : responese = " + strResponese.toString());
				} else {
					CommonFc.log("SetSleepDataPost : responese = " + result.getErrorMsg());
				}
			}
		}, reqJson);        
    }
	
	private String getAppVersionName(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            // 通过asctivity的包名（当前包名）来获取到当前应用程序的信息。
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty version string instead of an exception.
            return "";
        }
    }
	
	private String getDeviceName() {
	    String manufacturer = android.os.Build.MANUFACTURER;
	    String model = android.os.Build.MODEL;
	    // The manufacturer is prefixed only when the model does not already start with it
	    // (case-sensitive). With manufacturer M, model "M 10" gives "M 10", and model "10" also
	    // gives "M 10".
	    if (model.startsWith(manufacturer)) {
	        return model;
	    } else {
	        return manufacturer + " " + model;
	    }
	}
}
