/*
 * Feeds an ExpandableListView in which each ChallengeInfoVO in the list is a group row showing the
 * team symbol and "name(members/max)", and each entry of its member list is a child row. Both view
 * methods reuse recycled rows through holder objects stored as view tags, so the findViewById
 * lookups and image targets are set up only when a row is first inflated. Child rows with an empty
 * UID show a placeholder layout instead of member details. A tap on a member's delete icon is
 * passed to mSelectListItemListener as the child position only.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;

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
 * 팀(그룹)과 팀 멤버(자식)를 보여주는 ExpandableListView Adapter
 */
public class ChallengeTeamStartAdapter extends BaseExpandableListAdapter {

	/**
	 * The constructor replaces this empty list with the caller's list itself, so group and child
	 * counts follow whatever that list holds when the list redraws.
	 */
	private ArrayList<ChallengeInfoVO> dataVo = new ArrayList<ChallengeInfoVO>();
    /**
     * Read only in getGroupView, where it sets the selected state of the expand icon; a change
     * shows only on rows drawn afterwards.
     */
    private boolean mExtendMember = false;
    /**
     * Chooses which trainer flag of the current user decides whether delete icons stay visible.
     */
    private boolean mIsCityChallenge = false;

	private LayoutInflater infalInflater;
	private Context mContext;

    public boolean isExtendMember() {
        return mExtendMember;
    }

    public void setExtendMember(boolean extendMember) {
        this.mExtendMember = extendMember;
    }

	/**
	 * Gets the child position of a tapped delete icon; while it is null, taps do nothing.
	 */
	public SelectListItemListener mSelectListItemListener;

	public ChallengeTeamStartAdapter(Context context, ArrayList<ChallengeInfoVO> dataVo, boolean isCityChallenge) {
		this.mContext = context;
		infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataVo = dataVo ;
		mIsCityChallenge = isCityChallenge;
	}

	@Override
	public int getGroupCount() {
		return this.dataVo.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null, so the rows read dataVo by position directly instead of going through this
		// method.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row gets its holder and a CommonImageTarget bound to its own ImageView once, so
		// later downloads for this row land in that view.
		if (convertView == null) {
			convertView = infalInflater.inflate(
					R.layout.challenge_team_start_team_row, null);

			holder = new ViewHolder();
			holder.ivSymbol = (ImageViewWithTarget)convertView.findViewById(R.id.ivSymbol);
			holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.imgMemberExtend = (ImageView) convertView.findViewById(R.id.imgMemberExtend);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

        holder.imgMemberExtend.setSelected(mExtendMember);

		ChallengeInfoVO teamVo = dataVo.get(groupPosition);
		// Setting the default logo first keeps a recycled row from showing the previous team's
		// symbol while the download is pending.
		holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(mContext, teamVo.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
		// For example, a team named "Runners" with 3 members and a maximum of 5 shows
		// "Runners(3/5)".
		holder.tvTitle.setText(teamVo.getTeamName() + "(" + teamVo.getMemberCount() + "/" + teamVo.getMaxMemberCount() + ")");

		return convertView;
	}

	@Override
    public int getChildrenCount(int groupPosition) {
		// Counts every entry of the member list, including empty-UID slots that are drawn as
		// no-member placeholders.
		return this.dataVo.get(groupPosition).getMemberList().size();
    }

    @Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

		ChildViewHolder childHolder;

		if (convertView == null) {
			convertView = infalInflater.inflate(
                    R.layout.challenge_team_start_team_member_row, null);

			childHolder = new ChildViewHolder();

			childHolder.lyMember = (LinearLayout) convertView.findViewById(R.id.lyMember);
			childHolder.lyNoMember = (LinearLayout) convertView.findViewById(R.id.lyNoMember);
			childHolder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
			childHolder.ivProfile.setTarget(new CommonImageTarget(mContext, childHolder.ivProfile));
			childHolder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
			// The level icon and key layout are hidden once at inflation, and nothing in this
			// adapter shows them again, so the values set on them later stay hidden.
			childHolder.imgLevel.setVisibility(View.GONE);
			childHolder.layoutKey = (LinearLayout) convertView.findViewById(R.id.layoutKey);
			childHolder.layoutKey.setVisibility(View.GONE);
			childHolder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			childHolder.tvVic = (TextView) convertView.findViewById(R.id.tvVic);
			childHolder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            childHolder.imgMemberDelete = (ImageView) convertView.findViewById(R.id.imgMemberDelete);
			childHolder.margin = (View) convertView.findViewById(R.id.margin);
            childHolder.ivMaster = (ImageView) convertView.findViewById(R.id.ivMaster);

			convertView.setTag(childHolder);

		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}

		ChallengeInfoMemberVO childVo = this.dataVo.get(groupPosition).getMemberList().get(childPosition);
        String uid = childVo.getUID();
        // An empty UID marks a slot with no member, so the member layout is hidden and the
        // no-member layout is shown.
        if("".equals(uid)){
            childHolder.lyMember.setVisibility(View.GONE);
            childHolder.lyNoMember.setVisibility(View.VISIBLE);
        }else{
            childHolder.lyMember.setVisibility(View.VISIBLE);
            childHolder.lyNoMember.setVisibility(View.GONE);
            // Reset to the default image before the download, so a reused row does not keep
            // another member's photo.
            childHolder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            Util.setDownloadImgWithTarget(mContext, childVo.getProfileImage(), childHolder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

            setLevelData(childHolder.imgLevel, childVo.getLevel()) ;
            childHolder.tvNickName.setText(childVo.getNickName());
            childHolder.tvVic.setText(childVo.getWinCount());
            childHolder.tvKey.setText(childVo.getKey());

			childHolder.margin.setVisibility(View.INVISIBLE);
            // The position is kept in the view's tag so the listener reads the position of the row
            // this view was last bound to; the group position is not passed on.
            childHolder.imgMemberDelete.setTag(childPosition);
            childHolder.imgMemberDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    if(mSelectListItemListener != null)
                        mSelectListItemListener.onSelectItem(position);
                }
            });

            // The team creator gets the master badge and never gets a delete icon; every other
            // member starts with the icon visible.
            if(uid.equals(dataVo.get(groupPosition).getTeamCreator())){
                childHolder.ivMaster.setVisibility(View.VISIBLE);
                childHolder.imgMemberDelete.setVisibility(View.GONE);
            }else{
                childHolder.ivMaster.setVisibility(View.GONE);
                childHolder.imgMemberDelete.setVisibility(View.VISIBLE);
            }
            // An empty trainer flag hides the delete icon even for non-creators. For example, with
            // the flag "" the icon is hidden, while with a null flag it keeps the visibility
            // chosen above.
            String isTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsTrainer();
            if(mIsCityChallenge){
                isTrainer = BodykeyChallengeApp.MainData.getUserInfo().getIsCityTrainer();
            }
            if(null != isTrainer && isTrainer.isEmpty()){
                //트레이너가 아니면 삭제 아이콘을 숨김
                childHolder.imgMemberDelete.setVisibility(View.GONE);
            }
        }


		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no selection, so the delete icon is the only interaction a child row
		// offers.
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	static class ViewHolder
	{
		ImageViewWithTarget ivSymbol;
		TextView tvTitle;
        ImageView imgMemberExtend;
	}

	static class ChildViewHolder
	{
		LinearLayout lyMember;
		LinearLayout lyNoMember;
		ImageViewWithTarget ivProfile;
		ImageView imgLevel;
		LinearLayout layoutKey;
		TextView tvNickName;
		TextView tvVic;
		TextView tvKey;
		View margin;
        ImageView imgMemberDelete;
        ImageView ivMaster;
	}

    /**
     * Builds the drawable name "icon_level_s_" plus the level and resolves it by name. For
     * example, level "3" gives icon_level_s_3 if that drawable exists. A lookup that returns 0 or
     * throws leaves icon_level_s_1.
     */
    private void setLevelData(ImageView levelView, String level) {
        int resIcon = R.drawable.icon_level_s_1;
		try {
			resIcon = mContext.getResources().getIdentifier("@drawable/"+"icon_level_s_"+level, "drawable", mContext.getPackageName()) ;
			if(resIcon == 0){
				resIcon = R.drawable.icon_level_s_1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        levelView.setImageResource(resIcon);
    }
}
