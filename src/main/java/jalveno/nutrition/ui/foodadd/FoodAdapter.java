/*
 * Binds a list of Food objects to item_food_list rows. Each row shows the name, plus the unit and
 * energy when the food has a non-empty unit; otherwise those two fields are blank.
 */
package jalveno.nutrition.ui.foodadd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalveno.base.interfaces.Food;
import jalveno.bodykey.R;

/**
 * The food search result list: each food's name and the energy of one serving. Rows without a
 * unit (the skip and simple-input rows) show the name only.
 */
public class FoodAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<Food> foods;
    private final String search;

    public FoodAdapter(Context context, ArrayList<Food> foods, String search) {
        this.inflater = LayoutInflater.from(context);
        this.foods = foods;
        this.search = search;
    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return foods == null ? 0 : foods.size();
    }

    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. All three text fields are set on every bind, so no text from
        // an earlier food is left behind.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_food_list, parent, false);
        Food food = foods.get(position);
        ((TextView) row.findViewById(R.id.tvFoodName)).setText(food.getFoodName());
        // A null or empty unit blanks both unit and energy. The int cast drops any fraction, e.g.
        // 152.8 would show as 152.
        boolean serving = food.getUnit() != null && !food.getUnit().isEmpty();
        ((TextView) row.findViewById(R.id.tvFoodQuan)).setText(serving ? food.getUnit() : "");
        ((TextView) row.findViewById(R.id.tvFoodKcal)).setText(serving ? String.valueOf((int) food.getKcal()) : "");
        return row;
    }
}
