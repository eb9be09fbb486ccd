/*
 * Shows one day of heart-rate data in two charts and a list of exercise sessions. onCreateView
 * builds today's date as yyyy-MM-dd and calls requestLoadData. Its callback stores the parsed day
 * model in mDao, redraws the heart-rate chart (one dot per hourly record, coloured by zone
 * thresholds) and the step chart (half-hour slots), then chains requestLoadData2 to fill the
 * exercise list. List taps either toggle a row and, when needed, fetch its detail through
 * requestLoadData3, or delete it through removeData. The list requests read the zone thresholds
 * from mDao, so they depend on requestLoadData having succeeded first. setCurrentTime stores the
 * hour and minute that the step chart uses to stop at the present time.
 */
package com.bravimex.accl.bodykey.ui.cardiofit;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.fragment.BaseFragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey.ui.cardiofit.adapter.ExerciseHR_ListAdapter;
import com.bravimex.accl.bodykey.ui.cardiofit.ui.CustomMarkerView;
import com.bravimex.accl.bodykey.ui.cardiofit.vo.ExerciseHeartRateModel2;
import com.bravimex.accl.bodykey.ui.cardiofit.vo.ExerciseHeartRateModel3;
import com.bravimex.accl.bodykey.ui.cardiofit.vo.ExerciseHeartRateVO;
import com.bravimex.accl.bodykey.ui.cardiofit.vo.HeartBeatModel;
import com.bravimex.accl.bodykey2019.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The lint suppression covers the extra constructor that takes a page position; fragments
 * recreated by the platform go through the empty constructor instead.
 */
@SuppressLint("ValidFragment")
public class CardioFitFragment_Page_A_View extends BaseFragment {

    private CardioFitFragment_Page_A_View _this;
    /**
     * Root view inflated in onCreateView and handed back to the platform; every widget field below
     * is looked up from it.
     */
    private View _view;

    // mPosition : 페이지 위치
    public CardioFitFragment_Page_A_View() { }
    /**
     * Only this constructor sets mPosition; an instance made with the empty constructor keeps the
     * default 0.
     */
    public CardioFitFragment_Page_A_View(int position) { mPosition = position; }
    private int mPosition = 0;

    // 레이아웃
    private NestedScrollView scrollView;
    /**
     * Shows the label plus the truncated average of the raw heart-rate values, or only the label
     * and unit when there are no values.
     */
    private TextView tv_avg_bpm;
    /**
     * Heart-rate chart; its x axis is fixed to 0..24 and takes the integer Hour of each raw
     * record.
     */
    private LineChart linechart_a;
    /**
     * Step chart over the same 0..24 range, drawn as a filled grey area from half-hour slots.
     */
    private LineChart linechart_b;
    /**
     * Clock marker used up to hour 13, positioned by its left margin in setCurrentTime.
     */
    private LinearLayout ll_time;
    /**
     * Clock marker used from hour 14 on, positioned by its right margin instead.
     */
    private LinearLayout ll_time2;
    /**
     * Made visible by initGraph only when CardioFitActivity reports that the shown date is today.
     */
    public RelativeLayout rl_time_outer;

    /**
     * Overlays a, b and c cover the heart-rate chart, the step chart and the exercise list
     * respectively when each has nothing to show.
     */
    private LinearLayout ll_no_data_a;
    private LinearLayout ll_no_data_b;
    private LinearLayout ll_no_data_c;

    // 운동심박수
    private TextView tv_avg_bpm_ex;
    /**
     * Exercise session list; nested scrolling is turned off so it moves with the outer
     * NestedScrollView.
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ExerciseHR_ListAdapter mAdapter;
    /**
     * The callbacks clear and refill this same list object and then notify mAdapter, so it is
     * never reassigned after onCreateView.
     */
    private ArrayList<ExerciseHeartRateVO> mData;
    /**
     * Date of the last requestLoadData call, reused by the delete action so the refreshed list
     * belongs to the same day.
     */
    private String mSearchDate;

    // DAO
    private HeartBeatModel.Data mDao;

    // true : 기록 있음 / false : 기록 없음
    private boolean mHasRawData = false;
    /**
     * Both flags are written only by the generateLineData methods and read afterwards by initGraph
     * to toggle the no-data overlays.
     */
    private boolean mHasStepData = false;

    // 마커뷰
    private CustomMarkerView mv;
    // 특정 지점 선 그려줄 ArrayList
    private ArrayList<Highlight> mHighlights = new ArrayList<>();
    // 시간 margin 값
    private float MARGIN_FOR_HOUR = 18.5F;
    // 아래쪽 리스트
    private LinearLayout ll_history;

    // 신체활동
    private ArrayList<HeartBeatModel.StepRawData> tempStepArray;

    private int mCount = 0;

    /**
     * Written by setCurrentTime; generateLineData_B reads both values to skip future slots when
     * the date is today.
     */
    private int currentHour = 0;
    private int currentMin = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _this = this;
    }

    /**
     * Inflates the layout, looks up the widgets and starts loading today's data. It then sets the
     * clock and creates the list adapter and its tap listener. The network reply is delivered
     * through a Handler on this thread, so it only runs after this method returns and mData and
     * mAdapter exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 레이아웃 설정
        _view = inflater.inflate(R.layout.frg_cardio_page_a, container, false);

        // 차트 하단 리스트
        scrollView = (NestedScrollView) _view.findViewById(jalveno.base.R.id.scrollView);

        // 그래프 - 심박수
        tv_avg_bpm = (TextView) _view.findViewById(R.id.tv_avg_bpm);
        linechart_a = (LineChart) _view.findViewById(R.id.linechart_a);
        linechart_b = (LineChart) _view.findViewById(R.id.linechart_b);
        ll_time = (LinearLayout) _view.findViewById(R.id.ll_time);
        ll_time2 = (LinearLayout) _view.findViewById(R.id.ll_time2);
        rl_time_outer = (RelativeLayout) _view.findViewById(R.id.rl_time_outer);

        // 운동심박수
        tv_avg_bpm_ex = (TextView) _view.findViewById(R.id.tv_avg_bpm_ex);
        recyclerView = (RecyclerView) _view.findViewById(jalveno.bodykey.R.id.recyclerView);
        ll_no_data_a = (LinearLayout) _view.findViewById(R.id.ll_no_data_a);
        ll_no_data_b = (LinearLayout) _view.findViewById(R.id.ll_no_data_b);
        ll_no_data_c = (LinearLayout) _view.findViewById(R.id.ll_no_data_c);

        // 최근기록
        ll_history = (LinearLayout) _view.findViewById(R.id.ll_history);

        // 그리기전 데이터 없음 메시지 삭제!
        linechart_a.setNoDataText("");
        // Blank no-data text keeps the charts empty until data arrives; the ll_no_data overlays
        // handle the empty case instead.
        linechart_b.setNoDataText("");

        // 평균심박수 (초기화작업)
        tv_avg_bpm.setText(getString(jalveno.base.R.string.bodykey_hr_stress_4) + getString(jalveno.base.R.string.bodykey_hr_stress_5));
        // Until the exercise list loads, this text shows only the unit.
        tv_avg_bpm_ex.setText(getString(jalveno.base.R.string.bodykey_hr_stress_5));

        // 오늘날짜 기준으로 데이터 가져오기
        Calendar calendar = Calendar.getInstance( );
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month index 2 becomes 3 and is printed as "03"; day 5
        // is printed as "05".
        int month = (calendar.get(Calendar.MONTH) + 1);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String searchDate = "" + year;
        searchDate += "-" + String.format("%02d", month);
        searchDate += "-" + String.format("%02d", day);
        // Returns without requesting anything when mActivity is null.
        requestLoadData(searchDate);

        // 바텀 탭 시계 (현재 시간 표시)
        setCurrentTime();

        // 운동심박수
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mData = new ArrayList<ExerciseHeartRateVO>();
        mAdapter = new ExerciseHR_ListAdapter(getContext(), R.layout.item_exercise_heartrate, mData, this);
        recyclerView.setAdapter(mAdapter);
        // With nested scrolling off, moveScroll can bring rows into view by scrolling the outer
        // view.
        recyclerView.setNestedScrollingEnabled(false);

        // The index callback expands or collapses a row; the string callback carries a row index
        // as text and deletes that row.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(int index) {

                // Closes every other row first, so after the toggle below at most one row is open.
                int size = mData.size();
                for (int i=0; i<size; i++) {
                    if(i != index) {
                        mData.get(i).isOpen = false;
                    }
                }

                mData.get(index).isOpen = !mData.get(index).isOpen;

                // Detail samples are fetched only once per row; the fetch callback notifies the
                // adapter itself, so no notify is needed on that path.
                if(mData.get(index).HRValue == null) {
                    requestLoadData3(mData.get(index).Datetimes);
                }
                else {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSelectItem(String str) {
                // The index arrives as decimal text; non-numeric text throws NumberFormatException
                // here.
                final int index = Integer.parseInt(str);
                // The delete uses mSearchDate so that the server returns the remaining list for
                // the same day.
                removeData(mSearchDate, mData.get(index).Datetimes);
            }
        };

        return _view;
    }

    /**
     * Scrolls the outer view to the bottom, but only when index is the last row; an empty list
     * gives size-1 = -1, which no real row index matches.
     */
    public void moveScroll(int index) {

        if(mData == null) return;

        int size = mData.size();
        if(size-1 != index) return;

        // The scroll runs 200 ms later through a Handler created on the calling thread, not within
        // the current call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 200);
    }

    // 상단 그래프 초기화작업
    private void initGraph() {

        // 평균심박수
        tv_avg_bpm.setText(getString(jalveno.base.R.string.bodykey_hr_stress_4) + getString(jalveno.base.R.string.bodykey_hr_stress_5));

        // 처음엔 가린다.
        ll_time.setVisibility(View.GONE);
        // Both clock markers are hidden here; setCurrentTime at the end of this method shows
        // exactly one of them again.
        ll_time2.setVisibility(View.GONE);

        // 첫번째 그래프 (심박수), 두번째 그래프 (신체활동)
        initGraph_A();
        // The overlay checks below must come after these two calls, because generateLineData_A and
        // generateLineData_B set mHasRawData and mHasStepData.
        initGraph_B();

        // 초기에 View.GONE 처리함! (데이터가 없을 때만 View.VISBLE 처리!)
        if(mHasRawData) ll_no_data_a.setVisibility(View.GONE);
        else ll_no_data_a.setVisibility(View.VISIBLE);
        if(mHasStepData) ll_no_data_b.setVisibility(View.GONE);
        else ll_no_data_b.setVisibility(View.VISIBLE);

        // 바텀 탭 시계 (현재 시간 표시)
        setCurrentTime();

        try {
            // A failed cast or a null activity is caught and printed, which leaves rl_time_outer
            // at its previous visibility.
            if (((CardioFitActivity) getActivity()).isToday) {
                rl_time_outer.setVisibility(View.VISIBLE);
            } else {
                rl_time_outer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 그래프 A
    private void initGraph_A() {

        // Any exception, such as a failed threshold parse, stops the setup partway and only prints
        // the trace, leaving the chart partly configured.
        try {

            // 1. 마커뷰 설정
            mv = new CustomMarkerView(getContext(), R.layout.view_custom_marker, mDao);
            // The marker is rebuilt on every redraw so that it receives the current mDao.
            linechart_a.setMarker(mv);

            // highlight 지웠다가 .. 새로 추가
            if(mHighlights  != null) {
                // Old highlights are cleared before generateLineData_A adds the new min and max
                // highlights.
                mHighlights.clear();
            }

            // 2. 기본 옵션 설정
            linechart_a.setDescription(null);
            linechart_a.setDrawGridBackground(false);
            linechart_a.setAutoScaleMinMaxEnabled(true);
            linechart_a.setNoDataText("");
            linechart_a.setNoDataTextColor(Color.parseColor("#ababab"));
            linechart_a.getAxisRight().setEnabled(false); //Prevent Y-axis on the right from showing
            linechart_a.getLegend().setEnabled(false);
            linechart_a.setScaleXEnabled(false);
            linechart_a.setScaleYEnabled(false);

            // 터치 설정
            linechart_a.setHighlightPerTapEnabled(true);
            linechart_a.setHighlightPerDragEnabled(true);
            // With touch disabled, the tap and drag highlight settings above have no effect for
            // the user; the only highlights are set through highlightValues below.
            linechart_a.setTouchEnabled(false);

            // 3. 가로축 (하단) 시간
            XAxis xAxis_a = linechart_a.getXAxis();
            xAxis_a.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis_a.setDrawGridLines(false);
            xAxis_a.setDrawAxisLine(false);
            xAxis_a.setDrawLabels(false);
            // Forcing 5 labels over 0..24 puts them at 0, 6, 12, 18 and 24, although this chart
            // hides its labels.
            xAxis_a.setLabelCount(5, true);

            // 0 ~ 24시
            xAxis_a.setAxisMinimum(0.0f);
            xAxis_a.setAxisMaximum(24.0f);

            // 6. 세로축 (왼쪽)
            YAxis yAxisLeft_a = linechart_a.getAxisLeft();
            yAxisLeft_a.setDrawZeroLine(false);
            yAxisLeft_a.setDrawGridLines(false);
            yAxisLeft_a.setDrawAxisLine(false);
            yAxisLeft_a.setDrawLabels(false);

            // 7. 데이터 집어넣기
            LineData data = generateLineData_A();
            linechart_a.setData(data);

            // 처음 Y 축 시작점이 이상해서 이렇게 강제로 처리력!
            if(data.getDataSets().size() > 0){

                // Pads the y range around the data. For example, a min of 50 gives an axis minimum
                // of 20, a min of 80 gives 40, and a max of 120 gives an axis maximum of 180. The
                // size check is true only when raw data produced datasets.
                if(data.getYMin() <= 60) {
                    yAxisLeft_a.setAxisMinimum(data.getYMin() - 30.0f);
                }
                else {
                    yAxisLeft_a.setAxisMinimum(data.getYMin() - data.getYMin() / 2.0f);
                }
                yAxisLeft_a.setAxisMaximum(data.getYMax() + data.getYMax() / 2.0f);
            }

            //. 차트 반영
            linechart_a.invalidate();

            // 특정 지점에서 선을 표시하려고..
            if(mHighlights != null) {
                // When there are no highlights this return ends the method, since nothing follows
                // the block.
                int size = mHighlights.size();
                if (size == 0) {
                    return;
                }

                Highlight[] highlights = new Highlight[size];
                for (int i = 0; i < size; i++) {
                    highlights[i] = mHighlights.get(i);
                }
                // Draws the stored max and min highlights on the chart.
                linechart_a.highlightValues(highlights);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns mDao.RawData into one entry per record, with x = integer Hour and y = HRM clamped to
     * 0..p100. Along the way it sets the average text, the max and min highlights, MIN/MAX tags
     * and one circle colour per entry. When RawData is null or empty it returns an empty LineData
     * and clears mHasRawData.
     */
    private LineData generateLineData_A() {

        LineData d = new LineData();

        // 1. 현재 데이터를 넣을 리스트
        ArrayList<Entry> entries = new ArrayList<Entry>();

        // 등록된 데이터가 있으면..
        if (mDao.RawData != null) {

            // 데이터 없음 여부 -> false 로 설정한다면 차트에 데이터가 없음을 뜻한다.
            int size = mDao.RawData.size();
            if(size == 0) {
                mHasRawData = false;
                return d;
            }
            else {
                mHasRawData = true;
            }

            // 색 적용 작업
            float p50 = Float.parseFloat(mDao.HeartBeatP50Bpm);
            float p60 = Float.parseFloat(mDao.HeartBeatP60Bpm);
            float p70 = Float.parseFloat(mDao.HeartBeatP70Bpm);
            float p80 = Float.parseFloat(mDao.HeartBeatP80Bpm);
            float p90 = Float.parseFloat(mDao.HeartBeatP90Bpm);
            float p100 = Float.parseFloat(mDao.HeartBeatP100Bpm);

            int mMinIndex = 0;
            int mMaxIndex = 0;

            float mMinY = 0;
            float mMaxY = 0;
            float mAvgBpm = 0.0f;

            float mMinX = 0;
            float mMaxX = 0;

            for (int i = 0; i < size; i++) {

                float timex = 0;
                float yVal = 0;
                String hour = mDao.RawData.get(i).Hour;
                String hrm = mDao.RawData.get(i).HRM;

                // A missing or empty HRM counts as a reading of 0. Checking "".equals first keeps
                // this test safe when hrm is null.
                if("".equals(hrm) || hrm == null) {
                    hrm = "0.0";
                }

                yVal = Float.parseFloat(hrm);
                if(yVal < 0) yVal = 0.0f;

                // Hour is parsed as an integer, so points sit only on whole hours, and records
                // with the same hour share an x.
                timex = Integer.parseInt(hour);

                // highlight 처리 작업 -> 특정 지점에 선 그리기 작업
                if(i==0) {
                    mMinX = timex;
                    mMaxX = timex;

                    mMinY = yVal;
                    mMaxY = yVal;

                    mMinIndex = i;
                    mMaxIndex = i;
                }
                else {
                    if(mMaxY < yVal) {
                        mMaxIndex = i;
                        mMaxX = timex;
                        mMaxY = yVal;
                    }

                    if(mMinY > yVal) {
                        mMinIndex = i;
                        mMinX = timex;
                        mMinY = yVal;
                    }
                }

                // The sum includes zeros from missing readings and values above p100 before they
                // are clamped, so the average is not limited to the plotted range.
                mAvgBpm += yVal;

                if(yVal < 0) yVal = 0;
                // Plotted values are capped at p100, but mMaxY was taken before the cap. With p100
                // = 180 and a reading of 195, the point is drawn at 180 while the max highlight
                // and tag use 195.
                if(p100 < yVal) yVal = p100;

                entries.add(new Entry(timex, yVal));
            }

            // 평균 심박수 텍스트 업데이트
            if(size != 0) {
                // The cast truncates toward zero, so an average of 71.8 is shown as 71. size is
                // already non-zero on this path.
                int avg = (int) (mAvgBpm / (float) size);
                tv_avg_bpm.setText(getString(jalveno.base.R.string.bodykey_hr_stress_4) + " " + avg + " " + getString(jalveno.base.R.string.bodykey_hr_stress_5));
            }

            // 선 그리기 작업 (x, y)
            Highlight mMaxHighlight = new Highlight(mMaxX, mMaxY, 0);
            Highlight mMinHighlight = new Highlight(mMinX, mMinY, 1);

            // 특정지점 선 그리기 작업
            mHighlights.clear();

            // 최소, 최대값이 같은 경우
            if(mMinIndex == mMaxIndex) {
                mHighlights.add(mMaxHighlight);
            }
            else {
                mHighlights.add(mMaxHighlight);
                mHighlights.add(mMinHighlight);
            }

            // 마커뷰 MIN, MAX 값 설정 (같은 지점이면 MAX 가 남는다)
            Entry entMin = entries.get(mMinIndex);
            entMin.setData("MIN/" + mMinY);

            Entry entMax = entries.get(mMaxIndex);
            // Entry data is the tag plus the float's text. For a single reading of 72 the max tag
            // overwrites the min tag, leaving "MAX/72.0".
            entMax.setData("MAX/" + mMaxY);

            // outline 마다 색 바꿔야함
            ArrayList<Integer> colorList = new ArrayList<Integer>();
            // Gives each entry one circle colour by zone: below p50 is grey, then one colour per
            // band [p50,p60), [p60,p70), [p70,p80), [p80,p90), and [p90,p100]. For example, with
            // p60 = 115 and p70 = 130, a value of 120 gets the second band colour. The list stays
            // aligned with the entries only when the thresholds rise in order.
            int entSize = entries.size();
            for (int i = 0; i < entSize; i++) {

                Entry ent = entries.get(i);
                float y = ent.getY();
                if (p50 <= y && y < p60) {
                    colorList.add(Color.parseColor("#dee226"));
                } else if (p60 <= y && y < p70) {
                    colorList.add(Color.parseColor("#ffcc00"));
                } else if (p70 <= y && y < p80) {
                    colorList.add(Color.parseColor("#ff9500"));
                } else if (p80 <= y && y < p90) {
                    colorList.add(Color.parseColor("#ff5900"));
                } else if (p90 <= y && y <= p100) {
                    colorList.add(Color.parseColor("#ee0000"));
                }

                if(y < p50) {
                    colorList.add(Color.parseColor("#C0C0C0"));
                }

                // Values were already capped at p100 above, so y is never above p100 at this
                // point.
                if(p100 < y) {
                    colorList.add(Color.parseColor("#ee0000"));
                }
            }

            // 2. 데이터 설계
            LineDataSet set = new LineDataSet(entries, "Line DataSet");
            set.setDrawHighlightIndicators(false);
            set.setColor(Color.parseColor("#ffffff"));
            // A zero-width white line leaves only the coloured circles visible, one per entry, in
            // the order of colorList.
            set.setLineWidth(0f);
            set.setCircleColors(colorList);
            set.setCircleRadius(3);
            set.setFillColor(Color.rgb(240, 238, 70));
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setDrawCircleHole(false);
            set.setDrawValues(false);
            set.setValueTextSize(10f);
            set.setValueTextColor(Color.rgb(255, 255, 255));

            // set3 draws the same entries with the same style as dataset index 1, which gives the
            // min highlight a dataset to refer to.
            LineDataSet set3 = new LineDataSet(entries, "Line DataSet");
            set3.setDrawHighlightIndicators(false);
            set3.setColor(Color.parseColor("#ffffff"));
            set3.setLineWidth(0f);
            set3.setCircleColors(colorList);
            set3.setCircleRadius(3);
            set3.setFillColor(Color.rgb(240, 238, 70));
            set3.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set3.setDrawCircleHole(false);
            set3.setDrawValues(false);
            set3.setValueTextSize(10f);
            set3.setValueTextColor(Color.rgb(255, 255, 255));

            d.addDataSet(set);
            d.addDataSet(set3);

        }

        else {
            // A null RawData is treated the same as an empty list.
            mHasRawData = false;
        }

        return d;
    }

    /**
     * Configures the step chart with a labelled time axis and a y axis starting at 0. It fills the
     * chart from generateLineData_B, then picks the y maximum from MaxStep. Exceptions are caught
     * and printed.
     */
    private void initGraph_B() {

        try {

            // 2. 기본 옵션 설정
            linechart_b.setDescription(null);
            linechart_b.setDrawGridBackground(false);
            linechart_b.setAutoScaleMinMaxEnabled(true);
            linechart_b.setNoDataText("");
            linechart_b.setNoDataTextColor(Color.parseColor("#ababab"));
            linechart_b.getAxisRight().setEnabled(false); //Prevent Y-axis on the right from showing
            linechart_b.getLegend().setEnabled(false);
            linechart_b.setScaleXEnabled(false);
            linechart_b.setScaleYEnabled(false);

            // 터치 설정
            linechart_b.setHighlightPerTapEnabled(true);
            linechart_b.setHighlightPerDragEnabled(true);
            linechart_b.setTouchEnabled(false);

            // 3. 가로축 (하단) 시간 표시
            XAxis xAxis_b = linechart_b.getXAxis();
            xAxis_b.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis_b.setDrawGridLines(false);
            xAxis_b.setDrawAxisLine(true);
            xAxis_b.setDrawLabels(true);
            xAxis_b.setLabelCount(5, true);

            // 0 ~ 24시
            xAxis_b.setAxisMinimum(0.0f);
            xAxis_b.setAxisMaximum(24.0f);

            // Only the value 24 gets the hour suffix from resources. If the lookup fails, for
            // example when getContext() returns null, it falls back to "(hr)"; all other labels
            // are the bare integer.
            xAxis_b.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {

                    String str = "";
                    if(value == 24.0f) {
                        try {
                            str = (int)value + getContext().getResources().getString(jalveno.base.R.string.bodykey_hr_stress_29);
                        }
                        catch (Exception e) {
                            str = (int)value + "(hr)";
                            e.printStackTrace();
                        }
                    }
                    else {
                        str = "" + (int)value;
                    }
                    return str;
                }
            });

            // 6. 세로축 (왼쪽)
            YAxis yAxisLeft_b = linechart_b.getAxisLeft();
            yAxisLeft_b.setDrawZeroLine(false);
            yAxisLeft_b.setDrawGridLines(false);
            yAxisLeft_b.setDrawAxisLine(false);
            yAxisLeft_b.setDrawLabels(false);

            // 7. 데이터 집어넣기
            yAxisLeft_b.setAxisMinimum(0);

            LineData data = generateLineData_B();
            linechart_b.setData(data);

            if(data.getDataSets().size() > 0){

                int step = 0;
                try {
                    // An unparsable or null MaxStep leaves step at 0 and only prints the trace.
                    step = Integer.parseInt(mDao.MaxStep);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A non-zero MaxStep leaves 10 percent headroom, so a peak of 500 gives an axis
                // maximum of 550. A zero step gives the fixed 110 only when MaxStep is null or
                // "0"; other unparsable text leaves the maximum unset.
                if(step != 0) {
                    yAxisLeft_b.setAxisMaximum(data.getYMax() + data.getYMax()/10.0f);
                }
                else {
                    if(mDao.MaxStep == null || "0".equals(mDao.MaxStep)) {
                        yAxisLeft_b.setAxisMaximum(110);
                    }
                }
            }

            // . 차트 반영
            linechart_b.invalidate();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds 49 half-hour slots from 0:00 to 24:00 and copies Walk and Run from every matching
     * StepRawData record. It plots walk plus run per slot and skips future slots when the date is
     * today. When StepRawData is null or empty it returns an empty LineData with mHasStepData
     * false.
     */
    private LineData generateLineData_B() {

        LineData d = new LineData();

        // 1. 현재 데이터를 넣을 리스트
        ArrayList<Entry> entries = new ArrayList<Entry>();

        // 사전작업
        tempStepArray = new ArrayList<>();

        // 한시간 -> 2칸씩
        HeartBeatModel.StepRawData sample = new HeartBeatModel.StepRawData();
        // Slot i stands for hour i/2 and minute 00 or 30, so i = 5 becomes 2:30 and i = 47 becomes
        // 23:30.
        for(int i = 0; i < 24*2; i++){
            sample = new HeartBeatModel.StepRawData();
            int hour = i/2;
            sample.Walk = "0";
            sample.Run = "0";
            if(i%2 == 0){
                sample.Time = "" + hour;
                sample.Minute = "00";
            }
            else{
                sample.Time = "" + hour;
                sample.Minute = "30";
            }
            tempStepArray.add(sample);
        }

        // The extra 24:00 slot lets the filled area reach the right end of the axis.
        sample = new HeartBeatModel.StepRawData();
        sample.Walk = "0";
        sample.Run = "0";
        sample.Time = "24";
        sample.Minute = "00";
        tempStepArray.add(sample);

        // 데이터 뺑뺑이 작업
        if (mDao.StepRawData != null) {

            // 데이터 없음 여부 -> false 로 설정해주면 차트에 데이터가 없음을 뜻한다.
            int size = mDao.StepRawData.size();

            mHasStepData = true;
            if(size == 0) {
                mHasStepData = false;
                return d;
            }

            size = tempStepArray.size();
            // Matching compares parsed integers, so "0" and "00" match each other. A later record
            // with the same time overwrites an earlier one, and Time or Minute text that does not
            // parse throws, which initGraph_B catches.
            for (int i = 0; i < size; i++) {

                // 사전 작업
                int sizeCheck = mDao.StepRawData.size();
                int TempTime = Integer.parseInt(tempStepArray.get(i).Time);
                int TempMin = Integer.parseInt(tempStepArray.get(i).Minute);

                for (int j = 0; j < sizeCheck; j++) {
                    HeartBeatModel.StepRawData dao = mDao.StepRawData.get(j);
                    int dao_hour = Integer.parseInt(dao.Time);
                    int dao_min = Integer.parseInt(dao.Minute);

                    if(TempTime == dao_hour && TempMin == dao_min) {
                        tempStepArray.get(i).Walk = dao.Walk;
                        tempStepArray.get(i).Run = dao.Run;
                    }
                }
            }

            float step = 0;
            for (int i = 0; i < size; i++) {

                HeartBeatModel.StepRawData sd = tempStepArray.get(i);

                int SearchHour = Integer.parseInt(sd.Time);
                int SearchMin = Integer.parseInt(sd.Minute);

                // 오늘이면 현재 시간 이후 구간은 그리지 않는다
                if(((CardioFitActivity) getActivity()).isToday) {
                    if(currentHour < SearchHour) {
                        continue;
                    }
                    else if(currentHour == SearchHour && currentMin < 30 && SearchMin == 30) {
                        continue;
                    }
                }

                float currentStep = 0;
                // A null or non-numeric Walk or Run copied from a record throws here, and the
                // chart is left without data.
                float walk = Float.parseFloat(sd.Walk);
                float run = Float.parseFloat(sd.Run);
                currentStep = walk + run;

                if (i == 0) {
                    step = currentStep;
                } else {
                    if (step < currentStep) {
                        step = currentStep;
                    }
                }

                String time = sd.Time;

                // The test reads the slot's own "30" minute text, so slot "7"/"30" is drawn at x =
                // 7.5.
                if("30".equals(sd.Minute)) {
                    float add = Float.parseFloat(time) + 0.5f;
                    // BarEntry extends Entry, so these points go into the LineDataSet like plain
                    // entries.
                    entries.add(new BarEntry(add, currentStep));
                }
                else {
                    entries.add(new BarEntry(Float.parseFloat(time), currentStep));
                }
            }

            // 2. 데이터 설계
            LineDataSet set = new LineDataSet(entries, "Line DataSet");
            set.setLineWidth(0f);
            set.setDrawHighlightIndicators(false);
            set.setColor(Color.parseColor("#c0c0c0"));
            set.setFillAlpha(255);
            set.setFillColor(Color.parseColor("#c0c0c0"));
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.LINEAR);
            set.setDrawValues(false);
            set.setValueTextSize(10f);
            set.setValueTextColor(Color.rgb(255, 255, 255));
            // With circles off and fill on, the steps appear as a grey filled area rather than
            // separate dots.
            set.setDrawFilled(true);

            d.addDataSet(set);
        }
        else {
            mHasStepData = false;
        }
        return d;
    }

    /**
     * 해당 일자의 심박수 데이터를 가져온다.
     * @param searchDate : 조회 일자 (yyyy-MM-dd)
     */
    @SuppressLint("HandlerLeak")
    public void requestLoadData(String searchDate) {

        // The guards require an attached activity and a context. If mActivity is set but
        // getActivity() is null, it triggers a back press and then returns at the next check.
        if (mActivity == null) {
            return;
        }

        if (mActivity != null && getActivity() == null) {
            mActivity.onBackPressed();
        }

        if (getActivity() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        // Saved before the request, so the delete action reuses this date even if the request
        // fails.
        mSearchDate = searchDate;

        // 로딩창
        CommonFc.loadingDialogOpen(getContext());

        // JSON 데이터 담기
        JSONObject json = new JSONObject();
        try {
            json.putOpt("UID", NemoPreferManager.getMyUID(getContext()));
            json.putOpt("Date", searchDate);
            json.putOpt("Age", NemoPreferManager.getMyAge(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 통신시작
        InbodyMainUrl.GetCardiacData(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // The dialog is closed before the context check, so it also closes when the
                // fragment has already detached.
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (getContext() == null)
                    return;

                // 실패!
                if (!response.isSuccess()) {
                    Toast.makeText(getContext(), getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }

                // 성공!
                StringBuilder sb = (StringBuilder) response.getData();
                CommonFc.log("responese = " + sb.toString());

                try {

                    HeartBeatModel data = new Gson().fromJson(sb.toString(), HeartBeatModel.class);
                    // mDao is replaced even when IsSuccess is false, so a failed reply overwrites
                    // the previous day's model.
                    mDao = data.Data;

                    // 정상적으로 데이터 가져왔을 때
                    if (data.IsSuccess) {

                        // 값을 읽기만 한다 (mDao 가 없으면 여기서 중단된다)
                        "".equals(mDao.HeartBeatPercent);
                        String heartBeatLast = mDao.HeartBeatLast;
                        "".equals(mDao.HeartBeatMax);

                        // 차트 그리기!
                        initGraph();

                        // 리스트 초기화작업
                        mData.clear();
                        // The list is emptied here because requestLoadData2 only appends, and rows
                        // from a previous date would otherwise remain.
                        mAdapter.notifyDataSetChanged();

                        // 심박수 리스트 가져오기 작업
                        requestLoadData2(searchDate);
                    }
                    // 실패했을때
                    else {
                        // On a failure reply the charts and list keep whatever they showed before.
                        CommonErrorCode.errorPopup(getContext(), data.ErrorMsg);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, json);
    }

    /**
     * 해당 일자의 운동심박수 리스트를 가져온다.
     * @param searchDate : 조회 일자
     */
    @SuppressLint("HandlerLeak")
    public void requestLoadData2(String searchDate) {

        // Same guards as requestLoadData: an attached activity and a context are required.
        if (mActivity == null) {
            return;
        }

        if (mActivity != null && getActivity() == null) {
            mActivity.onBackPressed();
        }

        if (getActivity() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        // 로딩창
        CommonFc.loadingDialogOpen(getContext());

        // JSON 데이터 담기
        JSONObject json = new JSONObject();
        try {
            json.putOpt("UID", NemoPreferManager.getMyUID(getContext()));
            json.putOpt("Date", searchDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 통신시작
        InbodyMainUrl.GetHeartRateList(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (getContext() == null)
                    return;

                // 실패!
                if (!response.isSuccess()) {
                    Toast.makeText(getContext(), getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }

                // 성공!
                StringBuilder sb = (StringBuilder) response.getData();
                CommonFc.log("responese = " + sb.toString());

                try {

                    ExerciseHeartRateModel2 data = new Gson().fromJson(sb.toString(), ExerciseHeartRateModel2.class);

                    // 정상적으로 데이터 가져왔을 때
                    if (data.IsSuccess) {

                        // A reply with a null Data or HRList throws here; the exception is caught
                        // and the list is left unchanged.
                        int size = data.Data.HRList.size();

                        if(size > 0) {
                            // TodayAvg is shown as returned, followed by the unit.
                            tv_avg_bpm_ex.setText(""+ data.Data.TodayAvg + " " + getString(jalveno.base.R.string.bodykey_hr_stress_5));
                            recyclerView.setVisibility(View.VISIBLE);
                            ll_no_data_c.setVisibility(View.GONE);
                        }
                        else {
                            tv_avg_bpm_ex.setText(getString(jalveno.base.R.string.bodykey_hr_stress_5));
                            recyclerView.setVisibility(View.GONE);
                            ll_no_data_c.setVisibility(View.VISIBLE);
                        }

                        // Appends one row per session to mData, which the caller cleared
                        // beforehand.
                        for(int i=0; i<size; i++) {
                            ExerciseHeartRateModel2.DataObject dao = data.Data.HRList.get(i);
                            ExerciseHeartRateVO vo = new ExerciseHeartRateVO();
                            vo.StartTime = dao.StartTime;
                            vo.EndTime = dao.EndTime;
                            vo.Minute = dao.Minute;
                            vo.Datetimes = dao.Datetimes;

                            // Each row gets a copy of the day's zone thresholds so its detail view
                            // can use the same colour bands as the top chart. A null mDao throws
                            // on the first row, before the adapter is notified.
                            vo.BPM_50 = Float.parseFloat(mDao.HeartBeatP50Bpm);
                            vo.BPM_60 = Float.parseFloat(mDao.HeartBeatP60Bpm);
                            vo.BPM_70 = Float.parseFloat(mDao.HeartBeatP70Bpm);
                            vo.BPM_80 = Float.parseFloat(mDao.HeartBeatP80Bpm);
                            vo.BPM_90 = Float.parseFloat(mDao.HeartBeatP90Bpm);
                            vo.BPM_100 = Float.parseFloat(mDao.HeartBeatP100Bpm);

                            mData.add(vo);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    // 실패했을때
                    else {
                        CommonErrorCode.errorPopup(getContext(), data.ErrorMsg);
                        // A failure reply hides the list behind the no-data overlay, unlike a
                        // network failure, which only shows a toast.
                        recyclerView.setVisibility(View.GONE);
                        ll_no_data_c.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, json);
    }

    /**
     * 운동심박수 항목의 상세 심박수 데이터를 가져온다.
     * @param searchDateTimes : 항목의 Datetimes 값
     */
    @SuppressLint("HandlerLeak")
    public void requestLoadData3(final String searchDateTimes) {

        // Same guards as requestLoadData: an attached activity and a context are required.
        if (mActivity == null) {
            return;
        }

        if (mActivity != null && getActivity() == null) {
            mActivity.onBackPressed();
        }

        if (getActivity() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        // 로딩창
        CommonFc.loadingDialogOpen(getContext());

        // JSON 데이터 담기
        JSONObject json = new JSONObject();
        try {
            json.putOpt("UID", NemoPreferManager.getMyUID(getContext()));
            // Only the UID and the session key are sent; the date is not included.
            json.putOpt("Datetimes", searchDateTimes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 통신시작
        InbodyMainUrl.GetHeartRateData(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (getContext() == null)
                    return;

                // 실패!
                if (!response.isSuccess()) {
                    Toast.makeText(getContext(), getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }

                // 성공!
                StringBuilder sb = (StringBuilder) response.getData();
                CommonFc.log("responese = " + sb.toString());

                try {

                    ExerciseHeartRateModel3 data = new Gson().fromJson(sb.toString(), ExerciseHeartRateModel3.class);

                    // 정상적으로 데이터 가져왔을 때
                    if (data.IsSuccess) {

                        // Every row whose Datetimes equals the key is filled in, and its HRValue
                        // becomes non-null, so later toggles of that row skip the fetch.
                        int size = mData.size();
                        for(int j=0; j<size; j++) {

                            ExerciseHeartRateVO vo = mData.get(j);
                            if(vo.Datetimes.equals(searchDateTimes)) {

                                ArrayList<String> hrtValue = new ArrayList<>();
                                // Keeps one HRM string per sample, in the order of the reply.
                                for(ExerciseHeartRateModel3.HRValueObject d : data.Data.HRValue) {
                                    hrtValue.add(d.HRM);
                                }

                                vo.HRValue = hrtValue;
                                vo.FatburnRate = data.Data.FatburnRate;
                                vo.BPMAVG = data.Data.BPM_AVG;
                            }
                        }
                        // The open flag was set by the tap before the fetch, so this notify shows
                        // the row expanded with its new data.
                        mAdapter.notifyDataSetChanged();
                    }
                    // 실패했을때
                    else {
                        CommonErrorCode.errorPopup(getContext(), data.ErrorMsg);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, json);
    }

    /**
     * 운동심박수 항목을 삭제하고 남은 리스트를 다시 가져온다.
     * @param searchDate : 조회 일자
     * @param searchDateTimes : 삭제할 항목의 Datetimes 값
     */
    @SuppressLint("HandlerLeak")
    public void removeData(String searchDate, String searchDateTimes) {

        // Same guards as requestLoadData: an attached activity and a context are required.
        if (mActivity == null) {
            return;
        }

        if (mActivity != null && getActivity() == null) {
            mActivity.onBackPressed();
        }

        if (getActivity() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        // 로딩창
        CommonFc.loadingDialogOpen(getContext());

        // JSON 데이터 담기
        JSONObject json = new JSONObject();
        try {
            json.putOpt("UID", NemoPreferManager.getMyUID(getContext()));
            json.putOpt("Date", searchDate);
            // The server call receives the day and the session key; its reply is parsed like the
            // list reply.
            json.putOpt("Datetimes", searchDateTimes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 통신시작
        InbodyMainUrl.DelHeartRateData(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {

                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (getContext() == null)
                    return;

                // 실패!
                if (!response.isSuccess()) {
                    Toast.makeText(getContext(), getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }

                // 성공!
                StringBuilder sb = (StringBuilder) response.getData();
                CommonFc.log("responese = " + sb.toString());

                try {

                    ExerciseHeartRateModel2 data = new Gson().fromJson(sb.toString(), ExerciseHeartRateModel2.class);

                    // 정상적으로 데이터 가져왔을 때
                    if (data.IsSuccess) {

                        // 다 지우고
                        mData.clear();
                        // 다시 씀뿌리
                        int size = data.Data.HRList.size();

                        // The visibility and average handling match requestLoadData2 for empty and
                        // non-empty lists.
                        if(size > 0) {
                            tv_avg_bpm_ex.setText(""+ data.Data.TodayAvg + " " + getString(jalveno.base.R.string.bodykey_hr_stress_5));
                            recyclerView.setVisibility(View.VISIBLE);
                            ll_no_data_c.setVisibility(View.GONE);
                        }
                        else {
                            tv_avg_bpm_ex.setText(getString(jalveno.base.R.string.bodykey_hr_stress_5));
                            recyclerView.setVisibility(View.GONE);
                            ll_no_data_c.setVisibility(View.VISIBLE);
                        }

                        for(int i=0; i<size; i++) {
                            ExerciseHeartRateModel2.DataObject dao = data.Data.HRList.get(i);
                            ExerciseHeartRateVO vo = new ExerciseHeartRateVO();
                            vo.StartTime = dao.StartTime;
                            vo.EndTime = dao.EndTime;
                            vo.Minute = dao.Minute;
                            vo.Datetimes = dao.Datetimes;

                            // As in requestLoadData2, the thresholds come from mDao, so a missing
                            // day model makes this loop throw.
                            vo.BPM_50 = Float.parseFloat(mDao.HeartBeatP50Bpm);
                            vo.BPM_60 = Float.parseFloat(mDao.HeartBeatP60Bpm);
                            vo.BPM_70 = Float.parseFloat(mDao.HeartBeatP70Bpm);
                            vo.BPM_80 = Float.parseFloat(mDao.HeartBeatP80Bpm);
                            vo.BPM_90 = Float.parseFloat(mDao.HeartBeatP90Bpm);
                            vo.BPM_100 = Float.parseFloat(mDao.HeartBeatP100Bpm);

                            mData.add(vo);
                        }
                        mAdapter.notifyDataSetChanged();

                    }
                    // 실패했을때
                    else {
                        // On a failure reply the list keeps its current rows.
                        CommonErrorCode.errorPopup(getContext(), data.ErrorMsg);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, json);


    }

    // 바텀 시계 셋팅
    private void setCurrentTime() {

        // Reads the device clock, so the marker reflects the time at the call, not the time of the
        // shown date.
        Calendar rightNow = Calendar.getInstance();
        int hour = rightNow.get(Calendar.HOUR_OF_DAY);
        int min = rightNow.get(Calendar.MINUTE);

        CommonFc.log("@@ 현재시간은 -> " + hour + ":" + min);

        currentHour = hour;
        currentMin = min;

        // 48 - oclock counter
        int o_clock = hour * 2;

        // 현재시간
        if(min >= 30) {
            o_clock += 2;
        }
        else {
            o_clock += 1;
        }

        // From 14:00 on, the right-anchored view is used. At 15:20, o_clock is 31, so the right
        // margin is 18.5 × 17 = 314.5, truncated to 314 pixels.
        if(hour > 13) {

            ll_time.setVisibility(View.GONE);
            ll_time2.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_time2.getLayoutParams();
            params.rightMargin = (int) (MARGIN_FOR_HOUR * (48 - o_clock));
            ll_time2.setLayoutParams(params);
        }
        else {

            ll_time.setVisibility(View.VISIBLE);
            ll_time2.setVisibility(View.GONE);

            // Before 14:00 the left margin is 18.5 per slot after the first. At 9:10 that is 18.5
            // × 18 = 333 pixels; layout margins are raw pixels, so no density scaling is applied.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_time.getLayoutParams();
            params.leftMargin = (int) (MARGIN_FOR_HOUR * (o_clock - 1));
            ll_time.setLayoutParams(params);
        }
    }
}
