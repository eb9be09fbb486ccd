/*
 * Fills each ranking row from a SingleRankVO. The score column follows the ranking type given at
 * construction, the place change becomes an up or down arrow with its size, and the photo is
 * downloaded into an image target kept per row. Row views are recycled through a ViewHolder stored
 * in the view's tag, so every field is set again on each bind. Tapping a photo opens
 * ChallengeProfileDialog for that row's member, with the challenge id passed in.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.utils.RowListAdapter;
import jalveno.challenge.base.vo.SingleRankVO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The ranking of a single challenge (or the star point ranking): place, photo, name, the score
 * that the ranking type names and the change of place. A photo opens the member's profile.
 */
public class ChallengeSingleRankingAdapter extends RowListAdapter<SingleRankVO> {
    private final Context mContext;
    private final String mRankingType;
    private final String mChallengeId;

    public ChallengeSingleRankingAdapter(Context context, ArrayList<SingleRankVO> data, String rankingType, String challengeId) {
        super(data);
        mContext = context;
        mRankingType = rankingType;
        mChallengeId = challengeId;
    }

    /**
     * Any type other than "StarPoint" or "MuscleGain", including null, falls through to body fat
     * lost.
     */
    private String score(SingleRankVO vo) {
        if ("StarPoint".equals(mRankingType)) return vo.getStarPoint();
        if ("MuscleGain".equals(mRankingType)) return vo.getMuscleGain();
        return vo.getBodyFatLost();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.challenge_single_ranking_row, parent, false);
            holder = new ViewHolder();
            holder.tvRank = (TextView) convertView.findViewById(R.id.tvRank);
            holder.ivProfile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
            // The image target is made once per inflated row and reused on every later bind of
            // that row.
            holder.ivProfile.setTarget(new CommonImageTarget(mContext, holder.ivProfile));
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
            holder.ivArrowUp = (ImageView) convertView.findViewById(R.id.ivArrowUp);
            holder.ivArrowDown = (ImageView) convertView.findViewById(R.id.ivArrowDown);
            holder.tvChangeNumber = (TextView) convertView.findViewById(R.id.tvChangeNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SingleRankVO vo = mData.get(position);
        holder.tvRank.setText(String.valueOf(vo.getRanking()));
        holder.tvName.setText(vo.getNickName());
        holder.tvScore.setText(score(vo));
        // For "3" the up arrow shows with "3"; for "-2" the down arrow shows with "2"; for 0 both
        // arrows are hidden and "-" is shown.
        int change = Util.strToInt(vo.getRankingChange());
        holder.ivArrowUp.setVisibility(change > 0 ? View.VISIBLE : View.GONE);
        holder.ivArrowDown.setVisibility(change < 0 ? View.VISIBLE : View.GONE);
        holder.tvChangeNumber.setText(change == 0 ? "-" : String.valueOf(Math.abs(change)));
        // The placeholder goes in before the download starts, so a recycled row does not keep
        // showing the previous member's photo meanwhile.
        holder.ivProfile.setImageResource(R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), holder.ivProfile.getTarget(), R.drawable.image_t_default_no_image);
        // The listener is replaced on each bind so it captures this position's vo, not the one the
        // recycled view showed before.
        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeProfileDialog dialog = new ChallengeProfileDialog(mContext);
                dialog.show();
                dialog.setData(mChallengeId, vo);
            }
        });
        return convertView;
    }

    /**
     * Holds the looked-up child views so findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        TextView tvRank, tvName, tvScore, tvChangeNumber;
        ImageViewWithTarget ivProfile;
        ImageView ivArrowUp, ivArrowDown;
    }
}
