/*
 * Shows a list of team challenges as rows with a title, a join label, registration and challenge
 * periods, and a state label with an icon. Each row is bound from one TeamChallengeListVO in the
 * held list. The dates are parsed from yyyy-MM-dd and shown as yyyy.MM.dd. The join label's text
 * and color depend on IsJoin and State, and the state label's text, icon, color and weight are
 * chosen by the State string. A row click passes its current adapter position to the listener set
 * through setOnItemClickListener, if one is set.
 */
package com.bravimex.accl.bodykey.ui.team_challenge;

import jalveno.base.listener.SelectListItemListener;
import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TeamChallengeListAdapter extends RecyclerView.Adapter {
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd" );
    private Context mContext;
    /**
     * Holds the caller's list by reference, so later changes to that list show up in the rows once
     * the RecyclerView is notified.
     */
    private ArrayList<TeamChallengeListVO> mListData;
    private LayoutInflater mInflater;


    public TeamChallengeListAdapter(Context context, ArrayList<TeamChallengeListVO> list_contact) {
        mContext = context;
        this.mListData = list_contact;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    //항목을 클릭했을 때 반응하도록 만든 리스너 객체
    private SelectListItemListener mSelectListItemListener;

    //항목 클릭 리스너를 등록한다.
    public void setOnItemClickListener(SelectListItemListener listener) {
        // Replaces any earlier listener. While it is null, row clicks do nothing.
        this.mSelectListItemListener = listener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvChallengeTitle;  //챌린지 타이틀
        public TextView tvChallengeJoin;   //가입유무
        public TextView tvRegistrationPeriod;  //등록기간
        public TextView tvChallengePeriod;    //챌린지기간
        public TextView tvChallengeState;     // 상태

        /**
         * Lets the click lambda read this holder's adapter position at click time rather than at
         * creation time.
         */
        ViewHolder holder = this;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvChallengeTitle = itemView.findViewById(R.id.tvChallengeTitle);
            tvChallengeJoin = itemView.findViewById(R.id.tvChallengeJoin);
            tvRegistrationPeriod = itemView.findViewById(R.id.tvRegistrationPeriod);
            tvChallengePeriod = itemView.findViewById(R.id.tvChallengePeriod);
            tvChallengeState = itemView.findViewById(R.id.tvChallengeState);

            // The position is read when the click happens, so a recycled view reports the row it
            // shows now. RecyclerView returns NO_POSITION (-1) while a removed item is pending
            // layout, and that -1 is passed to the listener as is.
            itemView.setOnClickListener(view -> {
                if (mSelectListItemListener != null){
                    int adapterPosition = holder.getAdapterPosition();
                    //콜백 함수 호출
                    mSelectListItemListener.onSelectItem(adapterPosition);
                }
            });
        }
    }


    // 아이템뷰 홀더를 생성하기 위해 필요한 메소드이다. , 최초 기동시 또는 새로운 아이템이 추가되었을 떄 해당 뷰로 재사용할 수 없어 새아이템뷰를 만들기위해 생성할 때 호출된다.
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only to supply layout params.
        View v = mInflater.inflate(R.layout.challenge_team_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }


    // 화면에 요소를 보여주는 역활을 한다. 추출한 데이터로 각 항목에 값을 넣어주면 된다.
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A position past the end returns early, so the holder keeps whatever it showed before.
        if(position>=mListData.size())
            return;

        //매개변수로 넘어온 position 에 있는 데이터를 가져온다.
        TeamChallengeListVO cell = null;
        try{
            // If get fails, the error is logged and cell stays null, which skips all binding
            // below.
            cell = mListData.get(position);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The cast holds because onCreateViewHolder is the only place holders are made, and it
        // only makes this ViewHolder.
        ViewHolder viewholder= (ViewHolder) holder;
        // 항목에 해당 데이터를 집어 넣는다.
        if(cell != null) {
            // Title
            try {
                viewholder.tvChallengeTitle.setText(cell.ChallengeTitle);
            }catch (Exception e){
                e.printStackTrace();
            }

            // Join
            try {
                String joinState;
                // There are three outcomes. Joined with State TEAM_CREATION shows
                // team_challenge_10 in #03a8f4. Joined otherwise shows the join string in green.
                // Not joined shows team_challenge_3 in green.
                if(cell.IsJoin) {
                    joinState = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_challengeinfo_join);
                } else {
                    joinState = mContext.getString(jalveno.base.R.string.team_challenge_3);
                }
                if( cell.IsJoin) {
                         if("TEAM_CREATION".equals(cell.State))  {
                             joinState = mContext.getString(jalveno.base.R.string.team_challenge_10);
                             viewholder.tvChallengeJoin.setText(joinState);
                             viewholder.tvChallengeJoin.setTextColor(Color.parseColor("#03a8f4"));

                        }else{
                             viewholder.tvChallengeJoin.setText(joinState);
                             viewholder.tvChallengeJoin.setTextColor(Color.parseColor("#8dc63f")); //녹색
                        }
                } else {
                    viewholder.tvChallengeJoin.setText(joinState);
                    viewholder.tvChallengeJoin.setTextColor(Color.parseColor("#8dc63f")); //녹색
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // Output pattern for both periods. It is built once per bind and shared by the two
            // blocks below.
            SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyy.MM.dd");

            // RegistrationPreiod
            try {
                Date startDate = sdfParser.parse(cell.RegStartDate);
                Date endDate = sdfParser.parse(cell.RegEndDate);
                // The resource text must hold #START_DATE# and #END_DATE#, or that date is left
                // out. A null or differently formatted date throws before setText, so the view
                // is cleared instead.
                String str = mContext.getString(jalveno.base.R.string.bodykey_city_challenge_1);
                str = str.replace("#START_DATE#", sdfFormat.format(startDate.getTime()));
                str = str.replace("#END_DATE#", sdfFormat.format(endDate.getTime()));

                viewholder.tvRegistrationPeriod.setText(str);

            }catch (Exception e){
                viewholder.tvRegistrationPeriod.setText("");
                e.printStackTrace();
            }

            // ChallengePeriod
            try {
                // Follows the same placeholder and clearing rule as the registration period, using
                // the second resource string.
                Date startDate = sdfParser.parse(cell.StartDate);
                Date endDate = sdfParser.parse(cell.EndDate);
                String str = mContext.getString(jalveno.base.R.string.bodykey_city_challenge_2);
                str = str.replace("#START_DATE#", sdfFormat.format(startDate.getTime()));
                str = str.replace("#END_DATE#", sdfFormat.format(endDate.getTime()));
                viewholder.tvChallengePeriod.setText(str);
            }catch (Exception e){
                viewholder.tvChallengePeriod.setText("");
                e.printStackTrace();
            }

            // State

            String str = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_challenge_state_off);
            // Icon, color and typeface are reset to the off style on every bind. Without this, a
            // recycled row would keep the previous row's blue bold text or open icon.
            viewholder.tvChallengeState.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.city_challenge_off  ,  0);
            viewholder.tvChallengeState.setTextColor(Color.BLACK);
            viewholder.tvChallengeState.setTypeface(null,Typeface.NORMAL);

            // OPEN and TEAM_CREATION get the open label and icon but keep black normal text.
            // INVITED and PROGRESS are also blue and bold. Any other State, including null, keeps
            // the off label.
            if("OPEN".equals(cell.State) || "TEAM_CREATION".equals(cell.State)) {
                str = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_challenge_state_open);
                viewholder.tvChallengeState.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.city_challenge_open  ,  0);
            }else if("INVITED".equals(cell.State)) {
                str = mContext.getString(jalveno.base.R.string.bodykey_city_challenge_16);
                viewholder.tvChallengeState.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.city_challenge_open  ,  0);
                viewholder.tvChallengeState.setTextColor(Color.parseColor("#2196f3"));
                viewholder.tvChallengeState.setTypeface(null,Typeface.BOLD);
            }else if("PROGRESS".equals(cell.State)) {
                str = mContext.getString(jalveno.base.R.string.bodykeychallengeapp_challenge_ui_challenge_state_in_challenge);
                viewholder.tvChallengeState.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0 , R.drawable.city_challenge_open    ,  0);
                viewholder.tvChallengeState.setTextColor(Color.parseColor("#2196f3"));
                viewholder.tvChallengeState.setTypeface(null,Typeface.BOLD);
            }

            // A joined row always gets the open icon, even when its State left the off icon. Its
            // text and color stay as the State set them.
            if (cell.IsJoin) {
                viewholder.tvChallengeState.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0, R.drawable.city_challenge_open  ,  0);
            }

            viewholder.tvChallengeState.setText(str);

        }
    }


    //항목의 개수를 반환하는 메소드로 재정의해서 사용한다.
    @Override
    public int getItemCount() {
        return mListData.size();
    }
    
    // update list
    public void updateData(ArrayList<TeamChallengeListVO> list) {
        // Only swaps the reference. The caller must notify the adapter for the rows and the count
        // to refresh.
        mListData = list;
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so an item's ID changes whenever rows shift.
        return position;
    }


}
