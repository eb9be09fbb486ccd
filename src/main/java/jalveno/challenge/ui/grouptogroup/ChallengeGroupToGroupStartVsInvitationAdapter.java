/*
 * Feeds an ExpandableListView in which each group row is one team invitation and its children are
 * that team's members. Group rows show the team symbol, name, joined and maximum counts, and
 * country. Their reject and join buttons are visible only while the row is expanded. Those buttons
 * call back into the hosting activity, chosen by comparing mCallClass with the
 * ChallengeGroupToGroupInvitation class name, so mContext must be that activity or
 * ChallengeGroupToGroupStartVsInvitation. Child rows show a member's profile, level, nickname and
 * counts, or an empty-seat layout when the UID is blank. Both row kinds reuse recycled views
 * through holder objects stored as view tags.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.challenge.R;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.onetoone.ChallengeOneToOneStartAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChallengeGroupToGroupStartVsInvitationAdapter extends BaseExpandableListAdapter {
    /**
     * Assigned by reference from the constructor argument; the adapter keeps no separate copy, so
     * the host's changes to that list followed by notifyDataSetChanged update the rows.
     */
    private ArrayList<InvitationVO> dataVo = new ArrayList<>();
    private Context mContext;
    private LayoutInflater infalInflater;
    /**
     * Simple class name of the host activity, compared in the button listeners to pick the type
     * mContext is cast to; the null left by the two-argument constructor selects the
     * ChallengeGroupToGroupStartVsInvitation branch.
     */
    private String mCallClass;
    /**
     * When true, member rows show a reject control that removes the member through the team
     * screen; false until setCreater changes it.
     */
    private boolean isCreater = false;
    /**
     * Null when the two-argument constructor is used; the join handler checks for null only in its
     * non-ChallengeGroupToGroupInvitation branch.
     */
    private ChallengeInfoVO mTeamInfoData;


    static class ViewHolder {
        ImageViewWithTarget ivSymbol;
        TextView tvTitle;
        TextView tvReject;
        TextView tvJoin;
        ImageView ivArrow;
        ImageView iv_country;
    }

    static class ChildViewHolder {
        LinearLayout lyMember;
        LinearLayout lyNoMember;
        ImageViewWithTarget ivProfile;
        ImageView imgLevel;
        TextView tvNickName;
        TextView tvVic;
        TextView tvKey;
        TextView tvReject;
        View margin;
        ImageView ivMaster;
    }

    /**
     * Typed as ChallengeOneToOneStartAdapter's callback interface, not the one declared at the end
     * of this class, so callers must pass that adapter's type.
     */
    private ChallengeOneToOneStartAdapter.CallNotifyDataSetChanged callNotifyDataSetChanged;

    /**
     * Forwards to the registered callback and does nothing when none has been set.
     */
    private void dataChanged() {
        if (callNotifyDataSetChanged != null) {
            callNotifyDataSetChanged.onDataChanged();
        }
    }

    public void setCallNotifyDataSetChanged(ChallengeOneToOneStartAdapter.CallNotifyDataSetChanged c) {
        callNotifyDataSetChanged = c;
    }

    /**
     * Keeps teamInfoData for the join dialog's leader check and caller for routing button clicks
     * to the right activity.
     */
    public ChallengeGroupToGroupStartVsInvitationAdapter(Context c, ChallengeInfoVO teamInfoData, String caller) {
        mContext = c;
        infalInflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        // A null invitation list leaves dataVo empty.
        if (teamInfoData.getInvitationList() != null) {
            dataVo = teamInfoData.getInvitationList();
        }
        mTeamInfoData = teamInfoData;
        mCallClass = caller;
    }

    /**
     * Leaves mCallClass and mTeamInfoData null, so button clicks are routed to
     * ChallengeGroupToGroupStartVsInvitation.
     */
    public ChallengeGroupToGroupStartVsInvitationAdapter(Context c, ArrayList<InvitationVO> arr) {
        mContext = c;
        infalInflater = (LayoutInflater) c.getSystemService(c.LAYOUT_INFLATER_SERVICE);
        dataVo = arr;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * Each invitation must carry a non-null member list; every entry, empty seats included,
     * becomes a child row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return dataVo.get(groupPosition).getMemberList().size();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.challenge_team_start_team_member_row, null);
            holder = new ChildViewHolder();
            holder.lyMember = (LinearLayout) convertView.findViewById(R.id.lyMember);
            holder.lyNoMember = (LinearLayout) convertView.findViewById(R.id.lyNoMember);
            holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
            // The image target is bound once per inflated view and then reused whenever the row is
            // recycled.
            holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
            holder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.tvVic = (TextView) convertView.findViewById(R.id.tvVic);
            holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            holder.tvReject = (TextView) convertView.findViewById(R.id.tvReject);
            holder.margin = convertView.findViewById(R.id.margin);
            holder.ivMaster = (ImageView) convertView.findViewById(R.id.ivMaster);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        ChallengeInfoMemberVO vo = dataVo.get(groupPosition).getMemberList().get(childPosition);
        // A member with an empty UID marks an unfilled seat and gets the placeholder layout
        // instead of profile details.
        if ("".equals(vo.getUID())) {
            holder.lyMember.setVisibility(View.GONE);
            holder.lyNoMember.setVisibility(View.VISIBLE);
        } else {
            holder.lyMember.setVisibility(View.VISIBLE);
            holder.lyNoMember.setVisibility(View.GONE);
            // The default image is set before the download starts so a recycled row does not keep
            // showing the previous member's photo meanwhile.
            holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);
            setLevelData(holder.imgLevel,vo.getLevel());
            holder.tvNickName.setText(vo.getNickName());

            holder.tvVic.setText(vo.getWinCount());
            holder.tvKey.setText(vo.getKey());

            // Both branches set visibility explicitly because a recycled row keeps whatever state
            // its last bind left.
            if (isCreater) {
                holder.tvReject.setVisibility(View.VISIBLE);
                holder.margin.setVisibility(View.INVISIBLE);
                // The position is stored on the view and read back at click time; the listener
                // casts mContext to ChallengeGroupToGroupStartTeam and uses its first fragment, so
                // this path works only inside that activity.
                holder.tvReject.setTag(childPosition);
                holder.tvReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = (int) v.getTag();
                        GroupToGroup_Start_Team_Pager_A_View child_a = (GroupToGroup_Start_Team_Pager_A_View) ((ChallengeGroupToGroupStartTeam) mContext).mFragments[0];
                        child_a.onClickMemberDelete(pos);
                    }
                });
            } else {
                holder.tvReject.setVisibility(View.GONE);
                holder.margin.setVisibility(View.GONE);
            }
        }

        // Shows the master mark for the invitation's creator; the try block catches the exception
        // thrown when the member's UID is null. It also runs for empty-seat rows.
        try {
            if (vo.getUID().equals(dataVo.get(groupPosition).getCreator())) {
                holder.ivMaster.setVisibility(View.VISIBLE);
            } else {
                holder.ivMaster.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }

    /**
     * Resolves the icon by resource name: level "3" looks up icon_level_s_3. getIdentifier returns
     * 0 when no drawable has that name, for example a null level giving icon_level_s_null, and the
     * code then falls back to icon_level_s_1.
     */
    private void setLevelData(final ImageView iv, String str) {
        int id = R.drawable.icon_level_s_1;
        try {
            id = mContext.getResources().getIdentifier("@drawable/icon_level_s_" + str, "drawable", mContext.getPackageName());
            if (id == 0) {
                id = R.drawable.icon_level_s_1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv.setImageResource(id);

    }

    @Override
    public int getGroupCount() {
        return dataVo.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as IDs; with hasStableIds false the list does not rely on them across
        // data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.challenge_group_to_group_start_team_row, null);
            holder = new ViewHolder();
            holder.ivSymbol = (ImageViewWithTarget) convertView.findViewById(R.id.ivSymbol);
            holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvReject = (TextView) convertView.findViewById(R.id.tvReject);
            holder.tvJoin = (TextView) convertView.findViewById(R.id.tvJoin);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.iv_country = (ImageView) convertView.findViewById(R.id.iv_country);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InvitationVO vo = dataVo.get(groupPosition);
        holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
        Util.setDownloadImgWithTarget(mContext,vo.getTeamSymbol(),holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
        // A team named Alpha with 3 of 5 members joined shows as "Alpha(3/5)".
        holder.tvTitle.setText(vo.getTeamName() + "(" + vo.getMemberJoinedCount() + "/" + vo.getMaxMemberCount() + ")");
        // Listeners are recreated on every bind so each captures the current row's groupPosition,
        // even on a recycled view.
        holder.tvReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ChallengeGroupToGroupInvitation.class.getSimpleName().equals(mCallClass)) {
                    ChallengeGroupToGroupInvitation ori = (ChallengeGroupToGroupInvitation) mContext;
                    ori.onClickReject(groupPosition);
                } else {
                    ChallengeGroupToGroupStartVsInvitation ori = (ChallengeGroupToGroupStartVsInvitation) mContext;
                    ori.onClickReject(groupPosition);
                }
            }
        });
        holder.tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches confirm through a two-button dialog before accepting; whatever
                // index reaches onSelectItem(int) triggers the accept.
                if (ChallengeGroupToGroupInvitation.class.getSimpleName().equals(mCallClass)) {
                    CustomTwobuttonPopupDialog dialog = new CustomTwobuttonPopupDialog(mContext);
                    dialog.mSelectListItemListener = new SelectListItemListener() {
                        @Override
                        public void onSelectItem(int sel) {
                            ChallengeGroupToGroupInvitation ori = (ChallengeGroupToGroupInvitation) mContext;
                            ori.onClickAccept(groupPosition);
                        }

                        @Override
                        public void onSelectItem(String str) {
                        }
                    };
                    dialog.show();
                    // This branch dereferences mTeamInfoData without a null check, so it relies on
                    // the three-argument constructor.
                    if (BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mTeamInfoData.getTeamCreator())) {
                        dialog.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_group_to_group_leader));
                    } else {
                        dialog.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_group_to_group_member));
                    }
                } else {
                    CustomTwobuttonPopupDialog dialog = new CustomTwobuttonPopupDialog(mContext);
                    dialog.mSelectListItemListener = new SelectListItemListener() {
                        @Override
                        public void onSelectItem(int sel) {
                            ChallengeGroupToGroupStartVsInvitation ori = (ChallengeGroupToGroupStartVsInvitation) mContext;
                            ori.onClickAccept(groupPosition);
                        }

                        @Override
                        public void onSelectItem(String str) {
                        }
                    };

                    dialog.show();
                    //리더일때
                    if (mTeamInfoData != null && BodykeyChallengeApp.MainData.getUserInfo().getUID().equals(mTeamInfoData.getTeamCreator())) {
                        //팀 유무에 따른 메세지노출
                        if (mTeamInfoData.getGroupList().size() > 0) {
                            // A leader whose group list already holds a team gets this text and
                            // one with an empty list gets the other; a non-leader gets no message
                            // set here.
                            dialog.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_community_start_have_opposide));
                        } else {
                            dialog.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_community_start_no_opposide));
                        }
                    }
                }
            }
        });

        // Join and reject appear only on an expanded row and the arrow only on a collapsed one, so
        // a group must be expanded before it can be acted on.
        if (isExpanded) {
            holder.tvJoin.setVisibility(View.VISIBLE);
            holder.tvReject.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.GONE);
        } else {
            holder.tvJoin.setVisibility(View.GONE);
            holder.tvReject.setVisibility(View.GONE);
            holder.ivArrow.setVisibility(View.VISIBLE);
        }

        holder.iv_country.setImageDrawable(Common.getCountryImage(mContext,vo.getCountry()));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Member rows are for display only; their one action is the reject control wired in
        // getChildView.
        return false;
    }

    public boolean isCreater() {
        return isCreater;
    }

    public void setCreater(boolean isCreater) {
        this.isCreater = isCreater;
    }

    public interface CallNotifyDataSetChanged {
        void onDataChanged();

    }

}
