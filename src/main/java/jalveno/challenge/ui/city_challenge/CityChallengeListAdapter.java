/*
 * Fills each row of a RecyclerView list of city challenges from a CityChallengeListVO: the title,
 * the city, a registration period and a challenge period, and a state label. Both periods are
 * rebuilt from yyyy-MM-dd strings into yyyy.MM.dd text inside localized templates. The caller
 * supplies the list and can swap it through updateData, and the adapter only reads it by position.
 * Each holder looks up its five TextViews once and, on a tap, reports its current adapter position
 * to the listener set with setOnItemClickListener.
 */
package jalveno.challenge.ui.city_challenge;

import jalveno.base.listener.SelectListItemListener;
import jalveno.challenge.R;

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

public class CityChallengeListAdapter extends RecyclerView.Adapter
{
    /**
     * The constructor replaces this with the caller's own list, not a copy, so changes the caller
     * makes to that list show up here once the adapter is notified.
     */
    private ArrayList<CityChallengeListVO> mListData = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Stays null until setOnItemClickListener is called, and the holder's click handler ignores
     * taps until then.
     */
    private SelectListItemListener mSelectListItemListener;

    public CityChallengeListAdapter(Context context, ArrayList<CityChallengeListVO> data)
    {
        mContext = context;
        mListData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(SelectListItemListener listener)
    {
        mSelectListItemListener = listener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = mInflater.inflate(R.layout.challenge_city_list_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Leaves the row as it was when the position is past the current list size, for example
        // after updateData swapped in a shorter list.
        if(position >= mListData.size()) return;

        CityChallengeListVO listData = null;

        try
        {
            listData = mListData.get(position);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        ViewHolder vh = (ViewHolder) holder;

        if(listData != null)
        {
            // 챌린지 제목
            try{vh.tvChallengeTitle.setText(listData.ChallengeTitle);}catch(Exception e){e.printStackTrace();}

            // 시/도
            try{vh.tvCityName.setText(listData.City);}catch(Exception e){e.printStackTrace();}

            // 신청 기간
            SimpleDateFormat sdfFormatter = new SimpleDateFormat("yyyy.MM.dd");
            Date startDate = null;
            Date endDate = null;
            String sDate = "";

            // Both dates must parse before the text is set. If either fails, this period's
            // TextView is cleared.
            try
            {
                startDate = sdfParser.parse(listData.RegStartDate);
                endDate = sdfParser.parse(listData.RegEndDate);
                // The string resource holds #START_DATE# and #END_DATE# placeholders, and each is
                // replaced by the parsed date rewritten from yyyy-MM-dd to yyyy.MM.dd.
                sDate = mContext.getString(R.string.bodykey_city_challenge_1).replace("#START_DATE#", sdfFormatter.format(startDate.getTime())).replace("#END_DATE#", sdfFormatter.format(endDate.getTime()));
                vh.tvRegistrationPeriod.setText(sDate);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                vh.tvRegistrationPeriod.setText("");
            }

            // 도전 기간
            try
            {
                // Reuses the same locals and the same clear-on-failure rule for the challenge
                // period.
                startDate = sdfParser.parse(listData.StartDate);
                endDate = sdfParser.parse(listData.EndDate);
                sDate = mContext.getString(R.string.bodykey_city_challenge_2).replace("#START_DATE#", sdfFormatter.format(startDate.getTime())).replace("#END_DATE#", sdfFormatter.format(endDate.getTime()));
                vh.tvChallengePeriod.setText(sDate);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                vh.tvChallengePeriod.setText("");
            }

            // 참여 여부
            String sState = mContext.getString(R.string.bodykeychallengeapp_challenge_ui_challenge_state_off);

            // Holders are recycled, so the off drawable, black text and normal weight are reset on
            // every bind. Without this, a row last shown as INVITED would keep its blue bold
            // style.
            vh.tvChallengeState.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.city_challenge_off, 0);
            vh.tvChallengeState.setTextColor(Color.parseColor("#000000"));
            vh.tvChallengeState.setTypeface(null, Typeface.NORMAL);

            // State is matched exactly and case-sensitively. OPEN changes only the label and
            // drawable, INVITED also makes the text blue and bold, and any other value, including
            // null, keeps the off label.
            if("OPEN".equals(listData.State))
            {
                sState = mContext.getString(R.string.bodykeychallengeapp_challenge_ui_challenge_state_open);
                vh.tvChallengeState.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.city_challenge_open, 0);
            }
            else if("INVITED".equals(listData.State))
            {
                sState = mContext.getString(R.string.bodykey_city_challenge_16);
                vh.tvChallengeState.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.city_challenge_open, 0);
                vh.tvChallengeState.setTextColor(Color.parseColor("#2196f3"));
                vh.tvChallengeState.setTypeface(null, Typeface.BOLD);
            }

            vh.tvChallengeState.setText(sState);
        }
    }

    @Override
    public int getItemCount()
    {
        return mListData.size();
    }

    public void updateData(ArrayList<CityChallengeListVO> list) {
        // Only swaps the reference, so the caller must notify the adapter before the visible rows
        // and the count change.
        mListData = list;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids follow positions rather than items.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tvChallengeTitle;// 챌린지 이름
        public TextView tvCityName;// 시/도
        public TextView tvRegistrationPeriod;// 신청 기간
        public TextView tvChallengePeriod;// 도전 기간
        public TextView tvChallengeState;// 참여 여부

        public ViewHolder(View itemView)
        {
            super(itemView);

            tvChallengeTitle = (TextView) itemView.findViewById(R.id.tvChallengeTitle);
            tvCityName = (TextView) itemView.findViewById(R.id.tvCityName);
            tvRegistrationPeriod = (TextView) itemView.findViewById(R.id.tvRegistrationPeriod);
            tvChallengePeriod = (TextView) itemView.findViewById(R.id.tvChallengePeriod);
            tvChallengeState = (TextView) itemView.findViewById(R.id.tvChallengeState);

            itemView.setOnClickListener((final View view) ->
            {
                if (mSelectListItemListener != null)
                {
                    // Read at click time rather than at bind time so the position matches the
                    // row's current place. It can be RecyclerView.NO_POSITION while the adapter is
                    // updating, and it is passed on unchanged.
                    int pos = ViewHolder.this.getAdapterPosition();
                    mSelectListItemListener.onSelectItem(pos);
                }
            });
        }
    }
}
