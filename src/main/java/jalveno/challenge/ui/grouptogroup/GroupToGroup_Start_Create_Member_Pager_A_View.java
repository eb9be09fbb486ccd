/*
 * Shows the invitations a group has received in an expandable list and lets the user reject one,
 * invite members or go on to the next screen. The invitations come from the public data field,
 * which must be set before onCreateView runs. Because the list is sized by hand rather than by
 * scrolling, setListViewHeight measures every visible row and sets the list's height, and each
 * group click calls it again just before that group expands or collapses. The accept and reject
 * requests send UID and InvitationID and handle the reply on a Handler. A confirmed reject removes
 * the row at the stored selectPosition and refreshes the adapter.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GroupToGroup_Start_Create_Member_Pager_A_View extends BaseFragment {

    /**
     * Read only in onCreateView, so it must be assigned before the view is built; when it is null
     * the page starts with an empty list.
     */
    public ChallengeInfoVO data;
    public BaseActivity mBaseActivity;
    private View _view;
    private Button button_ok,button2;
    private TextView tv_invitation,tvInvitationNo;
    private ImageView ivStep,imageView2;

    private ArrayList<InvitationVO> invitationVo;
    private ExpandableListView lvInvitation;
    private LinearLayout lyInvitation;
    private ChallengeGroupToGroupStartCreateMemberAdapter mInvitationAdapter;

    /**
     * Index of the invitation a reply acts on: set by the constructor, overwritten by
     * requestRejectInvitation and read by RejectInvitationSuccess when the server answers.
     */
    private int selectPosition;

    public GroupToGroup_Start_Create_Member_Pager_A_View() {
    }
    @SuppressLint("ValidFragment")
    public GroupToGroup_Start_Create_Member_Pager_A_View(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _view = inflater.inflate(R.layout.challenge_group_to_group_start_create_member_pager_a, container, false);

                    invitationVo = data != null ? data.getInvitationList() : new ArrayList<InvitationVO>();

                    lvInvitation = (ExpandableListView) _view.findViewById(R.id.lvInvitation);
                    tvInvitationNo = (TextView) _view.findViewById(R.id.tvInvitationNo);

                    mInvitationAdapter = new ChallengeGroupToGroupStartCreateMemberAdapter(mActivity, invitationVo);
                    lvInvitation.setAdapter(mInvitationAdapter);

                    // When the adapter has no groups, the list hides itself and tvInvitationNo is
                    // shown instead.
                    lvInvitation.setEmptyView(tvInvitationNo);

                    // No group has index -1, so on this first sizing only groups that are already
                    // expanded add their children's height.
                    setListViewHeight(lvInvitation, -1);

                    lvInvitation.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v,
                                                    int groupPosition, long id) {
                            // The height is set for the state after the click, before the list
                            // toggles the group.
                            setListViewHeight(parent, groupPosition);
                            // Returning false lets the list run its default expand or collapse
                            // after the height is set.
                            return false;
                        }

                    });

                    tv_invitation = (TextView) _view.findViewById(R.id.tv_invitation);
                    ivStep = (ImageView) _view.findViewById(R.id.ivStep);


                    imageView2 = (ImageView) _view.findViewById(R.id.imageView2);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickAddMember(v);
                        }
                    });

                    button2 = (Button) _view.findViewById(R.id.button2);
                    button_ok = (Button) _view.findViewById(R.id.button_ok);

                    // The received-invitation string is filled with the count taken when the view
                    // is built, e.g. 3 invitations puts 3 in its placeholder.
                    tv_invitation.setText(String.format(getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_start_received_invitation), invitationVo.size()));

                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    button_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickNext(v);
                        }
                    });


                    lyInvitation = (LinearLayout) _view.findViewById(R.id.lyInvitation);

        return _view;
    }

    /**
     * Sums the measured height of every group row, plus the child rows of each group that will be
     * open after a click on group, plus one divider between each pair of groups, and sets that as
     * the list's height. Example: 3 groups of 50px, divider 2, clicking collapsed group 1 with two
     * 40px children gives 150 + 80 + 2*2 = 234.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Count children of groups that will be expanded after this click
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                // The test above is true when a group's expanded state differs from whether it was
                // clicked, so a clicked group flips and every other group keeps its state.
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // With no groups, totalHeight is 0 and the divider term is divider * -1, e.g. -2, so the
        // height falls below 10 and a 200px minimum is used to keep room for the empty view.
        if(height < 10) {
            height = 200;
        }
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }


    @Override
    public void reload() {

    }

    /**
     * GONE also removes the invitation block's space from the layout, unlike INVISIBLE.
     */
    private void canInvitationTeam(boolean canInvitation) {
        if(canInvitation) {
            lyInvitation.setVisibility(View.VISIBLE);
        } else {
            lyInvitation.setVisibility(View.GONE);
        }
    }

    /**
     * Maps steps 0, 1 and 2 to their step images; any other value leaves the current image
     * unchanged.
     */
    private void currentStep(int step) {

        switch (step) {
            case 0:
                ivStep.setImageResource(R.drawable.level_list_1ing);
                break;
            case 1:
                ivStep.setImageResource(R.drawable.level_list_1_compeleted);
                break;
            case 2:
                ivStep.setImageResource(R.drawable.level_list_2_compeleted);
                break;
        }
    }


    public void onClickAddMember(View v) {
        Intent intent = new Intent(mActivity, ChallengeSendInvitation.class);
        // The invitation screen is told it may send up to 2 invitations and that the challenge is
        // a group challenge.
        intent.putExtra("MAXSEND", 2);
        intent.putExtra("CHALLENGETYPE", "GROUP");
        startActivity(intent);
    }

    public void onClickNext(View v) {

        startActivity(new Intent(mActivity, ChallengeGroupToGroupStartVs.class));
    }


    @SuppressLint("HandlerLeak")
    public void requestAcceptInvitation(int selectPosition) {

        // The loading dialog opened here is closed by the Handler on every reply, whether it
        // succeeds or fails.
        CommonFc.loadingDialogOpen(mActivity);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.putOpt("UID", NemoPreferManager.getMyUID(mActivity));
            // If selectPosition is outside the list, get throws, the exception is printed and the
            // request still goes out with only UID.
            jsonParams.putOpt("InvitationID", invitationVo.get(selectPosition).getInvitationID());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Handler built with no Looper argument uses the calling thread's looper, so
        // handleMessage runs on that thread.
        Handler resultHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                CommonFc.loadingDialogClose();

                InbodyResponseCode mReturn = (InbodyResponseCode) msg.obj;

                if(mReturn.isSuccess()) {
                    AcceptInvitationSuccess(mReturn);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        };

        ClsMainUrl.AcceptInvitation(getContext(), resultHandler, jsonParams);
    }

    private void AcceptInvitationSuccess(InbodyResponseCode mReturn) {

        // The reply body arrives as a StringBuilder; getString throws if IsSuccess, Data or
        // ErrorMsg is missing, and the catch below then only prints the exception.
        StringBuilder sb = (StringBuilder) mReturn.getData();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(sb.toString());
            String IsSuccess, ErrorMsg;
            IsSuccess = jsonObject.getString("IsSuccess");
            jsonObject.getString("Data");
            ErrorMsg = jsonObject.getString("ErrorMsg");

            // Only the exact lowercase string "true" counts as success; any other value shows the
            // server's ErrorMsg in a popup.
            if ("true".equals(IsSuccess)) {

                Gson gson = new Gson();


            } else {
                CommonErrorCode.errorPopup(mActivity, ErrorMsg);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @SuppressLint("HandlerLeak")
    public void requestRejectInvitation(int selectPosition) {

        // Stored in the field because the reply is handled later in RejectInvitationSuccess, which
        // removes the row at this index.
        this.selectPosition = selectPosition;

        CommonFc.loadingDialogOpen(mActivity);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.putOpt("UID", NemoPreferManager.getMyUID(mActivity));
            jsonParams.putOpt("InvitationID", invitationVo.get(selectPosition).getInvitationID());

        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler resultHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                CommonFc.loadingDialogClose();

                InbodyResponseCode mReturn = (InbodyResponseCode) msg.obj;

                if(mReturn.isSuccess()) {
                    RejectInvitationSuccess(mReturn);
                } else {
                    Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        };

        ClsMainUrl.RejectInvitation(getContext(), resultHandler, jsonParams);
    }

    private void RejectInvitationSuccess(InbodyResponseCode mReturn) {

        StringBuilder sb = (StringBuilder) mReturn.getData();
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(sb.toString());
            String IsSuccess, ErrorMsg;
            IsSuccess = jsonObject.getString("IsSuccess");
            jsonObject.getString("Data");
            ErrorMsg = jsonObject.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {

                // After the server confirms, the row is removed and the adapter is told to redraw
                // so the list matches invitationVo.
                invitationVo.remove(selectPosition);
                mInvitationAdapter.notifyDataSetChanged();

            } else {
                CommonErrorCode.errorPopup(mActivity, ErrorMsg);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
