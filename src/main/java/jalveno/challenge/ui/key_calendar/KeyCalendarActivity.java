/*
 * Shows one month as a grid of day cells with a detail list under it. moveMonth pins mMonth to the
 * first of the chosen month, clears the details and calls requestMonth, which asks the server for
 * that month's entries and sums the keys per day into the cells. Tapping a cell builds that day's
 * date from mMonth, and requestDetail fills the list with each entry's content and key count. Both
 * answers pass through entries, which shows any error and returns null so the handler stops there.
 */
package jalveno.challenge.ui.key_calendar;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The key calendar: one month of days, each with the keys gained that day; a day opens the list
 * of what the keys were for.
 */
public class KeyCalendarActivity extends BaseActivity {
    /**
     * Holds the month on screen, kept at its first day by moveMonth.
     */
    private final Calendar mMonth = Calendar.getInstance();
    private TextView tvMonth;
    private ArrayAdapter<String> mDays;
    private ArrayAdapter<String> mDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_calendar);
        setTitle();
        ((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.key_calendar_1);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        ((Button) findViewById(R.id.btnPrev)).setOnClickListener(v -> moveMonth(-1));
        ((Button) findViewById(R.id.btnNext)).setOnClickListener(v -> moveMonth(1));
        mDays = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        GridView gvCalendar = (GridView) findViewById(R.id.gvCalendar);
        gvCalendar.setAdapter(mDays);
        gvCalendar.setOnItemClickListener((parent, view, position, id) -> {
            // Cell position 0 is day 1, because the grid holds only the month's days, with no
            // leading blank cells.
            Calendar day = (Calendar) mMonth.clone();
            day.set(Calendar.DAY_OF_MONTH, position + 1);
            // Locale.US keeps Western digits in the date whatever the device language is.
            requestDetail(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
        });
        mDetail = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lvDetail)).setAdapter(mDetail);
        // Moving by 0 just loads the current month.
        moveMonth(0);
    }

    private void moveMonth(int added) {
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonth.add(Calendar.MONTH, added);
        tvMonth.setText(new SimpleDateFormat("yyyy-MM", Locale.US).format(mMonth.getTime()));
        // The details belong to a day of the previous month, so they are cleared.
        mDetail.clear();
        requestMonth();
    }

    /** The answer's Data as a list of entries, or null (an error was shown). */
    private ArrayList<MyKeyCalendarVO> entries(Message msg) {
        InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;
        // A transport failure shows a generic network message.
        if (!responseCode.isSuccess()) {
            Toast.makeText(mContext, getText(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
            return null;
        }
        try {
            JSONObject json = new JSONObject(responseCode.getData().toString());
            // IsSuccess is compared as text, so only the exact string true counts as success.
            if (!"true".equals(json.getString("IsSuccess"))) {
                CommonErrorCode.errorPopup(mContext, json.getString("ErrorMsg"));
                return null;
            }
            // Any failure while reading IsSuccess, ErrorMsg or Data falls to the catch and returns
            // null, so the handler draws nothing.
            return new Gson().fromJson(json.getString("Data"), new TypeToken<ArrayList<MyKeyCalendarVO>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressLint("HandlerLeak")
    private void requestMonth() {
        loadingDialogOpen();
        // A copy is taken so the answer is laid out for the month that was requested, even if the
        // user moves to another month before it arrives.
        final Calendar month = (Calendar) mMonth.clone();
        // Year and month are sent as text, with the month made 1-based from Calendar's 0-based
        // value.
        ClsMainUrl.getMyKeyCalender(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                ArrayList<MyKeyCalendarVO> list = entries(msg);
                if (list == null) return;
                // The number of days in the requested month, 28 to 31, which sets both the cell
                // count and the valid day range.
                int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
                int[] keys = new int[days];
                for (MyKeyCalendarVO vo : list) {
                    try {
                        // Characters 8 and 9 of RegDate are read as the day, so a value shaped
                        // like yyyy-MM-07... gives 7.
                        int day = Integer.parseInt(vo.RegDate.substring(8, 10));
                        // Several entries on the same day add up; days outside the month are
                        // dropped.
                        if (day >= 1 && day <= days) keys[day - 1] += Integer.parseInt(vo.GainKey);
                    } catch (RuntimeException e) {
                        // A RegDate that is too short or a GainKey that is not a number skips only
                        // that entry.
                        e.printStackTrace();
                    }
                }
                mDays.clear();
                for (int d = 1; d <= days; d++) {
                    // A day with no net keys shows just its number. Otherwise the cell shows the
                    // number and, on a second line, the sum, with + for gains: day 7 with 3 keys
                    // shows 7 and +3, and a loss of 2 shows 7 and -2.
                    mDays.add(keys[d - 1] == 0 ? String.valueOf(d) : d + "\n" + (keys[d - 1] > 0 ? "+" : "") + keys[d - 1]);
                }
            }
        }, String.valueOf(month.get(Calendar.YEAR)), String.valueOf(month.get(Calendar.MONTH) + 1));
    }

    @SuppressLint("HandlerLeak")
    private void requestDetail(String date) {
        loadingDialogOpen();
        ClsMainUrl.getMyKeyCalenderDetail(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                ArrayList<MyKeyCalendarVO> list = entries(msg);
                if (list == null) return;
                // Cleared only after a good answer, so a failed request leaves the previous day's
                // list in place.
                mDetail.clear();
                for (MyKeyCalendarVO vo : list) {
                    // Each line shows what the keys were for, followed by the key count as
                    // received.
                    mDetail.add(vo.Contents + "  " + vo.GainKey);
                }
            }
        }, date);
    }
}
