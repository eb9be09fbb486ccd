/*
 * Shows the waiting page of a one-to-one challenge: the first member of the host-supplied
 * challenge data in the left slot, and either a second member or an invite button in the right
 * slot. The host assigns the public mBaseActivity and data fields before onCreateView runs.
 * onCreateView binds the views through initLayout, fills the first member, and then calls init,
 * which sets visibility from the member count, the creator check and the invitation count. Each
 * button sends a server request through ClsMainUrl with a Handler callback that parses an
 * IsSuccess/Data/ErrorMsg body. Cancel and start mark the shared challenge state as changed and
 * close the host; leave only closes it. The invitation list opens a screen whose result replaces
 * data and runs init again.
 */
package jalveno.challenge.ui.onetoone;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.inbitation.ChallengeSendInvitation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 1:1 챌린지 생성 페이지
 */
@SuppressLint("ValidFragment")
public class OneToOne_Start_Create_Pager_A_View extends BaseFragment {
    private View _view;
    /**
     * Request code passed to startActivityForResult in GetInvitationListSuccess and matched again
     * in onActivityResult.
     */
    private final int INVITATION = 1000;
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it at 0.
     */
    private int mPosition;	// 탭 포지션

    /**
     * Android uses this no-argument constructor when it recreates the fragment, so nothing passed
     * to the other constructor survives recreation.
     */
    public OneToOne_Start_Create_Pager_A_View(){}

	public OneToOne_Start_Create_Pager_A_View(int position) {
		mPosition = position;
	}

	  @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the container adds the returned view itself.
        _view = inflater.inflate(R.layout.challenge_one_to_one_start_create_pager_a, container, false);
        // Without data the layout comes back as inflated, with no view fields bound and no
        // listeners set.
        if (data == null) {
            return _view;
        }

        // Must run before any code below, because every view field it binds is read afterwards.
        initLayout();

        // An empty member list hands the same data to ChallengeOneToOneStart and closes the host,
        // returning before init() runs. The data field is set by the host before this method runs
        // (on a page the system recreated too; without it the view above stays bare).
        if(data.getMemberList().size() == 0 )
        {
        	Intent intent = new Intent(mBaseActivity, ChallengeOneToOneStart.class);
            intent.putExtra("DATA", data);
            startActivity(intent);
            mBaseActivity.finish();
        	return _view;
        }

        // The format gets the member count, parsed by Util.strToInt, and a fixed maximum of 2; a
        // MemberCount of "1" passes the arguments "1" and "2".
        String strCompetitor = String.format(getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_competitor), String.valueOf(Util.strToInt(data.getMemberCount())), String.valueOf(2));
        tvCompetitor.setText(strCompetitor);
        // Index 0 is safe here because the empty-list case has already returned above.
        ChallengeInfoMemberVO rankingVO = data.getMemberList().get(0);
        ivProfile.setVisibility(View.VISIBLE);
        // The placeholder is set first, so it stays visible until the download reaches the target
        // attached in initLayout, or if the download never arrives.
        ivProfile.setImageResource(R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(mBaseActivity, rankingVO.getProfileImage(), ivProfile.getTarget(), R.drawable.image_t_default_no_image);
        tvNickName.setText(rankingVO.getNickName());
        tvVic.setText(rankingVO.getWinCount());
        setLevelData(imgLevelMe, rankingVO.getLevel());
        tvKey.setText(rankingVO.getKey());
        iv_country.setImageDrawable(Common.getCountryImage(mActivity, rankingVO.getCountry()));
        // Reads the Country field directly rather than through its getter.
        CommonFc.log(rankingVO.Country);

        // Bound here rather than in initLayout, so init, which writes to tvInvitation, must run
        // after this line.
        tvInvitation = (TextView)_view.findViewById(R.id.tvInvitation);
        ivInvi = (ImageView)_view.findViewById(R.id.ivInvi);
        ivInvi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInvitation(v);
            }
        });

        // Runs only when the member list is non-empty, and only after the first member and
        // tvInvitation are set up.
        init();

        return _view;
    }

    /**
     * Resolves the drawable named icon_level_s_<level> at runtime. getIdentifier returns 0 when no
     * such resource exists, and that case falls back to level 1. For example, level "3" looks up
     * icon_level_s_3, while a null level builds icon_level_s_null, which resolves to 0 and shows
     * icon_level_s_1.
     */
    private void setLevelData(ImageView iv, String level) {
        int levelImage = R.drawable.icon_level_s_1;
        try {
            levelImage = getResources().getIdentifier("@drawable/icon_level_s_" + level, "drawable", mBaseActivity.getPackageName());
            if (levelImage == 0) {
                levelImage = R.drawable.icon_level_s_1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv.setImageResource(levelImage);
    }


    /**
     * View fields are bound by initLayout; the fields ending in 2 and imgLevelYou belong to the
     * opponent slot.
     */
    private TextView tvCompetitor;

    private ImageViewWithTarget ivProfile;
    private ImageView iv_country;
    private TextView tvNickName;
    private TextView tvVic;
    private TextView tvKey;
    
    /**
     * Holds the second member's details; init shows it only when there are two or more members.
     */
    private LinearLayout llFight;

    private ImageViewWithTarget ivProfile2;
    private TextView tvNickName2;
    private TextView tvVic2;
    private TextView tvKey2;
    private ImageView iv_country2;

    private ImageView ivAdd;
    private Button btnStart;

    /**
     * init shows this group to the team creator; btnExit is shown to everyone else.
     */
    private LinearLayout llButton;
    private Button btnExit;
    private Button btnCancel;
    private ImageView imgLevelMe;
    private ImageView imgLevelYou;
    private ImageView ivInvi;

    /**
     * 레이아웃 초기화
     */
    private void initLayout()
    {
    	tvCompetitor = (TextView)_view.findViewById(R.id.tvCompetitor);

        ivProfile = (ImageViewWithTarget)_view.findViewById(R.id.ivProfile);
        // Each profile view gets its own CommonImageTarget, which Util.setDownloadImgWithTarget
        // later uses to deliver the downloaded image.
        ivProfile.setTarget(new CommonImageTarget(mBaseActivity, ivProfile));
        iv_country = (ImageView)_view.findViewById(R.id.iv_country);
        tvNickName = (TextView)_view.findViewById(R.id.tvNickName);
        tvVic = (TextView)_view.findViewById(R.id.tvVic);
        tvKey = (TextView)_view.findViewById(R.id.tvKey);
        
        llFight = (LinearLayout)_view.findViewById(R.id.llFight);

        ivProfile2 = (ImageViewWithTarget)_view.findViewById(R.id.ivProfile2);
        ivProfile2.setTarget(new CommonImageTarget(mBaseActivity, ivProfile2));
        tvNickName2 = (TextView)_view.findViewById(R.id.tvNickName2);
        tvVic2 = (TextView)_view.findViewById(R.id.tvVic2);
        tvKey2 = (TextView)_view.findViewById(R.id.tvKey2);

        iv_country2 = (ImageView)_view.findViewById(R.id.iv_country2);
        
        ivAdd = (ImageView)_view.findViewById(R.id.ivAdd);
        // Every button listener here only forwards to the matching public onClick method below.
        ivAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickAdd(v);
			}
		});
        btnStart = (Button)_view.findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickStart(v);
			}
		});
        

        llButton = (LinearLayout)_view.findViewById(R.id.llButton);
        btnExit = (Button)_view.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickExit(v);
			}
		});
        btnCancel = (Button)_view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickCanCel(v);
            }
        });

        // The level images are filled later by setLevelData for each member.
        imgLevelMe = (ImageView) _view.findViewById(R.id.imgLevelMe);
        imgLevelYou = (ImageView) _view.findViewById(R.id.imgLevelYou);
    }
    
    
    /**
     * 초기화 함수
     */
    private void init() {
        
        // Decides the right slot from the member count: with two or more members it shows member 1
        // and enables start; with one or zero it hides the slot, shows ivAdd and disables start.
        // onActivityResult runs this again after data is replaced.
        if(data.getMemberList().size() >0)
        {
        	if(data.getMemberList().size() > 1)
        	{
        		llFight.setVisibility(View.VISIBLE);
        		ivAdd.setVisibility(View.GONE);
        		
        		// Only index 1 is shown; any members after it are not displayed.
        		ChallengeInfoMemberVO rankingVO = data.getMemberList().get(1);
                ivProfile2.setVisibility(View.VISIBLE);
                ivProfile2.setImageResource(R.drawable.image_t_default_no_image);
            	Util.setDownloadImgWithTarget(mBaseActivity, rankingVO.getProfileImage(), ivProfile2.getTarget(), R.drawable.image_t_default_no_image);
	            tvNickName2.setText(rankingVO.getNickName());
                setLevelData(imgLevelYou, rankingVO.getLevel());
	            tvVic2.setText(rankingVO.getWinCount());
	            tvKey2.setText(rankingVO.getKey());
	            iv_country2.setImageDrawable(Common.getCountryImage(mActivity, rankingVO.getCountry()));
	            btnStart.setEnabled(true);
        	}else
        	{
        		llFight.setVisibility(View.GONE);
                ivAdd.setVisibility(View.VISIBLE);
                btnStart.setEnabled(false);
        	}
        	
        }else
        {
        	llFight.setVisibility(View.GONE);
            ivAdd.setVisibility(View.VISIBLE);
            btnStart.setEnabled(false);
        }

        // Compares the logged-in user's UID with the team creator. A match shows llButton and
        // hides exit; any other user sees only the exit button.
        if(BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(data.getTeamCreator()))
        {
            llButton.setVisibility(View.VISIBLE);
            btnExit.setVisibility(View.GONE);
        }else
        {
            llButton.setVisibility(View.GONE);
            btnExit.setVisibility(View.VISIBLE);
        }

        // Shows the invitation count as a badge; an empty list hides the badge.
        if(data.getInvitationList().size() > 0)
        {
            tvInvitation.setText(data.getInvitationList().size()+"");
            tvInvitation.setVisibility(View.VISIBLE);
        }else
        {
            tvInvitation.setVisibility(View.GONE);
        }
    }


    /**
     * 초대하기 클릭시
     * @param v
     */
    public void onClickAdd(View v)
    {
        // Opens the invite screen with a limit of 10, type ONE and the challenge ID. It is started
        // without a result request, so this page is not refreshed when that screen closes.
        Intent intent = new Intent(mBaseActivity, ChallengeSendInvitation.class);
        intent.putExtra("MAXSEND", 10);
        intent.putExtra("CHALLENGETYPE", "ONE");
        intent.putExtra("CHALLENGEID", data.getChallengeID());
        startActivity(intent);
    }

    /**
     * 취소하기 눌렀을 때
     * @param view
     */
    public void onClickCanCel(View view)
    {
        // Asks for confirmation first; only onSelectItem(int) triggers the delete, and the String
        // variant does nothing. The dialog is shown before its message is set.
        CustomTwobuttonPopupDialog popup = new CustomTwobuttonPopupDialog(mActivity);
        popup.mSelectListItemListener = new SelectListItemListener() {
			
			@Override
			public void onSelectItem(String data) {}
			
			@Override
			public void onSelectItem(int position) {
				requestDeleteTeam();
			}
		};
		popup.show();
		popup.setMessage(getString(R.string.bodykeychallengeapp_challenge_ui_team_playing_challenge_cancel));

        // Maps the ranking type to a tracking label: WT_LOSS gives Weight, BF_LOSS gives
        // PercentBodyFat, and any other value gives Steps. A period of 7 with BF_LOSS is sent as
        // "7_PercentBodyFat". This event fires when the dialog opens, before the user confirms.
        String rankingTypeLabel = "Steps";

        if (data.getRankingType().equals("WT_LOSS")) {
            rankingTypeLabel = "Weight";
        } else if (data.getRankingType().equals("BF_LOSS")) {
            rankingTypeLabel = "PercentBodyFat";
        }

        AppTracking.engage(mActivity, "个人桃战取消", "点击事件", data.getPeriod()+"_"+rankingTypeLabel, "点击", "取消", "个人桃战取消");

    }

    /**
     * 팀 탈퇴 요청(팀 삭제)
     */
    @SuppressLint("HandlerLeak")
    private void requestDeleteTeam()
    {
    	// The loading dialog opened here is closed first thing in the handler, on both the success
    	// and failure paths.
    	CommonFc.loadingDialogOpen(mBaseActivity);
        JSONObject params = new JSONObject();
        try {
        	// putOpt skips the key when the value is null, so a null TeamID is sent as a body
        	// without it.
        	params.putOpt("TeamID", data.getTeamID());
        	params.putOpt("ChallengeType", "ONE");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // msg.obj carries an InbodyResponseCode. isSuccess reflects the network call only; the
        // server's own IsSuccess is checked in DeleteTeamSuccess.
        ClsMainUrl.DeleteTeam(getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	CommonFc.loadingDialogClose();
            	
                InbodyResponseCode code = (InbodyResponseCode)msg.obj;
                if(code.isSuccess())
                {
                    DeleteTeamSuccess(code);
                }else
                {
                	Toast.makeText(mBaseActivity, mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, params);
    }
    /**
     * 팀 탈퇴 요청(팀 삭제)결과
     * @param code
     */
    private void DeleteTeamSuccess(InbodyResponseCode code) {

        // The body is expected as a StringBuilder holding JSON. getString throws if IsSuccess,
        // Data or ErrorMsg is missing, and the catch then only prints the trace, with no popup or
        // finish.
        StringBuilder builder = (StringBuilder) code.getData();

        try {
            JSONObject jsonObject = new JSONObject(builder.toString());
            String isSuccess = jsonObject.getString("IsSuccess");
            jsonObject.getString("Data");
            String errorCode = jsonObject.getString("ErrorMsg");

            if ("true".equals(isSuccess)) { // 성공한 경우
            	// Marks the shared challenge state as changed before closing the host, so screens
            	// reading that flag know to refresh.
            	BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);

                mBaseActivity.finish();
            } else { // 실패한 경우
            	CommonErrorCode.errorPopup(mBaseActivity, errorCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    
    /**
     * 바로 시작하기 클릭
     * @param v
     */
    public void onClickStart(View v)
    {
    	// Checked again here even though init disables the button below two members; fewer than
    	// two shows an error popup and sends nothing.
    	if(data.getMemberList().size() < 2)
    	{
    		CustomPopupDialog popup = new CustomPopupDialog(mActivity);
    		popup.setMessage(getString(R.string.bodykeychallengeapp_challenge_ui_team_start_start_challenge_error));
    		popup.show();
    		return;
    	}

        String rankingTypeLabel = "Steps";

        if (data.getRankingType().equals("WT_LOSS")) {
            rankingTypeLabel = "Weight";
        } else if (data.getRankingType().equals("BF_LOSS")) {
            rankingTypeLabel = "PercentBodyFat";
        }

        // Tracking is sent before the request, so it is recorded even if the start then fails.
        AppTracking.engage(mActivity, "个人桃战开始", "点击事件", data.getPeriod()+"_"+rankingTypeLabel, "点击", "开始", "个人桃战开始");

        requestStartChallenge();
    }
    
    /**
     * 챌린지 시작요청
     */
    @SuppressLint("HandlerLeak")
    private void requestStartChallenge()
    {
    	CommonFc.loadingDialogOpen(mBaseActivity);
        JSONObject params = new JSONObject();
        try {
        	// Start is keyed by ChallengeID, while both delete requests are keyed by TeamID.
        	params.putOpt("ChallengeID", data.getChallengeID());
        	params.putOpt("ChallengeType", "ONE");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        ClsMainUrl.StartChallenge(getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	CommonFc.loadingDialogClose();
            	
                InbodyResponseCode code = (InbodyResponseCode)msg.obj;
                if(code.isSuccess())
                {
                    StartChallengeSuccess(code);
                }else
                {
                	Toast.makeText(mBaseActivity, mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, params);
    }
    /**
     * 챌린지 시작요청 결과
     * @param code
     */
    private void StartChallengeSuccess(InbodyResponseCode code) {

        // Same IsSuccess/Data/ErrorMsg parsing as DeleteTeamSuccess; a missing key ends in the
        // catch with nothing shown.
        StringBuilder builder = (StringBuilder) code.getData();

        try {
            JSONObject jsonObject = new JSONObject(builder.toString());
            String isSuccess = jsonObject.getString("IsSuccess");
            jsonObject.getString("Data");
            String errorCode = jsonObject.getString("ErrorMsg");

            if ("true".equals(isSuccess)) { // 성공한 경우
            	BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);

                mBaseActivity.finish();
            } else { // 실패한 경우
            	CommonErrorCode.errorPopup(mBaseActivity, errorCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    
    
    /**
     * 팀 탈퇴
     * @param v
     */
    public void onClickExit(View v)
    {
    	// Only the confirm listener is given; the second listener is null, so the no answer just
    	// closes the alert.
    	openAlertPopup("", getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_start_exit_the_team_alert), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						requestDeleteTeamMember();
					}
				}, null, getString(R.string.common_yes), getString(R.string.common_no), true);
    }
    
    /**
     * 팀 탈퇴 요청
     */
    @SuppressLint("HandlerLeak")
    private void requestDeleteTeamMember()
    {
    	CommonFc.loadingDialogOpen(mBaseActivity);
        JSONObject params = new JSONObject();
        try {
        	// Unlike requestDeleteTeam, only TeamID is sent, with no ChallengeType.
        	params.putOpt("TeamID", data.getTeamID());	
        } catch (Exception e) {
        	e.printStackTrace();
        }
        ClsMainUrl.DeleteTeamMember(getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	CommonFc.loadingDialogClose();
            	
                InbodyResponseCode code = (InbodyResponseCode)msg.obj;
                if(code.isSuccess())
                {
                    // Here tracking fires only after the network call succeeds, unlike cancel and
                    // start, which track on the click.
                    String rankingTypeLabel = "Steps";

                    if (data.getRankingType().equals("WT_LOSS")) {
                        rankingTypeLabel = "Weight";
                    } else if (data.getRankingType().equals("BF_LOSS")) {
                        rankingTypeLabel = "PercentBodyFat";
                    }

                    AppTracking.engage(mActivity, "个人桃战退出", "点击事件", data.getPeriod()+"_"+rankingTypeLabel, "点击", "退出", "个人桃战退出");

                    // The leave result is parsed next; only its success closes the host.
                    DeleteTeamMemberSuccess(code);
                }else
                {
                	Toast.makeText(mBaseActivity, mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, params);
    }
    /**
     * 팀 탈퇴요청 결과
     * @param code
     */
    private void DeleteTeamMemberSuccess(InbodyResponseCode code) {

        StringBuilder builder = (StringBuilder) code.getData();

        try {
            JSONObject jsonObject = new JSONObject(builder.toString());
            String isSuccess = jsonObject.getString("IsSuccess");
            jsonObject.getString("Data");
            String errorCode = jsonObject.getString("ErrorMsg");

            if ("true".equals(isSuccess)) { // 성공한 경우
                // Leaving closes the host without setting the challenge state's needChange flag,
                // unlike cancel and start.
                mBaseActivity.finish();
            } else { // 실패한 경우
            	CommonErrorCode.errorPopup(mBaseActivity, errorCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Both fields are public and assigned from outside before onCreateView; without data
     * onCreateView builds nothing.
     */
    public BaseActivity mBaseActivity;
    /**
     * Read throughout; onActivityResult replaces it wholesale with the invitation screen's result.
     */
    public ChallengeInfoVO data;
    private TextView tvInvitation;
    
    /**
     * 상대 초대하러 가기
     * @param v
     */
    public void onClickInvitation(View v)
    {
    	// Fetches the current invitations first; the invitation screen opens only if that request
    	// succeeds.
    	requestGetInvitationList();
    }

    /**
     * 초대리스트 요청
     */
    @SuppressLint("HandlerLeak")
    private void requestGetInvitationList()
    {
    	CommonFc.loadingDialogOpen(mBaseActivity);
        JSONObject params = new JSONObject();
        try {
        	params.putOpt("ChallengeID", data.getChallengeID());
        	params.putOpt("InvitationType", "MEMBER");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // Same Handler pattern as the other requests; network failure shows a toast and opens
        // nothing.
        ClsMainUrl.GetInvitationList(getContext(), new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	CommonFc.loadingDialogClose();
            	
                InbodyResponseCode code = (InbodyResponseCode)msg.obj;
                if(code.isSuccess())
                {
                    GetInvitationListSuccess(code);
                }else
                {
                	Toast.makeText(mBaseActivity, mBaseActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, params);
    }
    /**
     * 초대 리스트 요청 결과
     * @param code
     */
    private void GetInvitationListSuccess(InbodyResponseCode code) {

        StringBuilder builder = (StringBuilder) code.getData();

        try {
            JSONObject jsonObject = new JSONObject(builder.toString());
            String isSuccess = jsonObject.getString("IsSuccess");
            // This local data string shadows the data field, so the field is reached below through
            // this.data.
            String data = jsonObject.getString("Data");
            String errorCode = jsonObject.getString("ErrorMsg");

            if ("true".equals(isSuccess)) { // 성공한 경우
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<InvitationVO>>() {}.getType();
                // The TypeToken keeps the generic ArrayList<InvitationVO> type, so Gson builds
                // InvitationVO elements rather than maps.
                ArrayList<InvitationVO> invitationArrayList = gson.fromJson(data, listType);

                // The new object carries only the fetched invitations and the current members; its
                // other fields are left unset.
                ChallengeInfoVO invitationData = new ChallengeInfoVO();
                invitationData.setInvitationList(invitationArrayList);
                invitationData.setMemberList(this.data.getMemberList());

                Intent intent = new Intent(mBaseActivity, ChallengeOneToOneInvitation.class);
                intent.putExtra("DATA", invitationData);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under INVITATION.
                startActivityForResult(intent, INVITATION);
                
            } else { // 실패한 경우
            	CommonErrorCode.errorPopup(mBaseActivity, errorCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing intent, extra or member list leaves the current data unchanged, and so does a
		// page that onCreateView left bare.
		if(requestCode == INVITATION)
		{
			if(data == null)
			{
				return;
			}
			// The invitation screen is expected to return a ChallengeInfoVO under the key DATA.
			ChallengeInfoVO resultData = (ChallengeInfoVO) data.getSerializableExtra("DATA");
			if(resultData == null)
			{
				return;
			}
			if(resultData.getMemberList() == null || llFight == null)
			{
				return;
			}
			// Replaces all challenge data, then init redraws the opponent slot, creator buttons
			// and invitation badge. The first member's left slot and the competitor text are not
			// redrawn.
			this.data = resultData;
			init();
		}
	}


	@Override
	public void reload() {
	}
}
