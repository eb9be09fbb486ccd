/*
 * Binds the city names to the city list and draws a check mark on the row whose text equals the
 * one selected name. City calls setSelectedCity on a tap, which triggers a redraw of the visible
 * rows.
 */
package com.bravimex.accl.bodykey.ui.province;

import jalveno.bodykey.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CityAdapter extends BaseAdapter {
    private String[] mList;
    private String mSelectedCity = "";

    public CityAdapter(String[] list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.length;
    }

    @Override
    public Object getItem(int position) {
        return mList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        // Rows are inflated only when no recycled view is given; text and check visibility are set
        // on every call because a recycled row keeps its old state.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_province_city_item, parent, false);
        }
        TextView proviceTv = convertView.findViewById(R.id.tvProvince);
        proviceTv.setText(mList[position]);

        ImageView imgCheck = convertView.findViewById(R.id.imgCheck);
        // Matching is by text, so two rows with the same name would both show the check.
        if(mList[position].equals(mSelectedCity)) {
            imgCheck.setVisibility(View.VISIBLE);
        } else {
            imgCheck.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setSelectedCity(String selectedCity) {
        this.mSelectedCity = selectedCity;
        // Rebinds visible rows so the old check is hidden and the new one shown.
        notifyDataSetChanged();
    }
}
