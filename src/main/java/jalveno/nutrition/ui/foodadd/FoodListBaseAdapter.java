/*
 * Binds one meal's FoodItemDetails to item_food_list rows: name, amount and energy, with the name
 * bold when newType is "y". Each row's delete icon is shown and calls checkFoodDelete on
 * foodAddListFragment with the food's serial number, code and position. The energy text passes
 * through UnitEnergy.convertEnergy after it is set.
 */
package jalveno.nutrition.ui.foodadd;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jalveno.base.common.UnitEnergy;
import jalveno.bodykey.R;

/**
 * The foods of one meal: name, amount and energy; the food just saved (new type "y") in bold. A
 * row's delete button asks the list fragment to delete the food.
 */
public class FoodListBaseAdapter extends BaseAdapter {
    /**
     * Set by the owner; while it is null, delete taps do nothing.
     */
    public FoodAddListFragment foodAddListFragment;
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<FoodItemDetails> items;

    public FoodListBaseAdapter(Context context, ArrayList<FoodItemDetails> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list is never null-checked, so it must be non-null.
        return items.size();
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
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_food_list, parent, false);
        final FoodItemDetails item = items.get(position);
        View delete = row.findViewById(R.id.ivFoodDelete);
        // Made visible on every bind. FoodAdapter uses the same layout but never touches this
        // icon.
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own item and position are captured at bind time.
                if (foodAddListFragment != null) foodAddListFragment.checkFoodDelete(item.getFoodSN(), item.getFoodCode(), position);
            }
        });
        TextView name = (TextView) row.findViewById(R.id.tvFoodName);
        name.setText(item.getFoodName());
        // The typeface is set in both cases so a recycled row does not stay bold.
        name.setTypeface(null, "y".equals(item.getNewType()) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.tvFoodQuan)).setText(item.getFoodQuan());
        TextView kcal = (TextView) row.findViewById(R.id.tvFoodKcal);
        kcal.setText(item.getFoodKcal() + context.getString(R.string.settingsUnitKcal));
        // Runs after the text is set, so the converter sees the full energy string with its unit.
        UnitEnergy.convertEnergy(context, kcal);
        return row;
    }
}
