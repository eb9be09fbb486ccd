/*
 * Shows a period of daily step bars around an anchor date, with buttons to move back or forward.
 * cal holds that date: onCreate sets it from the intent, move shifts it, and request sends it with
 * the uid through send. The reply's JSON array goes to show, which totals the steps, marks days
 * that reached the walk goal, writes the period and total labels, and replaces the graph.
 * Subclasses change the period through title, move, send and graph, as StepsMonth does for whole
 * months.
 */
package jalveno.exercise.ui.stepsweek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;
import jalveno.exercise.ui.graph.ClsWeekGraph;

/**
 * The steps of one week (Sunday to Saturday) around the day given by "year", "month" and "day":
 * one bar a day (Act_GetReportWeek), a bar marked when the day reached the walk goal.
 */
public class StepsWeek extends Activity implements View.OnClickListener {
    /**
     * The anchor date for every request; only its year, month and day are sent.
     */
    protected final Calendar cal = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.steps_period_activity);
        ((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(title());
        ((TextView) findViewById(R.id.txt_lastUpdateDay)).setText(getIntent().getStringExtra("txt_lastUpdateDay"));
        findViewById(R.id.btn_common_ui_header_back).setOnClickListener(this);
        findViewById(R.id.btn_prev).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // The extras "year", "month" (1-based) and "day" default to today's parts, and the month
        // is moved to Calendar's 0-based form.
        cal.set(getIntent().getIntExtra("year", cal.get(Calendar.YEAR)),
                getIntent().getIntExtra("month", cal.get(Calendar.MONTH) + 1) - 1,
                getIntent().getIntExtra("day", cal.get(Calendar.DAY_OF_MONTH)));
        request();
    }

    protected int title() {
        return R.string.steps_week_title;
    }

    /** Moves the period by one step (-1 back, 1 forward). */
    protected void move(int step) {
        // A week step is seven days, e.g. back from the 10th lands on the 3rd.
        cal.add(Calendar.DAY_OF_MONTH, 7 * step);
    }

    protected void send(Handler handler, JSONObject obj) {
        InbodyMainUrl.Act_GetReportWeek(this, handler, obj);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_common_ui_header_back) {
            finish();
        } else if (id == R.id.btn_prev || id == R.id.btn_next) {
            // Prev gives -1 and next gives 1; every click moves the anchor first and then sends a
            // new request.
            move(id == R.id.btn_prev ? -1 : 1);
            request();
        }
    }

    @SuppressLint("HandlerLeak")
    protected void request() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", NemoPreferManager.getMyUID(this));
            obj.put("year", String.valueOf(cal.get(Calendar.YEAR)));
            // Calendar months start at 0, so one is added before padding, e.g. March (2) is sent
            // as "03".
            obj.put("month", String.format("%02d", cal.get(Calendar.MONTH) + 1));
            obj.put("day", String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On failure a long toast appears and the old graph stays. On success the data is parsed
        // as an array of days; a parse error is only logged.
        send(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (!response.isSuccess()) {
                    Toast.makeText(StepsWeek.this, R.string.common_network_wrong, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    show(new JSONArray(response.getData().toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, obj);
    }

    protected void show(JSONArray days) throws JSONException {
        // A goal of 0 or less marks no day.
        int goal = Util.strToInt(NemoPreferManager.getWalkGoal(this));
        // The arrays have at least seven entries. When fewer days come back, the rest stay 0: no
        // steps, unmarked and day 0. Longer replies, such as a month, keep their full length.
        int n = Math.max(days.length(), 7);
        int[] steps = new int[n];
        int[] check = new int[n];
        int[] day = new int[n];
        int total = 0;
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            steps[i] = Util.strToInt(d.getString("Walk")) + Util.strToInt(d.getString("Run"));
            // The goal counts as reached at equality, e.g. with goal 8000, 8000 steps gives 1 and
            // 7999 gives 0.
            check[i] = goal > 0 && steps[i] >= goal ? 1 : 0;
            day[i] = Util.strToInt(d.getString("Day"));
            total += steps[i];
        }
        // An empty reply leaves the previous period label unchanged, while the total still drops
        // to 0.
        if (days.length() > 0) {
            JSONObject first = days.getJSONObject(0), last = days.getJSONObject(days.length() - 1);
            ((TextView) findViewById(R.id.txt_period)).setText(first.getString("Year") + "." + first.getString("Month") + "." + first.getString("Day")
                    + " - " + last.getString("Year") + "." + last.getString("Month") + "." + last.getString("Day"));
        }
        ((TextView) findViewById(R.id.txt_total)).setText(getString(R.string.steps_total).replace("#STEP#", String.valueOf(total)));
        LinearLayout graph = (LinearLayout) findViewById(R.id.ll_graph);
        // Clearing first makes each reply replace the old graph instead of stacking a new one
        // under it.
        graph.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        // The graph spans the screen width and is 247 dp tall in pixels, e.g. 494 at density 2.0.
        int height = (int) (247 * getResources().getDisplayMetrics().density);
        graph.addView(graph(width, height, steps, check, day), new LinearLayout.LayoutParams(width, height));
    }

    /**
     * Hook for subclasses to build a different graph from the same arrays.
     */
    protected View graph(int width, int height, int[] steps, int[] check, int[] day) {
        return new ClsWeekGraph(this, width, height, steps, check, day);
    }
}
