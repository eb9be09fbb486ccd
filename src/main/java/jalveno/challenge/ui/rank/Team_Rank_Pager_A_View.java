/*
 * Fetches a challenge's team ranking and shows it in two expandable lists: the first team of the
 * response goes in the top list and the rest in the lower one. onCreateView builds both adapters
 * and wires their clicks, then runs the first ranking request. requestGetRanking_Team sends the
 * challenge, type and keyword, and hands a good reply to requestGetRanking_TeamSuccess, which
 * refills both lists. A group click starts requestGetRanking_Team_MemberList for that team, and
 * its success handler attaches the members to each matching team. The host must set challengeType
 * and challengeId before the view is created.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.TeamRankMemberVO;
import jalveno.challenge.base.vo.TeamRankVO;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/** 순위 Layer*/
@SuppressLint("ValidFragment")
public class Team_Rank_Pager_A_View extends BaseFragment
{
	private View _view;
	/**
	 * Sent as RankingType and passed to both adapters; initialize calls equals on it, so it must
	 * be non-null before onCreateView runs.
	 */
	public String challengeType;

	private ChallengeTeamRankingMeAdapter rankingMeAdapter;
	private ExpandableListView rankingMe;
	/**
	 * Holds at most one team, the first of the latest response; the adapter keeps this same list
	 * object, so clearing it, refilling it and calling notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<TeamRankVO> rankingMeArray = new ArrayList<>();

	private ChallengeTeamRankingAdapter rankingListAdapter;
	private ExpandableListView rankingList;
	/**
	 * Replaced by a new list on each ranking response, so the new list has to be handed to the
	 * adapter again through setData.
	 */
	private ArrayList<TeamRankVO> rankingListArray = new ArrayList<TeamRankVO>();

	/**
	 * Sent as ChallengeID in both requests; putOpt leaves the key out when the value is null.
	 */
	public String challengeId;

	public BaseActivity mBaseActivity;
	public ChallengeInfoVO data;
	private TextView tvType;

	private EditText et_search;
	private Button btn_search;
	/**
	 * Sent as Keyword with every ranking request; it starts empty and changes only to a non-blank
	 * search text.
	 */
	public String challengeKeyword = "";

	private int mPosition;  // 1. 포지션 변수 생성


	/**
	 * Android re-creates fragments through the public no-argument constructor, so this one must
	 * stay; it uses position 0.
	 */
	public Team_Rank_Pager_A_View() {
		this.mPosition = 0;
	}

	@SuppressLint("ValidFragment")
	public Team_Rank_Pager_A_View(int position) {
		this.mPosition = position;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.getArguments();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_view = inflater.inflate(R.layout.challenge_team_ranking_pager_a, container, false);

		rankingMe = (ExpandableListView) _view.findViewById(R.id.lv_challenge_ui_rank_me);
		rankingList = (ExpandableListView) _view.findViewById(R.id.lv_challenge_ui_rank_list);
		rankingListAdapter = new ChallengeTeamRankingAdapter(mActivity, rankingListArray, challengeType);
		//Set Adapter
		rankingList.setAdapter(rankingListAdapter);

		rankingList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The group index reads from the field, which after a response holds the same list
				// that was given to the adapter through setData.
				requestGetRanking_Team_MemberList(rankingListArray.get(groupPosition).getTeamID());
				// Returning false lets the list expand the group as usual; the members arrive
				// later and are attached by requestGetRanking_Team_MemberListSuccess.
				return false;
			}
		});

		rankingMeAdapter = new ChallengeTeamRankingMeAdapter(mActivity, rankingMeArray, challengeType);
		//Set Adapter
		rankingMe.setAdapter(rankingMeAdapter);

		rankingMe.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				requestGetRanking_Team_MemberList(rankingMeArray.get(groupPosition).getTeamID());
				return false;
			}
		});

		et_search = (EditText) _view.findViewById(R.id.et_search);
		btn_search = (Button) _view.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				String inputText = et_search.getText().toString().trim();

				// Blank input is ignored: "  " trims to length 0, so no request is sent and the
				// previous keyword stays in use.
				if(inputText.length() > 0)
				{
					challengeKeyword = inputText;
					requestGetRanking_Team();
				}
			}
		});

		tvType = (TextView) _view.findViewById(R.id.tvType);

		// Runs after tvType is found, because initialize writes the label into it.
		initialize();
		requestGetRanking_Team();
		return _view;
	}




	/**
	 * Left empty: this page loads data only when its view is created and when a search is made.
	 */
	@Override
	public void reload()
	{
	}

	private void initialize()
	{
		// Picks the label from challengeType; any value other than the three compared here gets
		// the fallback string.
		if(challengeType.equals("BodyFatLost"))
		{
			tvType.setText(R.string.bodykey_challenge_18);
		}
		else if(challengeType.equals("WeightLoss"))
		{
			tvType.setText(R.string.bodykey_challenge_17);
		}
		else if(challengeType.equals("Steps"))
		{
			tvType.setText(R.string.bodykey_challenge_20);
		}
		else
		{
			tvType.setText(R.string.bodykey_challenge_38);
		}
	}

	/**
	 * 통신 - 팀단위 순위
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetRanking_Team()
	{
		// The dialog is closed at the start of the reply handler, on both the success and the
		// failure branch.
		CommonFc.loadingDialogOpen(mActivity);

		JSONObject params = new JSONObject();
		try
		{
			params.putOpt("ChallengeID", challengeId);
			params.putOpt("RankingType", challengeType);
			params.putOpt("Keyword", challengeKeyword);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// A Handler made with no arguments uses the looper of the calling thread, which is the UI
		// thread here, so the reply can touch views directly.
		ClsMainUrl.GetRanking_Team(getContext(), new Handler() {

			@Override
			public void handleMessage(Message msg)
			{

				CommonFc.loadingDialogClose();

				// Any reply that is not a success shows the generic network toast, and neither
				// list is changed.
				InbodyResponseCode resultResponse = (InbodyResponseCode) msg.obj;
				if (resultResponse.isSuccess())
				{
					requestGetRanking_TeamSuccess(resultResponse);
				}
				else
				{
					Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

		}, params);
	}

	/**
	 * 통신 - 팀단위 순위
	 */
	private void requestGetRanking_TeamSuccess(InbodyResponseCode resultResponse)
	{

		// The body arrives as a StringBuilder; a missing key or malformed JSON below throws, and
		// the catch at the end only prints the stack trace.
		StringBuilder response = (StringBuilder) resultResponse.getData();

		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			String isSuccess = jsonObject.getString("IsSuccess");
			String data = jsonObject.getString("Data");
			String errorMsg = jsonObject.getString("ErrorMsg");

			// IsSuccess is compared as the text "true"; any other value shows ErrorMsg in a popup
			// instead.
			if ("true".equals(isSuccess)) {


				Gson gson = new Gson();
				OnScreenLog.log(null, data);

				ArrayList<TeamRankVO> dataListSrc = gson.fromJson(data, new TypeToken<ArrayList<TeamRankVO>>() {}.getType());

				// The adapter still holds the previous list until setData is called below.
				rankingListArray = dataListSrc;

				rankingMeArray.clear();
				// An empty Data array leaves both lists empty, and both adapters are refreshed.
				if (rankingListArray.isEmpty())
				{
					rankingMeAdapter.notifyDataSetChanged();
					rankingListAdapter.setData(rankingListArray);
					return;
				}
				// For a response of teams [A, B, C], A is copied into the top list here and
				// removed from the lower list below, leaving [B, C].
				rankingMeArray.add(rankingListArray.get(0));
				ArrayList<TeamRankMemberVO> memberVO = new ArrayList<TeamRankMemberVO>();
				// Each team starts with an empty member list, so a group has no children until its
				// members are fetched.
				rankingMeArray.get(0).setMemberList(memberVO);
				rankingMeAdapter.notifyDataSetChanged();

				rankingListArray.remove(0);
				int listCount = rankingListArray.size();
				for(int i = 0; i < listCount ; i++)
				{
					ArrayList<TeamRankMemberVO> memberVO1 = new ArrayList<TeamRankMemberVO>();
					rankingListArray.get(i).setMemberList(memberVO1);
				}
				// setData hands the new list object to the adapter; notifyDataSetChanged alone
				// would keep drawing the old one.
				rankingListAdapter.setData(rankingListArray);

			} else {
				CommonErrorCode.errorPopup(mActivity, errorMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 통신 - 팀 멤버 단위 순위
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetRanking_Team_MemberList(final String TeamID)
	{
		// Each group click sends a new request, including a click that collapses the group.
		CommonFc.loadingDialogOpen(mActivity);

		JSONObject params = new JSONObject();
		try
		{
			params.putOpt("ChallengeID", challengeId);
			params.putOpt("TeamID", TeamID);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		ClsMainUrl.GetRanking_Team_MemberList(getContext(), new Handler() {

			@Override
			public void handleMessage(Message msg)
			{

				CommonFc.loadingDialogClose();

				InbodyResponseCode resultResponse = (InbodyResponseCode) msg.obj;
				if (resultResponse.isSuccess())
				{
					// TeamID is captured so the reply can be matched to the team that was clicked.
					requestGetRanking_Team_MemberListSuccess(resultResponse, TeamID);
				}
				else
				{
					Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

		}, params);
	}

	/**
	 * 통신 - 팀멤버단위 순위
	 */
	private void requestGetRanking_Team_MemberListSuccess(InbodyResponseCode resultResponse, String teamId)
	{

		StringBuilder response = (StringBuilder) resultResponse.getData();

		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			String isSuccess = jsonObject.getString("IsSuccess");
			String data = jsonObject.getString("Data");
			String errorMsg = jsonObject.getString("ErrorMsg");

			if ("true".equals(isSuccess)) {

				Gson gson = new Gson();
				OnScreenLog.log(null, data);

				ArrayList<TeamRankMemberVO> dataListSrc = gson.fromJson(data, new TypeToken<ArrayList<TeamRankMemberVO>>() {}.getType());

				// With no top team, there has been no ranking reply yet or the last one was empty,
				// so there is nothing to attach to.
				if (rankingMeArray == null || rankingMeArray.size() == 0)
				{
					return;
				}
				// The same member list object is set on every matching entry, in the top list and
				// in the lower list.
				if (teamId.equals(rankingMeArray.get(0).getTeamID()) == true) {
					rankingMeArray.get(0).setMemberList(dataListSrc);
					rankingMeAdapter.notifyDataSetChanged();
					for (int ii=0; ii<rankingListArray.size(); ii++) {
						if (rankingListArray == null || rankingListArray.size() == 0 ){
							break;
						}
						if (teamId.equals(rankingListArray.get(ii).getTeamID()) == true) {
							rankingListArray.get(ii).setMemberList(dataListSrc);
							rankingListAdapter.notifyDataSetChanged();
						}
					}
				}
				else {
					// If the ranking was reloaded by a search before this reply came back, the
					// team may no longer be in either list, and the members are dropped.
					for (int ii=0; ii<rankingListArray.size(); ii++) {
						if (rankingListArray == null || rankingListArray.size() == 0 ){
							break;
						}
						if (teamId.equals(rankingListArray.get(ii).getTeamID()) == true) {
							rankingListArray.get(ii).setMemberList(dataListSrc);
							rankingListAdapter.notifyDataSetChanged();
						}
					}
				}

			} else {
				// When IsSuccess is not "true", the server's ErrorMsg is shown and no list is
				// changed.
				CommonErrorCode.errorPopup(mActivity, errorMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
