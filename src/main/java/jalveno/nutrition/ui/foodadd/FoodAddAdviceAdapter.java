/*
 * Adds expandable rows to the recent-meal list. The foods text and save button show only while the
 * item is open. A row tap reports to selectListItemListener, and the save button goes to
 * FoodAddAdviceActivity instead.
 */
package jalveno.nutrition.ui.foodadd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jalveno.base.listener.SelectListItemListener;
import jalveno.bodykey.R;

/**
 * The advised meals. A tap on a row opens it (selectListItemListener), an open row shows its
 * foods and a button that adds the meal (FoodAddAdviceActivity.onClickSave).
 */
public class FoodAddAdviceAdapter extends FoodAddRecentAdapter {
    /**
     * Set by the owner; while it is null, row taps do nothing.
     */
    public SelectListItemListener selectListItemListener;

    public FoodAddAdviceAdapter(Context context, ArrayList<FoodHistoryVO> items) {
        super(context, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final FoodHistoryVO item = items.get(position);
        // Visibility is set on every bind because a recycled row may come from an item in the
        // other state.
        int open = item.isOpen() ? View.VISIBLE : View.GONE;
        row.findViewById(R.id.tvHistoryFoods).setVisibility(open);
        row.findViewById(R.id.btnHistorySave).setVisibility(open);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListItemListener == null) return;
                // An open row reports the string "close" and a closed row its int position, so the
                // listener gets either type. The open flag itself is not changed here.
                if (item.isOpen()) selectListItemListener.onSelectItem("close");
                else selectListItemListener.onSelectItem(position);
            }
        });
        return row;
    }

    /**
     * The context must be a FoodAddAdviceActivity, or this cast throws.
     */
    @Override
    protected void onClickSave(int position) {
        ((FoodAddAdviceActivity) context).onClickSave(position);
    }
}
