/*
 * Backs a list of missions (AutokeyVO) that award keys or stars, drawing each row's name,
 * description, progress and reward, and lets the user claim the reward once a mission is complete.
 * getView recycles rows through a ViewHolder kept in the row's tag, and it resets every visual
 * property and the click listener on each call, so a recycled row never keeps another mission's
 * look or action. Tapping a completed row logs a tracking event and calls requestGetMissionKey,
 * which sends MissionID and MissionDate to the server behind a loading dialog. The reply goes to
 * requestGetMissionKeySuccess, which shows a confirmation popup whose button asks the hosting
 * MykeyListActivity to reload the missions. setData swaps the list and redraws.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.AutokeyVO;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AutokeyListAdapter extends BaseAdapter {

    /**
     * Must be non-null, because getCount reads its size directly; setData replaces this reference
     * rather than copying items into it.
     */
    private ArrayList<AutokeyVO> rankingListArray;
    /**
     * Used for the network call, the loading dialog, Toasts and popups; it is also cast to
     * Activity for the on-screen log and to MykeyListActivity in the popup listener, so it must be
     * that activity.
     */
    private Context mContext;

    public AutokeyListAdapter(ArrayList<AutokeyVO> rankingListArray, Context mContext) {
        this.rankingListArray = rankingListArray;
        this.mContext = mContext;
    }

    public int getCount() {
        return rankingListArray.size();
    }

    public Object getItem(int position) {
        return rankingListArray.get(position);
    }

    /**
     * The position is the id, so ids are not stable once setData replaces the list.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    static class ViewHolder {
        public View topGap;
        public ImageView iv_icon;
        public TextView tv_questName;
        public TextView tv_key;
        public TextView tv_description;
        public ProgressBar progressBar;
        public RelativeLayout infoGroup;
        public LinearLayout keyGroup;
        public RelativeLayout completeGroup;
        public LinearLayout ly_group;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and reward strings use the parent's context, while the claim request and its
        // dialogs use mContext.
        final Context context = parent.getContext();

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list adds the returned row itself.
            convertView = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_autokey_adapter, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
            holder.topGap = (View) convertView.findViewById(R.id.topGap);
            holder.tv_questName = (TextView) convertView.findViewById(R.id.tv_questName);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.infoGroup = (RelativeLayout) convertView.findViewById(R.id.infoGroup);
            holder.keyGroup = (LinearLayout) convertView.findViewById(R.id.keyGroup);
            holder.completeGroup = (RelativeLayout) convertView.findViewById(R.id.completeGroup);
            holder.ly_group = (LinearLayout) convertView.findViewById(R.id.ly_group);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AutokeyVO vo = rankingListArray.get(position);

        // Only the first row shows the top spacer; the else branch matters because a recycled
        // first row may be reused further down.
        if (position == 0) {
            holder.topGap.setVisibility(View.VISIBLE);
        } else {
            holder.topGap.setVisibility(View.GONE);
        }


        holder.tv_questName.setText(vo.MissionName);
        holder.tv_description.setText(vo.Description);
        // AchieveRate arrives as text and is truncated to an int for the bar, e.g. "87.6" gives
        // 87; a non-numeric value throws NumberFormatException and null throws
        // NullPointerException.
        holder.progressBar.setProgress((int) Float.parseFloat(vo.AchieveRate));

        // A row counts as claimable only when the flag is true and the rate parses to exactly 100,
        // so IsAchieved true with "99.9" still takes the grey branch; "100.0" also passes.
        if (vo.IsAchieved == true && Float.parseFloat(vo.AchieveRate) == 100) {

            // "STAR".equals tolerates a null kind, which falls through to the key icon.
            if ("STAR".equals(vo.MissionKind)) {
                holder.iv_icon.setImageResource(R.drawable.img_star_icon_b);
            } else {
                holder.iv_icon.setImageResource(R.drawable.img_key_icon_b);
            }
            holder.infoGroup.setBackgroundColor(0xFF8DC63F);
            holder.keyGroup.setVisibility(View.VISIBLE);
            holder.completeGroup.setVisibility(View.VISIBLE);
            holder.tv_key.setTextColor(0xFFFFFFFF);
            if ("STAR".equals(vo.MissionKind)) {
                // Reward text is the gained amount, a space, then a localized unit; only completed
                // non-star missions append the extra completion string.
                holder.tv_key.setText(vo.GainKey + " " + context.getString(R.string.bodykey_star_challenge_10));
            } else {
                holder.tv_key.setText(vo.GainKey + " "
                        + context.getString(R.string.bodykeychallengeapp_main_ui_get_mission_key2)
                        + context.getString(R.string.bodykeychallengeapp_main_ui_get_mission_key_complete));
            }
            // The listener captures this position's vo, which is why it is rebuilt on every bind.
            holder.ly_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppTracking.engage(context, "完成获得钥匙任务", "点击事件", vo.MissionName + "_" + vo.Description, "点击", "确认", "完成获得钥匙任务");

                    requestGetMissionKey(vo);
                }
            });
        } else {

            if ("STAR".equals(vo.MissionKind)) {
                holder.iv_icon.setImageResource(R.drawable.img_star_icon_a);
            } else {
                holder.iv_icon.setImageResource(R.drawable.img_key_icon_a);
            }
            holder.infoGroup.setBackgroundColor(0xFFF4F4F4);
            holder.keyGroup.setVisibility(View.VISIBLE);
            holder.completeGroup.setVisibility(View.GONE);
            holder.tv_key.setTextColor(0xFFABABAB);
            // Clearing the listener stops a recycled row that last showed a completed mission from
            // claiming that mission again.
            holder.ly_group.setOnClickListener(null);
            if ("STAR".equals(vo.MissionKind)) {
                holder.tv_key.setText(vo.GainKey + " " + context.getString(R.string.bodykey_star_challenge_10));
            } else {
                holder.tv_key.setText(vo.GainKey + " "
                        + context.getString(R.string.bodykeychallengeapp_main_ui_get_mission_key2));
            }
        }

        return convertView;
    }

    public void setData(ArrayList<AutokeyVO> rankingListArray) {
        this.rankingListArray = rankingListArray;
        // Makes the list call getView again for the visible rows with the new data.
        notifyDataSetChanged();
    }
    /**
     * putOpt silently skips null values, so a mission with no MissionDate is sent without that
     * key.
     */
    @SuppressLint("HandlerLeak")
    private void requestGetMissionKey(AutokeyVO vo) {

        JSONObject param = new JSONObject();
        try {
            param.putOpt("MissionID", vo.MissionID);
            param.putOpt("MissionDate", vo.MissionDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opened before the request; the handler closes it first whatever the outcome, so every
        // reply path leaves the screen usable.
        CommonFc.loadingDialogOpen(mContext);

        ClsMainUrl.GetMissionKey(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();

                // On success the payload is a StringBuilder holding the raw response body.
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;
                if (code.isSuccess()) {

                    StringBuilder requestResult = (StringBuilder) code.getData();
                    OnScreenLog.log((Activity) mContext,"responese = " + requestResult.toString());
                    try {
                        JSONObject json = new JSONObject(requestResult.toString());
                        // Malformed JSON is printed and dropped, with no message shown to the
                        // user.
                        requestGetMissionKeySuccess(json,vo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_wrong),
                            Toast.LENGTH_LONG).show();
                }
            }
        }, param);
    }
    /**
     * 获取任务值成功
     *
     * @param json
     */
    private void requestGetMissionKeySuccess(JSONObject json,AutokeyVO vo) {
        try {
            // getString throws when a key is missing, so a reply without ErrorMsg skips the popup
            // even if IsSuccess is "true"; the catch below only prints it.
            String isSuccess = json.getString("IsSuccess");
            String errorMsg = json.getString("ErrorMsg");

            // The flag is compared as text, so only the exact value "true" counts as success.
            if ("true".equals(isSuccess)) {
                CustomPopupDialog dialog = new CustomPopupDialog(mContext);
                // Reloading through the host activity refreshes the list so the claimed mission's
                // new state appears after the user confirms.
                dialog.setClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((MykeyListActivity)mContext).requestGetMissionList();
                    }
                });
                if ("STAR".equals(vo.MissionKind)) {
                    // The gained amount is formatted into the localized message; star missions use
                    // their own message.
                    dialog.setMessage(mContext.getString(R.string.bodykey_star_challenge_11, vo.GainKey));
                } else {
                    dialog.setMessage(mContext.getString(R.string.bodykeychallengeapp_main_ui_get_mission_key, vo.GainKey));
                }
                dialog.show();
            } else {
                // The server's error text is passed on for display when IsSuccess is anything but
                // "true".
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
