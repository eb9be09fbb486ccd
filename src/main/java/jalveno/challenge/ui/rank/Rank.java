/*
 * Shows a challenge's current ranking and its hall of fame under two tabs, each tab backed by its
 * own list and adapter. onCreate inflates the layout, define() binds the views and click
 * listeners, and init() attaches empty adapters before starting the network request.
 * GetRankingData sends the user id plus the challenge id and type taken from the launching intent.
 * Its handler parses the reply and passes the Ranking and HallofFrame arrays to the two adapters.
 * Tab taps reach setBtn, which swaps which list and which underline are visible.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.RankingVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class Rank extends BaseActivity implements View.OnClickListener {
	LinearLayout rlTabRank, rlTabHallOfFame;
	ImageView rlTabRankLine, rlTabHallOfFameLine;
	private ListView rankList;
	private ExpandableListView hallOfFameList;
	private RankAdapter rankAdapter;
	private HallOfFameAdapter hallOfFameAdapter;
	private ArrayList<RankingVO> alRankList, alRankListHallOfFame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_rank_rank);
		// define must run before init, because initRank and initHallOfFame call setAdapter on list
		// views that are null until define looks them up.
		define();
		init();
		try {
			// A failure to send the tracking event is caught and only logged, so the screen still
			// loads.
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	private void define() {
		((ImageView) findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.bodykeychallengeapp_challenge_ui_rank_title);

		rlTabRank = (LinearLayout) findViewById(R.id.rl_challenge_ui_rank_tab_rank);
		rlTabRankLine = (ImageView) findViewById(R.id.rl_challenge_ui_rank_tab_rank_line);
		rlTabHallOfFame = (LinearLayout) findViewById(R.id.rl_challenge_ui_rank_tab_hall_of_fame);
		rlTabHallOfFameLine = (ImageView) findViewById(R.id.rl_challenge_ui_rank_tab_hall_of_fame_line);
		rlTabRank.setOnClickListener(this);
		rlTabHallOfFame.setOnClickListener(this);

		rankList = (ListView) findViewById(R.id.lv_challenge_ui_rank_list);
		hallOfFameList = (ExpandableListView) findViewById(R.id.elv_challenge_ui_hall_of_frame_list);
	}

	private void init() {
		alRankList = new ArrayList<>();
		alRankListHallOfFame = new ArrayList<>();
		// Both adapters must exist before GetRankingData runs, since the success path calls
		// setData on each of them.
		initRank();
		initHallOfFame();
		GetRankingData();
	}

	private void initHallOfFame() {
		hallOfFameAdapter = new HallOfFameAdapter(this);
		hallOfFameList.setAdapter(hallOfFameAdapter);

		hallOfFameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		hallOfFameList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The arrow is set from the state before the click: an expanded group is about to
				// collapse and gets challengejoin_teaminfo, a collapsed one gets
				// challengejoin_moreteaminfo.
				ImageView arrow = (ImageView) v.findViewById(R.id.iv_challenge_ui_rank_adapter_hall_of_fame_arrow);
				if (parent.isGroupExpanded(groupPosition)) {
					arrow.setImageResource(R.drawable.challengejoin_teaminfo);
				} else {
					arrow.setImageResource(R.drawable.challengejoin_moreteaminfo);
				}
				Log.e("", "리스트 클릭");
				// Returning false leaves the default handling in place, so the list still expands
				// or collapses the group after the arrow changes.
				return false;
			}
		});
	}

	private void initRank() {
		rankAdapter = new RankAdapter();
		rankList.setAdapter(rankAdapter);

		rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void GetRankingData() {
		// getStringExtra returns null when the extra is absent, and these values go to the request
		// unchecked.
		String cid = getIntent().getStringExtra("ChallengeID");
		String type = getIntent().getStringExtra("ChallengeType");
		String uid = BodykeyChallengeApp.MainData.getUserInfo().getUID();

		loadingDialogOpen();

		ClsMainUrl.GetRanking(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog closes on every reply, but only a successful transport result is
				// handled further; otherwise nothing is shown.
				loadingDialogClose();
				InbodyResponseCode obj = (InbodyResponseCode) msg.obj;
				if (obj.isSuccess()) {
					GetRankingResponseSuccess(obj);
				}
			}
		}, uid, cid, type);
	}

	/**
	 * The body is a JSON object with IsSuccess, ErrorMsg and a Data string that is itself JSON
	 * holding Ranking and HallofFrame arrays; a missing key or malformed JSON throws, is printed,
	 * and both lists stay as they were.
	 */
	private void GetRankingResponseSuccess(InbodyResponseCode obj) {
		StringBuilder stb = (StringBuilder) obj.getData();
		try {
			JSONObject object = new JSONObject(stb.toString());
			String r = object.getString("IsSuccess");
			String data = object.getString("Data");
			String message = object.getString("ErrorMsg");

			if ("true".equals(r)) {
				JSONObject objData = new JSONObject(data);
				String Ranking = objData.getString("Ranking");
				String HallofFrame = objData.getString("HallofFrame");

				Gson gson = new Gson();
				// Gson builds new lists that replace the empty ones created in init, and these new
				// lists are what the adapters receive.
				alRankList = gson.fromJson(Ranking, new TypeToken<ArrayList<RankingVO>>() {
				}.getType());
				alRankListHallOfFame = gson.fromJson(HallofFrame, new TypeToken<ArrayList<RankingVO>>() {
				}.getType());
				rankAdapter.setData(alRankList);
				hallOfFameAdapter.setData(alRankListHallOfFame);
			} else {
				CommonErrorCode.errorPopup(mContext, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * true selects the rank tab and false selects the hall of fame; the hidden list is GONE so the
	 * visible one takes its space, while the hidden underline is only INVISIBLE so the tab row
	 * keeps its layout.
	 */
	private void setBtn(boolean tab) {
		if (tab) {
			rlTabRankLine.setVisibility(View.VISIBLE);
			rlTabHallOfFameLine.setVisibility(View.INVISIBLE);
			rankList.setVisibility(View.VISIBLE);
			hallOfFameList.setVisibility(View.GONE);
		} else {
			rlTabRankLine.setVisibility(View.INVISIBLE);
			rlTabHallOfFameLine.setVisibility(View.VISIBLE);
			rankList.setVisibility(View.GONE);
			hallOfFameList.setVisibility(View.VISIBLE);
		}
	}

	private void onClickRank() {
		setBtn(true);
	}

	private void onClickHallOfFame() {
		setBtn(false);
	}

	@Override
	public void onClick(View view) {
		// Views with any other id are ignored.
		int id = view.getId();
		if (id == R.id.btn_common_ui_header_back) {
			finish();
		} else if (id == R.id.rl_challenge_ui_rank_tab_rank) {
			onClickRank();
		} else if (id == R.id.rl_challenge_ui_rank_tab_hall_of_fame) {
			onClickHallOfFame();
		}
	}
}
