package jalveno.assesment.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jalveno.assesment.R;
import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.NemoPreferManager;

/**
 * The assessment of a member with an active master code: the member's life-style motivation and
 * the measurement, taken with the band or the scale through AssesmentBaseActivity.
 */
public class AssessmentMainActivity extends AssesmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assessment_main_activity);
        ((TextView) findViewById(R.id.tv_common_ui_header_title)).setText(R.string.assessment_title);
        ((TextView) findViewById(R.id.tvAssessmentMotivation)).setText(BodykeySeaPreferManager.getAssessmentMotivation(this));
        findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnAssessmentMeasure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // as the InBody screens start a test: the scale's name, a stored device type means the band
                DEVICE_NAME = "InBodyH20";
                newInLab = !NemoPreferManager.getInBodyType(AssessmentMainActivity.this).isEmpty();
                SubName = newInLab ? "InBodyBand" : "";
                sendMessage(DEVICE_NAME, "");
            }
        });
    }
}
