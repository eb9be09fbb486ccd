/*
 * Builds a labelled bar-graph row for an integer measure, titled from the vfl string resource, and
 * appends it to a container in the hosting activity. The value is shown as plain integer text with
 * no unit conversion. ClsBarGraphStandardVFL draws the graph from the same integer.
 */
package jalveno.inbody.main.ui.inbodymaingraphitem;

import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClsBarGraphLangeVFL {

    private LinearLayout llInBodyMainMainGraphItem;
    private LinearLayout llInBodyMainMainGraphItemContents;

    /**
     * context must be an Activity. The layout is inflated without a parent and added to the
     * contentsId container last.
     */
    @SuppressLint("InflateParams")
    public ClsBarGraphLangeVFL(Context context, int width, int contentsId, int sliderPoint, String unit, boolean altValue){
        // The graph takes 65% of the width at a 4.2:1 aspect, so a width of 1000 gives 650 wide
        // and (int)(650 / 4.2) = 154 high.
        int graphWidth = width - (int)(width*0.35);
        int graphHeight = (int)(graphWidth/4.2);

        String val = sliderPoint+"";

        Activity activity = (Activity) context;
        View child = activity.getLayoutInflater().inflate(R.layout.layout_inbodyapp_inbody_ui_inbodymaingraphitem, null);

        LinearLayout llInBodyMainGraphItemMainTitle = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItemMainTitle);
        TextView tvInBodyMainGraphItemMainTitle = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainTitle);
        TextView tvInBodyMainGraphItemMainValue = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainValue);
        TextView tvInBodyMainGraphItemMainValueUnit = (TextView)child.findViewById(R.id.tvInBodyMainGraphItemMainValueUnit);

        tvInBodyMainGraphItemMainTitle.setText(context.getString(R.string.bodykeychallengeapp_challenge_ui_report_vfl));
        tvInBodyMainGraphItemMainTitle.setSingleLine();

        // Zero or negative shows "0" in the default color, and only a positive value may turn red.
        if(sliderPoint > 0) {

            if(altValue){
                tvInBodyMainGraphItemMainValue.setTextColor(context.getResources().getColor(R.color.inbody_red));
            }

            tvInBodyMainGraphItemMainValue.setText(val);
            tvInBodyMainGraphItemMainValueUnit.setText(unit);
        } else {
            tvInBodyMainGraphItemMainValue.setText("0");
            tvInBodyMainGraphItemMainValueUnit.setText(unit);
        }

        // contentsId must name a LinearLayout in the activity's current layout, or the final
        // addView cannot attach the row.
        LinearLayout llContents = (LinearLayout)activity.findViewById(contentsId);

        llInBodyMainMainGraphItem = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItem);
        llInBodyMainMainGraphItemContents = (LinearLayout)child.findViewById(R.id.llInBodyMainGraphItemContents);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(graphWidth, graphHeight);
        llInBodyMainMainGraphItemContents.addView(new ClsBarGraphStandardVFL(context, graphWidth, graphHeight, sliderPoint), layoutParams);

        llContents.addView(llInBodyMainMainGraphItem);
    }
}
