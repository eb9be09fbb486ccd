/*
 * Shows one day of a challenge's community ranking. The caller assigns `data` and may set
 * `finishType` before the view is created. onCreateView binds the views and labels the ranking
 * type and unit. init() then sets the calendars from the record, start and end dates and requests
 * the daily info for the chosen day. The prev and next buttons move calCurrent by one day, refresh
 * the date labels and the enabled state through setMonthDayWeek, and request again. Each
 * successful response replaces `data`, fills the user's own row from the first member and hands
 * the remaining members to the list adapter.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.DateFomat;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Community_Play_Pager_A_View extends BaseFragment {
	private View view;

	private ImageView ivWinner, iv_complete;

	private TextView txt_year, txt_week, txt_date, txt_day;
	private ImageButton btn_prev, btn_next;

	private TextView tvBodyFat, tvBodyFatUnit, tvBodyFatLost, tvCaloriesBurnt, tvStepsInTotal;
	private ListView lvCommunity;

	/**
	 * The current user's entry, taken from the first member of the latest daily response.
	 */
	private ChallengeInfoMemberVO myData;
	private ChallengeCommunityPlayingAdapter lyCommunityAdapter;
	private ArrayList<ChallengeInfoMemberVO> communityArray;

	/**
	 * calToday is cut to today's midnight, calStart to 23:59:59 of the start day, calEnd to the
	 * end day's midnight, and calCurrent is the day shown. Their times of day make the
	 * before/after checks in setMonthDayWeek compare whole days.
	 */
	private Calendar calToday = Calendar.getInstance();
	private Calendar calStart = Calendar.getInstance();
	private Calendar calEnd = Calendar.getInstance();
	private Calendar calCurrent = Calendar.getInstance();

	/**
	 * These mirror calCurrent, with a 1-based month, after setMonthDayWeek or init runs. The
	 * request builds its Date from them, so they must be updated before each request.
	 */
	private int Year = calCurrent.get(Calendar.YEAR);
	private int Month = (calCurrent.get(Calendar.MONTH) + 1);
	private int Day = calCurrent.get(Calendar.DATE);

	/**
	 * Medal icons for rankings 1 to 5, indexed by ranking minus one.
	 */
	private int[] levelArray = {R.drawable.icon_1st, R.drawable.icon_2nd, R.drawable.icon_3rd, R.drawable.icon_4th, R.drawable.icon_5th};

	private TextView tvRank;
	private ImageView ivRank;
	private ImageViewWithTarget ivProfile;
	private TextView tvNickName;

	public ChallengeInfoVO data;

	/**
	 * 0 or 1 shows the winner image, 2 shows the lose image, and any other value, including the
	 * default -1, hides it.
	 */
	public int finishType = -1;

	public Community_Play_Pager_A_View() {
	}

	public Community_Play_Pager_A_View(int iPositon) {}

	public BaseActivity mBaseActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.challenge_community_playing_pager_a, container, false);
		// Without data only the bare layout is returned, because init() and the labels below read
		// data and would fail on null.
		if (data == null) {
			return view;
		}

		ivWinner = view.findViewById(R.id.ivWinner);
		iv_complete = view.findViewById(R.id.iv_complete);
		txt_year = view.findViewById(R.id.txt_year);
		txt_week = view.findViewById(R.id.txt_week);
		txt_date = view.findViewById(R.id.txt_date);
		btn_prev = view.findViewById(R.id.btn_prev);
		// Both arrows start invisible. setMonthDayWeek only changes whether they are enabled.
		btn_prev.setVisibility(View.INVISIBLE);
		btn_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back one day. The labels and the Year/Month/Day fields are refreshed
				// before the request so that it asks for the new day.
				calCurrent.add(Calendar.DATE, -1);
				setMonthDayWeek();
				requestGetChallengeDailyInfo();
			}
		});
		btn_next = view.findViewById(R.id.btn_next);
		btn_next.setVisibility(View.INVISIBLE);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calCurrent.add(Calendar.DATE, +1);
				setMonthDayWeek();
				requestGetChallengeDailyInfo();
			}
		});
		txt_day = view.findViewById(R.id.txt_day);
		txt_day.setVisibility(View.GONE);

		tvRank = view.findViewById(R.id.tvMyRank);
		ivRank = view.findViewById(R.id.ivMyRank);

		ivProfile = view.findViewById(R.id.ivProfile);
		ivProfile.setTarget(new CommonImageTarget(mActivity, ivProfile));

		tvNickName = view.findViewById(R.id.tvNickName);

		tvBodyFatLost = view.findViewById(R.id.tvBodyFatLost);

		tvCaloriesBurnt = view.findViewById(R.id.tvCaloriesBurnt);
		tvStepsInTotal = view.findViewById(R.id.tvStepsInTotal);

		lvCommunity = view.findViewById(R.id.lvCommunity);
		communityArray = data.getMemberList();
		lyCommunityAdapter = new ChallengeCommunityPlayingAdapter(mActivity, communityArray);
		lvCommunity.setAdapter(lyCommunityAdapter);

		tvBodyFat = view.findViewById(R.id.tvBodyFat);
		tvBodyFatUnit = view.findViewById(R.id.tvBodyFatUnit);

		String strRankingType = "";
		String strUnit = "";

		String RankingType = data.getRankingType();
		String Unit = data.getUnit();

		// An unknown ranking type or unit leaves its label empty.
		if("BF_LOSS".equals(RankingType)) {
			strRankingType = mActivity.getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_playing_body_fat);
		}
		else if("WT_LOSS".equals(RankingType)) {
			strRankingType = mActivity.getString(R.string.bodykey_challenge_play_18);
		}
		else if("MS_GAIN".equals(RankingType)) {
			strRankingType = mActivity.getString(R.string.bodykey_challenge_play_17);
		}

		if("KG".equals(Unit)) {
			strUnit = "(KG)";
		}
		else if("PERCENT".equals(Unit)) {
			strUnit = "(%)";
		}

		tvBodyFat.setText(strRankingType);
		tvBodyFatUnit.setText(strUnit);

		init();
		return view;
	}

	private void init() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String mRecordDate = data.getRecordDate();
		String[] mRecord = mRecordDate.split("-");

		// Hours, minutes and seconds are cleared so that calToday compares with calCurrent by day.
		calToday.set(Calendar.HOUR_OF_DAY, 0);
		calToday.set(Calendar.MINUTE, 0);
		calToday.set(Calendar.SECOND,0);
		try {
			// The record date is expected as yyyy-MM-dd. A string with fewer than three parts
			// throws inside this try, and calCurrent then stays at the current time.
			calCurrent.set(Util.strToInt(mRecord[0]), Util.strToInt(mRecord[1]) - 1 , Util.strToInt(mRecord[2]));
			calCurrent.set(Calendar.HOUR_OF_DAY, 0);
			calCurrent.set(Calendar.MINUTE, 0);
			calCurrent.set(Calendar.SECOND,0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			calStart.setTime(format.parse(data.getStartDate()));
			// Set to the last second of the start day, so calStart.before(calCurrent) holds only
			// from the next day onward. On the start day itself, prev stays disabled.
			calStart.set(Calendar.HOUR_OF_DAY, 23);
			calStart.set(Calendar.MINUTE, 59);
			calStart.set(Calendar.SECOND, 59);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			calEnd.setTime(format.parse(data.getEndDate()));
			// Set to midnight, so calEnd.after(calCurrent) is false on the end day and next is
			// disabled there.
			calEnd.set(Calendar.HOUR_OF_DAY, 0);
			calEnd.set(Calendar.MINUTE, 0);
			calEnd.set(Calendar.SECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A record date past the end of the challenge is clamped to the end date.
		if(calEnd.before(calCurrent)) {
			calCurrent.setTime(calEnd.getTime());
		}

		setMonthDayWeek();

		if(finishType == 0) {
			ivWinner.setVisibility(View.VISIBLE);
			ivWinner.setImageResource(R.drawable.final_winner);
		}
		else if(finishType == 1) {
			ivWinner.setVisibility(View.VISIBLE);
			ivWinner.setImageResource(R.drawable.final_winner);
		}
		else if(finishType == 2) {
			ivWinner.setVisibility(View.VISIBLE);
			ivWinner.setImageResource(R.drawable.final_lose);
		}
		else {
			ivWinner.setVisibility(View.GONE);
		}

		// For a finished challenge both arrows are disabled and the end date is shown. If the end
		// date is still in the future, today is shown instead.
		if(data.getJoinState().equals("COMPLETE")) {
			btn_prev.setEnabled(false);
			btn_next.setEnabled(false);

			if(data.getEndDate() != null) {
				if(data.getEndDate().split("-").length == 3) {
					calCurrent.set(Calendar.YEAR, Integer.parseInt(data.getEndDate().split("-")[0]));
					calCurrent.set(Calendar.MONTH, Integer.parseInt(data.getEndDate().split("-")[1])-1);
					calCurrent.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data.getEndDate().split("-")[2]));

					SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), Locale.US);
					String temp = mSimpleDateFormat.format(calCurrent.getTime());
					Year = calCurrent.get(Calendar.YEAR);
					Month = (calCurrent.get(Calendar.MONTH) + 1);
					Day = calCurrent.get(Calendar.DATE);
					// Zero padding makes the yyyyMMdd string compare in calendar order as an
					// integer; for example, month 3 and day 7 give "0307".
					String mMonth = Month < 10 ? "0" + Month : String.valueOf(Month);
					String mDay = Day < 10 ? "0" + Day : String.valueOf(Day);
					String currentDate = Year + mMonth + mDay;

					if(Integer.parseInt(Util.getTodayYYYYMMDD()) < Integer.parseInt(currentDate)) {
						Year = Integer.parseInt(Util.getTodayYYYY());
						Month = Integer.parseInt(Util.getTodayMM());
						Day = Integer.parseInt(Util.getTodayDD());

						calCurrent.set(Calendar.YEAR, Year);
						calCurrent.set(Calendar.MONTH, Month - 1);
						calCurrent.set(Calendar.DAY_OF_MONTH, Day);

						temp = mSimpleDateFormat.format(calCurrent.getTime());
					}

					txt_date.setText(temp);

					String str_today = CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day));
					txt_week.setText(SetWeekLocal(str_today));
					txt_year.setText(String.format("%4d", Year));
				}
			}
		}

		// Each successful pass through init ends with a request for the day now held in
		// Year/Month/Day.
		requestGetChallengeDailyInfo();
	}

	private void setMonthDayWeek() {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), Locale.US);
		String temp = mSimpleDateFormat.format(calCurrent.getTime());
		Year = calCurrent.get(Calendar.YEAR);
		Month = (calCurrent.get(Calendar.MONTH) + 1);
		Day = calCurrent.get(Calendar.DATE);

		txt_date.setText(temp);
		String str_today = CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day));
		txt_week.setText(SetWeekLocal(str_today));
		txt_year.setText(String.format("%4d", Year));

		// Prev is enabled only when the shown day is after the start day.
		if(calStart.before(calCurrent)) {
			btn_prev.setEnabled(true);
		}
		else {
			btn_prev.setEnabled(false);
		}

		// Next is enabled only while the shown day is before both today and the end day.
		if(calToday.after(calCurrent) && calEnd.after(calCurrent)) {
			btn_next.setEnabled(true);
		}
		else {
			btn_next.setEnabled(false);
		}
	}

	/**
	 * Compares the Year/Month/Day fields with the parts of the start date. On a match the prev
	 * button is dimmed and made unclickable; otherwise it is restored. It returns early when the
	 * start date is null or empty.
	 */
	private void prevButtonEnable() {
		if(data.getStartDate() == null) {
			return;
		}
		if(data.getStartDate().equals("")) {
			return;
		}

		String mStartDate = data.getStartDate();
		int mStartYear = Integer.parseInt(mStartDate.split("-")[0]);
		int mStartMonth = Integer.parseInt(mStartDate.split("-")[1]);
		int mStartDay = Integer.parseInt(mStartDate.split("-")[2]);

		try {
			if(Year == mStartYear && Month == mStartMonth && Day == mStartDay) {
				btn_prev.setSelected(true);
				btn_prev.setClickable(false);
				btn_prev.setAlpha(0.5f);
			}
			else {
				btn_prev.setSelected(false);
				btn_prev.setClickable(true);
				btn_prev.setAlpha(1f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String SetWeekLocal(String today) {
		return CommonFc.SetWeekLocal(mActivity, today);
	}

	@SuppressLint("HandlerLeak")
	private void requestGetChallengeDailyInfo() {
		// The loading dialog opened here is closed in the handler on both success and failure.
		CommonFc.loadingDialogOpen(mActivity);
		JSONObject mObject = new JSONObject();
		try {
			mObject.putOpt("ChallengeID", data.getChallengeID());
			// The date is sent unpadded, so month 3 and day 7 give "…-3-7".
			mObject.putOpt("Date", Year + "-" + Month + "-" + Day);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The Handler is created without a Looper argument, so it runs on the calling thread. Here
		// that is the UI thread, because the calls come from init and the click listeners. msg.obj
		// is expected to be an InbodyResponseCode.
		ClsMainUrl.GetChallengeDailyInfo(getContext(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;

				if (responseCode.isSuccess()) {
					GetChallengeDailyInfoSuccess(responseCode);
				} else {
					Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, mObject);
	}

	private void GetChallengeDailyInfoSuccess(InbodyResponseCode responseCode) {
		// The payload is expected to be a StringBuilder holding JSON with IsSuccess, Data and
		// ErrorMsg. A missing key throws, and the catch below then leaves the screen unchanged.
		StringBuilder strResponse = (StringBuilder) responseCode.getData();
		try {
			JSONObject mJsonObject = new JSONObject(strResponse.toString());

			String IsSuccess = mJsonObject.getString("IsSuccess");
			String Data = mJsonObject.getString("Data");
			String ErrorMsg = mJsonObject.getString("ErrorMsg");

			OnScreenLog.log(null, "mChllengeInfo = " + Data);
			if ("true".equals(IsSuccess)) {
				ChallengeInfoVO mChallengeData = new Gson().fromJson(Data, ChallengeInfoVO.class);

				ArrayList<ChallengeInfoVO> mChllengeInfo = new ArrayList<ChallengeInfoVO>();
				// The parsed object is given the current challenge ID before it replaces data, so
				// the next request still sends it.
				mChallengeData.setChallengeID(data.getChallengeID());
				mChllengeInfo.add(mChallengeData);
				data = mChallengeData;

				if (!data.getMemberList().isEmpty()) {
					if(data.getMemberList().size() > 0) {
						// the first member is the current user; the rest fill the list
						myData = data.getMemberList().get(0);

						tvRank.setText(myData.getRanking());

						// Ranking "3" gives idx 2 and icon_3rd. Ranking "7" gives idx 6, which is
						// past the array, so the icon is hidden. A result below zero is forced to
						// 5 and is also hidden.
						int idx = Util.strToInt(myData.getRanking()) - 1;

						if(idx < 0) {
							idx = 5;
						}

						ivRank.setVisibility(View.VISIBLE);
						if(idx <= 4) {
							ivRank.setImageResource(levelArray[idx]);
						}
						else {
							ivRank.setVisibility(View.INVISIBLE);
						}

						ivProfile.setImageResource(R.drawable.image_t_default_no_image);
						Util.setDownloadImgWithTarget(mActivity, myData.getProfileImage(), ivProfile.getTarget(), R.drawable.image_t_default_no_image);

						tvNickName.setText(myData.getNickName());

						// A zero InBody count shows "-" instead of a value.
						String InBodyCount = "0";
						if(InBodyCount.equals(myData.getInBodyCount())) {
							tvBodyFatLost.setText("-");
						}
						else {
							tvBodyFatLost.setText(myData.getInBodyValue());
						}

						String CaloriesBurnt = "0";
						// An empty calories string is treated as "0", so both empty and "0" show
						// "-".
						if(CaloriesBurnt.equals(myData.getCaloriesBurnt().equals("") ? "0" : myData.getCaloriesBurnt())) {
							tvCaloriesBurnt.setText("-");
						}
						else {
							tvCaloriesBurnt.setText(myData.getCaloriesBurnt().equals("") ? "0" : myData.getCaloriesBurnt());
						}


						String Steps = "0";
						if(Steps.equals(myData.getSteps())) {
							tvStepsInTotal.setText("-");
						}
						else {
							tvStepsInTotal.setText(myData.getSteps());
						}

						// The user's own entry is removed so that the list shows only the other
						// members. This changes data's member list in place.
						data.getMemberList().remove(0);
					}
				}
				// An empty member list skips the user's row and leaves it as it was, and the
				// adapter receives the empty list.
				lyCommunityAdapter.setData(data.getMemberList());
				lyCommunityAdapter.notifyDataSetChanged();
			} else {
				// If the server reports failure, its ErrorMsg is shown in a popup.
				CommonErrorCode.errorPopup(mActivity, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reload() {

	}
}
