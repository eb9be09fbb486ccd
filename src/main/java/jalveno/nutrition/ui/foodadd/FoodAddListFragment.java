/*
 * Shows the foods logged for one meal on one date and lets the user open an entry for editing,
 * delete it, add another, or go back to the main screen. onCreateView reads the date, meal and
 * mode from the fragment arguments, builds the views through setInit, and calls callFoodList; the
 * server reply fills item_details, the list that the adapter also holds, and sets the total in the
 * footer. Deleting goes through checkFoodDelete, then foodDelete, then foodDeleteSuccess, and
 * adding goes through requestCheckAttendanceEditable, then goAddFood. Outside recommend mode, both
 * first ask the server whether the date may still be edited. Leaving the screen calls
 * FoodMainActivity.goMain with a meal type that depends on returnKcal and on whether a delete has
 * succeeded.
 */
package jalveno.nutrition.ui.foodadd;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.dialog.AlertWithTitlePopup;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.nutrition.main.FoodMainActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value comes from getArguments() in onCreateView, so the arguments must be set before the
 * fragment is shown. The "strMealTime" argument must also be present, because m_strMealTime.equals
 * is called without a null check.
 */
@SuppressLint("SimpleDateFormat")
public class FoodAddListFragment extends Fragment implements View.OnClickListener {

    final String TAG = FoodAddListFragment.class.getSimpleName();
    View view;
    /**
     * Backs the list rows and is the same instance passed to mAdapter. Any add, remove or field
     * change must be followed by notifyDataSetChanged so the ListView matches it.
     */
    ArrayList<FoodItemDetails> item_details;
    private ListView listview;
    private FoodListBaseAdapter mAdapter;
    private LayoutInflater mInflater;
    String Year;
    String Month;
    String Day;
    /**
     * Meal key that is sent as mealTime or MealTime in every request. It also sets the header
     * title and is the meal passed to goMain when returnKcal is set.
     */
    String foodType;
    LinearLayout footer;
    LinearLayout loading;
    TextView txt_totalkcal;
    TextView txt_title;
    ImageButton btn_save;
    private Button btn_save2;
    private ImageView btnBack;
    String newFlag;
    /**
     * Stays null until a delete succeeds, which sets it to foodType. Only then do the save and
     * back buttons pass a meal type to goMain when returnKcal is null; otherwise they pass "".
     */
    String newFoodType;
    /**
     * Only checked for null. Any non-null value makes leaving the screen pass foodType to goMain.
     */
    String returnKcal;
    TextView tvSave;
    /**
     * SN of the entry to mark as new. The row whose SN matches gets newType "y", and btn_save is
     * hidden.
     */
    String returnSN;
    /**
     * Meal letter; "B", "L" and "D" map to a tracking label. It is passed unchanged to the step
     * fragments.
     */
    private String m_strMealTime = null;
    /**
     * The value "RECOMMENDED_FOOD" turns on recommend mode. In that mode requests carry the
     * selected UID and Type "RECOMMEND", the edit-permission check is skipped, and a broadcast
     * follows each delete. getString may overwrite the "" default with null, which is why every
     * comparison calls "RECOMMENDED_FOOD".equals(mFrom).
     */
    private String mFrom = "";

    // OnCreateView ================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        // Year, Month and Day stay strings. They are joined as "Y-M-D" for tracking and the
        // edit-permission check, and as "Y.M.D" for goMain.
        Year = getArguments().getString("Year");
        Month = getArguments().getString("Month");
        Day = getArguments().getString("Day");
        foodType = getArguments().getString("foodType");

        returnSN = getArguments().getString("returnSN");
        returnKcal = getArguments().getString("returnKcal");
        m_strMealTime = getArguments().getString("strMealTime");
        mFrom = getArguments().getString("FROM");

        // The city challenge check runs second, so when both states are "IN" the label ends as the
        // city challenge one. For example, team "IN" with city null gives the team challenge
        // label.
        String sEnter = "平时";
        String strChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getTeamChallengeState();
        if (strChallengeState != null && strChallengeState.equals("IN")) {
            sEnter = "挑战赛";
        }
        String strCityChallengeState = BodykeyChallengeApp.MainData.getChallengeState().getCityChallengeState();
        if (strCityChallengeState != null && strCityChallengeState.equals("IN")) {
            sEnter = "城市挑战赛";
        }
        // For any meal letter other than B, L or D, the tracked label stays empty.
        String state = "";
        if (m_strMealTime.equals("B")) {
            state = "早餐";
        } else if (m_strMealTime.equals("L")) {
            state = "午餐";
        } else if (m_strMealTime.equals("D")) {
            state = "晚餐";
        }
        AppTracking.track(getContext(), state, "页面浏览", sEnter, Year + "-" + Month + "-" + Day);

        newFlag = getArguments().getString("newFlag");

        // View 참조 ---------------------------------------------------------------------------------------------------------------------------------------------


        view = inflater.inflate(R.layout.food_add_list_fragment, container, false);
        // Uses the same exit logic as the save buttons in onClick. It marks the home dashboard and
        // the shared main data for refresh, then picks the meal type for goMain.
        btnBack = view.findViewById(R.id.btn_common_ui_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineHomePrefer.setHomeDashboardUpdate_true(getActivity());
                BodykeyChallengeApp.MainData.setNeedChange(true);
                // Example: returnKcal is null and a delete has succeeded for lunch, so newFoodType
                // holds lunch's key and goMain receives it. With no delete, goMain receives "".
                if (returnKcal != null) {
                    ((FoodMainActivity) getActivity()).goMain(foodType, Year + "." + Month + "." + Day, "", "");
                } else {
                    if (newFoodType != null && !"".equals(newFoodType)) {
                        ((FoodMainActivity) getActivity()).goMain(newFoodType, Year + "." + Month + "." + Day, "", "");
                    } else {
                        ((FoodMainActivity) getActivity()).goMain("", Year + "." + Month + "." + Day, "", "");
                    }
                }
            }
        });
        // The footer is inflated with no parent before setInit, because setInit adds it to the
        // list and looks up the loading view and txt_totalkcal inside it.
        footer = (LinearLayout) inflater.inflate(R.layout.listview_foodlist_footer, null);


        // Must run after view and footer exist and before the save listeners below are attached,
        // because it assigns btn_save, btn_save2, tvSave and listview.
        setInit();

        // onClick ---------------------------------------------------------------------------------------------------------------------------------------------

        btn_save.setOnClickListener(this);

        btn_save2.setOnClickListener(this);

        tvSave.setOnClickListener(this);

        // The add button lives in the list footer, not the main layout, so it is looked up on
        // footer.
        footer.findViewById(R.id.btn_addfood).setOnClickListener(this);

        // adapter ---------------------------------------------------------------------------------------------------------------------------------------------
        item_details = new ArrayList<>();
        // Wraps the same list that callFoodListSuccess fills and foodDeleteSuccess removes from.
        mAdapter = new FoodListBaseAdapter(getActivity(), item_details);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 여기서 선택한 칼로리리스트 중 하나를 눌렀을 때 값을 가져오기

                Object mObject = parent.getItemAtPosition(position);
                // A footer added with addFooterView(View) carries null as its item, so tapping the
                // footer skips navigation. It still reaches changeNewItemNone below.
                if (null != mObject) {
                    FoodItemDetails foodItem = (FoodItemDetails) mObject;

                    // Several values go in under more than one key spelling: SN and foodSN,
                    // foodKcal and FoodKcal, three spellings of the quantity factor, and so on.
                    // Keep every spelling unless each reader of these extras has been checked.
                    Bundle extras = new Bundle();
                    extras.putString("nType", "update");
                    extras.putString("Year", Year);
                    extras.putString("Month", Month);
                    extras.putString("Day", Day);
                    extras.putString("SN", foodItem.getFoodSN());
                    extras.putString("foodSN", foodItem.getFoodSN());
                    extras.putString("Foodcode", foodItem.getFoodCode());
                    extras.putString("search", foodItem.getFoodName());
                    extras.putString("foodType", foodItem.getMealTime()); // meal입력하는 타입 ( 아침, 점심, 저녁, 야식 ? )
                    extras.putString("foodKcal", foodItem.getFoodKcal());
                    extras.putString("FoodKcal", foodItem.getFoodKcal());
                    extras.putString("foodQuan", foodItem.getFoodQuan());
                    extras.putString("FoodQuan", foodItem.getFoodQuan());
                    extras.putString("foodUnit", foodItem.getFoodUnit());
                    extras.putString("FoodUnit", foodItem.getFoodUnit());
                    extras.putString("FoodQuanFactor", foodItem.getFoodQuanFactor());
                    extras.putString("foodQuanFactor", foodItem.getFoodQuanFactor());
                    extras.putString("foodQuanFac", foodItem.getFoodQuanFactor());
                    extras.putString("Weight", foodItem.getFoodWeight());
                    extras.putString("InputType", foodItem.getInputType());
                    extras.putString("strMealTime", m_strMealTime);
                    extras.putString("Car", foodItem.getCar());
                    extras.putString("Pro", foodItem.getPro());
                    extras.putString("Fat", foodItem.getFat());
                    extras.putString("FROM", mFrom);

                    // Routing by food code: a non-empty code other than "100000000" opens step 3
                    // and is registered with the activity. An empty code or exactly that value
                    // opens step 2. For example, code "" goes to step 2.
                    if (!"".equals(foodItem.getFoodCode()) && !"100000000".equals(foodItem.getFoodCode())) {
                        Fragment addFoodStep3 = new FoodAddStep3Fragment();

                        OnScreenLog.log(getActivity(), "FoodAddListFragment to step3");
                        addFoodStep3.setArguments(extras);
                        ((FoodMainActivity) getActivity()).settingAddStep3Fragment(addFoodStep3);
                        // add() rather than replace() keeps this fragment underneath. Because of
                        // addToBackStack, going back pops the step fragment and shows this list
                        // again with its state intact.
                        getFragmentManager().beginTransaction()
                                .setBreadCrumbTitle(15)
                                .add(R.id.main_fragment, addFoodStep3)
                                .addToBackStack(null)
                                .commit();
                        listview.setVisibility(View.INVISIBLE);
                        listview.setVisibility(View.VISIBLE);
                    } else {
                        Fragment addFoodStep2 = new FoodAddStep2Fragment();
                        // 목록 중 하나를 눌렀을 때에는 detail로 가게 된다.
                        addFoodStep2.setArguments(extras);
                        getFragmentManager().beginTransaction()
                                .setBreadCrumbTitle(13)
                                .add(R.id.main_fragment, addFoodStep2)
                                .addToBackStack(null)
                                .commit();
                    }
                }

                // Any tap, including one on the footer row, clears the "new" marking from every
                // row.
                changeNewItemNone();
            }
        });
        // The footer was added in setInit before this call, which older platform versions require
        // when mixing footers and adapters.
        listview.setAdapter(mAdapter);
        // Gives the adapter a reference back to this fragment so it can call its public methods.
        mAdapter.foodAddListFragment = this;

        // Starts loading asynchronously; the list stays empty until the server reply arrives.
        callFoodList();

        return view;
    }
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    private void setInit() {
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        listview = (ListView) view.findViewById(R.id.listView);
        tvSave = (TextView) view.findViewById(R.id.tvSave);
        btn_save = (ImageButton) view.findViewById(R.id.btn_save);
        btn_save2 = view.findViewById(R.id.btn_save2);

        // After this, the ListView holds one extra row beyond item_details. The footer holds the
        // loading indicator and the total.
        listview.addFooterView(footer);
        // 풋터 종류 -----------------------------------------------------------------------------
        loading = (LinearLayout) footer.findViewById(R.id.loading);
        txt_totalkcal = (TextView) footer.findViewById(R.id.txt_totalkcal);
        // ---------------------------------------------------------------------------------------

        txt_title.setText(CommonFc.getFoodType(getActivity(), foodType) + " ");
        ((TextView) view.findViewById(R.id.tv_common_ui_header_title)).setText(CommonFc.getFoodType(getActivity(), foodType) + " ");

    }

    @SuppressLint("HandlerLeak")
    private void callFoodList() {
        // Every path through the handler below closes this dialog first, whatever the outcome.
        CommonFc.loadingDialogOpen(getActivity());

        // uid is sent as "" by default. Recommend mode overwrites it with the selected UID and
        // adds Type.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("uid", "");
            jsonParams.put("year", Year);
            jsonParams.put("month", Month);
            jsonParams.put("day", Day);
            jsonParams.put("mealTime", foodType);

            if ("RECOMMENDED_FOOD".equals(mFrom)) {
                jsonParams.put("uid", NemoPreferManager.getSelectedUID(getContext()));
                jsonParams.put("Type", "RECOMMEND");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A Handler built with no Looper binds to the thread that creates it, which here is the UI
        // thread of onCreateView, so handleMessage may touch views. On a failed response nothing
        // is shown beyond closing the dialog.
        InbodyMainUrl.FoodGetJsonInputMealData(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    StringBuilder data = (StringBuilder) response.getData();
                    JSONArray json;
                    try {
                        json = new JSONArray(data.toString());
                        callFoodListSuccess(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, jsonParams);
    }

    /**
     * Builds one FoodItemDetails per row, adds up the totals, then refreshes the adapter and
     * footer once at the end. It appends to item_details without clearing it first.
     */
    private void callFoodListSuccess(JSONArray json) {

        CommonFc.log("==================================================");
        CommonFc.log("------> callFoodListSuccess");
        CommonFc.log("==================================================");

        if (json != null) {
            OnScreenLog.log(getActivity(), "json = " + json.toString());
            try {
                FoodItemDetails item;
                int nItemCount = json.length();
                // 기본 음식 데이터 처리 -------------------------------------------------
                int sumKcal = 0;
                int sumKj = 0;
                for (int i = 0; i < nItemCount; i++) {
                    // Rows whose Result is the string "0" are left out of both the list and the
                    // totals.
                    if (!"0".equals(json.getJSONObject(i).getString("Result"))) {
                        // 결과가 0이 아닌 항목만 목록에 추가 ---------------------------------
                        item = new FoodItemDetails();
                        // getString throws when a key is missing, which jumps to the outer catch.
                        // The loop stops, rows already added stay in item_details, and the notify,
                        // loading hide and total below are skipped.
                        item.setFoodSN(json.getJSONObject(i).getString("SN"));
                        item.setMealTime(foodType);
                        item.setFoodName(json.getJSONObject(i).getString("FoodName"));
                        item.setFoodKcal(json.getJSONObject(i).getString("FoodKcal"));
                        item.setFoodCode(json.getJSONObject(i).getString("Foodcode"));
                        item.setFoodCode(json.getJSONObject(i).getString("Foodcode"));

                        String foodUnit = json.getJSONObject(i).getString("FoodUnit");
                        if (foodUnit == null || foodUnit.isEmpty() == true) {
                            foodUnit = "";
                        }
                        item.setFoodUnit(foodUnit);
                        item.setFoodQuan(json.getJSONObject(i).getString("FoodQuan"));
                        item.setFoodQuanFactor(json.getJSONObject(i).getString("FoodQuanFactor"));
                        item.setFoodWeight(json.getJSONObject(i).getString("Weight"));
                        item.setInputType(json.getJSONObject(i).getString("InputType"));
                        item.setCar(json.getJSONObject(i).getString("Car"));
                        item.setPro(json.getJSONObject(i).getString("Pro"));
                        item.setFat(json.getJSONObject(i).getString("Fat"));
                        // Only the row matching returnSN is marked "y"; every other row is marked
                        // "n".
                        if (returnSN != null && returnSN.equals(json.getJSONObject(i).getString("SN"))) {
                            btn_save.setVisibility(View.INVISIBLE);
                            item.setNewType("y");
                        } else {
                            item.setNewType("n");
                        }
                        try {
                            // Each row's kcal is truncated before adding. For example, rows
                            // "100.6" and "200.6" sum to 300, not 301. If FoodKcal does not parse,
                            // both sums skip that row, but the row is still added to the list.
                            sumKcal += Integer.parseInt((int) Float.parseFloat(json.getJSONObject(i).getString("FoodKcal")) + "");
                            sumKj += UnitEnergy.convertOnlyValueSimple(getActivity(), Float.parseFloat(json.getJSONObject(i).getString("FoodKcal")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        item_details.add(item);
                    }
                }

                mAdapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
                String kcal = "";
                String kj = "";
                // A zero total shows as empty text rather than "0kcal".
                if (sumKcal != 0) {
                    kcal = sumKcal + "kcal";
                }
                if (sumKj != 0) {
                    kj = sumKj + "kJ";
                }
                // kcal - kj 단위변환 처리
                try {
                    // Shows the kJ total only when the stored unit is exactly "kJ". Any other
                    // value, or an exception while reading it, shows the kcal text.
                    String nUnit = NemoPreferManager.getUnitEnergy(BodykeyChallengeApp.context);
                    if (nUnit.equals("kJ")) {
                        txt_totalkcal.setText(kj);
                    } else {
                        txt_totalkcal.setText(kcal);
                    }
                } catch (Exception e) {
                    txt_totalkcal.setText(kcal);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null array shows the network error toast and leaves the list unchanged.
            Toast.makeText(getContext(), getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Public entry that makes the list visible again.
     */
    public void showList() {
        listview.setVisibility(View.VISIBLE);
    }

    // 음식 삭제처리 -----------------------------------------------------------------------------------------------
    public void checkFoodDelete(String SN, String foodCode, int position) {
        if ("RECOMMENDED_FOOD".equals(mFrom)) {
            foodDelete(SN, foodCode, position);
        } else {
            requestCheckDelete(SN, foodCode, position);
        }
    }

    @SuppressLint("HandlerLeak")
    public void requestCheckDelete(String SN, String foodCode, int position) {
        CommonFc.loadingDialogOpen(getContext());

        // The date is sent as "Y-M-D". The reply is an envelope whose IsSuccess, Data and ErrorMsg
        // fields are read below.
        ClsMainUrl.checkAttendanceEditable(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    requestSuccess(response);
                } else {
                    Toast.makeText(getContext(), getString(jalveno.challenge.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode response) {

                StringBuilder data = (StringBuilder) response.getData();
                JSONObject json = null;

                try {
                    json = new JSONObject(data.toString());

                    // If any of the three keys is missing, the outer catch swallows the error, so
                    // nothing happens and no message is shown.
                    String isSuccess = json.getString("IsSuccess");
                    String childJson = json.getString("Data");
                    String errorMsg = json.getString("ErrorMsg");

                    if ("true".equals(isSuccess)) {
                        JSONObject dataJson = null;
                        // Defaults to true. If Data does not parse as an object or lacks
                        // IsEditable, the delete still goes ahead; for example, Data "null" throws
                        // and keeps true.
                        boolean IsEditable = true;
                        try {
                            dataJson = new JSONObject(childJson);
                            IsEditable = dataJson.getBoolean("IsEditable");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if ("RECOMMENDED_FOOD".equals(mFrom) || IsEditable) {
                            foodDelete(SN, foodCode, position);
                        } else {
                            // Shows a titled alert with no click handlers instead of deleting when
                            // the date is not editable.
                            openAlertPopup(getContext().getString(R.string.bodykey_challenge_61),
                                    getContext().getString(R.string.bodykey_challenge_62),
                                    null, null, "", "", false);
                        }
                    } else {
                        CommonErrorCode.errorPopup(getContext(), errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Year + "-" + Month + "-" + Day);
    }

    @SuppressLint("HandlerLeak")
    private void foodDelete(String SN, String foodCode, int position) {
        CommonFc.loadingDialogOpen(getActivity());

        // Keys here start with capitals, unlike the lowercase keys of the list request. Each
        // request keeps its own spelling.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.putOpt("UID", "");
            jsonParams.putOpt("Year", Year);
            jsonParams.putOpt("Month", Month);
            jsonParams.putOpt("Day", Day);
            jsonParams.putOpt("MealTime", foodType);
            jsonParams.putOpt("Foodcode", foodCode);
            jsonParams.putOpt("SN", SN);

            if ("RECOMMENDED_FOOD".equals(mFrom)) {
                jsonParams.putOpt("UID", NemoPreferManager.getSelectedUID(getContext()));
                jsonParams.putOpt("Type", "RECOMMEND");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On failure, shows a notice made of the delete-failed text, two newlines and the server's
        // error message.
        InbodyMainUrl.Food_SetJsonDelFood(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    StringBuilder data = (StringBuilder) response.getData();
                    JSONObject json = null;
                    OnScreenLog.log(getActivity(), "responese = " + data.toString());
                    try {
                        json = new JSONObject(data.toString());
                        foodDeleteSuccess(json, position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    OnScreenLog.log(getActivity(), "responese = " + response.getErrorMsg());
                    CommonFc.noticeAlert(getActivity(), getString(R.string.food_alert_delete) + "\n\n" + response.getErrorMsg());
                }
            }
        }, jsonParams);
    }

    /**
     * Applies a server reply to the list. Result "1" removes the row at position, so position must
     * still index the same row when the reply arrives. Any other Result shows the server's Msg.
     */
    private void foodDeleteSuccess(JSONObject json, int position) {
        if (json != null) {
            try {
                OnScreenLog.log(getActivity(), "json = " + json.toString());

                // Missing Result or Msg keys throw JSONException, which is caught below, so the
                // list stays as it was.
                String Result = json.get("Result").toString();
                String Msg = json.get("Msg").toString();
                if ("1".equals(Result)) {
                    item_details.remove(position);
                    mAdapter.notifyDataSetChanged();
                    if ("RECOMMENDED_FOOD".equals(mFrom)) {
                        // Local broadcast with action "mBroadcastRecommendedDiet", sent in
                        // recommend mode only, after the row has been removed.
                        Intent _intent = new Intent("mBroadcastRecommendedDiet");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(_intent);
                    }
                    // The total shown comes from the server's FoodKcal in the reply, not from
                    // re-adding the remaining rows. "" or "0" clears the footer text; any other
                    // value is written with "kcal" and then passed with the view to
                    // UnitEnergy.convertEnergy.
                    String sumKcal = json.get("FoodKcal").toString();
                    if ("".equals(sumKcal) || "0".equals(sumKcal)) {
                        txt_totalkcal.setText("");
                    } else {
                        txt_totalkcal.setText(sumKcal + "kcal");
                        UnitEnergy.convertEnergy(getActivity(), txt_totalkcal);
                    }
                    // Recorded so that leaving the screen passes this meal to goMain even when
                    // returnKcal is null.
                    newFoodType = foodType;
                } else {
                    CommonFc.noticeAlert(getActivity(), getString(R.string.food_alert_delete) + "\n\n" + json.get("Msg").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        // tvSave, btn_save and btn_save2 share one exit path, which matches the header back
        // button.
        switch (v.getId()) {
            case R.id.tvSave:
            case R.id.btn_save:
            case R.id.btn_save2:
                OfflineHomePrefer.setHomeDashboardUpdate_true(getActivity());
                BodykeyChallengeApp.MainData.setNeedChange(true);
                if (returnKcal != null) {
                    ((FoodMainActivity) getActivity()).goMain(foodType, Year + "." + Month + "." + Day, "", "");
                } else {
                    if (newFoodType != null && !"".equals(newFoodType)) {
                        ((FoodMainActivity) getActivity()).goMain(newFoodType, Year + "." + Month + "." + Day, "", "");
                    } else {
                        ((FoodMainActivity) getActivity()).goMain("", Year + "." + Month + "." + Day, "", "");
                    }
                }
                break;

            // Outside recommend mode, the add screen opens only after the server confirms the date
            // is editable.
            case R.id.btn_addfood:
                if ("RECOMMENDED_FOOD".equals(mFrom)) {
                    goAddFood();
                } else {
                    requestCheckAttendanceEditable();
                }
                break;
        }
    }

    @SuppressLint("ResourceType")
    private void goAddFood() {

        // Opens step 1 of adding food on top of this list, with bSkipMeal set to true and the same
        // date, meal and mode. It registers the fragment with the activity before committing, then
        // clears the "new" markings.
        Fragment addFoodStep1 = new FoodAddStep1Fragment();

        Bundle extras = new Bundle();
        extras.putString("Year", Year);
        extras.putString("Month", Month);
        extras.putString("Day", Day);
        extras.putString("foodType", foodType);
        extras.putBoolean("bSkipMeal", true);
        extras.putString("strMealTime", m_strMealTime);
        extras.putString("FROM", mFrom);

        addFoodStep1.setArguments(extras);
        ((FoodMainActivity) getActivity()).settingAddFragment(addFoodStep1);

        getFragmentManager().beginTransaction()
                .setBreadCrumbTitle(11)
                .add(R.id.main_fragment, addFoodStep1)
                .addToBackStack(null)
                .commit();
        changeNewItemNone();
    }

    @SuppressLint("HandlerLeak")
    public void requestCheckAttendanceEditable() {
        CommonFc.loadingDialogOpen(getContext());

        ClsMainUrl.checkAttendanceEditable(getContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                if (response.isSuccess()) {
                    requestSuccess(response);
                } else {
                    Toast.makeText(getContext(), getString(jalveno.challenge.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }

            private void requestSuccess(InbodyResponseCode response) {

                StringBuilder data = (StringBuilder) response.getData();
                JSONObject json = null;

                try {
                    json = new JSONObject(data.toString());

                    String isSuccess = json.getString("IsSuccess");
                    String childJson = json.getString("Data");
                    String errorMsg = json.getString("ErrorMsg");

                    if ("true".equals(isSuccess)) {
                        JSONObject dataJson = null;
                        boolean IsEditable = true;
                        try {
                            dataJson = new JSONObject(childJson);
                            IsEditable = dataJson.getBoolean("IsEditable");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if ("RECOMMENDED_FOOD".equals(mFrom) || IsEditable) {
                            goAddFood();
                        } else {
                            openAlertPopup(getContext().getString(R.string.bodykey_challenge_61),
                                    getContext().getString(R.string.bodykey_challenge_62),
                                    null, null, "", "", false);
                        }
                    } else {
                        CommonErrorCode.errorPopup(getContext(), errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Year + "-" + Month + "-" + Day);
    }

    /**
     * Errors thrown while building or showing the popup are printed and dropped. The popup is
     * shown only if a Context is still attached when checked.
     */
    private void openAlertPopup(String title, String content, View.OnClickListener onPopUpClicked, View.OnClickListener onCloseCliked, String confirmMessage, String cancelMessage, boolean oneButtonShow) {
        try {
            AlertWithTitlePopup popup = new AlertWithTitlePopup(getContext(), title, content, onPopUpClicked, onCloseCliked, confirmMessage, cancelMessage, oneButtonShow);
            if (getContext() != null) {
                popup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every row as not new so nothing stays marked after moving to another step. The adapter
     * is notified on each pass; an empty or null list does nothing.
     */
    private void changeNewItemNone() {
        if (item_details != null && item_details.size() > 0) {
            for (int a = 0; a < item_details.size(); a++) {
                item_details.get(a).setNewType("n");
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        // Hides the soft keyboard each time the fragment resumes. A new unattached View is used
        // when nothing has focus, which avoids calling getWindowToken on null.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View _v = getActivity().getCurrentFocus();
        if (_v == null) {
            _v = new View(getActivity());
        }
        imm.hideSoftInputFromWindow(_v.getWindowToken(), 0);
        super.onResume();
    }

    /**
     * Unlike the save and back buttons, this path always passes "" as the meal type, whatever
     * returnKcal or newFoodType hold.
     */
    public void backPressControl() {
        ((FoodMainActivity) getActivity()).goMain("", Year + "." + Month + "." + Day, "", "");
    }
}
