package jalveno.nutrition.ui.foodadd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalveno.base.listener.SelectListItemListener;
import jalveno.bodykey.R;

/**
 * The advised meals. A tap on a row opens it (selectListItemListener), an open row shows its
 * foods and a button that adds the meal (FoodAddAdviceActivity.onClickSave).
 */
public class FoodAddAdviceAdapter extends BaseAdapter {
    public SelectListItemListener selectListItemListener;
    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<FoodHistoryVO> items;

    public FoodAddAdviceAdapter(Context context, ArrayList<FoodHistoryVO> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setData(ArrayList<FoodHistoryVO> items) {
        this.items = items;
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
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_food_history, parent, false);
        final FoodHistoryVO item = items.get(position);
        ((TextView) row.findViewById(R.id.tvHistoryDate)).setText(item.getYear() + "." + item.getMonth() + "." + item.getDay());
        ((TextView) row.findViewById(R.id.tvHistoryKcal)).setText(item.getTotalKcal() + context.getString(R.string.settingsUnitKcal));
        int open = item.isOpen() ? View.VISIBLE : View.GONE;
        TextView foods = (TextView) row.findViewById(R.id.tvHistoryFoods);
        foods.setText(item.getFoodName());
        foods.setVisibility(open);
        View save = row.findViewById(R.id.btnHistorySave);
        save.setVisibility(open);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FoodAddAdviceActivity) context).onClickSave(position);
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListItemListener == null) return;
                if (item.isOpen()) selectListItemListener.onSelectItem("close");
                else selectListItemListener.onSelectItem(position);
            }
        });
        return row;
    }
}
