/*
 * Adapts a list of teams for an ExpandableListView: each team (ChallengeInfoVO) is a group row and
 * each entry in its member list is a child row. Group rows show the team symbol, the name with its
 * member count, a country flag and an arrow matching the expanded state. Child rows show either a
 * member, with profile image, level icon, nickname, win count, key and a creator mark, or an
 * empty-slot placeholder when the member UID is empty. When isCreater is set, members under the
 * first team get a reject button that forwards the tap to page A of the
 * ChallengeGroupToGroupStartTeam activity passed as context. Both row types reuse views through
 * holders stored in the view tag.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChallengeGroupToGroupStartVsAdapter extends BaseExpandableListAdapter
{
	private Context mContext = null;
	private LayoutInflater infalInflater = null;

	/**
	 * The constructor replaces this with the caller's list itself, so the adapter reads whatever
	 * that list holds. A null list makes getGroupCount throw.
	 */
	private ArrayList<ChallengeInfoVO> dataVo = new ArrayList<>();

    /**
     * Read only in getChildView, so a change through setCreater shows on rows bound afterwards.
     */
    private boolean isCreater = false;

	/**
	 * Bound once when a child row is inflated and kept in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	static class ChildViewHolder 
	{
		LinearLayout lyMember;
		LinearLayout lyNoMember; // 참가한 멤버가 없을 때
		ImageViewWithTarget ivProfile; // 멤버일경우 프로필이미지
		ImageView imgLevel;
		TextView tvNickName;
		TextView tvVic;
		TextView tvKey;
		TextView tvReject;
        View margin;
		ImageView imgOwnerIcon;
	}

	static class ViewHolder
	{
		ImageView ivArrow;
		ImageViewWithTarget ivSymbol;
		TextView tvTitle;
		TextView tvJoin;
		TextView tvReject;
		TextView tvName;
		TextView tvPin;
		TextView tvVic;
		ImageView iv_country;
	}

	// 생성자
	public ChallengeGroupToGroupStartVsAdapter(Context c, ArrayList<ChallengeInfoVO> dataVo)
	{
		super();
		mContext = c;
		infalInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataVo = dataVo;
	}

	/**
	 * Children are not exposed as objects; getChildView reads members from dataVo directly.
	 */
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
		// Every team must have a non-null member list, or this throws.
		return dataVo.get(groupPosition).getMemberList().size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ChildViewHolder holder = null;

		if (v == null)
		{
			v = infalInflater.inflate(R.layout.challenge_team_start_team_member_row, null);
			holder = new ChildViewHolder();
			holder.lyMember = (LinearLayout)v.findViewById(R.id.lyMember);
			holder.lyNoMember = (LinearLayout)v.findViewById(R.id.lyNoMember);
			holder.ivProfile = (ImageViewWithTarget)v.findViewById(R.id.ivProfile);
			// The image target is created once per inflated row and reused each time the row is
			// recycled.
			holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
			holder.imgLevel = (ImageView)v.findViewById(R.id.imgLevel);
			holder.tvNickName = (TextView)v.findViewById(R.id.tvNickName);
			holder.tvVic = (TextView)v.findViewById(R.id.tvVic);
			holder.tvKey = (TextView)v.findViewById(R.id.tvKey);
			holder.tvReject = (TextView)v.findViewById(R.id.tvReject);
            holder.margin = v.findViewById(R.id.margin);
            holder.imgOwnerIcon = (ImageView) v.findViewById(R.id.ivMaster);
			v.setTag(holder);
		}
		else
		{
			holder = (ChildViewHolder) v.getTag();
		}

		ChallengeInfoMemberVO memberVo = dataVo.get(groupPosition).getMemberList().get(childPosition);

        // The creator mark is compared against the team's creator UID, which must be non-null. It
        // is set before the empty-slot check.
        if(dataVo.get(groupPosition).getTeamCreator().equals(memberVo.getUID()))
        {
            holder.imgOwnerIcon.setVisibility(View.VISIBLE);
        }else{
            holder.imgOwnerIcon.setVisibility(View.GONE);
        }

		// An empty UID marks an open slot: only the placeholder layout shows, and the member
		// fields are left as they were.
		if ("".equals(memberVo.getUID()))
		{
			holder.lyMember.setVisibility(View.GONE);
			holder.lyNoMember.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.lyMember.setVisibility(View.VISIBLE);
			holder.lyNoMember.setVisibility(View.GONE);

			// Resets to the default image before the download, so a recycled row does not keep
			// showing the previous member's photo.
			holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
			Util.setDownloadImgWithTarget(mContext, memberVo.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

			setLevelData(holder.imgLevel, memberVo.getLevel());

			holder.tvNickName.setText(memberVo.getNickName());
			holder.tvVic.setText(memberVo.getWinCount());
			holder.tvKey.setText(memberVo.getKey());

            // Only the creator sees the reject button, and only under the first team. INVISIBLE
            // keeps the margin's space, while GONE removes it.
            if (isCreater && groupPosition == 0)
            {
                holder.tvReject.setVisibility(View.VISIBLE);
                holder.margin.setVisibility(View.INVISIBLE);

                // The child position rides on the button's tag and is read back at click time, so
                // the shared listener deletes the member the row now shows.
                holder.tvReject.setTag(childPosition);
                holder.tvReject.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        int pos = (int) view.getTag();
                        // Works only when the adapter's context is a
                        // ChallengeGroupToGroupStartTeam; any other context makes this cast throw.
                        GroupToGroup_Start_Team_Pager_A_View fragment = (GroupToGroup_Start_Team_Pager_A_View) ((ChallengeGroupToGroupStartTeam) mContext).mFragments[0];
                        fragment.onClickMemberDelete(pos);
                    }
                });
            }
            else
            {
                // Both views are GONE here, so rows without the button lose the margin space as
                // well.
                holder.tvReject.setVisibility(View.GONE);
                holder.margin.setVisibility(View.GONE);
            }
		}

		return v;
	}

	public boolean isCreater() {
		return isCreater;
	}

	public void setCreater(boolean creater) {
		isCreater = creater;
	}

	@Override
	public int getGroupCount()
	{
		return dataVo.size();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// Group IDs are positions, matching hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder holder = null;
		if (v == null)
		{
			v = infalInflater.inflate(R.layout.challenge_group_to_group_start_team_row, null);
			holder = new ViewHolder();

			holder.ivSymbol = (ImageViewWithTarget)v.findViewById(R.id.ivSymbol);
			holder.ivSymbol.setTarget(new CommonImageTarget(mContext, holder.ivSymbol));
			holder.tvTitle = (TextView)v.findViewById(R.id.tvTitle);
			holder.iv_country = (ImageView) v.findViewById(R.id.iv_country);
			holder.ivArrow = (ImageView)v.findViewById(R.id.ivArrow);
			v.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) v.getTag();
		}

		ChallengeInfoVO data = dataVo.get(groupPosition);
        // Resets to the logo before downloading the symbol, so a recycled row does not show
        // another team's symbol.
        holder.ivSymbol.setImageResource(R.drawable.image_t_logo_image);
		Util.setDownloadImgWithTarget(mContext, data.getTeamSymbol(), holder.ivSymbol.getTarget(), R.drawable.image_t_logo_image);

		// For example, team "Runners" with 3 of 10 members shows "Runners(3/10)".
		holder.tvTitle.setText(data.getTeamName()+"("+data.getMemberCount()+"/"+data.getMaxMemberCount() +")");

		// The country comes from the first group entry, then from the team's own country. When
		// both are absent, the image is cleared.
		if (data.getGroupList() != null && data.getGroupList().size() > 0)
		{
			Drawable d = Common.getCountryImage(mContext, data.getGroupList().get(0).getCountry());
			holder.iv_country.setImageDrawable(d);
		}
		else
		{
			if (data.getCountry() != null)
			{
				Drawable d = Common.getCountryImage(mContext, data.getCountry());
				holder.iv_country.setImageDrawable(d);
			}
			else
				holder.iv_country.setImageDrawable(null);
		}

		// The arrow points down for an expanded group and right for a collapsed one.
		if (isExpanded)
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow);
		else
			holder.ivArrow.setImageResource(R.drawable.btn_dropbox_arrow_right);

		return v;
	}

	private void setLevelData(ImageView im, String level)
	{
		// Level "3" resolves to drawable icon_level_s_3. An unknown level, or a null one that
		// builds icon_level_s_null, makes getIdentifier return 0, and the row falls back to
		// icon_level_s_1.
		int defid = R.drawable.icon_level_s_1;

		try
		{
			int id = mContext.getResources().getIdentifier("@drawable/icon_level_s_" + level, "drawable", mContext.getPackageName());
			if(id == 0)
				defid = R.drawable.icon_level_s_1;
			else
				defid = id;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		im.setImageResource(defid);
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Child rows themselves do not take selection; the reject button has its own click
		// listener.
		return false;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return null;
	}
}
