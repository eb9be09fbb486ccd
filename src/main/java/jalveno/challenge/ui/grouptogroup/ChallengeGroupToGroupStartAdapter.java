/*
 * Binds team invitations to an expandable list: each group row is one invited team, and its
 * children are that team's member slots. Group rows show the team symbol, a name with a joined/max
 * count, a country flag, and Reject/Join buttons that appear only while the group is expanded.
 * Both buttons report the group position through the public mSelectListItemChallengeListener; Join
 * first asks for confirmation in a two-button dialog. Child rows show either an empty-slot layout
 * or the member's profile, level icon, nickname, win count, key and a creator mark. Rows are
 * recycled through ViewHolder and ChildViewHolder objects stored in each view's tag.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemChallengeListener;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.common.Common;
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

/**
 * Both row kinds read dataVo by position; getGroup and getChild return null, so callers cannot
 * fetch items through those methods.
 */
public class ChallengeGroupToGroupStartAdapter extends BaseExpandableListAdapter {
    static class ViewHolder {
        ImageViewWithTarget ivSymbol;
        TextView tvTitle;
        TextView tvReject;
        TextView tvJoin;
        ImageView ivArrow;
        ImageView iv_country;
    }

    static class ChildViewHolder {
        LinearLayout lyNoMember;
        LinearLayout lyMember;
        ImageViewWithTarget ivProfile;
        ImageView imgLevel;
        TextView tvNickName;
        TextView tvVic;
        TextView tvKey;
        ImageView ivMaster;
    }

    /**
     * Set by the owner after construction; while it is null, the Reject and Join taps have no
     * effect beyond their tracking events.
     */
    public SelectListItemChallengeListener mSelectListItemChallengeListener;
    private Context mContext;
    private ArrayList<InvitationVO> dataVo = new ArrayList<InvitationVO>();
    private LayoutInflater infalInflater;

    public ChallengeGroupToGroupStartAdapter(Context context, ArrayList<InvitationVO> data) {
        mContext = context;
        infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list reference, so edits to that list show up once the adapter is
        // told its data changed.
        dataVo = data;
    }

    @Override
    public int getGroupCount() {
        return dataVo.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts every entry in the member list, empty slots included; getChildView renders those
        // slots as placeholders.
        return (dataVo.get(groupPosition).getMemberList()).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public Object getGroup(int groupPosition) {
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries a holder in its tag, so views are looked up only once,
        // when the row is inflated.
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

        final InvitationVO data = dataVo.get(groupPosition);

        //Team Symbol
        holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
        // The default logo is set first so a recycled row does not keep the previous team's symbol
        // while the download runs; the same drawable is the download's fallback.
        Util.setDownloadImgWithTarget(mContext, data.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
        //Title
        String title = data.getTeamName() + "(" + data.getMemberJoinedCount() + "/" + data.getMaxMemberCount() + ")";
        // A team "Tigers" with 3 joined out of 5 reads "Tigers(3/5)".
        holder.tvTitle.setText(title);
        //Button listener
        holder.tvReject.setTag(groupPosition);
        holder.tvReject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppTracking.engage(mContext, "拒绝队伍挑战", "点击事件", "group to group challenge", "点击", "拒绝", "拒绝队伍挑战");
                // The position is read back from the tag, which every bind resets, so a recycled
                // row reports the group it currently shows.
                int groupPosition = (int) view.getTag();
                if (mSelectListItemChallengeListener != null)
                    mSelectListItemChallengeListener.onSelectReject(groupPosition);
            }
        });

        holder.tvJoin.setTag(groupPosition);
        holder.tvJoin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppTracking.engage(mContext, "接受队伍挑战", "点击事件", "group to group challenge", "点击", "参加", "接受队伍挑战");
                final int groupPosition = (int) view.getTag();
                CustomTwobuttonPopupDialog dialog = new CustomTwobuttonPopupDialog(mContext);
                dialog.mSelectListItemListener = new SelectListItemListener() {
                    @Override
                    public void onSelectItem(int value) {
                        // Only the int callback accepts the invitation; the String variant does
                        // nothing.
                        if (mSelectListItemChallengeListener != null)
                            mSelectListItemChallengeListener.onSelectAccept(groupPosition);
                    }

                    @Override
                    public void onSelectItem(String value) {
                    }
                };

                dialog.show();
                dialog.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_group_to_group_join_confirm));
            }
        });

        // Reject and Join show only on an expanded group; a collapsed one shows the arrow instead.
        if (isExpanded) {
            holder.tvJoin.setVisibility(View.VISIBLE);
            holder.tvReject.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.GONE);
        } else {
            holder.tvJoin.setVisibility(View.GONE);
            holder.tvReject.setVisibility(View.GONE);
            holder.ivArrow.setVisibility(View.VISIBLE);
        }

        //Country
        if (data.getCountry() != null) {
            holder.iv_country.setVisibility(View.VISIBLE);
            holder.iv_country.setImageDrawable(Common.getCountryImage(mContext, data.getCountry()));
        } else {
            holder.iv_country.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.challenge_team_start_team_member_row, null);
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

        final ChallengeInfoMemberVO child = dataVo.get(groupPosition).getMemberList().get(childPosition);
        // An empty UID marks an open slot in the team, shown with the no-member layout instead of
        // profile details.
        if (child.getUID().equals("")) {
            holder.lyMember.setVisibility(View.GONE);
            holder.lyNoMember.setVisibility(View.VISIBLE);
        } else {
            holder.lyMember.setVisibility(View.VISIBLE);
            holder.lyNoMember.setVisibility(View.GONE);
            //Member Profile
            holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            // The default image is set before the download so a recycled row does not flash the
            // previous member's photo.
            Util.setDownloadImgWithTarget(mContext, child.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);
            //Level
            setLevelData(holder.imgLevel, child.getLevel());
            //Nickname
            holder.tvNickName.setText(child.getNickName());
            //Win count
            holder.tvVic.setText(child.getWinCount());
            //Key
            holder.tvKey.setText(child.getKey());
            //Master mark for the team creator
            if (dataVo.get(groupPosition).getCreator().equals(child.getUID())) {
                holder.ivMaster.setVisibility(View.VISIBLE);
            } else {
                holder.ivMaster.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Member rows do not respond to taps; only the group-row buttons act.
        return false;
    }

    /**
     * Resolves the icon by name: level "4" gives icon_level_s_4. getIdentifier returns 0 when
     * there is no such drawable, and then icon_level_s_1 is used. A null level builds
     * "icon_level_s_null", which falls back the same way.
     */
    private void setLevelData(ImageView iv, String level) {
        int idc = R.drawable.icon_level_s_1;
        try {
            int tmpResId = mContext.getResources().getIdentifier("@drawable/icon_level_s_" + level, "drawable", mContext.getPackageName());
            if (tmpResId == 0)
                idc = R.drawable.icon_level_s_1;
            else
                idc = tmpResId;
        } catch (Exception e) {
            // On an exception idc keeps its icon_level_s_1 default, so the view always gets an
            // image.
            e.printStackTrace();
        }
        iv.setImageResource(idc);
    }
}
