/*
 * Shows a user's point records for one selected year, grouped by month. The selected year lives in
 * mCalSelected. Each year change relabels the header and buttons, then requests that year's
 * records through ClsMainUrl with a Handler callback. A successful response's Data array is parsed
 * by Gson into MyKeyCalendarVO objects and handed to MyKeyHistoryAdapter.updateData, which groups
 * them by month. initLayout has to run before initialize, because initialize attaches the adapter
 * and calls setYear, and both use the views found in initLayout.
 */
package jalveno.challenge.ui.key_history;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.ui.key_calendar.MyKeyCalendarVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 积分日历Activity
 */
public class MyKeyHistoryActivity extends BaseActivity {

	/**
	 * The year being shown. Only its YEAR field is read for labels and requests; setDateText moves
	 * it temporarily but always returns it to the same year.
	 */
	private Calendar mCalSelected = Calendar.getInstance();
	/**
	 * Captured once when the activity is created and used as the upper bound for the next-year
	 * button.
	 */
	private Calendar mCalToday = Calendar.getInstance();
	private SimpleDateFormat sdf;

	private TextView tvYear;
	private Button btnPrev;
	private Button btnNext;

	private TextView tvTextNoData;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private MyKeyHistoryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_key_history);
		AppTracking.track(mContext, "积分日历", "页面浏览", "积分日历", "积分日历");
		setTitle();
		// The order matters: initialize uses recyclerView, tvYear and the buttons, which stay null
		// until initLayout has run.
		initLayout();
		initialize();
	}

	private void initLayout() {
		((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.key_calendar_1);
		
		tvYear = (TextView) findViewById(R.id.tvYear);

		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(view -> {

			setYear(-1);
		});

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(view -> {

			setYear(+1);
		});

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);

		tvTextNoData = (TextView) findViewById(R.id.tvTextNoData);
	}

	/**
	 * The argument is a year delta; 0 reloads the current selection without moving it, which is
	 * how the first load happens. Every call opens the loading dialog and sends a new request.
	 */
	private void setYear(int added) {

		if(added != 0){
			mCalSelected.add(Calendar.YEAR, added);
		}

		setDateText();
		requestGetMyKeyCalender();
	}

	private void initialize() {
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		mAdapter = new MyKeyHistoryAdapter(mContext,new ArrayList<MyKeyHistoryVO>());
		recyclerView.setAdapter(mAdapter);
		setYear(0);
	}

	@SuppressLint("SimpleDateFormat")
	private void setDateText() {

		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.key_calendar_2));
		String currentYear = sdf.format(mCalSelected.getTime());
		tvYear.setText(currentYear);

		// The calendar is stepped -1, then +2, then -1 to format the neighbour labels, for a net
		// change of zero. For year Y, btnPrev reads Y-1, btnNext reads Y+1, and the selection ends
		// back on Y.
		mCalSelected.add(Calendar.YEAR,-1);
		String prevYear = sdf.format(mCalSelected.getTime());
		btnPrev.setText(prevYear);

		mCalSelected.add(Calendar.YEAR,2);
		String nextYear = sdf.format(mCalSelected.getTime());
		btnNext.setText(nextYear);

		// The selection must be restored before the enabled check below, which compares it with
		// the current year; with the selection equal to the current year, next is disabled.
		mCalSelected.add(Calendar.YEAR,-1);

		// 下一年按钮
		btnNext.setEnabled(mCalToday.get(Calendar.YEAR) > mCalSelected.get(Calendar.YEAR));

	}

	/**
	 * "我的积分日历查询"事件
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetMyKeyCalender() {
		// Closed as the first step of handleMessage, whether the request succeeded or not.
		CommonFc.loadingDialogOpen(mContext);
		// "我的积分日历查询",请求列表
		ClsMainUrl.getMyKeyCalender(mContext,new Handler() {
			@Override
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				// A transport-level failure only shows the network toast and leaves the previous
				// list on screen.
				InbodyResponseCode data = (InbodyResponseCode) msg.obj;
				if (data.isSuccess()) {
					responseSuccess(data);
				}else {
					Toast.makeText(mContext, getText(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

			/** "我的积分日历查询",请求成功时处理的逻辑 */
			private void responseSuccess(InbodyResponseCode data) {
				// The payload is raw JSON text. getString throws when any of IsSuccess, Data or
				// ErrorMsg is missing; the catch below absorbs that, and the list stays as it was.
				StringBuilder responseString = (StringBuilder)data.getData();
				try {
					JSONObject responseJson = new JSONObject(responseString.toString());
					String jIsSuccess = responseJson.getString("IsSuccess");
					String jData = responseJson.getString("Data");
					String jErrorMsg = responseJson.getString("ErrorMsg");
					if ("true".equals(jIsSuccess)) {
						Gson gson = new Gson();
						// Data holds a JSON array string, which is deserialized into record
						// objects in server order. The adapter's month grouping depends on that
						// order.
						ArrayList<MyKeyCalendarVO> resultList = gson.fromJson(jData, new TypeToken<ArrayList<MyKeyCalendarVO>>(){}.getType());
						setKeyBinding(resultList);
					} else {
						// 显示服务器返回的错误信息
						CommonErrorCode.errorPopup(mContext, jErrorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, String.valueOf(mCalSelected.get(Calendar.YEAR)));
	}

	/**
	 * An empty list shows the no-data text but is still passed on, so the previous year's months
	 * are cleared.
	 */
	private void setKeyBinding(ArrayList<MyKeyCalendarVO> result) {
		if(result.size() == 0){
			tvTextNoData.setVisibility(View.VISIBLE);
		}else{
			tvTextNoData.setVisibility(View.GONE);
		}
		mAdapter.updateData(result);
	}
}
