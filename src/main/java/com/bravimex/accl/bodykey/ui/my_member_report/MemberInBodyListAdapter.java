/*
 * RecyclerView adapter that renders measurement rows (date, device label and weight) from a list
 * it shares with MemberInBodyFragment, and reports row taps and delete taps back as positions.
 * updateData only swaps the list reference, so the caller must notify the adapter afterwards, as
 * updateInBodyData does. Each field is formatted in its own try block, so a bad value falls back
 * to the raw string and the rest of the row still binds.
 */
package com.bravimex.accl.bodykey.ui.my_member_report;

import jalveno.base.listener.SelectListItemListener;
import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MemberInBodyListAdapter extends RecyclerView.Adapter {
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView btnDeleteInBody;
        public TextView tvDatetimes;
        public TextView tvEquip;
        public TextView tvWeight;

        public ViewHolder(View view) {
            super(view);
            btnDeleteInBody = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.btnDeleteInBody);
            tvDatetimes = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvDatetimes);
            tvEquip = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvEquip);
            tvWeight = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvWeight);

            // Row taps report the holder's current adapter position, which can be NO_POSITION; the
            // fragment checks for that.
            view.setOnClickListener(v -> {
                if (mSelectListItemListener != null) {
                    int pos = getAdapterPosition();
                    mSelectListItemListener.onSelectItem(pos);
                }
            });
        }
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<InBodyDataVO> mListData;

    private SelectListItemListener mDeleteInBodyListener;
    private SelectListItemListener mSelectListItemListener;

    private SimpleDateFormat sdfParse, sdfFormat;
    private DecimalFormat df;

    public void setOnItemClickListener(SelectListItemListener pSelectListItemLIstener) {
        this.mSelectListItemListener = pSelectListItemLIstener;
    }

    public void setOnDeleteInBodyListener(SelectListItemListener pDeleteInBodyListener) {
        this.mDeleteInBodyListener = pDeleteInBodyListener;
    }

    @SuppressLint("SimpleDateFormat")
    public MemberInBodyListAdapter(Context mContext, ArrayList<InBodyDataVO> dataList) {
        this.mContext = mContext;
        this.mListData = dataList;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // sdfParse reads the stored yyyyMMddHHmmss Datetime, and sdfFormat writes it with the
        // pattern from the settingsNewFormatDatetimes string resource.
        sdfParse = new SimpleDateFormat("yyyyMMddHHmmss");
        sdfFormat = new SimpleDateFormat(mContext.getString(R.string.settingsNewFormatDatetimes));
        // One decimal with optional integer digits: 72.46 gives "72.5" and 0.5 gives ".5".
        df = new DecimalFormat("#.0");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips binding a position past the end of a list that was replaced by a shorter one.
        if(position >= mListData.size())
            return;

        InBodyDataVO item = mListData.get(position);
        ViewHolder itemHolder = (ViewHolder) holder;
        if (item != null) {
            try
            {
                itemHolder.tvDatetimes.setText(sdfFormat.format(sdfParse.parse(item.Datetime)));
            } catch (Exception e)
            {
                e.printStackTrace();
                itemHolder.tvDatetimes.setText(item.Datetime);
            }

            try
            {
                String EQUIP = item.EQUIP;
                // Device codes map to display names: WATCH to InBodyWATCH, BAND to InBodyBAND,
                // H20B or H20 to InBodyDial, ETC to an empty label, and any other code gets a
                // prefix, so 270 becomes "InBody 270".
                if ("WATCH".equals(item.EQUIP))
                    EQUIP = "InBodyWATCH";
                else if ("BAND".equals(item.EQUIP)) {
                    EQUIP = "InBodyBAND";
                } else if ("H20B".equals(item.EQUIP) || "H20".equals(item.EQUIP)) {
                    EQUIP = "InBodyDial";
                } else if ("ETC".equals(item.EQUIP)) {
                    EQUIP = "";
                } else {
                    EQUIP = "InBody " + EQUIP;
                }

                itemHolder.tvEquip.setText(EQUIP);
            } catch (Exception e) {
                e.printStackTrace();
                itemHolder.tvEquip.setText(item.EQUIP);
            }

            try
            {
                // Label is the homeWT string, the formatted weight and "kg"; a WT that does not
                // parse is shown raw instead.
                String WTStr = mContext.getString(jalveno.base.R.string.homeWT)+" "+df.format(Double.parseDouble(item.WT))+"kg";
                itemHolder.tvWeight.setText(WTStr);
            } catch (Exception e)
            {
                e.printStackTrace();
                String WTStr = mContext.getString(jalveno.base.R.string.homeWT)+" "+item.WT+"kg";
                itemHolder.tvWeight.setText(WTStr);
            }

            // The delete button reports the position this row was bound at, and
            // mDeleteInBodyListener must be set before any row is tapped.
            itemHolder.btnDeleteInBody.setOnClickListener(v -> mDeleteInBodyListener.onSelectItem(position));
        }
    }

    public int getItemCount(){
        return this.mListData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(com.bravimex.accl.bodykey2019.R.layout.member_report_inbody_item, parent, false);

        return new ViewHolder(view);
    }

    public void updateData(ArrayList<InBodyDataVO> list) {
        this.mListData = list;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when rows above it are removed.
        return position;
    }
}
