/*
 * Shows one day of a one-to-one challenge: two member panels, each with avatar, nickname, calories
 * and a figure chosen by the ranking type. onCreateView binds the views and calls init(), which
 * builds the calendars from the record, start and end dates, fills the panels from the assigned
 * data, sets the result badge from finishType, and then asks the server for that day. The day
 * buttons move calCurrent by one day, refresh the labels and button states through
 * setMonthDayWeek, and request again, and the response handler redraws both panels. Year, Month
 * and Day mirror calCurrent and form the request date, so they must be refreshed after every
 * calendar change.
 */
package jalveno.challenge.ui.onetoone;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.DateFomat;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fragment recreation by the system goes through the empty constructor, so mPosition, data and
 * finishType are lost then. The caller assigns data before onCreateView, because init() reads
 * it at once; without it onCreateView builds nothing.
 */
@SuppressLint("ValidFragment")
public class OneToOne_Play_Pager_A_View extends BaseFragment {
	public BaseActivity mBaseActivity;
	private View _view;
	public ChallengeInfoVO data;
	/**
	 * Result badge selector: 0 and 1 show the winner image, 2 shows the lose image, and the
	 * default -1 or any other value hides the badge.
	 */
	public int finishType = -1;

	private TextView 	tvNickName, tvNickName2, tvCaloriesBurnt,
						tvCaloriesBurnt2, tvStepsInTotal, tvStepsInTotal2, txt_year,
						txt_week, txt_date, txt_day, tvBodyFatLost, tvBodyFatLost2, tvKcal,
						tvCriteriaType;
	private ImageButton btn_prev, btn_next;
	private ImageViewWithTarget ivProfile, ivProfile2;
	private ImageView iv_complete, ivWinner;
	/**
	 * Copied from data in init and read by the response handler; requests are only sent from init
	 * onward, so it is set by then.
	 */
	private String mRankingType;

	public OneToOne_Play_Pager_A_View(){}

	private int mPosition = 0;
	public OneToOne_Play_Pager_A_View(int position) {
		mPosition = position;
	}

	/**
	 * Set to today's midnight in init and used as the upper bound for the next button.
	 */
	private Calendar calToday = Calendar.getInstance();
	/**
	 * Holds the start day at 23:59:59, so a before() test against a midnight calCurrent is true
	 * only from the following day.
	 */
	private Calendar calStart = Calendar.getInstance();
	/**
	 * Holds the end day at midnight and bounds the next button together with calToday.
	 */
	private Calendar calEnd = Calendar.getInstance();
	private Calendar calCurrent = Calendar.getInstance();
	/**
	 * Year, Month (1-based) and Day are derived from calCurrent and feed the labels and the
	 * request date.
	 */
	private int Year = calCurrent.get(Calendar.YEAR);
	private int Month = calCurrent.get(Calendar.MONTH) + 1;
	private int Day = calCurrent.get(Calendar.DATE);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The page view is tracked before the data check, so it is recorded even when nothing else
		// is built.
		AppTracking.track(mActivity, "个人挑战我的资料", "页面浏览", "挑战赛", "个人挑战赛");
		_view = inflater.inflate(R.layout.challenge_one_to_one_playing_pager_a, container, false);
		// Without data the bare layout is returned: no views are bound, init does not run and no
		// request is sent.
		if (data == null) {
			return _view;
		}

		txt_year = (TextView) _view.findViewById(R.id.txt_year);
		txt_week = (TextView) _view.findViewById(R.id.txt_week);
		txt_date = (TextView) _view.findViewById(R.id.txt_date);

		btn_prev = (ImageButton) _view.findViewById(R.id.btn_prev);
		// Both day buttons are made invisible here, and the code below only changes their enabled
		// state.
		btn_prev.setVisibility(View.INVISIBLE);
		btn_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setMonthDayWeek runs before the request because it refreshes Year, Month and
				// Day, which form the requested date.
				calCurrent.add(Calendar.DATE, -1);
				setMonthDayWeek();
				requestGetChallengeDailyInfo();
			}
		});

		btn_next = (ImageButton) _view.findViewById(R.id.btn_next);
		btn_next.setVisibility(View.INVISIBLE);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calCurrent.add(Calendar.DATE, 1);
				setMonthDayWeek();
				requestGetChallengeDailyInfo();
			}
		});

		txt_day = (TextView) _view.findViewById(R.id.txt_day);
		txt_day.setVisibility(View.GONE);

		ivWinner 	= (ImageView) 					_view.findViewById(R.id.ivWinner);
		iv_complete = (ImageView) 					_view.findViewById(R.id.iv_complete);

		ivProfile 	= (ImageViewWithTarget) 		_view.findViewById(R.id.ivProfile);
		// Each profile view gets its own target, and init passes it to the download helper through
		// getTarget().
		ivProfile.setTarget(new CommonImageTarget(mActivity, ivProfile));
		ivProfile.setVisibility(View.VISIBLE);
		tvNickName 	= (TextView) 			_view.findViewById(R.id.tvNickName);
		tvBodyFatLost =(TextView) _view.findViewById(R.id.tvBodyFatLost);
		tvCaloriesBurnt = (TextView) 				_view.findViewById(R.id.tvCaloriesBurnt);
		tvStepsInTotal = (TextView) 			_view.findViewById(R.id.tvStepsInTotal);

		ivProfile2 	= (ImageViewWithTarget) 		_view.findViewById(R.id.ivProfile2);
		ivProfile2.setTarget(new CommonImageTarget(mActivity, ivProfile2));
		ivProfile2.setVisibility(View.VISIBLE);
		tvNickName2 = (TextView) 			_view.findViewById(R.id.tvNickName2);
		tvBodyFatLost2 = (TextView) _view.findViewById(R.id.tvBodyFatLost2);
		tvCaloriesBurnt2 = (TextView) 				_view.findViewById(R.id.tvCaloriesBurnt2);
		tvStepsInTotal2 = (TextView) 			_view.findViewById(R.id.tvStepsInTotal2);

		tvKcal = (TextView) _view.findViewById(R.id.tvKcal);
		tvCriteriaType = (TextView) _view.findViewById(R.id.tvCriteriaType);

		init();

		return _view;
	}

	/**
	 * Formats calCurrent with the app's date pattern in the US locale, recomputes Year, Month and
	 * Day, and sets the week label from CommonFc's check of a zero-padded yyyy-MM-dd string
	 * against its end date.
	 */
	private void setMonthDayWeek() {
		SimpleDateFormat sdf = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), java.util.Locale.US);
		String newDay = sdf.format(calCurrent.getTime());
		Year = calCurrent.get(Calendar.YEAR);
		Month = calCurrent.get(Calendar.MONTH) + 1;
		Day = calCurrent.get(Calendar.DATE);

		txt_date.setText(newDay);
		txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));
		txt_year.setText(String.format("%4d",Year));
		// With calCurrent at midnight on the start day, calStart at 23:59:59 that day is not
		// before it, so prev is disabled; one day later it is enabled.
		if(calStart.before(calCurrent)) {
			btn_prev.setEnabled(true);
		} else  {
			btn_prev.setEnabled(false);
		}

		// calToday and calEnd are both at midnight, so next is disabled once calCurrent reaches
		// today or the end day, whichever comes first.
		if (calToday.after(calCurrent) && calEnd.after(calCurrent)) {
			btn_next.setEnabled(true);
		} else {
			btn_next.setEnabled(false);
		}
	}

	private void init() {

		// Pattern for the start and end dates, parsed in the device's default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String nowDay = data.getRecordDate();
		// getRecordDate must be non-null; if it has fewer than three parts, the index error below
		// is caught and calCurrent keeps the current time.
		String[] currDayArray = nowDay.split("-");

		// Truncated to midnight so that it compares with calCurrent by day.
		calToday.set(Calendar.HOUR_OF_DAY, 0);
		calToday.set(Calendar.MINUTE, 0);
		calToday.set(Calendar.SECOND, 0);

		try {
			// Calendar months are zero-based, so the parsed month is reduced by one.
			calCurrent.set(Util.strToInt(currDayArray[0]), Util.strToInt(currDayArray[1])-1, Util.strToInt(currDayArray[2]));
			calCurrent.set(Calendar.HOUR_OF_DAY, 0);
			calCurrent.set(Calendar.MINUTE, 0);
			calCurrent.set(Calendar.SECOND, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Date dateBg = dateFormat.parse(data.getStartDate());
			calStart.setTime(dateBg);
			// End of the start day; see calStart.
			calStart.set(Calendar.HOUR_OF_DAY, 23);
			calStart.set(Calendar.MINUTE, 59);
			calStart.set(Calendar.SECOND, 59);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			Date dateEn = dateFormat.parse(data.getEndDate());
			calEnd.setTime(dateEn);
			calEnd.set(Calendar.HOUR_OF_DAY, 0);
			calEnd.set(Calendar.MINUTE, 0);
			calEnd.set(Calendar.SECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		//如果点进来的结束日期，完全写死取start~end
		if (calEnd.before(calCurrent)) {
			// A record date after the end date is clamped to the end day, so the labels and the
			// first request never go past the challenge.
			calCurrent.setTime(calEnd.getTime());
		}
		setMonthDayWeek();

		mRankingType = data.getRankingType();
		// mRankingType must be non-null; the two loss types hide the kcal unit, and any other type
		// is treated as steps and shows the calories fields.
		if (mRankingType.equals("WT_LOSS")) {
			tvKcal.setVisibility(View.INVISIBLE);
			tvCriteriaType.setText(R.string.bodykey_challenge_17); // 减重
		} else if (mRankingType.equals("BF_LOSS")) {
			tvKcal.setVisibility(View.INVISIBLE);
			tvCriteriaType.setText(R.string.bodykey_challenge_play_7); // 減脂
		} else {
			tvKcal.setVisibility(View.VISIBLE);
			tvCaloriesBurnt.setVisibility(View.VISIBLE);
			tvCaloriesBurnt2.setVisibility(View.VISIBLE);
			tvCriteriaType.setText(R.string.bodykeychallengeapp_challenge_ui_single_playing_steps_in_total);
		}

		// The member list must have at least one entry, which fills the left panel.
		ChallengeInfoMemberVO data1 = data.getMemberList().get(0);
		// The placeholder stays until the download replaces it.
		ivProfile.setImageResource(R.drawable.image_t_default_no_image);
		Util.setDownloadImgWithTarget(mActivity, data1.getProfileImage(), ivProfile.getTarget(), R.drawable.image_t_default_no_image);
		tvNickName.setText(data1.getNickName());
		// getZero's result is compared to "0", and a zero is shown as "-".
		if("0".equals(CommonFc.getZero(data1.getCaloriesBurnt()))){
			tvCaloriesBurnt.setText("-");
		} else{
			tvCaloriesBurnt.setText(CommonFc.getZero(data1.getCaloriesBurnt()));
		}

		if (data.getRankingType().equals("WT_LOSS")) {
			if("0".equals(CommonFc.getZero(data1.getWeightLoss()))){
				tvStepsInTotal.setText("-");
			} else{
				tvStepsInTotal.setText(CommonFc.getZero(data1.getWeightLoss()));
			}
		} else if(data.getRankingType().equals("BF_LOSS")) {
			if("0".equals(CommonFc.getZero(data1.getBodyFatLost()))){
				tvStepsInTotal.setText("-");
			} else{
				tvStepsInTotal.setText(CommonFc.getZero(data1.getBodyFatLost()));
			}
		} else {
			if("0".equals(CommonFc.getZero(data1.getSteps()))) {
				tvStepsInTotal.setText("0");
			} else{
				tvStepsInTotal.setText(CommonFc.getZero(data1.getSteps()));
			}
		}

		// The right panel is filled only when a second member exists; otherwise it keeps its
		// layout defaults.
		if(data.getMemberList().size() > 1) {
			data1 = data.getMemberList().get(1);
			ivProfile2.setImageResource(R.drawable.image_t_default_no_image);
			Util.setDownloadImgWithTarget(mActivity, data1.getProfileImage(), ivProfile2.getTarget(), R.drawable.image_t_default_no_image);
			tvNickName2.setText(data1.getNickName());
			if("0".equals(CommonFc.getZero(data1.getCaloriesBurnt()))){
				tvCaloriesBurnt2.setText("-");
			} else{
				tvCaloriesBurnt2.setText(CommonFc.getZero(data1.getCaloriesBurnt()));
			}
			if (data.getRankingType().equals("WT_LOSS")) {
				if("0".equals(CommonFc.getZero(data1.getWeightLoss()))){
					tvStepsInTotal2.setText("-");
				} else{
					tvStepsInTotal2.setText(CommonFc.getZero(data1.getWeightLoss()));
				}
			} else if(data.getRankingType().equals("BF_LOSS")) {
				if("0".equals(CommonFc.getZero(data1.getBodyFatLost()))){
					tvStepsInTotal2.setText("-");
				} else{
					tvStepsInTotal2.setText(CommonFc.getZero(data1.getBodyFatLost()));
				}
			} else {
				if("0".equals(CommonFc.getZero(data1.getSteps()))){
					tvStepsInTotal2.setText("-");
				} else{
					tvStepsInTotal2.setText(CommonFc.getZero(data1.getSteps()));
				}
			}
		}

		if (finishType == 0) {
			ivWinner.setVisibility(View.VISIBLE);
			ivWinner.setImageResource(R.drawable.final_winner);
		} else if (finishType == 1) {
			ivWinner.setVisibility(View.VISIBLE);
			ivWinner.setImageResource(R.drawable.final_winner);
		} else if (finishType == 2) {
			ivWinner.setVisibility(View.VISIBLE);
			ivWinner.setImageResource(R.drawable.final_lose);
		} else {
			ivWinner.setVisibility(View.GONE);
		}

		//结束了，没有按钮
		if (data.getJoinState().equals("COMPLETE")) {
			// A finished challenge has both buttons disabled after setMonthDayWeek, so this
			// overrides the states it set.
			btn_prev.setEnabled(false);
			btn_next.setEnabled(false);
			// Moves calCurrent to the end date when that date has three dash-separated parts and
			// repeats the label work of setMonthDayWeek without touching the buttons; the updated
			// Year, Month and Day make the request below ask for the end day.
			if(data.getEndDate() != null && data.getEndDate().split("-").length == 3) {
				calCurrent.set(Calendar.YEAR, Integer.parseInt(data.getEndDate().split("-")[0]));
				calCurrent.set(Calendar.MONTH, Integer.parseInt(data.getEndDate().split("-")[1]) -1);
				calCurrent.set(Calendar.DATE, Integer.parseInt(data.getEndDate().split("-")[2]));

				SimpleDateFormat sdf = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), java.util.Locale.US);
				String newDay = sdf.format(calCurrent.getTime());
				Year = calCurrent.get(Calendar.YEAR);
				Month = calCurrent.get(Calendar.MONTH) + 1;
				Day = calCurrent.get(Calendar.DATE);

				txt_date.setText(newDay);

				txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));
				txt_year.setText(String.format("%4d",Year));
			}
		}

		// Runs last so the request uses the final Year, Month and Day.
		requestGetChallengeDailyInfo();
	}

	private String SetWeekLocal(String todayFormYMD) {
		return CommonFc.SetWeekLocal(mActivity, todayFormYMD);
	}

	@SuppressLint("HandlerLeak")
	private void requestGetChallengeDailyInfo() {
		CommonFc.loadingDialogOpen(mActivity);

		JSONObject json = new JSONObject();

		try {
			json.putOpt("ChallengeID",data.getChallengeID());
			// Month and day are not zero-padded: month 3, day 7 send "-3-7" after the year.
			json.putOpt("Date", Year + "-" + Month + "-" + Day);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The no-argument Handler binds to the calling thread's looper; calls come from
		// onCreateView and click handlers, so handleMessage updates views on the main thread.
		ClsMainUrl.GetChallengeDailyInfo(getContext(), new Handler () {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				// msg.obj is cast to InbodyResponseCode; a transport failure shows only the
				// network toast.
				InbodyResponseCode hrc = (InbodyResponseCode) msg.obj;
				if (hrc.isSuccess()) {
					GetChallengeDailyInfoSuccess(hrc);
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

			private void GetChallengeDailyInfoSuccess(InbodyResponseCode hrc) {
				// The body comes as a StringBuilder holding an envelope with IsSuccess, Data and
				// ErrorMsg.
				StringBuilder inbodyInfoSB = (StringBuilder) hrc.getData();
				try {
					JSONObject jsonObject = new JSONObject(inbodyInfoSB.toString());
					// getString throws if a key is missing; the catch below then only prints it,
					// and the panels keep their previous values.
					String isSuccess = jsonObject.getString("IsSuccess");
					// This local shadows the data field inside this method.
					String data = jsonObject.getString("Data");
					String errMsg = jsonObject.getString("ErrorMsg");

					if ("true".equals(isSuccess)) {
						ChallengeInfoVO challenge = new Gson().fromJson(data, ChallengeInfoVO.class);

						// The response's first member redraws the left panel, while the figure
						// type still comes from mRankingType rather than from the response.
						ChallengeInfoMemberVO data1 = challenge.getMemberList().get(0);
						ivProfile.setImageResource(R.drawable.image_t_default_no_image);
						Util.setDownloadImgWithTarget(mActivity, data1.getProfileImage(), ivProfile.getTarget(), R.drawable.image_t_default_no_image);
						tvNickName.setText(data1.getNickName());
						// Calories are compared with "0" as received, without CommonFc.getZero.
						if("0".equals(data1.getCaloriesBurnt())){
							tvCaloriesBurnt.setText("-");
						} else{
							tvCaloriesBurnt.setText(data1.getCaloriesBurnt());
						}

						if (mRankingType.equals("WT_LOSS")) {
							if("0".equals(CommonFc.getZero(data1.getWeightLoss()))){
								tvStepsInTotal.setText("-");
							} else{
								tvStepsInTotal.setText(CommonFc.getZero(data1.getWeightLoss()));
							}
						} else if(mRankingType.equals("BF_LOSS")) {
							if("0".equals(CommonFc.getZero(data1.getBodyFatLost()))){
								tvStepsInTotal.setText("-");
							} else{
								tvStepsInTotal.setText(CommonFc.getZero(data1.getBodyFatLost()));
							}
						} else {
							if("0".equals(CommonFc.getZero(data1.getSteps()))){
								tvStepsInTotal.setText("-");
							} else{
								tvStepsInTotal.setText(CommonFc.getZero(data1.getSteps()));
							}
						}

						if(challenge.getMemberList().size() > 1) {
							data1 = challenge.getMemberList().get(1);
							ivProfile2.setImageResource(R.drawable.image_t_default_no_image);
							Util.setDownloadImgWithTarget(mActivity, data1.getProfileImage(), ivProfile2.getTarget(), R.drawable.image_t_default_no_image);
							tvNickName2.setText(data1.getNickName());
							if("0".equals(data1.getCaloriesBurnt())){
								tvCaloriesBurnt2.setText("-");
							} else{
								tvCaloriesBurnt2.setText(data1.getCaloriesBurnt());
							}
							if (mRankingType.equals("WT_LOSS")) {
								if("0".equals(CommonFc.getZero(data1.getWeightLoss()))){
									tvStepsInTotal2.setText("-");
								} else{
									tvStepsInTotal2.setText(CommonFc.getZero(data1.getWeightLoss()));
								}
							} else if(mRankingType.equals("BF_LOSS")) {
								if("0".equals(CommonFc.getZero(data1.getBodyFatLost()))){
									tvStepsInTotal2.setText("-");
								} else{
									tvStepsInTotal2.setText(CommonFc.getZero(data1.getBodyFatLost()));
								}
							} else {
								if("0".equals(CommonFc.getZero(data1.getSteps()))){
									tvStepsInTotal2.setText("-");
								} else{
									tvStepsInTotal2.setText(CommonFc.getZero(data1.getSteps()));
								}
							}
						}
					} else {
						// When IsSuccess is not "true", the server's ErrorMsg is shown in a popup
						// and the panels are left unchanged.
						CommonErrorCode.errorPopup(mActivity ,errMsg);
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		},json);
	}

	/**
	 * Does nothing for this page.
	 */
	@Override
	public void reload() {

	}
}
