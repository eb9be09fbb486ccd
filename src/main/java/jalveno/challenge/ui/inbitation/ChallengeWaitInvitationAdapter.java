/*
 * A list adapter for pending individual invitations: each row shows a member's profile image,
 * nickname, win count, key and country flag, plus a cancel button. Pressing cancel sends a reject
 * request carrying that row's invitation ID. When the reply arrives, the row is removed only if
 * the server's IsSuccess field reads "true". The adapter keeps the list reference it is given
 * rather than a copy, so removals also change the caller's list.
 */
package jalveno.challenge.ui.inbitation;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.common.Common;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.TeamRankMemberVO;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChallengeWaitInvitationAdapter extends BaseAdapter {
	static class ViewHolder {
		ImageViewWithTarget ivProfile;
		TextView tvCancel;
		TextView tvNickName;
		TextView tvVic;
		TextView tvKey;
		ImageView iv_country;
	}
	
	private Context mContext;
	/**
	 * The initial empty list is replaced at once by the constructor argument, and later by
	 * setData.
	 */
	private ArrayList<TeamRankMemberVO> waitMemberList = new ArrayList<TeamRankMemberVO>();


	public ChallengeWaitInvitationAdapter(Context context, ArrayList<TeamRankMemberVO> waitMemberList) {
		this.mContext = context;
		this.waitMemberList = waitMemberList;
	}

	@Override
	public int getCount() {
		 return waitMemberList.size();
	}

	@Override
	public Object getItem(int i) {
		return waitMemberList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The parent's context is used for inflation and image download, while the image target is
		// built with mContext.
		final Context context = parent.getContext();
		final ViewHolder holder;
		// Rows are recycled: a holder is built once per inflated view and stored as its tag, so a
		// reused view skips the findViewById lookups.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view=inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_joincreate_wait_invitation_adapter, parent, false);
			 
			holder= new ViewHolder();
			holder.ivProfile =view.findViewById(R.id.ivProfile);
			holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
			holder.iv_country = view.findViewById(R.id.iv_country);
			holder.tvNickName = view.findViewById(R.id.tvNickName);
			holder.tvVic = view.findViewById(R.id.tvVic);
			holder.tvKey = view.findViewById(R.id.tvKey);
			holder.tvCancel = view.findViewById(R.id.tvCancel);

			view.setTag(holder);
		}
		else{
			holder = (ViewHolder) view.getTag();
		}

		TeamRankMemberVO vo = waitMemberList.get(position);

		// The placeholder is reset first so a recycled row never shows the previous member's
		// picture while the new one downloads.
		holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
		Util.setDownloadImgWithTarget(context, vo.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

		holder.tvNickName.setText(vo.getNickName());
		holder.tvVic.setText(vo.getWinCount());
		holder.tvKey.setText(vo.getKey());

		// The listener is replaced on every bind so it captures the position this view now shows,
		// not the one it was first built for.
		holder.tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestRejectInvitation(position);
			}
		});
		holder.iv_country.setImageDrawable(Common.getCountryImage(context, vo.getCountry()));
		holder.iv_country.setVisibility(View.VISIBLE);
		return view;
	}

	/**
	 * The reference is swapped, not copied, so later removals change the caller's list too.
	 */
	public void setData(ArrayList<TeamRankMemberVO> list) {
		waitMemberList = list;
		notifyDataSetChanged();
	}

	@SuppressLint("HandlerLeak")
	public void requestRejectInvitation(final int position) {
		// The loading dialog opened here is closed at the top of the handler on both success and
		// failure.
		CommonFc.loadingDialogOpen(mContext);

		JSONObject json = new JSONObject();

		try{
			// JSONObject.putOpt skips a null value, so an invitation without an ID sends an empty
			// object.
			json.putOpt("InvitationID", waitMemberList.get(position).getInvitationID());
		}catch(Exception e)	{    e.printStackTrace();	}
		
		// A Handler made without a Looper binds to the calling thread's looper, so handleMessage
		// runs on the UI thread when this is called from a click; msg.obj must be an
		// InbodyResponseCode.
		ClsMainUrl.RejectInvitation(mContext, new Handler(){
			public void handleMessage(Message msg) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode response = (InbodyResponseCode) msg.obj;

				// isSuccess reports only the transport result; the server's own verdict is the
				// IsSuccess field read later.
				if(response.isSuccess()){
					RejectInvitationSuccess(response, position);
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		},json);
	}
	
	private void RejectInvitationSuccess(final InbodyResponseCode response, int position) {
		// The payload is a StringBuilder holding the JSON reply text.
		StringBuilder result = (StringBuilder) response.getData();

		try	{
			JSONObject jsonObj = new JSONObject(result.toString());

			// getString throws if any of the three keys is missing; the catch below swallows it,
			// so the list stays unchanged and no message is shown.
			String IsSuccess    		= jsonObj.getString("IsSuccess");
			String Data    				= jsonObj.getString("Data");
			String ErrorMsg    			= jsonObj.getString("ErrorMsg");
	
			if("true".equals(IsSuccess))
			{
				// Removing by position before notifyDataSetChanged makes the list redraw without
				// the rejected row.
				waitMemberList.remove(position);
				notifyDataSetChanged();
			}
			else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		}catch(Exception e)	{ e.printStackTrace();	}
	}
}
