/*
 * Binds FoodHistoryVO meals to item_food_history rows with date, foods and energy. The save button
 * reports its row through onClickSave, which subclasses can send elsewhere. setData swaps the list
 * and redraws.
 */
package jalveno.nutrition.ui.foodadd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalveno.bodykey.R;

/**
 * The recent meals: date, foods and energy of each, with a button that adds the meal again
 * (FoodAddRecentActivity.onClickSave).
 */
public class FoodAddRecentAdapter extends BaseAdapter {
    /**
     * Used for strings and, in onClickSave, cast to the activity, so it must be a
     * FoodAddRecentActivity unless a subclass overrides that method.
     */
    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * Not final, so setData can replace the list, including with null, which shows zero rows.
     */
    protected ArrayList<FoodHistoryVO> items;

    public FoodAddRecentAdapter(Context context, ArrayList<FoodHistoryVO> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setData(ArrayList<FoodHistoryVO> items) {
        this.items = items;
        // Without this notification the list would keep drawing rows from the old data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; every field and the button listener are set again below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_food_history, parent, false);
        FoodHistoryVO item = items.get(position);
        ((TextView) row.findViewById(R.id.tvHistoryDate)).setText(item.getYear() + "." + item.getMonth() + "." + item.getDay());
        ((TextView) row.findViewById(R.id.tvHistoryFoods)).setText(item.getFoodName());
        ((TextView) row.findViewById(R.id.tvHistoryKcal)).setText(item.getTotalKcal() + context.getString(R.string.settingsUnitKcal));
        // Set again on each bind so a recycled row's button reports its current position.
        row.findViewById(R.id.btnHistorySave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave(position);
            }
        });
        return row;
    }

    /** The save button of row position was tapped. */
    protected void onClickSave(int position) {
        ((FoodAddRecentActivity) context).onClickSave(position);
    }
}
