/*
 * Binds ContentsCenterListVO items to rows showing a title, an optional summary and an optional
 * image, reusing row views through a ViewHolder kept in each view's tag. The adapter keeps the
 * caller's list reference rather than a copy, so items the fragment appends show up after
 * notifyDataSetChanged. UpdateData only swaps that reference. Images are fetched asynchronously by
 * Picasso.
 */
package com.bravimex.accl.bodykey.ui.contents_center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////
//Adapter

public class ContentsCenterListAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<ContentsCenterListVO> mListData = new ArrayList<ContentsCenterListVO>();

    public ContentsCenterListAdapter(Context context, ArrayList<ContentsCenterListVO> list) {

        mContext = context;
        mListData = list;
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

        // Row ids are just positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        ViewHolder holder;

        // A null view means no recycled row is available; otherwise the holder stored in the
        // view's tag saves repeating the view lookups.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_contents_center_list_item, parent, false);

            holder = new ViewHolder();

            holder.tvTitle = v.findViewById(jalveno.assesment.R.id.tvTitle);
            holder.tvSummary = v.findViewById(R.id.tvSummary);
            holder.imgImage = v.findViewById(R.id.imgImage);

            v.setTag(holder);
        } else {

            holder = (ViewHolder) v.getTag();
        }

        holder.tvTitle.setText(mListData.get(position).Title);

        // Both branches set visibility, because a recycled row may have shown or hidden the
        // summary for an earlier item.
        if (mListData.get(position).Summary != null &&
                !mListData.get(position).Summary.isEmpty()) {

            holder.tvSummary.setVisibility(View.VISIBLE);
            holder.tvSummary.setText(mListData.get(position).Summary);
        } else {

            holder.tvSummary.setVisibility(View.GONE);
        }

        // The same applies to the image: rows with no image URL collapse the image view instead of
        // keeping an earlier item's picture.
        if (mListData.get(position).Image != null &&
                !mListData.get(position).Image.isEmpty()) {

            holder.imgImage.setVisibility(View.VISIBLE);
            loadImage(holder.imgImage, mListData.get(position).Image);
        } else {

            holder.imgImage.setVisibility(View.GONE);
        }

        return v;
    }

    private void loadImage(ImageView imgImage, String image) {


        // The no-image drawable shows while loading. On failure it stays, since no error
        // drawable is set.
        Picasso.with(mContext).load(image)
                .placeholder(jalveno.base.R.drawable.contents_center_noimage)
                .into(imgImage);


    }

    public void UpdateData(ArrayList<ContentsCenterListVO> list) {

        // This only replaces the reference; the caller still has to call notifyDataSetChanged.
        mListData = list;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvSummary;
        ImageView imgImage;

    }
}
