/*
 * Builds one labelled bar-graph row for a body-composition measure and appends it to a container
 * in the hosting activity. The constructor uses kind (0 to 6) to pick a title and a min, max and
 * end value from one of seven per-instance twelve-point scales. It then formats the measured value
 * into the header and places a ClsBarGraphStandard drawing in the row. The BMI scale is first
 * patched with the caller's limits, and getPBFXRange fills the percent-fat scale from sex and
 * height, both before the kind is read.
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

public class ClsBarGraphLange {

    private LinearLayout llInBodyMainMainGraphItem;
    private LinearLayout llInBodyMainMainGraphItemContents;

    /**
     * For every kind, index 2 of its scale becomes minX, index 4 maxX and index 11, the last,
     * midX. PBFXRange holds zeros until getPBFXRange fills it.
     */
    double[] wtXRange = new double[]{55.0,70.0,85.0,100.0,115.0,130.0,145.0,160.0,175.0,190.0,205.0,220.0};
    double[] smmXRange = new double[]{70.0,80.0,90.0,100.0,110.0,120.0,130.0,140.0,150.0,160.0,170.0,180.0};
    double[] BFMXRange = new double[]{40.0,60.0,80.0,100.0,160.0,220.0,280.0,340.0,400.0,460.0,520.0,580.0};
    double[] PBFXRange = new double[12];
    double[] edmeaXRange = new double[]{0.32,0.34,0.36,0.38,0.39,0.4,0.41,0.42,0.43,0.44,0.45,0.46};
    double[] legXRange = new double[]{70.0,80.0,90.0,100.0,110.0,120.0,130.0,140.0,150.0,160.0,170.0,180.0};
    double[] bmiRange = new double[]{10.0,15.0,18.5,21.0,23.0,30.0,35.0,40.0,45.0,50.0,55.0,60.0};

    /**
     * context must be an Activity, since it is cast to one for inflating and for finding
     * contentsId. sex and unit must be non-null because equals is called on them. The layout is
     * inflated without a parent, which the lint suppression covers, and is attached to the
     * container at the end.
     */
    @SuppressLint("InflateParams")
    public ClsBarGraphLange(Context context, int width, int contentsId, double sliderPoint, double range2point, String straightLine, String unit, int kind, String sex, Boolean altValue, String seg_lean, String seg_fat, double min_bmi, double max_bmi, float height){
        // The graph takes 65% of the width at a 4.2:1 aspect, truncating each step: a width of
        // 1080 gives 1080 - 378 = 702 wide and (int)(702 / 4.2) = 167 high.
        int graphWidth = width - (int)(width*0.35);
        int graphHeight = (int)(graphWidth/4.2);

        // The kind 6 branch reads these same two slots as minX and maxX, so the caller's limits
        // must be written before it runs.
        bmiRange[2] = min_bmi;
        bmiRange[4] = max_bmi;

        // This must run before the kind branch, because PBFXRange reads as zeros until it is
        // filled here.
        getPBFXRange(bmiRange[2], bmiRange[4], sex, height);

        // A kind outside 0 to 6 matches no branch, so the title stays empty and minX, maxX and
        // midX stay 0.
        String title = "";
        double minX = 0;
        double maxX = 0;
        double midX = 0;
        boolean isPercent = false;

        //Weight
        if(kind == 0) {
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_weight);
            minX = wtXRange[2];
            maxX = wtXRange[4];
            midX = wtXRange[11];
            isPercent = false;
        }
        //SMM
        else if(kind == 1){
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_muscle_mass);
            minX = smmXRange[2];
            maxX = smmXRange[4];

            midX = smmXRange[11];
            isPercent = false;
        }
        //BFM
        else if(kind == 2){
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_fat_mass);
            minX = BFMXRange[2];
            maxX = BFMXRange[4];
            midX = BFMXRange[11];
            isPercent = false;
        }
        //PBF
        else if(kind == 3){
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_pbf);
            // With a sex of "M" and a height of 18 or more, the offset is 0, so this gives minX
            // 10, maxX 20 and midX 55.
            minX = PBFXRange[2];
            maxX = PBFXRange[4];
            CommonFc.log("pbfmin: " + minX + " pbfmax: " + maxX);
            midX = PBFXRange[11];
            isPercent = true;
        }
        //Edema
        else if(kind == 4){
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_edma);
            minX = edmeaXRange[2];
            maxX = edmeaXRange[4];
            midX = edmeaXRange[11];
            isPercent = false;
        }
        //Leg
        else if(kind == 5){
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_inll);
            minX = legXRange[2];
            maxX = legXRange[4];
            midX = legXRange[11];
            isPercent = false;
        }
        //BMI
        else if(kind == 6){
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_bmi);
            minX = bmiRange[2];
            maxX = bmiRange[4];
            midX = bmiRange[11];
            isPercent = false;

        }

        // The value goes through text so the kg-to-lb conversion can replace it when unit is "lb".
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

        // Only a positive value is formatted and may turn red. Zero or negative shows a fixed
        // "0.0" in the default color, still followed by the unit.
        if(sliderPoint > 0) {

            if(altValue){
                tvInBodyMainGraphItemMainValue.setTextColor(context.getResources().getColor(R.color.inbody_red));
            }

            // straightLine is the format pattern for the parsed value. Replacing commas with dots
            // makes comma-decimal locales still show a dot.
            tvInBodyMainGraphItemMainValue.setText(String.format(straightLine, Util.strToDouble(val)).replace(',', '.'));
            tvInBodyMainGraphItemMainValueUnit.setText(unit);
        } else {
            tvInBodyMainGraphItemMainValue.setText("0.0");
            tvInBodyMainGraphItemMainValueUnit.setText(unit);
        }

        // contentsId must name a LinearLayout in the activity's current layout for the final
        // addView.
        LinearLayout llContents = (LinearLayout)activity.findViewById(contentsId);

        llInBodyMainMainGraphItem = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItem);
        llInBodyMainMainGraphItemContents = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItemContents);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(graphWidth, graphHeight);

        // Weight, muscle, fat mass and leg graphs are positioned by range2point. Edema, PBF, BMI
        // and any other kind use sliderPoint, and only edema passes true as the last flag.
        if(kind == 0 || kind == 1 || kind == 2 || kind == 5) {
            llInBodyMainMainGraphItemContents.addView(new ClsBarGraphStandard(context, graphWidth, graphHeight, range2point, minX, maxX,  midX, seg_lean, seg_fat, isPercent, false), layoutParams);
        } else if(kind == 4){
            llInBodyMainMainGraphItemContents.addView(new ClsBarGraphStandard(context, graphWidth, graphHeight, sliderPoint, minX, maxX,  midX, seg_lean, seg_fat, isPercent, true), layoutParams);

        } else{
            llInBodyMainMainGraphItemContents.addView(new ClsBarGraphStandard(context, graphWidth, graphHeight, sliderPoint, minX, maxX,  midX, seg_lean, seg_fat, isPercent, false), layoutParams);

        }


        llContents.addView(llInBodyMainMainGraphItem);
    }

    /**
     * gender must be non-null, and any value other than "M" takes the other branches.
     */
    private void getPBFXRange(double minBMI, double maxBMI, String gender, float height){
        int bloodPosition = 16;

        // Below 18, "M" gives 17 under 5, 16 from 5 to under 5.6, and 15 from there up. Any other
        // gender gives 18 under 4, 17 under 5 and 16 under 9. It then gives 17 under 10 and rises
        // by one per unit to 22 under 15, with 23 from 15 to under 18.
        if(height < 18) {
            if (gender.equals("M")) {
                if (height < 5) {
                    bloodPosition = 17;
                } else if (!(height < 5.6)) {
                    bloodPosition = 15;
                }
            } else {
                if (height < 4) {
                    bloodPosition = 18;
                } else {
                    if (height < 5) {
                        bloodPosition = 17;
                    } else {
                        if (height < 9) {
                            // keeps the default position
                        } else {
                            if (height < 10) {
                                bloodPosition = 17;
                            } else {
                                if (height < 11) {
                                    bloodPosition = 18;
                                } else {
                                    if (height < 12) {
                                        bloodPosition = 19;
                                    } else {
                                        if (height < 13) {
                                            bloodPosition = 20;
                                        } else {
                                            if (height < 14) {
                                                bloodPosition = 21;
                                            } else {
                                                if (height < 15) {
                                                    bloodPosition = 22;
                                                } else {
                                                    bloodPosition = 23;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (gender.equals("M")) {
                bloodPosition = 15;
            } else {
                bloodPosition = 23;
            }
        }

        // steps of 5, shifted by the position offset from 15
        int tempPosition = 0;
        // Each entry is 5 * i + (bloodPosition - 15). For example, position 20 gives 5, 10, ...,
        // 60, so indices 2, 4 and 11 hold 15, 25 and 60.
        for(int i=0; i<12; i++){
            PBFXRange[i] = (double) tempPosition+(bloodPosition-15);
            tempPosition+=5;
        }
    }
}
