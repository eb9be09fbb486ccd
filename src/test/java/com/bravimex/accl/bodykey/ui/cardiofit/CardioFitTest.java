package com.bravimex.accl.bodykey.ui.cardiofit;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalveno.inbody.InBodyUser;
import jalveno.inbody.Run;
import stubs.band.BandStandIn;
import stubs.server.Store;
import testsupport.DeviceSetUp;
import testsupport.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cardio fit: the day's heart rate, the exercise heart rate records and the stress page, from what the band uploaded; Measure takes the watch's. */
@RunWith(RobolectricTestRunner.class)
public class CardioFitTest {
    static {
        // Runs once, when the class loads, so the server is up before any test signs a user in or
        // builds a screen.
        TestServer.start();
    }

    /**
     * Builds one upload row with UID, Date and Hour, then reads the rest as key/value pairs two at
     * a time: ("RMSSD","40","LF","600") adds RMSSD=40 and LF=600. An odd count throws on more[i +
     * 1].
     */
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
        // The birth year is set 40 years before the current one, so the user is 40 by year
        // arithmetic on any day of the year.
        String uid = InBodyUser.signedIn("M", (Calendar.getInstance().get(Calendar.YEAR) - 40) + "-01-01", "175");
        // Locale.US keeps the digits ASCII so the Date field matches the yyyy-MM-dd key of the
        // seeded rows.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // what the band sync uploaded (see the band endpoints): hourly heart rate, one measurement, hourly HRV
        store.insert("cardiac", row(uid, today, "08", "HRM", "70"));
        // Three hourly rows at 70, 90 and 140 give the line chart three entries, a maximum of 140
        // and a day average of (70+90+140)/3 = 100.
        store.insert("cardiac", row(uid, today, "12", "HRM", "90"));
        store.insert("cardiac", row(uid, today, "18", "HRM", "140"));
        JsonObject measure = new JsonObject();
        measure.addProperty("UID", uid);
        // Datetimes is yyyyMMddHHmmss, so this record starts today at 10:00:00. Its four HRM
        // samples average (100+110+120+110)/4 = 110, the exercise average asserted below.
        measure.addProperty("Datetimes", today.replace("-", "") + "100000");
        measure.addProperty("HRM", "100,110,120,110");
        store.insert("cardiac_measure", measure);
        store.insert("stress", row(uid, today, "09", "RMSSD", "40", "LF", "600", "HF", "400", "MEANBPM", "70"));
        // Two HRV rows with RMSSD 40 and 30, which the stress page shows as two entries and a mean
        // of 35.0.
        store.insert("stress", row(uid, today, "15", "RMSSD", "30", "LF", "700", "HF", "350", "MEANBPM", "80"));

        Context context = RuntimeEnvironment.getApplication();
        CardioFitActivity screen = Robolectric.buildActivity(CardioFitActivity.class,
                new Intent(context, CardioFitActivity.class)).setup().visible().get();

        RecyclerView records = screen.findViewById(jalveno.bodykey.R.id.recyclerView);
        // The list loads asynchronously, and its single item is the one cardiac_measure row. The
        // charts and averages are read only after it appears.
        Run.until(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        LineChart heartRate = screen.findViewById(R.id.linechart_a);
        assertEquals(3, heartRate.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(140f, heartRate.getData().getYMax(), 0.01f);
        assertTrue(((TextView) screen.findViewById(R.id.tv_avg_bpm)).getText().toString().contains("100"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_avg_bpm_ex)).getText().toString().startsWith("110"));

        // open the record: its values come in and the curve shows
        View first = records.getLayoutManager().findViewByPosition(0);
        first.performClick();
        // Opening a record loads its values asynchronously, so the test waits until the detail
        // block of row 0 is visible before reading its texts.
        Run.until(() -> records.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_ex_detail).getVisibility() == View.VISIBLE);
        assertEquals("10:00 ~ 10:08", ((TextView) records.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_ex_time)).getText().toString());
        assertEquals("75%", ((TextView) records.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_ex_fatburn)).getText().toString());

        // the stress tab
        screen.findViewById(R.id.area_tab_b).performClick();
        // Tab b is expected to move the pager to index 1. The stress chart may not exist or hold
        // data until that page has loaded, hence the wait.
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

    @Test
    public void aDayThatFailsToLoadAfterTheScreenIsLeft() {
        // Has no assertion, so the test passes only if no exception comes from the late failure
        // after destroy.
        InBodyUser.signedIn("M", "1986-01-01", "175");
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<CardioFitActivity> screen = Robolectric.buildActivity(CardioFitActivity.class,
                new Intent(context, CardioFitActivity.class)).setup().visible();
        // Waits until the first day's load has finished, so the only request still open is the one
        // for the previous day.
        TestServer.settled();
        // offline, a day back, and the screen is left before the request fails
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.get().findViewById(R.id.btn_pick_prev).performClick();
        // The activity is torn down before the second settled() lets the failing request complete.
        screen.pause().stop().destroy();
        TestServer.settled();
    }

    @Test
    public void measureBringsTheWatchsHeartRateVariabilityToTheStressPage() {
        String uid = InBodyUser.signedIn("M", "1986-01-01", "175");
        Calendar at = Calendar.getInstance();
        // Zeroing the minute puts the three samples at :00, :10 and :20 of the current hour, all
        // on today.
        at.set(Calendar.MINUTE, 0);
        BandStandIn watch = new BandStandIn("InBodyWATCH", "A4:C1:38:00:00:01").bonded(true);
        for (int bpm : new int[]{62, 75, 68}) {
            // A clone is passed because at is advanced right after. Passing at itself would let
            // each later add move the time already handed over.
            watch.heartRate((Calendar) at.clone(), bpm);
            at.add(Calendar.MINUTE, 10);
        }
        DeviceSetUp.watch(watch, "70");
        Context context = RuntimeEnvironment.getApplication();
        CardioFitActivity screen = Robolectric.buildActivity(CardioFitActivity.class,
                new Intent(context, CardioFitActivity.class).putExtra("target", "stress")).setup().visible().get();

        screen.findViewById(R.id.btn_quick).performClick();
        Run.until(() -> {
            LineChart stress = screen.findViewById(R.id.linechart_stress);
            return stress.getData() != null && stress.getData().getDataSetByIndex(0).getEntryCount() == 1;
        });
        // The measurement must also be stored on the server: exactly one stress row for this
        // user's UID.
        assertEquals(1, TestServer.store().where("stress", r -> uid.equals(Store.text(r, "UID"))).size());
    }
}
