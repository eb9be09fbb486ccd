package jalveno.exercise.ui.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jalveno.bodykey.R;

/**
 * The exercise screen: holds SportsMainFragment (and the add-exercise steps it stacks on top)
 * in R.id.main_fragment.
 */
public class SportsMainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_main_activity);
    }

    /** Back to the home screen. */
    public void goHome() {
        finish();
    }
}
