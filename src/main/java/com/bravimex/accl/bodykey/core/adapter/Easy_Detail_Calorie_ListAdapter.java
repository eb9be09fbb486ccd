/*
 * RecyclerView adapter that lists each EasyTrainingVO as its ExeName and its ExeCalorie value
 * followed by a unit string resource. Every row uses the single layout given to the constructor.
 * ViewHolder finds the two text views once, and onBindViewHolder fills them per position.
 */
package com.bravimex.accl.bodykey.core.adapter;

import jalveno.base.R;
import jalveno.base.listener.SelectListItemListener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;

import java.util.ArrayList;

public class Easy_Detail_Calorie_ListAdapter extends RecyclerView.Adapter {

    private Context _context;
    private ArrayList<EasyTrainingVO> _list;
    private int _layout;
    private LayoutInflater _inflater;

    public SelectListItemListener mSelectListItemListener;

    /**
     * Leaves the list and inflater unset. getItemCount and onCreateViewHolder need the
     * three-argument constructor.
     */
    public Easy_Detail_Calorie_ListAdapter() {
    }

    public Easy_Detail_Calorie_ListAdapter(Context context, int layout, ArrayList<EasyTrainingVO> list) {
        _context = context;
        _list = list;
        _layout = layout;
        _inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = _inflater.inflate(_layout, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A position at or past the list size leaves the holder's text unchanged instead of
        // throwing.
        if (position >= _list.size()) return;

        final ViewHolder viewHolder = (ViewHolder) holder;
        EasyTrainingVO vo = _list.get(position);
        viewHolder.tv_movement.setText(vo.ExeName);
        // R here is jalveno.base.R, so the unit text comes from that module, while the view ids
        // come from the app's R.
        viewHolder.tv_calorie.setText(vo.ExeCalorie + " " + _context.getString(R.string.text_youngbodykey_easy_training_26));

    }

    @Override
    public int getItemCount() {
        return _list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_movement;
        public TextView tv_calorie;


        public ViewHolder(View itemView) {
            super(itemView);

            // These ids are taken from the app's own R, unlike the string resource used in
            // onBindViewHolder.
            this.tv_movement = (TextView) itemView.findViewById(com.bravimex.accl.bodykey2019.R.id.tv_movement);
            this.tv_calorie = (TextView) itemView.findViewById(com.bravimex.accl.bodykey2019.R.id.tv_calorie);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

}
