/*
 * Builds an exercise-calories history card: it reads a report value object, counts active days and
 * days above the calorie goal, computes the average, fills the card's text views, and attaches a
 * line graph of the daily values. The constructor does all the work and keeps only the two
 * inflated layouts as fields. When the user's unit is kJ, it converts the goal, the average and
 * each graphed day from kcal, while goal counting is still done in kcal. Nothing is built unless a
 * context and a positive device width are given.
 */
package jalveno.report.main;

import jalveno.base.common.UnitEnergy;
import jalveno.base.common.Util;
import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainReportCaloriesHistoryActivities {
	/**
	 * Inflated card root; it is added to the activity's container at the end of the constructor.
	 */
	private LinearLayout llMain = null;
	/**
	 * Inner container that receives the line graph view.
	 */
	private LinearLayout llBody = null;

	@SuppressLint("InflateParams")
	public MainReportCaloriesHistoryActivities(Context context, ReportGraphVO vo) {
		int deviceWidth = vo.getDeviceWidth();
		int mainLayout = vo.getMainLayout();
		double[] numerical = vo.getNumerical();
		String unit = vo.getUnit();
		String goalExeKcal = vo.getGoalExeKcal();
		int[] month = vo.getMonth();
		int[] day = vo.getDay();
		int lastDay = vo.getLastDay();

		if(context != null && deviceWidth > 0) {
			// Example: deviceWidth 1000 gives 100 px of padding, a graph width of 900 and a height
			// of 288.
			int leftRightPadding = (int) (deviceWidth * 0.1);	// 좌우 여백(좌측 + 우측)
			int width = deviceWidth - leftRightPadding;
			int height = (int)(width * 0.32);
			
			int totalExe = 0;
			int count = 0;
			int exeCount = 0;
			double goal = 0;
			String caloriesAvg = "";
			
			// The context must be an Activity, because the inflater and the target container both
			// come from it.
			Activity act = (Activity) context;
			LayoutInflater inflater = act.getLayoutInflater();
			View view = inflater.inflate(R.layout.layout_inbodyapp_exercise_ui_mainreportcalorieshistoryactivity, null);
			
			TextView tvTopLeft = (TextView) view.findViewById(R.id.tvTopLeft);
			TextView tvTopLeftDescription = (TextView) view.findViewById(R.id.tvTopLeftDescription);
			TextView tvTopRight = (TextView) view.findViewById(R.id.tvTopRight);
			TextView tvBottomLeftTop = (TextView) view.findViewById(R.id.tvBottomLeftTop);
			TextView tvBottomLeftBodyMain = (TextView) view.findViewById(R.id.tvBottomLeftBodyMain);
			TextView tvBottomLeftBodySub = (TextView) view.findViewById(R.id.tvBottomLeftBodySub);
			TextView tvBottomMiddleTop = (TextView) view.findViewById(R.id.tvBottomMiddleTop);
			TextView tvBottomMiddleBodyMain = (TextView) view.findViewById(R.id.tvBottomMiddleBodyMain);
			TextView tvBottomMiddleBodySub = (TextView) view.findViewById(R.id.tvBottomMiddleBodySub);
			TextView tvBottomRightTop = (TextView) view.findViewById(R.id.tvBottomRightTop);
			TextView tvBottomRightBodyMain = (TextView) view.findViewById(R.id.tvBottomRightBodyMain);
			TextView tvBottomRightBodySub = (TextView) view.findViewById(R.id.tvBottomRightBodySub);
			
			// kcal/kj 단위 변경
			goalExeKcal = goalExeKcal.replace(",", ".");
			try {
				// kcal -> kj 변환
				if(UnitEnergy.isKj(context)) {
					goal = Double.parseDouble(goalExeKcal);
					goalExeKcal = "" + UnitEnergy.calcKcalToKjSimple(goal);
					// Only the first lastDay entries are read, so numerical must hold at least
					// that many. The goal test uses the kcal value before that day is converted.
					for(int i=0; i<lastDay; i++) {
						if(numerical[i] > goal) {
							exeCount++;
						}
						if(numerical[i] > 0) {
							// The sum is kept in truncated kcal, and only the finished average is
							// converted, so the average and the graph come from different units at
							// this point.
							totalExe = totalExe + (int) numerical[i];		// 평균 계산용
							numerical[i] = UnitEnergy.calcKcalToKjSimple(numerical[i]); 	// 그래프용
							count++;
						}
					}

					// 칼로리 평균(kj)
					if(count == 0 || totalExe == 0) {
						caloriesAvg = "" + UnitEnergy.calcKcalToKjSimple(0);
					} else {
						// Integer division truncates the average, e.g. 500 and 301 over 2 days
						// gives 400 kcal, which is then converted.
						caloriesAvg = "" + UnitEnergy.calcKcalToKjSimple(totalExe / count);
					}
				} else {
					goal = Double.parseDouble(goalExeKcal);
					for(int i=0; i<lastDay; i++) {
						if(numerical[i] > goal) {
							exeCount++;
						}
						if(numerical[i] > 0) {
							totalExe = totalExe + (int) numerical[i];		// 평균 계산용
							count++;
						}
					}

					// 칼로리 평균(kcal)
					if(count == 0 || totalExe == 0) {
						caloriesAvg = "" + 0;
					} else {
						caloriesAvg = "" + (totalExe / count);
					}

				}

			} catch(Exception e) {
				e.printStackTrace();
				// On a parse failure the average is left blank, so the card shows only the unit,
				// and the goal text stays as given.
				caloriesAvg = "";
			}

			tvTopLeft.setText(vo.getTopLeft());
			tvTopLeftDescription.setText(vo.getTopLeftDescription());
			tvTopRight.setText("▶" + vo.getTopRight() + " " + goalExeKcal);
			tvBottomLeftTop.setText(vo.getBottomLeftTop());

			// 칼로리 평균 세팅
			if(!vo.getBottomLeftBodyMain().equals("")) {
				tvBottomLeftBodyMain.setText(vo.getBottomLeftBodyMain() + unit);
			} else {
				tvBottomLeftBodyMain.setText(caloriesAvg + unit);
			}

			tvBottomLeftBodySub.setText(vo.getBottomLeftBodySub());
			tvBottomMiddleTop.setText(vo.getBottomMiddleTop());

			// The goal-day count and the active-day count are only filled when their titles are
			// non-empty. exeCount counts days strictly above the goal, and count counts days above
			// zero.
			if(!vo.getBottomMiddleTop().equals("")) {
				tvBottomMiddleBodyMain.setText(String.valueOf(exeCount));
				tvBottomMiddleBodySub.setText("/" + lastDay + context.getString(R.string.exerciseGoalTotalDay));
			}

			tvBottomRightTop.setText(vo.getBottomRightTop());

			if(!vo.getBottomRightTop().equals("")) {
				tvBottomRightBodyMain.setText(String.valueOf(count));
				tvBottomRightBodySub.setText("/" + lastDay + context.getString(R.string.exerciseGoalTotalDay));
			}
			
			// 라인 그래프 적용
			LinearLayout layoutBottom = (LinearLayout) act.findViewById(mainLayout);
			llMain = (LinearLayout) view.findViewById(R.id.llMain);
			llBody = (LinearLayout) view.findViewById(R.id.llBody);

			LinearLayout.LayoutParams lpBody = new LinearLayout.LayoutParams(width, height);
			// A goal that is no number, such as "-", is drawn at 0.
			llBody.addView(new ClsLineGraph(
					context,
					width,
					height,
					numerical,
					month,
					day,
					lastDay,
					Util.strToFloat(goalExeKcal),
					vo.isIntGraph()
			), lpBody);
			layoutBottom.addView(llMain);
		}
	}

}
