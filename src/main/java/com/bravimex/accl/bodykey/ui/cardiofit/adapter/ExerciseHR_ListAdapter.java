/*
 * Binds the day's exercise heart rate records to list rows with time range, minutes and average
 * bpm, and expands a row's detail with fat burn rate and a heart rate graph when the record is
 * open and has values. Both a tap on the row and a tap on delete are passed to one
 * SelectListItemListener: the row tap with the position as an int, the delete with the position as
 * a String, so the listener tells the two actions apart by argument type. The list is shared with
 * the caller and read at bind time, so changes to it show after the adapter is notified.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.cardiofit.CardioFitFragment_Page_A_View;
import com.bravimex.accl.bodykey.ui.cardiofit.ui.GradientGraph3;
import com.bravimex.accl.bodykey.ui.cardiofit.vo.ExerciseHeartRateVO;
import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

import jalveno.base.listener.SelectListItemListener;

/**
 * The day's exercise heart rate records: start and end time, minutes and average. A tap opens a
 * record (its heart rate curve and fat burn rate), the delete button removes it.
 */
public class ExerciseHR_ListAdapter extends RecyclerView.Adapter<ExerciseHR_ListAdapter.Holder> {
    /**
     * Set by the owner after construction; while it is null, taps do nothing.
     */
    public SelectListItemListener mSelectListItemListener;

    private final Context mContext;
    private final int mLayout;
    private final ArrayList<ExerciseHeartRateVO> mData;
    private final CardioFitFragment_Page_A_View mFragment;

    public ExerciseHR_ListAdapter(Context context, int layout, ArrayList<ExerciseHeartRateVO> data,
                                  CardioFitFragment_Page_A_View fragment) {
        mContext = context;
        mLayout = layout;
        mData = data;
        mFragment = fragment;
    }

    /**
     * Looks the row's views up once, when the row is created, so binding does no further lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView minute;
        final TextView avg;
        final View detail;
        final TextView fatburn;
        final GradientGraph3 graph;
        final View delete;

        Holder(View v) {
            super(v);
            time = v.findViewById(R.id.tv_ex_time);
            minute = v.findViewById(R.id.tv_ex_minute);
            avg = v.findViewById(R.id.tv_ex_avg);
            detail = v.findViewById(R.id.ll_ex_detail);
            fatburn = v.findViewById(R.id.tv_ex_fatburn);
            graph = v.findViewById(R.id.graph_ex_hr);
            delete = v.findViewById(R.id.btn_ex_delete);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(mLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder h, int position) {
        ExerciseHeartRateVO vo = mData.get(position);
        h.time.setText(vo.StartTime + " ~ " + vo.EndTime);
        h.minute.setText(vo.Minute + mContext.getString(R.string.cardio_minute_unit));
        h.avg.setText(vo.BPMAVG == null ? "-" : vo.BPMAVG + " bpm");
        // A record marked open but without heart rate values stays collapsed.
        boolean open = vo.isOpen && vo.HRValue != null;
        h.detail.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) {
            h.fatburn.setText(vo.FatburnRate == null ? "-" : vo.FatburnRate + "%");
            ArrayList<Float> values = new ArrayList<>();
            // A value that is not a number is drawn as 0 rather than dropped, so the points keep
            // their order and count.
            for (String s : vo.HRValue) {
                try {
                    values.add(Float.parseFloat(s));
                } catch (NumberFormatException e) {
                    values.add(0f);
                }
            }
            // A curve needs at least two points; with fewer the graph is made invisible but keeps
            // its space in the layout.
            if (values.size() > 1)
                h.graph.setData(values, null);
            h.graph.setVisibility(values.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            // Asks the fragment to scroll to this row each time an open row is bound.
            mFragment.moveScroll(position);
        }
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of being captured at bind, so it stays
                // correct after rows are inserted or removed.
                if (mSelectListItemListener != null)
                    mSelectListItemListener.onSelectItem(h.getAdapterPosition());
            }
        });
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectListItemListener != null)
                    mSelectListItemListener.onSelectItem(String.valueOf(h.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
