/*
 * Shows one night's sleep. onCreate reads the date from the intent extras and shows it. It then
 * builds a request with the user id, the date and the type "Detail", and passes it to GetSleepData
 * with a handler. When the reply succeeds, the handler parses the data as a JSON array and hands
 * it to show(), which draws the circle graph from the whole array and lists the events as text
 * rows.
 */
package jalveno.sleep.ui.sleepdetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;
import jalveno.sleep.main.graph.ClsDateGraph;

/**
 * The sleep of one night ("nYear", "nMonth", "nDay"): the circle graph of its events and the
 * list of events (deep, light sleep and awake, each with its time), from GetSleepData "Detail".
 */
public class SleepDetailActivity extends Activity {

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_detail_activity);
        ((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.sleep_detail_title);
        findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Missing extras default to 0, so the screen still opens, with a zero date and a request
        // for that date.
        int year = getIntent().getIntExtra("nYear", 0);
        int month = getIntent().getIntExtra("nMonth", 0);
        int day = getIntent().getIntExtra("nDay", 0);
        ((TextView) findViewById(R.id.tvSleepDetailDate)).setText(String.format("%4d.%02d.%02d", year, month, day));
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", NemoPreferManager.getMyUID(this));
            // The date goes into the request as eight digits, with the month and day zero-padded:
            // month 5 and day 7 end in 0507.
            obj.put("date", String.format("%4d%02d%02d", year, month, day));
            obj.put("type", "Detail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A Handler made without a looper binds to the thread that creates it, here the main
        // thread of onCreate, so show() can touch the views.
        InbodyMainUrl.GetSleepData(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // When the reply fails, only a toast appears, and the graph and list stay empty.
                if (!response.isSuccess()) {
                    Toast.makeText(SleepDetailActivity.this, R.string.common_network_wrong, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The reply data is parsed from its string form. A parse error is only logged,
                    // so the screen stays empty.
                    show(new JSONArray(response.getData().toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, obj);
    }

    private void show(JSONArray events) throws JSONException {
        ClsDateGraph graph = new ClsDateGraph();
        graph.setBgImageId(R.drawable.bg_graph_sleep);
        LinearLayout holder = (LinearLayout) findViewById(R.id.llSleepDetailGraph);
        // Old views are cleared first so that a second call replaces the graph instead of stacking
        // another one.
        holder.removeAllViews();
        holder.addView(graph.getCircleGraphView(this, events));
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            // An event whose Result is "0" ends the list. Events after it get no row, although the
            // graph above was given the whole array.
            if ("0".equals(event.getString("Result"))) break;
            String type = event.getString("EventType");
            // EventType "Sleep" is shown as deep sleep and "Awake" as awake. Any other type,
            // including a missing match, is shown as light sleep.
            int name = "Sleep".equals(type) ? R.string.sleepDeepSleep : "Awake".equals(type) ? R.string.sleepAwake : R.string.sleepShallowSleep;
            rows.add(getString(name) + "  " + event.getString("EventDurationTime"));
        }
        ((ListView) findViewById(R.id.lvSleepDetail)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
