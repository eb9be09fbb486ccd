/*
 * Stand-in for the MPAndroidChart library, which is not served here: a small working replacement
 * with only the members that the app calls, written from its callers.
 */
package com.github.mikephil.charting.data;

/** One point: x, y and any object the caller hangs on it. */
public class Entry {
    private float mX;
    private float mY;
    private Object mData;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}
