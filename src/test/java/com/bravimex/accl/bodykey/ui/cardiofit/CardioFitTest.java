package com.bravimex.accl.bodykey.ui.cardiofit;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jalveno.base.common.NemoPreferManager;
import jalveno.inbody.Run;
import stubs.server.Store;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cardio fit: the day's heart rate, the exercise heart rate records and the stress page, from what the band uploaded. */
@RunWith(RobolectricTestRunner.class)
public class CardioFitTest {
    static {
        TestServer.start();
    }

    private static JsonObject row(String uid, String date, String hour, String... more) {
        JsonObject o = new JsonObject();
        o.addProperty("UID", uid);
        o.addProperty("Date", date);
        o.addProperty("Hour", hour);
        for (int i = 0; i < more.length; i += 2) o.addProperty(more[i], more[i + 1]);
        return o;
    }

    @Test
    public void showsTheDaysHeartRateRecordsAndStress() {
        Store store = TestServer.store();
        String uid = String.valueOf(store.nextId());
        JsonObject user = new JsonObject();
        user.addProperty("UID", uid);
        user.addProperty("Age", "40");
        store.insert("users", user);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // what the band sync uploaded (see the band endpoints): hourly heart rate, one measurement, hourly HRV
        store.insert("cardiac", row(uid, today, "08", "HRM", "70"));
        store.insert("cardiac", row(uid, today, "12", "HRM", "90"));
        store.insert("cardiac", row(uid, today, "18", "HRM", "140"));
        JsonObject measure = new JsonObject();
        measure.addProperty("UID", uid);
        measure.addProperty("Datetimes", today.replace("-", "") + "100000");
        measure.addProperty("HRM", "100,110,120,110");
        store.insert("cardiac_measure", measure);
        store.insert("stress", row(uid, today, "09", "RMSSD", "40", "LF", "600", "HF", "400", "MEANBPM", "70"));
        store.insert("stress", row(uid, today, "15", "RMSSD", "30", "LF", "700", "HF", "350", "MEANBPM", "80"));

        Context context = RuntimeEnvironment.getApplication();
        NemoPreferManager.setMyUID(context, uid);
        NemoPreferManager.setMyAge(context, "40");
        CardioFitActivity screen = Robolectric.buildActivity(CardioFitActivity.class,
                new Intent(context, CardioFitActivity.class)).setup().visible().get();

        RecyclerView records = screen.findViewById(jalveno.bodykey.R.id.recyclerView);
        Run.until(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        LineChart heartRate = screen.findViewById(R.id.linechart_a);
        assertEquals(3, heartRate.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(140f, heartRate.getData().getYMax(), 0.01f);
        assertTrue(((TextView) screen.findViewById(R.id.tv_avg_bpm)).getText().toString().contains("100"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_avg_bpm_ex)).getText().toString().startsWith("110"));

        // open the record: its values come in and the curve shows
        View first = records.getLayoutManager().findViewByPosition(0);
        first.performClick();
        Run.until(() -> records.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_ex_detail).getVisibility() == View.VISIBLE);
        assertEquals("10:00 ~ 10:08", ((TextView) records.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_ex_time)).getText().toString());
        assertEquals("75%", ((TextView) records.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_ex_fatburn)).getText().toString());

        // the stress tab
        screen.findViewById(R.id.area_tab_b).performClick();
        ViewPager pager = screen.findViewById(jalveno.bodykey.R.id.viewPager);
        Run.until(() -> {
            LineChart stress = screen.findViewById(R.id.linechart_stress);
            return stress != null && stress.getData() != null;
        });
        LineChart stress = screen.findViewById(R.id.linechart_stress);
        assertEquals(2, stress.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("RMSSD 35.0 ms", ((TextView) screen.findViewById(R.id.tv_stress_rmssd)).getText().toString());
    }
}
