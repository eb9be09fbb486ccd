/*
 * An expandable-list adapter in which each group is a team `ChallengeInfoVO` from the caller's
 * list and its children are that team's member slots. Group rows show the team symbol, the name
 * with member and maximum counts, a country flag, and an arrow for the expanded state. A child row
 * shows either an empty-slot layout or the member's details. `setCreator` stores the creator flag
 * and UID that decide where the master icon and reject view appear. Rows are recycled through view
 * holders stored as view tags.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.challenge.R;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChallengeGroupToGroupStartTeamMemberAdapter extends BaseExpandableListAdapter{

	private LayoutInflater infalInflater;
	private Context mContext;

	/**
	 * Holds the caller's list by reference, so the caller's later changes show up on the next
	 * redraw.
	 */
	private ArrayList<ChallengeInfoVO> dataVo = new ArrayList<ChallengeInfoVO>();


	/**
	 * Receives the child position stored in the reject view's tag when that view is tapped.
	 */
	public SelectListItemListener mSelectListItemListener;
	private boolean mIsCreator = false;
	/**
	 * Compared with each member UID. With the default "" no row is marked, because a blank UID
	 * takes the empty-slot branch first.
	 */
	private String mCreatorUID = "";

	public ChallengeGroupToGroupStartTeamMemberAdapter(Context context, ArrayList<ChallengeInfoVO> _dataVo) {
		this.mContext = context;
		infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.dataVo = _dataVo;
	}


	@Override
	public int getGroupCount() {
		return dataVo.size();
	}

	/**
	 * Returns null; rows read `dataVo` by position instead of going through `getGroup` or
	 * `getChild`.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}


	@Override
	public int getChildrenCount(int groupPosition) {

		// Precondition: every team's member list is non-null.
		return dataVo.get(groupPosition).getMemberList().size();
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
		// All child ids are 0 and `hasStableIds` is false, so the list does not track rows by id.
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if(convertView == null) {
			convertView = infalInflater.inflate(R.layout.challenge_group_to_group_start_team_row, null);
			holder = new ViewHolder();
			holder.ivSymbol = (ImageViewWithTarget) convertView.findViewById(R.id.ivSymbol);
			holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.iv_country = (ImageView) convertView.findViewById(R.id.iv_country);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		final ChallengeInfoVO data = dataVo.get(groupPosition);
		// Resets to the placeholder before the download so a recycled row never shows the previous
		// team's symbol while loading.
		holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(mContext, data.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
		// For example, a team "Runners" with 3 of 5 places filled shows "Runners(3/5)".
		holder.tvTitle.setText(data.getTeamName() + "(" + data.getMemberCount() + "/" + data.getMaxMemberCount() + ")");
		// Requires at least one group-list entry; the first entry's country picks the flag.
		holder.iv_country.setImageDrawable(Common.getCountryImage(mContext,data.getGroupList().get(0).getCountry()));

		if(isExpanded){
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow);
		}else{
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow_right);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ChildViewHolder holder;

		if(convertView == null) {
			convertView = infalInflater.inflate(R.layout.challenge_team_start_team_member_row, null);
			holder = new ChildViewHolder();
			holder.lyMember = (LinearLayout) convertView.findViewById(R.id.lyMember);
			holder.lyNoMember = (LinearLayout) convertView.findViewById(R.id.lyNoMember);

			holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
			holder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
			holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvVic = (TextView) convertView.findViewById(R.id.tvVic);
			holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
			holder.tvReject = (TextView) convertView.findViewById(R.id.tvReject);
			holder.margin = convertView.findViewById(R.id.margin);
			holder.ivMaster = (ImageView) convertView.findViewById(R.id.ivMaster);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}

		ChallengeInfoMemberVO data = dataVo.get(groupPosition).getMemberList().get(childPosition);

		// A blank UID marks an open slot, which shows the no-member layout instead of member
		// details.
		if ("".equals(data.getUID())) {
			holder.lyMember.setVisibility(View.GONE);
			holder.lyNoMember.setVisibility(View.VISIBLE);
		} else {
			holder.lyMember.setVisibility(View.VISIBLE);
			holder.lyNoMember.setVisibility(View.GONE);

			// Resets to the default image so a recycled row does not show another member's profile
			// picture while loading.
			holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
			Util.setDownloadImgWithTarget(mContext, data.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);
			setLevelData(holder.imgLevel, data.getLevel());

			holder.tvNickName.setText(data.getNickName());
			holder.tvVic.setText(data.getWinCount());
			holder.tvKey.setText(data.getKey());

			// When the creator views their own row, the master icon is shown, the reject view is
			// hidden, and the margin stays invisible so its space is kept. The row position is
			// stored in the reject view's tag for the click listener.
			if (mIsCreator && mCreatorUID.equals(data.getUID())) {
				holder.tvReject.setVisibility(View.GONE);
				holder.margin.setVisibility(View.INVISIBLE);
				holder.tvReject.setTag(childPosition);
				holder.tvReject.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int _position = (Integer) v.getTag();

						if(mSelectListItemListener != null){
							mSelectListItemListener.onSelectItem(_position);
						}

					}
				});

				holder.ivMaster.setVisibility(View.VISIBLE);
			} else {

				// All other rows get the master icon only on the creator's row, and both the
				// reject view and the margin are collapsed.
				if (mCreatorUID.equals(data.getUID())) {
					holder.ivMaster.setVisibility(View.VISIBLE);
				} else {
					holder.ivMaster.setVisibility(View.GONE);
				}

				holder.tvReject.setVisibility(View.GONE);
				holder.margin.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public boolean ismIsCreator() {
		return mIsCreator;
	}

	/**
	 * Looks up the drawable named `icon_level_s_` plus the level. For example, "3" looks for
	 * `icon_level_s_3`, and a null level looks for `icon_level_s_null`. `getIdentifier` returns 0
	 * when no match exists, which falls back to the level-1 icon.
	 */
	private void setLevelData(ImageView levelView, String lev){
		int levelResId = R.drawable.icon_level_s_1;
		try{
			levelResId = mContext.getResources().getIdentifier("@drawable/icon_level_s_" + lev, "drawable", mContext.getPackageName());
			// fall back to the first level icon when no drawable matches
			if (levelResId == 0) {
				levelResId = R.drawable.icon_level_s_1;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		levelView.setImageResource(levelResId);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Does not refresh the list, so call it before rows are drawn or follow it with a data-set
	 * change.
	 */
	public void setCreator(boolean isCreator, String creatorUID) {
		mIsCreator = isCreator;
		mCreatorUID = creatorUID;
	}

	/**
	 * Caches the group-row views inside the row's tag so that recycled rows skip `findViewById`.
	 */
	static class ViewHolder {
		ImageViewWithTarget ivSymbol;
		TextView tvTitle, tvVic, tvName,tvJoin, tvReject, tvPin;
		ImageView iv_country;
		ImageView ivArrow;
	}

	/**
	 * Caches the member-row views, including both the member layout and the empty-slot layout,
	 * whose visibility is toggled per slot.
	 */
	static class ChildViewHolder {
		ImageViewWithTarget ivProfile;
		ImageView imgLevel;
		TextView tvNickName, tvVic, tvKey;
		LinearLayout lyNoMember, lyMember;
		TextView tvReject;
		View margin;
		ImageView ivMaster;
	}
}
