/*
 * RecyclerView adapter for one meal section, drawing each FoodList item as a single text row. It
 * keeps a reference to the list it is given rather than a copy, and updateData swaps that
 * reference without notifying. The owner must therefore call notifyDataSetChanged afterwards, as
 * RecommendedDiet.setListData does.
 */
package com.bravimex.accl.bodykey.ui.my_member_recommended_diet;

import jalveno.base.listener.SelectListItemListener;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.my_member_recommended_diet.RecommendedCommentModel.FoodList;
import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

public class RecommendedDietAdapter extends RecyclerView.Adapter  {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<FoodList> mListData;
    private SelectListItemListener mSelectListItemListener;
    public void setOnItemClickListener(SelectListItemListener selectListItemListener) {
        this.mSelectListItemListener = selectListItemListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvFood;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFood = itemView.findViewById(R.id.tvFood);
        }
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to it appear after
     * the next notify.
     */
    public RecommendedDietAdapter(Context context, ArrayList<FoodList> arrayList) {
        mContext = context;
        mListData = arrayList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.recommended_diet_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A position past the end returns early, leaving whatever text the recycled row last
        // showed.
        if (position >= mListData.size()) return;

        FoodList item = null;
        try {
            item = mListData.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ViewHolder tempHolder = ((ViewHolder) holder);
        if (item != null) {
            try {
                // Name and quantity are joined with one space, e.g. "Rice" and "1 bowl" give "Rice
                // 1 bowl"; a null field is rendered as the text "null" by string concatenation.
                String text = item.FoodName + " ";
                text += item.FoodQuan;

                tempHolder.tvFood.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    public void updateData(ArrayList<FoodList> arrayList) {
        mListData = arrayList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
