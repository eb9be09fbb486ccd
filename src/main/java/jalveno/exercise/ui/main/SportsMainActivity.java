package jalveno.exercise.ui.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jalveno.base.BodykeyBaseActivity;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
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
        if (savedInstanceState == null) {
            Intent in = getIntent();
            String today = in.getStringExtra("today");
            Bundle args = arguments(in.getStringExtra("newFlag"), in.getStringExtra("returnSN"), in.getStringExtra("retunKcal"),
                    today == null ? CommonFc.endDateDot() : today, in.getStringExtra("FROM"));
            args.putBoolean("ConnectInLab", in.getBooleanExtra("ConnectInLab", false));
            args.putString("savedSportsCount", in.getStringExtra("savedSportsCount"));
            SportsMainFragment fragment = new SportsMainFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, fragment).commit();
        }
    }

    /** The main page's arguments; the walk goal ("target") is the member's. */
    private Bundle arguments(String newFlag, String returnSN, String retunKcal, String today, String from) {
        Bundle args = new Bundle();
        args.putString("newFlag", newFlag);
        args.putString("returnSN", returnSN);
        args.putString("retunKcal", retunKcal);
        args.putString("today", today);
        args.putString("FROM", from);
        args.putInt("target", Util.strToInt(NemoPreferManager.getWalkGoal(this)));
        return args;
    }

    private SportsMainFragment mainFragment() {
        android.support.v4.app.Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        return f instanceof SportsMainFragment ? (SportsMainFragment) f : null;
    }

    /** The band's day totals just synced: shown on the main page. */
    @Override
    public void callWalkUpdate(Bundle data) {
        SportsMainFragment fragment = mainFragment();
        if (fragment != null) fragment.walkUpdate(data);
    }

    /** The band's sync is over: the main page's chart is fetched again. */
    @Override
    public void callChartData() {
        SportsMainFragment fragment = mainFragment();
        if (fragment != null) fragment.callChartData(0);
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
        Bundle args = arguments(newFlag, returnSN, retunKcal, today, from);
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
