/*
 * Edits a weight and a body-fat percentage that arrive as intent extras, and saves them to the
 * server when the user leaves through the header back button. onCreate binds the views and
 * attaches the input filters before initialize reads the extras, so the tracking branch sees the
 * city flag from the intent. On back, the field texts are compared with the original extras.
 * Unchanged values just finish; changed ones go to requestSetMyPhotoInBody_CN, which finishes with
 * RESULT_OK only when the server reports success.
 */
package jalveno.challenge.ui.single;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * 체중과 체지방률 수정 팝업
 */
public class WeightControl extends BaseActivity {

	public static final int REQUEST_CODE = 4342;

	private ImageView btn_common_ui_header_back;
	private TextView tv_common_ui_header_title;

	private EditText etWeight;
	private EditText etPBF;
	private LinearLayout layoutPBF;

	private String mType;
	private String mWeight;
	private String mPBF;

	/**
	 * Stays false until initialize reads IS_CITY; only the exact string "CITY" makes it true.
	 */
	public boolean mIsCityChallenge = false;
	private String mChallengeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_single_playing_weight_control);
		initializeLayout();
		initialize();

		if(mIsCityChallenge) {
			AppTracking.track(mActivity, "修改体重，体脂百分比（城市）", "页面浏览", "城市挑战赛", "修改体重，体脂百分比（城市）");
		} else {
			AppTracking.track(mActivity, "修改体重，体脂百分比", "页面浏览", "挑战赛", "修改体重，体脂百分比");
		}
	}

	/**
	 * 초기화
	 */
	private void initialize() {
		mType = getIntent().getStringExtra("TYPE");
		// A TYPE of "Before" picks one header title and any other value picks the other; the same
		// string is sent as the type in the update request.
		if (mType.equals("Before")) {
			tv_common_ui_header_title.setText(R.string.bodykey_challenge_2);
		} else {
			tv_common_ui_header_title.setText(R.string.bodykey_challenge_3);
		}

		try {
			mWeight = getIntent().getStringExtra("WEIGHT");
			// When the extra is missing, mWeight stays null, so the back-button comparison can
			// never match it and back always sends a request.
			if(mWeight != null && !mWeight.isEmpty()) {
				etWeight.setText(mWeight);
			} else {
				etWeight.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mPBF = getIntent().getStringExtra("PBF");
			if(mPBF != null && !mPBF.isEmpty()) {
				etPBF.setText(mPBF);
			} else {
				etPBF.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mChallengeID = getIntent().getStringExtra("CHALLENGE_ID");
		mIsCityChallenge = "CITY".equals(getIntent().getStringExtra("IS_CITY"));
	}

	/**
	 * 초기 레이아웃 설정
	 */
	private void initializeLayout() {
		btn_common_ui_header_back = (ImageView) findViewById(R.id.btn_common_ui_header_back);
		btn_common_ui_header_back.setOnClickListener(clickListener);

		tv_common_ui_header_title = (TextView) findViewById(R.id.tv_common_ui_header_title);


		etWeight = (EditText) findViewById(R.id.etWeight);

		// Keeps the field empty or a number in (0, 200]. beforeTextChanged saves the old text,
		// onTextChanged judges the new text, and afterTextChanged puts the old text back if the
		// new one failed. Example: typing 9 after "199" gives 1999, which is over 200, so the
		// field returns to "199"; a lone "0" or "." is also rejected. The restoring setText runs
		// this watcher again, but the restored text was accepted before, so the cycle stops.
		etWeight.addTextChangedListener(new TextWatcher() {

			String strBefore = "";
			boolean IsValid = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				strBefore = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(s.toString().isEmpty()) {
					IsValid = true;
				} else {
					try {
						double dValue = Double.parseDouble(s.toString());
						if (dValue <= 200 && dValue > 0) {
							IsValid = true;
						} else {
							IsValid = false;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						IsValid = false;
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!IsValid) {
					etWeight.setText(strBefore);
				}
			}
		});

		etPBF = (EditText) findViewById(R.id.etPBF);

		etPBF.addTextChangedListener(new TextWatcher() {

			String strBefore = "";
			boolean IsValid = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				strBefore = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(s.toString().isEmpty()) {
					IsValid = true;
				} else {
					try {
						double dValue = Double.parseDouble(s.toString());
						// Same filter as the weight field with an upper bound of 70: "70.5" is
						// reverted while "70" is kept.
						if (dValue <= 70 && dValue > 0) {
							IsValid = true;
						} else {
							IsValid = false;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						IsValid = false;
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!IsValid) {
					etPBF.setText(strBefore);
				}
			}
		});
		layoutPBF = (LinearLayout) findViewById(R.id.layoutPBF);

	}

	/**
	 * view 클릭 리스너
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_common_ui_header_back) {
				String etWeightValue = etWeight.getText().toString();
				String etPBFValue = etPBF.getText().toString();

				// Plain string equality, so "60" against an original "60.0" counts as a change and
				// triggers a request.
				if(etWeightValue.equals(mWeight) && etPBFValue.equals(mPBF)) {
					finish();
				} else {
					requestSetMyPhotoInBody_CN();
				}
			}

		}
	};

	/**
	 * 체중 수정
	 */
	@SuppressLint("HandlerLeak")
	private void requestSetMyPhotoInBody_CN() {

		CommonFc.loadingDialogOpen(mActivity);
		// The field texts are read when this call is made, empty strings included. The handler
		// closes the loading dialog first in every outcome. A transport failure only shows the
		// network toast and keeps the popup open.
		ClsMainUrl.setMyPhotoInBody_CN(mActivity, new Handler() {

			@Override
			public void handleMessage(Message msg) {

				CommonFc.loadingDialogClose();
				InbodyResponseCode result = (InbodyResponseCode) msg.obj;
				if (result.isSuccess()) {
					requestSuccess(result);
				} else {
					Toast.makeText(mActivity, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

			private void requestSuccess(InbodyResponseCode data) {
				StringBuilder response = (StringBuilder) data.getData();
				try {
					JSONObject jo = new JSONObject(response.toString());
					String isSuccess = jo.getString("IsSuccess");
					String errorMsg = jo.optString("ErrorMsg");

					// IsSuccess is compared as the string "true", and only then does the caller
					// get RESULT_OK. An unparseable body or a missing IsSuccess key shows the
					// network toast and the popup stays open.
					if ("true".equals(isSuccess)) {
						setResult(RESULT_OK);
						finish();

					} else {
						// A server-side rejection shows ErrorMsg, or an empty message when the key
						// is absent because optString is used. The popup stays open for another
						// try.
						CommonErrorCode.errorPopup(mActivity, errorMsg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

		}, mChallengeID
				 , mType
				 , etWeight.getText().toString()
				 , etPBF.getText().toString()
				 );
	}

}
