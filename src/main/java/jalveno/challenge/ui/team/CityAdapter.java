/*
 * Adapts an array of city names to list rows, each showing the name and a check icon. The icon
 * appears only on rows whose name equals the selected city, and setSelectedCity changes that name
 * and redraws the list.
 */
package jalveno.challenge.ui.team;

import jalveno.challenge.R;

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
    public View getView(int position, View v, ViewGroup parent) {
        Context mContext = parent.getContext();
        // Reuses a recycled row when one is given and inflates a new row only when none is passed
        // in.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.layout_bodykeychallengeapp_challenge_ui_province_city_item, parent, false);
        }

        TextView tvProvince = (TextView)v.findViewById(R.id.tvProvince);
        tvProvince.setText(mList[position]);

        ImageView imgCheck = (ImageView)v.findViewById(R.id.imgCheck);
        // Visibility is set in both branches because a recycled row may still show the icon from
        // its last position. If names repeat, every matching row is checked.
        if (mList[position].equals(mSelectedCity)) {
            imgCheck.setVisibility(View.VISIBLE);
        } else {
            imgCheck.setVisibility(View.GONE);
        }

        return v;
    }

    public void setSelectedCity(String city) {
        mSelectedCity = city;
        notifyDataSetChanged();
    }
}
