/*
 * Builds a labelled bar-graph row for a body-composition measure from the share layout and appends
 * it to a container in the hosting activity. It follows the same steps as the row builder that
 * takes height and BMI limits, with three differences. The percent-fat scale depends on sex alone,
 * the edema and leg kinds get literal titles, and the BMI bounds are fixed defaults unless seg_fat
 * is "81". The scales are per-instance arrays, so the BMI overwrite never reaches other instances.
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

public class ClsBarGraphLangeWithShare {

    private LinearLayout llInBodyMainMainGraphItem;
    private LinearLayout llInBodyMainMainGraphItemContents;

    /**
     * Index 2 of each scale becomes minX, index 4 maxX and the last index midX. PBFXRange stays
     * zero until getPBFXRange fills it.
     */
    double[] wtXRange = new double[]{55.0,70.0,85.0,100.0,115.0,130.0,145.0,160.0,175.0,190.0,205.0,220.0};
    double[] smmXRange = new double[]{70.0,80.0,90.0,100.0,110.0,120.0,130.0,140.0,150.0,160.0,170.0,180.0};
    double[] BFMXRange = new double[]{40.0,60.0,80.0,100.0,160.0,220.0,280.0,340.0,400.0,460.0,520.0,580.0};
    double[] PBFXRange = new double[12];
    double[] edmeaXRange = new double[]{0.32,0.34,0.36,0.38,0.39,0.4,0.41,0.42,0.43,0.44,0.45,0.46};
    double[] legXRange = new double[]{70.0,80.0,90.0,100.0,110.0,120.0,130.0,140.0,150.0,160.0,170.0,180.0};
    double[] bmiRange = new double[]{10.0,15.0,18.5,21.0,23.0,30.0,35.0,40.0,45.0,50.0,55.0,60.0};

    /**
     * context must be an Activity, and unit and sex must be non-null because equals is called on
     * them before any null check.
     */
    @SuppressLint("InflateParams")
    public ClsBarGraphLangeWithShare(Context context, int width, int contentsId, double sliderPoint, double range2point, String straightLine, String unit, int kind, String sex, Boolean altValue, String seg_lean, String seg_fat){
        int graphWidth = width - (int)(width*0.35);
        int graphHeight = (int)(graphWidth/4.2);

        // This runs before the kind branch so PBFXRange is filled when kind 3 reads it. It gets
        // the default BMI bounds, since the kind 6 overwrite comes later.
        getPBFXRange(bmiRange[2], bmiRange[4], sex);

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
            // With a sex of "M" this yields minX 10, maxX 20 and midX 55. Any other sex shifts
            // each by 8, to 18, 28 and 63.
            minX = PBFXRange[2];
            maxX = PBFXRange[4];
            midX = PBFXRange[11];
            isPercent = true;
        }
        //Edema
        else if(kind == 4){
            title = "WED";
            minX = edmeaXRange[2];
            maxX = edmeaXRange[4];
            midX = edmeaXRange[11];
            isPercent = false;
        }
        //Leg
        else if(kind == 5){
            title = "EVAL";
            minX = legXRange[2];
            maxX = legXRange[4];
            midX = legXRange[11];
            isPercent = false;
        }
        //BMI
        else if(kind == 6){
            // BMI range 18.5 / 22 / 25, middle 21.5 for females
            if(seg_fat != null && seg_fat.equals("81")){
                // The null check on seg_fat means a missing value just keeps the default bounds.
                bmiRange[2] = 18.5;
                bmiRange[3] = 22;
                bmiRange[4] = 25;
                if(sex != null && sex.equals("F"))
                    bmiRange[3] = 21.5;
            }


            // minX and maxX are 18.5 and 25 when seg_fat is "81", otherwise the defaults 18.5 and
            // 23. midX is 60 either way.
            title = context.getString(R.string.bodykeychallengeapp_challenge_ui_report_bmi);
            minX = bmiRange[2];
            maxX = bmiRange[4];
            midX = bmiRange[11];
            isPercent = false;
        }

        String val = sliderPoint+"";
        if(unit.equals("lb")){
            val = CommonFc.ConvertKgToLb(context, val);
        }

        Activity activity = (Activity) context;
        // The share layout must hold the same view ids as the standard one, since the same lookups
        // follow.
        View child = activity.getLayoutInflater().inflate(R.layout.layout_inbodyapp_inbody_ui_inbodymaingraphitem_share, null);

        LinearLayout llInBodyMainGraphItemMainTitle = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItemMainTitle);
        TextView tvInBodyMainGraphItemMainTitle = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainTitle);
        TextView tvInBodyMainGraphItemMainValue = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainValue);
        TextView tvInBodyMainGraphItemMainValueUnit = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainValueUnit);

        tvInBodyMainGraphItemMainTitle.setText(title);
        tvInBodyMainGraphItemMainTitle.setSingleLine();

        // A positive value is formatted with straightLine and has its commas turned into dots.
        // Zero or negative shows "0.0" with the unit and the default color.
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

        // Weight, muscle, fat mass and leg graphs are positioned by range2point. Edema uses
        // sliderPoint with the last flag true, and every other kind uses sliderPoint with it
        // false.
        if(kind == 0 || kind == 1 || kind == 2 || kind == 5) {
            CommonFc.log("----------> A");
            llInBodyMainMainGraphItemContents.addView(new ClsBarGraphStandard(context, graphWidth, graphHeight, range2point, minX, maxX,  midX, seg_lean, seg_fat, isPercent, false), layoutParams);
        } else if(kind == 4){
            CommonFc.log("----------> B");
            llInBodyMainMainGraphItemContents.addView(new ClsBarGraphStandard(context, graphWidth, graphHeight, sliderPoint, minX, maxX,  midX, seg_lean, seg_fat, isPercent, true), layoutParams);

        } else{
            CommonFc.log("----------> B");
            llInBodyMainMainGraphItemContents.addView(new ClsBarGraphStandard(context, graphWidth, graphHeight, sliderPoint, minX, maxX,  midX, seg_lean, seg_fat, isPercent, false), layoutParams);

        }


        // The row joins the contentsId container only once it is fully built, and contentsId must
        // name a LinearLayout in the activity.
        llContents.addView(llInBodyMainMainGraphItem);
    }

    /**
     * gender must be non-null. "M" gives offset 0 and any other value gives offset 8, so the scale
     * runs 0 to 55 or 8 to 63.
     */
    private void getPBFXRange(double minBMI, double maxBMI, String gender){
        int bloodPosition = gender.equals("M") ? 15 : 23;

        // steps of 5, shifted by the position offset from 15
        int tempPosition = 0;
        for(int i=0; i<12; i++){
            PBFXRange[i] = (double) tempPosition+(bloodPosition-15);
            tempPosition+=5;
        }
    }
}
