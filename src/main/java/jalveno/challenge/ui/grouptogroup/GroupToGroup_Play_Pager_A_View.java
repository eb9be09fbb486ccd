/*
 * Shows one day of a group-to-group challenge record and lets the user step between days inside
 * the challenge period. The caller must assign data before the view is created: onCreateView
 * builds widgets only when it is present, and init derives the shown day, the period bounds and
 * the ranking labels from it. The prev and next handlers move calCurrent by one day,
 * setMonthDayWeek refreshes the labels, the button state and the Year/Month/Day fields, and
 * requestGetChallengeDailyInfo sends those fields to the server. A successful reply replaces data
 * and the adapter's rows with that day's record.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DateFomat;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint({ "ValidFragment" })
public class GroupToGroup_Play_Pager_A_View extends BaseFragment {
	private View _view;

	private ImageView iv_complete;

	private TextView txt_year;

	private TextView txt_date;

	private TextView txt_week;

	private ImageButton btn_prev;

	private ImageButton btn_next;

	private TextView txt_day;

	private ImageView ivFinal;

	private ExpandableListView lvMember;
	private ChallengeGroupToGroupPlayingAdapter memberAdapter;
	
	private TextView tvKcal;
	private TextView tvCriteriaType;
	
	// Read by setMonthDayWeek on each refresh: 0 or 1 shows the winner badge, 2 the loser badge,
	// and any other value, including this -1 default, hides it.
	public int finishType = -1;
	
	private int mPosition = 0;

	private Calendar calToday = Calendar.getInstance();
	private Calendar calStart = Calendar.getInstance();
	private Calendar calEnd = Calendar.getInstance();
	private Calendar calCurrent = Calendar.getInstance();
	// These three fields are the day that requestGetChallengeDailyInfo sends, so setMonthDayWeek
	// must update them before each request.
	private int Year = calCurrent.get(Calendar.YEAR);
	private int Month = calCurrent.get(Calendar.MONTH) + 1;
	private int Day = calCurrent.get(Calendar.DAY_OF_MONTH);
	
	private ArrayList<ChallengeInfoVO> memberDataArray = new ArrayList<ChallengeInfoVO>();
	public ChallengeInfoVO data;
	public BaseActivity mBaseActivity;
	private String mRankingType;
	
	public GroupToGroup_Play_Pager_A_View() {}
	
	public GroupToGroup_Play_Pager_A_View(int num) {
		mPosition = num;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragment로부터 전달받은 번들 데이터
		getArguments();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		// 가장처음에 그려지는 레이아웃을 설정함
		_view = inflater.inflate(R.layout.challenge_group_to_group_playing_pager_a, container, false);
		// With no data the layout is returned bare, and none of the widget fields or the adapter
		// are set.
		if (data == null) {
			return _view;
		}
		
		iv_complete = (ImageView) _view.findViewById(R.id.iv_complete);
		txt_year = (TextView) _view.findViewById(R.id.txt_year);
		txt_week = (TextView) _view.findViewById(R.id.txt_week);
		txt_date = (TextView) _view.findViewById(R.id.txt_date);
		btn_prev = (ImageButton)_view.findViewById( R.id.btn_prev );
		// Both day buttons start invisible, and setMonthDayWeek only changes whether they are
		// enabled.
		btn_prev.setVisibility(View.INVISIBLE);
		btn_prev.setOnClickListener( // 이전 버튼
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// setMonthDayWeek must run before the request so that Year, Month and Day
						// hold the new day.
						calCurrent.add(Calendar.DAY_OF_MONTH, - 1);
						setMonthDayWeek();
						requestGetChallengeDailyInfo();
					}
				});
		btn_next = (ImageButton)_view.findViewById( R.id.btn_next );
		btn_next.setVisibility(View.INVISIBLE);
		btn_next.setOnClickListener( // 다음 버튼
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						calCurrent.add(Calendar.DAY_OF_MONTH, + 1);
						setMonthDayWeek();
						requestGetChallengeDailyInfo();
					}
				});
		txt_day = (TextView)_view.findViewById(R.id.txt_day);
		txt_day.setVisibility(View.GONE);
		
		ivFinal = (ImageView) _view.findViewById(R.id.ivFinal);
		
		lvMember = (ExpandableListView) _view.findViewById(R.id.lvMember);
		// The adapter shares memberDataArray, which init fills with data, until a successful reply
		// hands it a new list.
		memberAdapter = new ChallengeGroupToGroupPlayingAdapter(mActivity, memberDataArray);
		lvMember.setAdapter(memberAdapter);
		
		tvKcal = (TextView) _view.findViewById(R.id.tvKcal);
		tvCriteriaType = (TextView) _view.findViewById(R.id.tvCriteriaType);
		
		init();
		
		return _view;
	}
	
	private void init() {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// data is assigned before the view is created (onCreateView skips init() without it), and
		// its record date is read as "yyyy-MM-dd". With fewer parts, the index error is caught
		// below and calCurrent stays at the current date.
		String[] str_date = data.getRecordDate().split("-");
		
		// Today is cut to midnight so that it can be compared with calCurrent, which is also set
		// to midnight.
		calToday.set(Calendar.HOUR_OF_DAY, 0);
		calToday.set(Calendar.MINUTE, 0);
		calToday.set(Calendar.SECOND, 0);
		
		try {
			// Months in Calendar count from zero, so the second part loses one; a missing or bad
			// part leaves calCurrent at the current time.
			calCurrent.set(Util.strToInt(str_date[0]), Util.strToInt(str_date[1]) - 1, Util.strToInt(str_date[2]));
			calCurrent.set(Calendar.HOUR_OF_DAY, 0);
			calCurrent.set(Calendar.MINUTE, 0);
			calCurrent.set(Calendar.SECOND, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			calStart.setTime(dateFormat.parse(data.getStartDate()));
			// The start day is moved to 23:59:59, so calStart.before(calCurrent) holds only from
			// the day after the start. On the start day itself, midnight is earlier than 23:59:59,
			// so prev stays disabled.
			calStart.set(Calendar.HOUR_OF_DAY, 23);
			calStart.set(Calendar.MINUTE, 59);
			calStart.set(Calendar.SECOND, 59);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		try {
			calEnd.setTime(dateFormat.parse(data.getEndDate()));
			calEnd.set(Calendar.HOUR_OF_DAY, 0);
			calEnd.set(Calendar.MINUTE, 0);
			calEnd.set(Calendar.SECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A record date after the end day is clamped to the end day at midnight.
		if(calEnd.before(calCurrent)) {
			calCurrent.setTime(calEnd.getTime());
		}
		
		setMonthDayWeek();
		
		mRankingType = data.getRankingType();
		// Only WT_LOSS and BF_LOSS hide the kcal label. A null ranking type throws here, so the
		// adapter never gets a ranking type.
		try {
			if (mRankingType.equals("WT_LOSS")) {
				tvKcal.setVisibility(View.INVISIBLE);
				tvCriteriaType.setText(R.string.bodykey_challenge_17);
			}else if(mRankingType.equals("BF_LOSS")) {
				tvKcal.setVisibility(View.INVISIBLE);
				tvCriteriaType.setText(R.string.bodykey_challenge_play_7);
			}else { 
				tvKcal.setVisibility(View.VISIBLE);
				tvCriteriaType.setText(R.string.bodykeychallengeapp_challenge_ui_single_playing_steps_in_total);
			}
			memberAdapter.setRankingType(mRankingType);
		}catch ( Exception e ){
			e.printStackTrace();
		}
		
		memberDataArray.clear();
		memberDataArray.add(data);
		memberAdapter.notifyDataSetChanged();
		
		requestGetChallengeDailyInfo();
	}
	
	/**
	 * 날짜변경에 따라 월,날짜,요일을 변경한다.
	 */
	private void setMonthDayWeek() {
		
		SimpleDateFormat sdf = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), Locale.US);
		String sCurrent = sdf.format(calCurrent.getTime());
		
		Year 	=  calCurrent.get(Calendar.YEAR);
		Month 	=  calCurrent.get(Calendar.MONTH) + 1;
		Day 	=  calCurrent.get(Calendar.DAY_OF_MONTH);
		
		txt_date.setText( sCurrent );
		txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));
		txt_year.setText(String.format("%4d", Year));

		
		if(calStart.before(calCurrent)){
			btn_prev.setEnabled(true);
		}else {
			btn_prev.setEnabled(false);
		}
		
		// Next is enabled only while the shown day is before both today and the end day. Because
		// both are at midnight, it is disabled on the last allowed day.
		if(calToday.after(calCurrent) && calEnd.after(calCurrent)){
			btn_next.setEnabled(true);
		}else{
			btn_next.setEnabled(false);
		}
		
		// Outcomes 0 and 1 show the same winner image.
		if(finishType == 0) { //승
			ivFinal.setVisibility(View.VISIBLE);
			ivFinal.setImageResource(R.drawable.final_winner);
		}else if(finishType == 1) {
			ivFinal.setVisibility(View.VISIBLE);
			ivFinal.setImageResource(R.drawable.final_winner);
		}else if(finishType == 2) { //패
			ivFinal.setVisibility(View.VISIBLE);
			ivFinal.setImageResource(R.drawable.final_lose);
		}else {
			ivFinal.setVisibility(View.GONE);
		}
		
		// For a completed challenge, day paging is switched off and the display is pinned to the
		// end day. This also overwrites calCurrent, so later requests use the end day.
		if( data.getJoinState().equals( "COMPLETE" )) {
		
			btn_prev.setEnabled(false);
			btn_next.setEnabled(false);
			
			if(data.getEndDate() != null 
					&& data.getEndDate().split("-").length == 3) {
				
				calCurrent.set(Calendar.YEAR, Integer.parseInt(data.getEndDate().split("-")[0]));
				calCurrent.set(Calendar.MONTH, Integer.parseInt(data.getEndDate().split("-")[1]) - 1);
				calCurrent.set(Calendar.DAY_OF_MONTH, Integer.parseInt(data.getEndDate().split("-")[2]));
				SimpleDateFormat sdf2 = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), Locale.US);
				String sCurrent2 = sdf2.format(calCurrent.getTime());
				
				Year 	=  calCurrent.get(Calendar.YEAR);
				Month 	=  calCurrent.get(Calendar.MONTH) + 1;
				Day 	=  calCurrent.get(Calendar.DAY_OF_MONTH);
				
				txt_date.setText( sCurrent2 );
				txt_week.setText(SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), String.format("%4d-%02d-%02d", Year, Month, Day))));
				txt_year.setText(String.format("%4d", Year));
			}
		}

	}
	
	/**
	 * 요일을 로컬별로 설정한다.
	 */
	private String SetWeekLocal(String sDay) {
		return CommonFc.SetWeekLocal(mActivity, sDay);
	}
	
	public void reload() {
		
	}
	
	@SuppressLint("HandlerLeak")
	private void requestGetChallengeDailyInfo() {
		
		CommonFc.loadingDialogOpen(mActivity);
		
		JSONObject parameter = new JSONObject();
		try {
			parameter.putOpt("UID", NemoPreferManager.getMyUID(mActivity));
			parameter.putOpt("ChallengeID", data.getChallengeID());
			// The date is not zero-padded: with Month 3 and Day 5 it ends in "-3-5", unlike the
			// "%02d" form used for the week label.
			parameter.putOpt("Date", Year + "-" + Month + "-" + Day);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ClsMainUrl.GetChallengeDailyInfo(getContext(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// The dialog opened before the call is closed first, whatever the result.
				CommonFc.loadingDialogClose();
				
				InbodyResponseCode clsCode = (InbodyResponseCode)msg.obj;
				CommonFc.log("---------->" + " ");
				if(clsCode.isSuccess()) {
					GetChallengeDailyInfoSuccess(clsCode);
				}else {
					Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, parameter);
	}
	
	private void GetChallengeDailyInfoSuccess(InbodyResponseCode clsCode) {
		
		// The reply body comes as a StringBuilder holding JSON with IsSuccess, Data and ErrorMsg.
		// A missing key makes getString throw, which the catch below only prints.
		StringBuilder sb = (StringBuilder) clsCode.getData();
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(sb.toString());
			
			String IsSuccess = jsonObj.getString( "IsSuccess" );
			String Data = jsonObj.getString( "Data" );
			String ErrorMsg = jsonObj.getString( "ErrorMsg" );
			
			CommonFc.log(sb.toString());
			
			if( "true".equals(IsSuccess) ){
				
				ChallengeInfoVO vo = new Gson().fromJson(Data, ChallengeInfoVO.class);
				ArrayList<ChallengeInfoVO> data = new ArrayList<ChallengeInfoVO>();
				// The challenge ID is copied from the current data before data is replaced, so the
				// next request still sends the same ID.
				vo.setChallengeID(this.data.getChallengeID());
				data.add(vo);
				this.data = vo;
				
				// The adapter receives a new single-item list, so memberDataArray no longer
				// follows what is shown.
				memberAdapter.setData(data);
			}else {
				CommonErrorCode.errorPopup(mActivity, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
