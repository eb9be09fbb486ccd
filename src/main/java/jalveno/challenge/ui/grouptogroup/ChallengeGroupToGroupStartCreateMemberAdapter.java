/*
 * Expandable list adapter that shows one group row per InvitationVO team and one child row per
 * entry in that team's member list. Group rows show the team symbol, the team name with its member
 * count, and an arrow that reflects the expanded state. Child rows show either the member's
 * profile image, level icon, nickname, win count and key, or a no-member layout when the member's
 * UID is empty. Both row kinds reuse recycled views through holders kept in the view tag. Images
 * are requested through Util into each holder's CommonImageTarget.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.InvitationVO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChallengeGroupToGroupStartCreateMemberAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater infalInflater;
    /**
     * Replaced in the constructor by the caller's list itself, not a copy.
     */
    private ArrayList<InvitationVO> dataVo = new ArrayList<>();

    public ChallengeGroupToGroupStartCreateMemberAdapter(Context context, ArrayList<InvitationVO> data) {
        mContext = context;
        this.infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataVo = data;
    }

    @Override
    public int getGroupCount() {
        return dataVo.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each team's member list must be non-null, because its size sets the child count for that
        // group.
        return dataVo.get(groupPosition).getMemberList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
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
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Views are inflated and looked up only for a new row. A recycled row takes its holder
        // back from the tag.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.challenge_group_to_group_start_team_row, null);

            holder = new ViewHolder();

            holder.ivSymbol = (ImageViewWithTarget) convertView.findViewById(R.id.ivSymbol);
            holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvReject = (TextView) convertView.findViewById(R.id.tvReject);
            holder.tvJoin = (TextView) convertView.findViewById(R.id.tvJoin);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InvitationVO data = dataVo.get(groupPosition);

        // Set to the default logo before the download request, so a recycled row does not keep
        // showing the previous team's symbol.
        holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);

        Util.setDownloadImgWithTarget(mContext, data.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);

        // For example, a team "Alpha" with 3 of 5 members reads "Alpha(3/5)".
        holder.tvTitle.setText(data.getTeamName() + "(" + data.getMemberCount() + "/" + data.getMaxMemberCount() + ")");

        // The arrow shows the down image while the group is expanded and the right-pointing image
        // while it is collapsed.
        if (isExpanded) {
            holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow);
        } else {
            holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow_right);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.challenge_team_start_team_member_row, null);

            holder = new ChildViewHolder();

            holder. lyMember = (LinearLayout) convertView.findViewById(R.id.lyMember);
            holder. lyNoMember = (LinearLayout) convertView.findViewById(R.id.lyNoMember);
            holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
            holder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
            holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvVic = (TextView) convertView.findViewById(R.id.tvVic);
            holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        ChallengeInfoMemberVO data = dataVo.get(groupPosition).getMemberList().get(childPosition);

        // When the UID is empty, only the no-member layout is shown and the member views are not
        // updated. Stale values from a recycled row stay in those views, but they are hidden.
        if(data.getUID().equals("")){
            holder.lyMember.setVisibility(View.GONE);
            holder.lyNoMember.setVisibility(View.VISIBLE);
        }
        else {
            holder.lyMember.setVisibility(View.VISIBLE);
            holder.lyNoMember.setVisibility(View.GONE);
            // Reset to the default image before loading, for the same recycling reason as the team
            // symbol.
            holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            Util.setDownloadImgWithTarget(mContext, data.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

            setLevelData(holder.imgLevel, data.getLevel());

            holder.tvName.setText(data.getNickName());
            holder.tvVic.setText(data.getWinCount());
            holder.tvKey.setText(data.getKey());
        }
        return convertView;
    }

    /**
     * Resolves the drawable named icon_level_s_ followed by levelstr; for example, level "3" gives
     * icon_level_s_3. getIdentifier returns 0 when no drawable has that name, and that case falls
     * back to icon_level_s_1. If an exception is thrown, levelResId keeps its initial value,
     * icon_level_s_1.
     */
    private void setLevelData(ImageView mImg, String levelstr){
        int levelResId = R.drawable.icon_level_s_1;
        try {
            levelResId = mContext.getResources().getIdentifier("@drawable/icon_level_s_"+levelstr, "drawable", mContext.getPackageName());
            if(levelResId==0) levelResId = R.drawable.icon_level_s_1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mImg.setImageResource(levelResId);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Member rows do not respond to taps.
        return false;
    }

    /**
     * Holds the group row's views, kept in the row's tag between recycles.
     */
    static class ViewHolder {
        ImageViewWithTarget ivSymbol;
        TextView tvPin;
        TextView tvTitle;
        TextView tvReject;
        TextView tvJoin;
        TextView tvVic;
        ImageView ivArrow;
    }

    /**
     * Holds the child row's views. lyMember and lyNoMember are toggled so that only one of them is
     * visible.
     */
    static class ChildViewHolder {
        LinearLayout lyMember;

        LinearLayout lyNoMember;

        ImageViewWithTarget ivProfile;
        TextView tvName;
        ImageView ivMaster;
        ImageView imgLevel;
        TextView tvVic;
        TextView tvKey;

    }
}
