/*
 * Lets the user add one food entry to a chosen date and meal: search, pick a quantity and send the
 * entry to the server. Typing drives a debounced search of the local Food table, which falls back
 * to a server search that returns food codes to re-read locally. Synthetic Skip and Simple rows
 * are put in front of the results. Picking a real food switches from the frm_step1 frame to
 * frm_step2, where a quarter-unit counter builds the add request. A successful add replaces this
 * fragment with the meal list. Which of the three frames is visible is the shared state: the
 * search and intake loaders check it before running, and backPressControl walks back through it.
 */
package jalveno.nutrition.ui.foodadd;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.common.Util;
import jalveno.base.database.DBContactHelper;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.Food;
import jalveno.base.network.ClsNetworkCheck;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.ui.ItemPicker;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.nutrition.main.FoodMainActivity;
import jalveno.nutrition.ui.help.FoodHelpActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the food search and quantity screens. Besides searching, it drives a photo panel
 * fed from a public Pictures subfolder and a panel that pages through earlier meals of the same
 * meal time. Several frames, toolbars and pickers are looked up in onCreateView and setInit, and
 * most handlers assume those lookups have already run.
 */
@SuppressLint("SimpleDateFormat")
public class FoodAddStep1Fragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ItemPicker.OnChangedListener
{
    /**
     * Log tag; not read by any method shown here.
     */
    private final String TAG = "FoodAddStep1Fragment";
    /**
     * Food code for the synthetic "skip this meal" row. addEventData tags the row with the literal
     * "Skip", and the item click compares against this constant, so the two must stay equal. The
     * skip request also sends it as the food code.
     */
    private final String SKIP_MEAL = "Skip";
    /**
     * Food code for the synthetic "simple input" row. addEventData writes the same literal
     * "Simple", and the item click compares against it to open FoodAddSimpleFragment.
     */
    private final String SIMPLE_MEAL = "Simple";

    /**
     * The three frames hold the screen state: step 1 is search, step 2 is quantity by counter,
     * step 3 is detail pickers. frm_viewControl shows exactly one of them. loading and the
     * no-result view come from the list footer, not from the main layout.
     */
    LinearLayout frm_step1, frm_step2, frm_step3, loading;
    RelativeLayout relLayLine;
    View view;
    ImageView btn_back;
    private Button btnFoodSearch;
    Button btnCloseHistory, btnLoadHistory, btnPrevHistory, btnNextHistory;
    Button closeImageBtn;
    ImageButton button_pre, button_next;
    LinearLayout toolbar, footer, toolbar1, toolbar2, toolbar3, toolbar4;

    public EditText ini_foodname;
    ItemPicker eat_picker, gram_picker, kcal_picker;
    private ListView searchResultLv;
    TextView txt_kcal, txt_title;
    private TextView tv_name;

    private LinearLayout searchGroup;
    private RelativeLayout searchViewGroup;
    Handler mHandler;
    /**
     * Static, so every instance shares one count. It counts 100 ms ticks of the debounce handler
     * since the last text change and is reset to 0 on each change.
     */
    private static int nTimeCount = 0;

    Context mContext;
    Activity mActivity;
    LinearLayout lay_nosearch;
    private FoodAdapter mAdapter;

    /**
     * Length of the last search string. It picks the LIKE query or the full-table query and
     * decides whether the server fallback runs (2 characters or more).
     */
    int textlength = 0;
    private ArrayList<String> nameList;
    private File yourDir;
    /**
     * maxImageSize is the number of files in nameList. currentIdx is the photo on show, starting
     * at the last sorted name. It is -1 when the folder is empty, and showImage and deletePhoto
     * check for that before indexing.
     */
    private int maxImageSize, currentIdx;
    private ImageView imageView;
    private RelativeLayout lay_dateTextView;
    private TextView dateTextView;
    ImageView btnShowHistory, showImageBtn;

    TextView tvHistoryDate, tvHistory;
    String newFoodType, newFlag;
    /**
     * Search text saved when leaving step 1. backPressControl writes it back into the field so the
     * search can be repeated.
     */
    String before_ini_foodname = "";

    /**
     * Localized templates for the synthetic rows. They contain #DAYS#, #MEAL_TIME# and #MEAL#
     * placeholders that addEventData and SetJsonAddSkipMeal replace.
     */
    String strSkipMeal = "";
    String strSimpleMeal = "";

    protected SQLiteDatabase dbc;
    DBContactHelper db;
    int lastKcal;
    int lastGram;
    int lastEat;
    /**
     * The choice* fields describe the food last picked in the list. Both back paths reset them to
     * 0 or "", and an empty choiceFoodCode sends the user to FoodAddStep2Fragment instead of the
     * counter screen.
     */
    int choiceFoodSN = 0;
    String choiceFoodCode = "", choiceFoodName = "";
    int choiceFoodUnitFac = 0;
    float choiceFoodUnitFacFloat = 0;
    String choiceFoodUnit = "", choiceFoodUnitDetail = "";
    float choiceFoodWeight = 0, choiceFoodKcal = 0;
    double choiceFoodCar = 0, choiceFoodPro = 0, choiceFoodFat = 0;

    /**
     * "0" is set on every list click. When it is "1", backPressControl takes the step-2 branch
     * even if frm_step2 is not visible.
     */
    String choiceExcInTake = "", backType = "0";

    /**
     * Index i holds (i + 1) * 0.25 after onCreateView fills it: index 0 is 0.25, index 3 is 1.0
     * and index 99 is 25.0. The string array holds the same amounts as fractions from
     * CommonFc.toFraction.
     */
    String excArrayIntake[] = new String[100];
    Double excArrayIntakeNum[] = new Double[100];
    String excArrayIntakeWeight[] = {"0", "0", "0", "0"};
    ArrayList<Food> foodList;
    private ArrayList<Object> objArr;
    String foodType;
    /**
     * When true, addEventData does not add the Skip row (bSkipMeal) or the Simple row
     * (bSimpleMeal). Both come from the fragment arguments and default to false.
     */
    private boolean bSkipMeal = false, bSimpleMeal = false;
    String m_strMealTime;
    /**
     * When true, back on step 1 calls goHome on the activity instead of popping the back stack.
     */
    boolean m_bQuickMenu = false;
    /**
     * The entry date as strings from the arguments, or today if they don't parse. Every server
     * request and navigation bundle sends them.
     */
    String Year, Month, Day;
    /**
     * Date of the earlier meal now shown in the history panel, as returned by the server. It is
     * the anchor for the prev/next requests and for loadHistory, so it is null until
     * showHistorySuccess has run once.
     */
    String strHistoryYear, strHistoryMonth, strHistoryDay;

    /**
     * Caller tag from the arguments. "RECOMMENDED_FOOD" adds UID/Type to the add request, sends a
     * broadcast and finishes the activity on back; "ATTEND" finishes the activity on back from
     * step 2.
     */
    private String mFrom;
    private boolean mFromAttend = false;

    private Button btnImport;

    private Button btnSelectFoodAdd;
    /**
     * The select* fields are copies of the chosen food taken by callIntakeList. setFoodText and
     * the add request scale them. selectFoodUnitFac is always set to 1 there.
     */
    private float selectFoodKcal;
    private String selectFoodUnit;
    private float selectFoodWeight;
    private int selectFoodUnitFac;
    private ImageView ivSelectFoodMinus, ivSelectFoodPlus;
    private TextView tvSelectFoodNum, tvSelectFoodNum2, tvSelectFoodGram, tvSelectFoodKcal, tvSelectFoodCar, tvSelectFoodPro, tvSelectFoodFat;
    private Button btnShareFoodPic;
    private TextView tvFoodAdditionalDesc;

    private View toolbarLayout;
    /**
     * Calendar form of Year/Month/Day, with a zero-based month. It is set in onCreateView and
     * again in onResume, and addEventData clones it to count how many days back the entry is.
     */
    private Calendar cInputDate = Calendar.getInstance();
    /**
     * Lets one keyword save go out after a server search finds nothing. It is cleared when a save
     * is sent and set again only when the search field becomes empty.
     */
    private boolean isAvailableSaveKeyword = true;
    /**
     * Index into excArrayIntakeNum for the counter screen. It is kept within 0..39, which is 0.25
     * to 10.0 units, and starts at 3, which is one unit.
     */
    private int selectFoodCount = 0;
    /**
     * Stops onChanged's error path from recursing more than once. It is set before the single
     * recursive call and cleared by the next pass that finishes without an exception.
     */
    private boolean isCheckOnChanged = false;

    public FoodAddStep1Fragment() {
    }

    /**
     * Shows the result list again. It does nothing before onCreateView has looked up
     * searchResultLv, and searchGroup is assumed to be looked up by then too.
     */
    public void showList() {
        if (searchResultLv != null) {
            searchGroup.setVisibility(View.VISIBLE);
            searchViewGroup.setVisibility(View.GONE);
            searchResultLv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts whole days by which end lies before start, and mutates both arguments. start is moved
     * to 00:00:00 and end to 00:00:01 of their days, then end moves a day at a time until start is
     * no longer after it. Example: start today, end two days ago; after two steps end is today
     * 00:00:01 and the result is 2. The same day or a later end gives 0, and the extra second
     * keeps the same day at 0. Callers must pass copies.
     */
    public int HowDaysDifferent(Calendar start, Calendar end) {
        start.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 0, 1);

        int i = 0;
        while (start.after(end)) {
            end.add(Calendar.DATE, 1);
            i++;
        }
        return i;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.food_add_step1_fragment, container, false);
        CommonFc.log(this.getClass());

        // Fills the quantity tables in quarter steps, so the counter screen and the eat picker
        // share one scale from 0.25 to 25.
        double dQuantity = 0;
        for (int i = 0; i < 100; i++) {
            dQuantity += 0.25;
            excArrayIntakeNum[i] = dQuantity;
            excArrayIntake[i] = CommonFc.toFraction(dQuantity, 10);
        }

        mContext = this.getContext();
        mActivity = this.getActivity();
        strSkipMeal = getString(R.string.food_skip);
        strSimpleMeal = getString(R.string.foodSimepleInput);
        String strYear, strMonth, strDay;
        // Any missing or non-numeric Year/Month/Day argument makes a parse throw. The catch then
        // uses today's date for all three, so a partly valid date is never mixed with today.
        try {
            strYear = getArguments().getString("Year");
            strMonth = getArguments().getString("Month");
            strDay = getArguments().getString("Day");
            Integer.parseInt(strYear);
            Integer.parseInt(strMonth);
            Integer.parseInt(strDay);
        } catch (Exception e) {
            e.printStackTrace();
            strYear = Util.getTodayYYYY();
            strMonth = Util.getTodayMM();
            strDay = Util.getTodayDD();
        }
        Year = strYear;
        Month = strMonth;
        Day = strDay;

        int year = Integer.parseInt(Year);
        int month = Integer.parseInt(Month);
        int day = Integer.parseInt(Day);
        // Calendar months are zero-based, so a Month of "03" becomes 2.
        cInputDate.set(year, month - 1, day);

        foodType = getArguments().getString("foodType");
        bSkipMeal = getArguments().getBoolean("bSkipMeal", false);
        bSimpleMeal = getArguments().getBoolean("bSimpleMeal", false);
        m_strMealTime = getArguments().getString("strMealTime");
        m_bQuickMenu = getArguments().getBoolean("bQuickMenu", false);
        mFrom = getArguments().getString("FROM");
        // TextUtils.isEmpty also covers null, so equals is only called on a real string.
        if (!TextUtils.isEmpty(mFrom) && mFrom.equals("ATTEND")) {
            mFromAttend = true;
        }

        ((TextView) view.findViewById(R.id.tv_common_ui_header_title)).setText(R.string.food_search);
        ((ImageView) view.findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(v -> backPressControl());

        // Inflated without a parent because it is added as the list footer. setInit looks up
        // loading and lay_nosearch inside it, so this must happen before setInit.
        footer = (LinearLayout) inflater.inflate(R.layout.listview_foodsearch_footer, null);
        ((TextView) footer.findViewById(R.id.tvFoodTooterNoresult)).setText(Html.fromHtml("" + getString(R.string.food_footer_noresult)));

        // Looks up the frames, pickers, list and buttons. The listener calls that follow would
        // dereference null if this ran later.
        setInit();
        btn_back.setOnClickListener(this);
        lay_nosearch.setOnClickListener(this);

        showImageBtn = (ImageView) view.findViewById(R.id.showImageBtn);
        btnShowHistory = (ImageView) view.findViewById(R.id.btnShowHistory);
        btnLoadHistory = (Button) view.findViewById(R.id.btnLoadHistory);
        btnPrevHistory = (Button) view.findViewById(R.id.btnPrevHistory);
        btnNextHistory = (Button) view.findViewById(R.id.btnNextHistory);

        toolbarLayout = view.findViewById(R.id.toolbar);
        showImageBtn.setOnClickListener(this);
        btnShowHistory.setOnClickListener(this);
        btnPrevHistory.setOnClickListener(this);
        btnNextHistory.setOnClickListener(this);
        btnLoadHistory.setOnClickListener(this);

        view.findViewById(R.id.closeImageBtn).setOnClickListener(this);
        view.findViewById(R.id.btnCloseHistory).setOnClickListener(this);
        view.findViewById(R.id.btnShareFoodPic).setOnClickListener(this);
        tvHistoryDate = (TextView) view.findViewById(R.id.tvHistoryDate);
        tvHistory = (TextView) view.findViewById(R.id.tvHistory);
        tvHistory.setMovementMethod(new ScrollingMovementMethod());
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        view.findViewById(R.id.button_pre).setOnClickListener(this);
        view.findViewById(R.id.button_next).setOnClickListener(this);
        view.findViewById(R.id.btnDeletePhoto).setOnClickListener(this);
        view.findViewById(R.id.detailInputBtn).setOnClickListener(this);

        eat_picker.setOnChangeListener(this);
        gram_picker.setOnChangeListener(this);
        kcal_picker.setOnChangeListener(this);

        searchGroup = (LinearLayout) view.findViewById(R.id.searchGroup);
        searchViewGroup = (RelativeLayout) view.findViewById(R.id.searchViewGroup);
        searchViewGroup.setVisibility(View.GONE);
        tv_name = (TextView) view.findViewById(R.id.tv_name);


        //검색버튼 이벤트 처리
        btnFoodSearch = (Button) view.findViewById(R.id.btn_bodykey_food_add_search_button);
        // Searches right away without waiting for the debounce. It then hides the keyboard and
        // moves focus to the title so the field stops taking input.
        btnFoodSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFoodBaseList(ini_foodname.getText().toString());

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ini_foodname.getWindowToken(), 0);
                ini_foodname.clearFocus();
                txt_title.requestFocus();
            }
        });
        // searches once the input has stayed unchanged for a short while
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                nTimeCount++;
                mHandler.sendEmptyMessageDelayed(0, 100);
                if (nTimeCount > 7) {
                    callFoodBaseList(ini_foodname.getText().toString());
                    mHandler.removeMessages(0);
                }
                super.handleMessage(msg);
            }
        };

        ini_foodname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops any tick already queued and starts a new chain at count 0, so only the
                // last edit leads to a search. Emptying the field re-allows one keyword save.
                nTimeCount = 0;
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
                if (s.toString().length() == 0) {
                    isAvailableSaveKeyword = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        imageView = (ImageView) view.findViewById(R.id.imageview);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        lay_dateTextView = (RelativeLayout) view.findViewById(R.id.lay_dateTextView);
        view.findViewById(R.id.toolbar).setOnClickListener(this);

        view.findViewById(R.id.helpBtn).setOnClickListener(this);

        searchResultLv.setOnScrollListener(this);
        // Handles taps on result rows. An item that comes back null, such as the footer, skips the
        // copy into the choice fields, so the branch below then uses whatever they already hold.
        searchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                backType = "0";
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchResultLv.getWindowToken(), 0);
                Object obj = parent.getItemAtPosition(position);
                if (obj != null) {
                    Food food = (Food) obj;
                    searchGroup.setVisibility(View.GONE);
                    searchViewGroup.setVisibility(View.VISIBLE);
                    tv_name.setText(food.getFoodName());

                    // Synthetic rows never reach the quantity screens. Skip posts a skip entry at
                    // once. Simple opens FoodAddSimpleFragment on top of this one with a
                    // back-stack entry, so back returns here.
                    if (SKIP_MEAL.equals(food.getFoodCode())) {
                        SetJsonAddSkipMeal();
                        return;
                    } else if (SIMPLE_MEAL.equals(food.getFoodCode())) {
                        Fragment fragment = new FoodAddSimpleFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("Year", Year);
                        bundle.putString("Month", Month);
                        bundle.putString("Day", Day);
                        bundle.putString("foodType", foodType);

                        ((FoodMainActivity) getActivity()).settingAddSimpleFragment(fragment);
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().setBreadCrumbTitle(20).add(R.id.main_fragment, fragment).addToBackStack(null).commit();
                        return;
                    } else {
                        choiceFoodSN = food.getSN();
                        choiceFoodCode = food.getFoodCode();
                        choiceFoodName = food.getFoodName();
                        choiceFoodUnit = food.getUnit();
                        // The unit factor string is kept both truncated to int and exact: "1.5"
                        // gives 1 and 1.5. On a parse failure the int becomes 0 and the float
                        // keeps its old value.
                        try {
                            choiceFoodUnitFac = (int) Float.parseFloat(food.getUnitFac());
                            choiceFoodUnitFacFloat = Float.parseFloat(food.getUnitFac());
                        } catch (Exception e) {
                            choiceFoodUnitFac = 0;
                        }
                        choiceFoodUnitDetail = food.getUnitDetail();
                        choiceFoodWeight = food.getWeight();
                        choiceFoodKcal = food.getKcal();
                        choiceFoodCar = food.getCar();
                        choiceFoodPro = food.getPro();
                        choiceFoodFat = food.getFat();
                    }
                }

                // A row without a food code goes to the manual entry fragment in "add" mode. The
                // nutrients are sent truncated to whole numbers, so a kcal of 152.7 is sent as
                // "152".
                if ("".equals(choiceFoodCode)) {
                    Fragment fragment = new FoodAddStep2Fragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", mFrom);
                    bundle.putString("nType", "add");
                    bundle.putString("Year", Year);
                    bundle.putString("Month", Month);
                    bundle.putString("Day", Day);
                    bundle.putString("search", choiceFoodName);
                    bundle.putString("foodType", foodType);
                    bundle.putString("foodUnit", choiceFoodUnit);
                    bundle.putString("foodQuan", choiceFoodUnitFac + "");
                    bundle.putInt("foodSN", choiceFoodSN);
                    bundle.putString("foodCode", choiceFoodCode);
                    bundle.putString("FoodQuanFactor", "1");
                    bundle.putString("FoodKcal", String.valueOf((int) choiceFoodKcal));
                    bundle.putString("Car", String.valueOf((int) choiceFoodCar));
                    bundle.putString("Pro", String.valueOf((int) choiceFoodPro));
                    bundle.putString("Fat", String.valueOf((int) choiceFoodFat));

                    ((FoodMainActivity) getActivity()).settingAddStep2Fragment(fragment);
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().setBreadCrumbTitle(13).add(R.id.main_fragment, fragment).addToBackStack(null).commit();

                } else {

                    // For a coded food, the name field is locked and hidden behind the line view.
                    // The eat picker gets the unit, and the last-food request switches to step 2
                    // once it answers.
                    checkBooheeFood(choiceFoodCode);

                    ini_foodname.setEnabled(false);
                    ini_foodname.setClickable(false);
                    relLayLine.setVisibility(View.VISIBLE);
                    ini_foodname.setVisibility(View.GONE);
                    eat_picker.setUnit(choiceFoodUnit, choiceFoodUnitFac);
                    api_Food_GetJsonLastFood(choiceFoodCode);
                }
                // Hidden in both branches; the step-1 back path makes it visible again.
                searchResultLv.setVisibility(View.INVISIBLE);
            }
        });

        btnImport = (Button) view.findViewById(R.id.btnImport);
        btnImport.setOnClickListener(this);

        ivSelectFoodMinus = (ImageView) view.findViewById(R.id.ivSelectFoodMinus);
        ivSelectFoodMinus.setOnClickListener(this);
        ivSelectFoodPlus = (ImageView) view.findViewById(R.id.ivSelectFoodPlus);
        ivSelectFoodPlus.setOnClickListener(this);

        tvSelectFoodNum = (TextView) view.findViewById(R.id.tvSelectFoodNum);
        tvSelectFoodNum2 = (TextView) view.findViewById(R.id.tvSelectFoodNum2);
        tvSelectFoodGram = (TextView) view.findViewById(R.id.tvSelectFoodGram);
        tvSelectFoodKcal = (TextView) view.findViewById(R.id.tvSelectFoodKcal);
        tvSelectFoodCar = (TextView) view.findViewById(R.id.tvSelectFoodCar);
        tvSelectFoodPro = (TextView) view.findViewById(R.id.tvSelectFoodPro);
        tvSelectFoodFat = (TextView) view.findViewById(R.id.tvSelectFoodFat);
        btnSelectFoodAdd = (Button) view.findViewById(R.id.btnSelectFoodAdd);
        btnSelectFoodAdd.setOnClickListener(this);

        tvFoodAdditionalDesc = (TextView) view.findViewById(R.id.tvFoodAdditionalDesc);

        // choiceFoodCode is still "" here, so the description check returns at once. The search
        // then runs on the current text, which at creation lists the whole Food table.
        checkBooheeFood(choiceFoodCode);
        callFoodBaseList(ini_foodname.getText().toString());

        // One page-view event is tracked for each challenge state equal to "IN", so both can fire.
        // The default event fires only when neither is "IN".
        String teamChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getTeamChallengeState();
        String cityChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getCityChallengeState();

        if (teamChallengeState != null && teamChallengeState.equals("IN")) {
            AppTracking.track(mActivity, "食品列表", "页面浏览", "挑战赛", "食品列表");
        }
        if (cityChallengeState != null && cityChallengeState.equals("IN")) {
            AppTracking.track(mActivity, "食品列表", "页面浏览", "城市挑战赛", "食品列表");
        }
        if ((teamChallengeState == null || !teamChallengeState.equals("IN"))
                && (cityChallengeState == null || !cityChallengeState.equals("IN"))) {
            AppTracking.track(mActivity, "食品列表", "页面浏览", "平时", "食品列表");
        }

        return view;
    }

    /**
     * Sends the typed keyword to the server after a search with no match. An empty keyword sends
     * nothing. A successful reply is only logged, and failures are ignored.
     */
    @SuppressLint("HandlerLeak")
    private void requestSaveFoodKeyword(final String keyWord) {
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        InbodyMainUrl.saveFoodKeyword(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {

                InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                if (resultCode.isSuccess()) {
                    responseSuccess(resultCode);
                }
            }

            private void responseSuccess(InbodyResponseCode resultCode) {
                StringBuilder responseString = (StringBuilder) resultCode.getData();
                //parse String
                try {
                    JSONObject jSon = new JSONObject(responseString.toString());

                    String isSuccess = jSon.getString("IsSuccess");
                    String data = jSon.getString("Data");

                    if ("true".equals(isSuccess)) {
                        Log.d("Test", "Send Keyword : " + keyWord);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, keyWord);
    }

    /**
     * Decides whether tvFoodAdditionalDesc is shown for a food code. Online, the server's flag in
     * Data decides it, with "1" meaning visible, and a failed request leaves the view as it was.
     * Offline, a fixed list of codes hides the text and any other code shows it. An empty code
     * changes nothing.
     */
    @SuppressLint("HandlerLeak")
    private void checkBooheeFood(final String foodCode) {

        if (TextUtils.isEmpty(foodCode)) {
            return;
        }
        if (ClsNetworkCheck.isConnectable(mContext)) {
            InbodyMainUrl.checkBooheeFood(mContext, new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                    if (resultCode.isSuccess()) {
                        responseSuccess(resultCode);
                    }
                }

                private void responseSuccess(InbodyResponseCode resultCode) {
                    StringBuilder responseString = (StringBuilder) resultCode.getData();
                    //parse String
                    try {
                        JSONObject jSon = new JSONObject(responseString.toString());

                        String isSuccess = jSon.getString("IsSuccess");
                        String data = jSon.getString("Data");

                        if ("true".equals(isSuccess)) {
                            JSONObject dataJS = new JSONObject(data);
                            if ("1".equals(dataJS.getString("IsBooheeFood"))) {
                                tvFoodAdditionalDesc.setVisibility(View.VISIBLE);
                            } else {
                                tvFoodAdditionalDesc.setVisibility(View.INVISIBLE);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, foodCode);
        } else {
            if (foodCode.equals("A10001") || foodCode.equals("A10002") || foodCode.equals("A10003") || foodCode.equals("A10004") || foodCode.equals("A10005") || foodCode.equals("A10006")
                    || foodCode.equals("Z10584") || foodCode.equals("Z10585") || foodCode.equals("Z10586") || foodCode.equals("Z10587") || foodCode.equals("Z10588") || foodCode.equals("Z10589")
                    || foodCode.equals("Z10590") || foodCode.equals("Z10591") || foodCode.equals("Z10592") || foodCode.equals("Z10593") || foodCode.equals("Z10594") || foodCode.equals("Z10595") || foodCode.equals("Z10596")) {
                tvFoodAdditionalDesc.setVisibility(View.INVISIBLE);
            } else {
                tvFoodAdditionalDesc.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the loading dialog and asks the server for the most recent entry of this food code.
     * The dialog is closed before the result is looked at, so it closes on success and on failure.
     * Only a parsed reply moves on to the success handler.
     */
    @SuppressLint("HandlerLeak")
    protected void api_Food_GetJsonLastFood(final String foodCode) { //최근에 등록한 음식정보 가져오기
        CommonFc.loadingDialogOpen(getActivity());

        InbodyMainUrl.Food_GetJsonLastFood(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                if (resultCode.isSuccess()) {
                    StringBuilder responseString = (StringBuilder) resultCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + responseString.toString());
                    try {
                        JSONObject jSon = new JSONObject(responseString.toString());
                        api_Food_GetJsonLastFoodSuccess(jSon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, "responese = " + resultCode.getErrorMsg());
                }
            }
        }, "", foodCode);
    }

    /**
     * Any reply that has a Result key moves the screen to step 2. A reply without Result throws in
     * jSon.get and is only logged, so the screen stays as it was.
     */
    private void api_Food_GetJsonLastFoodSuccess(JSONObject jSon) {
        if (jSon != null) {
            try {
                OnScreenLog.log((Activity) mContext, "s1 json = " + jSon.toString());
                String Result = jSon.get("Result").toString();
                if (Result != null) {
                    // Must come before callIntakeList, which returns unless frm_step1 is hidden.
                    // Swapping these two steps would leave the counter screen without values.
                    frm_viewControl(2);
                    callIntakeList(choiceFoodUnit, choiceFoodKcal, choiceFoodWeight, choiceFoodUnitFac);
                    txt_title.setText(getString(R.string.food_intake));

                    before_ini_foodname = ini_foodname.getText().toString();
                    relLayLine.setVisibility(View.VISIBLE);
                    ini_foodname.setVisibility(View.GONE);

                } else {
                    CommonFc.noticeAlert(getActivity(), getString(R.string.food_lastinfo_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up the widgets that the rest of the fragment reads. It depends on view and footer
     * being inflated already, and addFooterView must run before any adapter is set on the list.
     */
    private void setInit() {
        //로딩바
        loading = (LinearLayout) footer.findViewById(R.id.loading);

        //텍스트 뷰
        txt_title = (TextView) view.findViewById(R.id.txt_title);

        //백버튼
        btn_back = (ImageView) view.findViewById(R.id.btn_back);

        //검색결과가 없을때 나오는 화면
        lay_nosearch = (LinearLayout) footer.findViewById(R.id.lay_nosearch);

        //화면3개
        frm_step1 = (LinearLayout) view.findViewById(R.id.frm_step1);
        frm_step2 = (LinearLayout) view.findViewById(R.id.frm_step2);
        frm_step3 = (LinearLayout) view.findViewById(R.id.frm_step3);

        //히스토리 보여주는 바
        toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        toolbar1 = (LinearLayout) view.findViewById(R.id.toolbar1);
        toolbar2 = (LinearLayout) view.findViewById(R.id.toolbar2);
        toolbar3 = (LinearLayout) view.findViewById(R.id.toolbar3);
        toolbar4 = (LinearLayout) view.findViewById(R.id.toolbar4);
        view.findViewById(R.id.frameView).setOnClickListener(this);

        //3가지 피커
        eat_picker = (ItemPicker) view.findViewById(R.id.eat_picker);
        gram_picker = (ItemPicker) view.findViewById(R.id.gram_picker);
        kcal_picker = (ItemPicker) view.findViewById(R.id.kcal_picker);

        //음식이름 입력
        ini_foodname = (EditText) view.findViewById(R.id.ini_foodname);
        relLayLine = (RelativeLayout) view.findViewById(R.id.relLayLine);

        //음식리스트
        searchResultLv = (ListView) view.findViewById(R.id.listView);
        searchResultLv.addFooterView(footer);

        //하단 이전, 다음, 닫기 버튼
        button_pre = (ImageButton) view.findViewById(R.id.button_pre);
        button_next = (ImageButton) view.findViewById(R.id.button_next);
        closeImageBtn = (Button) view.findViewById(R.id.closeImageBtn);
    }

    /**
     * Loads search results for the text. It runs only while step 1 is visible or no step frame is
     * visible, so pickers or late debounce ticks on steps 2 and 3 don't reload the list. Local
     * rows come first; the server is asked only when the local query finds nothing.
     */
    @SuppressLint("HandlerLeak")
    private void callFoodBaseList(String search) { //음식 리스트 불러오기

        //step2, step3 화면인 경우 리턴
        if (frm_step1 != null && frm_step1.getVisibility() == View.VISIBLE) {
        } else if (frm_step1 != null && frm_step2.getVisibility() == View.VISIBLE) {
            return;
        } else if (frm_step1 != null && frm_step3.getVisibility() == View.VISIBLE) {
            return;
        }


        // The no-result footer is shown for any non-empty text, so a new entry can be started even
        // when there are matches.
        textlength = search.length();
        if (textlength == 0) {
            lay_nosearch.setVisibility(View.INVISIBLE);
        } else {
            lay_nosearch.setVisibility(View.VISIBLE);
        }
        String query = "";
        if (textlength > 0) {
            // Apostrophes are removed before the text goes into the LIKE pattern, so "Joe's"
            // becomes '%Joes%'. Empty text uses "1=1" to return every row.
            query = "FoodName like '%" + search.replaceAll("'", "") + "%'";
        } else {
            query = "1=1";
        }
        if (foodList != null) {
            foodList.clear();
        }
        objArr = null;
        db = new DBContactHelper(getActivity());
        try {
            if (textlength > 0) {
                // Rows are ranked by SaveCnt, then regDate. With a search term, shorter names come
                // before longer ones next, so an exact short match rises above longer names that
                // contain it.
                objArr = db.readColums("Food", query, "SaveCnt DESC, regDate DESC, length(FoodName) ASC, FoodName ASC");
            } else {
                objArr = db.readColums("Food", query, "SaveCnt DESC, regDate DESC, FoodName ASC");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();

        if (textlength >= 0) {
            if (objArr != null && objArr.size() > 0) {
                searchResultLv.setVisibility(View.VISIBLE);
            } else {

                // The server fallback runs only for two or more characters. The adapter below is
                // set at once from the empty local result, and set again when the server answers.
                if (textlength >= 2) {
                    try {
                        CommonFc.loadingDialogOpen(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    InbodyMainUrl.Food_GetJsonFoodSearch(mContext, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            CommonFc.loadingDialogClose();
                            InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                            if (resultCode.isSuccess()) {
                                StringBuilder responseString = (StringBuilder) resultCode.getData();
                                OnScreenLog.log((Activity) mContext, "responese = " + responseString.toString());
                                try {
                                    JSONObject jSon = new JSONObject(responseString.toString());
                                    callFoodBaseListSuccess(jSon, search);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                OnScreenLog.log((Activity) mContext, "responese = " + resultCode.getErrorMsg());
                            }
                        }
                    }, search);
                }

            }
            // Runs whether or not a server request is pending, so the list shows local results or
            // the previous adapter at once.
            setSearchResultAdapter(search);
        }
    }

    /**
     * Result "1" means Msg is a list of food codes. They are put into an SQL IN clause and the
     * local Food table is re-read with the search ranking. Any other result counts as no match and
     * sends at most one keyword save until the field is cleared.
     */
    private void callFoodBaseListSuccess(JSONObject jSon, String search) {
        if (jSon != null) {
            try {
                OnScreenLog.log((Activity) mContext, "s1 json = " + jSon.toString());
                String Result = jSon.get("Result").toString();
                if (Result != null && "1".equals(Result)) {
                    String Msg = jSon.get("Msg").toString();
                    objArr = db.readColums("Food", "foodcode in (" + Msg + ")", "SaveCnt DESC, regDate DESC, length(FoodName) ASC, FoodName ASC");
                    if (objArr.size() > 0) {
                        searchResultLv.setVisibility(View.VISIBLE);
                    }

                    setSearchResultAdapter(search);
                } else {
                    //keyword 저장
                    if (isAvailableSaveKeyword) {
                        isAvailableSaveKeyword = false;
                        requestSaveFoodKeyword(ini_foodname.getText().toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    // 검색 결과 list 표시
    private void setSearchResultAdapter(String search) {
        foodList = (ArrayList<Food>) (ArrayList) objArr;
        if (foodList != null && foodList.size() != 0) {
            addEventData();
            mAdapter = new FoodAdapter(getActivity(), foodList, search);
        }
        searchResultLv.setAdapter(mAdapter);
    }

    /**
     * Puts the synthetic rows at the top of the results while the search field is empty. A snack
     * meal ("S") gets none. A Simple row is added only when the entry date is before today, with
     * "yesterday" for one day and the days-ago template above that. A Skip row follows it.
     * Example: an entry three days back gives the Simple row with 3 days at index 0 and Skip at
     * index 1.
     */
    private void addEventData() {
        //Food adapter Data 추가
        if ("S".equals(foodType)) {
            return;
        }
        int index = 0;
        int indexDay = HowDaysDifferent(Calendar.getInstance(), (Calendar) cInputDate.clone()); // a copy: the count moves the end date
        if (indexDay != 0) {

            if (ini_foodname.getText().toString().trim().length() == 0 && !bSimpleMeal) {
                String whenString = getString(R.string.foodYesterday);

                if (indexDay > 1) {
                    whenString = getString(R.string.foodDayAgo).replace("#DAYS#", String.valueOf(indexDay));
                }
                String mealTime = CommonFc.getFoodType(getActivity(), foodType);
                foodList.add(index, new Food());
                foodList.get(index).setFoodName(strSimpleMeal.replace("#DAYS#", whenString).replace("#MEAL_TIME#", mealTime.toLowerCase()));
                foodList.get(index).setFoodCode("Simple");
                index++;
            }
        }
        if (ini_foodname.getText().toString().trim().length() == 0 && !bSkipMeal) {

            String mealTime = CommonFc.getFoodType(getActivity(), foodType);
            foodList.add(index, new Food());
            foodList.get(index).setFoodName(strSkipMeal.replace("#MEAL#", "").replace("#MEAL_TIME#", mealTime.toLowerCase()));
            foodList.get(index).setFoodCode("Skip");
        }
    }

    /**
     * Sets up the counter screen for the chosen food. It runs only while frm_step2 is visible or
     * no frame is, and starts at index 3, which is one unit. The unit factor is forced to 1
     * whatever the food's own factor is.
     */
    private void callIntakeList(String choiceFoodUnit, float choiceFoodKcal, float choiceFoodWeight, int choiceFoodUnitFac) { //섭취량 정보 불러오기

        //step1, step3 화면인 경우 리턴
        if (frm_step1 != null && frm_step1.getVisibility() == View.VISIBLE) {
            return;
        } else if (frm_step2 != null && frm_step2.getVisibility() == View.VISIBLE) {
        } else if (frm_step3 != null && frm_step3.getVisibility() == View.VISIBLE) {
            return;
        }
        selectFoodCount = 3;
        selectFoodUnit = choiceFoodUnit;
        selectFoodKcal = choiceFoodKcal;
        selectFoodWeight = choiceFoodWeight;
        selectFoodUnitFac = 1;
        setFoodText();

        String teamChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getTeamChallengeState();
        String cityChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getCityChallengeState();

        if (teamChallengeState != null && teamChallengeState.equals("IN")) {
            AppTracking.track(mActivity, "食品指数", "页面浏览", "挑战赛", "食品指数");
        }
        if (cityChallengeState != null && cityChallengeState.equals("IN")) {
            AppTracking.track(mActivity, "食品指数", "页面浏览", "城市挑战赛", "食品指数");
        }
        if ((teamChallengeState == null || !teamChallengeState.equals("IN"))
                && (cityChallengeState == null || !cityChallengeState.equals("IN"))) {
            AppTracking.track(mActivity, "食品指数", "页面浏览", "平时", "食品指数");
        }
    }

    /**
     * Steps the count by one quarter and keeps it within 0..39, so the amount stays between 0.25
     * and 10 units before the text is refreshed.
     */
    private void onClickSelectFoodBtn(View view) {
        int id = view.getId();
        if (id == R.id.ivSelectFoodMinus) {
            selectFoodCount--;
        } else if (id == R.id.ivSelectFoodPlus) {
            selectFoodCount++;
        }
        if (selectFoodCount < 0) {
            selectFoodCount = 0;
        } else if (selectFoodCount > 39) {
            selectFoodCount = 39;
        }
        setFoodText();
    }

    /**
     * Scales the chosen food by the current amount. Grams are weight × amount × factor rounded to
     * one decimal, kcal are truncated, and the three macros scale by the amount alone. Example:
     * 120 g and 250 kcal per unit at index 5 (1.5 units) give 180.0g and 375kcal. In kJ mode the
     * kcal view is converted in place.
     */
    private void setFoodText() {
        String strSelectFoodNum = CommonFc.toFraction(excArrayIntakeNum[selectFoodCount] * 1, 10) + " " + selectFoodUnit;
        tvSelectFoodNum.setText(strSelectFoodNum);
        tvSelectFoodNum2.setText(strSelectFoodNum);
        double dSelectFoodGram = CommonFc.NumberRound(selectFoodWeight * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * selectFoodUnitFac, 1);
        tvSelectFoodGram.setText(dSelectFoodGram + "g");
        int iSelectFoodKcal = (int) (selectFoodKcal * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * selectFoodUnitFac);
        tvSelectFoodKcal.setText(iSelectFoodKcal + "kcal");
        if (UnitEnergy.isKj(mContext)) {
            UnitEnergy.convertEnergy(mContext, tvSelectFoodKcal);
        }
        double dSelectFoodCar = CommonFc.NumberRound(choiceFoodCar * Double.valueOf(excArrayIntakeNum[selectFoodCount]), 1);
        tvSelectFoodCar.setText(dSelectFoodCar + "g");
        double dSelectFoodPro = CommonFc.NumberRound(choiceFoodPro * Double.valueOf(excArrayIntakeNum[selectFoodCount]), 1);
        tvSelectFoodPro.setText(dSelectFoodPro + "g");
        double dSelectFoodFat = CommonFc.NumberRound(choiceFoodFat * Double.valueOf(excArrayIntakeNum[selectFoodCount]), 1);
        tvSelectFoodFat.setText(dSelectFoodFat + "g");
    }

    /**
     * Builds the add request from the counter screen. The kcal and macro values are read back from
     * the text views, so setFoodText must have run. A kJ display is converted back to kcal before
     * sending. FoodQuan sends the fraction plus unit and FoodQuanFactor the decimal amount.
     */
    @SuppressLint("HandlerLeak")
    private void onClickBtnSelectFoodAdd(View view) {

        CommonFc.loadingDialogOpen(mContext);
        choiceFoodUnitFac = 1;
        double foodQuan = Double.valueOf(excArrayIntakeNum[selectFoodCount]) * choiceFoodUnitFac;
        String foodQuanFactor = CommonFc.toFraction(foodQuan, 10);
        String foodKcal = UnitEnergy.getNumber(tvSelectFoodKcal);
        if (UnitEnergy.isKj(getActivity())) {
            foodKcal = "" + UnitEnergy.calcKjToKcalDetail(Float.parseFloat(foodKcal));
        }
        double weight = CommonFc.NumberRound(selectFoodWeight * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * selectFoodUnitFac, 1);
        String pCar = UnitEnergy.getNumber(tvSelectFoodCar);
        String pPro = UnitEnergy.getNumber(tvSelectFoodPro);
        String pFat = UnitEnergy.getNumber(tvSelectFoodFat);

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("Year", Year);
            obj.putOpt("Month", Month);
            obj.putOpt("Day", Day);
            obj.putOpt("MealTime", foodType);
            obj.putOpt("Foodcode", choiceFoodCode);
            obj.putOpt("FoodName", choiceFoodName);
            obj.putOpt("FoodKcal", foodKcal);
            obj.putOpt("FoodQuan", foodQuanFactor + " " + choiceFoodUnit);
            obj.putOpt("FoodQuanFactor", String.valueOf(foodQuan));
            obj.putOpt("Weight", String.valueOf(weight));
            obj.putOpt("InputType", "0");
            obj.putOpt("Car", pCar);
            obj.putOpt("Pro", pPro);
            obj.putOpt("Fat", pFat);
            // Entries from the recommended-food flow carry the selected UID and a RECOMMEND type.
            if ("RECOMMENDED_FOOD".equals(mFrom)) {
                obj.putOpt("UID", NemoPreferManager.getSelectedUID(mContext));
                obj.putOpt("Type", "RECOMMEND");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InbodyMainUrl.Food_SetJsonAddFood(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                if (resultCode.isSuccess()) {
                    StringBuilder responseString = (StringBuilder) resultCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + responseString.toString());
                    try {
                        JSONObject jSon = new JSONObject(responseString.toString());
                        onClickBtnSelectFoodAddSuccess(jSon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, "responese = " + resultCode.getErrorMsg());
                    Toast.makeText(getContext(), FoodAddStep1Fragment.this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, obj);
    }

    /**
     * Result "1" means the entry was stored. The recommended-food listeners get a broadcast, the
     * local Food row for the chosen SN is updated, and this fragment is replaced by the meal list
     * with the new SN and kcal. Any other result shows the failure text plus the server's Msg.
     */
    private void onClickBtnSelectFoodAddSuccess(JSONObject jSon) {
        if (jSon != null) {
            try {
                OnScreenLog.log((Activity) mContext, "json = " + jSon.toString());
                String Result = jSon.get("Result").toString();
                String Msg = jSon.get("Msg").toString();
                if ("1".equals(Result)) {

                    if ("RECOMMENDED_FOOD".equals(mFrom)) {

                        Intent inRecommendedFood = new Intent("mBroadcastRecommendedDiet");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(inRecommendedFood);
                    }


                    // Writes back to the local Food row of the chosen SN; the search ranking reads
                    // its SaveCnt and regDate.
                    DBContactHelper db = new DBContactHelper(getActivity());
                    db.updateContact("Food", String.valueOf(choiceFoodSN));
                    db.close();

                    Bundle bundle = new Bundle();
                    bundle.putString("Year", Year);
                    bundle.putString("Month", Month);
                    bundle.putString("Day", Day);
                    bundle.putString("foodType", foodType);
                    bundle.putString("returnSN", jSon.get("SN").toString());
                    bundle.putString("returnKcal", jSon.get("FoodKcal").toString());
                    bundle.putString("newFlag", "y");
                    bundle.putString("FROM", mFrom);
                    bundle.putString("strMealTime", m_strMealTime);
                    showFoodList(bundle);
                } else {
                    String msg = getString(R.string.food_new_reg_fail);
                    msg += "\n\n" + jSon.get("Msg").toString();
                    CommonFc.noticeAlert(getActivity(), msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the "(…ago)" label. It floors the millisecond difference to whole days: 0 gives
     * today, and from 30 days up it shows months by integer division. Example: 45 days shows 1
     * month and 29 days shows 29 days.
     */
    private String getAgoFromCurrentDay(Date d) {
        String displayUpdateDate;
        Calendar currentDay = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(d);

        long diffTime = currentDay.getTimeInMillis() - other.getTimeInMillis();
        long diffSec = diffTime / 1000L;
        long diffDay = diffSec / (24 * 60 * 60);
        if (diffDay == 0) // 0 ~ 1일 전 일때
        {
            displayUpdateDate = "(" + this.getString(R.string.today) + ")";
        } else
        {
            long diffBeforeMonth = diffDay / 30;
            if (diffBeforeMonth != 0) {
                displayUpdateDate = "" + "(" + diffBeforeMonth + this.getString(R.string.sports_lastupdate_beforemonth) + ")";
            } else {
                displayUpdateDate = "" + "(" + diffDay + this.getString(R.string.sports_lastupdate_beforeday) + ")";
            }
        }

        return displayUpdateDate;
    }

    /**
     * Shows the photo at currentIdx with its file date. It returns quietly if the folder is gone
     * and alerts when there is no photo. The "##" in the localized date pattern is replaced with
     * the ago label, and the picture and its date overlay both get a 225×135 dp box.
     */
    @SuppressLint("SimpleDateFormat")
    private void showImage() {
        if (!yourDir.exists()) {
            return;
        }
        if (currentIdx < 0) {
            CommonFc.noticeAlert(getActivity(), getString(R.string.food_no_picture));
            return;
        }
        File imgFile = new File(yourDir.getPath() + "/" + nameList.get(currentIdx));

        if (imgFile.exists()) {
            Date imgDate = new Date(imgFile.lastModified());
            String recentlyAgo = getAgoFromCurrentDay(imgDate);
            String strDate = new SimpleDateFormat(getString(R.string.settingsPhotoDateFormat)).format(imgDate);
            String imgDateTxt = strDate.replace("##", recentlyAgo);


            if (imgFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inPurgeable = true;
                options.inDither = true;
                // The decode goes through decodeFile, which picks its own sample size from the
                // heap limit; the options built just above are not passed to it.
                Bitmap myBitmap = decodeFile(imgFile);
                imageView.setImageBitmap(myBitmap);

                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                ViewGroup.LayoutParams lp2 = lay_dateTextView.getLayoutParams();

                int width = CommonFc.dpiToPixel(mContext, 225);
                int height = CommonFc.dpiToPixel(mContext, 135);
                lp.width = width;
                lp.height = height;
                lp2.width = width;
                lp2.height = height;

                imageView.setLayoutParams(lp);
                dateTextView.setText(imgDateTxt);
                lay_dateTextView.setLayoutParams(lp2);
            }
        } else {
            Toast.makeText(getActivity(), "no image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sizes the photo toolbar and picks one sub-panel. 1 is the photo view at 135 dp, 2 the
     * collapsed bar at 50 dp, 3 the step-2 bar at 50 dp, and 4 the history panel at 150 dp, which
     * fetches today's history. Any other value hides the bar. Whatever branch ran, the toolbar
     * container itself ends GONE.
     */
    private void showToolbar(int stat) { //사진 기능 관련한 툴바 보여주기
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
        if (stat == 1) {
            int height = CommonFc.dpiToPixel(mContext, 135);
            lp.height = height;
            toolbarLayout.setLayoutParams(lp);
            toolbar.setVisibility(View.VISIBLE);
            toolbar1.setVisibility(View.INVISIBLE);
            toolbar2.setVisibility(View.VISIBLE);
            toolbar3.setVisibility(View.INVISIBLE);
            toolbar4.setVisibility(View.INVISIBLE);
            showImage();
        } else if (stat == 2) {
            int height = CommonFc.dpiToPixel(mContext, 50);
            lp.height = height;
            toolbarLayout.setLayoutParams(lp);
            toolbar.setVisibility(View.VISIBLE);
            toolbar1.setVisibility(View.VISIBLE);
            toolbar2.setVisibility(View.INVISIBLE);
            toolbar3.setVisibility(View.INVISIBLE);
            toolbar4.setVisibility(View.INVISIBLE);
        } else if (stat == 3) {
            int height = CommonFc.dpiToPixel(mContext, 50);
            lp.height = height;
            toolbarLayout.setLayoutParams(lp);
            toolbar.setVisibility(View.VISIBLE);
            toolbar1.setVisibility(View.INVISIBLE);
            toolbar2.setVisibility(View.INVISIBLE);
            toolbar3.setVisibility(View.VISIBLE);
            toolbar4.setVisibility(View.INVISIBLE);
        } else if (stat == 4) {
            int height = CommonFc.dpiToPixel(mContext, 150);
            lp.height = height;
            toolbarLayout.setLayoutParams(lp);
            toolbar.setVisibility(View.VISIBLE);
            toolbar1.setVisibility(View.INVISIBLE);
            toolbar2.setVisibility(View.INVISIBLE);
            toolbar3.setVisibility(View.INVISIBLE);
            toolbar4.setVisibility(View.VISIBLE);
            Calendar c = Calendar.getInstance();
            String strYearHistory = String.valueOf(c.get(Calendar.YEAR));
            // Calendar months are zero-based. The month is raised by one and both parts are
            // zero-padded, so 5 March becomes "03" and "05".
            String strMonthHistory = String.valueOf(c.get(Calendar.MONTH) + 1);
            if (strMonthHistory.length() == 1) {
                strMonthHistory = "0" + strMonthHistory;
            }
            String strDayHistory = String.valueOf(c.get(Calendar.DATE));
            if (strDayHistory.length() == 1) {
                strDayHistory = "0" + strDayHistory;
            }

            showHistory(strYearHistory, strMonthHistory, strDayHistory, "");
        } else {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Asks the server for a meal of the same meal time. An empty type asks for the given date, "0"
     * for the previous meal and "1" for the next one. "L" is sent as "N" for the server.
     */
    @SuppressLint("HandlerLeak")
    private void showHistory(String strHistoryYear, String strHistoryMonth, String strHistoryDay, String type) {

        String strMealTime = this.m_strMealTime;
        if ("L".equals(strMealTime)) {
            strMealTime = "N";
        }

        CommonFc.loadingDialogOpen(getActivity());
        InbodyMainUrl.Food_GetPrevNextMeal(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                if (resultCode.isSuccess()) {
                    StringBuilder responseString = (StringBuilder) resultCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + responseString.toString());
                    try {
                        JSONObject jSon = new JSONObject(responseString.toString());
                        showHistorySuccess(jSon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, "responese = " + resultCode.getErrorMsg());
                }
            }
        }, "", strHistoryYear, strHistoryMonth, strHistoryDay, strMealTime, type);
    }

    /**
     * A Result other than "1" collapses the panel and says there is no history. Otherwise the
     * returned date is stored as the new anchor and the label is built. The meal name follows
     * m_strMealTime and defaults to breakfast. A Prev or Next of "0" greys out and disables that
     * button.
     */
    private void showHistorySuccess(JSONObject jSon) {
        if (jSon != null) {
            try {
                String Result = jSon.getString("Result");
                String Msg = jSon.get("Msg").toString();
                if (!"1".equals(Result)) {
                    showToolbar(2);
                    CommonFc.noticeAlert(getContext(), getString(R.string.noHistoryOfMeal));
                } else {
                    Calendar date = Calendar.getInstance();

                    strHistoryYear = jSon.getString("Year");
                    strHistoryMonth = jSon.getString("Month"); //1~12
                    strHistoryDay = jSon.getString("Day");

                    // The server month runs 1–12 and Calendar needs 0–11.
                    date.set(jSon.getInt("Year"), jSon.getInt("Month") - 1, jSon.getInt("Day"));
                    String recentlyAgo = getAgoFromCurrentDay(date.getTime());
                    String strDate = new SimpleDateFormat(getContext().getString(R.string.foodLoadDateFormat)).format(date.getTime());
                    String displayHistoryDate = strDate.replace("##", recentlyAgo);

                    String foodType = "";
                    foodType = getContext().getString(R.string.food_breakfast);
                    if ("L".equals(m_strMealTime)) {
                        foodType = getContext().getString(R.string.food_lunch);
                    } else if ("D".equals(m_strMealTime)) {
                        foodType = getContext().getString(R.string.food_dinner);
                    } else if ("S".equals(m_strMealTime)) {
                        foodType = getContext().getString(R.string.food_snack);
                    }

                    if (!"0".equals(jSon.getString("Prev"))) {
                        btnPrevHistory.setClickable(true);
                        btnPrevHistory.setSelected(false);
                        btnPrevHistory.setAlpha(1);
                    } else {
                        btnPrevHistory.setClickable(false);
                        btnPrevHistory.setSelected(true);
                        btnPrevHistory.setAlpha(0.5f);
                    }

                    if (!"0".equals(jSon.getString("Next"))) {
                        btnNextHistory.setClickable(true);
                        btnNextHistory.setSelected(false);
                        btnNextHistory.setAlpha(1);
                    } else {
                        btnNextHistory.setClickable(false);
                        btnNextHistory.setSelected(true);
                        btnNextHistory.setAlpha(0.5f);
                    }

                    tvHistoryDate.setText(displayHistoryDate + " " + foodType);
                    tvHistory.setText(jSon.getString("FoodName"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Single dispatcher for the fragment's buttons, chosen by view id. The result list and the
     * import dialog buttons have their own listeners.
     */
    @SuppressLint({"ResourceType", "HandlerLeak"})
    @Override
    public void onClick(View v) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        int id = v.getId();
        if (id == R.id.helpBtn) {
            Intent inHelp = new Intent(getActivity(), FoodHelpActivity.class);
            inHelp.putExtra("choiceFoodUnit", choiceFoodUnit);
            inHelp.putExtra("choiceFoodUnitFac", choiceFoodUnitFacFloat);
            inHelp.putExtra("choiceFoodUnitDetail", choiceFoodUnitDetail);
            // Decimal values are formatted with CommonFc.df and any comma is turned into a dot, so
            // the help screen gets dot decimals in every locale.
            inHelp.putExtra("choiceFoodWeight", CommonFc.df.format(choiceFoodWeight).replace(',', '.'));
            inHelp.putExtra("choiceFoodKcal", "" + choiceFoodKcal);
            inHelp.putExtra("choiceFoodCar", CommonFc.df.format(choiceFoodCar).replace(',', '.'));
            inHelp.putExtra("choiceFoodPro", CommonFc.df.format(choiceFoodPro).replace(',', '.'));
            inHelp.putExtra("choiceFoodFat", CommonFc.df.format(choiceFoodFat).replace(',', '.'));
            startActivity(inHelp);
        } else if (id == R.id.btn_back) {
            backPressControl();
        } else if (id == R.id.btnCloseHistory) {
            showToolbar(2);
        } else if (id == R.id.btnShareFoodPic) {
            shareFoodPic();
        } else if (id == R.id.btnShowHistory) {
            // Replaces the prev/next listeners with anonymous ones that make the same showHistory
            // calls as the dispatcher, then opens the history panel, which loads today's history.
            view.findViewById(R.id.btnPrevHistory).setOnClickListener(null);
            view.findViewById(R.id.btnNextHistory).setOnClickListener(null);
            view.findViewById(R.id.btnPrevHistory).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHistory(strHistoryYear, strHistoryMonth, strHistoryDay, "0");

                }
            });
            view.findViewById(R.id.btnNextHistory).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHistory(strHistoryYear, strHistoryMonth, strHistoryDay, "1");

                }
            });
            showToolbar(4);
        } else if (id == R.id.showImageBtn || id == R.id.closeImageBtn) {
            // The keep-photo preference written here is read in onResume, which reopens the photo
            // panel when it is "visible". The panel only opens when the folder exists and there is
            // a current photo.
            NemoPreferManager.setNewPhoto(mContext, "");
            if (v.getId() == R.id.showImageBtn) {
                NemoPreferManager.setKeepPhoto(mContext, "visible");
            } else {
                NemoPreferManager.setKeepPhoto(mContext, "gone");
            }
            if (yourDir.exists() && currentIdx > -1) {
                if (v.getId() == R.id.showImageBtn) {
                    showToolbar(1);
                } else if (v.getId() == R.id.closeImageBtn) {
                    showToolbar(2);
                } else {
                    showToolbar(3);
                }

            } else {
                CommonFc.noticeAlert(getActivity(), getString(R.string.food_no_picture));
            }

        } else if (id == R.id.button_pre) {
            // Moving onto index 0 switches the prev button to its off image before stepping back.
            // At index 0 only the toast appears.
            if ((currentIdx - 1) == 0) {
                button_pre.setBackgroundResource(R.drawable.food_photo_btn_prev_off);
            }
            if ((currentIdx - 1) > -1) {
                currentIdx = currentIdx - 1;
                showImage();
            } else {
                Toast.makeText(getActivity(), getString(R.string.food_picture_first), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.button_next) {
            // Moving onto the last index switches next to its off image. Example: with 3 photos,
            // going from index 1 to 2 matches 1 + 2 == 3.
            if ((currentIdx + 2) == maxImageSize) {
                button_next.setBackgroundResource(R.drawable.food_photo_btn_next_off);
            }
            if ((currentIdx + 1) <= (maxImageSize - 1)) {
                currentIdx = currentIdx + 1;
                showImage();
            } else {
                Toast.makeText(getActivity(), getString(R.string.food_picture_last), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.detailInputBtn) {
            // Opens the detail pickers at eat value 4, which is one unit in quarters. eatCalcul
            // then fills the gram and kcal pickers to match. The title field shows the food name
            // in green.
            eat_picker.setUnit(choiceFoodUnit, choiceFoodUnitFac);
            frm_viewControl(3);
            lastEat = 4;
            eat_picker.setCurrent(lastEat);
            eatCalcul();
            txt_title.setText(getString(R.string.food_intake));
            ini_foodname.setText(Html.fromHtml("<font color='#74B71B'>" + choiceFoodName + "</font>"));

        } else if (id == R.id.lay_nosearch) {
            // The no-result footer starts a new food. The choice is cleared and the typed text is
            // kept, then passed to the manual entry fragment in "new" mode.
            choiceFoodSN = 0;
            choiceFoodName = "";
            choiceFoodCode = "";
            choiceFoodUnit = "";
            choiceFoodUnitDetail = "";
            choiceFoodWeight = 0;
            choiceFoodKcal = 0;
            choiceFoodCar = 0;
            choiceFoodPro = 0;
            choiceFoodFat = 0;
            before_ini_foodname = ini_foodname.getText().toString();
            Fragment fragment = new FoodAddStep2Fragment();
            Bundle bundle = new Bundle();
            bundle.putString("FROM", mFrom);
            bundle.putString("nType", "new");
            bundle.putString("Year", Year);
            bundle.putString("Month", Month);
            bundle.putString("Day", Day);
            bundle.putString("search", before_ini_foodname);
            bundle.putString("foodType", foodType);


            ((FoodMainActivity) getActivity()).settingAddStep2Fragment(fragment);
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().setBreadCrumbTitle(13).add(R.id.main_fragment, fragment).addToBackStack(null).commit();
        } else if (id == R.id.btn_add) {

            // Sends the detail-picker values. The quantity label is the eat picker's display value
            // at lastEat - 1, and the factor is lastEat quarters, so lastEat 6 sends "1.5". A kJ
            // picker value is converted to kcal first. Success goes through the same handler as
            // the counter screen.
            CommonFc.loadingDialogOpen(getActivity());
            imm.hideSoftInputFromWindow(searchResultLv.getWindowToken(), 0);
            String foodKcal = "" + lastKcal;
            if (UnitEnergy.isKj(getActivity())) {
                foodKcal = "" + UnitEnergy.calcKjToKcalDetail(kcal_picker.getCurrent());
            }
            OnScreenLog.log((Activity) mContext, "btn_add");
            InbodyMainUrl.Food_SetJsonAddFood(mContext, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    CommonFc.loadingDialogClose();
                    InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                    if (resultCode.isSuccess()) {
                        StringBuilder responseString = (StringBuilder) resultCode.getData();
                        try {
                            onClickBtnSelectFoodAddSuccess(new JSONObject(responseString.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getContext(), FoodAddStep1Fragment.this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    }
                }
            }, "", Year, Month, Day, foodType, choiceFoodCode, choiceFoodName, foodKcal, eat_picker.getmDisplayedValues()[lastEat - 1] + " " + choiceFoodUnit, String.valueOf(lastEat * 0.25), lastGram + "", "1");
        } else if (id == R.id.btnDeletePhoto) {
            // Asks for confirmation; only the positive button deletes the current photo.
            AlertDialog alert = new AlertDialog.Builder(mContext).setCancelable(false).setMessage(mContext.getString(R.string.settingsDeletePhoto))
                    .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deletePhoto();
                        }
                    }).create();
            alert.show();
            CommonFc.SetAlert(alert);
        } else if (id == R.id.btnLoadHistory) {
            loadHistory();
        } else if (id == R.id.btnPrevHistory) {
            showHistory(strHistoryYear, strHistoryMonth, strHistoryDay, "0");
        } else if (id == R.id.btnNextHistory) {
            showHistory(strHistoryYear, strHistoryMonth, strHistoryDay, "1");

        } else if (id == R.id.btnImport) {
            showImport();

        } else if (id == R.id.ivSelectFoodMinus || id == R.id.ivSelectFoodPlus) {
            onClickSelectFoodBtn(v);

        } else if (id == R.id.btnSelectFoodAdd) {
            onClickBtnSelectFoodAdd(v);
        }
    }

    /**
     * Two-way import dialog with no title bar and a transparent background. Advice starts its
     * activity directly. Recent starts through the host activity with
     * FoodAddRecentActivity.REQUEST_CODE, so the result goes to the activity and not this
     * fragment. Both close the dialog.
     */
    private void showImport() {
        final Dialog m_dlg = new Dialog(mContext);
        m_dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_dlg.setContentView(R.layout.dialog_import_popup);
        m_dlg.setCanceledOnTouchOutside(false);

        Button btnFoodAdvice = (Button) m_dlg.findViewById(R.id.btnFoodAdvice);
        btnFoodAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FoodAddAdviceActivity.class);
                intent.putExtra("year", Year);
                intent.putExtra("month", Month);
                intent.putExtra("day", Day);
                intent.putExtra("mealtime", m_strMealTime);
                mContext.startActivity(intent);
                m_dlg.dismiss();
            }
        });


        Button btnFoodRecent = (Button) m_dlg.findViewById(R.id.btnFoodRecent);
        btnFoodRecent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FoodAddRecentActivity.class);
                intent.putExtra("year", Year);
                intent.putExtra("month", Month);
                intent.putExtra("day", Day);
                intent.putExtra("mealtime", m_strMealTime);
                mActivity.startActivityForResult(intent, FoodAddRecentActivity.REQUEST_CODE);
                m_dlg.dismiss();
            }
        });

        Button btnCancel = (Button) m_dlg.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dlg.dismiss();
            }
        });

        m_dlg.show();
    }

    /**
     * Renders the on-screen photo view into a bitmap and hands it to the share helper. The view is
     * looked up in the activity, so the current view size is used.
     */
    private void shareFoodPic() {
        Activity activity = (Activity) mContext;
        View view = activity.findViewById(R.id.imageview);
        Bitmap bitmap = getBitmapFromView(view);

        Util.shareViewWithSns(mContext, bitmap);
    }

    /**
     * Draws the view onto a new ARGB_8888 bitmap of the same size. It paints the view's background
     * first, or white when there is none. A view with zero width or height makes createBitmap
     * throw.
     */
    public Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and writes it to one fixed file in the external
     * storage root, so each call overwrites the last. Returns that path.
     */
    public String saveBitmap(Bitmap bitmap) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = Environment.getExternalStorageDirectory()
                + File.separator + "temporary_file.jpg";
        File f = new File(path);

        f.createNewFile();
        FileOutputStream fo = new FileOutputStream(f);
        fo.write(bytes.toByteArray());
        fo.close();


        return path;
    }

    /**
     * Copies the meal shown in the history panel onto the current date and meal time. The
     * dashboard and challenge data are flagged for refresh before the request goes out. "L" is
     * sent as "N".
     */
    @SuppressLint("HandlerLeak")
    private void loadHistory() {

        OfflineHomePrefer.setHomeDashboardUpdate_true(getActivity());
        BodykeyChallengeApp.MainData.setNeedChange(true);

        String m_strMealTime = this.m_strMealTime;
        if ("L".equals(m_strMealTime)) {
            m_strMealTime = "N";
        }

        CommonFc.loadingDialogOpen(mContext);

        final String finalMealTime = m_strMealTime;
        InbodyMainUrl.Food_SetPrevNextMeal(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                if (resultCode.isSuccess()) {
                    StringBuilder responseString = (StringBuilder) resultCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + responseString.toString());
                    try {
                        JSONObject jSon = new JSONObject(responseString.toString());
                        loadHistorySuccess(jSon, finalMealTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, "responese = " + resultCode.getErrorMsg());
                }
            }
        }, "", strHistoryYear, strHistoryMonth, strHistoryDay, Year, Month, Day, m_strMealTime);
    }

    /**
     * On Result "1" the server's Msg holds the copied food list, which goMain receives along with
     * the "Y.M.D" date and meal time. Any other result shows Msg as an alert.
     */
    private void loadHistorySuccess(JSONObject jSon, String finalMealTime) {

        if (jSon != null) {
            try {
                String Result = jSon.getString("Result");
                String Msg = jSon.get("Msg").toString();
                if (!"1".equals(Result)) {
                    CommonFc.noticeAlert(getContext(), Msg);
                } else {
                    String foodList = jSon.getString("Msg");
                    ((FoodMainActivity) getActivity()).goMain("", Year + "." + Month + "." + Day, foodList, finalMealTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the photo on show and moves to a neighbour. Example: with 3 photos at index 2, the
     * list shrinks to 2, the index becomes 1 and next goes off. At index 0 the index stays 0,
     * which now holds the former second photo.
     */
    private void deletePhoto() { //이미지 삭제

        if (currentIdx < 0) {
            CommonFc.noticeAlert(getActivity(), getString(R.string.food_no_picture));
            return;
        }
        File imgFile = new File(yourDir.getPath() + "/" + nameList.get(currentIdx));
        if (imgFile.exists()) {
            if (imgFile.delete()) { // 삭제 처리
                nameList.remove(currentIdx);
                --maxImageSize;
                if (currentIdx > 0) {
                    --currentIdx;
                }
                if (currentIdx == 0) {
                    button_pre.setBackgroundResource(R.drawable.food_photo_btn_prev_off);
                }
                if (currentIdx == maxImageSize - 1 || maxImageSize == 0) {
                    button_next.setBackgroundResource(R.drawable.food_photo_btn_next_off);
                }

                if (maxImageSize > 0) {
                    showImage();
                } else {
                    // Runs while currentIdx is still 0, so onClick passes its currentIdx > -1
                    // check and collapses the panel. Only after that does the index become -1.
                    closeImageBtn.performClick();
                    currentIdx = -1;
                }
            }

        }
    }

    /**
     * Back handling walks the frames in order. On step 1, recommended-food callers finish the
     * activity; otherwise the fragment is popped, or the quick menu goes home. Step 2, or backType
     * "1", returns to search with the choice cleared and the old text put back. Step 3 returns to
     * step 2. With no frame visible, it goes to the main screen for the date.
     */
    public void backPressControl() {
        try {
            ((FoodMainActivity) getActivity()).foodMainFragment.showContents();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchResultLv.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only acts when there is a back-stack entry; otherwise back on step 1 does nothing here.
        if (frm_step1.getVisibility() == View.VISIBLE) {
            if ("RECOMMENDED_FOOD".equals(mFrom)) {
                this.getActivity().finish();
                return;
            }
            CommonFc.log("----->1");
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {

                if (m_bQuickMenu) {
                    ((FoodMainActivity) getActivity()).goHome();
                } else {
                    if (getFragmentManager().getBackStackEntryCount() > 0)
                        getFragmentManager().popBackStack();
                }
            }


        } else if (frm_step2.getVisibility() == View.VISIBLE || "1".equals(backType)) {
            CommonFc.log("----->2");

            if ("ATTEND".equals(mFrom)) {
                this.getActivity().finish();
                return;
            }
            searchGroup.setVisibility(View.VISIBLE);
            searchViewGroup.setVisibility(View.GONE);

            choiceFoodSN = 0;
            choiceFoodName = "";
            choiceFoodCode = "";
            choiceFoodUnit = "";
            choiceFoodUnitDetail = "";
            choiceFoodWeight = 0;
            choiceFoodKcal = 0;
            choiceFoodCar = 0;
            choiceFoodPro = 0;
            choiceFoodFat = 0;

            ini_foodname.setEnabled(true);
            ini_foodname.setClickable(true);
            relLayLine.setVisibility(View.INVISIBLE);
            ini_foodname.setVisibility(View.VISIBLE);
            ini_foodname.setText(before_ini_foodname);

            txt_title.setText(getString(R.string.food_search));
            frm_viewControl(1);
            // Puts the cursor at the end of the restored text so typing continues it.
            Selection.setSelection(ini_foodname.getText(), ini_foodname.length());
            searchResultLv.setVisibility(View.VISIBLE);

        } else if (frm_step3.getVisibility() == View.VISIBLE) {
            CommonFc.log("----->3");
            txt_title.setText(getString(R.string.food_intake));
            frm_viewControl(2);
        } else {
            CommonFc.log("----->4");
            ((FoodMainActivity) FoodAddStep1Fragment.this.getActivity()).goMain("", Year + "." + Month + "." + Day, "", "");
        }
    }

    /**
     * Shows one frame and sets the matching toolbar state. Step 3 uses pan mode for the keyboard
     * so the pickers are not resized. Any other value changes nothing.
     */
    private void frm_viewControl(int step) {
        if (step == 1) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            frm_step1.setVisibility(View.VISIBLE);
            frm_step2.setVisibility(View.INVISIBLE);
            frm_step3.setVisibility(View.INVISIBLE);
            onFocusField();
            showToolbar(2);
        } else if (step == 2) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            frm_step1.setVisibility(View.INVISIBLE);
            frm_step2.setVisibility(View.VISIBLE);
            frm_step3.setVisibility(View.INVISIBLE);
            showToolbar(3);
        } else if (step == 3) {
            showToolbar(0);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            frm_step1.setVisibility(View.INVISIBLE);
            frm_step2.setVisibility(View.INVISIBLE);
            frm_step3.setVisibility(View.VISIBLE);
        }
    }

    private void onFocusField() {
    }

    /**
     * Recomputes the entry date and rebuilds the photo list each time the fragment resumes. Only
     * plain files are listed, sorted by name ignoring case, and the last name becomes current. An
     * empty folder gives index -1. With at most one photo, prev starts off.
     */
    @Override
    public void onResume() {

        int year = Integer.parseInt(Year);
        int month = Integer.parseInt(Month);
        int day = Integer.parseInt(Day);
        cInputDate.set(year, month - 1, day);

        nameList = new ArrayList<String>();
        yourDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "InBody");

        if (yourDir.exists()) {
            File[] files = yourDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        nameList.add(f.getName());
                    }
                }
            }
            Collections.sort(nameList, String.CASE_INSENSITIVE_ORDER);

            maxImageSize = nameList.size();
            currentIdx = nameList.size() - 1;
            if (maxImageSize <= 1) {
                button_pre.setBackgroundResource(R.drawable.food_photo_btn_prev_off);
            } else {
                button_pre.setBackgroundResource(R.drawable.food_photo_btn_prev_on);
            }

            if(NemoPreferManager.getKeepPhoto(getActivity())!=null){
                if("visible".equals(NemoPreferManager.getKeepPhoto(getActivity()))){
                    // Reopens the photo panel when it was left open, through the same click path
                    // as the user's tap.
                    showImageBtn.performClick();
                }
            }

        }
        super.onResume();
    }

    /**
     * lastEat counts quarter units, so grams and kcal are the per-unit values × lastEat / 4,
     * rounded. Example: 120 g and 250 kcal at lastEat 6 give 180 and 375. The kcal picker gets the
     * value in the user's energy unit.
     */
    private void eatCalcul() {
        lastGram = (int) Math.round(choiceFoodWeight * (lastEat / (double) 4));
        gram_picker.setCurrent(lastGram);
        lastKcal = (int) Math.round(choiceFoodKcal * (lastEat / (double) 4));
        kcal_picker.setCurrent(UnitEnergy.convertOnlyValueSimple(getActivity(), lastKcal));
    }

    /**
     * Inverse of eatCalcul, driven by grams. Example: 90 g of a 120 g unit gives lastEat 3 and
     * kcal 0.75 × the unit kcal.
     */
    private void gramCalcul() {
        lastEat = (int) Math.round((double) lastGram / (double) choiceFoodWeight * 4);
        eat_picker.setCurrent(lastEat);
        lastKcal = (int) Math.round((double) choiceFoodKcal * (lastGram / choiceFoodWeight));
        kcal_picker.setCurrent(UnitEnergy.convertOnlyValueSimple(getActivity(), lastKcal));
    }

    /**
     * Inverse driven by energy. In kJ mode the picker value is converted to kcal before it is
     * divided by the food's kcal, so all three pickers stay on one kcal basis.
     */
    private void kcalCalcul() {
        if (UnitEnergy.isKj(getActivity())) {
            lastEat = (int) Math.round((double) UnitEnergy.calcKjToKcalDetail(lastKcal) / (double) choiceFoodKcal * 4);
        } else {
            lastEat = (int) Math.round((double) lastKcal / (double) choiceFoodKcal * 4);
        }
        eat_picker.setCurrent(lastEat);
        if (UnitEnergy.isKj(getActivity())) {
            lastGram = (int) Math.round((double) choiceFoodWeight * (UnitEnergy.calcKjToKcalDetail(lastKcal) / choiceFoodKcal));
        } else {
            lastGram = (int) Math.round((double) choiceFoodWeight * (lastKcal / choiceFoodKcal));
        }
        gram_picker.setCurrent(lastGram);
    }

    /**
     * Keeps the three detail pickers in step. The eat picker's last display value (25 units) is
     * parsed as the limit, using its first two characters if it isn't a plain integer. Gram or
     * kcal values above limit × one unit are refused and the picker goes back to oldVal - 1.
     * Example: 120 g per unit caps grams at 3000.
     */
    @Override
    public void onChanged(ItemPicker picker, int oldVal, int newVal) {

        String value = eat_picker.getmDisplayedValues()[excArrayIntake.length - 1].trim();
        int maxVal;
        try {
            maxVal = Integer.parseInt(value);
        } catch (Exception e) {
            maxVal = Integer.parseInt(value.substring(0, 2));
        }

        int gram = (int) Math.round(choiceFoodWeight * (Double.valueOf(4) / 4));
        int kcal = (int) Math.round(choiceFoodKcal * (Double.valueOf(4) / 4));
        int gram2 = gram * maxVal;
        int kcal2 = kcal * maxVal;

        try {
            int id = picker.getId();
            if (id == R.id.eat_picker) {
                lastEat = newVal;
                eatCalcul();
            } else if (id == R.id.gram_picker) {
                if (gram2 < newVal) {
                    lastGram = (oldVal - 1);
                    gram_picker.mText.setText(lastGram + gram_picker.getmUnitStr());
                } else {
                    lastGram = newVal;
                    gramCalcul();
                }
            } else if (id == R.id.kcal_picker) {
                if (kcal2 < newVal) {
                    lastKcal = (oldVal - 1);
                    kcal_picker.mText.setText(lastKcal + kcal_picker.getmUnitStr());
                    if (UnitEnergy.isKj(getActivity())) {
                        kcal_picker.mText.setText(UnitEnergy.calcKcalToKjSimple(lastKcal) + getActivity().getResources().getString(R.string.settingsUnitKj));
                    }
                } else {
                    lastKcal = newVal;
                    kcalCalcul();
                }
            }
            isCheckOnChanged = false;
        } catch (Exception e) {
            if (isCheckOnChanged) {
                return;
            }
            isCheckOnChanged = true;
            if (oldVal >= newVal) {
                int id = picker.getId();
                if (id == R.id.gram_picker) {
                    eat_picker.mText.setText(eat_picker.getmDisplayedValues()[excArrayIntake.length - 1] + choiceFoodUnit);
                    onChanged(eat_picker, 1, excArrayIntake.length);
                } else if (id == R.id.kcal_picker) {
                    eat_picker.mText.setText(eat_picker.getmDisplayedValues()[excArrayIntake.length - 1] + choiceFoodUnit);
                    onChanged(eat_picker, 1, excArrayIntake.length);
                }
            }
        }
    }

    /**
     * Decodes a content URI at reduced size. BitmapFactory rounds inSampleSize down to a power of
     * two, so 5 acts as 4. A URI that cannot be opened returns null.
     */
    public Bitmap readBitmap(Uri selectedImage) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = getActivity().getContentResolver().openAssetFileDescriptor(selectedImage, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileDescriptor == null) {
            return null;
        }
        try {
            bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            fileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /*
     * use this to ensure the correct sizing of the image based on the device
     * maximum memory
     */
    public static Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            // decode image size only
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(fis, null, o);
            } finally {
                fis.close();
            }

            // find scale factor
            int IMAGE_MAX_SIZE = (int) (Runtime.getRuntime().maxMemory() / 100 * 25);
            int scale = 2;
            while ((o.outWidth / scale) * (o.outHeight / scale) * 4 > IMAGE_MAX_SIZE) {
                scale *= 2;
            }

            // set bitmap options to scale the image decode
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            try {
                b = BitmapFactory.decodeStream(fis, null, o2);
            } finally {
                fis.close();
            }

        } catch (IOException e) {
        }
        return b;
    }


    /**
     * Records the meal as skipped with zero nutrients under the Skip code. The name comes from the
     * skip template with the meal-time placeholder removed. The version with a leading space goes
     * first so no stray space is left, and #MEAL# becomes the localized meal word.
     */
    @SuppressLint("HandlerLeak")
    private void SetJsonAddSkipMeal() { //식사스킵버튼 클릭시
        CommonFc.loadingDialogOpen(getActivity());
        OnScreenLog.log((Activity) mContext, "SetJsonAddSkipMeal()");
        InbodyMainUrl.Food_SetJsonAddFood(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode resultCode = (InbodyResponseCode) msg.obj;

                if (resultCode.isSuccess()) {
                    StringBuilder responseString = (StringBuilder) resultCode.getData();
                    OnScreenLog.log((Activity) mContext, "responese = " + responseString.toString());
                    try {
                        JSONObject jSon = new JSONObject(responseString.toString());
                        SetJsonAddSkipMealSuccess(jSon);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, "responese = " + resultCode.getErrorMsg());
                }
            }
        }, "", Year, Month, Day, foodType, SKIP_MEAL, strSkipMeal.replace(" #MEAL_TIME#", "").replace("#MEAL_TIME#", "").replace("#MEAL#", getString(R.string.food_meal)), "0", "", "0", "0", "0");
    }

    /**
     * On Result "1" goes to the main screen for the entry date; otherwise shows the server's Msg.
     */
    private void SetJsonAddSkipMealSuccess(JSONObject jSon) {
        if (jSon != null) {
            try {
                String Result = jSon.get("Result").toString();
                if ("1".equals(Result)) {
                    ((FoodMainActivity) getActivity()).goMain("", Year + "." + Month + "." + Day, "", "");
                } else {
                    CommonFc.noticeAlert(getActivity(), jSon.get("Msg").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), this.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    /**
     * The list's clicks go to the anonymous listener set in onCreateView, which replaces this one;
     * nothing registers this method.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Registered as the list's scroll listener, but it has no body.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * Swaps this fragment for the meal list with replace and no back-stack entry, so back from the
     * list does not return to the search.
     */
    @SuppressLint("ResourceType")
    private void showFoodList(Bundle bundle) {
        Fragment oFragment = new FoodAddListFragment();
        oFragment.setArguments(bundle);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setBreadCrumbTitle(10).replace(R.id.main_fragment, oFragment).commit();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The receiver is registered here and removed in onDestroy, so it stays registered for the
     * whole fragment lifetime, not just while the view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBroadcastAddRecentComplete();
    }

    private void registerBroadcastAddRecentComplete() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("mBroadcastAddRecentComplete");
        // 최근 음식 추가 완료 후 Main 으로 넘어가지 않고 List 화면으로 표시
        // (onCreate runs before onCreateView sets mContext)
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastAddRecentComplete, filter);
    }

    /**
     * Unregisters through mContext, which onCreateView sets; the same LocalBroadcastManager
     * instance is returned for any context of the app.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastAddRecentComplete);
    }


    /**
     * After a recent-food import, opens the meal list for this date and meal 100 ms later instead
     * of the main screen. No returnSN is passed. The delay is posted on a Handler created on the
     * receiving thread.
     */
    private final BroadcastReceiver mBroadcastAddRecentComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals("mBroadcastAddRecentComplete")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("Year", Year);
                        bundle.putString("Month", Month);
                        bundle.putString("Day", Day);
                        bundle.putString("foodType", foodType);
                        bundle.putString("newFlag", "y");
                        bundle.putString("strMealTime", m_strMealTime);
                        showFoodList(bundle);
                    }
                }, 100);
            }
        }
    };
}
