package jalveno.exercise.ui.stepsmonth;

import android.os.Handler;
import android.view.View;

import org.json.JSONObject;

import java.util.Calendar;

import jalveno.base.network.InbodyMainUrl;
import jalveno.bodykey.R;
import jalveno.exercise.ui.graph.ClsMonthGraph;
import jalveno.exercise.ui.stepsweek.StepsWeek;

/**
 * The steps of one month: one bar a day (Act_GetReportMonth), a bar marked when the day reached
 * the walk goal.
 */
public class StepsMonth extends StepsWeek {

    @Override
    protected int title() {
        return R.string.steps_month_title;
    }

    @Override
    protected void move(int step) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, step);
    }

    @Override
    protected void send(Handler handler, JSONObject obj) {
        InbodyMainUrl.Act_GetReportMonth(this, handler, obj);
    }

    @Override
    protected View graph(int width, int height, int[] steps, int[] check, int[] day) {
        return new ClsMonthGraph(this, width, height, steps, check);
    }
}
