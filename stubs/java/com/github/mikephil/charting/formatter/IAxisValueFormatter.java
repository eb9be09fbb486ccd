/*
 * Stand-in for the MPAndroidChart library, which is not served here: a small working replacement
 * with only the members that the app calls, written from its callers.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Makes an axis label from a value. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
