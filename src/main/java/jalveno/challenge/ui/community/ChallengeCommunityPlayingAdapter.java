/*
 * Fills one row per member from the list held by RowListAdapter and reuses recycled row views. A
 * newly inflated row gets its image target once. Each bind resets the photo to the default image
 * before starting the download through that target, so a recycled row does not keep showing the
 * previous member's photo while the new one loads.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.challenge.R;
import jalveno.challenge.base.utils.RowListAdapter;
import jalveno.challenge.base.vo.ChallengeInfoMemberVO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The members of a community challenge while it runs: place, photo, name and the value that the
 * challenge ranks by.
 */
public class ChallengeCommunityPlayingAdapter extends RowListAdapter<ChallengeInfoMemberVO> {
    private final Context mContext;

    public ChallengeCommunityPlayingAdapter(Context context, ArrayList<ChallengeInfoMemberVO> data) {
        super(data);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.challenge_community_playing_row, parent, false);
            ImageViewWithTarget profile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
            // Attached only when the row is inflated; recycled rows keep this target, and later
            // binds reuse it.
            profile.setTarget(new CommonImageTarget(mContext, profile));
        }
        // Rank, name and score are written as text exactly as the member's values give them.
        ChallengeInfoMemberVO vo = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tvRank)).setText(vo.getRanking());
        ((TextView) convertView.findViewById(R.id.tvName)).setText(vo.getNickName());
        ((TextView) convertView.findViewById(R.id.tvScore)).setText(vo.getInBodyValue());
        ImageViewWithTarget profile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
        // Reset first because a recycled row still holds the previous member's photo.
        profile.setImageResource(R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(mContext, vo.getProfileImage(), profile.getTarget(), R.drawable.image_t_default_no_image);
        return convertView;
    }
}
