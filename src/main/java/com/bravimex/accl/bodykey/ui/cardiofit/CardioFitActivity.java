/*
 * Shows one day's heart-rate and stress results on a two-page pager, with a date header whose
 * arrows step the picked day back or forward. The field mCalendar holds the picked day: the arrows
 * change it, setDateWithFormat redraws the header, and dataLoad asks the current page's fragment
 * to load that day. A tab click or swipe goes through onPageSelected, which restyles the tabs and
 * reloads. The quick button pulls HRV records from the watch SDK, posts them through sendStress
 * and reloads with today's date. A local event-bus receiver, subscribed in onResume and released
 * in onDestroy, reloads on an UPDATE_CARDIO event.
 */
package com.bravimex.accl.bodykey.ui.cardiofit;

import jalveno.base.common.CommonFc;
import jalveno.base.common.DateFomat;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.fragment.BaseFragment;
import jalveno.challenge.base.utils.NonScrollViewPager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;
import com.jalvero.blesdk.newland.CallbackUpdateHRV;
import com.jalvero.blesdk.newland.Sdk;

import events.CommonEvent;
import events.LocalEventBus;
import events.LocalReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CardioFitActivity extends BaseActivity {


    private PagerAdapter mAdapter;
    /**
     * The picked day; it starts at the moment the activity is created and moves only by whole days
     * through the arrow buttons, so its time of day never changes.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private TextView tv_common_ui_header_title;
    private ImageView btn_common_ui_header_back;

    public NonScrollViewPager viewPager;
    private LinearLayout area_tab_a;
    private TextView tv_tab_a;
    private ImageView iv_tab_a;

    private LinearLayout area_tab_b;
    private TextView tv_tab_b;
    private ImageView iv_tab_b;

    private ImageButton btn_pick_prev;
    private ImageButton btn_pick_next;

    private TextView tv_pick_date;
    private TextView tv_pick_year;
    private TextView tv_pick_day;

    /**
     * Both pages, created once in onCreate and handed out by PagerAdapter; index 0 is the A page
     * and 1 the B page, matching the viewPager positions and the casts in dataLoad.
     */
    private BaseFragment[] mFragments;

    private TextView tv_quick;
    private Button btn_quick;

    /**
     * onActivityResult answers this request code with a reload of today's data; any other code, or
     * a result other than RESULT_OK, is ignored.
     */
    private static final int REQUEST_CODE = 3477;
    /**
     * Passed to dataLoad to select the overload that loads today rather than the picked day.
     */
    private static final int STRESS_DATA_REFRESH = 5005;
    /**
     * Comes from the "target" intent extra; "stress" opens on page 1, and any other value,
     * including a missing extra, stays on page 0.
     */
    private String mTarget = "";

    /**
     * True while the header shows the current date; setDateWithFormat sets it in step with the
     * next button's enabled state.
     */
    public boolean isToday = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cardio_main);

        btn_common_ui_header_back = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        tv_common_ui_header_title = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        tv_common_ui_header_title.setText(getString(jalveno.base.R.string.bodykey_hr_stress_title));
        btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mTarget = getIntent().getStringExtra("target");

        area_tab_a = (LinearLayout) findViewById(R.id.area_tab_a);
        tv_tab_a = (TextView) findViewById(jalveno.bodykey.R.id.tv_tab_a);
        iv_tab_a = (ImageView) findViewById(R.id.iv_tab_a);

        area_tab_b = (LinearLayout) findViewById(R.id.area_tab_b);
        tv_tab_b = (TextView) findViewById(jalveno.bodykey.R.id.tv_tab_b);
        iv_tab_b = (ImageView) findViewById(R.id.iv_tab_b);

        btn_pick_prev = (ImageButton) findViewById(R.id.btn_pick_prev);
        btn_pick_next = (ImageButton) findViewById(R.id.btn_pick_next);
        tv_pick_date = (TextView) findViewById(R.id.tv_pick_date);
        tv_pick_year = (TextView) findViewById(R.id.tv_pick_year);
        tv_pick_day = (TextView) findViewById(R.id.tv_pick_day);

        // Draws the header for the starting day before any listener can change mCalendar; because
        // the start day is today, this also disables the next button.
        setDateWithFormat(mCalendar.get(Calendar.YEAR),
                (mCalendar.get(Calendar.MONTH) + 1),
                mCalendar.get(Calendar.DATE));

        btn_pick_prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calendar.add rolls the month and year as needed, so stepping back from the first
                // of a month lands on the last day of the previous one.
                mCalendar.add(Calendar.DATE,-1);
                setDateWithFormat(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DATE));

                // Reloads the current page for the new day, then records a page-view event for
                // that page with the picked date as yyyy-MM-dd.
                dataLoad();
                if (viewPager.getCurrentItem() == 0) {
                    AppTracking.track(mContext, "心率", "页面浏览", "InBody",new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));
                }else{
                    AppTracking.track(mContext, "压力", "页面浏览", "InBody",new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));
                }
            }
        });

        btn_pick_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only reachable when the shown day is before today, because setDateWithFormat
                // disables this button while today is shown.
                mCalendar.add(Calendar.DATE, 1);
                setDateWithFormat(mCalendar.get(Calendar.YEAR), (mCalendar.get(Calendar.MONTH) + 1), mCalendar.get(Calendar.DATE));
                dataLoad();
            }
        });

        // The tab handlers only move the pager; the restyling and reload happen in onPageSelected,
        // which the move fires.
        area_tab_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
            }
        });
        area_tab_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1, true);
            }
        });

        // viewPager is assigned after the click listeners above are set; they read it only when
        // clicked, and by then it is set.
        viewPager = (NonScrollViewPager) findViewById(jalveno.bodykey.R.id.viewPager);

        mFragments = new BaseFragment[2];
        mFragments[0] = new CardioFitFragment_Page_A_View(0);
        mFragments[1] = CardioFitFragment_Page_B_View.newInstance(1);

        mAdapter = new PagerAdapter(getSupportFragmentManager());

        // A limit of 2 keeps both pages alive, so switching tabs reuses the existing fragments
        // instead of rebuilding them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The chosen tab gets full opacity and its indicator, and the other is dimmed to
                // 0.4 with its indicator hidden; the quick button and its text show only on page
                // 1.
                if (position == 0 ) {
                    AppTracking.track(mContext, "心率", "页面浏览", "InBody",new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));
                    tv_tab_a.setAlpha(1.0f);
                    iv_tab_a.setVisibility(View.VISIBLE);

                    tv_tab_b.setAlpha(0.4f);
                    iv_tab_b.setVisibility(View.INVISIBLE);
                    btn_quick.setVisibility(View.GONE);
                    tv_quick.setVisibility(View.GONE);

                    // getCurrentItem already returns the new position here, so dataLoad loads the
                    // page that was just selected.
                    dataLoad();

                } else if(position == 1 ) {

                    AppTracking.track(mContext, "压力", "页面浏览", "InBody",new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));

                    tv_tab_b.setAlpha(1.0f);
                    iv_tab_b.setVisibility(View.VISIBLE);

                    tv_tab_a.setAlpha(0.4f);
                    iv_tab_a.setVisibility(View.INVISIBLE);
                    btn_quick.setVisibility(View.VISIBLE);
                    tv_quick.setVisibility(View.VISIBLE);

                    dataLoad();

                }

                // After the date load, the selected fragment's own reload runs as well.
                mFragments[position].reload();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // These views must be found before the setCurrentItem(1) call below, because that call
        // fires onPageSelected, which changes their visibility.
        tv_quick = (TextView) findViewById(R.id.tv_quick);
        btn_quick = (Button) findViewById(R.id.btn_quick);
        // Hidden at the start because the pager opens on page 0.
        tv_quick.setVisibility(View.GONE);
        btn_quick.setVisibility(View.GONE);

        btn_quick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watch's heart rate variability through the SDK: its records go to the server,
                // then today's page is loaded again.
                Sdk.setCallbackUpdateHRV(new CallbackUpdateHRV() {
                    @Override
                    public void callbackUpdateHRVData(JSONArray records, int percent) {
                    }

                    @Override
                    public void callbackUpdateHRVComplete(JSONArray records) {
                        sendStress(records);
                    }

                    @Override
                    public void callbackUpdateHRVFail(int error) {
                        CommonFc.log("callbackUpdateHRVFail: " + error);
                    }
                });
                // Starts the SDK transfer; its results arrive only through the callback registered
                // just above, so the registration has to come first.
                Sdk.getHRVData();
            }
        });

        // Created here but only subscribed in onResume.
        mUpdateEventReceiver = new UpdateEventReceiver();

        if("stress".equals(mTarget)) {
            // Moving to page 1 fires onPageSelected, which tracks, restyles and loads; a pager
            // opening on page 0 fires no selection event, so only the tracking is done here.
            viewPager.setCurrentItem(1, true);
        }else{
            AppTracking.track(mContext, "心率", "页面浏览", "InBody",new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime()));
        }


    }

    private UpdateEventReceiver mUpdateEventReceiver;

    /**
     * Reloads the current page for the picked day when an event's data equals "UPDATE_CARDIO"; any
     * other event is only logged.
     */
    public class UpdateEventReceiver extends LocalReceiver {
        @Override
        public void onEvent(CommonEvent commonEvent) {
            String classType = commonEvent.getClassType().toString();
            CommonFc.log("==================================================");
            CommonFc.log(classType + ": " + commonEvent.getData());
            CommonFc.log("==================================================");
            if ("UPDATE_CARDIO".equals(commonEvent.getData())) {
                if (mFragments.length > 0) {
                    dataLoad();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed in onResume and released only in onDestroy, so events also reach the receiver
        // while the activity is paused or stopped.
        LocalEventBus.getInstance(getBaseContext()).subscribe(CommonEvent.class, mUpdateEventReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalEventBus.getInstance(getBaseContext()).unsubscribe(mUpdateEventReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    dataLoad(STRESS_DATA_REFRESH);
                    break;
            }
        }
    }

    /** Sends the watch's HRV records under the member's UID, day and hour; reloads today's page when done. */
    private void sendStress(JSONArray records) {
        JSONObject send = new JSONObject();
        try {
            // Each record is changed in place: UID is added, the first ten characters of Datetimes
            // become Date, and characters 11 and 12 become Hour. A value laid out as yyyy-MM-dd
            // HH:mm therefore gives the day and the two-digit hour.
            for (int i = 0; i < records.length(); i++) {
                JSONObject row = records.getJSONObject(i);
                String at = row.getString("Datetimes");
                row.put("UID", NemoPreferManager.getMyUID(this)).put("Date", at.substring(0, 10)).put("Hour", at.substring(11, 13));
            }
            // The whole array goes in as a single JSON string under DATA, not as a nested array.
            send.put("DATA", records.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InbodyMainUrl.SetHRV24HourData(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast to InbodyResponseCode; the HRV data is removed from the SDK only
                // on success, but today's page is reloaded either way.
                if (((InbodyResponseCode) msg.obj).isSuccess()) Sdk.removeHRVData();
                dataLoad(STRESS_DATA_REFRESH);
            }
        }, send);
    }

    private void dataLoad() {
        // Calendar months are 0-based, hence the +1. The parts are not zero-padded, so month 5 and
        // day 3 give "-5-3" rather than "-05-03".
        String mDate=mCalendar.get(Calendar.YEAR)+"-"+(mCalendar.get(Calendar.MONTH) + 1)+"-"+mCalendar.get(Calendar.DATE);
        // Hands the current fragment this activity if it has none yet, then asks it to load mDate;
        // the other page is not loaded.
        if (viewPager.getCurrentItem() == 0) {
            if (((CardioFitFragment_Page_A_View) mFragments[0]).mActivity == null) {
                ((CardioFitFragment_Page_A_View) mFragments[0]).mActivity = this;
            }
            ((CardioFitFragment_Page_A_View) mFragments[0]).requestLoadData(mDate);
        } else {
            if (((CardioFitFragment_Page_B_View) mFragments[1]).mActivity == null) {
                ((CardioFitFragment_Page_B_View) mFragments[1]).mActivity = this;
            }
            ((CardioFitFragment_Page_B_View) mFragments[1]).requestLoadData(mDate);
        }
    }

    // Reloads the current tab with today's date, regardless of the picked date
    private void dataLoad(int day) {
        // A fresh Calendar holds the current day; the field mCalendar and the header are left
        // unchanged.
        Calendar mCalendar = Calendar.getInstance();
        String mDate=mCalendar.get(Calendar.YEAR)+"-"+(mCalendar.get(Calendar.MONTH) + 1)+"-"+mCalendar.get(Calendar.DATE);

        if (viewPager.getCurrentItem() == 0) {
            ((CardioFitFragment_Page_A_View) mFragments[0]).requestLoadData(mDate);
        } else {
            ((CardioFitFragment_Page_B_View) mFragments[1]).requestLoadData(mDate);
        }
    }


    /**
     * Hands out the two fragments from mFragments; getCount returns 0 until that array exists.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return (mFragments == null) ? 0 : mFragments.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has moved, so a notifyDataSetChanged
            // drops and re-adds each fragment.
            return POSITION_NONE;
        }
    }

    private void setDateWithFormat(int y, int m, int d) {
        // Builds yyyyMMdd text with padding (month 5 and day 3 become 05 and 03) and parses it
        // back to a Date for locale formatting.
        String sDate = String.format("%04d%02d%02d", y, m, d);
        String locale = NemoPreferManager.getLanguage(mContext);

        Date date = null;
        SimpleDateFormat oldformatter = new SimpleDateFormat("yyyyMMdd");
        // This is the fallback if the parse fails: the Date stays at mCalendar's own time.
        date = mCalendar.getTime();
        try {
            date = oldformatter.parse(sDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The saved language code becomes the Locale, so the pattern from DateFomat is written in
        // that language.
        Locale myLocale = new Locale(locale);
        String strDate = new SimpleDateFormat(DateFomat.getExerciseMainDateFormat(mContext), myLocale).format(date);
        tv_pick_date.setText(strDate);
        tv_pick_year.setText(String.format("%04d", y));

        tv_pick_day.setVisibility(View.VISIBLE);


        String mDayWithFormat = "";
        // The weekday comes from mCalendar, not from y/m/d; callers pass mCalendar's own fields,
        // so the two agree.
        if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            mDayWithFormat = getString(jalveno.assesment.R.string.sun);
        } else if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            mDayWithFormat = getString(jalveno.assesment.R.string.mon);
        } else if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            mDayWithFormat = getString(jalveno.assesment.R.string.tue);
        } else if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            mDayWithFormat = getString(jalveno.assesment.R.string.wed);
        } else if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            mDayWithFormat = getString(jalveno.assesment.R.string.thu);
        } else if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            mDayWithFormat = getString(jalveno.assesment.R.string.fri);
        } else if (mCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            mDayWithFormat = getString(jalveno.assesment.R.string.sat);
        } else {
            CommonFc.log("mCalendar.get(Calendar.DAY_OF_WEEK) is no mChllengeInfo...");
        }
        Calendar tmpCalendar = Calendar.getInstance();
        int sYear = tmpCalendar.get(Calendar.YEAR);
        int sMonth = tmpCalendar.get(Calendar.MONTH) + 1;
        int sDay = tmpCalendar.get(Calendar.DAY_OF_MONTH);
        // Compares against the current date. On today, the label reads the app's "today" string in
        // brackets, and the next button is disabled and dimmed so the picker cannot move forward.
        // On any other day, the label shows the weekday in brackets and the button is re-enabled.
        if (y == sYear && m == sMonth && d == sDay) {
            isToday = true;
            mDayWithFormat = " (" + getString(R.string.today) + ")";
            btn_pick_next.setSelected(true);
            btn_pick_next.setEnabled(false);
            btn_pick_next.setAlpha(0.5f);
        } else {
            isToday = false;
            mDayWithFormat = " (" + mDayWithFormat + ")";
            btn_pick_next.setSelected(false);
            btn_pick_next.setEnabled(true);
            btn_pick_next.setAlpha(1.0f);
        }
        tv_pick_day.setText(mDayWithFormat);
    }
}
