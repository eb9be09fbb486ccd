/*
 * Binds MyMemberVO rows into list items and forwards row taps. Each ViewHolder clips the profile
 * picture to a circle and reports taps, with the holder's current adapter position, to the
 * listener set by setOnItemClickListener. onBindViewHolder fills the picture, the name, a
 * gender-age-height line and a line with days since the last InBody test. The name and each text
 * line sit in their own try block, so one failure still lets the others show. updateData only
 * swaps the list reference, so callers must notify the adapter afterwards.
 */
package com.bravimex.accl.bodykey.ui.my_member_list;

import jalveno.base.common.ImageUtils;
import jalveno.base.listener.SelectListItemListener;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

public class MyMemberListAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied. MyMemberList passes the same list it indexes on tap.
     */
    private ArrayList<MyMemberVO> mListData;
    private Context mContext;

    private SelectListItemListener mSelectListItemListener;
    public void setOnItemClickListener(SelectListItemListener listener) {
        this.mSelectListItemListener = listener;
    }

    public MyMemberListAdapter(Context context, ArrayList<MyMemberVO> data) {
        mContext = context;
        mListData = data;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View row = mInflater.inflate(R.layout.my_member_list_item, viewGroup, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // A position past the list end leaves the holder's previous content in place.
        if(position >= mListData.size()) {
            return;
        }

        MyMemberVO data = null;

        try {
            data = mListData.get(position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        ViewHolder holder = (ViewHolder) viewHolder;
        if (data != null) {
            // An empty or null URL shows the bundled placeholder instead of starting a download.
            if (TextUtils.isEmpty(data.ProfileImage)) {
                holder.imgProfile.setImageResource(R.drawable.my_member_no_profile);
            }
            else {
                ImageUtils.downloadImage(mContext, "MyMember", data.ProfileImage, holder.imgProfile);
            }

            try {

                holder.tvName.setText(data.Name);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // 남,여 / 나이
            try {
                String gender;
                gender = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_inbody_male);

                // Any value other than "F", including null, is shown as male. For example, "F",
                // age "30" and height "165" give the female text followed by ", 30, 165cm".
                if ("F".equals(data.Gender)) {
                    gender = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_inbody_female);
                }

                String info = gender + ", " + data.Age + ", " + data.Height + "cm";
                holder.tvInfo.setText(info);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // InBody 검사일
            try {
                String testDay = mContext.getString(jalveno.base.R.string.my_member_list_4);
                // Empty means no test recorded and shows "-". "0" shows the today text. Any other
                // value fills the #DAY_AGO# placeholder, so "5" appends ": " and the ago text
                // containing 5.
                if (TextUtils.isEmpty(data.InBodyTestDay)) {
                    testDay += ": -";
                }
                else {
                    if ("0".equals(data.InBodyTestDay)) {
                        testDay += ": " + mContext.getString(R.string.today);
                    }
                    else {
                        testDay += ": " + mContext.getString(jalveno.base.R.string.my_member_list_5).replace("#DAY_AGO#", data.InBodyTestDay);
                    }
                }

                holder.tvInBodyTest.setText(testDay);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * 데이터 변경 시 호출함수
     * @param data ArrayList MyMemberVO
     */
    public void updateData(ArrayList<MyMemberVO> data) {
        mListData = data;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when rows move.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProfile;
        public TextView tvName;
        public TextView tvInfo;
        public TextView tvInBodyTest;

        public ViewHolder(View itemView) {
            super(itemView);

            imgProfile = (ImageView) itemView.findViewById(jalveno.bodykey.R.id.imgProfile);

            // The oval drawable supplies the view's outline, and setClipToOutline crops the
            // picture to it.
            ShapeDrawable coin = new ShapeDrawable(new OvalShape());
            imgProfile.setBackground(coin);
            imgProfile.setClipToOutline(true);

            tvName = itemView.findViewById(jalveno.assesment.R.id.tvName);
            tvInfo = itemView.findViewById(R.id.tvInfo);
            tvInBodyTest = itemView.findViewById(R.id.tvInBodyTest);

            itemView.setOnClickListener(v -> {
                if (mSelectListItemListener != null) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // follows later inserts and removals. It may be NO_POSITION, which the
                    // listener must handle.
                    int position = getAdapterPosition();
                    mSelectListItemListener.onSelectItem(position);
                }
            });
        }
    }
}
