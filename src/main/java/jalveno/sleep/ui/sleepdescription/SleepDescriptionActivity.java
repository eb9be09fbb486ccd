/*
 * Shows a fixed description layout, and its header back button closes the screen.
 */
package jalveno.sleep.ui.sleepdescription;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import jalveno.bodykey.R;

/** What the sleep stages of the sleep screen mean. */
public class SleepDescriptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_description_activity);
        // Pressing the back button calls finish(), the same as the system back key, so nothing is
        // saved or returned.
        findViewById(R.id.btn_common_ui_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
