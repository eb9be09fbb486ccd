/*
 * Lets the user enter a food's name, unit, serving count and per-serving energy, carbohydrate,
 * protein and fat, with summary labels showing the totals scaled by the count and each macro's
 * share in percent. The arguments choose the mode: "update" and "add" prefill the fields by
 * dividing the passed totals by FoodQuanFactor, and saving either sends a modify request by SN or
 * registers a new food and then logs it for the chosen day. Text watchers and the quantity picker
 * feed setFoodText, which keeps lastKcal and the labels current. foodDefaltInput later reads those
 * labels and fields to build each request, multiplying the macros by the count. Replies arrive
 * through Handlers, and a successful one opens FoodAddListFragment with the date, meal type and
 * serial number.
 */
package jalveno.nutrition.ui.foodadd;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.UnitEnergy;
import jalveno.base.common.Util;
import jalveno.base.database.DBContactHelper;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.ui.ItemFoodPicker;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.nutrition.main.FoodMainActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the save button and all sixteen unit buttons, and as the change
 * listener for the quantity picker, so onClick and onChanged tell their sources apart by view id.
 */
@SuppressLint("SimpleDateFormat")
public class FoodAddStep2Fragment extends Fragment implements View.OnClickListener, ItemFoodPicker.OnChangedListener {

	final String TAG = "FoodAddStep2Fragment";
	View view;

	/**
	 * Holds a writable database only while one local Food row is inserted; each insert opens it
	 * from a new DBContactHelper and closes that helper right after.
	 */
	protected SQLiteDatabase dbc;

	int textlength = 0;

	/**
	 * Overwritten with foodType as soon as it is read, so the value later passed to the list
	 * fragment is the meal type.
	 */
	String m_strMealTime = null;
	String foodType;

	EditText etInputUnit;
	EditText etNewFood;

	/**
	 * Sixteen preset unit buttons, found by the tags btnUnit0 to btnUnit15; onClick lists the same
	 * sixteen ids, and findUnit and setDeselectUnit walk the whole array, so changing the size
	 * needs matching layout tags and ids.
	 */
	Button[] arrBtnUnit = new Button[16];
	Button energyUnitButton;
	Button btnInputNewFood;

	private String mFrom = "";

	/**
	 * Serving-count picker; its current value is the 1-based index into excArrayIntakeNum, and its
	 * text is the count multiplied into the macros that are sent.
	 */
	ItemFoodPicker quan_picker;

	/**
	 * Food name captured when the user saves; the add-new-food reply reuses it as the local row
	 * name, so it must be set before that request goes out.
	 */
	String lastSearch;

	InputMethodManager imm;

	/**
	 * Energy in kcal, truncated to int, written into local Food rows; setFoodText and the etKcal
	 * watcher keep it current and convert from kJ when that unit is set.
	 */
	private int lastKcal = 1;
	/**
	 * Serving count, which must stay between 1 and 11 so that lastIndex - 1 indexes
	 * excArrayIntakeNum; it stays 1 until onCreateView reads the picker.
	 */
	private int lastIndex = 1;

	private TextView txt_recomkcal;

	String Year;
	String Month;
	String Day;

	String search;
	String foodUnit;
	String foodQuan;
	String foodSN;
	String nType;
	String newFoodType;
	String newFlag;

	String[] excArrayIntake = new String[11];
	/**
	 * Serving multipliers 1.0 to 11.0: slot i holds i + 1, so a picker value of 3 selects slot 2,
	 * which is 3.0.
	 */
	Double[] excArrayIntakeNum = new Double[11];

	private EditText etCar, etPro, etFat;
	private EditText etKcal;
	private TextView tvSelectFoodKcal, tvSelectFoodCar, tvSelectFoodPro, tvSelectFoodFat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {

		CommonFc.log(getClass());
		super.onCreate(saveInstanceState);
		// getArguments() must be non-null, because every mode, date and prefill value is read from
		// the Bundle the caller set.
		mFrom = getArguments().getString("FROM");
		nType = getArguments().getString("nType");
		Year = getArguments().getString("Year");
		Month = getArguments().getString("Month");
		Day = getArguments().getString("Day");
		search = getArguments().getString("search");
		m_strMealTime = getArguments().getString("strMealTime");
		foodType = getArguments().getString("foodType");
		// The strMealTime argument is replaced by foodType, so both fields carry the meal type
		// from here on.
		m_strMealTime = foodType;

		foodUnit = getArguments().getString("foodUnit");
		// A missing or empty value, or the literal text null, falls back to serving, so findUnit
		// always receives a non-empty unit.
		if (null == foodUnit || "".equals(foodUnit) || "null".equals(foodUnit)) {
			foodUnit = "serving";
		}
		foodQuan = getArguments().getString("FoodQuanFactor");
		foodSN = getArguments().getString("foodSN");

		view = inflater.inflate(R.layout.food_add_step2_fragment, container, false);

		((TextView) view.findViewById(R.id.tv_common_ui_header_title)).setText(R.string.food_search);
		((ImageView) view.findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPressControl();
			}
		});

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		double value = 0;
		// value is incremented before it is stored, so the eleven slots receive 1.0 through 11.0
		// rather than 0.0 through 10.0.
		for (int i = 0; i <= 10; i++) {
			value += 1;
			excArrayIntakeNum[i] = value;
			excArrayIntake[i] = CommonFc.toFraction(value, 10);
		}

		// Binds every view and watcher before the prefill below, so the setText calls that follow
		// already fire the watchers; at that point the watchers still use lastIndex at its initial
		// 1.
		Initialize();
		if ("update".equals(nType) || "add".equals(nType)) {

			if (null != getArguments().getString("FoodQuanFactor") && !"".equals(getArguments().getString("FoodQuanFactor"))) {
				int nCurrent = Integer.parseInt(getArguments().getString("FoodQuanFactor"));
				// A negative factor keeps the count at 1 and hides the picker; any other value is
				// shown as the current count.
				if (nCurrent < 0) {
					quan_picker.setCurrent(1);
					quan_picker.setVisibility(View.INVISIBLE);
				} else {
					quan_picker.setCurrent(nCurrent);
					quan_picker.setVisibility(View.VISIBLE);
				}
			}

			String kcal = getArguments().getString("FoodKcal");

			// The stored FoodKcal is a total for FoodQuanFactor servings, as foodDefaltInput sends
			// it, so integer division brings it back to one serving: 301 kcal over 2 gives 150.
			if (null != foodQuan && !foodQuan.equals("0")) {
				kcal = String.valueOf(Integer.valueOf(kcal) / Integer.valueOf(foodQuan));
			}

			if (null != kcal && !"".equals(kcal) && !"0".equals(kcal)) {

				// Kept in kcal even when the field displays kJ, so the local row always stores
				// kcal.
				lastKcal = (int) Float.parseFloat(kcal);

				if (UnitEnergy.isKj(getContext())) {
					etKcal.setText(UnitEnergy.calcKcalToKjSimple(lastKcal) + "");
				} else {
					etKcal.setText(kcal);
				}

			} else if (null != kcal && !"".equals(kcal) && kcal.equals("0")) {
				etKcal.setText(kcal);
			}

			String car = getArguments().getString("Car");
			// Zero, empty and the literal null leave the field blank instead of showing 0.
			if (null != car && !"".equals(car) && !"0".equals(car) && !"null".equals(car)) {
				String calculatedCar = "";
				if (null != foodQuan && !foodQuan.equals("0")) {
					// Same per-serving division as for energy, but in float: 25 over 2 gives 12.5
					// before CommonFc.df formats it, and any comma decimal separator is turned
					// into a dot so the text parses again later.
					calculatedCar = CommonFc.df.format((Float.valueOf(car) / Integer.valueOf(foodQuan))).replace(',', '.');
				} else {
					calculatedCar = car;
				}
				etCar.setText(calculatedCar);
			}

			String pro = getArguments().getString("Pro");
			if (null != pro && !"".equals(pro) && !"0".equals(pro) && !"null".equals(pro)) {
				String calculatedPro = "";
				if (null != foodQuan && !foodQuan.equals("0")) {
					calculatedPro = CommonFc.df.format((Float.valueOf(pro) / Integer.valueOf(foodQuan))).replace(',', '.');
				} else {
					calculatedPro = pro;
				}
				etPro.setText(calculatedPro);
			}

			String fat = getArguments().getString("Fat");
			if (null != fat && !"".equals(fat) && !"0".equals(fat) && !"null".equals(fat)) {
				String calculatedFat = "";
				if (null != foodQuan && !foodQuan.equals("0")) {
					calculatedFat = CommonFc.df.format((Float.valueOf(fat) / Integer.valueOf(foodQuan))).replace(',', '.');
				} else {
					calculatedFat = fat;
				}
				etFat.setText(calculatedFat);
			}

		}

		txt_recomkcal = (TextView) view.findViewById(R.id.txt_recomkcal);

		// Shows the user's recommended daily energy from preferences, and UnitEnergy.convertEnergy
		// then adapts the label to the chosen energy unit.
		txt_recomkcal.setText(CommonFc.dfd.format((Util.strToInt(NemoPreferManager.getMyKcal(getActivity())))) + "kcal");
		UnitEnergy.convertEnergy(getActivity(), txt_recomkcal);

		// Shows the raw passed total first; setFoodText below overwrites it with the scaled value
		// unless it returns early to trim a field.
		tvSelectFoodKcal.setText(getArguments().getString("FoodKcal"));

		// Reads the real count now that the prefill is done, then recomputes the labels, because
		// the watchers that fired during the prefill used the initial count of 1.
		lastIndex = quan_picker.getCurrent();

		setFoodText();

		return view;
	}

	private void Initialize() {

		btnInputNewFood = (Button) view.findViewById(R.id.btnInputNewFood);
		// Stays disabled until both the name and the energy field hold non-blank text; the
		// watchers on those two fields toggle it.
		btnInputNewFood.setEnabled(false);

		btnInputNewFood.setOnClickListener(this);

		energyUnitButton = (Button) view.findViewById(R.id.btnUnit14);

		etInputUnit = (EditText) view.findViewById(R.id.etInputUnit);
		etInputUnit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int befter,
					int count) {
				// Typing a custom unit clears every preset selection and hands the typed text to
				// the picker as its unit.
				setDeselectUnit();
				quan_picker.setUnit(text.toString(), 0);
			}
		});

		etNewFood = (EditText) view.findViewById(R.id.etNewFood);
		etNewFood.setText(search);
		etNewFood.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Same enabling rule as the etKcal watcher, so editing either field re-checks
				// both.
				if (etKcal.getText().toString().trim().equals("")
						|| etNewFood.getText().toString().trim().equals("")) {
					btnInputNewFood.setEnabled(false);
				} else {
					btnInputNewFood.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
			}
		});

		if (null != arrBtnUnit) {
			for (int i = 0; i < arrBtnUnit.length; i++) {
				// Buttons are looked up by tag, so each tag btnUnit0 to btnUnit15 must exist in
				// the layout or the setOnClickListener call below throws.
				arrBtnUnit[i] = (Button) view.findViewWithTag("btnUnit" + String.valueOf(i));
				arrBtnUnit[i].setOnClickListener(this);
			}
		}

		quan_picker = (ItemFoodPicker) view.findViewById(R.id.quan_picker);
		quan_picker.setOnChangeListener(this);


		// Runs before findUnit, which matches units by button text, so the match sees whatever
		// text this call leaves on btnUnit14.
		UnitEnergy.convertOnlyUnit(getActivity(), energyUnitButton);

		// findUnit may click a preset button, and that path uses quan_picker, so it has to come
		// after the picker is bound.
		findUnit(foodUnit);

		etKcal = (EditText) view.findViewById(R.id.etKcal);

		etKcal.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				// Scales the typed energy by the current serving multiplier: with lastIndex 3 the
				// value is multiplied by excArrayIntakeNum[2], which is 3.0, and then truncated to
				// int for the label.
				int kcal = (int) (Util.strToIntDecuple(s.toString()) / 10 * excArrayIntakeNum[lastIndex - 1]);
				tvSelectFoodKcal.setText(kcal+NemoPreferManager.getUnitEnergy(getContext()));
				// Converts the scaled value back to kcal when the unit is kJ, so lastKcal stays in
				// kcal.
				lastKcal = energyToKcal(kcal);

				if (etKcal.getText().toString().trim().equals("")
						|| etNewFood.getText().toString().trim().equals("")) {
					btnInputNewFood.setEnabled(false);
				} else {
					btnInputNewFood.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});



		etKcal.setHint(NemoPreferManager.getUnitEnergy(getContext()));
		etCar = (EditText) view.findViewById(R.id.etCar);
		etPro = (EditText) view.findViewById(R.id.etPro);
		etFat = (EditText) view.findViewById(R.id.etFat);
		// All three macro fields share one watcher, and any edit in one of them recomputes the
		// labels through setFoodText.
		etCar.addTextChangedListener(twChange);
		etPro.addTextChangedListener(twChange);
		etFat.addTextChangedListener(twChange);
		etCar.setHint("g");
		etPro.setHint("g");
		etFat.setHint("g");

		// The summary labels are bound last; the prefill that updates them runs only after
		// Initialize returns.
		tvSelectFoodKcal = (TextView) view.findViewById(R.id.tvSelectFoodKcal);
		tvSelectFoodCar = (TextView) view.findViewById(R.id.tvSelectFoodCar);
		tvSelectFoodPro = (TextView) view.findViewById(R.id.tvSelectFoodPro);
		tvSelectFoodFat = (TextView) view.findViewById(R.id.tvSelectFoodFat);
	}

	/**
	 * Selects the preset button whose text equals data by clicking it, which runs the same path as
	 * a user tap. Without a match, an empty foodUnit retries with the name of the energy unit, and
	 * a non-empty one is typed into etInputUnit as a custom unit.
	 */
	private void findUnit(String data) {
		if (null != arrBtnUnit) {
			for (int i = 0; i < arrBtnUnit.length; i++) {
				if (arrBtnUnit[i].getText().toString().equals(data)) {
					// Returning on the first match leaves at most one preset selected.
					arrBtnUnit[i].performClick();
					return;
				}
			}
		}

		if (null != foodUnit && foodUnit.isEmpty()) {
			if (UnitEnergy.isKj(getActivity())) {
				findUnit(getString(R.string.settingsUnitKj));
			} else {
				findUnit(getString(R.string.settingsUnitKcal));
			}
		} else if (null != foodUnit && !foodUnit.isEmpty()) {
			etInputUnit.setText(foodUnit);
		} else {
			arrBtnUnit[0].performClick();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnInputNewFood) {
			// These refresh flags are raised before validation, so they are set even when
			// validation fails and nothing is saved.
			OfflineHomePrefer.setHomeDashboardUpdate_true(getActivity());
			BodykeyChallengeApp.MainData.setNeedChange(true);
			if (!checkValidation()) {
				return;
			}

			hideKeyboard();
			lastSearch = etNewFood.getText().toString();

			// Only the "new" type writes a local row here; the other types reach the local table
			// through the add-new-food reply, if at all.
			if ("new".equals(nType)) {

				// Apostrophes are removed from the name, while in the unit they are doubled;
				// either way the hand-built SQL value list stays a valid literal.
				String foodName = lastSearch.replaceAll("'", "");
				String fCar = etCar.getText().toString();
				String fPro = etPro.getText().toString();
				String fFat = etFat.getText().toString();

				if (null == fCar || "".equals(fCar)) {
					fCar = "0";
				}
				if (null == fPro || "".equals(fPro)) {
					fPro = "0";
				}
				if (null == fFat || "".equals(fFat)) {
					fFat = "0";
				}

				// Positional values for one local Food row: name, serving count, unit, lastKcal
				// and the three macros, with zeros or empty text elsewhere, then
				// CommonFc.endDate() and the current SQLite time.
				String foodData = "('" + foodName
						+ "','',0,0,0,0,0,0,"
						+ quan_picker.getCurrent() + ",'" + quan_picker.getUnit().toString().replace("'", "''") + "',0,"
						+ lastKcal + "," + Float.valueOf(fCar) + ",0,"
						+ Float.valueOf(fPro) + "," + Float.valueOf(fFat)
						+ ",0,0,0,0,0,0,0,0,0,0,'"
						+ CommonFc.endDate() + "'"
						+ ",0, 1,DATETIME('NOW'))";

				DBContactHelper helper = new DBContactHelper(getActivity());
				dbc = helper.getWritableDatabase();
				helper.addRowLocal(dbc, "Food", foodData);
				helper.close();
			}

			// "update" modifies the existing entry by SN; every other type first registers the
			// food, and that reply then logs it for the day.
			if ("update".equals(nType)) {
				api_Food_SetJsonModifyFood();
			} else {
				api_Food_SetJsonAddNewFood();
			}
		} else if (id == R.id.btnUnit0 || id == R.id.btnUnit1 || id == R.id.btnUnit2 || id == R.id.btnUnit3
				|| id == R.id.btnUnit4 || id == R.id.btnUnit5 || id == R.id.btnUnit6 || id == R.id.btnUnit7
				|| id == R.id.btnUnit8 || id == R.id.btnUnit9 || id == R.id.btnUnit10 || id == R.id.btnUnit11
				|| id == R.id.btnUnit12 || id == R.id.btnUnit13 || id == R.id.btnUnit14 || id == R.id.btnUnit15) {
			// Must run before the button is selected: clearing etInputUnit fires its watcher,
			// which deselects all buttons and sets an empty unit, and the lines below then apply
			// the tapped button.
			clearInputUnitFocus();

			setDeselectUnit();
			Button button = (Button) view.findViewById(v.getId());
			button.setSelected(true);
			button.setTypeface(null, Typeface.BOLD);
			quan_picker.setUnit(button.getText().toString(),0);
		}
	}

	private void clearInputUnitFocus() {
		if (etInputUnit == null) {
			return;
		}
		etInputUnit.clearFocus();
		etInputUnit.setText("");
		hideKeyboard();
	}

	/**
	 * When nothing has focus, a new unattached View stands in so there is always a View to read a
	 * window token from.
	 */
	private void hideKeyboard() {
		if (imm == null) {
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		View currentFocus = getActivity().getCurrentFocus();
		if (currentFocus == null) {
			currentFocus = new View(getActivity());
		}
		imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
	}

	/**
	 * Checks only the name and the picker unit; an empty energy field is already blocked by the
	 * disabled button and by the early return in each request method.
	 */
	private boolean checkValidation() {
		if (etNewFood.getText().toString().isEmpty()) {
			CommonFc.noticeAlert(getActivity(), getString(R.string.foodNewCheckFoodName));
			etNewFood.requestFocus();
			return false;
		} else if (quan_picker.getUnit().toString().isEmpty()) {
			CommonFc.noticeAlert(getActivity(), getString(R.string.foodNewCheckFoodUnit));
			etInputUnit.requestFocus();
			return false;
		}
		return true;
	}

	private void setDeselectUnit() {
		if (null != arrBtnUnit) {
			for (int i = 0; i < arrBtnUnit.length; i++) {
				arrBtnUnit[i].setSelected(false);
				arrBtnUnit[i].setTypeface(null, Typeface.NORMAL);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void api_Food_SetJsonAddNewFood() {

		String newFood = etNewFood.getText().toString();
		String Kcal = etKcal.getText().toString();

		// Returns before the loading dialog opens, so no dialog is left open when nothing is sent.
		if (newFood.trim().equals("") || Kcal.trim().equals("")) {
			return;
		}

		CommonFc.loadingDialogOpen(getActivity());

		JSONObject JsonData = new JSONObject();
		try {
			JsonData.putOpt("UID", NemoPreferManager.getMyUID(getActivity()).toString());
			JsonData.putOpt("FoodName", etNewFood.getText().toString());
			JsonData.putOpt("Foodcode", "100000000");
			JsonData.putOpt("FoodRef", "");
			JsonData.putOpt("Image", "");
			JsonData.putOpt("ImgName", "");
			// Adds the count, energy and macro fields and writes FoodName and Foodcode again with
			// the same values.
			foodDefaltInput(JsonData);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		InbodyMainUrl.Food_SetJsonAddNewFood(getContext(), new Handler() {
			@Override
			public void handleMessage(Message response) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode responseData = (InbodyResponseCode) response.obj;
				// On failure the error is only logged; the loading dialog has already been closed
				// above.
				if (responseData.isSuccess()) {
					StringBuilder resultData = (StringBuilder) responseData.getData();
					OnScreenLog.log(getActivity(), "responese = " + resultData.toString());
					try {
						JSONObject jsonObject = new JSONObject(resultData.toString());
						api_Food_SetJsonAddNewFoodSuccess(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					OnScreenLog.log(getActivity(), "responese = " + responseData.getErrorMsg());
				}
			}

		}, JsonData);
	}

	private void api_Food_SetJsonAddNewFoodSuccess(JSONObject result) {
		if (result != null) {
			try {

				OnScreenLog.log(getActivity(), "step2 json = " + result.toString());

				// A reply missing Result or Msg throws JSONException, which is caught below, so
				// nothing further happens.
				String nResult = result.get("Result").toString();
				String nMsg = result.get("Msg").toString();
				if ("1".equals(nResult)) {
					// Empty macro fields become 0 so Float.valueOf can parse them for the local
					// row.
					String fCar = etCar.getText().toString();
					String fPro = etPro.getText().toString();
					String fFat = etFat.getText().toString();

					if (null == fCar || "".equals(fCar)) {
						fCar = "0";
					}
					if (null == fPro || "".equals(fPro)) {
						fPro = "0";
					}
					if (null == fFat || "".equals(fFat)) {
						fFat = "0";
					}

					if ("update".equals(nType)) {
						api_Food_SetJsonModifyFood();
					} else {
						// Logs the new food for the chosen day and rewrites the local Food row
						// under lastSearch; the delete and insert run without waiting for that
						// request's reply.
						api_Food_SetJsonAddFood();

						DBContactHelper helper = new DBContactHelper(getActivity());

						helper.deleteFoodByFoodName(lastSearch);

						// quotes are doubled so the values stay valid SQL literals
						String foodData = "('" + lastSearch.replace("'", "''")
								+ "','',0,0,0,0,0,0,"
								+ quan_picker.getCurrent() + ",'" + quan_picker.getUnit().toString().replace("'", "''") + "',0,"
								+ lastKcal + "," + Float.valueOf(fCar) + ",0,"
								+ Float.valueOf(fPro) + "," + Float.valueOf(fFat)
								+ ",0,0,0,0,0,0,0,0,0,0,'"
								+ CommonFc.endDate() + "',0, 1,DATETIME('NOW'))";

						dbc = helper.getWritableDatabase();
						helper.addRowLocal(dbc, "Food", foodData);
						helper.close();
					}

				} else {
					CommonFc.noticeAlert(getActivity(), nMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(getContext(), getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("HandlerLeak")
	private void api_Food_SetJsonAddFood() {
		CommonFc.loadingDialogOpen(getActivity());

		JSONObject JsonData = new JSONObject();
		try {
			JsonData.putOpt("UID", NemoPreferManager.getMyUID(getActivity()).toString());
			JsonData.putOpt("Year", Year);
			JsonData.putOpt("Month", Month);
			JsonData.putOpt("Day", Day);
			JsonData.putOpt("FoodRef", "");
			JsonData.putOpt("Image", "");
			JsonData.putOpt("ImgName", "");
			JsonData.putOpt("InputType", "0");
			foodDefaltInput(JsonData);

			// Applied after the shared fields, and putOpt replaces the existing key, so a
			// recommended-diet entry is sent under the selected user's UID instead of the user's
			// own.
			if ("RECOMMENDED_FOOD".equals(mFrom)) {
				JsonData.putOpt("UID", NemoPreferManager.getSelectedUID(getContext()));
				JsonData.putOpt("Type", "RECOMMEND");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		InbodyMainUrl.Food_SetJsonAddFood(getContext(), new Handler() {
			@Override
			public void handleMessage(Message response) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode responseData = (InbodyResponseCode) response.obj;
				if (responseData.isSuccess()) {
					StringBuilder resultData = (StringBuilder) responseData.getData();
					OnScreenLog.log(getActivity(), "responese = " + resultData.toString());
					try {
						JSONObject jsonObject = new JSONObject(resultData.toString());
						api_Food_SetJsonAddFoodSuccess(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					OnScreenLog.log(getActivity(), "responese = " + responseData.getErrorMsg());
				}
			}

		}, JsonData);
	}

	private void api_Food_SetJsonAddFoodSuccess(JSONObject result) {
		if (result != null) {
			try {
				String nResult = result.get("Result").toString();
				String nMsg = result.get("Msg").toString();

				if ("1".equals(nResult)) {

					if("RECOMMENDED_FOOD".equals(mFrom)){
						Intent intent = new Intent("mBroadcastRecommendedDiet");
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
					}

					// For the "add" type a non-zero foodSN also updates the matching local Food
					// record through updateContact.
					if ("add".equals(nType) && Util.strToInt(foodSN) != 0) {
						DBContactHelper dbContactHelper = new DBContactHelper(getActivity());
						dbContactHelper.updateContact("Food", foodSN);
						dbContactHelper.close();
					}

					Bundle passBundle = new Bundle();
					passBundle.putString("Year", Year);
					passBundle.putString("Month", Month);
					passBundle.putString("Day", Day);
					passBundle.putString("foodType", foodType);
					// SN and FoodKcal come from the reply; if either is missing, JSONException
					// skips the navigation entirely.
					passBundle.putString("returnSN", result.get("SN").toString());
					passBundle.putString("returnKcal", result.get("FoodKcal").toString());
					passBundle.putString("newFlag", "y");
					passBundle.putString("FROM", mFrom);
					passBundle.putString("strMealTime", m_strMealTime);
					// Switching to "list" makes backPressControl return to the main screen for
					// this date instead of popping the back stack.
					nType = "list";
					Fragment fragment = new FoodAddListFragment();
					fragment.setArguments(passBundle);
					// The list is added on top of this fragment rather than replacing it, unlike
					// the modify path, so this fragment stays in the container beneath it.
					getFragmentManager().beginTransaction().setBreadCrumbTitle("10").add(R.id.main_fragment, fragment)
							.commit();

				} else {
					CommonFc.noticeAlert(getActivity(), result.get("Msg").toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(getContext(), getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
		}
	}

	private void foodDefaltInput(JSONObject JsonData) {
		// Empty macro fields become 0; a 0 is then left unscaled by the checks below.
		String fCar = etCar.getText().toString();
		String fPro = etPro.getText().toString();
		String fFat = etFat.getText().toString();

		if (null == fCar || "".equals(fCar)) {
			fCar = "0";
		}
		if (null == fPro || "".equals(fPro)) {
			fPro = "0";
		}
		if (null == fFat || "".equals(fFat)) {
			fFat = "0";
		}

		try {
			JsonData.putOpt("MealTime", foodType);
			JsonData.putOpt("Foodcode", "100000000");

			JsonData.putOpt("FoodName", etNewFood.getText().toString());

			OnScreenLog.log(getActivity(), "current = " + String.valueOf(quan_picker.getCurrent()));

			// Reads the scaled total from the summary label with the kcal and energy-unit suffixes
			// removed, so the energy sent already includes the serving count; under kJ it is
			// converted to kcal first.
			String kcal = tvSelectFoodKcal.getText().toString().replaceAll("kcal","").replace(NemoPreferManager.getUnitEnergy(getContext()), "");
			CommonFc.log("total kcal: " + kcal);

			if (UnitEnergy.isKj(getContext())) {
				JsonData.putOpt("FoodKcal", "" + UnitEnergy.calcKjToKcalSimple(Util.strToDouble(kcal)));
			} else {
				JsonData.putOpt("FoodKcal", kcal);
			}

			if (null != fCar && !"".equals(fCar) && !"0".equals(fCar) && !"null".equals(fCar)) {
				// Per-serving grams are multiplied by the picker count: 12.5 with a count of 2
				// becomes the string 25.0.
				fCar = String.valueOf((Float.valueOf(fCar) * (Integer.valueOf(quan_picker.mText.getText().toString()))));
			}

			if (null != fPro && !"".equals(fPro) && !"0".equals(fPro) && !"null".equals(fPro)) {
				fPro = String.valueOf((Float.valueOf(fPro) * (Integer.valueOf(quan_picker.mText.getText().toString()))));
			}

			if (null != fFat && !"".equals(fFat) && !"0".equals(fFat) && !"null".equals(fFat)) {
				fFat = String.valueOf((Float.valueOf(fFat) * (Integer.valueOf(quan_picker.mText.getText().toString()))));
			}

			JsonData.putOpt("FoodUnit", "");
			JsonData.putOpt("FoodQuan", quan_picker.mText.getText().toString() + "serving");
			JsonData.putOpt("kcal", "0");
			JsonData.putOpt("Car", fCar);
			JsonData.putOpt("Pro", fPro);
			JsonData.putOpt("Fat", fFat);
			// This count is what onCreateView divides by when the entry is opened again, so totals
			// and factor have to travel together.
			JsonData.putOpt("FoodQuanFactor", quan_picker.mText.getText().toString());
			JsonData.putOpt("Weight", "0");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private void api_Food_SetJsonModifyFood() {
		String newFood = etNewFood.getText().toString();
		String Kcal = etKcal.getText().toString();

		if (newFood.trim().equals("") || Kcal.trim().equals("")) {
			return;
		}

		CommonFc.loadingDialogOpen(getActivity());

		JSONObject JsonData = new JSONObject();
		try {
			JsonData.putOpt("UID", NemoPreferManager.getMyUID(getActivity()).toString());
			JsonData.putOpt("Year", Year);
			JsonData.putOpt("Month", Month);
			JsonData.putOpt("Day", Day);
			// The entry to modify is identified by the SN argument, and the same SN is passed back
			// to the list when the modify succeeds.
			JsonData.putOpt("SN", getArguments().getString("SN"));
			JsonData.putOpt("InputType", "0");

			if ("RECOMMENDED_FOOD".equals(mFrom)) {
				JsonData.putOpt("UID", NemoPreferManager.getSelectedUID(getContext()));
				JsonData.putOpt("Type", "RECOMMEND");
			}

			// Called after the recommended-diet override; it does not touch UID or Type, so the
			// override survives.
			foodDefaltInput(JsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		InbodyMainUrl.Food_SetJsonModifyFood(getContext(), new Handler() {
			@Override
			public void handleMessage(Message response) {
				CommonFc.loadingDialogClose();
				InbodyResponseCode responseData = (InbodyResponseCode) response.obj;
				if (responseData.isSuccess()) {
					StringBuilder resultData = (StringBuilder) responseData.getData();
					OnScreenLog.log(getActivity(), "responese = " + resultData.toString());
					try {
						JSONObject jsonObject = new JSONObject(resultData.toString());
						api_Food_SetJsonModifyFoodSuccess(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					OnScreenLog.log(getActivity(), "responese = " + responseData.getErrorMsg());
				}
			}

		}, JsonData);
	}

	private void api_Food_SetJsonModifyFoodSuccess(JSONObject result) {
		if (result != null) {
			try {
				String nResult = result.get("Result").toString();
				String nMsg = result.get("Msg").toString();
				if ("1".equals(nResult)) {

					if("RECOMMENDED_FOOD".equals(mFrom)){
						Intent intent = new Intent("mBroadcastRecommendedDiet");
						LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
					}

					Bundle passBundle = new Bundle();
					passBundle.putString("Year", Year);
					passBundle.putString("Month", Month);
					passBundle.putString("Day", Day);
					passBundle.putString("foodType", foodType);
					passBundle.putString("returnSN", getArguments().getString("SN"));
					passBundle.putString("returnKcal", result.get("FoodKcal").toString());
					passBundle.putString("newFlag", "n");
					passBundle.putString("strMealTime", m_strMealTime);
					passBundle.putString("FROM", mFrom);

					Fragment fragment = new FoodAddListFragment();
					fragment.setArguments(passBundle);
					// Replaces this fragment, unlike the add path, so the list takes its place in
					// the container.
					getFragmentManager().beginTransaction().setBreadCrumbTitle("10").replace(R.id.main_fragment, fragment)
							.commit();

				} else {
					CommonFc.noticeAlert(getActivity(), result.get("Msg").toString());
					// On a failed result the alert is shown and CommonFc.CancelProgress is also
					// called.
					CommonFc.CancelProgress();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(getContext(), getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
		}
	}

	public void backPressControl() {
		try {
			// Hiding the keyboard is wrapped in a try, so a failure there still lets the
			// navigation below run.
			InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(etNewFood.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "add" pops back and reopens the first add step, "list" (set after a successful add) goes
		// to the main screen for this date, and any other type only pops the back stack.
		if ("add".equals(nType)) {
			if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
				((FoodMainActivity) getActivity()).showListAddStep1Fragment();
			}
		} else if ("list".equals(nType)) {
			((FoodMainActivity) getActivity()).goMain("", Year + "." + Month + "." + Day, "", "");
		} else {
			if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onChanged(ItemFoodPicker picker, int oldVal, int newVal) {
		// The id check keeps the picker-only update of lastIndex from reacting to any other
		// picker.
		if(picker.getId() == R.id.quan_picker){
			// newVal becomes the 1-based multiplier index, so the picker range must stay within 1
			// to 11.
			lastIndex = newVal;
			setFoodText();
		}
	}

	TextWatcher twChange = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			setFoodText();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	public static boolean checkFormValid(String text){
		// Accepts digits with at most one digit after an optional dot: "12", "12." and ".5" pass,
		// "12.34" fails, and "" fails on the length check even though the pattern matches it.
		String regex = "^([0-9]+)?(\\.([0-9]{0,1})?)?$";
		return Pattern.matches(regex, text) && text.length() > 0;
	}

	private int energyToKcal(double energy) {
		if (UnitEnergy.isKj(getContext())) {
			// The cast truncates, so 627.9 becomes 627.
			return (int) UnitEnergy.calcKjToKcalSimple(energy);
		}
		return (int) energy;
	}

	private void setFoodText() {
		try {
		String carStr = etCar.getText().toString();
		String proStr = etPro.getText().toString();
		String fatStr = etFat.getText().toString();
		String kcalStr = etKcal.getText().toString().replace(NemoPreferManager.getUnitEnergy(getContext()),"");

		// Each field is parsed with Util.strToIntDecuple and divided by 10.0, then multiplied by
		// the serving multiplier below.
		double car = Util.strToIntDecuple(carStr) / 10.0;
		double pro = Util.strToIntDecuple(proStr) / 10.0;
		double fat = Util.strToIntDecuple(fatStr) / 10.0;
		double kcal = Util.strToIntDecuple(kcalStr) / 10.0;

		// A count of 2 doubles each value: 12.5 g of carbohydrate becomes 25.0.
		car *= excArrayIntakeNum[lastIndex - 1];
		pro *= excArrayIntakeNum[lastIndex - 1];
		fat *= excArrayIntakeNum[lastIndex - 1];
		kcal *= excArrayIntakeNum[lastIndex - 1];

		// Set before the trimming returns below, so it holds the scaled, truncated total even when
		// the labels are not refreshed. It is always in kcal, even when etKcal shows kJ.
		lastKcal = energyToKcal(kcal);

		// keep at most one decimal digit in each macro field
		int indexCar = carStr.indexOf(".");
		// Trims one trailing character when more than one digit follows the dot: for "12.34" the
		// dot is at 2 and 2 < 3, so the text becomes "12.3". The setText fires twChange again, and
		// that pass refreshes the labels. A leading dot at index 0 is never trimmed.
		if (indexCar > 0 && indexCar < carStr.length() - 2) {
			etCar.setText(carStr.substring(0, carStr.length() - 1));
			etCar.setSelection(carStr.length() - 1);
			return;
		}
		int indexPro = proStr.indexOf(".");
		if (indexPro > 0 && indexPro < proStr.length() - 2) {
			etPro.setText(proStr.substring(0, proStr.length() - 1));
			etPro.setSelection(proStr.length() - 1);
			return;
		}
		int indexFat = fatStr.indexOf(".");
		if (indexFat > 0 && indexFat < fatStr.length() - 2) {
			etFat.setText(fatStr.substring(0, fatStr.length() - 1));
			etFat.setSelection(fatStr.length() - 1);
			return;
		}

		// When all three macros are 0, each ratio is 0/0, which is NaN, and (int) NaN is 0, so
		// every share is shown as 0%.
		double macroSum = car + pro + fat;
		int carPer = (int) ((car / macroSum) * 100);
		int proPer = (int) ((pro / macroSum) * 100);
		int fatPer = (int) ((fat / macroSum) * 100);

		// Truncation can leave the shares short of 100, so one point is added to fat, or to
		// protein when fat is 0, or to carbohydrate: 10 g of each gives 33, 33 and 33, and fat
		// becomes 34.
		if (carPer + proPer + fatPer < 100) {
			if (fatPer != 0) {
				fatPer++;
			} else {
				if (proPer != 0) {
					proPer++;
				} else {
					if (carPer != 0) {
						carPer++;
					}
				}
			}
		}

		// Each label shows the scaled grams as a double and the share, for example 25.0g / 50%;
		// energy is shown as a truncated int with the energy unit.
		tvSelectFoodCar.setText(car + "g / " + carPer + "%");
		tvSelectFoodPro.setText(pro + "g / " + proPer + "%");
		tvSelectFoodFat.setText(fat + "g / " + fatPer + "%");
		tvSelectFoodKcal.setText((int) kcal + NemoPreferManager.getUnitEnergy(getContext()));

		} catch (Exception e) {
			// Any exception, such as lastIndex outside 1 to 11, is only printed, and the labels
			// keep their previous text.
			e.printStackTrace();
		}
	}

}
