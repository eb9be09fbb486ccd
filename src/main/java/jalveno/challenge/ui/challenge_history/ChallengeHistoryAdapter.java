/*
 * Renders each past challenge as a list row: getView reuses row views through a ViewHolder, then
 * fills the challenge type, date span, scoring criteria, result and rank, each in its own try
 * block so a bad or missing field only skips that part. The owning screen supplies the list in the
 * constructor and later replaces it with UpdateData before calling notifyDataSetChanged.
 * calculateDate counts the inclusive days between the parsed start and end dates shown in the date
 * text.
 */
package jalveno.challenge.ui.challenge_history;

import jalveno.challenge.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChallengeHistoryAdapter extends BaseAdapter
{
    private Context mContext = null;
    private ArrayList<ChallengeHistoryVO> mListData = new ArrayList<>();
    /**
     * Parses the server's yyyy-MM-dd date text, and calculateDate also uses it to compare calendar
     * days; one instance is shared across all rows.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Keeps the caller's list reference; ChallengeHistory later replaces it through UpdateData.
     */
    public ChallengeHistoryAdapter(Context mContext, ArrayList<ChallengeHistoryVO> list)
    {
        this.mContext = mContext;
        this.mListData = list;
    }

    @Override
    public int getCount()
    {
        return mListData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row position doubles as the id, since items carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; its TextViews are cached in a
        // ViewHolder tag so later calls skip findViewById.
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_challenge_history_list_item, parent, false);

            holder = new ViewHolder();
            holder.tvChallengeType = convertView.findViewById(R.id.tvChallengeType);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvCriteriaType = convertView.findViewById(R.id.tvCriteriaType);
            holder.tvWinResult = convertView.findViewById(R.id.tvWinResult);
            holder.tvRank = convertView.findViewById(R.id.tvRank);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        ChallengeHistoryVO data;

        // A position beyond the current list makes get throw; the row is then returned with
        // whatever a recycled view last showed.
        try {
            data = mListData.get(position);
        } catch (Exception e) {
            data = null;
            e.printStackTrace();
        }

        if (data != null)
        {
            try
            {
                // Only community challenges show a rank; the other types hide tvRank, and the
                // visibility is set each time because the view may be recycled from a community
                // row.
                if(data.ChallengeType.equals(ChallengeHistory.CHALLENGE_TYPE_ONE))
                {
                    holder.tvChallengeType.setText(R.string.bodykeychallengeapp_challenge_ui_history_one_to_one);
                    holder.tvRank.setVisibility(View.GONE);
                }
                else if(data.ChallengeType.equals(ChallengeHistory.CHALLENGE_TYPE_COMMUNITY))
                {
                    holder.tvChallengeType.setText(R.string.bodykeychallengeapp_challenge_ui_history_community);
                    holder.tvRank.setVisibility(View.VISIBLE);
                }
                else if(data.ChallengeType.equals(ChallengeHistory.CHALLENGE_TYPE_GROUP))
                {
                    holder.tvChallengeType.setText(R.string.bodykeychallengeapp_challenge_ui_history_group_to_group);
                    holder.tvRank.setVisibility(View.GONE);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Dates arrive as yyyy-MM-dd and are shown as yyyy.MM.dd; an unparsable date skips
            // this part and leaves tvDate unchanged.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            try
            {
                Date startDate = sdfParser.parse(data.StartDate);
                Date endDate = sdfParser.parse(data.EndDate);

                // Inclusive day count, so equal start and end dates give 1.
                int days = calculateDate(startDate, endDate);

                String strDate = mContext.getString(R.string.bodykey_challenge_history_2);
                strDate = strDate.replace("#DAY_COUNT#", String.valueOf(days));
                strDate = strDate.replace("#START_DATE#", sdf.format(startDate.getTime()));
                strDate = strDate.replace("#END_DATE#", sdf.format(endDate.getTime()));

                holder.tvDate.setText(strDate);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            try
            {
                // Community challenges name both the criterion and its unit (KG or PERCENT); other
                // types name only the criterion, reusing the body-fat percent text for BF_LOSS and
                // the weight kilogram text for WT_LOSS. An unmatched criterion or unit leaves only
                // the label and colon.
                String strCriteria = mContext.getString(R.string.bodykey_challenge_history_3) + ":";
                if(data.ChallengeType.equals(ChallengeHistory.CHALLENGE_TYPE_COMMUNITY))
                {
                    if(data.Criteria.equals("STEP"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_4);
                    }
                    else if(data.Criteria.equals("BF_LOSS") && data.Unit.equals("KG"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_12);
                    }
                    else if(data.Criteria.equals("BF_LOSS") && data.Unit.equals("PERCENT"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_6);
                    }
                    else if(data.Criteria.equals("WT_LOSS") && data.Unit.equals("KG"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_5);
                    }
                    else if(data.Criteria.equals("WT_LOSS") && data.Unit.equals("PERCENT"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_13);
                    }
                    else if(data.Criteria.equals("MS_GAIN") && data.Unit.equals("KG"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_14);
                    }
                    else if(data.Criteria.equals("MS_GAIN") && data.Unit.equals("PERCENT"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_15);
                    }
                }
                else
                {
                    if(data.Criteria.equals("STEP"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_4);
                    }
                    else if(data.Criteria.equals("WT_LOSS"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_5);
                    }
                    else if(data.Criteria.equals("BF_LOSS"))
                    {
                        strCriteria += " " + mContext.getString(R.string.bodykey_challenge_history_6);
                    }
                }

                holder.tvCriteriaType.setText(strCriteria);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            try
            {
                // Every branch sets the drawable, clearing it for LOSE and draw, so a row recycled
                // from a win does not keep its trophy icon. Anything other than WIN or LOSE is
                // shown as a draw in grey.
                if(data.WinResult.equals(ChallengeHistory.RESULT_WIN))
                {
                    holder.tvWinResult.setText(R.string.bodykey_challenge_history_7);
                    holder.tvWinResult.setTextColor(0xFF8DC63F);
                    holder.tvWinResult.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.trophy, 0, 0, 0);
                }
                else if(data.WinResult.equals(ChallengeHistory.RESULT_LOSE))
                {
                    holder.tvWinResult.setText(R.string.bodykey_challenge_history_8);
                    holder.tvWinResult.setTextColor(0xFFFF6D00);
                    holder.tvWinResult.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
                else
                {
                    holder.tvWinResult.setText(R.string.bodykey_challenge_history_9);
                    holder.tvWinResult.setTextColor(0xFF9E9E9E);
                    holder.tvWinResult.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            try
            {
                // Filled even when tvRank is hidden; a null Rank or RankTotal makes replace throw,
                // which is caught and leaves the previous text.
                String strRank = mContext.getString(R.string.bodykey_challenge_history_10);
                strRank = strRank.replace("#MY_RANK#", data.Rank);
                strRank = strRank.replace("#TOTAL_RANK#", data.RankTotal);

                holder.tvRank.setText(strRank);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return convertView;
    }

    // Number of days from date1 to date2, counting both ends
    private int calculateDate(Date date1, Date date2)
    {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // Starts at 1 and adds one for each day stepped from date1 toward date2. For an end two
        // days after the start the loop runs twice, giving 3; an end on or before the start
        // returns 1.
        int days = 1;

        while (cal1.before(cal2))
        {
            // Stops once both fall on the same calendar day in yyyy-MM-dd form, so a later time of
            // day on the final day does not add an extra day.
            if(sdfParser.format(cal1.getTime()).equals(sdfParser.format(cal2.getTime())))
            {
                break;
            }

            cal1.add(Calendar.DATE, 1);
            days++;
        }

        return days;
    }

    /**
     * Replaces the list reference only; callers must follow with notifyDataSetChanged, as
     * bindHistoryData does.
     */
    public void UpdateData(ArrayList<ChallengeHistoryVO> items)
    {
        this.mListData = items;
    }

    /**
     * Caches a row's views; static so it holds no reference to the adapter.
     */
    static class ViewHolder
    {
        TextView tvChallengeType;
        TextView tvDate;
        TextView tvCriteriaType;
        TextView tvWinResult;
        TextView tvRank;
    }
}
