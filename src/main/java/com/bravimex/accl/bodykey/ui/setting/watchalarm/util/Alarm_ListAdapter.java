/*
 * Binds each Alarm_Item_Dao of the list it was given to one row of the layout passed in, and hands
 * taps back to the owner by list position. The list is held, not copied, so the owner changes that
 * same list and then notifies the adapter.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jalveno.base.listener.SelectListItemListener2;
import jalveno.bodykey.R;

/**
 * The rows of the watch time alarm list: the time, the days and the interval. A tap on the row
 * opens it, the switch turns it on or off, the delete button removes it.
 */
public class Alarm_ListAdapter extends RecyclerView.Adapter<Alarm_ListAdapter.Holder> {
    /**
     * Set by the owner after construction; while it is null, every tap is ignored. A row tap calls
     * onSelectItem(int), the switch calls onSelectItem2(int), and delete calls
     * onSelectItem(String) with the position as text.
     */
    public SelectListItemListener2 mSelectListItemListener;

    private final Context mContext;
    private final int mLayout;
    private final ArrayList<Alarm_Item_Dao> mData;

    public Alarm_ListAdapter(Context context, int layout, ArrayList<Alarm_Item_Dao> data) {
        mContext = context;
        mLayout = layout;
        mData = data;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView days;
        final ImageView onOff;
        final View delete;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_alarm_time);
            days = view.findViewById(R.id.tv_alarm_days);
            onOff = view.findViewById(R.id.iv_alarm_onoff);
            delete = view.findViewById(R.id.btn_alarm_delete);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(mLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Alarm_Item_Dao dao = mData.get(position);
        // time holds minutes since midnight, so "570" becomes 09:30; text that is not a number
        // shows as 00:00.
        int minutes = parse(dao.time);
        holder.time.setText(String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60));
        // Day names come from the watch_alarm_days array, indexed like days, and the set days are
        // joined by single spaces; Monday and Friday give the second and sixth names.
        String[] names = mContext.getResources().getStringArray(R.array.watch_alarm_days);
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < dao.days.length; i++) {
            if (dao.days[i])
                days.append(days.length() > 0 ? " " : "").append(names[i]);
        }
        holder.days.setText(days.toString());
        // The switch image shows on or off through its selected state.
        holder.onOff.setSelected(dao.isEnabled);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a row that has moved since binding reports
                // where it is now.
                if (mSelectListItemListener != null)
                    mSelectListItemListener.onSelectItem(holder.getAdapterPosition());
            }
        });
        holder.onOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListItemListener != null)
                    mSelectListItemListener.onSelectItem2(holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListItemListener != null)
                    mSelectListItemListener.onSelectItem(String.valueOf(holder.getAdapterPosition()));
            }
        });
    }

    /**
     * A null or non-numeric value gives 0 instead of throwing.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
