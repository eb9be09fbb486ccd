/*
 * Shows the cities of the province picked on the Province screen and returns the tapped one. The
 * city names come from a comma-separated string resource whose name ends with the province's list
 * position. A tap marks the row through CityAdapter, then half a second later the screen finishes
 * with RESULT_OK and the name in the "CITY" extra. Province adds the "PROVINCE" extra before
 * passing the result on.
 */
package com.bravimex.accl.bodykey.ui.province;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.bodykey.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class City extends BaseActivity {
    private TextView titleTv;
    private ListView listView;
    private CityAdapter mAdapter;
    private String[] mCity;

    /**
     * Province passes this code to startActivityForResult and checks it in onActivityResult to
     * recognise this screen's result.
     */
    public static final int REQUEST_CODE = 2223;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_province_city);
        initializeLayout();

        initialize();

        try {
            // The event name is the bare class name; any exception is only logged, so the screen
            // still opens.
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    /**
     * 초기화
     */
    private void initialize() {
        titleTv.setText(getIntent().getStringExtra("PROVINCE"));
        // The suffix is Province's list index sent as text, so position "3" looks up
        // bodykey_china_additional_city_3; city resources must follow the province order.
        String cityStr = "bodykey_china_additional_city_" + getIntent().getStringExtra("POSITION");

        // getIdentifier returns 0 when no resource has that name; then mCity and mAdapter stay
        // null and the list shows nothing.
        int resId = getResources().getIdentifier(cityStr, "string", getPackageName());
        if(resId != 0) {
            // String.split keeps spaces around commas in the names and drops trailing empty
            // entries.
            mCity = mContext.getString(resId).split(",");
            mAdapter = new CityAdapter(mCity);
            listView.setAdapter(mAdapter);
        }
    }

    /**
     * 레이아웃 초기화
     */
    private void initializeLayout() {
        titleTv = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        ImageView homeBtn = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(jalveno.assesment.R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The flag belongs to the one listener made for this screen, so only the first tap
            // counts; taps during the delay cannot post a second result or finish.
            boolean mIsClick = true;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(mIsClick) {
                    mIsClick = false;
                    // Redraws the list so the check mark appears on the chosen row before the
                    // screen closes.
                    mAdapter.setSelectedCity(mCity[position]);

                    // The 500 ms delay leaves the check mark visible briefly; position is final so
                    // the runnable reads the tapped index.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            // Only the city is returned here; Province adds the province name in
                            // its onActivityResult.
                            intent.putExtra("CITY", mCity[position]);
                            City.this.setResult(RESULT_OK, intent);
                            City.this.finish();
                        }
                    }, 500);
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    /**
     * 인증번호 전송 요청 후 토큰 저장 (미사용)
     */
    private void requestSendAuthNumber() {
        CommonFc.loadingDialogOpen(mContext);

        // Gets the network reply as an InbodyResponseCode in message.obj and closes the loading
        // dialog from above on success and on failure alike.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                CommonFc.loadingDialogClose();
                InbodyResponseCode response = (InbodyResponseCode) message.obj;

                if (response.isSuccess()) {
                    responseSuccess(response);
                } else {
                    Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            private void responseSuccess(InbodyResponseCode response) {
                // The payload is read as a StringBuilder of JSON; getString throws if IsSuccess,
                // Data, ErrorMsg or Token is absent, and the catch then prints the trace and
                // stores no token.
                StringBuilder data = (StringBuilder) response.getData();

                try {
                    JSONObject jobj = new JSONObject(data.toString());

                    String isSuccess = jobj.getString("IsSuccess");
                    String body = jobj.getString("Data");
                    String errorMsg = jobj.getString("ErrorMsg");
                    String token = jobj.getString("Token");

                    // IsSuccess is compared as the text "true", not as a JSON boolean.
                    if ("true".equals(isSuccess)) {
                        NemoPreferManager.setToken(mContext, token);
                    } else {
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ClsMainUrl.sendAuthNumber(mContext, handler, "", "");
    }
}
