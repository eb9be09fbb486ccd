/*
 * The constructor builds a minus button, a value text that stretches, and a plus button. The
 * buttons call changeCurrent with mCurrent moved by mInterval. changeCurrent clamps the result
 * into mStart..mEnd, redraws, and notifies only on a real change. updateView chooses what to show:
 * with an eating unit set and a value of 1 to 400, it shows a precomputed quarter label and the
 * unit; otherwise it shows the plain number followed by mUnitStr. setCurrent, setRange and setUnit
 * clamp and redraw but never notify.
 */
package jalveno.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number picker: a minus button, the value and a plus button. The value moves by the interval
 * and stays within the range. With a unit it shows the value with the unit; for an eating unit
 * (setUnit with a factor) the value counts quarters and shows as 1/4, 1/2, 3/4, 1, 1 1/4 ...
 */
public class ItemPicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(ItemPicker picker, int oldVal, int newVal);
    }

    public TextView mText;
    private final Button mMinus;
    private final Button mPlus;
    /**
     * Starts at 0 and is clamped into mStart..mEnd by every setter that changes it or the bounds.
     */
    private int mCurrent;
    private int mStart = 0;
    private int mEnd = 100000;
    private int mInterval = 1;
    private String mUnitStr = "";
    private CharSequence mUnit = "";
    /**
     * Entry i is the quarter label for value i + 1, so only values 1 to 400 (up to 100 whole
     * units) have a label.
     */
    private String[] mDisplayedValues;
    private OnChangedListener mListener;

    public ItemPicker(Context context) {
        this(context, null);
    }

    public ItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mMinus = new Button(context);
        mMinus.setText("-");
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setTextColor(Color.BLACK);
        mPlus = new Button(context);
        mPlus.setText("+");
        addView(mMinus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the value text take all the space left between the two
        // buttons.
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrent(mCurrent - mInterval);
            }
        });
        mPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCurrent(mCurrent + mInterval);
            }
        });
        mDisplayedValues = new String[400];
        for (int i = 0; i < mDisplayedValues.length; i++)
            mDisplayedValues[i] = quarters(i + 1);
        updateView();
    }

    /**
     * Turns a count of quarters into a label: n = 5 gives whole 1 and part 1/4, so "1 1/4"; n = 4
     * gives "1"; n = 3 gives "3/4".
     */
    private static String quarters(int n) {
        int whole = n / 4;
        String[] parts = {"", "1/4", "1/2", "3/4"};
        String part = parts[n % 4];
        // Below one whole unit only the fraction shows, so n = 2 gives "1/2" rather than "0 1/2".
        if (whole == 0) return part;
        return part.isEmpty() ? String.valueOf(whole) : whole + " " + part;
    }

    private void changeCurrent(int value) {
        int old = mCurrent;
        // Clamps before comparing, so pressing plus at mEnd leaves mCurrent unchanged and reports
        // nothing.
        mCurrent = Math.max(mStart, Math.min(mEnd, value));
        updateView();
        if (mListener != null && old != mCurrent)
            mListener.onChanged(this, old, mCurrent);
    }

    private void updateView() {
        // The bounds check protects the array index: a value of 0 or above 400 falls back to the
        // plain number even when a unit is set.
        if (mUnit.length() > 0 && mCurrent >= 1 && mCurrent <= mDisplayedValues.length)
            mText.setText(mDisplayedValues[mCurrent - 1] + " " + mUnit);
        else
            mText.setText(mCurrent + mUnitStr);
    }

    public void setCurrent(int current) {
        mCurrent = Math.max(mStart, Math.min(mEnd, current));
        updateView();
    }

    public int getCurrent() {
        return mCurrent;
    }

    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
        // Re-clamps the current value into the new bounds; with range 10..20, a current value of 5
        // moves to 10.
        setCurrent(mCurrent);
    }

    public void setInterval(int interval) {
        // An interval of 0 or below becomes 1, so each button press moves the value by at least
        // one step.
        mInterval = Math.max(1, interval);
    }

    public int getInterval() {
        return mInterval;
    }

    /** An eating unit (a cup, a bowl ...): the value then counts quarters of it, from 1/4 on. */
    public void setUnit(CharSequence unit, int factor) {
        mUnit = unit == null ? "" : unit;
        // Raises the floor to 1 because quarter labels start at 1/4, and 0 has no label.
        if (mUnit.length() > 0 && mStart < 1)
            mStart = 1;
        // Re-clamps so the current value respects the start that may just have been raised.
        setCurrent(mCurrent);
    }

    public CharSequence getUnit() {
        return mUnit;
    }

    /** The unit written after a plain value, e.g. "g". */
    public void setUnitStr(String unitStr) {
        mUnitStr = unitStr == null ? "" : unitStr;
        updateView();
    }

    public String getmUnitStr() {
        return mUnitStr;
    }

    public String[] getmDisplayedValues() {
        // Returns the array itself, so changes the caller makes show up in later redraws.
        return mDisplayedValues;
    }

    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    public void setOnClickTextListener(OnClickListener listener) {
        mText.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling or disabling the container does not reach its children, so each child is
        // switched as well.
        mMinus.setEnabled(enabled);
        mPlus.setEnabled(enabled);
        mText.setEnabled(enabled);
    }
}
