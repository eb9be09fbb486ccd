/*
 * Edits four meal alarm times, each with its own on/off toggle, and saves them to preferences when
 * the screen is left. Toggles a to d and time fields a to d pair up as breakfast, lunch, dinner
 * and first snack. They load from saved values or the defaults 07:45, 12:45, 18:00 and 10:30. All
 * four time fields share one click listener that opens a 24-hour picker and writes the result back
 * into the field that was tapped. onBackPressed saves everything, asks AlarmSetManager to recheck
 * the food alarms and then closes.
 */
package com.bravimex.accl.bodykey.ui.setting.watchalarm;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseActivity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey2019.R;

public class Watch_MealAlarm extends BaseActivity {

	private TextView					tv_common_ui_header_title	= null;
	private ImageView					btn_common_ui_header_back	= null;

	private Context						mContext 					= null;

	private ImageView					btn_toggle_a				= null;
	private ImageView					btn_toggle_b				= null;
	private ImageView					btn_toggle_c				= null;
	private ImageView					btn_toggle_d				= null;

	private TextView					tv_time_a					= null;
	private TextView					tv_time_b					= null;
	private TextView					tv_time_c					= null;
	private TextView					tv_time_d					= null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_watch_alarm_meal);

		mContext = this;

		btn_common_ui_header_back = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
		tv_common_ui_header_title = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
		tv_common_ui_header_title.setText(getString(jalveno.base.R.string.bodykey_setting_watch_alarm_meal_title));
		btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		btn_toggle_a = (ImageView)findViewById(R.id.btn_toggle_a);
		btn_toggle_b = (ImageView)findViewById(R.id.btn_toggle_b);
		btn_toggle_c = (ImageView)findViewById(R.id.btn_toggle_c);
		btn_toggle_d = (ImageView)findViewById(R.id.btn_toggle_d);

		tv_time_a = (TextView)findViewById(R.id.tv_time_a);
		tv_time_b = (TextView)findViewById(R.id.tv_time_b);
		tv_time_c = (TextView)findViewById(R.id.tv_time_c);
		tv_time_d = (TextView)findViewById(R.id.tv_time_d);

		// Each toggle flips only its own selected state; nothing is stored until the screen is
		// left.
		btn_toggle_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_toggle_a.setSelected(!btn_toggle_a.isSelected());
			}
		});

		btn_toggle_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_toggle_b.setSelected(!btn_toggle_b.isSelected());
			}
		});

		btn_toggle_c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_toggle_c.setSelected(!btn_toggle_c.isSelected());
			}
		});

		btn_toggle_d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btn_toggle_d.setSelected(!btn_toggle_d.isSelected());
			}
		});

		// mListener is a field initializer, so it already exists when onCreate runs even though it
		// is declared further down.
		tv_time_a.setOnClickListener(mListener);
		tv_time_b.setOnClickListener(mListener);
		tv_time_c.setOnClickListener(mListener);
		tv_time_d.setOnClickListener(mListener);

		String Breakfast_Time = NemoPreferManager.getAlarmBreakfast(this);
		// A null or empty saved time falls back to the default for that meal.
		if (Breakfast_Time == null || "".equals(Breakfast_Time)) {
			Breakfast_Time = "07:45";
		}
		tv_time_a.setText(Breakfast_Time);

		String Lunch_Time = NemoPreferManager.getAlarmLunch(this);
		if (Lunch_Time == null || "".equals(Lunch_Time)) {
			Lunch_Time = "12:45";
		}
		tv_time_b.setText(Lunch_Time);

		String Dinner_Time = NemoPreferManager.getAlarmDinner(this);
		if (Dinner_Time == null || "".equals(Dinner_Time)) {
			Dinner_Time = "18:00";
		}
		tv_time_c.setText(Dinner_Time);

		String Snack1_Time = NemoPreferManager.getAlarmSnack1(this);
		if (Snack1_Time == null || "".equals(Snack1_Time)) {
			Snack1_Time = "10:30";
		}
		tv_time_d.setText(Snack1_Time);

        String Use_Alarm_Breakfast = NemoPreferManager.getUseAlarmBreakfast(getBaseContext());
        String Use_Alarm_Lunch = NemoPreferManager.getUseAlarmLunch(getBaseContext());
        String Use_Alarm_Dinner = NemoPreferManager.getUseAlarmDinner(getBaseContext());
        String Use_Alarm_Snack = NemoPreferManager.getUseAlarmSnack1(getBaseContext());

		// A flag counts as on only for "true" or "TRUE"; null or any other string turns the toggle
		// off.
		if ("true".equals(Use_Alarm_Breakfast) || "TRUE".equals(Use_Alarm_Breakfast)) {
			btn_toggle_a.setSelected(true);
		} else {
			btn_toggle_a.setSelected(false);
		}

        if ("true".equals(Use_Alarm_Lunch) || "TRUE".equals(Use_Alarm_Lunch)) {
            btn_toggle_b.setSelected(true);
        } else {
            btn_toggle_b.setSelected(false);
        }

        if ("true".equals(Use_Alarm_Dinner) || "TRUE".equals(Use_Alarm_Dinner)) {
            btn_toggle_c.setSelected(true);
        } else {
            btn_toggle_c.setSelected(false);
        }

        if ("true".equals(Use_Alarm_Snack) || "TRUE".equals(Use_Alarm_Snack)) {
            btn_toggle_d.setSelected(true);
        } else {
            btn_toggle_d.setSelected(false);
        }

		if ("true".equals(Use_Alarm_Breakfast) || "TRUE".equals(Use_Alarm_Breakfast)) {
			btn_toggle_a.setSelected(true);
		} else {
			btn_toggle_a.setSelected(false);
		}

        // Tracking failures are logged and ignored so that they cannot stop the screen from
        // opening.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// The clicked view is cast to TextView, so this listener must be attached only to text
			// views such as the four time fields.
			final TextView tv_time = (TextView) view;

			String timeString = tv_time.getText().toString();
			int hour = 0, minute = 0;

			try {
				// A time that does not split into two integers around ":" makes the picker open at
				// 00:00.
				String[] arrayString = timeString.split(":");
				hour = Integer.parseInt(arrayString[0]);
				minute = Integer.parseInt(arrayString[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			TimePickerDialog timePickerDialog = new TimePickerDialog(Watch_MealAlarm.this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					String strHourOfDay = hourOfDay + ":";
					String strMinuteOfhour = minute + "";

					// Zero-padding gives "HH:mm": hour 7 and minute 5 become "07:05", the shape
					// the parse above expects next time.
					if (hourOfDay < 10) {
						strHourOfDay = "0" + strHourOfDay;
					}

					if (minute < 10) {
						strMinuteOfhour = "0" + minute;
					}
					// Writes into the captured field, so each picker updates only the meal that
					// opened it.
					tv_time.setText(strHourOfDay + strMinuteOfhour);
				}
			}, hour, minute, true);
			timePickerDialog.show();
		}
	};

	@Override
	public void onBackPressed() {
		// Saving first means both the header back button and the system back key persist the
		// settings.
		saveAlarm();
		super.onBackPressed();
	}

	private void saveAlarm(){

		try{
			// Times are stored exactly as shown, with no further validation.
			String breakFast_time = tv_time_a.getText().toString();
			String lunch_time = tv_time_b.getText().toString();
			String dinner_time = tv_time_c.getText().toString();
			String Snack1_time = tv_time_d.getText().toString();

			NemoPreferManager.setAlarmBreakfast(this, breakFast_time);
			NemoPreferManager.setAlarmLunch(this, lunch_time);
			NemoPreferManager.setAlarmDinner(this, dinner_time);
			NemoPreferManager.setAlarmSnack1(this, Snack1_time);

			// Flags are written as "true" or "false", which the checks in onCreate read back.
			NemoPreferManager.setUseAlarmBreakfast(this, String.valueOf(btn_toggle_a.isSelected()));
			NemoPreferManager.setUseAlarmLunch(this, String.valueOf(btn_toggle_b.isSelected()));
			NemoPreferManager.setUseAlarmDinner(this, String.valueOf(btn_toggle_c.isSelected()));
			NemoPreferManager.setUseAlarmSnack1(this, String.valueOf(btn_toggle_d.isSelected()));

			// The recheck runs only after all eight values are stored, so it sees the full new
			// state.
			AlarmSetManager.checkFoodAlarmFromSettings(this);
			NemoPreferManager.setFoodRecordCount(this, "SET");

		}catch (Exception e){
			// Any failure while saving is logged and swallowed, so onBackPressed still closes the
			// screen.
			e.printStackTrace();
			CommonFc.log("Exception - Watch_MealAlamActivity : " + e.getMessage());
		}
	}
}
