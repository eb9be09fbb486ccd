package jalveno.exercise.ui.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.common.NemoPreferManager;
import jalveno.bodykey.R;

/**
 * The exercise screen: holds SportsMainFragment (and the add-exercise steps it stacks on top)
 * in R.id.main_fragment.
 */
public class SportsMainActivity extends BodykeyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sports_main_activity);
    }

    /** Back to the home screen. */
    public void goHome() {
        finish();
    }

    /**
     * Shows the exercise main page for a day ("yyyy.MM.dd"), dropping the add-exercise steps;
     * newFlag "new" with the SN and kcal of an exercise just added.
     */
    public void goMain(String newFlag, String returnSN, String retunKcal, String today, String from) {
        Bundle args = new Bundle();
        args.putString("newFlag", newFlag);
        args.putString("returnSN", returnSN);
        args.putString("retunKcal", retunKcal);
        args.putString("today", today);
        args.putString("FROM", from);
        SportsMainFragment fragment = new SportsMainFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commit();
    }

    /** The band and scale settings. */
    public void goSettingsEquip() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), "com.bravimex.accl.bodykey.ui.inbodyband.settings.SettingsEquipmentMainActivity"));
        startActivity(intent);
    }

    /** Syncs the watch or the band, as the dashboard's connect button does. */
    public void ConnectInLab() {
        newInLab = true;
        if ("InBodyWatch".equals(NemoPreferManager.getInBodyType(this))) {
            SubName = "InBodyWatch";
            CheckInBodyWatch();
        } else {
            DEVICE_NAME = "InBodyBand";
            SubName = "InBodyBand";
            sendMessage("Step", "");
        }
    }
}
