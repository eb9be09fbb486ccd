/*
 * Shows one day's walking and running totals. onCreate takes the date from the intent, shows it
 * and sends the user's uid with the padded date to Act_GetReportDaySum. The reply handler parses
 * the response data as one JSON object and passes it to show. show fills the total line and,
 * through line, one line each for walking and running.
 */
package jalveno.exercise.ui.stepdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;

/**
 * The walking and running of one day ("Year", "Month", "Day"): steps, energy, distance and time
 * of each, from the day's sum (Act_GetReportDaySum).
 */
public class WalkDetailActivity extends Activity {

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walk_detail_activity);
        ((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.walk_detail_title);
        findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Missing extras default to 0, so the year becomes "0" and the month and day "00". Month
        // and day are zero-padded to two digits, e.g. 3 becomes "03".
        String year = String.valueOf(getIntent().getIntExtra("Year", 0));
        String month = String.format("%02d", getIntent().getIntExtra("Month", 0));
        String day = String.format("%02d", getIntent().getIntExtra("Day", 0));
        ((TextView) findViewById(R.id.txt_walk_date)).setText(year + "." + month + "." + day);
        // The request reuses the strings shown in the header, so the requested day is the
        // displayed day. A failing put is only logged, and the request still goes out.
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", NemoPreferManager.getMyUID(this));
            obj.put("year", year);
            obj.put("month", month);
            obj.put("day", day);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives through this Handler. On failure a long toast appears and no line is
        // filled, so the text views keep whatever the layout gave them.
        InbodyMainUrl.Act_GetReportDaySum(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (!response.isSuccess()) {
                    Toast.makeText(WalkDetailActivity.this, R.string.common_network_wrong, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The data is turned into text and parsed again. A parse error, or an
                    // exception from show, is only logged.
                    show(new JSONObject(response.getData().toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, obj);
    }

    /**
     * Nothing changes unless "Result" is the string "1". getInt throws if a key is missing or not
     * numeric, which stops filling part-way. The total adds both kinds of steps, e.g. walk 3000
     * and run 500 put 3500 in #STEP#.
     */
    private void show(JSONObject sum) throws JSONException {
        if (!"1".equals(sum.optString("Result"))) return;
        int walk = sum.getInt("Walk"), run = sum.getInt("Run");
        ((TextView) findViewById(R.id.txt_walk_total)).setText(getString(R.string.steps_total).replace("#STEP#", String.valueOf(walk + run)));
        ((TextView) findViewById(R.id.txt_walk_walk)).setText(line(R.string.walk_detail_walk, walk, sum.getInt("WalkKcal"), sum.getInt("WalkDistance"), sum.getInt("WalkTime")));
        ((TextView) findViewById(R.id.txt_walk_run)).setText(line(R.string.walk_detail_run, run, sum.getInt("RunKcal"), sum.getInt("RunDistance"), sum.getInt("RunTime")));
    }

    /**
     * Swaps each placeholder in the string resource for its value. Distance comes in meters and is
     * shown in kilometers to two decimals, e.g. 1234 becomes "1.23"; minutes are shown as given.
     */
    private String line(int text, int steps, int kcal, int meters, int minutes) {
        return getString(text).replace("#STEP#", String.valueOf(steps)).replace("#KCAL#", String.valueOf(kcal))
                .replace("#KM#", String.format("%.2f", meters / 1000.0)).replace("#MIN#", String.valueOf(minutes));
    }
}
