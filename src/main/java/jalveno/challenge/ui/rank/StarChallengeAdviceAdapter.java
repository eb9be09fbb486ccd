/*
 * Adapter for a list of advice rows, each showing a title and description, plus an optional
 * thumbnail and an optional play button. Tapping the play button opens StarChallengeAdviceYoutube
 * with the row's video URL and advice id as extras. Rows are recycled through a ViewHolder stored
 * in each view's tag. setData swaps in a new list and refreshes the view.
 */
package jalveno.challenge.ui.rank;

import jalveno.base.common.Util;
import jalveno.challenge.R;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// Class > BaseAdapter 상속받음.
public class StarChallengeAdviceAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<StarChallengeAdviceVO> mListData = new ArrayList<StarChallengeAdviceVO>();

    public StarChallengeAdviceAdapter(Context mContext, ArrayList<StarChallengeAdviceVO> data) {
        super();
        this.mContext = mContext;
        // The caller's list is stored by reference, so later changes to it appear after
        // notifyDataSetChanged.
        this.mListData = data;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A holder is created only when a row is first inflated; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.challenge_advice_row, parent, false);
            holder = new ViewHolder();
            holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.imgThumbnail);
            holder.btnYouTubePlay = (ImageView) convertView.findViewById(R.id.btnYouTubePlay);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final StarChallengeAdviceVO vo = mListData.get(position);
        holder.tvTitle.setText(vo.Title);
        holder.tvDescription.setText(vo.Description);

        // Visibility is set in both branches because a recycled row keeps the previous row's
        // state; without this, a row with no thumbnail could show an older row's image.
        if (vo.ThumbnailURL != null && !vo.ThumbnailURL.isEmpty()) {
            holder.imgThumbnail.setVisibility(View.VISIBLE);
            Util.setDownloadImg2(mContext, vo.ThumbnailURL, holder.imgThumbnail, 0);
        } else {
            holder.imgThumbnail.setVisibility(View.GONE);
        }
        if (vo.VideoURL != null && !vo.VideoURL.isEmpty()) {
            holder.btnYouTubePlay.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and captures the current vo, so a recycled
            // button opens this row's video rather than the previous one's.
            holder.btnYouTubePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, StarChallengeAdviceYoutube.class)
                            .putExtra("VIDEO_URL", vo.VideoURL).putExtra("ADVICE_ID", vo.AdviceID));
                }
            });
        } else {
            // The button is hidden but its old listener is kept, which does not matter while the
            // button is GONE.
            holder.btnYouTubePlay.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setData(ArrayList<StarChallengeAdviceVO> data) {
        this.mListData = data;
        notifyDataSetChanged();
    }

    // ++ Class > ViewHolder
    static class ViewHolder {
        ImageView imgThumbnail, btnYouTubePlay;
        TextView tvTitle, tvDescription;
    }
}
