/*
 * Second step of adding an exercise, or of editing an existing one. The arguments give the date,
 * code, name and intensity factor; "SN" marks an edit, which also fills the fields and keeps the
 * delete button. Every change to the amount or intensity recomputes the energy shown. save sends
 * an add or modify request and delete sends a delete request; both answers go to answered, which
 * on success shows the day's main page again through SportsMainActivity.goMain. body() builds the
 * fields all three requests share.
 */
package jalveno.exercise.ui.stepadd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;
import jalveno.exercise.ui.main.SportsMainActivity;

/**
 * Adding an exercise, step 2 (or changing one from the day's list, when "SN" is given): the
 * intensity and the minutes (sets for strength exercises, whose code starts with 3, 4 or 5).
 * Energy = intensity factor (MET) x intensity x body weight (kg) x hours; a set counts as two
 * minutes.
 */
public class SportsAddStep2Fragment extends Fragment {
    /**
     * Indexes 0, 1 and 2 are low, medium and high; INTENSITY_NAME holds the code sent for each at
     * the same index.
     */
    private static final double[] INTENSITY = {0.8, 1.0, 1.2};
    private static final String[] INTENSITY_NAME = {"L", "M", "H"};

    private String sn;
    private String exeCode;
    private double factor;
    private EditText etAmount;
    private RadioGroup rgIntensity;
    private TextView tvKcal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sports_add_step2_fragment, container, false);
        Bundle args = getArguments();
        sn = args.getString("SN");
        // Defaulting to "" lets isStrength call startsWith without a null check.
        exeCode = args.getString("ExeCode", "");
        // A missing or unreadable factor becomes 0, which makes every energy figure 0.
        factor = number(args.getString("ExeIntensityFactor"));
        ((TextView) view.findViewById(R.id.tv_common_ui_header_title)).setText(R.string.sports_add_title);
        ((TextView) view.findViewById(R.id.tvExeName)).setText(args.getString("ExeName"));
        view.findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        rgIntensity = (RadioGroup) view.findViewById(R.id.rgExeIntensity);
        etAmount = (EditText) view.findViewById(R.id.etExeAmount);
        tvKcal = (TextView) view.findViewById(R.id.tvExeKcal);
        etAmount.setHint(isStrength() ? R.string.sports_set : R.string.UnitMinute);
        // In an edit, the amount comes from ExeSet or ExeTime depending on the exercise kind. "M"
        // or any other intensity leaves the group as the layout set it.
        if (sn != null) {
            etAmount.setText(isStrength() ? args.getString("ExeSet") : args.getString("ExeTime"));
            String intensity = args.getString("ExeIntensity");
            if ("L".equals(intensity)) rgIntensity.check(R.id.rbExeLow);
            else if ("H".equals(intensity)) rgIntensity.check(R.id.rbExeHigh);
        } else {
            view.findViewById(R.id.btnExeDelete).setVisibility(View.GONE);
        }
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showKcal();
            }
        });
        rgIntensity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showKcal();
            }
        });
        view.findViewById(R.id.btnExeSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        view.findViewById(R.id.btnExeDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        // Shows the figure once for the initial or loaded values, before any edit.
        showKcal();
        return view;
    }

    /**
     * Any exception is caught, so null, "" or text like "abc" all give 0.
     */
    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean isStrength() {
        // Codes starting with 3, 4 or 5 count as strength exercises, which are entered in sets.
        return exeCode.startsWith("3") || exeCode.startsWith("4") || exeCode.startsWith("5");
    }

    private int intensityIndex() {
        int id = rgIntensity.getCheckedRadioButtonId();
        // With no button checked the id is -1, so the index falls back to 1, medium.
        return id == R.id.rbExeLow ? 0 : id == R.id.rbExeHigh ? 2 : 1;
    }

    private int amount() {
        return Util.strToInt(etAmount.getText().toString().trim());
    }

    int kcal() {
        double weight = number(NemoPreferManager.getMyWeight(getActivity()));
        // A missing or non-positive weight uses 60 kg.
        if (weight <= 0) weight = 60;
        double minutes = isStrength() ? amount() * 2 : amount();
        // Factor 4.0, medium, 60 kg and 30 minutes give 4.0 × 1.0 × 60 × 30 / 60 = 120. For
        // strength, 10 sets count as 20 minutes, so factor 3.0, high and 70 kg give 3.0 × 1.2 × 70
        // × 20 / 60 = 84.
        return (int) Math.round(factor * INTENSITY[intensityIndex()] * weight * minutes / 60.0);
    }

    private void showKcal() {
        tvKcal.setText(kcal() + getString(R.string.settingsUnitKcal));
    }

    /**
     * Holds the fields every request shares; SN is added only when editing, and delete sends just
     * these fields.
     */
    private JSONObject body() throws JSONException {
        Bundle args = getArguments();
        JSONObject obj = new JSONObject();
        obj.put("UID", NemoPreferManager.getMyUID(getActivity()));
        obj.put("Year", args.getString("Year"));
        obj.put("Month", args.getString("Month"));
        obj.put("Day", args.getString("Day"));
        obj.put("Execode", exeCode);
        if (sn != null) obj.put("SN", sn);
        return obj;
    }

    @SuppressLint("HandlerLeak")
    private void save() {
        // A zero or negative amount sends nothing and shows no message.
        if (amount() <= 0) return;
        JSONObject obj;
        try {
            obj = body();
            obj.put("ExeName", getArguments().getString("ExeName"));
            obj.put("ExeIntensity", INTENSITY_NAME[intensityIndex()]);
            obj.put("ExeIntensityFactor", String.valueOf(factor));
            // Only one of time or sets carries the amount, and the other is "0". Count, distance
            // and weight are always "0" here.
            obj.put("ExeTime", isStrength() ? "0" : String.valueOf(amount()));
            obj.put("ExeSet", isStrength() ? String.valueOf(amount()) : "0");
            obj.put("ExeCount", "0");
            obj.put("ExeDistance", "0");
            obj.put("ExeWeight", "0");
            // The energy sent is the same kcal() figure shown on screen.
            obj.put("ExeKcal", String.valueOf(kcal()));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Handler done = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                answered((InbodyResponseCode) msg.obj);
            }
        };
        // No SN means a new entry, so it is added; otherwise the existing entry is modified.
        if (sn == null) InbodyMainUrl.Exe_SetJsonAddExe(getActivity(), done, obj);
        else InbodyMainUrl.Exe_SetJsonModifyExe(getActivity(), done, obj);
    }

    @SuppressLint("HandlerLeak")
    private void delete() {
        try {
            InbodyMainUrl.Exe_SetJsonDelExe(getActivity(), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    answered((InbodyResponseCode) msg.obj);
                }
            }, body());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void answered(InbodyResponseCode response) {
        // A fragment that is already detached has no activity to show anything on, so the answer
        // is dropped.
        if (getActivity() == null) return;
        if (!response.isSuccess()) {
            Toast.makeText(getActivity(), R.string.common_network_wrong, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(response.getData().toString());
            // A request can succeed at network level and still be refused: any Result other than
            // "1" shows the server's Msg.
            if (!"1".equals(json.optString("Result"))) {
                Toast.makeText(getActivity(), json.optString("Msg"), Toast.LENGTH_LONG).show();
                return;
            }
            // The date goes back as Year, Month and Day joined by dots, together with the SN and
            // kcal from the answer. goMain pops the back stack, which drops both add steps.
            Bundle args = getArguments();
            ((SportsMainActivity) getActivity()).goMain("new", json.optString("SN"), json.optString("ExeKcal"),
                    args.getString("Year") + "." + args.getString("Month") + "." + args.getString("Day"), "");
        } catch (JSONException e) {
            // A reply that is not JSON is only logged, and the screen stays as it is.
            e.printStackTrace();
        }
    }
}
