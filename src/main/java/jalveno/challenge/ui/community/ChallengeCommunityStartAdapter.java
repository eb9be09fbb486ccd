/*
 * Shows community challenge invitations in an expandable list, one group row per invitation with
 * the team symbol, a title with joined and maximum member counts, and accept/reject buttons, and
 * one child row per member slot. Reject sends the invitation ID to the server and, on a positive
 * answer, drops that group and redraws the list. Accept first shows a confirmation dialog, then
 * sends the request, and on success calls goMain on the hosting context, which is cast to a screen
 * type chosen by mCallClass. selectPosition carries the rejected index from the request to its
 * response handler.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengeCommunityStartAdapter extends BaseExpandableListAdapter{

    /**
     * Used for inflating, resources, dialogs and toasts; after a successful accept it is also cast
     * to the hosting screen, so it must be a ChallengeCommunityInvitation or a
     * ChallengeCommunityStart instance.
     */
    private Context mContext = null;
    /**
     * Each entry is one group, and its member list supplies that group's children; a successful
     * reject removes entries from this list in place.
     */
    private ArrayList<InvitationVO> dataVo = new ArrayList<>();
    private LayoutInflater infalInflater;

    /**
     * Set only by the first constructor; its team creator is compared with the current user's UID
     * when building the invitation-screen confirm message.
     */
    private ChallengeInfoVO mTeamInfoData;
    /**
     * Simple class name of the calling screen; the second constructor leaves it null, so every
     * check against ChallengeCommunityInvitation falls to the else branch.
     */
    private String mCallClass;
    /**
     * Group index saved by requestRejectInvitation and read by RejectInvitationSuccess when the
     * server answer arrives.
     */
    private int selectPosition;

    /**
     * Takes the invitation list from the team info and keeps the team info and caller name for the
     * leader check and screen selection.
     */
    public ChallengeCommunityStartAdapter(Context mContext, ChallengeInfoVO data, String callClass) {
        this.mContext = mContext;
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataVo = data.getInvitationList();
        this.mTeamInfoData = data;
        this.mCallClass = callClass;
    }

    /**
     * Builds an adapter with no team info and no caller name, so accept always uses the generic
     * confirm message and casts the context to ChallengeCommunityStart.
     */
    public ChallengeCommunityStartAdapter(Context mContext, ArrayList<InvitationVO> dataVo) {
        this.mContext = mContext;
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataVo = dataVo;
    }

    @Override
    public int getGroupCount() {
        return dataVo.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts every member slot of the invitation, including empty slots, which getChildView
        // draws with the no-member layout.
        return dataVo.get(groupPosition).getMemberList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns no objects; the views read dataVo directly by position instead.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which shift when a rejected invitation is removed, matching
        // hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.challenge_team_start_team_row, null);
            viewHolder = new ViewHolder();
            viewHolder.ivSymbol = (ImageViewWithTarget) convertView.findViewById(R.id.ivSymbol);
            // The download target is bound to this ImageView once, when the row is inflated, and
            // reused on every later bind.
            viewHolder.ivSymbol.setTarget(new CommonImageTarget(mContext, viewHolder.ivSymbol));
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvReject = (TextView) convertView.findViewById(R.id.tvReject);
            viewHolder.tvJoin = (TextView) convertView.findViewById(R.id.tvJoin);
            viewHolder.imgMemberExtend = (ImageView) convertView.findViewById(R.id.imgMemberExtend);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final InvitationVO data = dataVo.get(groupPosition);
        // The placeholder is set before the download starts, so a recycled row does not keep the
        // previous team's symbol while the new one loads.
        viewHolder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
        Util.setDownloadImgWithTarget(mContext, data.getTeamSymbol(), viewHolder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
        // For team "A" with 3 joined and 5 maximum, the title reads "A(3/5)".
        String title = data.getTeamName() + "(" + data.getMemberJoinedCount() + "/" + data.getMaxMemberCount() + ")";
        viewHolder.tvTitle.setText(title);
        // Listeners are reassigned on every bind, so the captured groupPosition always matches the
        // invitation currently shown in this recycled row.
        viewHolder.tvReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                final String eventName = "拒绝社群挑战";
                final String eventCategory = "点击事件";
                final String classify = "community challenge";
                final String action = "点击";
                final String label = "拒绝";
                final String remark = "拒绝社群挑战";

            	// The tracking event is recorded before the reject request is sent.
            	AppTracking.engage(mContext, eventName, eventCategory, classify, action, label, remark );
            	
                requestRejectInvitation(groupPosition);
            }
        });
        // Maps the period to the value formatted into the confirm message: "15" gives "3", "30"
        // gives "5", "60" gives "10"; any other period, including null, keeps "3" because the
        // literal's equals is called.
        String kbn = "3";
        if ("15".equals(data.getPeriod())) {
            kbn = "3";
        } else if ("30".equals(data.getPeriod())) {
            kbn = "5";
        } else if ("60".equals(data.getPeriod())) {
            kbn = "10";
        }
        final String joinKbn = kbn;
        viewHolder.tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                final String eventName = "接受社群挑战";
                final String eventCategory = "点击事件";
                final String classify = "community challenge";
                final String action = "点击";
                final String label = "参加";
                final String remark = "接受社群挑战";

            	AppTracking.engage(mContext, eventName, eventCategory, classify, action, label, remark );
            	
                // Only the invitation screen shows a role-specific message; other callers get the
                // generic join confirmation.
                if (ChallengeCommunityInvitation.class.getSimpleName().equals(mCallClass)) {
                    CustomTwobuttonPopupDialog dig = new CustomTwobuttonPopupDialog(mContext);
                    // Only the index callback starts the accept request; the String callback does
                    // nothing.
                    dig.mSelectListItemListener = new SelectListItemListener() {
                        @Override
                        public void onSelectItem(String pItem) {}
                        @Override
                        public void onSelectItem(int pIdx) {
                            requestAcceptInvitation(groupPosition);
                        }
                    };
                    // The message is set after show(), on the dialog that is already displayed.
                    dig.show();
                    // When the current user created the team, the leader text is used, otherwise
                    // the member text, each formatted with joinKbn.
                    if (BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mTeamInfoData.getTeamCreator())) {
                        // I am the team leader
                        dig.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_community_leader, joinKbn));
                    } else {
                        // I am a team member
                        dig.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_community_member, joinKbn));
                    }
                } else {
                    CustomTwobuttonPopupDialog dig = new CustomTwobuttonPopupDialog(mContext);
                    dig.mSelectListItemListener = new SelectListItemListener() {
                        @Override
                        public void onSelectItem(String pItem) {}
                        @Override
                        public void onSelectItem(int pIdx) {
                            requestAcceptInvitation(groupPosition);
                        }
                    };
                    dig.show();
                    dig.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_join_confirm));
                }
            }
        });
        // Expanding a group reveals the join and reject buttons and hides the expand indicator;
        // collapsing does the reverse.
        if (isExpanded) {
            viewHolder.tvJoin.setVisibility(View.VISIBLE);
            viewHolder.tvReject.setVisibility(View.VISIBLE);
            viewHolder.imgMemberExtend.setVisibility(View.GONE);
        } else {
            viewHolder.tvJoin.setVisibility(View.GONE);
            viewHolder.tvReject.setVisibility(View.GONE);
            viewHolder.imgMemberExtend.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.challenge_team_start_team_member_row, null);
            viewHolder = new ChildViewHolder();
            viewHolder.lyMember = (LinearLayout) convertView.findViewById(R.id.lyMember);
            viewHolder.lyNoMember = (LinearLayout) convertView.findViewById(R.id.lyNoMember);
            viewHolder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
            viewHolder.ivProfile.setTarget(new CommonImageTarget(mContext, viewHolder.ivProfile));
            viewHolder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
            viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            viewHolder.tvVic = (TextView) convertView.findViewById(R.id.tvVic);
            viewHolder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            viewHolder.ivMaster = (ImageView) convertView.findViewById(R.id.ivMaster);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // Children index into the member list of the same invitation that getChildrenCount
        // counted.
        final ChallengeInfoMemberVO data = dataVo.get(groupPosition).getMemberList().get(childPosition);
        // An empty UID marks an open slot, which shows the no-member layout instead of member
        // details.
        if (data.getUID().equals("")) {
            viewHolder.lyMember.setVisibility(View.GONE);
            viewHolder.lyNoMember.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lyMember.setVisibility(View.VISIBLE);
            viewHolder.lyNoMember.setVisibility(View.GONE);

            // A default image is set first, so a recycled row does not show the previous member's
            // photo while the new one downloads.
            viewHolder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            Util.setDownloadImgWithTarget(mContext, data.getProfileImage(), viewHolder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);
            setLevelData(viewHolder.imgLevel, data.getLevel());
            viewHolder.tvNickName.setText(data.getNickName());
            viewHolder.tvVic.setText(data.getWinCount());
            viewHolder.tvKey.setText(data.getKey());
            // The master icon appears only for the member whose UID equals the invitation's
            // creator.
            if (data.getUID().equals(dataVo.get(groupPosition).getCreator())) {
                viewHolder.ivMaster.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivMaster.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Looks up the drawable named "icon_level_s_" plus the level, so level "4" gives
     * icon_level_s_4; an unknown name returns 0 and falls back to icon_level_s_1, as does any
     * exception.
     */
    private void setLevelData(ImageView imageView, String level) {
        int levelImgID = R.drawable.icon_level_s_1;
        try {
            levelImgID = mContext.getResources().getIdentifier("@drawable/icon_level_s_" + level, "drawable", mContext.getPackageName());
            if (levelImgID == 0) {
                levelImgID = R.drawable.icon_level_s_1;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        imageView.setImageResource(levelImgID);
    }

    @SuppressLint("HandlerLeak")
    public void requestAcceptInvitation(int pPosition) {
        // The loading dialog opens here and is closed in the handler whatever the result.
        CommonFc.loadingDialogOpen(mContext);
        JSONObject object = new JSONObject();
        try {
            object.putOpt("InvitationID", dataVo.get(pPosition).getInvitationID());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // The handler gets an InbodyResponseCode in msg.obj; isSuccess reflects the network call,
        // while the server's own IsSuccess flag is checked in AcceptInvitationSuccess.
        ClsMainUrl.AcceptInvitation(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    AcceptInvitationSuccess(result);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, object);
    }

    private void AcceptInvitationSuccess(InbodyResponseCode result) {
        // The body is a JSON string; IsSuccess, Data and ErrorMsg must all be present, as a
        // missing key throws, is caught and printed, and leaves the screen unchanged.
        StringBuilder response = (StringBuilder) result.getData();
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String IsSuccess = jsonObject.getString("IsSuccess");
            jsonObject.getString("Data");
            String ErrorMsg = jsonObject.getString("ErrorMsg");
            // IsSuccess is compared as the string "true"; any other value shows ErrorMsg through
            // the common error popup.
            if ("true".equals(IsSuccess)) {
                // The cast target follows mCallClass, so the context passed in must match the
                // caller name.
                if (ChallengeCommunityInvitation.class.getSimpleName().equals(mCallClass)) {
                    ((ChallengeCommunityInvitation)mContext).goMain();
                } else {
                    ((ChallengeCommunityStart)mContext).goMain();
                }
            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public void requestRejectInvitation(int pPosition) {
        // Saved before the request so the response handler knows which group to drop.
        selectPosition = pPosition;
        CommonFc.loadingDialogOpen(mContext);
        JSONObject object = new JSONObject();
        try {
            object.putOpt("InvitationID", dataVo.get(pPosition).getInvitationID());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // Same flow as accept: the network result is checked here, the server flag in
        // RejectInvitationSuccess.
        ClsMainUrl.RejectInvitation(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    RejectInvitationSuccess(result);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, object);
    }

    private void RejectInvitationSuccess(InbodyResponseCode result) {
        StringBuilder response = (StringBuilder) result.getData();
        try {
            JSONObject jsonObject = new JSONObject(response.toString());
            String IsSuccess = jsonObject.getString("IsSuccess");
            jsonObject.getString("Data");
            String ErrorMsg = jsonObject.getString("ErrorMsg");
            if ("true".equals(IsSuccess)) {
                // Removing the group and calling notifyDataSetChanged redraws the list without the
                // rejected invitation.
                dataVo.remove(selectPosition);
                notifyDataSetChanged();
            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Cached views of a group row, stored as the row's tag.
     */
    static class ViewHolder {
        ImageViewWithTarget ivSymbol;
        TextView tvTitle;
        TextView tvJoin;
        TextView tvReject;
        ImageView imgMemberExtend;
    }

    /**
     * Cached views of a member row, covering both the member layout and the empty-slot layout.
     */
    static class ChildViewHolder {
        LinearLayout lyMember;
        LinearLayout lyNoMember;
        ImageViewWithTarget ivProfile;
        ImageView imgLevel;
        TextView tvNickName;
        TextView tvVic;
        TextView tvKey;
        ImageView ivMaster;
    }
}
