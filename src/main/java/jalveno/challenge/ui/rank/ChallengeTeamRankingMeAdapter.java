/*
 * Fills an expandable list with team ranking rows and member rows, like the team ranking adapter,
 * but inflates its own group layout, challenge_team_ranking_me_row. Groups come from the
 * TeamRankVO list passed to the constructor or to setData, and children come from each team's
 * getMemberList(). The challengeType string picks which score is shown, and both row kinds show a
 * ranking-change number with arrows. Views are recycled through ViewHolder and ChildViewHolder
 * stored as each row's tag.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.vo.TeamRankMemberVO;
import jalveno.challenge.base.vo.TeamRankVO;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ChallengeTeamRankingMeAdapter extends BaseExpandableListAdapter {

	private LayoutInflater infalInflater;
	private Context mContext;
	private String challengeType;
	/**
	 * Every position lookup goes through this list, so the list must not be changed without
	 * calling setData or notifyDataSetChanged.
	 */
	private ArrayList<TeamRankVO> dataVo = new ArrayList<TeamRankVO>();

	public ChallengeTeamRankingMeAdapter(Context c,
										 ArrayList<TeamRankVO> list, String challengeType) {
		mContext = c;
		this.infalInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataVo = list;
		this.challengeType = challengeType;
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
							 View convertView, ViewGroup parent) {

		final ChildViewHolder holder;
		if (convertView == null) {
			// Inflates a new member row only when there is no recycled view. The holder is then
			// stored in the tag so later reuse skips findViewById.
			convertView = infalInflater.inflate(R.layout.challenge_team_ranking_member_row, null);
			holder = new ChildViewHolder();

			holder.ivMaster = (ImageView) convertView.findViewById(R.id.ivMaster);
			holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
			holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
			holder.lyMember = (LinearLayout) convertView.findViewById(R.id.lyMember);
			holder.lyNoMember = (LinearLayout) convertView.findViewById(R.id.lyNoMember);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_score);
			holder.ivRankArrowUp = (ImageView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_change_arrow_up);
			holder.ivRankArrowDown = (ImageView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_change_arrow_down);
			holder.tvChangeNumber = (TextView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_change_number);

			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// childPosition must be within the member list of the group at groupPosition, which is the
		// count getChildrenCount reports.
		TeamRankMemberVO memberVo = dataVo.get(groupPosition).getMemberList().get(childPosition);

		// Only the member whose UID matches the team creator gets the visible ivMaster image;
		// everyone else gets GONE, so a reused row is always reset.
		if(memberVo.getUID().equals(dataVo.get(groupPosition).getTeamCreator())){
			holder.ivMaster.setVisibility(View.VISIBLE);
		}else{
			holder.ivMaster.setVisibility(View.GONE);
		}

		// An empty UID turns the row into a placeholder: lyNoMember shows, and the profile, name,
		// score and change views are not touched.
		if(memberVo.getUID().equals("")){
			holder.lyMember.setVisibility(View.GONE);
			holder.lyNoMember.setVisibility(View.VISIBLE);
		}else{
			holder.lyMember.setVisibility(View.VISIBLE);
			holder.lyNoMember.setVisibility(View.GONE);

			// The default image is set before the download so that an old picture does not flash
			// on a recycled row.
			holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
			Util.setDownloadImgWithTarget(mContext, memberVo.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

			holder.tvName.setText(memberVo.getNickName());

			// BodyFatLost and WeightLoss show "-" when the member's InBody count is "0". Steps and
			// Attendance show "-" when their own value is "0". An unknown challengeType leaves
			// tvScore untouched.
			if (challengeType.equals("BodyFatLost")) {
				if("0".equals(memberVo.getInBodyCount())){
					holder.tvScore.setText("-");
				}else{
					holder.tvScore.setText(memberVo.getBodyFatLost());
				}
			} else if (challengeType.equals("WeightLoss")) {
				if("0".equals(memberVo.getInBodyCount())){
					holder.tvScore.setText("-");
				}else{
					holder.tvScore.setText(memberVo.getWeightLoss());
				}
			} else if (challengeType.equals("Steps")) {
				if("0".equals(memberVo.getSteps())){
					holder.tvScore.setText("-");
				}else{
					holder.tvScore.setText(memberVo.getSteps());
				}
			} else if (challengeType.equals("Attendance")) {
				if("0".equals(memberVo.getAttendanceCount())){
					holder.tvScore.setText("-");
				}else{
					holder.tvScore.setText(memberVo.getAttendanceCount());
				}
			}


			// Sign picks the display: 4 shows "4" with the up arrow, -1 shows "1" with the down
			// arrow, and 0 shows "-" with no arrow.
			int rankingChanges = Util.strToInt(memberVo.getRankingChange());
			if(rankingChanges>0){

				holder.tvChangeNumber.setTextColor(Color.rgb(230, 40, 44));
				holder.tvChangeNumber.setText(String.valueOf(Math.abs(rankingChanges)));
				holder.ivRankArrowUp.setVisibility(View.VISIBLE);
				holder.ivRankArrowDown.setVisibility(View.INVISIBLE);

			}else if(rankingChanges < 0){

				holder.tvChangeNumber.setTextColor(Color.rgb(81, 144, 247));
				holder.tvChangeNumber.setText(String.valueOf(Math.abs(rankingChanges)));
				holder.ivRankArrowUp.setVisibility(View.INVISIBLE);
				holder.ivRankArrowDown.setVisibility(View.VISIBLE);
			}else {

				holder.tvChangeNumber.setTextColor(Color.rgb(95, 110, 121));
				holder.tvChangeNumber.setText("-");
				holder.ivRankArrowUp.setVisibility(View.INVISIBLE);
				holder.ivRankArrowDown.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataVo.get(groupPosition).getMemberList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return dataVo.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are just positions, which is consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			// This adapter uses its own group layout but looks up the same view ids as the team
			// ranking adapter.
			convertView = infalInflater.inflate(R.layout.challenge_team_ranking_me_row, null);

			holder = new ViewHolder();

			holder.ivSymbol = (ImageViewWithTarget) convertView.findViewById(R.id.ivSymbol);
			holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
			holder.tvRank = (TextView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_ranking);
			holder.tvTeamName = (TextView) convertView.findViewById(R.id.tvTeamName);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_score);
			holder.ivRankArrowUp = (ImageView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_change_arrow_up);
			holder.ivRankArrowDown = (ImageView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_change_arrow_down);
			holder.tvChangeNumber = (TextView) convertView.findViewById(R.id.tv_main_ui_rank_adapter_rank_change_number);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_challenge_ui_rank_adapter_hall_of_fame_arrow);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TeamRankVO vo = dataVo.get(groupPosition);

		// Zero-pads the rank to two digits, so 5 becomes "05". A value that is not a decimal
		// integer throws NumberFormatException.
		String Ranking = String.format(Locale.US, "%02d", Integer.valueOf(vo.getTeamRanking()));

		holder.tvRank.setText(Ranking);

		holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(mContext, vo.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
		holder.tvTeamName.setText(vo.getTeamName());

		if (challengeType.equals("BodyFatLost")) {
			// No default score is written before these branches, so an unmatched challengeType
			// leaves whatever text the recycled row had.
			if("0".equals(vo.getTeamInBodyCount())){
				holder.tvScore.setText("-");
			}else{
				holder.tvScore.setText(vo.getTeamBodyFatLost());
			}
		} else if (challengeType.equals("WeightLoss")) {
			// Here WeightLoss shows "-" when the team's weight-loss value is "0", while
			// BodyFatLost above checks the InBody count.
			if("0".equals(vo.getTeamWeightLoss())){
				holder.tvScore.setText("-");
			}else{
				holder.tvScore.setText(vo.getTeamWeightLoss());
			}
		} else if (challengeType.equals("Steps")) {
			if("0".equals(vo.getTeamSteps())){
				holder.tvScore.setText("-");
			}else{
				holder.tvScore.setText(vo.getTeamSteps());
			}
		} else if (challengeType.equals("Attendance")) {
			if("0".equals(vo.getTeamAttendance())){
				holder.tvScore.setText("-");
			}else{
				holder.tvScore.setText(vo.getTeamAttendance());
			}
		}

		// Integer.valueOf throws NumberFormatException on a non-numeric change value. A positive
		// change shows the number with the up arrow, a negative one shows its absolute value with
		// the down arrow, and zero shows "-".
		int rankingChanges = Integer.valueOf(vo.getTeamRankingChange());
		if(rankingChanges>0){

			holder.tvChangeNumber.setTextColor(Color.rgb(230, 40, 44));
			holder.tvChangeNumber.setText(String.valueOf(Math.abs(rankingChanges)));
			holder.ivRankArrowUp.setVisibility(View.VISIBLE);
			holder.ivRankArrowDown.setVisibility(View.INVISIBLE);

		}else if(rankingChanges < 0){

			holder.tvChangeNumber.setTextColor(Color.rgb(81, 144, 247));
			holder.tvChangeNumber.setText(String.valueOf(Math.abs(rankingChanges)));
			holder.ivRankArrowUp.setVisibility(View.INVISIBLE);
			holder.ivRankArrowDown.setVisibility(View.VISIBLE);
		}else {

			holder.tvChangeNumber.setTextColor(Color.rgb(95, 110, 121));
			holder.tvChangeNumber.setText("-");
			holder.ivRankArrowUp.setVisibility(View.INVISIBLE);
			holder.ivRankArrowDown.setVisibility(View.INVISIBLE);
		}

		// The expand arrow image is chosen from the isExpanded flag each time the group is drawn.
		if (isExpanded) {
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow);

		} else {
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow_right);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Member rows cannot be selected or clicked.
		return false;
	}

	static class ViewHolder {
		ImageViewWithTarget ivSymbol;
		TextView tvRank;
		TextView tvTeamName;
		TextView tvScore;
		ImageView ivRankArrowUp;
		ImageView ivRankArrowDown;
		TextView tvChangeNumber;
		ImageView ivArrow;
	}

	static class ChildViewHolder {
		ImageView ivMaster;
		ImageViewWithTarget ivProfile;
		LinearLayout lyMember;
		LinearLayout lyNoMember;
		TextView tvName;
		TextView tvScore;
		ImageView ivRankArrowUp;
		ImageView ivRankArrowDown;
		TextView tvChangeNumber;
	}

	/**
	 * Swaps in the new list and asks the list view to redraw, so counts and rows come from the new
	 * data.
	 */
	public void setData(ArrayList<TeamRankVO> list){
		this.dataVo = list;
		notifyDataSetChanged();
	}
}
