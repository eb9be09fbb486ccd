/*
 * Binds a list of ChallengeNoticeVO notices to rows that show a profile image, nickname, message,
 * formatted date and a delete button. Rows are recycled through a ViewHolder kept in the view's
 * tag. setData supplies the list and shares it by reference with the caller, and setDelete removes
 * one notice by ID and refreshes the view. The delete button calls back into the hosting
 * Notification activity, which checks with the server before calling setDelete.
 */
package com.bravimex.accl.bodykey.ui.notification;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeNoticeVO;
import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    // Adapter에 들어오는 데이터를 하나씩 갖고 있는 객체를 ArrayList에 저장
    private ArrayList<ChallengeNoticeVO> notiList = new ArrayList<ChallengeNoticeVO>();

    private LayoutInflater inflater;

    private Context mContext;

    /**
     * The context is cast to Notification when a delete button is clicked, so it must be that
     * activity.
     */
    public NotificationAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Adpater에 몇 개의 데이터가 들어오는지 count해서 반환
    @Override
    public int getCount() {
        return notiList.size();
    }

    // position에 위치한 데이터의 id
    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift when rows are removed.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return notiList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //adapter에 전달된 position 번째 데이터 취득
        final ChallengeNoticeVO listViewItem = notiList.get(position);
        ViewHolder holder;

        // 항목 Layout을 inflate해서 convertView를 참조. convertView는 현재의 view.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_notification_notification_adapter, parent, false);

            holder = new ViewHolder();

            holder.ivProfile = (ImageViewWithTarget)convertView.findViewById(com.bravimex.accl.bodykey2019.R.id.ivProfile);
            holder.tvName = (TextView)convertView.findViewById(R.id.tv_challenge_ui_notification_adapter_name);
            holder.tvMesssage = (TextView)convertView.findViewById(R.id.tv_challenge_ui_notification_adapter_message);
            holder.tvDate = (TextView)convertView.findViewById(R.id.tv_challenge_ui_notification_adapter_date);
            holder.btnDelete = (Button)convertView.findViewById(R.id.btn_challenge_ui_notification_adapter_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind gives the row a fresh target and the placeholder image before the download
        // starts, so a recycled row does not keep the previous notice's picture.
        holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
        holder.ivProfile.setImageResource(jalveno.base.R.drawable.image_default_no_image);
        Util.setDownloadImgWithTarget(mContext, listViewItem.getProfileImage(), holder.ivProfile.getTarget(), jalveno.base.R.drawable.image_default_no_image);
        holder.tvName.setText(listViewItem.getNickName());
        holder.tvMesssage.setText(listViewItem.getMessage());
        holder.tvDate.setText(getFormatDate(listViewItem.getNoticeDate()));

        // Re-attached on every bind so a click deletes the notice now shown in this row, not the
        // one the view held before it was recycled.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Notification)mContext).DeleteNoticeData(listViewItem.getNoticeID());
            }
        });

        return convertView;
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss timestamp and rewrites it with the date pattern from the
     * bodykey_sea_ymd string followed by HH:mm:ss. If parsing fails, including on null input, the
     * input is returned unchanged.
     */
    @SuppressLint("SimpleDateFormat")
    private String getFormatDate(String sDate){

        try {
            SimpleDateFormat beforeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat afterFormat = new SimpleDateFormat(mContext.getString(R.string.bodykey_sea_ymd) + " HH:mm:ss");
            sDate = afterFormat.format(beforeFormat.parse(sDate));
        }catch (Exception e){
            e.printStackTrace();
        }

        return sDate;
    }

    public void setData(final ArrayList<ChallengeNoticeVO> noti){
        // Keeps the caller's list itself rather than a copy, so removals made here are seen by the
        // caller.
        notiList = noti;

        notifyDataSetChanged();
    }

    public void setDelete(final String notiId){
        // Only the first notice with a matching ID is removed. Breaking right after the removal
        // stops the for-each loop from advancing its iterator over the changed list, which can
        // throw ConcurrentModificationException. An ID not in the list leaves it untouched.
        for(ChallengeNoticeVO temp : notiList){
            if(temp.getNoticeID().equals(notiId)){
                notiList.remove(temp);
                notifyDataSetChanged();
                break;
            }
        }
    }

    // Class for holding item view
    static class ViewHolder {
        ImageViewWithTarget ivProfile;
        TextView tvName;
        TextView tvMesssage;
        TextView tvDate;
        Button btnDelete;
    }
}
