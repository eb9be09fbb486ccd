/*
 * Shows how much of one food a chosen serving holds. It binds seven text views, then reads the
 * unit, factor, weight, energy and macronutrient strings from the launching Intent. Each amount is
 * scaled by the factor and written to its view, and a tracking event is sent. finish() and onClick
 * close the screen with a matching exit animation.
 */
package jalveno.nutrition.ui.help;

import jalveno.base.common.UnitEnergy;
import jalveno.base.utils.ClsLog;
import jalveno.bodykey.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class FoodHelpActivity extends Activity {
	private TextView tvUnit, tvUnitInfo, tvWeight, tvKcal, tvCar, tvPro, tvFat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.food_help_activity);
		setLayout();

		Intent intent = getIntent();
		String choiceItemUnit = intent.getStringExtra("choiceFoodUnit");
		String choiceItemUnitFac = intent.getStringExtra("choiceFoodUnitFac");
		// A missing or non-float extra returns the negative default, which sends the code to the
		// factor-1 branch; zero and negative factors take the same path.
		float fchoiceItemUnitFac = intent.getFloatExtra("choiceFoodUnitFac", -1233);
		String choiceItemUnitDetail = intent.getStringExtra("choiceFoodUnitDetail");
		String choiceItemWeight = intent.getStringExtra("choiceFoodWeight");
		String choiceItemKcal = intent.getStringExtra("choiceFoodKcal");
		String choiceItemCar = intent.getStringExtra("choiceFoodCar");
		String choiceItemPro = intent.getStringExtra("choiceFoodPro");
		String choiceItemFat = intent.getStringExtra("choiceFoodFat");
		float temp = 0;
		if(0<fchoiceItemUnitFac) {
			temp = fchoiceItemUnitFac;
			// Float.toString gives for example "2.0" for 2f, which prints as "2" plus the unit,
			// while 1.5f keeps "1.5".
			String tempCut = temp+"";
			try {
				// whole-number factors are shown without the ".0"
				if(!"".equals(tempCut) && ".0".equals(tempCut.substring(tempCut.length()-2, tempCut.length()))) {
					tvUnit.setText((int)temp+choiceItemUnit);
					tvUnitInfo.setText((int)temp+choiceItemUnit+" "+getString(R.string.foodUnitInfo));
				}else {
					tvUnit.setText(temp+choiceItemUnit);
					tvUnitInfo.setText(temp+choiceItemUnit+" "+getString(R.string.foodUnitInfo));
				}
			}catch(Exception e) {
				tvUnit.setText(temp+choiceItemUnit);
				tvUnitInfo.setText(temp+choiceItemUnit+" "+getString(R.string.foodUnitInfo));
			}
			
		}else {
			temp = 1;
			tvUnit.setText("1"+choiceItemUnit);
			tvUnitInfo.setText("1"+choiceItemUnit+" "+getString(R.string.foodUnitInfo));
		}
		
		try {
			// Weight and energy are scaled, then truncated to whole numbers: "100" with factor 1.5
			// gives 150g, and "55.5" with factor 2 gives 111kcal.
			tvWeight.setText((int)(Float.parseFloat(choiceItemWeight)*temp)+"g");
			tvKcal.setText((int)(Float.parseFloat(choiceItemKcal)*temp)+"kcal");
			// The converter is handed the view only after its kcal text is set, here and in the
			// fallback branch.
			jalveno.base.common.UnitEnergy.convertEnergy(this,tvKcal);
			// Macros are rounded to thousandths first, then scaled and truncated: "12.3456" with
			// factor 2 gives round(12345.6)=12346, times 2 is 24692, and /1000.0 gives 24.692g.
			tvCar.setText( (int)(Math.round(Float.parseFloat(choiceItemCar)*1000.0) * temp)/1000.0+"g" );
			tvPro.setText( (int)(Math.round(Float.parseFloat(choiceItemPro)*1000.0) * temp)/1000.0+"g" );
			tvFat.setText( (int)(Math.round(Float.parseFloat(choiceItemFat)*1000.0) * temp)/1000.0+"g" );
		}catch(Exception e) {
			tvWeight.setText(choiceItemWeight+"g");
			tvKcal.setText(choiceItemKcal+"kcal");
			jalveno.base.common.UnitEnergy.convertEnergy(this,tvKcal);
			tvCar.setText(choiceItemCar+"g");
			tvPro.setText(choiceItemPro+"g");
			tvFat.setText(choiceItemFat+"g");
		}
		// Tracking failures are logged and swallowed so they cannot abort onCreate.
		try{
			String ClassName = this.getClass().getSimpleName().trim();
			ClsLog.sendActivityTrackEvent(ClassName);
		}catch(Exception e){Log.d("","Exception");}
	}
	private void setLayout() {
		tvUnit = (TextView)findViewById(R.id.tvUnit);
		tvUnitInfo = (TextView)findViewById(R.id.tvUnitInfo);
		tvWeight = (TextView)findViewById(R.id.tvWeight);
		tvKcal = (TextView)findViewById(R.id.tvKcal);
		tvCar = (TextView)findViewById(R.id.tvCar);
		tvPro = (TextView)findViewById(R.id.tvPro);
		tvFat = (TextView)findViewById(R.id.tvFat);
	}
	/**
	 * The exit animation is set right after super.finish(), so every way of closing the screen
	 * uses it.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}
	/**
	 * Any view click routed to this method closes the screen.
	 */
	public void onClick(View v) {
		finish();
	}
}
