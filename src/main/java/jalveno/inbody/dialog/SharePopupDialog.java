/*
 * Shows a dimmed, untitled dialog that draws five share-report bar graphs from body-composition
 * data held in a JSON string. The caller must set the public mDataString and deviceWidth before
 * the dialog is created, because onCreate inflates the layout and then immediately calls
 * loadGraph, which reads both. loadGraph takes the first object of the JSON array, reads the
 * measured and target values, and hands each pair to a bar-graph object bound to the ll_container
 * view.
 */
package jalveno.inbody.dialog;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.bodykey.R;
import jalveno.inbody.main.ui.inbodymaingraphitem.ClsBarGraphLangeWithShare;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePopupDialog extends BaseDialog{

	private Context mContext;

	/**
	 * Written into the window's dim amount in onCreate, so a change only takes effect if made
	 * before the dialog is first shown.
	 */
	public float dimAmount = 0.5f;

	/**
	 * Replaced in onCreate by the stored language, or by "en" when none is stored, so the "cn"
	 * start value never reaches the graphs.
	 */
	private String m_strLang = "cn";

	private TextView tv_name;
	private TextView tv_desc;
	private TextView tv_date;

	private DisplayMetrics displayMetrics;

	private String mUnitWeight = "kg"; // InBody는 kg

	private RelativeLayout rootView;
	private LinearLayout ll_container;

	public String mDataString;

	public int deviceWidth;

    /** 생성자  */
    public SharePopupDialog(Context context) {
        super(context);
		mContext = context;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The new LayoutParams object has only the dim flag and amount set by hand, and it
		// replaces the window's existing attributes.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();  
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
		layoutParams.dimAmount = dimAmount;
		getWindow().setAttributes(layoutParams);
		
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of the layout inflation below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		m_strLang = NemoPreferManager.getLanguage(mContext);
        if(m_strLang == null) m_strLang = "en";

		setContentView(R.layout.challenge_report_share);
		
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_date = (TextView) findViewById(R.id.tv_date);
		
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		
		// Runs last in onCreate because the graphs attach to ll_container, which exists only after
		// setContentView.
		loadGraph();
		
	}

	public void loadGraph(){

		CommonFc.log("-----> "+mDataString);

		try {
			// Only index 0 is used, so any further objects in the array are ignored; a missing key
			// or malformed text throws JSONException, which stops graph building at that point.
			JSONArray jsonArray = new JSONArray(mDataString);
			JSONObject object = jsonArray.getJSONObject(0);

			double weight = Util.strToDouble(object.getString("WT"));
			double targetWeight = Util.strToDouble(object.getString("PWT"));
			double smm = Util.strToDouble(object.getString("SMM"));
			double targetSmm = Util.strToDouble(object.getString("PSMM"));
			double BFM = Util.strToDouble(object.getString("BFM"));
			double targetBFM = Util.strToDouble(object.getString("PBFM"));
			// The keys are case-sensitive, so "Pbf" and "Bmi" must match the JSON exactly.
			double pbf = Util.strToDouble(object.getString("Pbf"));
			double bmi = Util.strToDouble(object.getString("Bmi"));
			String sex = object.getString("Sex");

			LinearLayout mll_container = (LinearLayout) findViewById(R.id.ll_container);

			CommonFc.log("-----> " + weight);
			CommonFc.log("-----> " + targetWeight);
			CommonFc.log("-----> " + smm);
			CommonFc.log("-----> " + targetSmm);
			CommonFc.log("-----> " + BFM);
			CommonFc.log("-----> " + targetBFM);
			CommonFc.log("-----> " + pbf);
			CommonFc.log("-----> " + bmi);
			CommonFc.log("-----> " + sex);
			CommonFc.log("-----> " + deviceWidth);

			// graph types: 0 weight, 1 muscle, 2 fat, 3 percent fat, 6 BMI
			ClsBarGraphLangeWithShare mBarGraph1;
			// The sixth argument is the graph type code from the list above. The weight, muscle
			// and fat-mass graphs all use mUnitWeight as their unit.
			mBarGraph1 = new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container,
					weight, targetWeight, "%.1f", mUnitWeight, 0, sex, false, m_strLang, "");

			ClsBarGraphLangeWithShare mBarGraph2;
			mBarGraph2 = new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container,
					smm, targetSmm, "%.1f", mUnitWeight, 1, sex, false, m_strLang, "");

			ClsBarGraphLangeWithShare mBarGraph3;
			mBarGraph3 = new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container,
					BFM, targetBFM, "%.1f", mUnitWeight, 2, sex, false, m_strLang, "");

			ClsBarGraphLangeWithShare mBarGraph4;
			mBarGraph4 = new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container,
					pbf, pbf, "%.1f", "%", 3, sex, false, m_strLang, "");

			ClsBarGraphLangeWithShare mBarGraph5;
			mBarGraph5 = new ClsBarGraphLangeWithShare(mContext, deviceWidth, R.id.ll_container,
					bmi, bmi, "%.1f", "kg/m²", 6, sex, false, m_strLang, "");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void captureImage(View view) {
	}
	
}
