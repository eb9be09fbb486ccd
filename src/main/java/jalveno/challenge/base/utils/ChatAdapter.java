/*
 * List adapter that shows chat messages, each row with sender name, photo, message text and send
 * time. It reads the list passed to its constructor by reference, so appending to that list and
 * calling notifyDataSetChanged shows new rows. For each row it looks the sender's UID up in the
 * challenge's member list to get a nickname and profile image, falling back to the raw UID and an
 * empty image path. Send times arrive as UTC text in one fixed ISO 8601 pattern and are
 * reformatted with a pattern taken from string resources.
 */
package jalveno.challenge.base.utils;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.vo.ChallengeChatVO;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;
import jalveno.challenge.base.vo.ChallengeInfoVO;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class ChatAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater liLayoutInflater;
    /**
     * Same list object the owner appends to; the adapter never copies it.
     */
    private ArrayList<ChallengeChatVO> m_listChat;
    private ChallengeInfoVO mChallengeInfo;


    public ChatAdapter(Context context, ArrayList<ChallengeChatVO> httpDatas, ChallengeInfoVO challengeInfo) {
        mContext = context;
        liLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_listChat = httpDatas;
        mChallengeInfo = challengeInfo;
    }

    @Override
    public int getCount() {
        return m_listChat.size();
    }

    @Override
    public Object getItem(int position) {
        return m_listChat.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        String strNickName = "";
        String strProfileImage = "";


        // Rows are inflated only when no recycled view is given; otherwise the holder saved in the
        // tag is reused, so lookups and target setup run once per row view.
        if (convertView == null) {
            convertView = liLayoutInflater.inflate(
                    R.layout.challenge_chat_item, parent, false);


            holder = new ViewHolder();
            holder.imgChatProfilePhoto = (ImageViewWithTarget) convertView.findViewById(R.id.imgChatProfilePhoto);
            // The target is bound to this image view and later receives the downloaded profile
            // image.
            holder.imgChatProfilePhoto.setTarget(new CommonImageTarget(mContext, holder.imgChatProfilePhoto));
            holder.tvSingleChatName = (TextView) convertView.findViewById(R.id.tvSingleChatName);
            holder.tvSingleChatMessage = (TextView) convertView.findViewById(R.id.tvSingleChatMessage);
            holder.tvSingleChatMessageSendTime = (TextView) convertView.findViewById(R.id.tvSingleChatMessageSendTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // Show the member's nickname and photo instead of the raw UID when the sender is a known member
        strNickName = m_listChat.get(position).getUID();
        // Linear scan where the first matching member wins; with members u1 and u2 and a sender
        // u2, the second member's nickname and image are used, and with no match the UID stays as
        // the name.
        for(int i=0; i<mChallengeInfo.getMemberList().size(); i++){
            ChallengeInfoMemberVO member = mChallengeInfo.getMemberList().get(i);
            if(member.getUID().equals(strNickName)){
                strNickName = member.getNickName();
                strProfileImage = member.getProfileImage();
                break;
            }
        }

        holder.tvSingleChatName.setText(strNickName);
        holder.tvSingleChatMessage.setText(m_listChat.get(position).getMessage());


        // Resetting to the placeholder first keeps a recycled row from showing the previous
        // sender's photo while the new one loads.
        holder.imgChatProfilePhoto.setImageResource(R.drawable.image_t_default_no_image);

        Util.setDownloadImgWithTarget(mContext, strProfileImage, holder.imgChatProfilePhoto.getTarget(), R.drawable.image_t_default_no_image);


        // Oval background behind the round profile photo.
        holder.imgChatProfilePhoto.setBackground(new ShapeDrawable(new OvalShape()));


        String strMessageSendTime = ConvertDateFromISO8601(m_listChat.get(position).getMessageSendTime());

        holder.tvSingleChatMessageSendTime.setText(strMessageSendTime);


        return convertView;
    }

    /**
     * The input is read as GMT with literal T and Z; the output formatter has no zone set, so it
     * uses the device default zone. Text that does not fit the pattern is returned unchanged.
     */
    public String ConvertDateFromISO8601(String strSrc){
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        originalFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        NemoPreferManager.getLanguage(mContext);

        // Month and day names follow the Chinese locale, while the pattern itself comes from
        // string resources.
        Locale fLocal = new Locale("zh");
        String dateFormat = mContext.getString(R.string.bodykeychallengeapp_challenge_chat_date);

        SimpleDateFormat convertedFormat = new SimpleDateFormat(dateFormat, fLocal);

        // On a parse failure the original text is returned unchanged
        try {
            strSrc = convertedFormat.format(originalFormat.parse(strSrc));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strSrc;
    }


    /**
     * Caches a row's child views in the view tag so getView skips repeated findViewById calls.
     */
    static class ViewHolder {
        ImageViewWithTarget imgChatProfilePhoto;
        TextView tvSingleChatName, tvSingleChatMessage, tvSingleChatMessageSendTime;
    }

}
