/*
 * RecyclerView adapter with one row per measurement record, showing date, device label and weight.
 * A final footer row holds two editable fields for a hand-entered weight and PBF. The single
 * selection lives in mSelectedInBody, where a value equal to the list size means the footer. Each
 * click handler sets that index, rewrites every record's IsSelected flag to match, and calls
 * notifyDataSetChanged to redraw all rows. TextWatchers copy the footer's text into
 * mSelectedInBodyWT and mSelectedInBodyPBF. The activity seeds this state before attaching the
 * adapter and reads it back through the three getters.
 */
package com.bravimex.accl.bodykey.ui.my_member_body_photo_sharing;

import jalveno.bodykey.R;
import jalveno.inbody.main.InBodyActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.my_member_report.InBodyDataVO;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BodyPhotoSharingSelectInBodyAdapter extends RecyclerView.Adapter {
    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOTER = 2;

    private Context mContext;
    /**
     * sdfParse reads raw Datetime values in yyyyMMddHHmmss form; sdfFormat re-renders them with a
     * pattern taken from a string resource.
     */
    private SimpleDateFormat sdfParse;
    private SimpleDateFormat sdfFormat;
    private DecimalFormat df;

    private LayoutInflater mInflater;

    private ArrayList<InBodyDataVO> mListData;
    /**
     * -1 means none, 0 to size-1 means a record, and size means the footer.
     */
    private int mSelectedInBody;
    private String mSelectedInBodyWT;
    private String mSelectedInBodyPBF;

    @SuppressLint("SimpleDateFormat")
    public BodyPhotoSharingSelectInBodyAdapter(Context context, ArrayList<InBodyDataVO> data) {
        mContext = context;
        mListData = data;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sdfParse = new SimpleDateFormat("yyyyMMddHHmmss");
        sdfFormat = new SimpleDateFormat(mContext.getString(R.string.settingsNewFormatDatetimes));
        // Always one decimal place, with no leading zero: 72.46 becomes "72.5" and 0.5 becomes
        // ".5".
        df = new DecimalFormat("#.0");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view;

        if (viewType == TYPE_FOOTER) {
            view = mInflater.inflate(com.bravimex.accl.bodykey2019.R.layout.act_body_photo_sharing_select_inbody_footer, parent, false);
            vh = new FooterViewHolder(view);

        } else {
            view = mInflater.inflate(com.bravimex.accl.bodykey2019.R.layout.act_body_photo_sharing_select_inbody_item, parent, false);
            vh = new ViewHolder(view);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder fvh = (FooterViewHolder)holder;
            // The footer's check mark comes from the index and not from a flag, because the
            // IsSelected flags exist only on records.
            fvh.imgSelectedInBody.setSelected(mSelectedInBody == mListData.size());
            String wt = mSelectedInBodyWT == null ? "" : mSelectedInBodyWT;
            String pbf = mSelectedInBodyPBF == null ? "" : mSelectedInBodyPBF;
            // Text is written only when it differs from what the field already holds. A rebind,
            // such as the one the focus listener triggers, then leaves the user's text and cursor
            // alone and does not re-fire the TextWatcher.
            if (!wt.contentEquals(fvh.etWeight.getText())) fvh.etWeight.setText(wt);
            if (!pbf.contentEquals(fvh.etPBF.getText())) fvh.etPBF.setText(pbf);

        } else {
            InBodyDataVO item = mListData.get(position);
            ViewHolder vh = (ViewHolder)holder;

            if (item != null) {
                vh.imgSelectedInBody.setSelected(item.IsSelected);

                try {
                    // A value that is not in yyyyMMddHHmmss form, or is null, fails to parse and
                    // is shown raw.
                    vh.tvDatetimes.setText(sdfFormat.format(sdfParse.parse(item.Datetime)));
                } catch (Exception e) {
                    e.printStackTrace();
                    vh.tvDatetimes.setText(item.Datetime);
                }

                try {
                    String equip = item.EQUIP;

                    // Maps device codes to labels. WATCH, BAND, and H20 or H20B get fixed labels,
                    // ETC gets an empty label, and any other code gets a fixed prefix, then a
                    // space, then the code.
                    if ("WATCH".equals(item.EQUIP)) { equip = "InBodyWATCH";
                    } else if ("BAND".equals(item.EQUIP)) { equip = "InBodyBAND";
                    } else if ("H20B".equals(item.EQUIP) || "H20".equals(item.EQUIP)) { equip = "InBodyDial";
                    } else if ("ETC".equals(item.EQUIP)) { equip = "";
                    } else { equip = "InBody " + item.EQUIP; }

                    vh.tvEquip.setText(equip);
                } catch (Exception e) {
                    e.printStackTrace();
                    vh.tvEquip.setText(item.EQUIP);
                }

                try {
                    // Weight is parsed and shown with one decimal, so "65.27" becomes "65.3kg"
                    // after the label. Non-numeric or null WT makes parseDouble throw, and the raw
                    // text is shown instead.
                    String weight = mContext.getString(jalveno.base.R.string.homeWT) + " " + df.format(Double.parseDouble(item.WT)) + "kg";
                    vh.tvWeight.setText(weight);
                } catch (Exception e) {
                    e.printStackTrace();
                    String weight = mContext.getString(jalveno.base.R.string.homeWT) + " " + item.WT + "kg";
                    vh.tvWeight.setText(weight);
                }

            }
        }
    }

    /**
     * With an empty list the count is 1, so the manual-input row always appears.
     */
    @Override
    public int getItemCount() {
        // last item for edit text
        return mListData.size() + 1;
    }

    /**
     * Footer row with the manual-entry check mark and the weight and PBF fields.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgSelectedInBody;
        public EditText etWeight;
        public EditText etPBF;

        public FooterViewHolder(View view) {
            super(view);
            View.OnClickListener onClickListener = v -> {
                // The loop compares each i with size, which i never reaches, so every record flag
                // becomes false and only the footer stays selected.
                mSelectedInBody = mListData.size();

                for(int i=0; i<mListData.size(); i++){
                    mListData.get(i).IsSelected = i == mSelectedInBody;
                }
                notifyDataSetChanged();
            };

            imgSelectedInBody = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.imgSelectedInBody);
            imgSelectedInBody.setOnClickListener(onClickListener);

            etWeight = (EditText) view.findViewById(R.id.etWeight);
            etPBF = (EditText) view.findViewById(R.id.etPBF);

            // Acts only when a field gains focus while the footer is not yet selected. It then
            // selects the footer, redraws, and asks for focus again on the same field after the
            // redraw.
            View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
                if(hasFocus && mSelectedInBody != mListData.size()){
                    mSelectedInBody = mListData.size();
                    for(int i=0; i<mListData.size(); i++){
                        mListData.get(i).IsSelected = i == mSelectedInBody;
                    }
                    notifyDataSetChanged();
                    v.requestFocus();
                }
            };

            etWeight.setOnFocusChangeListener(onFocusChangeListener);
            etPBF.setOnFocusChangeListener(onFocusChangeListener);


            etWeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Each keystroke stores the field's full text. getSelectedWeight returns this
                    // text whenever the footer is selected. Typing alone does not change the
                    // selection.
                    mSelectedInBodyWT = etWeight.getText().toString();
                }
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable charSequence) {}
            });

            etPBF.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    mSelectedInBodyPBF = etPBF.getText().toString();
                }
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
                @Override
                public void afterTextChanged(Editable charSequence) {}
            });


            // A tap anywhere on the footer row selects it, as the check mark does.
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * Row for one measurement record.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgSelectedInBody;
        public TextView tvDatetimes;
        public TextView tvEquip;
        public TextView tvWeight;


        public ViewHolder(View view) {
            super(view);

            imgSelectedInBody = (ImageView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.imgSelectedInBody);
            // Makes this record the only selected one, as the row click handler below does.
            imgSelectedInBody.setOnClickListener(v -> {
                mSelectedInBody = getAdapterPosition();

                for(int i=0; i<mListData.size(); i++){
                    mListData.get(i).IsSelected = i == mSelectedInBody;
                }
                notifyDataSetChanged();
            });

            tvDatetimes = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvDatetimes);
            tvEquip = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvEquip);
            tvWeight = (TextView) view.findViewById(com.bravimex.accl.bodykey2019.R.id.tvWeight);
            // A tap on the weight opens the detail screen for this record's Datetime and does not
            // change the selection. It ignores taps while the row has no adapter position.
            tvWeight.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;

                Intent intent = new Intent(mContext, InBodyActivity.class);
                intent.putExtra("Datetimes", mListData.get(position).Datetime);
                intent.putExtra("From", "MemberInBodyFragment");
                mContext.startActivity(intent);
            });

            view.setOnClickListener(v -> {
                mSelectedInBody = getAdapterPosition();

                for(int i=0; i<mListData.size(); i++){
                    mListData.get(i).IsSelected = i == mSelectedInBody;
                }
                notifyDataSetChanged();
            });

        }
    }

    /**
     * Replaces the list without notifying the RecyclerView and without checking mSelectedInBody
     * against the new size. The caller must refresh the view and keep the index in range.
     */
    public void updateData(ArrayList<InBodyDataVO> data) {
        mListData = data;
    }


    /**
     * The values appear in the footer fields at its next bind.
     */
    public void setManualInputData(String wt, String pbf) {
        mSelectedInBodyWT = wt;
        mSelectedInBodyPBF = pbf;
    }

    /**
     * Only stores the index. IsSelected flags and the redraw are left to the caller; the activity
     * sets the flags itself beforehand.
     */
    public void setSelectedData(int selectedData) {
        mSelectedInBody = selectedData;
    }

    public int getSelectedData() {
        return mSelectedInBody;
    }

    /**
     * -1 gives "", a record index gives that record's WT, and size gives the typed text, which
     * stays null if never set or typed. For example, with three records, index 3 returns the
     * footer text.
     */
    public String getSelectedWeight() {
        if(mSelectedInBody == -1)
            return "";
        else {
            if(mSelectedInBody != mListData.size()) {
                return mListData.get(mSelectedInBody).WT;
            } else {
                return mSelectedInBodyWT;
            }
        }
    }

    /**
     * Same rules as getSelectedWeight, using each record's Pbf field and the typed PBF.
     */
    public String getSelectedPBF() {
        if(mSelectedInBody == -1)
            return "";
        else {
            if(mSelectedInBody != mListData.size()) {
                return mListData.get(mSelectedInBody).Pbf;
            } else {
                return mSelectedInBodyPBF;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The extra position just past the last record is the footer.
        if (position == mListData.size())
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
