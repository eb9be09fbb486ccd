/*
 * Stand-in for the MPAndroidChart library, which is not served here: a small working replacement
 * with only the members that the app calls, written from its callers.
 */
package com.github.mikephil.charting.components;

/** A text drawn in the chart's corner. */
public class Description extends ComponentBase {
    private String mText = "";

    public void setText(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
