package jalveno.report.main;

import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One body measure card of the report (weight, fat mass, muscle mass, BMI, ...): titles, the
 * latest change and the month's line graph between the measure's minimum and maximum, with its
 * goal line. The card is added to the layout vo.getMainLayout() of the activity.
 */
public class MainReportBodyHistoryAll {

	@SuppressLint("InflateParams")
	public MainReportBodyHistoryAll(Context context, ReportGraphVO vo) {
		int deviceWidth = vo.getDeviceWidth();
		if (context == null || deviceWidth <= 0) return;
		// The same proportions as the calorie cards: 10% side padding, height 32% of the width.
		int width = deviceWidth - (int) (deviceWidth * 0.1);
		int height = (int) (width * 0.32);

		Activity act = (Activity) context;
		LayoutInflater inflater = act.getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_inbodyapp_exercise_ui_mainreportcalorieshistoryactivity, null);

		((TextView) view.findViewById(R.id.tvTopLeft)).setText(vo.getTopLeft());
		((TextView) view.findViewById(R.id.tvTopLeftDescription)).setText(vo.getTopLeftDescription());
		String goal = vo.getGoalExeKcal() == null ? "-" : vo.getGoalExeKcal();
		((TextView) view.findViewById(R.id.tvTopRight)).setText("▶" + vo.getTopRight() + " " + goal);
		((TextView) view.findViewById(R.id.tvBottomLeftTop)).setText(vo.getBottomLeftTop());
		TextView tvBottomLeftBodyMain = (TextView) view.findViewById(R.id.tvBottomLeftBodyMain);
		tvBottomLeftBodyMain.setText(vo.getBottomLeftBodyMain() + vo.getUnit());
		((TextView) view.findViewById(R.id.tvBottomLeftBodySub)).setText(vo.getBottomLeftBodySub());
		((TextView) view.findViewById(R.id.tvBottomMiddleTop)).setText(vo.getBottomMiddleTop());
		((TextView) view.findViewById(R.id.tvBottomRightTop)).setText(vo.getBottomRightTop());

		LinearLayout layoutBottom = (LinearLayout) act.findViewById(vo.getMainLayout());
		LinearLayout llMain = (LinearLayout) view.findViewById(R.id.llMain);
		LinearLayout llBody = (LinearLayout) view.findViewById(R.id.llBody);
		llBody.addView(new ClsLineGraph2(
				context,
				width,
				height,
				vo.getNumerical(),
				vo.getMonth(),
				vo.getDay(),
				vo.getLastDay(),
				(float) vo.getMinValue(),
				(float) vo.getMaxValue(),
				(float) vo.getMainValue(),
				tvBottomLeftBodyMain,
				vo.getUnit(),
				vo.isDouble()
		), new LinearLayout.LayoutParams(width, height));
		layoutBottom.addView(llMain);
	}
}
