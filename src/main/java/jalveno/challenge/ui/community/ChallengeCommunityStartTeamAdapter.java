/*
 * An expandable list adapter for one team: a single group row shows the team symbol and
 * "name(members/max)", and one child row is drawn for each entry in the member list. An entry with
 * an empty UID is an open slot and shows a placeholder instead of member details. Rows cache their
 * views in a holder stored in the view tag, and every bind resets visibility and images, because
 * recycled rows keep the previous state.
 */
package jalveno.challenge.ui.community;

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

public class ChallengeCommunityStartTeamAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater  infalInflater;
	/**
	 * Replaced by the constructor argument; every count and row reads from this object.
	 */
	private ChallengeInfoVO dataVo = new ChallengeInfoVO();
	
	
	public ChallengeCommunityStartTeamAdapter(Context c, ChallengeInfoVO data) {
		this.mContext = c;
		infalInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dataVo = data;
	}
	
 /**
  * Group row views cached in the row's tag so recycled rows skip findViewById.
  */
 static class ViewHolder {
		ImageViewWithTarget ivSymbol;
  	TextView tvTitle;
  	TextView tvJoin;
  	TextView tvReject;
  	ImageView imgMemberExtend;
  }
 
 static class ChildViewHolder {
	 	LinearLayout lyMember;
	 	LinearLayout lyNoMember;
 	  ImageViewWithTarget ivProfile;
 	  ImageView imgLevel;
 	  TextView tvNickName;
 		TextView tvVic;
 		TextView tvKey;
 		ImageView ivMaster;
	}
	

	
	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition is ignored because there is only one group; every member-list entry, open
		// slots included, becomes a child.
		return this.dataVo.getMemberList().size();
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
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder holder = null;
	  // A row is inflated and its holder built only when there is no recycled view to reuse.
	  if(convertView == null) {
	  	convertView = infalInflater.inflate(R.layout.challenge_team_start_team_member_row, null);
	  	holder = new ChildViewHolder();
	  	
	  	holder.lyMember = (LinearLayout)convertView.findViewById(R.id.lyMember);	
	  	holder.lyNoMember = (LinearLayout)convertView.findViewById(R.id.lyNoMember);
	  	holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
	  	// The image target is attached once per inflated row and reused each time the row is
	  	// recycled.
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
	  
	  ChallengeInfoMemberVO vo = this.dataVo.getMemberList().get(childPosition);
	  // An empty UID marks an unfilled slot. The master icon is hidden too, since a recycled row
	  // may still show it.
	  if(vo.getUID().equals("")) {
	  	holder.lyMember.setVisibility(View.GONE);
	  	holder.lyNoMember.setVisibility(View.VISIBLE);
	  	holder.ivMaster.setVisibility(View.GONE);
	  }
	  else{
	  	
	  	holder.lyMember.setVisibility(View.VISIBLE);
	  	holder.lyNoMember.setVisibility(View.GONE);
	  	// Resets to the default image before the download so a recycled row does not briefly show
	  	// the previous member's photo.
	  	holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
	  	Util.setDownloadImgWithTarget(mContext,  vo.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);
	  	
	  	setLevelData(holder.imgLevel, vo.getLevel());
	  	
	  	holder.tvNickName.setText(vo.getNickName());
	  	holder.tvVic.setText(vo.getWinCount());
	  	holder.tvKey.setText(vo.getKey());
	  	
	  	// The master icon marks only the member whose UID equals the team creator.
	  	if(vo.getUID().equals(this.dataVo.getTeamCreator())) {
	  		holder.ivMaster.setVisibility(View.VISIBLE);
	  	} else {
	  		holder.ivMaster.setVisibility(View.GONE);
	  	}
	  }
	  return convertView;
	}

	@Override
	public int getGroupCount() {
		// Always one group, the team itself.
		return 1;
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	  if(convertView == null) {
	  	convertView = infalInflater.inflate(R.layout.challenge_team_start_team_row, null);
	  	holder = new ViewHolder();
	  	//로고 이미지
	  	holder.ivSymbol = (ImageViewWithTarget) convertView.findViewById(R.id.ivSymbol);
				holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
	  	// text
	  	holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
	  	holder.imgMemberExtend = (ImageView)convertView.findViewById(R.id.imgMemberExtend);
	  	
	  	convertView.setTag(holder);
	  	
	  } else {
	  	holder = (ViewHolder) convertView.getTag();
	  }
	  
	  // group 레이아웃
	  
    String strTitle = dataVo.getTeamName() + "(" + dataVo.getMemberCount() + "/" + dataVo.getMaxMemberCount() + ")"; 
		// The default logo is shown first, then replaced when the team symbol downloads.
		holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(this.mContext, dataVo.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);
	  // For example, a team named Alpha with 3 of 5 members shows "Alpha(3/5)".
	  holder.tvTitle.setText(strTitle);
	  
	  // The arrow points down while expanded and right while collapsed.
	  if(isExpanded) {
	  	holder.imgMemberExtend.setImageResource(R.drawable.btn_dropbox_arrow);
	  } else {
	  	holder.imgMemberExtend.setImageResource(R.drawable.btn_dropbox_arrow_right);
	  }
	  
	  return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
  /**
   * Finds a drawable named icon_level_s_ plus the level string, so level "3" gives icon_level_s_3.
   * getIdentifier returns 0 for an unknown name, including "icon_level_s_null", and level 1 is
   * then used.
   */
  private void setLevelData(ImageView levelView, String strLevelType) {
  	int resLevelId = R.drawable.icon_level_s_1;
  	try {
  		resLevelId = mContext.getResources().getIdentifier("@drawable/icon_level_s_"+strLevelType, "drawable", mContext.getPackageName());
  		if(0 == resLevelId) {
  			resLevelId = R.drawable.icon_level_s_1;
  		}
  	}catch(Exception e) {
  		e.printStackTrace();
  	}
  	levelView.setImageResource(resLevelId);
  	
  }
  
  

}
