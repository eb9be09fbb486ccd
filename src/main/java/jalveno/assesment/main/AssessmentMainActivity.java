package jalveno.assesment.main;

import android.app.Activity;
import android.os.Bundle;

import jalveno.assesment.R;

public class AssessmentMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_easy_tutorial_step);
    }
}
