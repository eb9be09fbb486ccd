/*
 * Shows one day's meal log. It parses a "yyyy.MM.dd" date from the fragment arguments, fetches
 * that day's food entries from the server, and fills per-meal energy labels, a daily energy total
 * and gram totals for carbohydrate, protein and fat. The Calendar c and the Year/Month/Day fields
 * hold the displayed day; the prev and next buttons shift c, refresh the date labels, reset the
 * per-meal counters and fetch again. Tapping a meal row goes through goNextStep, which either
 * opens the add flow at once or first asks the server whether attendance for that date is
 * editable. The add flow is a FoodAddListFragment or a FoodAddStep1Fragment added over
 * main_fragment, and the host activity must be a FoodMainActivity because several calls cast
 * getActivity() to it.
 */
package jalveno.nutrition.main;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.DataCenter;
import jalveno.base.common.DateFomat;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.common.Util;
import jalveno.base.dialog.AlertWithTitlePopup;
import jalveno.base.flag.APP;
import jalveno.base.flag.Flag;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.network.ServerAddress;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.nutrition.ui.foodadd.FoodAddListFragment;
import jalveno.nutrition.ui.foodadd.FoodAddStep1Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FoodMainFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it holds the activity of whichever instance ran onCreateView last; dialogs,
     * toasts and tracking calls in this class, including those from network callbacks, use it.
     */
    public static Activity mActivity;
    /**
     * Set in goFoodStep to the list fragment it opens most recently.
     */
    public FoodAddListFragment foodAddListFragment;
    /**
     * Set in goFoodStep to the first-step fragment it opens most recently.
     */
    public FoodAddStep1Fragment foodAddStep1Fragment;
    final String TAG = FoodMainFragment.class.getSimpleName();
    /**
     * Foodcode value that marks a meal as skipped; onClick compares each meal's stored code
     * against it.
     */
    final String SKIP_MEAL = "Skip";
    /**
     * Foodcode value that marks a simple meal; a match sends the tap to the first-step screen with
     * bSimpleMeal set.
     */
    final String SIMPLE_MEAL = "Simple";
    TextView txt_year, txt_date, txt_week, txt_day;
    TextView txt_recomkcal, txt_totalkcal;
    ImageView btn_prev, btn_next;
    LinearLayout lay_breakfast, lay_launch, lay_dinner, lay_snack;
    TextView txt_breakfast_kcal, txt_launch_kcal, txt_dinner_kcal, txt_snack_kcal;
    /**
     * Built once in onCreateView from the food_skip string with its meal-time placeholder removed.
     */
    String strSkipMeal = "";
    /**
     * Per-meal entry counts for the displayed day. callFoodDataSuccess only increments them, so
     * they are zeroed before each refetch on a day change.
     */
    int breakfastCnt = 0;
    int launchCnt = 0;
    int dinnerCnt = 0;
    int snackCnt = 0;
    /**
     * Sums of the four meals' energy, rewritten after each counted entry in callFoodDataSuccess.
     */
    int totalKcal = 0;
    int totalKj = 0;
    /**
     * Date argument, which must match formatter's "yyyy.MM.dd" pattern because setInit parses it
     * into c.
     */
    String today;
    /**
     * Meal code handed to the add fragments: "B" breakfast, "N" lunch, "D" dinner, "S" snack.
     * Lunch is "N" here but "L" in m_strMealTime.
     */
    String foodType;
    /**
     * Week value from the last successful editability response; it is sent along with the food-tip
     * broadcast.
     */
    String mWeek;
    String newFoodType;
    String newFlag;
    View view;
    private TextView tvTotalCar, tvTotalFat, tvTotalPro;
    /**
     * Gram totals for the displayed day, reset at the start of callFoodDataSuccess and shown by
     * setPercent.
     */
    private double totalCar = 0, totalPro = 0, totalFat = 0;
    /**
     * Holds the displayed day. Year, Month and Day start from the current time at construction and
     * are then overwritten by setMonthDayWeek from c.
     */
    private Calendar c = Calendar.getInstance();
    int Year = c.get(Calendar.YEAR);
    /**
     * Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
     */
    int Month = (c.get(Calendar.MONTH) + 1);
    int Day = c.get(Calendar.DAY_OF_MONTH);
    /**
     * Meal letter "B", "L", "D" or "S", taken from the arguments or set by a meal tap, and passed
     * on to the add fragments.
     */
    private String m_strMealTime = null;
    /**
     * Origin tag from the arguments: "ATTEND" forces the list screen in goFoodStep, and
     * "RECOMMENDED_FOOD" opens the add flow even when the date is not editable.
     */
    private String mFrom = "";
    private boolean m_bQuickMenu = false;

    /**
     * Foodcode of the last counted entry per meal from the latest fetch. The "-" default is not
     * empty and not "Skip", so a meal with no loaded data counts as not skipped.
     */
    private String m_strCodeBreakfast = "-";
    private String m_strCodeLunch = "-";
    private String m_strCodeDinner = "-";

    /**
     * Extra keys of the food-tip broadcast built in goFoodTip.
     */
    private static final String FOOD_TIP_URL = "FOOD_TIP_URL";
    private static final String FOOD_TIP_WEEK = "FOOD_TIP_WEEK";
    /**
     * Parser for the "today" argument.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Builds the screen. It reads the arguments, binds the views, starts the day's fetch, may open
     * the camera or a meal's add flow straight away, and sends a page-view tracking event.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);

        // Stored first, because setMonthDayWeek, called inside setInit, formats dates with it.
        mActivity = getActivity();
        CommonFc.SetResources(getActivity());
        view = inflater.inflate(R.layout.food_main_fragment, container, false);
        TextView title = (TextView) view.findViewById(R.id.tv_common_ui_header_title);
        title.setText(R.string.food_search);

        // 닫기 버튼 --- 컨트롤 변수 설정
        ImageView btn_cancel = (ImageView) view.findViewById(R.id.btn_common_ui_header_back);
        // Before returning home, the displayed day is written to DataCenter so other screens can
        // read the date the user last viewed.
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DataCenter.getInstance().setmYear(Year);
                DataCenter.getInstance().setmMonth(Month);
                DataCenter.getInstance().setmDay(Day);

                ((FoodMainActivity) getActivity()).goHome();
            }
        });

        // Each read dereferences getArguments(), so the caller must always supply a Bundle, and
        // "today" must be present for setInit to parse.
        today = getArguments().getString("today");
        foodType = getArguments().getString("foodType");
        newFoodType = getArguments().getString("newFoodType");
        m_strMealTime = getArguments().getString("strMealTime");
        mFrom = getArguments().getString("FROM");
        m_bQuickMenu = getArguments().getBoolean("bQuickMenu");
        boolean bConnectCamera = getArguments().getBoolean("ConnectCamera");
        // getInt returns 0 when the key is absent, and below 0 means skipped, -1 means unknown and
        // any other value means one entry. So a missing value opens a breakfast, lunch or dinner
        // as skipped.
        int nFoodKcal = getArguments().getInt("nFoodKcal");


        // The placeholder with its leading space is removed first, so no double space remains;
        // then the bare placeholder is removed and the meal word is put in.
        strSkipMeal = getString(R.string.food_skip)
                .replace(" #MEAL_TIME#", "")
                .replace("#MEAL_TIME#", "")
                .replace("#MEAL#", getString(R.string.food_meal));

        // Must run before the listeners are attached, because it assigns the lay_* fields and
        // parses the date that callFoodData sends.
        setInit();

        view.findViewById(R.id.btn_prev).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        view.findViewById(R.id.btnCamera).setOnClickListener(this);
        lay_breakfast.setOnClickListener(this);
        lay_launch.setOnClickListener(this);
        lay_dinner.setOnClickListener(this);
        lay_snack.setOnClickListener(this);

        // The fetch is asynchronous. Any meal opened by the strMealTime block below uses the count
        // derived from nFoodKcal, not counts from this response.
        callFoodData();

        // 어제, 오늘, 내일 체크
        todayChk();

        // A "1" flag colours the total; on the BODYKEY_SEA app flag the point colour replaces the
        // red.
        if (newFlag != null) {
            if ("1".equals(newFlag)) {
                txt_totalkcal.setTextColor(getResources().getColor(R.color.inbody_red));

                if (Flag.APP_2 == APP.BODYKEY_SEA) {
                    txt_totalkcal.setTextColor(getResources().getColor(R.color.bodykey_text_point));
                }
            }
        }
        // Disables next at the end date so the user cannot move past it.
        nextButtonEnable();
        if (bConnectCamera) {
            ((FoodMainActivity) getActivity()).goCamera();
        }

        // Opens a meal directly when the caller named one. For example, "L" with nFoodKcal 350
        // sets foodType "N" and count 1, and goNextStep opens the list at once; "B" with nFoodKcal
        // 0 is a skipped breakfast, which goes through the editability check to the first step.
        if (m_strMealTime != null && !m_strMealTime.isEmpty()) {
            boolean bSkipMeal = false;
            int nFoodCnt = 0;
            if (nFoodKcal == 0) {
                bSkipMeal = true;
            } else if (nFoodKcal == -1) {
            } else {
                nFoodCnt = 1;
            }

            if ("B".equals(m_strMealTime)) {
                foodType = "B";
                goNextStep(nFoodCnt, bSkipMeal, false);
            } else if ("L".equals(m_strMealTime)) {
                // Lunch arrives as "L" but the add fragments expect foodType "N".
                foodType = "N";
                goNextStep(nFoodCnt, bSkipMeal, false);
            } else if ("D".equals(m_strMealTime)) {
                foodType = "D";
                goNextStep(nFoodCnt, bSkipMeal, false);
            } else if ("S".equals(m_strMealTime)) {
                foodType = "S";
                // Snacks never take the skip flag, whatever nFoodKcal is.
                goNextStep(nFoodCnt, false, false);
            }
        }

        // The try block covers a null MainData or challenge state, so tracking can never stop the
        // view from being returned.
        try {
            String teamState = BodykeyChallengeApp.MainData.getChallengeState().getTeamChallengeState();
            String cityState = BodykeyChallengeApp.MainData.getChallengeState().getCityChallengeState();
            // The date here is not zero-padded, unlike the dashed dates built elsewhere in this
            // class.
            String dateStr = Year + "-" + Month + "-" + Day;
            if (teamState != null && teamState.equals("IN")) {
                AppTracking.track(mActivity, "食物", "页面浏览", "挑战赛", dateStr);
            }
            if (cityState != null && cityState.equals("IN")) {
                AppTracking.track(mActivity, "食物", "页面浏览", "城市挑战赛", dateStr);
            }
            // The everyday event is sent only when neither the team nor the city challenge state
            // is "IN".
            if ((teamState != null && teamState.equals("IN")) || (cityState != null && cityState.equals("IN"))) {
            } else {
                AppTracking.track(mActivity, "食物", "页面浏览", "平时", dateStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Binds every view field, moves c to the "today" argument, fills the date labels and shows the
     * recommended daily energy.
     */
    private void setInit() {

        txt_year = (TextView) view.findViewById(R.id.txt_year);
        txt_date = (TextView) view.findViewById(R.id.txt_date);
        txt_week = (TextView) view.findViewById(R.id.txt_week);
        txt_day = (TextView) view.findViewById(R.id.txt_day);
        txt_recomkcal = (TextView) view.findViewById(R.id.txt_recomkcal);
        txt_totalkcal = (TextView) view.findViewById(R.id.txt_totalkcal);
        btn_prev = (ImageView) view.findViewById(R.id.btn_prev);
        btn_next = (ImageView) view.findViewById(R.id.btn_next);
        lay_breakfast = (LinearLayout) view.findViewById(R.id.lay_breakfast);
        lay_launch = (LinearLayout) view.findViewById(R.id.lay_launch);
        lay_dinner = (LinearLayout) view.findViewById(R.id.lay_dinner);
        lay_snack = (LinearLayout) view.findViewById(R.id.lay_snack);
        txt_breakfast_kcal = (TextView) view.findViewById(R.id.txt_breakfast_kcal);
        txt_launch_kcal = (TextView) view.findViewById(R.id.txt_launch_kcal);
        txt_dinner_kcal = (TextView) view.findViewById(R.id.txt_dinner_kcal);
        txt_snack_kcal = (TextView) view.findViewById(R.id.txt_snack_kcal);
        tvTotalCar = (TextView) view.findViewById(R.id.tvTotalCar);
        tvTotalPro = (TextView) view.findViewById(R.id.tvTotalPro);
        tvTotalFat = (TextView) view.findViewById(R.id.tvTotalFat);
        Date d = null;
        try {
            d = formatter.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // c.setTime takes d as returned by the parse above; if parsing fails, d is left null.
        c.setTime(d);
        setMonthDayWeek();

        // The recommended value comes from preferences as a string, is converted to an int and
        // grouped with CommonFc.dfd, then UnitEnergy converts the label to the user's energy unit.
        txt_recomkcal.setText(CommonFc.dfd.format(Util.strToInt(NemoPreferManager.getMyKcal(getActivity()))) + "kcal");
        UnitEnergy.convertEnergy(getActivity(), txt_recomkcal);

    }

    /**
     * Copies c into Year, Month and Day and refreshes the date labels. Every change to c must be
     * followed by this call, because the fetch, the add-fragment bundles and the date checks all
     * read those fields.
     */
    private void setMonthDayWeek() {
        Year = c.get(Calendar.YEAR);
        Month = (c.get(Calendar.MONTH) + 1);
        Day = c.get(Calendar.DAY_OF_MONTH);

        String country = NemoPreferManager.getLanguage(getContext());
        // Month and weekday names follow the language stored in preferences rather than the device
        // locale.
        Locale locale = new Locale(country);

        SimpleDateFormat format = new SimpleDateFormat(DateFomat.getFoodMainDateFormat(mActivity), locale);
        String dateStr = format.format(c.getTime());
        txt_date.setText(dateStr);

        // Zero-padded "yyyy-MM-dd" form of the displayed day; CommonFc.todayChk compares it with
        // CommonFc.endDate and SetWeekLocal localises the result.
        String dashedDate = String.format("%4d-%02d-%02d", Year, Month, Day);
        String wd = SetWeekLocal(CommonFc.todayChk(CommonFc.endDate(), dashedDate));

        txt_week.setText(wd);
        txt_year.setText(String.format("%4d", Year));
        txt_day.setVisibility(View.VISIBLE);
        txt_day.setText(Util.getDayofWeek(mActivity, Year, Month, Day));
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonFc.SetResources(getActivity());
    }

    /**
     * Handles the four meal rows, the camera button and day navigation. Every click first marks
     * the shared challenge data with setNeedChange(true).
     */
    @Override
    public void onClick(View v) {
        CommonFc.SetResources(getActivity());
        BodykeyChallengeApp.MainData.setNeedChange(true);
        switch (v.getId()) {
            case R.id.lay_breakfast:
                foodType = "B";
                m_strMealTime = "B";
                // A meal counts as skipped only when its stored code is empty or equals "Skip".
                // With code "Skip", bSkipMeal is true, so goNextStep checks editability and then
                // opens the first step with the skip flag set.
                boolean bSkipMeal = true;
                if (!m_strCodeBreakfast.isEmpty() && !SKIP_MEAL.equals(m_strCodeBreakfast))
                    bSkipMeal = false;

                boolean bSimpleMeal = false;
                // A "Simple" code is not "Skip", so such a meal is not skipped, but it still goes
                // through the editability check to the first step.
                if (SIMPLE_MEAL.equals(m_strCodeBreakfast)) {
                    bSimpleMeal = true;
                }
                goNextStep(breakfastCnt, bSkipMeal, bSimpleMeal);
                break;

            case R.id.lay_launch:
                foodType = "N";
                m_strMealTime = "L";
                bSkipMeal = true;
                if (!m_strCodeLunch.isEmpty() && !SKIP_MEAL.equals(m_strCodeLunch))
                    bSkipMeal = false;
                bSimpleMeal = false;
                if (SIMPLE_MEAL.equals(m_strCodeLunch)) {
                    bSimpleMeal = true;
                }
                goNextStep(launchCnt, bSkipMeal, bSimpleMeal);
                break;

            case R.id.lay_dinner:
                foodType = "D";
                m_strMealTime = "D";

                bSkipMeal = true;
                if (!m_strCodeDinner.isEmpty() && !SKIP_MEAL.equals(m_strCodeDinner))
                    bSkipMeal = false;
                bSimpleMeal = false;
                if (SIMPLE_MEAL.equals(m_strCodeDinner)) {
                    bSimpleMeal = true;
                }

                goNextStep(dinnerCnt, bSkipMeal, bSimpleMeal);
                break;

            case R.id.lay_snack:
                foodType = "S";
                m_strMealTime = "S";
                // Snacks are never skipped or simple, so the choice between list and first step
                // depends only on their count.
                goNextStep(snackCnt, false, false);
                break;

            case R.id.btnCamera:
                ((FoodMainActivity) getActivity()).goCamera();
                break;

            // Moves back one day. The activity gets the new date as unpadded "Y.M.D", and the
            // counters are zeroed because callFoodDataSuccess only adds to them.
            case R.id.btn_prev:
                try {
                    c.add(Calendar.DATE, -1);
                    setMonthDayWeek();

                    ((FoodMainActivity) getActivity()).changeDate(Year + "." + Month + "." + Day);

                    // Clears the food type that came with the arguments, so it no longer applies
                    // to the new day.
                    newFoodType = "";
                    breakfastCnt = 0;
                    launchCnt = 0;
                    dinnerCnt = 0;
                    snackCnt = 0;
                    totalKcal = 0;
                    totalKj = 0;

                    // Fetches the new day; the labels update when the response arrives.
                    callFoodData();
                    nextButtonEnable();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 어제, 오늘, 내일 체크
                todayChk();

                break;


            // Moves forward one day with the same steps as prev; nextButtonEnable then blocks
            // going past the end date.
            case R.id.btn_next:
                try {

                    c.add(Calendar.DATE, +1);
                    setMonthDayWeek();

                    ((FoodMainActivity) getActivity()).changeDate(Year + "." + Month + "." + Day);

                    newFoodType = "";

                    breakfastCnt = 0;
                    launchCnt = 0;
                    dinnerCnt = 0;
                    snackCnt = 0;
                    totalKcal = 0;
                    totalKj = 0;

                    callFoodData();
                    nextButtonEnable();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 어제, 오늘, 내일 체크
                todayChk();

                break;
        }

    }

    /**
     * Only a meal that already has entries and is neither skipped nor simple opens directly. For
     * example, count 2 with no flags opens the list, while count 0, or any skip or simple flag,
     * first asks the server whether the date is editable.
     */
    private void goNextStep(int nFoodCnt, boolean bSkipMeal, boolean bSimpleMeal) {
        if (nFoodCnt > 0 && !bSkipMeal && !bSimpleMeal) {
            goFoodStep(nFoodCnt, bSkipMeal, bSimpleMeal);
        } else {
            requestCheckAttendanceEditable(nFoodCnt, bSkipMeal, bSimpleMeal);
        }
    }

    /**
     * Hides the meal summary and opens the add flow for foodType on the displayed day, as a list
     * of existing entries or as the first step of a new entry.
     */
    @SuppressLint("ResourceType")
    private void goFoodStep(int nFoodCnt, boolean bSkipMeal, boolean bSimpleMeal) {
        String go = "";
        hideContents();
        // Resets the stored photo state to "gone" before a new add flow starts.
        NemoPreferManager.setKeepPhoto(getActivity(), "gone");
        //리스트가 있으면?
        if (nFoodCnt > 0)
            go = "AddList";
        else
            go = "AddStep1";
        // Coming from attendance always opens the list
        if (mFrom != null && mFrom.equals("ATTEND")) {
            go = "AddList";
        }

        // The first step is used when there are no entries and the caller is not "ATTEND", and
        // also for any skipped or simple meal even when entries exist; the skip and simple flags
        // go in its bundle.
        if ("AddStep1".equals(go) || bSkipMeal || bSimpleMeal) {

            Fragment fragment = new FoodAddStep1Fragment();
            Bundle bundle = new Bundle();
            // Year is sent unpadded while Month and Day are zero-padded strings, for example "3"
            // becomes "03".
            bundle.putString("Year", String.valueOf(Year));
            bundle.putString("Month", String.format("%02d", Month));
            bundle.putString("Day", String.format("%02d", Day));
            bundle.putString("foodType", foodType);
            bundle.putString("newFlag", "");
            bundle.putBoolean("bSkipMeal", bSkipMeal);
            bundle.putBoolean("bSimpleMeal", bSimpleMeal);
            bundle.putString("strMealTime", m_strMealTime);
            bundle.putBoolean("bQuickMenu", m_bQuickMenu);
            bundle.putString("FROM", mFrom);
            fragment.setArguments(bundle);
            foodAddStep1Fragment = (FoodAddStep1Fragment) fragment;
            ((FoodMainActivity) getActivity()).settingAddFragment(fragment);
            // The fragment is added over main_fragment rather than replacing it, so this view
            // stays underneath; the back-stack entry lets back return here.
            getFragmentManager().beginTransaction().setBreadCrumbTitle(11).add(R.id.main_fragment, fragment).addToBackStack(null).commit();

        } else {

            Fragment fragment = new FoodAddListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Year", String.valueOf(Year));
            bundle.putString("Month", String.format("%02d", Month));
            bundle.putString("Day", String.format("%02d", Day));
            bundle.putString("foodType", foodType);
            bundle.putString("strMealTime", m_strMealTime);
            bundle.putBoolean("bQuickMenu", m_bQuickMenu);
            bundle.putString("FROM", mFrom);
            fragment.setArguments(bundle);
            foodAddListFragment = (FoodAddListFragment) fragment;
            ((FoodMainActivity) getActivity()).settingAddListFragment(fragment);
            // The list fragment is also added with a back-stack entry, so goHome can pop it.
            getFragmentManager().beginTransaction().setBreadCrumbTitle(10).add(R.id.main_fragment, fragment).addToBackStack(null).commit();
        }

    }

    /**
     * Shows a loading dialog and asks the server whether attendance for the displayed day (c as
     * "yyyy-MM-dd") is editable. On a success response it opens goFoodStep with the given
     * arguments or shows an alert.
     */
    @SuppressLint("HandlerLeak")
    public void requestCheckAttendanceEditable(int nFoodCnt, boolean bSkipMeal, boolean bSimpleMeal) {
        CommonFc.loadingDialogOpen(mActivity);

        ClsMainUrl.checkAttendanceEditable(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is closed before the detach check, so it never stays open after the
                // fragment leaves; a detached fragment then ignores the response.
                CommonFc.loadingDialogClose();
                if (getActivity() == null) return;
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;

                if (response.isSuccess()) {
                    responseSuccess(response);
                } else {
                    Toast.makeText(mActivity, getString(jalveno.challenge.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void responseSuccess(InbodyResponseCode response) {
                // The response body is a StringBuilder of JSON holding IsSuccess, a nested Data
                // JSON string and ErrorMsg; IsSuccess is compared as the string "true".
                StringBuilder str = (StringBuilder) response.getData();
                try {
                    JSONObject json = new JSONObject(str.toString());
                    String isSuccess = json.getString("IsSuccess");
                    String dataJson = json.getString("Data");
                    String errorMsg = json.getString("ErrorMsg");

                    if ("true".equals(isSuccess)) {
                        // Starts as true, so a Data value that fails to parse still lets the add
                        // flow open.
                        Boolean isEditable = true;
                        JSONObject jsonData = null;
                        try {
                            jsonData = new JSONObject(dataJson);
                            isEditable = jsonData.getBoolean("IsEditable");
                            mWeek = jsonData.getString("Week");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Callers from recommended food open the add flow even when the server
                        // reports the date as not editable.
                        if ("RECOMMENDED_FOOD".equals(mFrom) || isEditable) {
                            goFoodStep(nFoodCnt, bSkipMeal, bSimpleMeal);
                        } else {
                            // Otherwise an informational alert is shown with no listeners and
                            // empty button texts.
                            openAlertPopup(mActivity.getString(R.string.bodykey_challenge_61), mActivity.getString(R.string.bodykey_challenge_62), null, null, "", "", false);
                        }

                        // Stores the tip URL when ShowFoodTip is true and clears it otherwise,
                        // which decides whether goFoodTip will broadcast later.
                        try {
                            if (jsonData.getBoolean("ShowFoodTip")) {
                                NemoPreferManager.setFoodTipUrl(getContext(), jsonData.getString("WebViewURL"));
                            } else {
                                NemoPreferManager.setFoodTipUrl(getContext(), "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A server-side failure is shown through the common error popup using the
                        // server's ErrorMsg.
                        CommonErrorCode.errorPopup(mActivity, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
    }


    /**
     * Shows an AlertWithTitlePopup on mActivity; any exception while building or showing it is
     * caught and printed.
     */
    private void openAlertPopup(final String title, final String message, View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener, String okButtonText, String cancelButtonText, boolean isOneButton) {
        try {
            AlertWithTitlePopup mDialog = new AlertWithTitlePopup(mActivity, title, message, okButtonListener, cancelButtonListener, okButtonText, cancelButtonText, isOneButton);
            if (mActivity != null)
                mDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Localises the relative-day text through CommonFc with this fragment's activity.
     */
    private String SetWeekLocal(String msg) {
        return CommonFc.SetWeekLocal(getActivity(), msg);
    }


    /**
     * Recomputes the daily total from the four meal labels' text rather than from totalKcal. A
     * label that holds no number, such as "- kcal", fails to parse and counts as 0; for example
     * 320 + "-" + 540 + 0 gives 860.
     */
    private void foodSetting() {
        int nBreakfast = 0;
        try {
            nBreakfast = Integer.parseInt(UnitEnergy.getNumber(txt_breakfast_kcal));
        } catch (Exception e) {

        }
        int nLunch = 0;
        try {
            nLunch = Integer.parseInt(UnitEnergy.getNumber(txt_launch_kcal));
        } catch (Exception e) {
        }
        int nDinner = 0;
        try {
            nDinner = Integer.parseInt(UnitEnergy.getNumber(txt_dinner_kcal));
        } catch (Exception e) {
        }
        int nSnack = 0;
        try {
            nSnack = Integer.parseInt(UnitEnergy.getNumber(txt_snack_kcal));
        } catch (Exception e) {
        }
        // The labels already hold numbers in the active energy unit, so the sum is in that unit
        // too.
        int nSum = nBreakfast + nLunch + nDinner + nSnack;


        txt_totalkcal.setText(nSum + "kcal");
        UnitEnergy.convertOnlyUnit(getActivity(), txt_totalkcal);

    }

    /**
     * Works out each macronutrient's share of the day and writes the gram totals to their labels.
     * Dividing all three by 10 does not change the ratios: 50, 30 and 20 g become 5, 3 and 2, out
     * of 10, giving 50, 30 and 20 percent.
     */
    private void setPercent() {
        double dbCar = totalCar / 10;
        double dbPro = totalPro / 10;
        double dbFat = totalFat / 10;

        double total = dbCar + dbPro + dbFat;
        float dbPercentCar = (float) ((dbCar / total) * 100);
        float dbPercentPro = (float) ((dbPro / total) * 100);
        float dbPercentFat = (float) ((dbFat / total) * 100);
        float dbSum = dbPercentCar + dbPercentPro + dbPercentFat;
        // With no data the total is 0, so each division is 0/0 and yields NaN; the percentages are
        // then set to 0.
        if (Float.isNaN(dbPercentCar)) dbPercentCar = 0.0f;
        if (Float.isNaN(dbPercentPro)) dbPercentPro = 0.0f;
        if (Float.isNaN(dbPercentFat)) dbPercentFat = 0.0f;
        if (Float.isNaN(dbSum)) dbSum = 0.0f;

        // When rounding leaves the sum under 100, one point is added to the first non-zero share,
        // checked in the order fat, protein, carbohydrate.
        if (dbSum < 100) {
            if (dbPercentFat != 0f) {
                dbPercentFat = dbPercentFat + 1f;
            } else if (dbPercentPro != 0f) {
                dbPercentPro = dbPercentPro + 1f;
            } else if (dbPercentCar != 0f) {
                dbPercentCar = dbPercentCar + 1f;
            }
        }

        String car = dbCar > 0 ? String.format("%.1f", dbPercentCar).replace(',', '.') : "0";
        String pro = dbPro > 0 ? String.format("%.1f", dbPercentPro).replace(',', '.') : "0";
        String fat = dbFat > 0 ? String.format("%.1f", dbPercentFat).replace(',', '.') : "0";

        // "0.#" keeps at most one decimal, so 12.345 shows as 12.3; a comma decimal separator from
        // the default locale is turned into a dot.
        DecimalFormat format = new DecimalFormat("0.#");
        tvTotalCar.setText(format.format(totalCar).replace(',', '.') + "g");
        tvTotalPro.setText(format.format(totalPro).replace(',', '.') + "g");
        tvTotalFat.setText(format.format(totalFat).replace(',', '.') + "g");
    }

    /**
     * Public entry point that pops every back-stack entry through goHome.
     */
    public void goMain() {
        goHome();
    }

    /**
     * Shows a loading dialog and posts the displayed day as {"year", zero-padded "month", "day"}
     * to the food-data service; the callback passes a successful JSON array to
     * callFoodDataSuccess.
     */
    @SuppressLint("HandlerLeak")
    private void callFoodData() {

        CommonFc.loadingDialogOpen(getActivity());

        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("year", String.valueOf(Year));
            jsonInput.put("month", String.format("%02d", Month));
            jsonInput.put("day", String.format("%02d", Day));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InbodyMainUrl.FoodGetJsonInputFoodData(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is closed before the detach check. A failed response or invalid JSON
                // closes it without any message.
                CommonFc.loadingDialogClose();
                if (getActivity() == null) return;
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;

                if (response.isSuccess()) {
                    StringBuilder str = (StringBuilder) response.getData();
                    JSONArray array;
                    try {
                        array = new JSONArray(str.toString());
                        CommonFc.log("FoodGetJsonInputFoodData: response " + str.toString());

                        callFoodDataSuccess(array);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, jsonInput);
    }

    /**
     * Builds the day's figures from the entry array. Entries with an empty FoodName are skipped;
     * each other entry is matched against its MealTime letter to add to that meal's count, energy
     * and code, and its macros are added to the gram totals.
     */
    private void callFoodDataSuccess(JSONArray array) {
        boolean bBreakFast = false, bLaunch = false, bDinner = false;
        String breakfast = "";
        String launch = "";
        String dinner = "";
        String snack = "";
        // Codes and gram totals are reset here, but the meal counters are not; callers zero those
        // before calling.
        m_strCodeBreakfast = "-";
        m_strCodeLunch = "-";
        m_strCodeDinner = "-";
        int kcalBreakfast = 0, kcalLaunch = 0, kcalDinner = 0, kcalSnack = 0;
        int kjBreakfast = 0, kjLaunch = 0, kjDinner = 0, kjSnack = 0;
        totalCar = 0;
        totalPro = 0;
        totalFat = 0;

        double car = 0;
        double pro = 0;
        double fat = 0;

        if (array != null) {
            try {
                for (int i = 0, length = array.length(); i < length; i++) {
                    if (array.getJSONObject(i).getString("FoodName") != null && !"".equals(array.getJSONObject(i).getString("FoodName"))) {
                        if ("B".equals(array.getJSONObject(i).getString("MealTime"))) {

                            breakfastCnt++;
                            bBreakFast = true;
                            if ("".equals(breakfast)) {
                            } else {
                                breakfast += ", ";
                            }
                            // Each entry is appended as "Name Quantity" plus the unit with no
                            // space between, for example "Rice 1bowl", and entries are separated
                            // by ", ".
                            breakfast += array.getJSONObject(i).getString("FoodName");
                            breakfast += " " + array.getJSONObject(i).getString("FoodQuan");
                            breakfast += array.getJSONObject(i).getString("FoodUnit");
                            // Each entry's kcal is truncated to an int before summing, so "250.7"
                            // adds 250; the kJ sum converts that truncated value entry by entry.
                            kcalBreakfast += (int) Float.parseFloat(array.getJSONObject(i).getString("FoodKcal"));
                            kjBreakfast += UnitEnergy.calcKcalToKjSimple((int) Float.parseFloat(array.getJSONObject(i).getString("FoodKcal")));
                            // Keeps the Foodcode of the last breakfast entry in the array, which
                            // decides skip or simple handling on the next tap.
                            m_strCodeBreakfast = array.getJSONObject(i).getString("Foodcode");
                            car = Util.strToDouble(array.getJSONObject(i).getString("Car"));
                            pro = Util.strToDouble(array.getJSONObject(i).getString("Pro"));
                            fat = Util.strToDouble(array.getJSONObject(i).getString("Fat"));

                        }
                        // Lunch entries use MealTime "N", matching foodType.
                        if ("N".equals(array.getJSONObject(i).getString("MealTime"))) {
                            launchCnt++;
                            bLaunch = true;
                            if ("".equals(launch)) {
                            } else {
                                launch += ", ";
                            }
                            launch += array.getJSONObject(i).getString("FoodName");
                            launch += " " + array.getJSONObject(i).getString("FoodQuan");
                            launch += array.getJSONObject(i).getString("FoodUnit");
                            kcalLaunch += (int) Float.parseFloat(array.getJSONObject(i).getString("FoodKcal"));
                            kjLaunch += UnitEnergy.calcKcalToKjSimple((int) Float.parseFloat(array.getJSONObject(i).getString("FoodKcal")));
                            m_strCodeLunch = array.getJSONObject(i).getString("Foodcode");
                            car = Util.strToDouble(array.getJSONObject(i).getString("Car"));
                            pro = Util.strToDouble(array.getJSONObject(i).getString("Pro"));
                            fat = Util.strToDouble(array.getJSONObject(i).getString("Fat"));
                        }

                        if ("D".equals(array.getJSONObject(i).getString("MealTime"))) {
                            dinnerCnt++;
                            bDinner = true;
                            if ("".equals(dinner)) {
                            } else {
                                dinner += ", ";
                            }
                            dinner += array.getJSONObject(i).getString("FoodName");
                            dinner += " " + array.getJSONObject(i).getString("FoodQuan");
                            dinner += array.getJSONObject(i).getString("FoodUnit");
                            kcalDinner += (int) Float.parseFloat(array.getJSONObject(i).getString("FoodKcal"));
                            kjDinner += UnitEnergy.calcKcalToKjSimple((int) Float.parseFloat(array.getJSONObject(i).getString("FoodKcal")));
                            m_strCodeDinner = array.getJSONObject(i).getString("Foodcode");
                            car = Util.strToDouble(array.getJSONObject(i).getString("Car"));
                            pro = Util.strToDouble(array.getJSONObject(i).getString("Pro"));
                            fat = Util.strToDouble(array.getJSONObject(i).getString("Fat"));
                        }

                        if ("S".equals(array.getJSONObject(i).getString("MealTime"))) {
                            snackCnt++;
                            if ("".equals(snack)) {
                            } else {
                                snack += ", ";
                            }
                            snack += array.getJSONObject(i).getString("FoodName");
                            snack += " " + array.getJSONObject(i).getString("FoodQuan");
                            snack += array.getJSONObject(i).getString("FoodUnit");
                            kcalSnack += (int) Float.parseFloat(array.getJSONObject(i).getString("FoodKcal"));
                            kjSnack += UnitEnergy.calcKcalToKjSimple((int) Float.parseFloat(array.getJSONObject(i).getString("FoodKcal")));
                            car = Util.strToDouble(array.getJSONObject(i).getString("Car"));
                            pro = Util.strToDouble(array.getJSONObject(i).getString("Pro"));
                            fat = Util.strToDouble(array.getJSONObject(i).getString("Fat"));
                        }

                        totalKcal = kcalBreakfast + kcalLaunch + kcalDinner + kcalSnack;
                        totalKj = kjBreakfast + kjLaunch + kjDinner + kjSnack;

                        // The macro values read for the current entry are added once per counted
                        // entry.
                        totalCar += car;
                        totalPro += pro;
                        totalFat += fat;

                    }
                }

                // Every label is first reset to "- " plus the active unit. Only meals with entries
                // and a positive sum are overwritten, so a meal whose entries total 0 kcal still
                // shows "-".
                if (UnitEnergy.isKj(getActivity())) {
                    txt_breakfast_kcal.setText("- " + getString(R.string.settingsUnitKj));
                    txt_launch_kcal.setText("- " + getString(R.string.settingsUnitKj));
                    txt_dinner_kcal.setText("- " + getString(R.string.settingsUnitKj));
                    txt_snack_kcal.setText("- " + getString(R.string.settingsUnitKj));
                } else {
                    txt_breakfast_kcal.setText("- " + getString(R.string.settingsUnitKcal));
                    txt_launch_kcal.setText("- " + getString(R.string.settingsUnitKcal));
                    txt_dinner_kcal.setText("- " + getString(R.string.settingsUnitKcal));
                    txt_snack_kcal.setText("- " + getString(R.string.settingsUnitKcal));
                }

                if (breakfastCnt > 0 && kcalBreakfast > 0) {
                    String strKcal = kcalBreakfast + getString(R.string.settingsUnitKcal);
                    String strKj = kjBreakfast + getString(R.string.settingsUnitKj);
                    if (UnitEnergy.isKj(getActivity())) {
                        txt_breakfast_kcal.setText(strKj);
                    } else {
                        txt_breakfast_kcal.setText(strKcal);
                    }
                }
                if (launchCnt > 0 && kcalLaunch > 0) {
                    String strKcal = kcalLaunch + getString(R.string.settingsUnitKcal);
                    String strKj = kjLaunch + getString(R.string.settingsUnitKj);
                    if (UnitEnergy.isKj(getActivity())) {
                        txt_launch_kcal.setText(strKj);
                    } else {
                        txt_launch_kcal.setText(strKcal);
                    }
                }
                if (dinnerCnt > 0 && kcalDinner > 0) {
                    String strKcal = kcalDinner + getString(R.string.settingsUnitKcal);
                    String strKj = kjDinner + getString(R.string.settingsUnitKj);
                    if (UnitEnergy.isKj(getActivity())) {
                        txt_dinner_kcal.setText(strKj);
                    } else {
                        txt_dinner_kcal.setText(strKcal);
                    }
                }
                if (snackCnt > 0 && kcalSnack > 0) {
                    String strKcal = kcalSnack + getString(R.string.settingsUnitKcal);
                    String strKj = kjSnack + getString(R.string.settingsUnitKj);
                    if (UnitEnergy.isKj(getActivity())) {
                        txt_snack_kcal.setText(strKj);
                    } else {
                        txt_snack_kcal.setText(strKcal);
                    }
                }

                // foodSetting reads the labels just written, so it must run after them.
                foodSetting();
                setPercent();
                checkFoodTip(bBreakFast, bLaunch, bDinner);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts how many of breakfast, lunch and dinner have entries (snacks excluded). The tip fires
     * only when the stored count was "2" and is now 3; for example, adding dinner after breakfast
     * and lunch triggers it once, and a later fetch that finds "3" stored does not. The current
     * count is always stored afterwards.
     */
    private void checkFoodTip(boolean bBreakfast, boolean bLaunch, boolean bDinner) {
        int nFoodInputCount = 0;
        if (bBreakfast)
            nFoodInputCount++;

        if (bLaunch)
            nFoodInputCount++;

        if (bDinner)
            nFoodInputCount++;

        // getFoodInputCount must return a non-null string, since equals is called on it.
        if (NemoPreferManager.getFoodInputCount(getContext()).equals("2") && nFoodInputCount == 3) {
            goFoodTip();
        }

        NemoPreferManager.setFoodInputCount(getContext(), String.valueOf(nFoodInputCount));
    }

    /**
     * Sends the food-tip local broadcast only when a tip path is stored; the extra holds the
     * server base joined with that path and the last Week value, which is null if no editability
     * response has arrived in this instance.
     */
    private void goFoodTip() {
        if (!TextUtils.isEmpty(NemoPreferManager.getFoodTipUrl(getContext()))) {
            Intent foodIntent = new Intent("mBroadcastFoodTip");
            foodIntent.putExtra(FOOD_TIP_URL, ServerAddress.of("https://foodtip-api.example") + NemoPreferManager.getFoodTipUrl(getContext()));
            foodIntent.putExtra(FOOD_TIP_WEEK, mWeek);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(foodIntent);
        }
    }

    /**
     * Reads the back-stack count once, then pops by the id at each index with
     * POP_BACK_STACK_INCLUSIVE.
     */
    private void goHome() {
        int count = getFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < count; ++i) {
            int entID = getFragmentManager().getBackStackEntryAt(i).getId();
            getFragmentManager().popBackStack(entID, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Greys out and disables next when CommonFc.diffOfDate returns 1 for the end date and the
     * displayed day; otherwise restores it. Any exception from the date helpers leaves the button
     * as it was.
     */
    private void nextButtonEnable() {

        try {
            String endDay = CommonFc.endDate();
            String toDay = String.format("%4d-%02d-%02d", Year, Month, Day);

            if (CommonFc.diffOfDate(endDay, toDay) == 1) {
                btn_next.setSelected(true);
                btn_next.setClickable(false);
                btn_next.setAlpha(0.5f);
            } else {
                btn_next.setSelected(false);
                btn_next.setClickable(true);
                btn_next.setAlpha(1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same next-button state rule as nextButtonEnable for the displayed day.
     */
    private void todayChk() {
        try {
            String endDay = CommonFc.endDate();
            String toDay = String.format("%4d-%02d-%02d", Year, Month, Day);

            if (CommonFc.diffOfDate(endDay, toDay) == 1) {
                btn_next.setSelected(true);
                btn_next.setClickable(false);
                btn_next.setAlpha(0.5f);
            } else {
                btn_next.setSelected(false);
                btn_next.setClickable(true);
                btn_next.setAlpha(1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Re-applies the common resources once the view is torn down.
        CommonFc.SetResources(getActivity());
    }

    /**
     * Shows the meal summary again; the try block also covers a null view.
     */
    public void showContents() {
        try {
            View viewContents = view.findViewById(R.id.llMealContents);
            viewContents.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the summary's space in the layout while an add fragment is
     * shown above it.
     */
    public void hideContents() {
        try {
            View viewContents = view.findViewById(R.id.llMealContents);
            viewContents.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
