/*
 * Feeds the team search results into an ExpandableListView: each group row is a team, and its
 * children are that team's members. The invitation list and the results list are the activity's
 * own lists, kept by reference and swapped through setData after each search. Each time a group
 * row is bound, its checkbox is rebuilt from invitationList by TeamID, and checkbox clicks are
 * passed to itemCheck on the host activity. So the context has to be a
 * ChallengeSendInvitationGroup. Child rows show either member details or an empty-slot
 * placeholder, and they mark the team creator.
 */
package jalveno.challenge.ui.inbitation;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.TeamInfoVO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 그룹 챌린지 설정 할 때, 그룹 찾기 했을 때 팀 리스트
 */
public class ChallengeSendInvitationGroupAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater infalInflater;
    private ArrayList<TeamInfoVO> invitationList = new ArrayList<>();
    private ArrayList<TeamInfoVO> dataVo = new ArrayList<>();

    /**
     * Plain assignment keeps the caller's lists themselves, replacing the empty lists from the
     * field initializers.
     */
    public ChallengeSendInvitationGroupAdapter(Context context, ArrayList<TeamInfoVO> invitationList, ArrayList<TeamInfoVO> dataVo) {
        mContext = context;
        this.invitationList = invitationList;
        this.dataVo = dataVo;
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are just positions (see getGroupId), so they change when a new search replaces
        // dataVo.
        return false;
    }

    @Override
    public int getGroupCount() {
        return dataVo.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every team must have a non-null member list, or this throws when the list expands.
        return dataVo.get(groupPosition).getMemberList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for every position; the row builders read dataVo directly instead.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Member rows can't be selected, so taps on them do nothing.
        return false;
    }

    /**
     * Caches the row's views in the row tag, so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        CheckBox cbCheck;
        ImageViewWithTarget ivSymbol;
        TextView tvTitle;
        public ImageView iv_country;
    }

    @Override
    public View getGroupView(final int pos, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated only when there is no recycled row, so the image target is attached once
            // per row.
            convertView = infalInflater.inflate(R.layout.challenge_send_invitation_group_row, null);
            holder.ivSymbol = (ImageViewWithTarget) convertView.findViewById(R.id.ivSymbol);
            holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
            holder.iv_country = (ImageView) convertView.findViewById(R.id.iv_country);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeamInfoVO vo = dataVo.get(pos);

        // The logo is reset before the download because a recycled row may still hold another
        // team's symbol.
        holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
        Util.setDownloadImgWithTarget(mContext, vo.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);

        holder.tvTitle.setText(vo.getTeamName());

        // Reset first and then set only if the TeamID is found in invitationList, so a recycled
        // row never carries over another team's check mark.
        holder.cbCheck.setChecked(false);

        TeamInfoVO dataTeam = dataVo.get(pos);
        for (int i = 0; i < invitationList.size(); i++) {
            TeamInfoVO inviteTeam = invitationList.get(i);
            if (dataTeam.getTeamID().equals(inviteTeam.getTeamID())) {
                holder.cbCheck.setChecked(true);
                break;
            }
        }

        // The listener is replaced on every bind, so pos always matches this row. Casting mContext
        // throws a ClassCastException if the host is any other activity.
        holder.cbCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChallengeSendInvitationGroup) mContext).itemCheck((CheckBox) view, pos);
            }
        });
        // The flag image comes from the team's country.
        holder.iv_country.setImageDrawable(Common.getCountryImage(mContext, vo.getCountry()));
        holder.iv_country.setVisibility(View.VISIBLE);
        return convertView;
    }

    static class ChildViewHolder {
        LinearLayout lyMember, lyNoMember;
        ImageViewWithTarget ivProfile;
        ImageView ivMaster, imgLevel;
        TextView tvNickName, tvVic, tvKey;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.challenge_send_invitation_group_member_row, null);

            holder = new ChildViewHolder();
            holder.lyMember = (LinearLayout) convertView.findViewById(R.id.lyMember);
            holder.lyNoMember = (LinearLayout) convertView.findViewById(R.id.lyNoMember);
            holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
            holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
            holder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.tvVic = (TextView) convertView.findViewById(R.id.tvVic);
            holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);

            holder.ivMaster = (ImageView) convertView.findViewById(R.id.ivMaster);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Position in the group's member list; for example, child 2 of group 0 is member 2 of the
        // first team.
        ChallengeInfoMemberVO vo = dataVo.get(groupPosition).getMemberList().get(childPosition);

        // An empty UID marks an open slot and shows the no-member layout. A null UID would throw
        // here.
        if (vo.getUID().equals("")) {
            holder.lyMember.setVisibility(View.GONE);
            holder.lyNoMember.setVisibility(View.VISIBLE);
        } else {
            holder.lyMember.setVisibility(View.VISIBLE);
            holder.lyNoMember.setVisibility(View.GONE);

            holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            setLevelData(holder.imgLevel, vo.getLevel());

            Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

            holder.tvNickName.setText(vo.getNickName());
            holder.tvVic.setText(vo.getWinCount());
            holder.tvKey.setText(vo.getKey());
        }

        try {
            // The crown shows when this member's UID equals the team creator's. If an exception is
            // thrown, it is printed and ivMaster keeps whatever visibility the recycled row had.
            if (vo.getUID().equals(dataVo.get(groupPosition).getTeamCreator())) {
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
     * Looks up a drawable named "icon_level_s_" plus the level. getIdentifier returns 0 when there
     * is no such drawable, which falls back to level 1. For example, "3" gives icon_level_s_3 if
     * that exists.
     */
    private void setLevelData(ImageView imgLevel, String level) {
        int iconId = R.drawable.icon_level_s_1;
        try {
            iconId = mContext.getResources().getIdentifier("@drawable/icon_level_s_" + level, "drawable", mContext.getPackageName());
            if (iconId == 0) iconId = R.drawable.icon_level_s_1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgLevel.setImageResource(iconId);
    }

    /**
     * Swaps in the new list references and redraws. Passing the activity's current lists keeps
     * both sides sharing them.
     */
    public void setData(ArrayList<TeamInfoVO> invitationList, ArrayList<TeamInfoVO> dataVo) {
        this.invitationList = invitationList;
        this.dataVo = dataVo;
        this.notifyDataSetChanged();
    }

}
