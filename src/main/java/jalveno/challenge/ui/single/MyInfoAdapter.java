/*
 * Supplies one list row per team member. getView inflates a row only when the ListView offers no
 * recycled view, caches its child views in a ViewHolder kept as the row's tag, and on every call
 * rebinds all fields from the member at that position. Each bind shows the owner icon only for the
 * member whose UID equals the UID given to the constructor, and shows "-" for weight and body fat
 * when the InBody count is "0" or "1".
 */
package jalveno.challenge.ui.single;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyInfoAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Held by reference and not copied; getCount, getItem and getView all read this list directly.
	 */
	private ArrayList<ChallengeInfoMemberVO> mList;
	/**
	 * Compared with each member's UID in getView, so it must be non-null; a null member UID just
	 * hides the owner icon.
	 */
	private String mTrainerUID;
	
	
	public MyInfoAdapter(Context context, ArrayList<ChallengeInfoMemberVO> list, String TrainerUID) {
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = list;
		mTrainerUID = TrainerUID;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Context context = parent.getContext();
		ViewHolder holder = null;
		ChallengeInfoMemberVO item = mList.get(position);

		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.challenge_team_my_info_item, parent, false);

			holder = new ViewHolder();
			holder.imgProfileImage = (ImageViewWithTarget) convertView.findViewById(R.id.imgProfileImage);
			// The image target is created once per inflated row and reused by every later bind of
			// that row.
			holder.imgProfileImage.setTarget(new CommonImageTarget(context, holder.imgProfileImage));
			holder.imgOwnericon = (ImageView) convertView.findViewById(R.id.imgOwnericon);
			holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			holder.tvWeightLoss = (TextView) convertView.findViewById(R.id.tvWeightLoss);
			holder.tvBodyFatLost = (TextView) convertView.findViewById(R.id.tvBodyFatLost);
			holder.tvCaloriesBurnt = (TextView) convertView.findViewById(R.id.tvCaloriesBurnt);
			holder.tvSteps = (TextView) convertView.findViewById(R.id.tvSteps);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so this clears the previous member's picture until the new download
		// arrives. The same drawable is also the download fallback.
		holder.imgProfileImage.setImageResource(R.drawable.image_t_default_no_image);
		Util.setDownloadImgWithTarget(context, item.getProfileImage(), holder.imgProfileImage.getTarget(), R.drawable.image_t_default_no_image);
		holder.tvNickName.setText(item.getNickName());

		if (mTrainerUID.equals(item.getUID())) {

			holder.imgOwnericon.setVisibility(View.VISIBLE);
		} else {

			holder.imgOwnericon.setVisibility(View.GONE);
		}
		
		// Any other count, including null, shows the weight-loss and body-fat strings as they
		// come.
		if (!"0".equals(item.getInBodyCount()) && !"1".equals(item.getInBodyCount())) { 
			
			holder.tvWeightLoss.setText(item.getWeightLoss());
			holder.tvBodyFatLost.setText(item.getBodyFatLost());
		} else {
			
			holder.tvWeightLoss.setText("-");
			holder.tvBodyFatLost.setText("-");
		}

		holder.tvCaloriesBurnt.setText(item.getCaloriesBurnt());
		holder.tvSteps.setText(item.getSteps());

		return convertView;
	}
	
	static class ViewHolder {
		ImageViewWithTarget imgProfileImage;
		ImageView imgOwnericon;
		TextView tvNickName;
		TextView tvWeightLoss;
		TextView tvBodyFatLost;
		TextView tvCaloriesBurnt;
		TextView tvSteps;
	}
}
