/*
 * Shows a list of provinces taken from a comma-separated string resource. Tapping one opens City
 * for a result, passing the province name and its list index as string extras. When City returns
 * RESULT_OK, this activity adds the chosen province to City's result intent, sets that intent as
 * its own result and closes. Any other result leaves this screen open.
 */
package jalveno.challenge.ui.team;

import com.bravimex.accl.bodykey.ui.province.ProvinceAdapter;

import jalveno.challenge.R;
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

    public static final int REQUEST_CODE = 2432;

    private String[] mProvince;
    private ProvinceAdapter mAdapter;
    private ListView listView;
    /**
     * Last tapped province, remembered so onActivityResult can label City's result with it.
     */
    private String mSelectedProvinece;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_province_province);
        // Must run before initProvince, because initProvince sets the adapter on listView, which
        // this call finds.
        initializeLayout();
        initProvince();

        try {
            // A tracking failure is only logged; the screen still shows.
            sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    private void initProvince() {
        // Entries appear in the order they have in the resource text, so a list position indexes
        // straight into mProvince.
        mProvince = mContext.getString(R.string.bodykey_china_additional_province).split(",");
        mAdapter = new ProvinceAdapter(mProvince);
        listView.setAdapter(mAdapter);
    }

    private void initializeLayout() {
        ((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.bodykey_signup_5);

        ((ImageView) findViewById(R.id.btn_common_ui_header_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, City.class);
                mSelectedProvinece = mProvince[position];
                intent.putExtra("PROVINCE",mSelectedProvinece);
                // The index is sent as a string, not as an int extra.
                intent.putExtra("POSITION",String.valueOf(position));
                mActivity.startActivityForResult(intent,City.REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == City.REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                // Adds PROVINCE to the intent City returned, so the caller gets City's extras plus
                // the province.
                data.putExtra("PROVINCE",mSelectedProvinece);
                setResult(RESULT_OK,data);
                finish();
            }
        }
    }
}
