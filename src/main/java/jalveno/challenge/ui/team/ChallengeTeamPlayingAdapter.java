package jalveno.challenge.ui.team;

import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.challenge.R;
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

/**
 * Expandable list with one group per team and one child per team member.
 */
public class ChallengeTeamPlayingAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater infalInflater;
	private ArrayList<ChallengeInfoVO> dataVo = new ArrayList<ChallengeInfoVO>();

	/**
	 * The list is kept by reference, not copied, so later changes to it show up only after
	 * notifyDataSetChanged().
	 */
	public ChallengeTeamPlayingAdapter(Context mContext, ArrayList<ChallengeInfoVO> dataVo) {
		super();
		this.mContext = mContext;
		infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataVo = dataVo;
	}

	/**
	 * Gets the number of groups.
	 *
	 * @return the number of groups
	 */
	@Override
	public int getGroupCount() {
		return dataVo.size();
	}

	/**
	 * Gets the number of children in a specified group.
	 *
	 * @param groupPosition
	 *            the position of the group for which the children count should
	 *            be returned
	 * @return the children count in the specified group
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each team must carry a non-null member list; its size is the number of member rows under
		// the team.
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

	/**
	 * Gets the ID for the group at the given position. This group ID must be
	 * unique across groups. The combined ID (see
	 * {@link #getCombinedGroupId(long)}) must be unique across ALL items
	 * (groups and all children).
	 *
	 * @param groupPosition
	 *            the position of the group for which the ID is wanted
	 * @return the ID associated with the group
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// The position serves as the ID; hasStableIds() reports false, so the list does not rely
		// on IDs surviving data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to
	 * the underlying data.
	 *
	 * @return whether or not the same ID always refers to the same object
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Gets a View that displays the given group. This View is only for the
	 * group--the Views for the group's children will be fetched using
	 * {@link #getChildView(int, int, boolean, View, ViewGroup)}.
	 *
	 * @param groupPosition
	 *            the position of the group for which the View is returned
	 * @param isExpanded
	 *            whether the group is expanded or collapsed
	 * @param convertView
	 *            the old view to reuse, if possible. You should check that this
	 *            view is non-null and of an appropriate type before using. If
	 *            it is not possible to convert this view to display the correct
	 *            data, this method can create a new view. It is not guaranteed
	 *            that the convertView will have been previously created by
	 *            {@link #getGroupView(int, boolean, View, ViewGroup)}.
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the View corresponding to the group at the specified position
	 */

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Rows are recycled. Views are looked up and given an image target once, then kept in the
		// tag holder.
		ViewHolder holder;
		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.challenge_team_playing_row, null);
			holder = new ViewHolder();
			holder.ivSymbol = (ImageViewWithTarget) convertView.findViewById(R.id.ivSymbol);
			// The target is bound to this row's ImageView once, so downloads for a reused row land
			// in the same view.
			holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
			
			holder.tvTeamName = (TextView) convertView.findViewById(R.id.tvTeamName);
			holder.tvBodyFatLost = (TextView) convertView.findViewById(R.id.tvBodyFatLost);									
			holder.tvCaloriesBurnt = (TextView) convertView.findViewById(R.id.tvCaloriesBurnt);									
			holder.tvStepsInTotal = (TextView) convertView.findViewById(R.id.tvStepsInTotal);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_challenge_ui_rank_adapter_hall_of_fame_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChallengeInfoVO item = dataVo.get(groupPosition);
		// Reset to the placeholder first so a reused row does not keep the previous team's symbol.
		// The same drawable is passed as the download fallback.
		holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(mContext, item.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
		holder.tvTeamName.setText(item.getTeamName());
		// Each total is normalized first, and a result of "0" is shown as "-" rather than as a
		// number.
		String teamBodyFatLost = CommonFc.getZero(item.getTeamBodyFatLost());
		if("0".equals(teamBodyFatLost)){
			teamBodyFatLost = "-";
		}
		String teamCalorieBurnt = CommonFc.getZero(item.getTeamCalorieBurnt());
		if("0".equals(teamCalorieBurnt)){
			teamCalorieBurnt = "-";
		}
		String teamSteps = CommonFc.getZero(item.getTeamSteps());
		if("0".equals(teamSteps)){
			teamSteps = "-";
		}
		holder.tvBodyFatLost.setText(teamBodyFatLost);
		holder.tvCaloriesBurnt.setText(teamCalorieBurnt);
		holder.tvStepsInTotal.setText(teamSteps);		
		
		// The arrow points down while the group is expanded and right while collapsed.
		if (isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow);
		} else {
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow_right);
		}
		return convertView;
	}

	/**
	 * Gets a View that displays the data for the given child within the given
	 * group.
	 *
	 * @param groupPosition
	 *            the position of the group that contains the child
	 * @param childPosition
	 *            the position of the child (for which the View is returned)
	 *            within the group
	 * @param isLastChild
	 *            Whether the child is the last child within the group
	 * @param convertView
	 *            the old view to reuse, if possible. You should check that this
	 *            view is non-null and of an appropriate type before using. If
	 *            it is not possible to convert this view to display the correct
	 *            data, this method can create a new view. It is not guaranteed
	 *            that the convertView will have been previously created by
	 *            {@link #getChildView(int, int, boolean, View, ViewGroup)}.
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the View corresponding to the child at the specified position
	 */

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Any failure while binding is printed and logged, and the row is returned as far as it
		// was built.
		try {
			
			ChildViewHolder holder = null;
			if (convertView == null) {
				convertView = infalInflater.inflate(R.layout.challenge_team_playing_member_row, null);
				holder = new ChildViewHolder();

				holder.imgOwnerIcon = (ImageView) convertView.findViewById(R.id.imgOwnericon);
				holder.lvGGPlaingMemberRowUnderLine = (LinearLayout) convertView.findViewById(R.id.challenge_gg_playing_member_row_underline);
				holder.underLineWidth = holder.lvGGPlaingMemberRowUnderLine.getLayoutParams().width;
				holder.underLineHeight = holder.lvGGPlaingMemberRowUnderLine.getLayoutParams().height;
				holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
				holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
				holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
				holder.tvBodyFatLost = (TextView) convertView.findViewById(R.id.tvBodyFatLost);							
				holder.tvCaloriesBurnt = (TextView) convertView.findViewById(R.id.tvCaloriesBurnt);									
				holder.tvStepsInTotal = (TextView) convertView.findViewById(R.id.tvStepsInTotal);				
				convertView.setTag(holder);				
			} else {
				holder = (ChildViewHolder) convertView.getTag();				
			}

			// The first member gets the owner icon. Both branches are needed because a reused row
			// must hide an icon set for position 0.
			if(childPosition == 0){
				holder.imgOwnerIcon.setVisibility(View.VISIBLE);
			}	
			if (childPosition != 0){
				holder.imgOwnerIcon.setVisibility(View.GONE);
			}

			// The underline of the last member row is made full width and 2 high (layout params
			// are raw pixels).
			if (isLastChild) {	
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.lvGGPlaingMemberRowUnderLine.getLayoutParams();
			    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			    layoutParams.height = 2;
			    holder.lvGGPlaingMemberRowUnderLine.setLayoutParams(layoutParams);
			} else {
				// Other rows get back the underline size from the layout.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.lvGGPlaingMemberRowUnderLine.getLayoutParams();
				layoutParams.width = holder.underLineWidth;
				layoutParams.height = holder.underLineHeight;
				holder.lvGGPlaingMemberRowUnderLine.setLayoutParams(layoutParams);
			}

			ChallengeInfoMemberVO childItem = dataVo.get(groupPosition).getMemberList().get(childPosition);
			holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
			Util.setDownloadImgWithTarget(mContext, childItem.getProfileImage(), holder.ivProfile.getTarget(),	R.drawable.image_t_default_no_image);
			holder.tvNickName.setText(childItem.getNickName());
			//인바디 등록여부 확인 후 등록되지 않았다면 체지방분해 -로 표시
			if("0".equals(childItem.getInBodyCount())){
				holder.tvBodyFatLost.setText("-");	
			}
			else {
				holder.tvBodyFatLost.setText(CommonFc.getZero(childItem.getBodyFatLost()));
			}
			// An exact "0" for calories is shown as "-". Any other value goes through getZero.
			if("0".equals(childItem.getCaloriesBurnt())){
				holder.tvCaloriesBurnt.setText("-");	
			}
			else {
				holder.tvCaloriesBurnt.setText(CommonFc.getZero(childItem.getCaloriesBurnt()));
			}
			//걸음수 등록되었는지 체크 후 이외에는 선처리
			if("0".equals(childItem.getSteps())){
				holder.tvStepsInTotal.setText("-");	
			}else {
				holder.tvStepsInTotal.setText(CommonFc.getZero(childItem.getSteps()));	
			}
		
			
		} catch (Exception e) {
			e.printStackTrace();
			CommonFc.log("@@ EXCEPTION !@!#@!#@#@");
		}
		return convertView;
	}

	/**
	 * Whether the child at the specified position is selectable.
	 *
	 * @param groupPosition
	 *            the position of the group that contains the child
	 * @param childPosition
	 *            the position of the child within the group
	 * @return whether the child is selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Member rows are display only and cannot be selected.
		return false;
	}

	/**
	 * Caches the team row's views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageViewWithTarget ivSymbol;
		TextView tvTeamName;
		TextView tvBodyFatLost;
		TextView tvCaloriesBurnt;
		TextView tvStepsInTotal;
		ImageView ivArrow;
	}

	/**
	 * Caches the member row's views. The layout must contain every id looked up in getChildView.
	 */
	static class ChildViewHolder {
		ImageView imgOwnerIcon;
		LinearLayout lvGGPlaingMemberRowUnderLine;
		int underLineWidth;
		int underLineHeight;
		ImageViewWithTarget ivProfile;
		TextView tvNickName;
		TextView tvBodyFatLost;
		TextView tvCaloriesBurnt;
		TextView tvStepsInTotal;
	}

	/**
	 * Swaps in a new team list and redraws. The list is held by reference.
	 */
	public void setData(ArrayList<ChallengeInfoVO> dataVo) {
		this.dataVo = dataVo;
		this.notifyDataSetChanged();
	}
	

}
