/*
 * Backs an expandable list in which each group row is one team invitation and each child row is
 * one member slot of that team. Group rows show the team symbol, a joined/max title and a country
 * flag, plus Join and Reject buttons that appear only while the row is expanded; taps on them pass
 * the group position to mSelectListItemChallengeListener. Child rows show either an empty-slot
 * placeholder or the member's details, with a master icon when the member is the invitation's
 * creator. Both row kinds reuse recycled views through holders stored as view tags.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemChallengeListener;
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

public class ChallengeTeamPlayerStartAdapter extends BaseExpandableListAdapter {

	/**
	 * Caches the child row's views so a recycled row is rebound without repeated findViewById
	 * lookups.
	 */
	static class ChildViewHolder {
		LinearLayout lyMember;
		LinearLayout lyNoMember;
		ImageViewWithTarget ivProfile;
		ImageView imgLevel;
		LinearLayout layoutKey;
		ImageView ivMaster;
		TextView tvNickName;
		TextView tvVic;
		TextView tvKey;
	}

	static class ViewHolder {
		ImageViewWithTarget ivSymbol;
		TextView tvTitle;
		TextView tvJoin;
		TextView tvReject;
		ImageView ivArrow;
		ImageView iv_country;
	}
	
	private Context mContext;
	private LayoutInflater infalInflater;
	/**
	 * Assigned by the caller after construction; while it is null, Join and Reject taps do
	 * nothing.
	 */
	public SelectListItemChallengeListener mSelectListItemChallengeListener;
	
	/**
	 * The constructor replaces this initial list with the caller's list, which is read in place
	 * rather than copied.
	 */
	private ArrayList<InvitationVO> dataVo = new ArrayList<InvitationVO>();
	
	public ChallengeTeamPlayerStartAdapter(Context c, ArrayList<InvitationVO> dataVo) {
		this.mContext = c;
		this.infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataVo = dataVo;
	}
	
	@Override
	public int getGroupCount() {
		return dataVo.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Counts every entry in the member list, including open slots, which render as placeholder
		// rows.
		return dataVo.get(groupPosition).getMemberList().size();
	}

	/**
	 * No item object is exposed; both row builders read dataVo by position instead.
	 */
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
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
							 ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.challenge_team_player_start_team_row, null);

			holder = new ViewHolder();

			holder.ivSymbol = (ImageViewWithTarget)convertView.findViewById(R.id.ivSymbol);
			// The download target is attached once per inflated view, so later binds of a recycled
			// row reuse it.
			holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.tvReject = (TextView)convertView.findViewById(R.id.tvReject);
			holder.tvJoin = (TextView)convertView.findViewById(R.id.tvJoin);
			holder.ivArrow = (ImageView)convertView.findViewById(R.id.ivArrow);
			holder.iv_country = (ImageView)convertView.findViewById(R.id.iv_country);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		InvitationVO vo = dataVo.get(groupPosition);

		// Resetting to the default logo first keeps a recycled row from showing the previous
		// team's symbol while the new one loads.
		holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(mContext, vo.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);

		// For example, name "Tigers" with 3 joined of 5 gives "Tigers(3/5)".
		String strTitle = vo.getTeamName() + "(" + vo.getMemberJoinedCount() + "/" + vo.getMaxMemberCount() + ")";
		holder.tvTitle.setText(strTitle);

		// The position travels as a tag and is read at tap time, because this view may be rebound
		// to another group later.
		holder.tvReject.setTag(groupPosition);
		holder.tvReject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int position = (Integer)view.getTag();
				if(mSelectListItemChallengeListener != null) {
					mSelectListItemChallengeListener.onSelectReject(position);
				}
			}
		});

		holder.tvJoin.setTag(groupPosition);
		holder.tvJoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int position = (Integer)view.getTag();
				if(mSelectListItemChallengeListener != null) {
					mSelectListItemChallengeListener.onSelectAccept(position);
				}
			}
		});

		// Join and Reject show only on an expanded group; the arrow shows only on a collapsed one.
		if (isExpanded) {
			holder.tvJoin.setVisibility(View.VISIBLE);
			holder.tvReject.setVisibility(View.VISIBLE);
			holder.ivArrow.setVisibility(View.GONE);
		} else {
			holder.tvJoin.setVisibility(View.GONE);
			holder.tvReject.setVisibility(View.GONE);
			holder.ivArrow.setVisibility(View.VISIBLE);
		}
		
		// Both branches set visibility, because a recycled row may still carry the previous
		// group's state.
		if (vo.getCountry() != null) {
			holder.iv_country.setVisibility(View.VISIBLE);
			holder.iv_country.setImageDrawable(Common.getCountryImage(mContext, vo.getCountry()));
		} else {
			holder.iv_country.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {
		ChildViewHolder childHolder;

		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.challenge_team_start_team_member_row, null);
			childHolder = new ChildViewHolder();

			childHolder.lyMember = (LinearLayout)convertView.findViewById(R.id.lyMember);
			childHolder.lyNoMember = (LinearLayout)convertView.findViewById(R.id.lyNoMember);
			childHolder.ivProfile = (ImageViewWithTarget)convertView.findViewById(R.id.ivProfile);
			childHolder.ivProfile.setTarget(new CommonImageTarget(mContext, childHolder.ivProfile));
			childHolder.imgLevel = (ImageView)convertView.findViewById(R.id.imgLevel);
			// The level image and key layout are hidden here, and no later bind makes them visible
			// again.
			childHolder.imgLevel.setVisibility(View.GONE);
			childHolder.layoutKey = (LinearLayout)convertView.findViewById(R.id.layoutKey);
			childHolder.layoutKey.setVisibility(View.GONE);
			childHolder.ivMaster = (ImageView)convertView.findViewById(R.id.ivMaster);
			childHolder.tvNickName = (TextView)convertView.findViewById(R.id.tvNickName);
			childHolder.tvVic = (TextView)convertView.findViewById(R.id.tvVic);
			childHolder.tvKey = (TextView)convertView.findViewById(R.id.tvKey);

			// The delete icon is hidden once and not kept in the holder, since no bind touches it.
			ImageView imgMemberDelete = (ImageView)convertView.findViewById(R.id.imgMemberDelete);
			imgMemberDelete.setVisibility(View.GONE);

			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder)convertView.getTag();
		}

		ChallengeInfoMemberVO vo = dataVo.get(groupPosition).getMemberList().get(childPosition);
		// An empty UID marks an open slot, which shows only the lyNoMember placeholder.
		if (vo.getUID().equals("")) {
			childHolder.lyMember.setVisibility(View.GONE);
			childHolder.lyNoMember.setVisibility(View.VISIBLE);
		} else {
			childHolder.lyMember.setVisibility(View.VISIBLE);
			childHolder.lyNoMember.setVisibility(View.GONE);
			childHolder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
			Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), childHolder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);
			setLevelData(childHolder.imgLevel, vo.getLevel());
			childHolder.tvNickName.setText(vo.getNickName());
			childHolder.tvVic.setText(vo.getWinCount());
			childHolder.tvKey.setText(vo.getKey());

			// The master icon marks the member whose UID equals the invitation's creator.
			if (dataVo.get(groupPosition).getCreator().equals(vo.getUID())) {
				childHolder.ivMaster.setVisibility(View.VISIBLE);
			} else {
				childHolder.ivMaster.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Resolves the drawable named "icon_level_s_" plus the level, e.g. level "3" gives
	 * icon_level_s_3. When no drawable has that name, getIdentifier returns 0 and the code falls
	 * back to icon_level_s_1. If the lookup throws, resId keeps the icon_level_s_1 default
	 * assigned before the try block.
	 */
	private void setLevelData(ImageView levelImage, String level) {

		int resId = R.drawable.icon_level_s_1;

		try {
			resId = mContext.getResources().getIdentifier("@drawable/icon_level_s_" + level, "drawable", mContext.getPackageName());
			if (resId == 0) resId = R.drawable.icon_level_s_1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		levelImage.setImageResource(resId);
	}
}
