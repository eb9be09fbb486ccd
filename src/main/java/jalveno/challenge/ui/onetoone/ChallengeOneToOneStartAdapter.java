/*
 * Binds a list of pending one-to-one challenge invitations to rows that show the inviter's
 * profile, level, wins and key, each with reject and join buttons. Rejecting posts the invitation
 * ID to the server; on a "true" IsSuccess reply it drops the row, redraws the list and fires the
 * optional CallNotifyDataSetChanged callback. Joining first asks for confirmation in a two-button
 * popup whose text depends on mCallClass, then posts the ID and, on success, calls goMain on the
 * hosting activity. Both requests show a loading dialog until their Handler receives the response.
 */
package jalveno.challenge.ui.onetoone;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.base.vo.InvitationVO;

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

public class ChallengeOneToOneStartAdapter extends BaseAdapter {
    private ArrayList<InvitationVO> dataVo = new ArrayList<InvitationVO>();
    /**
     * When an accept succeeds, this must be a ChallengeOneToOneInvitation or
     * ChallengeOneToOneStart activity matching mCallClass, because AcceptInvitationSuccess casts
     * it to call goMain.
     */
    private Context mContext;
    /**
     * Set by requestRejectInvitation and read back when the reply arrives, so the removed row is
     * whatever sits at this index in dataVo at that moment.
     */
    private int selectPosition;        // 클릭된 위치..
    /**
     * Only the invitation-screen join popup reads it, to check whether the challenge already has
     * more than one member; it stays null with the list-only constructor.
     */
    private ChallengeInfoVO mTeamInfoData;
    /**
     * Simple class name of the launching screen, compared with ChallengeOneToOneInvitation's name
     * to pick the popup text and the activity that goMain is called on; null with the list-only
     * constructor, so that case takes the ChallengeOneToOneStart branch.
     */
    private String mCallClass;

    /**
     * Runs after a rejected row is removed; with no registered listener nothing happens.
     */
    private void dataChanged() {
        if (callNotifyDataSetChanged != null) {
            callNotifyDataSetChanged.onDataChanged();
        }
    }

    private CallNotifyDataSetChanged callNotifyDataSetChanged;

    /**
     * Called once after each successful reject, when the row is already gone, so the host can
     * inspect the remaining list.
     */
    public interface CallNotifyDataSetChanged {
        void onDataChanged();
    }

    public void setCallNotifyDataSetChanged(CallNotifyDataSetChanged callNotifyDataSetChanged) {
        this.callNotifyDataSetChanged = callNotifyDataSetChanged;
    }

    /**
     * Takes the rows from the challenge info's invitation list and keeps the whole object for the
     * member-count check in the join popup.
     */
    public ChallengeOneToOneStartAdapter(Context mContext, ChallengeInfoVO mTeamInfoData, String mCallClass) {
        this.mContext = mContext;
        this.dataVo = mTeamInfoData.getInvitationList();
        this.mTeamInfoData = mTeamInfoData;
        this.mCallClass = mCallClass;
    }

    public ChallengeOneToOneStartAdapter(Context mContext, ArrayList<InvitationVO> dataVo) {
        this.mContext = mContext;
        this.dataVo = dataVo;
    }

    @Override
    public int getCount() {
        return dataVo.size();
    }

    @Override
    public Object getItem(int position) {
        return dataVo.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when a row before it is removed.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The row is inflated and its child views cached in a ViewHolder tag only on first use;
        // recycled rows reuse the cached views.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.challenge_one_to_one_start_invitation_row, parent, false);

            holder = new ViewHolder();

            holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
            // The download target is attached once per inflated view; later image downloads for
            // this row deliver into it.
            holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
            holder.tvVic = (TextView) convertView.findViewById(R.id.tvVic);
            holder.tvKey = (TextView) convertView.findViewById(R.id.tvKey);
            holder.tvReject = (TextView) convertView.findViewById(R.id.tvReject);
            holder.tvJoin = (TextView) convertView.findViewById(R.id.tvJoin);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Only the first member of an invitation is shown; an invitation with no members gets a
        // blank row whose buttons do nothing.
        if (dataVo.get(pos).getMemberList().size() > 0) {

            ChallengeInfoMemberVO data = dataVo.get(pos).getMemberList().get(0);

            // Resetting to the placeholder before the download starts keeps a recycled row from
            // showing the previous inviter's picture while loading.
            holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            Util.setDownloadImgWithTarget(mContext, data.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);
            holder.tvNickName.setText(data.getNickName());

            setLevelData(holder.imgLevel, data.getLevel());
            holder.tvVic.setText(data.getWinCount());
            holder.tvKey.setText(data.getKey());

            // 거절
            holder.tvReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Listeners are reassigned on every bind because rows are recycled; the
                    // captured pos ties this click to the invitation bound here.
                    AppTracking.engage(mContext, "拒绝个人挑战", "点击事件", "one to one challenge", "点击", "拒绝", "拒绝个人挑战");

                    requestRejectInvitation(pos);
                }
            });

            // 등록
            holder.tvJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Accepting never starts directly: it always goes through a confirmation popup
                    // that calls requestAcceptInvitation.
                    AppTracking.engage(mContext, "接受个人挑战", "点击事件", "one to one challenge", "点击", "参加", "接受个人挑战");

                    // 상대가 있을경우 있나 다시 확인 / 경고
                    if (ChallengeOneToOneInvitation.class.getSimpleName().equals(mCallClass)) {
                        // From the invitation screen the warning depends on the existing members.
                        // A member list of size 2 picks the have-opponent message, while size 1,
                        // an empty list or null picks the no-opponent one.
                        CustomTwobuttonPopupDialog popup = new CustomTwobuttonPopupDialog(mContext);
                        SelectListItemListener selectListItemListener = new SelectListItemListener() {
                            @Override
                            public void onSelectItem(String value) {
                            }
                            @Override
                            public void onSelectItem(int index) {
                                // Only the index callback starts the accept request for this row;
                                // the string callback does nothing.
                                requestAcceptInvitation(pos);
                            }
                        };
                        popup.mSelectListItemListener = selectListItemListener;
                        popup.show();
                        // 기존 신청자가 있음.
                        if (mTeamInfoData.getMemberList() != null && mTeamInfoData.getMemberList().size() > 1) {
                            popup.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_one_to_one_have_opposide));
                        }
                        // 기존 신청자 없음
                        else {
                            popup.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_send_invitation_one_to_one_no_opposide));
                        }
                    }
                    else {
                        // From any other caller a single generic join confirmation is shown.
                        CustomTwobuttonPopupDialog popup = new CustomTwobuttonPopupDialog(mContext);
                        SelectListItemListener selectListItemListener = new SelectListItemListener() {
                            @Override
                            public void onSelectItem(String value) {
                            }
                            @Override
                            public void onSelectItem(int index) {
                                requestAcceptInvitation(pos);
                            }
                        };
                        popup.mSelectListItemListener = selectListItemListener;
                        popup.show();
                        popup.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_one_to_one_join_confirm));
                    }
                }
            });

        } else {
            // Clearing every field and both listeners stops a recycled row from displaying or
            // acting on an earlier invitation.
            holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
            holder.tvNickName.setText("");
            holder.imgLevel.setImageDrawable(null);
            holder.tvVic.setText("");
            holder.tvKey.setText("");
            holder.tvReject.setOnClickListener(null);
            holder.tvJoin.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * 레벨 데이터 셋팅. 레벨s_2, 레벨s_1,  레벨s_4  등등...
     *
     * @param imgLevel
     * @param level
     */
    private void setLevelData(ImageView imgLevel, String level) {

        // Builds a drawable name from the level text: level "3" looks up icon_level_s_3 in this
        // package. getIdentifier returns 0 for an unknown name, and both that case and any
        // exception fall back to icon_level_s_1.
        int nResLevel = R.drawable.icon_level_s_1;
        try {
            nResLevel = mContext.getResources().getIdentifier("@drawable/" + "icon_level_s_" + level, "drawable", mContext.getPackageName());
            if (nResLevel == 0)
                nResLevel = R.drawable.icon_level_s_1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        imgLevel.setImageResource(nResLevel);
    }


    /**
     * 챌린지 초대 수락.
     */
    @SuppressLint("HandlerLeak")
    public void requestAcceptInvitation(final int pos) {

        // The loading dialog is closed by the response Handler on both outcomes; a transport
        // failure shows a generic network-error toast.
        CommonFc.loadingDialogOpen(mContext);

        JSONObject object = new JSONObject();
        try {
            // The request body is the single InvitationID field; putOpt skips a null ID, which
            // leaves the object empty.
            object.putOpt("InvitationID", dataVo.get(pos).getInvitationID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A no-argument Handler binds to the calling thread's looper, so handleMessage and its UI
        // work run there; msg.obj is cast to InbodyResponseCode.
        ClsMainUrl.AcceptInvitation(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    AcceptInvitationSuccess(result);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, object);

    }

    private void AcceptInvitationSuccess(InbodyResponseCode result) {

        // The raw reply is parsed as a JSON object whose IsSuccess, Data and ErrorMsg keys must
        // all exist. A missing key or invalid JSON throws, is logged, and then neither navigation
        // nor an error popup happens.
        StringBuilder resultData = (StringBuilder) result.getData();
        try {

            JSONObject c = new JSONObject(resultData.toString());

            String IsSuccess = c.getString("IsSuccess");
            c.getString("Data");
            String ErrorMsg = c.getString("ErrorMsg");

            // IsSuccess is compared as text, so only the exact string true counts; any other value
            // shows the server's ErrorMsg in a popup.
            if ("true".equals(IsSuccess)) {

                if (ChallengeOneToOneInvitation.class.getSimpleName().equals(mCallClass)) {
                    ((ChallengeOneToOneInvitation) mContext).goMain();
                } else {
                    ((ChallengeOneToOneStart) mContext).goMain();
                }

            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 챌린지 초대 거절
     */
    @SuppressLint("HandlerLeak")
    public void requestRejectInvitation(final int pos) {

        // Saved so that RejectInvitationSuccess can remove this index once the server confirms.
        selectPosition = pos;

        CommonFc.loadingDialogOpen(mContext);

        JSONObject object = new JSONObject();
        try {
            object.putOpt("InvitationID", dataVo.get(pos).getInvitationID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same flow as the accept request: the loading dialog closes, and a transport failure
        // gives the network-error toast.
        ClsMainUrl.RejectInvitation(mContext, new Handler() {
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                    RejectInvitationSuccess(result);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, object);

    }

    private void RejectInvitationSuccess(InbodyResponseCode result) {

        // Requires the same three reply keys as the accept path; a parse failure is only logged
        // and the row stays.
        StringBuilder resultData = (StringBuilder) result.getData();
        try {

            JSONObject c = new JSONObject(resultData.toString());

            String IsSuccess = c.getString("IsSuccess");
            c.getString("Data");
            String ErrorMsg = c.getString("ErrorMsg");

            // On success the row leaves dataVo and the list redraws before the host callback runs,
            // so the callback sees the shortened list.
            if ("true".equals(IsSuccess)) {
                // 삭제.
                dataVo.remove(selectPosition);
                ChallengeOneToOneStartAdapter.this.notifyDataSetChanged();

                // dataSet Null Check
                dataChanged();
            }
            else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds one row's child views, found once at inflation and stored as the row's tag.
     */
    static class ViewHolder {
        ImageViewWithTarget ivProfile;
        TextView tvNickName;
        ImageView imgLevel;
        TextView tvVic;
        TextView tvKey;
        TextView tvReject;
        TextView tvJoin;
    }
}
