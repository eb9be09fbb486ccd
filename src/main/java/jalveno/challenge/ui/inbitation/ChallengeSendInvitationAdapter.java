/*
 * Draws each member from a search result as a row showing profile image, nickname, win count, key
 * and country flag, with a checkbox marking members already chosen for invitation. It reads the
 * activity's selection and result lists by reference and recomputes each checkbox from the
 * selection on every bind. Clicks on a row's ll_item are passed to mSetItemClickListner together
 * with the row position and checkbox. The listener decides whether to select and flips the
 * checkbox itself.
 */
package jalveno.challenge.ui.inbitation;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.challenge.R;
import jalveno.challenge.base.common.Common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChallengeSendInvitationAdapter extends RecyclerView.Adapter {
    private Context _context;
    private LayoutInflater _inflater;

    /**
     * Used only to decide checkbox state. Matching is by UID, not by object identity.
     */
    private ArrayList<ChallengeUserInfoVO> invitationList = new ArrayList<>();
    private ArrayList<ChallengeUserInfoVO> dataList = new ArrayList<>();
    /**
     * Must be assigned before any row is clicked, because the row click handler calls it without a
     * null check. The activity assigns it right after construction.
     */
    public SetItemClickListner mSetItemClickListner;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageViewWithTarget ivProfile;
        public ImageView iv_country;
        public TextView tvNickName, tvVic, tvPin;
        public CheckBox cbCheck;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            ivProfile = (ImageViewWithTarget) itemView.findViewById(R.id.ivProfile);
            // Each holder gets one image target for its whole life, so image downloads for a
            // recycled holder all land in this same view.
            ivProfile.setTarget(new CommonImageTarget(_context, ivProfile));
            iv_country = (ImageView) itemView.findViewById(R.id.iv_country);
            tvNickName = (TextView) itemView.findViewById(R.id.tv_challenge_ui_joincreate_startteam_adapter_name);
            tvVic = (TextView) itemView.findViewById(R.id.tv_challenge_ui_joincreate_startteam_adapter_victory_number);
            tvPin = (TextView) itemView.findViewById(R.id.tv_challenge_ui_joincreate_startteam_adapter_pin_info);
            cbCheck = (CheckBox) itemView.findViewById(R.id.iv_challenge_ui_joincreate_startteam_adapter_check);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);

            // The empty listener makes the whole row clickable but does nothing. Selection is
            // handled only by ll_item's listener set in onBindViewHolder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
        }

    }

    /**
     * Leaves _context and _inflater null. onCreateViewHolder and ViewHolder both use them, so only
     * the three-argument constructor gives a working adapter.
     */
    public ChallengeSendInvitationAdapter() {
    }

    public ChallengeSendInvitationAdapter(Context context, ArrayList<ChallengeUserInfoVO> invitationList, ArrayList<ChallengeUserInfoVO> dataList) {
        this._context = context;
        this._inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Stores references, not copies. Later changes to the caller's lists show up on the next
        // notify.
        this.invitationList = invitationList;
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = _inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_joincreate_send_invitation_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder) holder;
        final ChallengeUserInfoVO vo = dataList.get(position);

        // Resetting to the placeholder before the download request keeps a recycled row from
        // showing the previous member's picture while the new one loads.
        viewHolder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(_context, vo.getProfileImage(), viewHolder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);

        viewHolder.tvNickName.setText(vo.getNickName());
        viewHolder.tvVic.setText(vo.getWinCount());
        viewHolder.tvPin.setText(vo.getKey());

        // The checkbox is reset first because holders are reused. For example, a holder that last
        // showed a selected member would otherwise stay checked for an unselected one.
        viewHolder.cbCheck.setChecked(false);
        for (int i=0; i<invitationList.size(); i++) {
            ChallengeUserInfoVO iitemDT = invitationList.get(i);
            if(vo.getUID().equals(iitemDT.getUID())){
                viewHolder.cbCheck.setChecked(true);
                break;
            }
        }

        viewHolder.iv_country.setImageDrawable(Common.getCountryImage(_context, vo.getCountry()));
        viewHolder.iv_country.setVisibility(View.VISIBLE);

        // The position is stored at bind time. notifyDataSetChanged rebinds rows, which keeps the
        // tag current after the list changes.
        viewHolder.ll_item.setTag(position);
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 포지션 얻어 오기  
                int pos = (int) v.getTag();
                // 리스너 객체의 메서드 호출.
                mSetItemClickListner.onSelectItem(pos, viewHolder.cbCheck);
            }
        });


    }

    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Uses the given list as the selection and also appends its items to the current rows. Every
     * appended row therefore binds as checked.
     */
    public void setData(ArrayList<ChallengeUserInfoVO> list) {
        this.invitationList = list;
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces both references and redraws every row. The caller's later changes to list2 change
     * what getItemCount reports.
     */
    public void setData(ArrayList<ChallengeUserInfoVO> list, ArrayList<ChallengeUserInfoVO> list2) {
        this.invitationList = list;
        dataList = list2;
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

}
