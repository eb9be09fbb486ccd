/*
 * Binds key ranking rows, looking child views up again on every bind rather than through a holder.
 * The score cell is left to bindValue, so LevelRankingAdapter can show a level icon there instead.
 * Like taps are not handled here: the row position goes to mSelectListItemListener and the caller
 * acts on it.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.CommonImageTarget;
import jalveno.base.common.ImageViewWithTarget;
import jalveno.base.common.Util;
import jalveno.base.listener.SelectListItemListener;
import jalveno.challenge.R;
import jalveno.challenge.base.utils.RowListAdapter;
import jalveno.challenge.base.vo.KeyRankVO;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The key ranking: place, photo, name, keys and a like button. The like button reports the row's
 * position through mSelectListItemListener.
 */
public class KeyLevelRankingAdapter extends RowListAdapter<KeyRankVO> {
    /**
     * Public and set by the caller after construction; while it is null, taps on like are ignored.
     */
    public SelectListItemListener mSelectListItemListener;
    /** The challenge type is the screen's; the rows look the same for every type. */
    public KeyLevelRankingAdapter(ArrayList<KeyRankVO> data, String challengeType) {
        super(data);
    }

    /** Shows what this ranking ranks by: the keys. */
    protected void bindValue(KeyRankVO vo, TextView tvValue, ImageView ivLevel) {
        // Both visibilities are set on every bind, so in every recycled row the keys text shows
        // and the level icon stays hidden.
        tvValue.setVisibility(View.VISIBLE);
        tvValue.setText(vo.getKey());
        ivLevel.setVisibility(View.GONE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.key_level_ranking_row, parent, false);
            // The image target is attached only to freshly inflated rows; recycled rows keep
            // theirs, which is read back further down.
            ImageViewWithTarget profile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
            profile.setTarget(new CommonImageTarget(context, profile));
        }
        KeyRankVO vo = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tvRank)).setText(vo.getRanking());
        ((TextView) convertView.findViewById(R.id.tvName)).setText(vo.getNickName());
        bindValue(vo, (TextView) convertView.findViewById(R.id.tvScore), (ImageView) convertView.findViewById(R.id.ivLevelIcon));
        ImageViewWithTarget profile = (ImageViewWithTarget) convertView.findViewById(R.id.ivProfile);
        // The placeholder goes in first, so a recycled row shows no stale photo while the download
        // runs.
        profile.setImageResource(R.drawable.image_t_default_no_image);
        Util.setDownloadImgWithTarget(context, vo.getProfileImage(), profile.getTarget(), R.drawable.image_t_default_no_image);
        ImageView like = (ImageView) convertView.findViewById(R.id.ivLike);
        // The selected state follows IsLikeUser compared without case, so "TRUE" counts and null
        // does not.
        like.setSelected("true".equalsIgnoreCase(vo.getIsLikeUser()));
        // position is final and captured per bind; the listener reports that position, not the
        // KeyRankVO.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListItemListener != null) {
                    mSelectListItemListener.onSelectItem(position);
                }
            }
        });
        return convertView;
    }
}
