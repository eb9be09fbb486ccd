/*
 * Builds a labelled BMI bar-graph row and appends it to a container in the hosting activity. The
 * graph is drawn by ClsBarGraphStandardBMI from the whole bmiRange array and the measured value.
 * The constructor adjusts one point of the scale by sex, fills the header text, then attaches the
 * row last.
 */
package jalveno.inbody.main.ui.inbodymaingraphitem;

import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClsBarGraphLangeBMI {

    private LinearLayout llInBodyMainMainGraphItem;
    private LinearLayout llInBodyMainMainGraphItemContents;
    /**
     * This eleven-point scale is handed whole to the graph, and index 3 is replaced for females.
     */
    double[] bmiRange = new double[]{10.0,15.0,18.5,22.0,25.0,30.0,35.0,40.0,45.0,50.0,55.0};


    /**
     * context must be an Activity, and sex and unit must be non-null. The layout is inflated
     * without a parent and added to the contentsId container at the end.
     */
    @SuppressLint("InflateParams")
    public ClsBarGraphLangeBMI(Context context, int width, int contentsId, double sliderPoint, double range2point, String straightLine, String unit, int kind, String sex, Boolean altValue, String seg_lean, String seg_fat, double min_bmi, double max_bmi, float height){
        int graphWidth = width - (int)(width*0.35);
        int graphHeight = (int)(graphWidth/4.2);

        // The change lands in this instance's own array, so it affects only this graph.
        if(sex.equals("F"))
            bmiRange[3] = 21.5;

        String title = "";

        //BMI
        if(kind == 6){
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_bmi);
        }

        String val = sliderPoint+"";
        if(unit.equals("lb")){
            val = CommonFc.ConvertKgToLb(context, val);
        }

        Activity activity = (Activity) context;
        View child = activity.getLayoutInflater().inflate(R.layout.layout_inbodyapp_inbody_ui_inbodymaingraphitem, null);

        LinearLayout llInBodyMainGraphItemMainTitle = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItemMainTitle);
        TextView tvInBodyMainGraphItemMainTitle = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainTitle);
        TextView tvInBodyMainGraphItemMainValue = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainValue);
        TextView tvInBodyMainGraphItemMainValueUnit = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainValueUnit);

        tvInBodyMainGraphItemMainTitle.setText(title);
        tvInBodyMainGraphItemMainTitle.setSingleLine();

        // A positive value is formatted with straightLine and has its commas turned into dots.
        // Zero or negative shows "0.0" with the unit.
        if(sliderPoint > 0) {

            if(altValue){
                tvInBodyMainGraphItemMainValue.setTextColor(context.getResources().getColor(R.color.inbody_red));
            }

            tvInBodyMainGraphItemMainValue.setText(String.format(straightLine, Util.strToDouble(val)).replace(',', '.'));
            tvInBodyMainGraphItemMainValueUnit.setText(unit);
        } else {
            tvInBodyMainGraphItemMainValue.setText("0.0");
            tvInBodyMainGraphItemMainValueUnit.setText(unit);
        }

        LinearLayout llContents = (LinearLayout)activity.findViewById(contentsId);

        llInBodyMainMainGraphItem = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItem);
        llInBodyMainMainGraphItemContents = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItemContents);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(graphWidth, graphHeight);

        // The graph gets the raw sliderPoint, not the lb-converted text shown in the header.
        llInBodyMainMainGraphItemContents.addView(new ClsBarGraphStandardBMI(context, graphWidth, graphHeight, bmiRange, sliderPoint), layoutParams);

        llContents.addView(llInBodyMainMainGraphItem);
    }


}
