/*
 * Shows the cities of one province as a tappable list and returns the tapped name to the caller as
 * the "CITY" extra with RESULT_OK. The title comes from the "PROVINCE" extra, and the city names
 * come from a comma-separated string resource chosen by the "POSITION" extra. initializeLayout
 * must run before initialize, because initialize fills the views that initializeLayout looks up. A
 * tap marks the row through CityAdapter, then the screen finishes after a short delay.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.R;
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
    //region field
    public final static int REQUEST_CODE = 2223;
    private TextView titleTv;
    private ListView listView;

    private CityAdapter mAdapter;
    /**
     * City names split from the resource string. It stays null when no resource matches, and the
     * click handler indexes it by list position.
     */
    private String[] mCity;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_province_city);

        initializeLayout();
        initialize();
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch(Exception e) {
            Log.d("", "Exception");
        }
    }

    //region 초기정보구성

    private void initialize() {
        String title = getIntent().getStringExtra("PROVINCE");
        titleTv.setText(title);

        // Builds the resource name from the extra; for example, POSITION "3" gives
        // bodykey_china_additional_city_3. A missing extra appends the text "null".
        String key = "bodykey_china_additional_city_" + getIntent().getStringExtra("POSITION");
        int id = getResources().getIdentifier(key, "string", getPackageName());
        // getIdentifier returns 0 when no string resource has that name. In that case no adapter
        // is set and the list stays empty, so no row can be tapped while mCity is null.
        if (id != 0) {
            // Splits on commas only, so "A,B,C" gives three names. Spaces around names are kept,
            // and trailing empty entries are dropped by String.split.
            mCity = mContext.getString(id).split(",");
            mAdapter = new CityAdapter(mCity);
            listView.setAdapter(mAdapter);
        }

    }

    //endregion

    //region 초기 Layout

    private void initializeLayout() {
        titleTv = (TextView)findViewById(R.id.tv_common_ui_header_title);

        ImageView backIv = (ImageView)findViewById(R.id.btn_common_ui_header_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // One-shot guard kept in the listener. After the first tap it stays false, so further
            // taps during the delay cannot post a second result or finish twice.
            boolean mIsClick = true;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (mIsClick) {
                    mIsClick = false;
                    mAdapter.setSelectedCity(mCity[position]);
                    // Delays the result by 500 ms so the check mark drawn by setSelectedCity is
                    // visible before the screen closes. position is final so the runnable can read
                    // it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("CITY", mCity[position]);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 500);
                }
            }
        });
    }

    //endregion

    //region SEND THE AUTHENTICATION CODE TO PHONE NUMBER

    @SuppressLint("HandlerLeak")
    private void requestSendAuthNumber() {
        CommonFc.loadingDialogOpen(mContext);

        ClsMainUrl.sendAuthNumber(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CommonFc.loadingDialogClose();

                InbodyResponseCode responseCode = (InbodyResponseCode) msg.obj;

                if (responseCode.isSuccess()) {
                    /**
                     * SUCCESS
                     */
                    responseSuccess(responseCode);
                } else {
                    /**
                     * FAIL
                     */
                    Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }

            }

            private void responseSuccess(InbodyResponseCode responseCode) {
                StringBuilder sb = (StringBuilder) responseCode.getData();
                try {
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    String isSuccess = jsonObject.getString("IsSuccess");
                    jsonObject.getString("Data");
                    String errorMsg = jsonObject.getString("ErrorMsg");
                    String token = jsonObject.getString("Token");

                    if ("true".equals(isSuccess)) {
                        /**
                         * SUCCESS
                         */
                        NemoPreferManager.setToken(mContext, token);

                    } else {
                        /**
                         * FAIL
                         */
                        CommonErrorCode.errorPopup(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "", "");
    }

    //endregion
}
