/*
 * Feeds a list view with quest rows and lets the user toggle a quest's achieved flag through the
 * server. Items are appended with addItem and drawn by getView, which picks the title colour, the
 * icon for the icon type and achieved state, and either a progress bar (AUTO quests) or a perform
 * mark. changeState records the tapped row in selPosition and, for non-AUTO quests, sends the
 * inverted flag. When the reply reports success, SetQuestInfoSuccess inverts that row's flag
 * locally and refreshes the list, so selPosition is the only link between the request and its
 * reply.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.interfaces.ChallengeQuestListVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainDashQuestListAdapter extends BaseAdapter
{
    /** Context */
    private Context mContext;

    /**
     * Row index read by both requestSetQuestInfo and SetQuestInfoSuccess; the reply handler reads
     * it when the reply arrives, so both act on whichever row changeState set last.
     */
    private int selPosition = 0;

    /**
     * <P>간단설명:	퀘스트 목록</P>
     */
    private ArrayList<ChallengeQuestListVO> questItemList = new ArrayList<ChallengeQuestListVO>();

    /**
     * 생성자
     *
     * @param context Context
     */
    public MainDashQuestListAdapter(Context context)
    {
        this.mContext = context;
    }

    @Override
    public int getCount()
    {
        return questItemList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return questItemList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id, so ids follow list order rather than staying with a
        // quest.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Context context = parent.getContext();

        // Recycled rows keep the previous quest's visibility, colours and icon, which is why every
        // branch below sets them again instead of relying on layout defaults.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_maindash_maindash_quest_adapter, parent, false);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_main_ui_maindash_quest_item_img);
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_main_ui_maindash_quest_item_title);
        ProgressBar rate = (ProgressBar)convertView.findViewById(R.id.pbRate);
        ImageView ivPerform = (ImageView) convertView.findViewById(R.id.iv_main_ui_maindash_quest_item_perform);

        ChallengeQuestListVO data = questItemList.get(position);
        tvTitle.setText(data.getQuestName());
        // Cleared first so a quest whose icon type matches none of EXERCISE, FOOD or SCHEDULE
        // shows no icon rather than the recycled row's old one.
        ivIcon.setImageDrawable(null);

        CommonFc.log("--> " + data.getQuestName() + " " + data.getQuestType() + " " + data.getIsAchieved() + "  " + data.getAchieveRate());

        // AUTO quests show their percentage in the progress bar and hide the perform mark; other
        // quests hide the bar and use the mark instead.
        if("AUTO".equals(data.getQuestType())) {
            rate.setVisibility(View.VISIBLE);
            ivPerform.setVisibility(View.GONE);
            rate.setMax(100);

            if(data.getAchieveRate() == null){
                rate.setProgress(0);
            }else{
                // The rate arrives as text; an empty string counts as 0 and the int cast drops the
                // fraction, so "72.9" shows 72, while text that is not a number makes parseFloat
                // throw NumberFormatException.
                String str = data.getAchieveRate();
                if(str.equals("")) str = "0";
                int Rate = (int)Float.parseFloat(str);
                rate.setProgress(Rate);
            }

            // Achieved quests get the #cccccc title and the _ok icon variant; unachieved ones get
            // #333333 and the _none variant.
            if( data.getIsAchieved()) {
                tvTitle.setTextColor(Color.parseColor("#cccccc"));
                if("EXERCISE".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_1_ok);
                }else if("FOOD".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_2_ok);
                }else if("SCHEDULE".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_3_ok);
                }
            }else {
                tvTitle.setTextColor(Color.parseColor("#333333"));
                if("EXERCISE".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_1_none);
                }else if("FOOD".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_2_none);
                }else if("SCHEDULE".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_3_none);
                }
            }

        }else {
            rate.setVisibility(View.GONE);
            // The perform mark becomes INVISIBLE rather than GONE when not achieved, so it still
            // takes up its space in the row layout.
            if( data.getIsAchieved()) {
                ivPerform.setVisibility(View.VISIBLE);
                tvTitle.setTextColor(Color.parseColor("#cccccc"));
                if("EXERCISE".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_1_ok);
                }else if("FOOD".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_2_ok);
                }else if("SCHEDULE".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_3_ok);
                }
            }else {
                ivPerform.setVisibility(View.INVISIBLE);
                tvTitle.setTextColor(Color.parseColor("#333333"));
                if("EXERCISE".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_1_none);
                }else if("FOOD".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_2_none);
                }else if("SCHEDULE".equals(data.getIconType())) {
                    ivIcon.setImageResource(jalveno.bodykey.R.drawable.icon_quest_3_none);
                }
            }
        }

        return convertView;
    }

    /**
     * Only appends; the caller has to call notifyDataSetChanged for the list to show new items.
     */
    public void addItem(ChallengeQuestListVO item)
    {
        questItemList.add(item);
    }

    public void changeState(int position) {
        selPosition = position;   // selected position

        // Taps on AUTO quests send nothing, although selPosition has already been updated above.
        if(questItemList.get(position).getQuestType().equals("AUTO")) return;  // QuestType 이 "AUTO" 이면 리턴!

        requestSetQuestInfo();
    }

    @SuppressLint("HandlerLeak")
    private void requestSetQuestInfo() {
        // Opens the shared loading dialog, which the reply handler below closes whether or not the
        // call succeeded.
        CommonFc.loadingDialogOpen(mContext);
        //  1. QuestID    : IsAchieved 변경 Quest ID
        //  2. IsAchieved: 달성유무

        JSONObject jsonObject = new JSONObject();
        try {
            String questID = questItemList.get(selPosition).getQuestID();
            // Sends the inverse of the current flag as the wanted new state; the local flag stays
            // unchanged until the server confirms, so a failed call leaves the row as it was.
            boolean isAchieved = ! questItemList.get(selPosition).getIsAchieved();
            jsonObject.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            jsonObject.putOpt("QuestID", questID);
            jsonObject.putOpt("IsAchieved", isAchieved);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The no-argument Handler binds to the looper of the calling thread, so this must run on a
        // thread with a looper, normally the UI thread; the reply arrives as an InbodyResponseCode
        // in msg.obj.
        ClsMainUrl.SetQuestInfo(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode code = (InbodyResponseCode) msg.obj;

                // When the call itself fails, nothing is shown to the user besides the dialog
                // closing.
                if (code.isSuccess()) {
                    SetQuestInfoSuccess(code);
                }
            }
        }, jsonObject);
    }

    private void SetQuestInfoSuccess(InbodyResponseCode code) {
        // The body is a JSON object with string fields IsSuccess, Data and ErrorMsg; getString
        // throws if any is missing, which lands in the catch and leaves the list unchanged.
        StringBuilder jsonString = (StringBuilder) code.getData();

        try {
            JSONObject jsonResponse = new JSONObject(jsonString.toString());
            String isSuccess = jsonResponse.getString("IsSuccess");
            // Read only so that a reply without Data is treated as malformed; its value is not
            // used.
            jsonResponse.getString("Data");
            String errorMsg = jsonResponse.getString("ErrorMsg");

            if ("true".equals(isSuccess)) { // 서버 통신 성공

                // Inverts the local flag to match what requestSetQuestInfo sent, so an unachieved
                // quest becomes achieved and is redrawn with the #cccccc title and _ok icon.
                boolean isAchieved = questItemList.get(selPosition).getIsAchieved()      ;  // 기존 달성 여부
                questItemList.get(selPosition).setIsAchieved(! isAchieved);   // 달성 여부 반전

                notifyDataSetChanged();   // 값이 바꼈다. 리프레쉬 해줘!

            } else {// 통신 실패
                CommonErrorCode.errorPopup(mContext, errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
