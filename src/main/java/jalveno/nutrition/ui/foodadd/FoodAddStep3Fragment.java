/*
 * Third step of logging a food to a meal: it loads one unit's serving data for the chosen food
 * from the local Food table, lets the user set an amount, and posts the entry to the server. If
 * addType is "0", the step2 panel is shown, where plus and minus move an index into a table of
 * quarter-unit amounts; any other addType shows the step3 panel, with three linked pickers for
 * units, grams and energy. Either panel builds a JSON entry and sends it through sendModifyFood,
 * whose handler closes the loading dialog and, on a "1" result, replaces this fragment with
 * FoodAddListFragment. The choiceFood* fields hold the food's base values; selectFoodCount drives
 * step2, and lastEat, lastGram and lastKcal drive the pickers.
 */
package jalveno.nutrition.ui.foodadd;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.database.DBContactHelper;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.Food;
import jalveno.base.network.ClsNetworkCheck;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.ItemPicker;
import jalveno.bodykey.R;
import jalveno.nutrition.main.FoodMainActivity;
import jalveno.nutrition.ui.help.FoodHelpActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class FoodAddStep3Fragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ItemPicker.OnChangedListener {
    /**
     * Raw "foodQuanFactor" argument; callIntakeList matches it against excArrayIntakeNum to pick
     * the step2 starting amount.
     */
    private String foodQuanFactor;
    private String mFrom;
    /**
     * Working copies for the step2 panel, set in callIntakeList; selectFoodUnitFac is set to 1
     * there, so setFoodText scales only by the chosen amount.
     */
    private float selectFoodKcal;
    private String selectFoodUnit;
    private int selectFoodUnitFac;
    private float selectFoodWeight;
    LinearLayout footer;
    TextView txt_kcal;
    /**
     * Base values of one unit of the food, read from the Food table in updateInfoSetting; they
     * keep these defaults when no row is found.
     */
    int choiceFoodSN = 0;
    String choiceFoodCode = "";
    String choiceFoodName = "";
    int choiceFoodUnitFac = 0;
    float choiceFoodUnitFacFloat = 0.0F;
    String choiceFoodUnit = "";
    String choiceFoodUnitDetail = "";
    float choiceFoodWeight = 0.0F;
    float choiceFoodKcal = 0.0F;
    float choiceFoodCar = 0.0F;
    float choiceFoodPro = 0.0F;
    float choiceFoodFat = 0.0F;
    String choiceExcInTake = "";
    /**
     * Parallel tables filled in onCreateView: index k holds (k+1) quarters, as a display fraction
     * in excArrayIntake and as a number in excArrayIntakeNum.
     */
    String[] excArrayIntake = new String[100];
    Double[] excArrayIntakeNum = new Double[100];
    String[] excArrayIntakeWeight = new String[]{"0", "0", "0", "0"};
    String[] excArrayIntakeKcal = new String[]{"0", "0", "0", "0", "0", "0", "0", "0"};
    /**
     * Index into excArrayIntakeNum for the step2 panel, kept in 0..99 by onClickSelectFoodBtn; 0
     * means a quarter unit.
     */
    private int selectFoodCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonFc.log(getClass());
        mContext = getActivity();
        OnScreenLog.log((Activity) mContext, getClass().getName());
        // intake amounts in quarter-serving steps: 0.25, 0.5, ... 25
        Double quantity = 0d;
        for (int k = 0; k < 100; k++) {
            // Adding 0.25 repeatedly is exact in binary floating point, so the equality test in
            // callIntakeList can find values such as 1.5 at index 5.
            quantity = quantity + 0.25;
            excArrayIntakeNum[k] = quantity;
            excArrayIntake[k] = (CommonFc.toFraction(quantity, 10));
        }

        // mContext is set from the attached activity before the log call above and again here.
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // getArguments() must be non-null here, or these calls throw before any view is built.
        mFrom = getArguments().getString("FROM");
        SN = getArguments().getString("SN");
        addType = getArguments().getString("InputType");
        Year = getArguments().getString("Year");
        Month = getArguments().getString("Month");
        Day = getArguments().getString("Day");

        foodType = getArguments().getString("foodType");
        m_strMealTime = getArguments().getString("strMealTime");


        foodQuanFactor = getArguments().getString("foodQuanFactor");

        view = inflater.inflate(R.layout.food_add_step3_fragment, container, false);

        TextView tvHeaderTitle = (TextView) view.findViewById(R.id.tv_common_ui_header_title);
        tvHeaderTitle.setText(R.string.food_search);

        ImageView ivHeaderHomeUp = (ImageView) view.findViewById(R.id.btn_common_ui_header_back);

        ivHeaderHomeUp.setOnClickListener(v -> backPressControl());

        // setInit must run before updateInfoSetting, which uses the panels, pickers and name views
        // that setInit finds.
        setInit();

        ini_foodname.setEnabled(false);
        ini_foodname.setClickable(false);

        // These labels must be found before updateInfoSetting, because callIntakeList inside it
        // calls setFoodText, which writes them.
        tvSelectFoodNum = (TextView) view.findViewById(R.id.tvSelectFoodNum);
        tvSelectFoodNum2 = (TextView) view.findViewById(R.id.tvSelectFoodNum2);
        tvSelectFoodGram = (TextView) view.findViewById(R.id.tvSelectFoodGram);
        tvSelectFoodKcal = (TextView) view.findViewById(R.id.tvSelectFoodKcal);
        tvSelectFoodCar = (TextView) view.findViewById(R.id.tvSelectFoodCar);
        tvSelectFoodPro = (TextView) view.findViewById(R.id.tvSelectFoodPro);
        tvSelectFoodFat = (TextView) view.findViewById(R.id.tvSelectFoodFat);

        btnSelectFoodAdd = (Button) view.findViewById(R.id.btnSelectFoodAdd);
        btnSelectFoodAdd.setOnClickListener(this);

        updateInfoSetting();

        toolbarLayout = view.findViewById(R.id.toolbar);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        view.findViewById(R.id.detailInputBtn).setOnClickListener(this);

        eat_picker.setOnChangeListener(this);
        gram_picker.setOnChangeListener(this);
        kcal_picker.setOnChangeListener(this);

        view.findViewById(R.id.toolbar).setOnClickListener(this);

        view.findViewById(R.id.helpBtn).setOnClickListener(this);

        ivSelectFoodMinus = (ImageView) view.findViewById(R.id.ivSelectFoodMinus);
        ivSelectFoodMinus.setOnClickListener(this);

        ivSelectFoodPlus = (ImageView) view.findViewById(R.id.ivSelectFoodPlus);
        ivSelectFoodPlus.setOnClickListener(this);

        tvFoodAdditionalDesc = (TextView) view.findViewById(R.id.tvFoodAdditionalDesc);

        // Runs last because it needs both choiceFoodCode, set in updateInfoSetting, and
        // tvFoodAdditionalDesc, found just above.
        checkBooheeFood(choiceFoodCode);

        return view;
    }

    @SuppressLint("HandlerLeak")
    private void checkBooheeFood(String Foodcode){
        if(TextUtils.isEmpty(Foodcode))
            return;

        if(ClsNetworkCheck.isConnectable(mContext)){
            // A no-argument Handler binds to the calling thread's looper; this runs from
            // onCreateView on the main thread, so handleMessage may touch views directly.
            InbodyMainUrl.checkBooheeFood(mContext, new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    InbodyResponseCode res = (InbodyResponseCode)msg.obj;

                    // Unsuccessful responses are dropped without changing the view.
                    if(res.isSuccess()){
                        responseSuccess(res);
                    }
                }

                private void responseSuccess(InbodyResponseCode res) {
                    StringBuilder builder = (StringBuilder)res.getData();
                    try{
                        JSONObject obj = new JSONObject(builder.toString());

                        String isSuccess = obj.getString("IsSuccess");
                        String data = obj.getString("Data");

                        // The body is an envelope: IsSuccess holds the string "true", and Data
                        // holds a nested JSON string that is parsed a second time.
                        if("true".equals(isSuccess)){
                            JSONObject jData = new JSONObject(data);

                            String isBooheeFood = jData.getString("IsBooheeFood");

                            // Only the string "1" shows the description; any other value hides it.
                            if("1".equals(isBooheeFood)){
                                tvFoodAdditionalDesc.setVisibility(View.VISIBLE);
                            } else {
                                tvFoodAdditionalDesc.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e){
                        // A malformed body or a missing key ends here and leaves the visibility
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            }, Foodcode);
        } else {
            // Offline fallback: codes in this fixed list hide the description, and all others show
            // it.
            if(Foodcode.equals("A10001")
                    || Foodcode.equals("A10002")
                    || Foodcode.equals("A10003")
                    || Foodcode.equals("A10004")
                    || Foodcode.equals("A10005")
                    || Foodcode.equals("A10006")
                    || Foodcode.equals("Z10584")
                    || Foodcode.equals("Z10585")
                    || Foodcode.equals("Z10586")
                    || Foodcode.equals("Z10587")
                    || Foodcode.equals("Z10588")
                    || Foodcode.equals("Z10589")
                    || Foodcode.equals("Z10590")
                    || Foodcode.equals("Z10591")
                    || Foodcode.equals("Z10592")
                    || Foodcode.equals("Z10593")
                    || Foodcode.equals("Z10594")
                    || Foodcode.equals("Z10595")
                    || Foodcode.equals("Z10596")){
                tvFoodAdditionalDesc.setVisibility(View.INVISIBLE);

            } else {
                tvFoodAdditionalDesc.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the food row and fills choiceFood*, then picks the panel: addType "0" shows step2, and
     * anything else, null included, seeds the pickers and shows step3.
     */
    private void updateInfoSetting() {
        this.choiceFoodCode = getArguments().getString("Foodcode");
        this.choiceFoodName = getArguments().getString("search");

        String selectString = "1=1";

        // Without a code, the filter "1=1" matches every row of Food, so the food returned depends
        // on readFoodInfo and the SaveCnt/FoodName ordering passed to it.
        if (choiceFoodCode != null && choiceFoodCode.length() > 0)
            selectString = "FoodCode = '" + choiceFoodCode + "'";

        DBContactHelper dbc = new DBContactHelper(getActivity());
        fooditem = new Food();
        fooditem = dbc.readFoodInfo("Food", selectString, "SaveCnt DESC, FoodName ASC");
        dbc.close();

        if (fooditem != null) {
            this.choiceFoodSN = fooditem.getSN();
            // UnitFac is stored as text and kept twice: truncated to an int for the picker unit,
            // and as a float for the help screen; "0.5" gives 0 and 0.5.
            this.choiceFoodUnitFac = (int) Float.parseFloat(fooditem.getUnitFac());
            this.choiceFoodUnitFacFloat = Float.parseFloat(fooditem.getUnitFac());
            this.choiceFoodUnit = fooditem.getUnit();
            this.choiceFoodUnitDetail = fooditem.getUnitDetail();
            this.choiceFoodWeight = fooditem.getWeight();
            this.choiceFoodKcal = fooditem.getKcal();
            this.choiceFoodCar = fooditem.getCar();
            this.choiceFoodPro = fooditem.getPro();
            this.choiceFoodFat = fooditem.getFat();
        }

        if ("0".equals(addType)) {
            frm_viewControl(2);
        } else {
            initPickerValue();
        }

        // In picker mode, step3 is already visible at this point, so callIntakeList's visibility
        // test skips it and the step2 labels are left unset.
        callIntakeList(this.choiceFoodUnit, this.choiceFoodKcal, this.choiceFoodWeight, this.choiceFoodUnitFac);

        // The name is shown in a fixed green font; the field is disabled in onCreateView, so it is
        // display only.
        ini_foodname.setText(Html.fromHtml("<font color='#74B71B'>" + this.choiceFoodName + "</font>"));
        tvFoodName.setText(this.choiceFoodName);

    }

    /**
     * Seeds the three pickers from the "FoodQuanFactor", "Weight" and "FoodKcal" arguments,
     * skipping any that are null or empty, then shows the step3 panel. It is also the recovery
     * path when onChanged catches an exception.
     */
    private void initPickerValue() {
        if (getArguments().getString("FoodQuanFactor") != null && !"".equals(getArguments().getString("FoodQuanFactor"))) {
            // The eat picker counts quarter units, so a factor of 1.5 becomes 6; the cast
            // truncates, so 1.3 becomes 5.
            lastEat = (int) (Double.valueOf(getArguments().getString("FoodQuanFactor")) * 4);
            eat_picker.setCurrent(lastEat);
        }

        if (getArguments().getString("Weight") != null && !"".equals(getArguments().getString("Weight"))) {
            // Weight is truncated to whole grams, so 152.8 becomes 152.
            lastGram = (int) (Double.valueOf(getArguments().getString("Weight")) * 1);
            gram_picker.setCurrent(lastGram);
        }

        if (getArguments().getString("FoodKcal") != null && !"".equals(getArguments().getString("FoodKcal"))) {
            lastKcal = (int) (Double.valueOf(getArguments().getString("FoodKcal")) * 1);
            // lastKcal keeps whole kcal, while the picker shows the value after
            // UnitEnergy.convertOnlyValueSimple for the user's energy unit.
            kcal_picker.setCurrent(UnitEnergy.convertOnlyValueSimple(getActivity(), lastKcal));
        }

        eat_picker.setUnit(choiceFoodUnit, choiceFoodUnitFac);
        frm_viewControl(3);

    }

    /**
     * Binds the panel, toolbar, picker and name views that nearly every other method uses.
     */
    private void setInit() {
        frm_step2 = (LinearLayout) view.findViewById(R.id.frm_step2);
        frm_step3 = (LinearLayout) view.findViewById(R.id.frm_step3);
        toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        toolbar3 = (LinearLayout) view.findViewById(R.id.toolbar3);

        view.findViewById(R.id.frameView).setOnClickListener(this);

        eat_picker = (ItemPicker) view.findViewById(R.id.eat_picker);
        gram_picker = (ItemPicker) view.findViewById(R.id.gram_picker);
        kcal_picker = (ItemPicker) view.findViewById(R.id.kcal_picker);

        ini_foodname = (EditText) view.findViewById(R.id.ini_foodname);
        ini_foodname.requestFocus();
        tvFoodName = (TextView) view.findViewById(R.id.tvFoodName);



    }

    private void callFoodBaseList(String search) {
        textlength = search.length();
    }

    private View toolbarLayout;

    /**
     * Prepares the step2 panel only when it is showing or step3 is not. The starting amount is the
     * index whose value equals the "foodQuanFactor" argument: "1.5" selects index 5. A null,
     * unparsable or unmatched value leaves index 0, a quarter unit.
     */
    private void callIntakeList(String unit, float Kcal, float Weight, int UnitFac) {
        if (frm_step2.getVisibility() == View.VISIBLE || frm_step3.getVisibility() != View.VISIBLE) {
            selectFoodCount = 0;
            try {
                double compareNumber = Double.parseDouble(foodQuanFactor);
                for (int i = 0; i < excArrayIntakeNum.length; i++) {
                    if (compareNumber == excArrayIntakeNum[i]) {
                        selectFoodCount = i;
                        break;
                    }
                }
            } catch (Exception exc) {

            }

            selectFoodUnit = unit;
            selectFoodKcal = Kcal;
            selectFoodWeight = Weight;
            selectFoodUnitFac = 1;
            setFoodText();
        }
    }

    /**
     * Plus and minus move by one quarter unit; the clamp to 0..99 keeps the index inside the
     * 100-entry tables.
     */
    private void onClickSelectFoodBtn(View v) {
        int id = v.getId();
        if (id == R.id.ivSelectFoodMinus) {
            selectFoodCount--;
        } else if (id == R.id.ivSelectFoodPlus) {
            selectFoodCount++;
        }

        if (selectFoodCount < 0)
            selectFoodCount = 0;
        else if (selectFoodCount > 99)
            selectFoodCount = 99;

        setFoodText();
    }

    /**
     * Scales one unit's values by the amount at selectFoodCount: index 5 (1.5 units) of a food
     * with 150 g and 120 kcal per unit shows 225.0g and 180kcal.
     */
    private void setFoodText() {
        String strEat = CommonFc.toFraction((1 * excArrayIntakeNum[selectFoodCount]), 10) + " " + selectFoodUnit;
        tvSelectFoodNum.setText(strEat);
        tvSelectFoodNum2.setText(strEat);

        double resultTempWeight = CommonFc.NumberRound(selectFoodWeight * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * selectFoodUnitFac, 1);
        tvSelectFoodGram.setText(resultTempWeight + "g");

        // Energy is truncated to whole kcal before any kJ conversion, so 1.5 × 95 = 142.5 shows as
        // 142kcal.
        int kcal = (int) (selectFoodKcal * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * selectFoodUnitFac);
        tvSelectFoodKcal.setText(kcal + "kcal");
        if (UnitEnergy.isKj(mContext)) {
            UnitEnergy.convertEnergy(mContext, tvSelectFoodKcal);
        }
        // Macronutrients scale only by the amount, with no unit factor, and are rounded to one
        // decimal.
        double resultTempCar = CommonFc.NumberRound(choiceFoodCar * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * 1, 1);
        tvSelectFoodCar.setText(resultTempCar + "g");
        double resultTempPro = CommonFc.NumberRound(choiceFoodPro * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * 1, 1);
        tvSelectFoodPro.setText(resultTempPro + "g");
        double resultTempFat = CommonFc.NumberRound(choiceFoodFat * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * 1, 1);
        tvSelectFoodFat.setText(resultTempFat + "g");
    }

    @SuppressLint("HandlerLeak")
    private void onClickBtnSelectFoodAdd(View v) {
        CommonFc.loadingDialogOpen(mContext);

        // With the factor forced to 1, resultTempFac equals the chosen amount, so index 5 sends
        // FoodQuanFactor "1.5".
        choiceFoodUnitFac = 1;
        double resultTempFac = Double.valueOf(excArrayIntakeNum[selectFoodCount]) * choiceFoodUnitFac;
        String paramFac = CommonFc.toFraction(resultTempFac, 10);
        String paramKcal = UnitEnergy.getNumber(tvSelectFoodKcal);
        // the server expects kcal, so a kJ display value is converted back
        if(UnitEnergy.isKj(getActivity()))
            paramKcal = "" + UnitEnergy.calcKjToKcalDetail(Float.parseFloat(paramKcal));

        double resultTempWeight = CommonFc.NumberRound(selectFoodWeight * Double.valueOf(excArrayIntakeNum[selectFoodCount]) * selectFoodUnitFac, 1);
        String paramWeight = resultTempWeight + "";
        String paramCar = UnitEnergy.getNumber(tvSelectFoodCar);
        String paramPro = UnitEnergy.getNumber(tvSelectFoodPro);
        String paramFat = UnitEnergy.getNumber(tvSelectFoodFat);

        JSONObject json = new JSONObject();

        try {
            // putOpt skips null values, so a missing argument such as SN is left out of the body
            // rather than sent as null.
            json.putOpt("UID", NemoPreferManager.getMyUID(getActivity()));
            json.putOpt("SN", SN);
            json.putOpt("Year", Year);
            json.putOpt("Month", Month);
            json.putOpt("Day", Day);
            json.putOpt("MealTime", foodType);
            json.putOpt("Foodcode", choiceFoodCode);
            json.putOpt("FoodName", choiceFoodName);
            json.putOpt("FoodKcal", paramKcal);
            json.putOpt("FoodQuan", paramFac + " " + choiceFoodUnit);
            json.putOpt("FoodQuanFactor", String.valueOf(resultTempFac));
            json.putOpt("Weight", paramWeight);
            json.putOpt("InputType", "0");
            json.putOpt("Car", paramCar);
            json.putOpt("Pro", paramPro);
            json.putOpt("Fat", paramFat);
            // Entries from the recommended-food flow replace UID with the selected user's UID,
            // since putOpt overwrites the earlier key, and add a Type.
            if("RECOMMENDED_FOOD".equals(mFrom)){
                json.putOpt("UID", NemoPreferManager.getSelectedUID(getContext()));
                json.putOpt("Type", "RECOMMEND");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendModifyFood(json);
    }

    /**
     * Sends the entry and handles the reply on the calling thread's looper. The caller's loading
     * dialog is closed first, whatever the outcome. A successful reply goes to onClickAddSuccess,
     * a failed one shows a network toast, and an unparsable body is only printed.
     */
    private void sendModifyFood(JSONObject json) {
        InbodyMainUrl.Food_SetJsonModifyFood(mContext, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();

                InbodyResponseCode res = (InbodyResponseCode) msg.obj;

                if (res.isSuccess()) {
                    StringBuilder builder = (StringBuilder) res.getData();

                    OnScreenLog.log((Activity) mContext, "responese = " + builder.toString());

                    try {
                        JSONObject json = new JSONObject(builder.toString());
                        onClickAddSuccess(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    OnScreenLog.log((Activity) mContext, "responese = " + res.getErrorMsg());
                    Toast.makeText(getContext(), getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }
        }, json);
    }

    /**
     * Same flow as onClickAddSuccess, except that returnSN comes from the response's SN and
     * newFlag is "y"; it sends no broadcast and no FROM.
     */
    public void onClickBtnSelectFoodAddSuccess(JSONObject json) {
        if (json != null) {
            OnScreenLog.log((Activity) mContext, "s3 json = " + json.toString());

            try {
                // Result, Msg, SN and FoodKcal must all be present; json.get throws JSONException
                // on a missing key, which is only printed, so the screen stays as it is.
                String temp_Result = json.get("Result").toString();
                String temp_Msg = json.get("Msg").toString();

                if ("1".equals(temp_Result)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Year", Year);
                    bundle.putString("Month", Month);
                    bundle.putString("Day", Day);
                    bundle.putString("foodType", foodType);

                    bundle.putString("returnSN", json.get("SN").toString());

                    bundle.putString("returnKcal", json.get("FoodKcal").toString());
                    bundle.putString("newFlag", "y");
                    bundle.putString("strMealTime", m_strMealTime);

                    // Setting addType to "-1" makes backPressControl open the main screen instead
                    // of popping the back stack.
                    addType = "-1";

                    Fragment fragment = new FoodAddListFragment();
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .setBreadCrumbTitle(10)
                            .replace(R.id.main_fragment, fragment)
                            .commit();
                } else {
                    CommonFc.noticeAlert(getActivity(), json.get("Msg").toString());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * view_mode 3 makes toolbar3 visible, 1 and 2 make it INVISIBLE, and any other value leaves it
     * as it was.
     */
    private void showToolbar(int view_mode) {
        if (view_mode == 1) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar3.setVisibility(View.INVISIBLE);
        } else if (view_mode == 2) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar3.setVisibility(View.INVISIBLE);
        } else if (view_mode == 3) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar3.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setVisibility(View.GONE);
    }

    // OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    // AbsListView.OnScrollListener
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private Button btnSelectFoodAdd;
    private TextView tvSelectFoodNum;
    private TextView tvSelectFoodNum2;
    private TextView tvSelectFoodKcal;
    private TextView tvFoodAdditionalDesc;
    private TextView tvSelectFoodGram;
    private TextView tvSelectFoodCar;
    private TextView tvSelectFoodPro;
    private TextView tvSelectFoodFat;
    LinearLayout frm_step2;
    LinearLayout frm_step3;
    LinearLayout toolbar;
    LinearLayout toolbar3;
    TextView tvFoodName;
    ItemPicker eat_picker;
    ItemPicker gram_picker;
    ItemPicker kcal_picker;
    private ImageView ivSelectFoodMinus;
    private ImageView ivSelectFoodPlus;
    Food fooditem;
    Context mContext;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.helpBtn) {
            intent = new Intent(getActivity(), FoodHelpActivity.class);

            // The help screen receives one unit's base values; decimals go through CommonFc.df,
            // with commas turned into dots so the strings use a dot separator.
            intent.putExtra("choiceFoodUnit", choiceFoodUnit);
            intent.putExtra("choiceFoodUnitFac", choiceFoodUnitFacFloat);
            intent.putExtra("choiceFoodUnitDetail", choiceFoodUnitDetail);

            intent.putExtra("choiceFoodWeight", CommonFc.df.format(choiceFoodWeight).replace(',', '.'));
            intent.putExtra("choiceFoodKcal", choiceFoodKcal + "");
            intent.putExtra("choiceFoodCar", CommonFc.df.format(choiceFoodCar).replace(',', '.'));
            intent.putExtra("choiceFoodPro", CommonFc.df.format(choiceFoodPro).replace(',', '.'));
            intent.putExtra("choiceFoodFat", CommonFc.df.format(choiceFoodFat).replace(',', '.'));

            startActivity(intent);
        } else if (id == R.id.detailInputBtn) {
            // Switching to the picker panel starts at one unit: lastEat is 4 quarters, and
            // eatCalcul derives grams and energy from it.
            eat_picker.setUnit(choiceFoodUnit, choiceFoodUnitFac);
            frm_viewControl(3);
            lastEat = 4;
            eat_picker.setCurrent(lastEat);
            eatCalcul();
            ini_foodname.setText(Html.fromHtml("<font color='#74B71B'>" + choiceFoodName + "</font>"));
            tvFoodName.setText(choiceFoodName);
        } else if (id == R.id.btn_add) {
            CommonFc.loadingDialogOpen(getActivity());

            JSONObject json = new JSONObject();
            try {
                json.putOpt("SN", SN);
                json.putOpt("UID", NemoPreferManager.getMyUID(getActivity()));
                json.putOpt("Year", Year);
                json.putOpt("Month", Month);
                json.putOpt("Day", Day);
                json.putOpt("MealTime", foodType);
                json.putOpt("Foodcode", choiceFoodCode);
                json.putOpt("FoodName", choiceFoodName);
                // In kJ mode, lastKcal may already hold the picker's kJ value (see kcalCalcul), so
                // the kcal figure is recomputed from the picker instead.
                json.putOpt("FoodKcal", lastKcal);
                if (UnitEnergy.isKj(getActivity()))
                    json.putOpt("FoodKcal", UnitEnergy.calcKjToKcalDetail(kcal_picker.getCurrent()));
                // A picker value of n quarters maps to index n-1, e.g. 6 to 1.5, so lastEat must
                // lie in 1..100 for these lookups.
                json.putOpt("FoodQuan", excArrayIntake[lastEat - 1] + " " + choiceFoodUnit);
                json.putOpt("FoodQuanFactor", String.valueOf(excArrayIntakeNum[lastEat - 1]));
                // Weight and energy go as whole numbers here, while the step2 path sends them as
                // strings.
                json.putOpt("Weight", lastGram);
                json.putOpt("InputType", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendModifyFood(json);
        } else if (id == R.id.ivSelectFoodMinus || id == R.id.ivSelectFoodPlus) {
            onClickSelectFoodBtn(v);
        } else if (id == R.id.btnSelectFoodAdd) {
            onClickBtnSelectFoodAdd(v);
        }
    }

    /**
     * Date, meal and entry values copied from the arguments in onCreateView and sent with every
     * entry; SN is also handed back as returnSN after a save.
     */
    String SN;
    String Year;
    String Month;
    String Day;
    String foodType;
    String addType;
    String newFlag;
    String newFoodType;
    protected SQLiteDatabase dbc;
    final String TAG = "FoodAddStep3Fragment";
    String m_strMealTime = null;
    EditText ini_foodname;
    View view;

    /**
     * On Result "1", it hands back to FoodAddListFragment with the original SN, FROM and newFlag
     * "n". It first sends a local broadcast to recommended-diet listeners when the fragment was
     * opened from the recommended-food flow. Any other Result shows Msg in an alert.
     */
    private void onClickAddSuccess(JSONObject json) {
        if (json != null) {
            OnScreenLog.log((Activity) mContext, "s3 json = " + json.toString());

            try {
                // Result, Msg and FoodKcal must all be present; a missing key throws
                // JSONException, which is only printed, and nothing else happens.
                String temp_Result = json.get("Result").toString();
                String temp_Msg = json.get("Msg").toString();

                if ("1".equals(temp_Result)) {
                    if("RECOMMENDED_FOOD".equals(mFrom)){
                        Intent intent = new Intent("mBroadcastRecommendedDiet");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("Year", Year);
                    bundle.putString("Month", Month);
                    bundle.putString("Day", Day);
                    bundle.putString("foodType", foodType);

                    bundle.putString("returnSN", SN);
                    bundle.putString("FROM", mFrom);
                    bundle.putString("returnKcal", json.get("FoodKcal").toString());
                    bundle.putString("newFlag", "n");
                    bundle.putString("strMealTime", m_strMealTime);

                    addType = "-1";

                    Fragment fragment = new FoodAddListFragment();
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .setBreadCrumbTitle(10)
                            .replace(R.id.main_fragment, fragment)
                            .commit();
                } else {
                    CommonFc.noticeAlert(getActivity(), json.get("Msg").toString());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches panels: 1 hides both, 2 shows only step2 and 3 shows only step3; callIntakeList
     * relies on these visibilities. Other values change nothing.
     */
    private void frm_viewControl(int i) {
        switch (i) {
            case 1:
                frm_step2.setVisibility(View.INVISIBLE);
                frm_step3.setVisibility(View.INVISIBLE);
                showToolbar(2);
                break;
            case 2:
                frm_step2.setVisibility(View.VISIBLE);
                frm_step3.setVisibility(View.INVISIBLE);
                showToolbar(3);
                break;
            case 3:
                showToolbar(0);
                frm_step2.setVisibility(View.INVISIBLE);
                frm_step3.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    int textlength = 0;
    /**
     * Picker state: lastEat in quarter units, lastGram in whole grams and lastKcal in whole kcal,
     * except after kcalCalcul in kJ mode, when lastKcal holds the picker's kJ value.
     */
    int lastEat;
    int lastGram;
    int lastKcal;

    /**
     * Grams and energy are one unit's values times lastEat/4, rounded: 200 g and 120 kcal per unit
     * with lastEat 6 give 300 and 180.
     */
    private void eatCalcul() {
        lastGram = (int) Math.round(Double.valueOf(choiceFoodWeight) * (Double.valueOf(lastEat) / 4));
        gram_picker.setCurrent(lastGram);
        lastKcal = (int) Math.round(Double.valueOf(choiceFoodKcal) * (Double.valueOf(lastEat) / 4));
        kcal_picker.setCurrent(UnitEnergy.convertOnlyValueSimple(getActivity(), lastKcal));
    }

    /**
     * Works back from the weight: lastEat is round(grams / unit weight × 4), so 250 g of a 200 g
     * unit gives 5. Energy uses the unrounded ratio, 120 × 1.25 = 150.
     */
    private void gramCalcul() {
        lastEat = (int) Math.round(Double.valueOf(lastGram) / Double.valueOf(choiceFoodWeight) * 4);
        eat_picker.setCurrent(lastEat);
        lastKcal = (int) Math.round(Double.valueOf(choiceFoodKcal) * (Double.valueOf(lastGram / choiceFoodWeight)));
        kcal_picker.setCurrent(UnitEnergy.convertOnlyValueSimple(getActivity(), lastKcal));
    }

    /**
     * In kJ mode, the picker value is converted to kcal first. Units and grams then follow from
     * its ratio to one unit's kcal: 150 kcal against 100 per unit gives lastEat 6 and, for a 200 g
     * unit, 300 g.
     */
    private void kcalCalcul() {
        if (UnitEnergy.isKj(getActivity()))
            lastEat = (int) Math.round((Double.valueOf(UnitEnergy.calcKjToKcalDetail(lastKcal)) / Double.valueOf(choiceFoodKcal)) * 4);
        else
            lastEat = (int) Math.round((Double.valueOf(lastKcal) / Double.valueOf(choiceFoodKcal)) * 4);
        eat_picker.setCurrent(lastEat);

        if (UnitEnergy.isKj(getActivity()))
            lastGram = (int) Math.round(Double.valueOf(choiceFoodWeight) * (Double.valueOf(UnitEnergy.calcKjToKcalDetail(lastKcal) / choiceFoodKcal)));
        else
            lastGram = (int) Math.round(Double.valueOf(choiceFoodWeight) * (Double.valueOf(lastKcal / choiceFoodKcal)));
        gram_picker.setCurrent(lastGram);
    }

    @Override
    public void onChanged(ItemPicker picker, int oldVal, int newVal) {
        try {
            int id = picker.getId();
            if (id == R.id.eat_picker) {
                lastEat = newVal;
                eatCalcul();
            } else if (id == R.id.gram_picker) {
                lastGram = newVal;
                gramCalcul();
            } else if (id == R.id.kcal_picker) {
                lastKcal = newVal;
                kcalCalcul();
            }
        } catch (Exception e) {
            initPickerValue();
        }
    }

    /**
     * The host must be FoodMainActivity, or the casts throw. The activity's list fragment, if any,
     * is first told to show its list. After a save (addType "-1"), the main screen opens for the
     * date formatted as Year.Month.Day; otherwise the activity's step3 reference is cleared and
     * the back stack popped, but only when it has entries.
     */
    public void backPressControl() {
        if (getActivity() != null && ((FoodMainActivity) getActivity()).foodAddListFragment != null) {
            ((FoodMainActivity) getActivity()).foodAddListFragment.showList();
        }

        if ("-1".equals(addType)) {
            ((FoodMainActivity) getActivity()).goMain("", Year + "." + Month + "." + Day, "", "");
        } else if (getFragmentManager() != null) {
            if (getFragmentManager().getBackStackEntryCount() > 0 && getFragmentManager().getBackStackEntryCount() > 0) {
                ((FoodMainActivity) getActivity()).settingAddStep3Fragment(null);
                getFragmentManager().popBackStack();
            }
        }
    }
}
