/*
 * Binds a list of teams as groups, with each team's member list as its children, in an expandable
 * list. Group rows show the team symbol, name and totals. Child rows show a member's profile,
 * nickname and figures, plus an owner icon for the team creator. Both kinds of row use the value
 * from setRankingType to choose the figure in the last column and whether calories are visible,
 * and a value that CommonFc.getZero turns into "0" is shown as "-". setData swaps the list and
 * redraws.
 */
package jalveno.challenge.ui.grouptogroup;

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

public class ChallengeGroupToGroupPlayingAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater infalInflater;
    /**
     * The constructor and setData keep the caller's list reference without copying it. The counts
     * read it directly, so neither the list nor any team's member list may be null.
     */
    private ArrayList<ChallengeInfoVO> dataVo = new ArrayList<ChallengeInfoVO>();
	/**
	 * Null, empty or "STEP" all mean the steps layout with calories shown. "WT_LOSS" and "BF_LOSS"
	 * change the last column and hide calories.
	 */
	private String mRankingType = "";

    public ChallengeGroupToGroupPlayingAdapter(Context context, ArrayList<ChallengeInfoVO> data) {
		super();
        mContext = context;
        this.infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dataVo = data;
    }

	@Override
	public int getGroupCount() {
		return dataVo.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataVo.get(groupPosition).getMemberList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null, as getChild does; both row views bind straight from dataVo by position
		// instead.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so an id means nothing once the data
		// changes.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = infalInflater.inflate(R.layout.challenge_group_to_group_playing_row, null);
			holder = new ViewHolder();
			holder.ivSymbol = (ImageViewWithTarget)convertView.findViewById(R.id.ivSymbol);
			// The image target is created once per inflated row and comes back with the holder
			// when the row is recycled.
			holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
			holder.tvTeamName = (TextView)convertView.findViewById(R.id.tvTeamName);
			holder.tvBodyFatLost = (TextView)convertView.findViewById(R.id.tvBodyFatLost);
			holder.tvCaloriesBurnt = (TextView)convertView.findViewById(R.id.tvCaloriesBurnt);
			holder.tvStepsInTotal = (TextView)convertView.findViewById(R.id.tvStepsInTotal);
			holder.ivArrow = (ImageView)convertView.findViewById(R.id.iv_challenge_ui_rank_adapter_hall_of_fame_arrow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ChallengeInfoVO temp = dataVo.get(groupPosition);
		// The placeholder is set first, so a recycled row does not keep showing the previous
		// team's symbol while the download runs.
		holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(mContext, temp.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
		holder.tvTeamName.setText(temp.getTeamName());

        // Body-fat loss shows "-" when the team's InBody count comes out as "0", not when the loss
        // itself is zero.
        if("0".equals(CommonFc.getZero(temp.getTeamInBodyCount()))) {
            holder.tvBodyFatLost.setText("-");
        } else {
            holder.tvBodyFatLost.setText(CommonFc.getZero(temp.getTeamBodyFatLost()));
        }

		if(mRankingType == null || mRankingType.isEmpty() || mRankingType.equals("STEP")) {
			holder.tvCaloriesBurnt.setVisibility(View.VISIBLE);
		} else {
			holder.tvCaloriesBurnt.setVisibility(View.INVISIBLE);
		}

        // Unlike body fat, the calories column shows "-" when the calorie value itself comes out
        // as "0".
        if("0".equals(CommonFc.getZero(temp.getTeamCalorieBurnt()))) {
            holder.tvCaloriesBurnt.setText("-");
        } else {
            holder.tvCaloriesBurnt.setText(CommonFc.getZero(temp.getTeamCalorieBurnt()));
        }

        // The last column follows the ranking type. For example, with "BF_LOSS" a team whose
        // body-fat loss is "0" shows "-", and any type other than the two losses falls back to
        // steps.
        if("WT_LOSS".equals(mRankingType)) {
			if("0".equals(CommonFc.getZero(temp.getTeamWeightLoss()))) {
				holder.tvStepsInTotal.setText("-");
			} else {
				holder.tvStepsInTotal.setText(CommonFc.getZero(temp.getTeamWeightLoss()));
			}
		} else if("BF_LOSS".equals(mRankingType)) {
			if("0".equals(CommonFc.getZero(temp.getTeamBodyFatLost()))) {
				holder.tvStepsInTotal.setText("-");
			} else {
				holder.tvStepsInTotal.setText(CommonFc.getZero(temp.getTeamBodyFatLost()));
			}
		} else {
			if("0".equals(CommonFc.getZero(temp.getTeamSteps()))) {
				holder.tvStepsInTotal.setText("-");
			} else {
				holder.tvStepsInTotal.setText(CommonFc.getZero(temp.getTeamSteps()));
			}
		}

		// The arrow points down while the group is expanded and right while it is collapsed.
		if(isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow);
		} else {
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow_right);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if(convertView == null) {
			convertView = infalInflater.inflate(R.layout.challenge_group_to_group_playing_member_row, null);
			holder = new ChildViewHolder();
			holder.imgOwnerIcon = (ImageView)convertView.findViewById(R.id.imgOwnericon);
			holder.lvGGPlaingMemberRowUnderLine = (LinearLayout)convertView.findViewById(R.id.challenge_gg_playing_member_row_underline);
			// The underline's layout size is stored once at inflation, so a recycled row can
			// return to it after being widened as a last child.
			holder.underLineWidth = holder.lvGGPlaingMemberRowUnderLine.getLayoutParams().width;
			holder.underLineHeight = holder.lvGGPlaingMemberRowUnderLine.getLayoutParams().height;
			holder.ivProfile = (ImageViewWithTarget)convertView.findViewById(R.id.ivProfile);
			holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
			holder.tvNickName = (TextView)convertView.findViewById(R.id.tvNickName);
			holder.tvBodyFatLost = (TextView)convertView.findViewById(R.id.tvBodyFatLost);
			holder.tvCaloriesBurnt = (TextView)convertView.findViewById(R.id.tvCaloriesBurnt);
			holder.tvStepsInTotal = (TextView)convertView.findViewById(R.id.tvStepsInTotal);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		final ChallengeInfoMemberVO temp = dataVo.get(groupPosition).getMemberList().get(childPosition);
		final ChallengeInfoVO vo = dataVo.get(groupPosition);

		// A case-insensitive match between the team creator and the member UID shows the owner
		// icon. getTeamCreator must not be null.
		if(vo.getTeamCreator().equalsIgnoreCase(temp.getUID()) ) {
			holder.imgOwnerIcon.setVisibility(View.VISIBLE);
		} else {
			holder.imgOwnerIcon.setVisibility(View.GONE);
		}

		// The last member of a team gets a full-width underline 2 pixels tall, which closes off
		// the group. Every other row restores the size stored in the holder.
		if(isLastChild){
			final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.lvGGPlaingMemberRowUnderLine.getLayoutParams();
			param.width = LinearLayout.LayoutParams.FILL_PARENT;
			param.height = 2;
			holder.lvGGPlaingMemberRowUnderLine.setLayoutParams(param);
		} else {
			final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.lvGGPlaingMemberRowUnderLine.getLayoutParams();
			param.width = holder.underLineWidth;
			param.height = holder.underLineHeight;
			holder.lvGGPlaingMemberRowUnderLine.setLayoutParams(param);
		}

		// Resets the profile to the default image before the download, for the same recycling
		// reason as the team symbol.
		holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
		Util.setDownloadImgWithTarget(mContext, temp.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

		holder.tvNickName.setText(temp.getNickName());

		// As in group rows, body-fat loss shows "-" when the member's InBody count comes out as
		// "0", rather than when the loss is zero.
		if("0".equals(CommonFc.getZero(temp.getInBodyCount()))) {
			holder.tvBodyFatLost.setText("-");
		} else {
			holder.tvBodyFatLost.setText(CommonFc.getZero(temp.getBodyFatLost()));
		}

		if(mRankingType == null || mRankingType.isEmpty() || mRankingType.equals("STEP")) {
			holder.tvCaloriesBurnt.setVisibility(View.VISIBLE);
		} else {
			holder.tvCaloriesBurnt.setVisibility(View.INVISIBLE);
		}

		if("0".equals(CommonFc.getZero(temp.getCaloriesBurnt()))) {
			holder.tvCaloriesBurnt.setText("-");
		} else {
			holder.tvCaloriesBurnt.setText(CommonFc.getZero(temp.getCaloriesBurnt()));
		}

        if("0".equals(CommonFc.getZero(temp.getSteps()))) {
            holder.tvStepsInTotal.setText("-");
        } else {
            holder.tvStepsInTotal.setText(CommonFc.getZero(temp.getSteps()));
        }

		// Same choice as in group rows, but made with the member's own figures. Whatever this
		// branch writes is what the last column ends up showing.
		if("WT_LOSS".equals(mRankingType)) {
			if("0".equals(CommonFc.getZero(temp.getWeightLoss()))) {
				holder.tvStepsInTotal.setText("-");
			} else {
				holder.tvStepsInTotal.setText(CommonFc.getZero(temp.getWeightLoss()));
			}
		} else if("BF_LOSS".equals(mRankingType)) {
			if("0".equals(CommonFc.getZero(temp.getBodyFatLost()))) {
				holder.tvStepsInTotal.setText("-");
			} else {
				holder.tvStepsInTotal.setText(CommonFc.getZero(temp.getBodyFatLost()));
			}
		} else {
			if("0".equals(CommonFc.getZero(temp.getSteps()))) {
				holder.tvStepsInTotal.setText("-");
			} else {
				holder.tvStepsInTotal.setText(CommonFc.getZero(temp.getSteps()));
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are never selectable.
		return false;
	}

    public void setData(ArrayList<ChallengeInfoVO> data) {
        // Keeps the caller's list reference and asks the list to rebind every visible row.
        this.dataVo = data;
        notifyDataSetChanged();
    }

	public void setRankingType(String type) {
		// Does not notify the list. Rows already on screen keep the old layout until the next
		// refresh, such as a setData call.
		mRankingType = type;
	}

    static class ChildViewHolder {
		ImageView imgOwnerIcon;
        LinearLayout lvGGPlaingMemberRowUnderLine;
        /**
         * The original underline size from the layout, used to undo the last-child widening on
         * recycled rows.
         */
        int underLineWidth, underLineHeight;
		ImageViewWithTarget ivProfile;
		TextView tvNickName, tvBodyFatLost, tvCaloriesBurnt, tvStepsInTotal;
    }

	static class ViewHolder {
        ImageViewWithTarget ivSymbol;
		TextView tvTeamName, tvBodyFatLost, tvCaloriesBurnt, tvStepsInTotal;
        ImageView ivArrow;
	}
}
