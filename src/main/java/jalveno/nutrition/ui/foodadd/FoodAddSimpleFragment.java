/*
 * Quick entry of a meal's energy for a given day and meal time. The arguments Year, Month, Day and
 * foodType fill the header and a label. save sends the entered energy through Food_SetJsonAddFood
 * with the code "Simple" and the label as the food's name. On success FoodMainActivity returns to
 * its main screen for that date; otherwise the server's message is shown. Back pops this fragment.
 */
package jalveno.nutrition.ui.foodadd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;
import jalveno.nutrition.main.FoodMainActivity;

/**
 * The simple input of a past day's meal: only the meal's energy is entered, saved as one food
 * with the code "Simple".
 */
public class FoodAddSimpleFragment extends Fragment {
    /**
     * Sent as the food code of every simple entry.
     */
    private static final String SIMPLE_MEAL = "Simple";
    private String Year, Month, Day, foodType;
    private EditText etSimpleKcal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.food_add_simple_fragment, container, false);
        // getArguments must be non-null. These fields are read only here and reused later by
        // simpleName and save.
        Year = getArguments().getString("Year");
        Month = getArguments().getString("Month");
        Day = getArguments().getString("Day");
        foodType = getArguments().getString("foodType");
        ((TextView) view.findViewById(R.id.tv_common_ui_header_title)).setText(CommonFc.getFoodType(getActivity(), foodType));
        ((TextView) view.findViewById(R.id.tvSimpleMeal)).setText(simpleName());
        view.findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressControl();
            }
        });
        etSimpleKcal = (EditText) view.findViewById(R.id.etSimpleKcal);
        view.findViewById(R.id.btnSimpleSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    /**
     * Fills the template with the date as Year.Month.Day, exactly as the arguments give it, and
     * the lower-cased meal name. The same text is the label and the saved food's name.
     */
    private String simpleName() {
        return getString(R.string.foodSimepleInput).replace("#DAYS#", Year + "." + Month + "." + Day)
                .replace("#MEAL_TIME#", CommonFc.getFoodType(getActivity(), foodType).toLowerCase());
    }

    public void backPressControl() {
        // Returns to the fragment under this one on the back stack.
        getFragmentManager().popBackStack();
    }

    @SuppressLint("HandlerLeak")
    private void save() {
        String kcal = etSimpleKcal.getText().toString().trim();
        // Blank input, after trimming, does nothing: no dialog and no request.
        if (kcal.isEmpty()) return;
        // The dialog closes first thing in the handler, so it closes on success and on failure
        // alike.
        CommonFc.loadingDialogOpen(getActivity());
        InbodyMainUrl.Food_SetJsonAddFood(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) msg.obj;
                // If the fragment has been detached, the reply is dropped; the toast shows only
                // while an activity is attached.
                if (!response.isSuccess() || getActivity() == null) {
                    if (getActivity() != null) Toast.makeText(getActivity(), R.string.common_network_wrong, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response.getData().toString());
                    // Result is compared as text, so a string "1" and a number 1 both match. A
                    // missing key throws and is only logged. On success getActivity is cast to
                    // FoodMainActivity.
                    if ("1".equals(json.get("Result").toString())) {
                        ((FoodMainActivity) getActivity()).goMain("", Year + "." + Month + "." + Day, "", "");
                    } else {
                        // The server's Msg text is shown as the alert body.
                        CommonFc.noticeAlert(getActivity(), json.get("Msg").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "", Year, Month, Day, foodType, SIMPLE_MEAL, simpleName(), kcal, "", "0", "0", "1");
    }
}
