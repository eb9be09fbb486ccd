/*
 * The constructor builds four child views in code, from left to right: a minus button, the count
 * text, the unit text and a plus button. Both buttons go through change, which clamps the value
 * with setCurrent and notifies the listener only when the value really moved. Callers use
 * setCurrent directly, and it never notifies, so setting the value from code causes no callback.
 */
package jalveno.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number of servings with its unit: "-" and "+" buttons around the number (mText) and the unit
 * name. Counts from 1 to 99; every change is told to the OnChangedListener.
 */
public class ItemFoodPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(ItemFoodPicker picker, int oldVal, int newVal);
    }

    private static final int MIN = 1;
    private static final int MAX = 99;

    /**
     * Public, so callers can style or read the count text directly; the class keeps it showing
     * mCurrent.
     */
    public final TextView mText;
    private final TextView mUnit;
    /**
     * Starts at MIN, so a new picker shows 1.
     */
    private int mCurrent = MIN;
    private int mUnitIndex;
    private OnChangedListener mListener;

    public ItemFoodPicker(Context context) {
        this(context, null);
    }

    public ItemFoodPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        // setMinWidth takes pixels, so this is 48 px; it keeps the number column from shrinking
        // around a single digit.
        mText.setMinWidth(48);
        mUnit = new TextView(context);
        Button plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(mText);
        addView(mUnit);
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(mCurrent - 1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(mCurrent + 1);
            }
        });
        mText.setText(String.valueOf(mCurrent));
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setCurrent(int current) {
        // Clamps into 1..99: 150 becomes 99, and 0 or -5 become 1.
        mCurrent = Math.max(MIN, Math.min(MAX, current));
        mText.setText(String.valueOf(mCurrent));
    }

    public int getCurrent() {
        return mCurrent;
    }

    /** The unit shown after the number and its index among the units offered. */
    public void setUnit(String unit, int index) {
        mUnit.setText(unit);
        mUnitIndex = index;
    }

    public CharSequence getUnit() {
        return mUnit.getText();
    }

    private void change(int current) {
        int old = mCurrent;
        setCurrent(current);
        // At either edge the clamp leaves the value as it was (pressing minus at 1 still gives 1),
        // so old equals mCurrent and no change is reported.
        if (mListener != null && old != mCurrent) mListener.onChanged(this, old, mCurrent);
    }
}
