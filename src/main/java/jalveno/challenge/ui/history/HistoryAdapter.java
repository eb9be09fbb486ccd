/*
 * Pager adapter that turns a list of ChallengeHistoryVO into one card page per entry. It inflates
 * a fresh card each time the pager asks for a position and removes the card when the pager drops
 * it. The view itself is the key returned to the pager, which is why isViewFromObject compares by
 * identity and destroyItem casts the key back to a View. A flag set at construction decides
 * whether a card shows the challenge type icon and season or hides the season row.
 */
package jalveno.challenge.ui.history;

import jalveno.base.interfaces.ChallengeHistoryVO;
import jalveno.challenge.R;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryAdapter extends PagerAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ChallengeHistoryVO> alHistoryData;
    /**
     * Set only by the constructor taking a boolean; the list constructor leaves it false.
     */
    private boolean isBodykey = false;

    public HistoryAdapter(Context context, ArrayList<ChallengeHistoryVO> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.alHistoryData = data;
    }

    /**
     * Starts with an empty list, so getCount is zero and no page is built until setData delivers
     * data.
     */
    public HistoryAdapter(Context context, boolean isBodykey) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.alHistoryData = new ArrayList<ChallengeHistoryVO>();
        this.isBodykey = isBodykey;
    }

    /**
     * Replaces the list reference rather than copying items, then tells the pager the count
     * changed; since getItemPosition is not overridden, pages already instantiated keep their
     * views.
     */
    public void setData(ArrayList<ChallengeHistoryVO> data) {
        this.alHistoryData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return alHistoryData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = (ViewGroup)mInflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_history_history_adapter, container, false);

        ChallengeHistoryVO challenge = alHistoryData.get(position);

        // title
        TextView title = (TextView) view.findViewById(R.id.ll_challenge_ui_history_adapter_title);
        title.setText(challenge.getChallengeTitle());

        // 날짜
        TextView date = (TextView) view.findViewById(R.id.ll_challenge_ui_history_adapter_date);
        // The state and the end date are joined with ", " into one line of text.
        date.setText(challenge.getChallengeState() + ", " + challenge.getEndDate());

        if(isBodykey) {
            ImageView type = (ImageView) view.findViewById(R.id.iv_challenge_ui_history_adapter_icon);
            // Only the exact type "SINGLE" gets the single mark; every other type, including a
            // lower-case spelling, gets the team mark.
            if(challenge.getChallengeType().equals("SINGLE")) {
                type.setImageResource(R.drawable.challenge_singlemark);
            } else {
                type.setImageResource(R.drawable.challenge_teammark);
            }

            TextView season = (TextView) view.findViewById(R.id.tv_challenge_ui_history_adapter_season);
            season.setText(mContext.getResources().getString(R.string.bodykeychallengeapp_challenge_ui_history_season) + " " + challenge.getSeason());
        } else {
            LinearLayout season = (LinearLayout) view.findViewById(R.id.ll_challenge_ui_history_adapter_season);
            season.setVisibility(View.GONE);
        }

        // Rank 또는 결과
        TextView rank = (TextView) view.findViewById(R.id.ll_challenge_ui_history_adapter_rank_data);
        // ONE and GROUP challenges show a result with the result unit label; any other type shows
        // its ranking in the same field, next to the layout's own unit text.
        if(challenge.getChallengeType().equals("ONE") || challenge.getChallengeType().equals("GROUP")) {
            rank.setText(challenge.getResult());
            TextView result = (TextView) view.findViewById(R.id.ll_challenge_ui_history_adapter_rank_unit);
            result.setText(mContext.getResources().getString(R.string.bodykeychallengeapp_challenge_ui_history_result));

            // Upper-casing with Locale.US makes "win", "Win" and "WIN" all match regardless of the
            // device locale; WIN gets one text color and every other result the other.
            if (challenge.getResult().toUpperCase(Locale.US).equals("WIN")) {
                rank.setTextColor(Color.rgb(181,53,52));
            } else {
                rank.setTextColor(Color.rgb(90,177,244));
            }
        } else {
            rank.setText(challenge.getRanking());
        }

        // steps 자리수
        TextView steps = (TextView) view.findViewById(R.id.ll_challenge_ui_history_adapter_steps_data);
        steps.setText(challenge.getAchieveValue());

        // The card is added to the container here, and the same view is returned as the key so
        // destroyItem can remove exactly this view.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
