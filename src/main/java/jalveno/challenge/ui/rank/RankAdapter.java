/*
 * Binds each RankingVO to a row of place, name and score, inflating a row only when no recycled
 * view is given.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.interfaces.RankingVO;
import jalveno.challenge.R;
import jalveno.challenge.base.utils.RowListAdapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


/**
 * The ranking list of a challenge: one row per member, with place, name and score.
 */
public class RankAdapter extends RowListAdapter<RankingVO> {

    public RankAdapter() {
        // Starts with no list of its own; getView reads its rows from the inherited mData.
        super(null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the same row layout as the hall of fame's child rows.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_rank_adapter_rank, parent, false);
        }
        // Views are found again on each bind, since rows keep no holder.
        RankingVO vo = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_challenge_ui_rank_adapter_rank)).setText(vo.getRanking());
        ((TextView) convertView.findViewById(R.id.tv_challenge_ui_rank_adapter_name)).setText(vo.getNickName());
        ((TextView) convertView.findViewById(R.id.tv_challenge_ui_rank_adapter_score)).setText(vo.getScore());
        return convertView;
    }
}
