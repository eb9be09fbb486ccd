/*
 * Chart marker for the day's highest and lowest heart rate, which shows a label and colours it by
 * the day's heart rate zones. The label comes from the entry's attached text, and the colour comes
 * from the thresholds in the HeartBeatModel data passed in.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.bravimex.accl.bodykey.ui.cardiofit.vo.HeartBeatModel;
import com.bravimex.accl.bodykey2019.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The label over the highest and lowest heart rate of the day. The entry's data holds "MAX/value"
 * or "MIN/value"; the value is coloured by the day's heart rate zones.
 */
public class CustomMarkerView extends MarkerView {
    private final TextView tvContent;
    private final HeartBeatModel.Data mDao;

    public CustomMarkerView(Context context, int layoutResource, HeartBeatModel.Data dao) {
        super(context, layoutResource);
        mDao = dao;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String text = e.getData() instanceof String ? (String) e.getData() : "";
        String[] parts = text.split("/");
        // "MAX/72.4" gives "MAX 72"; an entry without a "/" part shows only the rounded y value.
        String label = parts.length > 1 ? parts[0] + " " + Math.round(Float.parseFloat(parts[1])) : String.valueOf(Math.round(e.getY()));
        tvContent.setText(label);
        tvContent.setTextColor(zoneColor(e.getY()));
        super.refreshContent(e, highlight);
    }

    /**
     * Checks zones from the highest down: with P90 170, P70 140 and P50 110, 150 bpm is orange and
     * 100 bpm falls to grey. A missing or non-numeric threshold ends the checks with the grey
     * colour.
     */
    private int zoneColor(float bpm) {
        try {
            if (mDao != null && bpm >= Float.parseFloat(mDao.HeartBeatP90Bpm)) return Color.parseColor("#ee0000");
            if (mDao != null && bpm >= Float.parseFloat(mDao.HeartBeatP70Bpm)) return Color.parseColor("#ff9500");
            if (mDao != null && bpm >= Float.parseFloat(mDao.HeartBeatP50Bpm)) return Color.parseColor("#dee226");
        } catch (NumberFormatException | NullPointerException ex) {
            // zones not given: plain colour
        }
        return Color.parseColor("#555555");
    }
}
