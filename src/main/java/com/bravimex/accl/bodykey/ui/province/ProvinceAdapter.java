package com.bravimex.accl.bodykey.ui.province;

import jalveno.bodykey.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** Shows one row per province name, in the same row layout as the cities, without a check mark. */
public class ProvinceAdapter extends BaseAdapter {
    private String[] mList;

    public ProvinceAdapter(String[] list) {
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
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_province_city_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvProvince)).setText(mList[position]);
        convertView.findViewById(R.id.imgCheck).setVisibility(View.GONE);
        return convertView;
    }
}
