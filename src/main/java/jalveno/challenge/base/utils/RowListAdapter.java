package jalveno.challenge.base.utils;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over one list of rows, which setData replaces. Subclasses draw the rows.
 */
public abstract class RowListAdapter<T> extends BaseAdapter {
    protected ArrayList<T> mData;

    protected RowListAdapter(ArrayList<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    public void setData(ArrayList<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
