/*
 * Lists the provinces and, on a tap, opens City with the province name and its list index. When
 * City returns RESULT_OK, the chosen province is added to City's intent, which goes back to this
 * screen's caller as its own RESULT_OK result. The caller therefore receives both "CITY" and
 * "PROVINCE". A cancelled City sets no result here and leaves this list open.
 */
package com.bravimex.accl.bodykey.ui.province;

import jalveno.bodykey.R;
import jalveno.challenge.base.activity.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class Province extends BaseActivity {
    private ListView listView;
    private ProvinceAdapter mAdapter;
    private String mSelectedProvinece;
    private String[] mProvince;
    /**
     * The caller of this screen uses this code to recognise its result.
     */
    public static final int REQUEST_CODE = 2432;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_province_province);
        initializeLayout();

        initProvince();

        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    /**
     * 초기화
     */
    private void initProvince() {
        // Each comma-separated entry becomes one row; its index is what City uses to find that
        // province's city resource.
        mProvince = mContext.getString(jalveno.base.R.string.bodykey_china_additional_province).split(",");
        mAdapter = new ProvinceAdapter(mProvince);
        listView.setAdapter(mAdapter);
    }

    /**
     * 레이아웃 초기화
     */
    private void initializeLayout() {
        TextView titleTv = (TextView) findViewById(jalveno.base.R.id.tv_common_ui_header_title);
        titleTv.setText(jalveno.base.R.string.bodykey_signup_5);
        ImageView homeBtn = (ImageView) findViewById(jalveno.base.R.id.btn_common_ui_header_back);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(jalveno.assesment.R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(mContext, City.class);

                // Kept in a field because City's result carries only the city; onActivityResult
                // reads it back.
                mSelectedProvinece = mProvince[position];
                intent.putExtra("PROVINCE", mSelectedProvinece);
                // Sent as text, so index 0 makes City look up bodykey_china_additional_city_0.
                intent.putExtra("POSITION", String.valueOf(position));
                mActivity.startActivityForResult(intent, City.REQUEST_CODE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == City.REQUEST_CODE) {
            // Backing out of City gives RESULT_CANCELED, so nothing is returned and another
            // province can be chosen.
            if(resultCode == RESULT_OK) {
                // Reuses City's intent so its "CITY" extra travels with "PROVINCE" to the caller.
                data.putExtra("PROVINCE", mSelectedProvinece);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
