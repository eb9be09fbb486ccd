/*
 * An expandable list adapter in which each group is a team invitation and each child is a member
 * slot of that team. A group row shows the team symbol, its name with the joined and maximum
 * counts, a country flag and a reject button. Reject taps are forwarded to the hosting activity by
 * casting the context, so the adapter must be created with a ChallengeWaitInvitationGroup. Child
 * rows show either a member's details or a no-member layout when the slot's UID is empty. A
 * crown-like master icon marks the member whose UID matches the invitation's UID.
 */
package jalveno.challenge.ui.inbitation;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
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

public class ChallengeWaitInvitationGroupAdapter extends BaseExpandableListAdapter

{

	static class ViewHolder
	{
		ImageViewWithTarget ivSymbol;
		TextView tvTitle;
		TextView tvReject;
		TextView tvJoin;
		View margin;
		ImageView ivArrow;
		ImageView iv_country;
	};
	
	static class ChildViewHolder{
		LinearLayout lyMember;
		LinearLayout lyNoMember;
		ImageViewWithTarget ivProfile;
		ImageView imgLevel;
		TextView tvNickName;
		TextView tvVic;
		TextView tvKey;
		TextView tvReject;
		ImageView ivMaster;
		View margin;
	};
	
	private Context mContext;
	/**
	 * The inflater is looked up once here and reused for every group and child row.
	 */
	private LayoutInflater infalInflater;

	private ArrayList<InvitationVO> dataVo = new ArrayList<InvitationVO>();



	public ChallengeWaitInvitationGroupAdapter(Context c, ArrayList<InvitationVO> data) {
		mContext = c;
		infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dataVo = data;
	}

	@Override

	public Object getChild(int groupPosition, int childPosition)

	{

		return null;

	}



	@Override

	public long getChildId(int groupPosition, int childPosition)

	{

		return 0;

	}



	@Override

	public int getChildrenCount(int groupPosition)

	{

		// Each invitation's member list must be non-null, since its size is the child count.
		return dataVo.get(groupPosition).getMemberList().size();

	}

	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		final ViewHolder holder;

		if (view == null)
		{
			// Inflating with a null parent means the root layout parameters of the row are not
			// applied from the list.
			view = infalInflater.inflate(R.layout.challenge_group_to_group_start_team_row, null);
			holder = new ViewHolder();
			holder.ivSymbol = view.findViewById(R.id.ivSymbol);
			holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
			holder.tvTitle = view.findViewById(R.id.tvTitle);
			holder.tvReject = view.findViewById(R.id.tvReject);
			holder.tvJoin = view.findViewById(R.id.tvJoin);
			holder.margin =  view.findViewById(R.id.margin);
			holder.ivArrow =  view.findViewById(R.id.ivArrow);
			holder.iv_country =  view.findViewById(R.id.iv_country);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		InvitationVO vo = dataVo.get(groupPosition);

		// The logo placeholder is set first so a recycled row never shows another team's symbol
		// while the new one loads.
		holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(mContext, vo.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);

		// For example, a team "Alpha" with 3 joined of 5 shows as "Alpha(3/5)".
		holder.tvTitle.setText(vo.getTeamName()+"("+vo.getMemberJoinedCount()+"/"+vo.getMaxMemberCount()+")");

		// The cast needs mContext to be ChallengeWaitInvitationGroup; any other context throws
		// ClassCastException on tap.
		holder.tvReject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((ChallengeWaitInvitationGroup) mContext).onClickReject(groupPosition);
			}
		});




		// Reject and margin appear only while a group is expanded; a collapsed group shows the
		// arrow instead.
		if(isExpanded){
			holder.tvReject.setVisibility(View.VISIBLE);
			holder.margin.setVisibility(View.VISIBLE);
			holder.ivArrow.setVisibility(View.GONE);
		}
		else{
			holder.tvReject.setVisibility(View.GONE);
			holder.margin.setVisibility(View.GONE);
			holder.ivArrow.setVisibility(View.VISIBLE);
		}
		holder.iv_country.setVisibility(View.VISIBLE);
		holder.iv_country.setImageDrawable(Common.getCountryImage(mContext, vo.getCountry()));

		return view;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		final ChildViewHolder holder;

		if (view == null)
		{
			view = infalInflater.inflate(R.layout.challenge_group_to_group_start_team_member_row, null);
			holder = new ChildViewHolder();
			holder.lyMember = view.findViewById(R.id.lyMember);
			holder.lyNoMember = view.findViewById(R.id.lyNoMember);
			holder.ivProfile = view.findViewById(R.id.ivProfile);
			holder.imgLevel = view.findViewById(R.id.imgLevel);
			holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
			holder.tvNickName = view.findViewById(R.id.tvNickName);
			holder.tvVic = view.findViewById(R.id.tvVic);
			holder.tvKey = view.findViewById(R.id.tvKey);
			holder.tvReject = view.findViewById(R.id.tvReject);
			holder.ivMaster = view.findViewById(R.id.ivMaster);
			holder.margin =  view.findViewById(R.id.margin);
			view.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) view.getTag();
		}

		ChallengeInfoMemberVO vo = dataVo.get(groupPosition).getMemberList().get(childPosition);
		
		// A slot with an empty UID shows only the no-member layout; its member fields keep the
		// recycled values but stay hidden.
		if("".equals(vo.getUID())){
			holder.lyMember.setVisibility(View.GONE);
			holder.lyNoMember.setVisibility(View.VISIBLE);

		}
		else{
			holder.lyMember.setVisibility(View.VISIBLE);
			holder.lyNoMember.setVisibility(View.GONE);
			holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
			Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

			// The level string selects the icon by name; see setLevelData.
			setLevelData(holder.imgLevel, vo.getLevel());

			holder.tvNickName.setText(vo.getNickName());
			holder.tvVic.setText(vo.getWinCount());
			holder.tvKey.setText(vo.getKey());

			try{
				// Member UID equal to the invitation's UID marks the master; a null member UID
				// throws here, is caught, and leaves the icon's visibility as the recycled view
				// had it.
				if(vo.getUID().equals(dataVo.get(groupPosition).getUID())){
					holder.ivMaster.setVisibility(View.VISIBLE);
				}
				else{
					holder.ivMaster.setVisibility(View.GONE);
				}
			}catch(Exception e){e.printStackTrace();}
		}

		return view;
	}



	@Override

	public Object getGroup(int groupPosition)

	{

		return null;

	}



	@Override

	public int getGroupCount()

	{

		return dataVo.size();

	}



	@Override

	public long getGroupId(int groupPosition)

	{

		// Group IDs are positions, and hasStableIds returns false, so IDs change when rows are
		// removed.
		return groupPosition;

	}



	@Override

	public boolean hasStableIds()

	{

		return false;

	}



	@Override

	public boolean isChildSelectable(int groupPosition, int childPosition)

	{

		return false;

	}
	
	/**
	 * The reference is swapped rather than copied, so the caller's list and this adapter share one
	 * list.
	 */
	public void setData(ArrayList<InvitationVO> data){
		dataVo = data;

		notifyDataSetChanged();
	}

	private void setLevelData(ImageView view, String index){

		// The default is the level 1 icon. For example, index "3" looks up icon_level_s_3; if no
		// such drawable exists, getIdentifier returns 0 and the level 1 icon is used instead.
		int resID = R.drawable.icon_level_s_1;
		try {
			resID	= mContext.getResources().getIdentifier("@drawable/icon_level_s_"+index, "drawable", mContext.getPackageName());

			if(resID == 0){
				resID = R.drawable.icon_level_s_1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		view.setImageResource(resID);

    }
}
