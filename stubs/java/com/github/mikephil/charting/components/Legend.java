/*
 * Stand-in for the MPAndroidChart library, which is not served here: a small working replacement
 * with only the members that the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** The chart's legend: one line per data set label. */
public class Legend extends ComponentBase {
}
