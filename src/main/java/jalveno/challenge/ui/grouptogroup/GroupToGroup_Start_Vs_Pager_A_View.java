/*
 * Shows the matchmaking stage of a team-versus-team challenge, with the user's own team in one
 * expandable list and, once matched, the opposing team in a second. onCreateView wires the views
 * and then calls init, which refills both single-entry lists from teamInfoData and calls
 * currentStep. currentStep sets button visibility, the step image and the competitor counts by
 * comparing the logged-in UID with the creator and matchmaker fields. The buttons send start,
 * delete-team or invitation-list requests, whose Handler callbacks parse an
 * IsSuccess/Data/ErrorMsg JSON body. The invitation screen returns through onActivityResult, which
 * merges its result into teamInfoData and re-runs init.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.inbitation.ChallengeSendInvitationGroup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GroupToGroup_Start_Vs_Pager_A_View  extends BaseFragment
{
	private View _view;
	private ChallengeGroupToGroupStartVsAdapter mMyTeamAdapter;		//마이팀 어댑터
	private ChallengeGroupToGroupStartVsAdapter mVsTeamAdapter;	//대결팀 어댑터
	/**
	 * The adapters keep references to these two lists, so init clears and refills them in place
	 * rather than replacing them; after init myTeamVo holds exactly teamInfoData and vsTeamVo
	 * holds zero or one opponent entry.
	 */
	private ArrayList<ChallengeInfoVO> myTeamVo = new ArrayList<>();	//데이터 리스트
	private ArrayList<ChallengeInfoVO> vsTeamVo = new ArrayList<>();	//데이터 리스트
	private TextView tvCompetitor;	//경쟁자 수
	private TextView tvStep2;	//2단계 경쟁자 택 보여졌는지
	private TextView tvInvitation; 	//초청에 몇명보냇는지 보여지는 뷰,
	private ImageView ivStep;	//1, 2단계가 몇단계인지 표시하는 이미지
	private ImageView ivAddVs;	//대진 추가하기 버튼(대진상대가 없는 상황에만 보임)
	private ImageView ivInvi;		//초대보기 버튼
	private RelativeLayout rlInvitation;	//초대 버튼입니다 (팀 생성자에게만 보이는 버튼.)
	private LinearLayout lyButton;	//시작하기 취소하기 버튼

	private Button buttonCancel;	//나가기(취소하기)
	private Button buttonOk;	//시작하기

	private ExpandableListView lvMyTeam;	// 나의 팀원 리스트
	private ExpandableListView lvVsTeam;	//대진 상대방 팀원리스트

	private int selectPosition;
	/**
	 * Both public fields are set before onCreateView. init() dereferences teamInfoData, and
	 * the adapters and dialogs use mBaseActivity; without them onCreateView builds nothing (the host
	 * sets them on a page the system recreated too).
	 */
	public BaseActivity mBaseActivity;
	public ChallengeInfoVO teamInfoData;

	/**
	 * Request code for the invitation-status screen, matched in onActivityResult to tell its
	 * result apart.
	 */
	private final int INVITATION = 1000;

	public GroupToGroup_Start_Vs_Pager_A_View(int selectPosition)
	{
		this.selectPosition = selectPosition;
	}
	/**
	 * The platform recreates fragments through a public no-argument constructor; in that case
	 * selectPosition stays 0.
	 */
	public GroupToGroup_Start_Vs_Pager_A_View() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		_view = inflater.inflate(R.layout.challenge_group_to_group_start_vs_pager_a, container, false);


		// The page view is tracked before the null check, so it is logged even when the screen is
		// left unwired.
		AppTracking.track(mActivity, "队伍挑战匹配页面",  "页面浏览", "挑战赛", "队伍挑战赛");
		// Without team data the bare layout is returned and every view field stays null, which is
		// why reload checks lvMyTeam before touching anything.
		if (teamInfoData == null) {
			return _view;
		}

		lvMyTeam = (ExpandableListView) _view.findViewById(R.id.lvMyTeam); 		//리스트 뷰 View.

		mMyTeamAdapter = new ChallengeGroupToGroupStartVsAdapter(mBaseActivity,myTeamVo);
		lvMyTeam.setAdapter(mMyTeamAdapter);
		// Passing -1 means no group is being toggled. The list is still empty here because init
		// runs later, so the group count is 0 and the height is 0 + divider × (0 − 1). That is
		// below 10 px, so the list gets the 55 dp floor.
		setListViewHeight(lvMyTeam, -1);

		lvMyTeam.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
			{
				// The listener runs before the list toggles the group, so passing groupPosition
				// lets setListViewHeight size the list for its state after the click; returning
				// false keeps the default expand or collapse.
				setListViewHeight(parent, groupPosition);
				return false;
			}
		});

		lvVsTeam = (ExpandableListView) _view.findViewById(R.id.lvVsTeam); 		//리스트 뷰 View.

		mVsTeamAdapter = new ChallengeGroupToGroupStartVsAdapter(mBaseActivity,vsTeamVo);
		lvVsTeam.setAdapter(mVsTeamAdapter);
		setListViewHeight(lvVsTeam, -1);

		lvVsTeam.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id)
			{
				setListViewHeight(parent, groupPosition);
				return false;
			}
		});

		tvCompetitor = (TextView)_view.findViewById(R.id.tvCompetitor);
		tvStep2 = (TextView)_view.findViewById(R.id.tvStep2);
		tvInvitation = (TextView)_view.findViewById(R.id.tvInvitation);
		ivStep = (ImageView)_view.findViewById(R.id.ivStep);
		ivAddVs = (ImageView)_view.findViewById(R.id.ivAddVs);
		ivAddVs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickAdd(v);
			}
		});
		ivInvi = (ImageView)_view.findViewById(R.id.ivInvi);
		ivInvi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickInvitation(v);
			}
		});
		buttonOk = (Button)_view.findViewById(R.id.buttonOk);

		buttonCancel = (Button)_view.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onClickCancel(v); //취소버튼 눌렀을때 리스너입니다.
			}
		});
		buttonOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onClickStart(v); //시작하기버튼 눌렀을때 리스너입니다.
			}
		});

		rlInvitation = (RelativeLayout)_view.findViewById(R.id.rlInvitation);
		lyButton = (LinearLayout)_view.findViewById(R.id.lyButton);

		// init needs both adapters and every view above, so it must stay after all the lookups.
		init();

		return _view;
	}

	/**
	 * Re-runs init() on the existing views; before onCreateView has built them it does nothing.
	 */
	@Override
	public void reload()
	{
		CommonFc.log("reload");
		if (lvMyTeam == null) {
			return;
		}
		init();
	}

	private void init()
	{
		int percent = 0;
		int startDuration = Util.strToInt(teamInfoData.getStartDuration());
		int endDuration = Util.strToInt(teamInfoData.getEndDuration());

		if(startDuration > 0 && endDuration > 0)
		{
			percent = endDuration * 100 / (startDuration + endDuration);
		}

		// The invitation list must be non-null here. With 3 invitations the badge reads "3"; with
		// none it is removed from the layout.
		if(teamInfoData.getInvitationList().size() > 0)
		{
			tvInvitation.setText(teamInfoData.getInvitationList().size()+"");
			tvInvitation.setVisibility(View.VISIBLE);
		}
		else
		{
			tvInvitation.setVisibility(View.GONE);
		}

		// Clearing first keeps repeated calls from reload or onActivityResult from duplicating
		// entries.
		myTeamVo.clear();
		myTeamVo.add(teamInfoData);
		mMyTeamAdapter.notifyDataSetChanged();

		vsTeamVo.clear();
		// Index 0 of the group list is treated as this side's entry (currentStep reads its
		// matchmaker and team creator) and index 1 as the opponent; a one-entry list leaves the
		// opponent list empty.
		if(teamInfoData.getGroupList() != null && teamInfoData.getGroupList().size() > 1)
		{
			vsTeamVo.add(teamInfoData.getGroupList().get(1));
		}
		mVsTeamAdapter.notifyDataSetChanged();

		// currentStep decides everything from vsTeamVo, so it must run after the list is refilled.
		currentStep();
	}

	// 펼쳐질 그룹(group)을 반영하여 리스트 전체 높이를 계산합니다.
	private void setListViewHeight(ExpandableListView listView, int group)
	{
		ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
		int totalHeight = 0;
		// Before the first layout pass getWidth is 0, so rows are measured against an AT_MOST 0
		// width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		for (int i = 0; i < listAdapter.getGroupCount(); i++)
		{
			// A null convertView makes the adapter build a fresh row each time, so measuring does
			// not disturb the rows on screen.
			View groupItem = listAdapter.getGroupView(i, false, null, listView);
			groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

			totalHeight += groupItem.getMeasuredHeight();

			// A group's children are counted when the group is expanded and not being clicked, or
			// collapsed and being clicked. For example, clicking expanded group 0 to collapse it
			// skips its children.
			if (((listView.isGroupExpanded(i)) && (i != group))
					|| ((!listView.isGroupExpanded(i)) && (i == group)))
			{
				for (int j = 0; j < listAdapter.getChildrenCount(i); j++)
				{
					View listItem = listAdapter.getChildView(i, j, false, null, listView);
					listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

					totalHeight += listItem.getMeasuredHeight();

				}
			}
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider sits between each pair of groups, so n groups add n − 1 dividers; with one
		// group none are added.
		int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
		// A height below 10 px, as with an empty list, is raised to 55 dp so the list keeps a
		// visible slot.
		if(height < 10)
		{
			height = CommonFc.dpiToPixel(mBaseActivity, 55);
		}
		params.height = height;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	//현재 시작한 step을 보여줍니다. step1과 step2의 text와 마크의 리소스를 바꿉니다.
	private void currentStep()
	{
		int step = 0;

		// Once matched, the action buttons go to the matchmaker of entry 0 and the step is 2.
		// Before a match they go to that entry's team creator and the step is 1. INVISIBLE keeps
		// the button row's space in the layout.
		if(vsTeamVo.size() > 0)
		{
			ivAddVs.setVisibility(View.GONE);
			lvVsTeam.setVisibility(View.VISIBLE);

			if (teamInfoData.getGroupList() != null && teamInfoData.getGroupList().size() > 0 &&
					BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(teamInfoData.getGroupList().get(0).getMatchMaker())) //로그인 한 사람
			{
				lyButton.setVisibility(View.VISIBLE);
			}
			else
			{
				lyButton.setVisibility(View.INVISIBLE);
			}

			step = 2;
		}

		else
		{
			ivAddVs.setVisibility(View.VISIBLE);
			lvVsTeam.setVisibility(View.GONE);

			if (teamInfoData.getGroupList() != null && teamInfoData.getGroupList().size() > 0 &&
					BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(teamInfoData.getGroupList().get(0).getTeamCreator())) //로그인 한 사람
			{
				lyButton.setVisibility(View.VISIBLE);
			}
			else
			{
				lyButton.setVisibility(View.INVISIBLE);
			}

			step = 1;
		}

		// This check uses the top-level team creator rather than the group entry, and it runs
		// after the branch above, so it overrides the add button for any other user.
		if(BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(teamInfoData.getTeamCreator())) //로그인 한 사람
		{
			rlInvitation.setVisibility(View.VISIBLE);
		}
		else
		{
			ivAddVs.setVisibility(View.GONE);
			rlInvitation.setVisibility(View.INVISIBLE);
		}

		switch (step) {
			case 0:
				ivStep.setImageResource(R.drawable.level_list_1ing);
				break;
			case 1:
				ivStep.setImageResource(R.drawable.level_list_1_compeleted);
				// The step-2 label stays half transparent until an opponent exists.
				tvStep2.setAlpha(0.5f);
				break;
			case 2:
				ivStep.setImageResource(R.drawable.level_list_2_compeleted);
				tvStep2.setAlpha(1.0f);
				break;
		}

		if(myTeamVo != null)
		{
			// The two numbers fill the resource's two placeholders: "1" vs "2" before a match, "2"
			// vs "2" after one.
			String myCompetitor 			= "1";
			String vsCompetitor 			= "2";
			if(vsTeamVo != null && vsTeamVo.size() > 0)
			{
				myCompetitor 			= "2";
				vsCompetitor 			= "2";
			}

			String text = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_competitor), myCompetitor, vsCompetitor);
			tvCompetitor.setText(text);
		}
	}

	//초대하기 페이지로 이동합니다.
	public void onClickAdd(View v)
	{
		Intent intent = new Intent(mBaseActivity, ChallengeSendInvitationGroup.class);
		// The invitation screen is started without a result, so this screen only reflects its
		// effect on a later reload or invitation result.
		intent.putExtra("MAXSEND", 4);
		intent.putExtra("CHALLENGETYPE", "GROUP");
		intent.putExtra("CHALLENGEID", teamInfoData.getChallengeID());
		startActivity(intent);
	}

	//시작하기 버튼입니다.
	public void onClickStart(View v)
	{
		// The tracking label comes from the ranking type: WT_LOSS gives Weight, BF_LOSS gives
		// PercentBodyFat, and anything else gives Steps. getRankingType must not return null.
		String rankType = "Steps";
		if(teamInfoData.getRankingType().equals("WT_LOSS"))	           	rankType = "Weight";
		else if(teamInfoData.getRankingType().equals("BF_LOSS"))    	rankType = "PercentBodyFat";

		AppTracking.engage(mActivity, "队伍桃战匹配开始",  "点击事件", teamInfoData.getPeriod()+"_"+rankType, "点击", "开始", "队伍桃战匹配开始");

		// Starting needs a matched opponent; without one the user only gets a warning popup.
		if(vsTeamVo.size() > 0)
			requestStartChallenge();

		else
		{
			CustomPopupDialog popup = new CustomPopupDialog(mBaseActivity);
			popup.setMessage(mBaseActivity.getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_join_warn));
			popup.show();
		}
	}

	//초대 버튼을 눌렀을때
	public void onClickInvitation(View v)
	{
		requestGetInvitationList();
	}

	//취소하기 버튼입니다. 확인 시 팀 삭제를 요청합니다.
	public void onClickCancel(View v)
	{
		String rankType = "Steps";
		if(teamInfoData.getRankingType().equals("WT_LOSS"))	           	rankType = "Weight";
		else if(teamInfoData.getRankingType().equals("BF_LOSS"))    	rankType = "PercentBodyFat";

		AppTracking.engage(mActivity, "队伍桃战匹配取消",  "点击事件", teamInfoData.getPeriod()+"_"+rankType, "点击", "取消", "队伍桃战匹配取消");

		// A confirmation appears only for the matchmaker when matched, or the team creator when
		// unmatched, each with its own message; for anyone else the tap does nothing.
		if(vsTeamVo.size() > 0)
		{
			if (teamInfoData.getGroupList() != null && teamInfoData.getGroupList().size() > 0 &&
					BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(teamInfoData.getGroupList().get(0).getMatchMaker())) //로그인 한 사람
			{
				CustomTwobuttonPopupDialog popup = new CustomTwobuttonPopupDialog(mBaseActivity);
				popup.mSelectListItemListener = new SelectListItemListener() {
					@Override
					public void onSelectItem(int pos) {
						requestDeleteTeam();
					}

					@Override
					public void onSelectItem(String data) {

					}
				};
				// The message is set after show(). Confirming calls onSelectItem(int), which
				// requests the team deletion.
				popup.show();
				popup.setMessage(mBaseActivity.getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_match_cancel));
			}
		}

		else
		{
			if (teamInfoData.getGroupList() != null && teamInfoData.getGroupList().size() > 0 &&
					BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(teamInfoData.getGroupList().get(0).getTeamCreator())) //로그인 한 사람
			{
				CustomTwobuttonPopupDialog popup = new CustomTwobuttonPopupDialog(mBaseActivity);
				popup.mSelectListItemListener = new SelectListItemListener()
				{
					@Override
					public void onSelectItem(int pos)
					{
						requestDeleteTeam();
					}

					@Override
					public void onSelectItem(String data)
					{

					}
				};
				popup.show();
				popup.setMessage(mBaseActivity.getString(R.string.bodykeychallengeapp_challenge_ui_team_playing_challenge_cancel));
			}
		}
	}

	/**
	 * 결성한 그룹 대결 시작
	 */
	@SuppressLint("HandlerLeak")
	private void requestStartChallenge()
	{
		// The loading dialog opened here is closed in the handler before the result is examined,
		// on both success and failure.
		CommonFc.loadingDialogOpen(mBaseActivity);

		JSONObject jsonObjParms = new JSONObject();
		try {
			jsonObjParms.putOpt("ChallengeID", teamInfoData.getChallengeID());
			jsonObjParms.putOpt("ChallengeType", "GROUP");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The Handler is created on the calling UI thread, so handleMessage runs there. msg.obj
		// must be an InbodyResponseCode whose isSuccess reports transport success; the body's own
		// IsSuccess is checked separately in StartChallengeSuccess.
		ClsMainUrl.StartChallenge(getContext(), new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				CommonFc.loadingDialogClose();

				InbodyResponseCode resultData = (InbodyResponseCode)msg.obj;
				if(resultData.isSuccess())
				{
					StartChallengeSuccess(resultData);
				}
				else
				{
					Toast.makeText(mBaseActivity, mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, jsonObjParms);
	}

	/**
	 * 결성한 그룹 대결 시작
	 */
	private void StartChallengeSuccess(InbodyResponseCode resultData)
	{
		// The response payload is expected to be a StringBuilder holding the raw JSON body.
		StringBuilder sb = (StringBuilder)resultData.getData();
		try
		{
			JSONObject responseObj = new JSONObject(sb.toString());
			String IsSuccess_Response		= responseObj.getString("IsSuccess");
			String Data_Response			= responseObj.getString("Data");
			String ErrorMsg_Response		= responseObj.getString("ErrorMsg");

			// Android's getString coerces values, so a JSON boolean true and the string "true"
			// both match.
			if("true".equals(IsSuccess_Response))
			{
				Gson gson = new Gson();
				ChallengeInfoVO data = gson.fromJson(Data_Response, ChallengeInfoVO.class);
				Intent intent = new Intent(mBaseActivity, ChallengeGroupToGroupPlaying.class);
				intent.putExtra("DATA", data);
				// The host screen is closed and replaced by the playing screen, which receives the
				// parsed ChallengeInfoVO under "DATA".
				mBaseActivity.finish();
				startActivity(intent);
			}
			else
			{
				CommonErrorCode.errorPopup(mBaseActivity, ErrorMsg_Response);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 결성한 그룹 삭제
	 */
	@SuppressLint("HandlerLeak")
	private void requestDeleteTeam()
	{
		CommonFc.loadingDialogOpen(mActivity);

		JSONObject jsonObjParms = new JSONObject();
		try {
			// Deletion is keyed by TeamID, while starting and invitation lookup use ChallengeID.
			jsonObjParms.putOpt("TeamID", teamInfoData.getTeamID());
			jsonObjParms.putOpt("ChallengeType", "GROUP");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		ClsMainUrl.DeleteTeam(getContext(), new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				CommonFc.loadingDialogClose();
				InbodyResponseCode resultData = (InbodyResponseCode)msg.obj;

				if(resultData.isSuccess())
				{
					DeleteTeamSuccess(resultData);
				}
				else
				{
					Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, jsonObjParms);
	}

	/**
	 * 결성한 그룹 삭제
	 */
	private void DeleteTeamSuccess(InbodyResponseCode resultData)
	{
		StringBuilder sb = (StringBuilder)resultData.getData();
		try
		{
			JSONObject responseObj = new JSONObject(sb.toString());
			String IsSuccess_Response		= responseObj.getString("IsSuccess");
			// The Data key must still exist. A missing key throws a JSONException, which is
			// caught, so nothing happens.
			responseObj.getString("Data");
			String ErrorMsg_Response		= responseObj.getString("ErrorMsg");

			if("true".equals(IsSuccess_Response))
			{
				// The shared challenge state is flagged for change before the host closes.
				BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
				mActivity.finish();
			}
			else
			{
				CommonErrorCode.errorPopup(mActivity, ErrorMsg_Response);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == INVITATION)		//초청함 클릭후 초청현황
		{
			// Each guard returns quietly. The invitation list is copied whenever a result exists,
			// but init only re-runs when the returned group list has more than one entry. With a
			// one-entry list the new invitations are stored, yet the badge keeps its old count
			// until the next init.
			if(data == null)	return ;
			ChallengeInfoVO reloadData = (ChallengeInfoVO)data.getSerializableExtra("DATA");
			if(reloadData == null)	return ;
			teamInfoData.setInvitationList(reloadData.getInvitationList());
			if(reloadData.getGroupList() == null)	return;

			if(reloadData.getGroupList().size() > 1)
			{
				teamInfoData.setGroupList(reloadData.getGroupList());
				init();
			}
		}
	}

	/**
	 * 초청 목록 가져오기
	 */
	@SuppressLint("HandlerLeak")
	private void requestGetInvitationList()
	{
		CommonFc.loadingDialogOpen(mBaseActivity);

		JSONObject jsonObjParms = new JSONObject();
		try {
			jsonObjParms.putOpt("ChallengeID", teamInfoData.getChallengeID());
			// This request names the type under InvitationType, unlike the ChallengeType key of
			// the other two requests.
			jsonObjParms.putOpt("InvitationType", "GROUP");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		ClsMainUrl.GetInvitationList(getContext(), new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				CommonFc.loadingDialogClose();

				InbodyResponseCode resultData = (InbodyResponseCode)msg.obj;
				if(resultData.isSuccess())
				{
					GetInvitationListSuccess(resultData);
				}
				else
				{
					Toast.makeText(mBaseActivity, mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, jsonObjParms);
	}

	/**
	 * 초청 목록 가져오기
	 */
	private void GetInvitationListSuccess(InbodyResponseCode resultData)
	{
		StringBuilder sb = (StringBuilder)resultData.getData();
		try
		{
			JSONObject responseObj = new JSONObject(sb.toString());
			String IsSuccess_Response		= responseObj.getString("IsSuccess");
			String Data_Response			= responseObj.getString("Data");
			String ErrorMsg_Response		= responseObj.getString("ErrorMsg");

			if("true".equals(IsSuccess_Response))
			{
				Gson gson = new Gson();
				// A TypeToken keeps the generic element type, so Gson builds InvitationVO objects
				// rather than maps.
				Type collectionType = new TypeToken<ArrayList<InvitationVO>>(){}.getType();
				ArrayList<InvitationVO> data = gson.fromJson(Data_Response, collectionType);

				teamInfoData.setInvitationList(data);
				// A copy of teamInfoData is sent. Its group list becomes the opponent list
				// shown on this screen, which holds at most one entry.
				ChallengeInfoVO sendData = gson.fromJson(gson.toJson(teamInfoData), ChallengeInfoVO.class);
				sendData.setGroupList(vsTeamVo);

				Intent intent = new Intent(mBaseActivity, ChallengeGroupToGroupStartVsInvitation.class);
				intent.putExtra("DATA", sendData);
				// The screen's result comes back to onActivityResult under INVITATION.
				startActivityForResult(intent, INVITATION);
			}
			else
			{
				CommonErrorCode.errorPopup(mBaseActivity, ErrorMsg_Response);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
