/*
 * Hosts the food-logging screens. onCreate reads the launch intent's extras into one argument
 * Bundle and puts the main food fragment, a list fragment or the first add-step fragment into
 * R.id.main_fragment, depending on the FROM extra. Child fragments register themselves through the
 * setting* methods, so onBackPressed can send the back key to the right fragment's
 * backPressControl, chosen by the breadcrumb title id of the top back-stack entry. goMain and
 * goHome clear the back stack and then either relaunch this activity with new extras or finish it.
 * goCamera starts the system camera with an output file in shared picture storage.
 */
package jalveno.nutrition.main;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.utils.ClsLog;
import jalveno.bodykey.R;
import jalveno.nutrition.ui.foodadd.FoodAddListFragment;
import jalveno.nutrition.ui.foodadd.FoodAddSimpleFragment;
import jalveno.nutrition.ui.foodadd.FoodAddStep1Fragment;
import jalveno.nutrition.ui.foodadd.FoodAddStep2Fragment;
import jalveno.nutrition.ui.foodadd.FoodAddStep3Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FoodMainActivity extends FragmentActivity {
    private static final int TAKE_PICTURE = 0;
    public FoodMainFragment foodMainFragment;
    /**
     * Request code passed to startActivityForResult in goCamera and matched in onActivityResult to
     * recognise the camera's result.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_FILE_URI = 100;
    /**
     * Type selectors for getOutputMediaFile: 1 gives a .jpg name, 2 gives a .mp4 name, and any
     * other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private Uri mPhotoUri;
    /**
     * Output location handed to the camera in goCamera; it is null when the picture directory
     * could not be created.
     */
    private Uri fileUri;
    final String TAG = FoodMainActivity.class.getSimpleName();
    public FoodAddStep1Fragment foodAddStep1Fragment;
    public FoodAddListFragment foodAddListFragment;
    public FoodAddSimpleFragment foodAddSimpleFragment;
    public FoodAddStep2Fragment foodAddStep2Fragment;
    public FoodAddStep3Fragment foodAddStep3Fragment;
    /**
     * Static handle to the running instance, set in onCreate. onDestroy clears it only while it
     * still points at that instance, so an older instance being torn down cannot wipe a newer one.
     */
    public static Activity mActivity;
    /**
     * Date string sent to fragments as "today". On the recommended-food path it is parsed with the
     * yyyy.MM.dd pattern. changeDate replaces it later.
     */
    private String today;
    private String newFoodType;
    private String newFlag;
    boolean m_bQuickMenu;

    /**
     * Meal time from the "strMealTime" extra, replaced by "FOOD_TIME" whenever FROM is non-empty.
     * When it is non-empty, goMain finishes the activity instead of relaunching it.
     */
    private String m_strMealTime;
    /**
     * Starts empty, but checkAttendFood overwrites it with the FROM extra, which may be null. Only
     * "RECOMMENDED_FOOD" selects the alternative start fragments in onCreate.
     */
    String mFrom = "";


    /**
     * Plays the closing animation pair after finishing, so exits through goHome get the same
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Any touch-down while the step-1 fragment's ini_foodname field has focus hides the soft
     * keyboard and clears that focus. The event is still passed to super, so the tap itself is not
     * consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN && this.foodMainFragment.foodAddStep1Fragment != null) {
            if (this.foodMainFragment.foodAddStep1Fragment.ini_foodname.isFocused()) {
                // A failure to hide the keyboard only prints a stack trace, and the focus is
                // cleared anyway.
                try {
                    imm.hideSoftInputFromWindow(this.foodMainFragment.foodAddStep1Fragment.ini_foodname.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.foodMainFragment.foodAddStep1Fragment.ini_foodname.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Hides the keyboard and drops the field's focus before pausing, the same way a touch-down
     * does.
     */
    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.foodMainFragment.foodAddStep1Fragment != null && this.foodMainFragment.foodAddStep1Fragment.ini_foodname.isFocused()) {
            imm.hideSoftInputFromWindow(this.foodMainFragment.foodAddStep1Fragment.ini_foodname.getWindowToken(), 0);
            this.foodMainFragment.foodAddStep1Fragment.ini_foodname.clearFocus();
        }
        super.onPause();
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop on. The color takes effect only with
        // system-bar backgrounds drawn and translucent status cleared, which is why both flags are
        // set first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
        // The opening animation plays unless the extra is exactly "0". goMain sends "0" so that
        // its relaunch has no visible transition.
        if (!"0".equals(getIntent().getStringExtra("overridePendingTranslation"))) {
            overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
        }
        setContentView(R.layout.food_main);
        mActivity = this;
        Intent intentFm = getIntent();
        today = intentFm.getStringExtra("today");
        newFoodType = intentFm.getStringExtra("newFoodType");
        boolean connectCamera = intentFm.getBooleanExtra("ConnectCamera", false);
        m_strMealTime = getIntent().getStringExtra("strMealTime");
        m_bQuickMenu = getIntent().getBooleanExtra("bQuickMenu", false);
        // Stays -1 when the caller sent no calorie value.
        int nFoodKcal = getIntent().getIntExtra("nFoodKcal", -1);

        foodMainFragment = new FoodMainFragment();
        // Must run before the Bundle is built, because it sets mFrom and may replace
        // m_strMealTime, and both are copied into arg below.
        checkAttendFood();

        Bundle arg = new Bundle();
        arg.putString("today", today);
        arg.putString("newFoodType", newFoodType);
        arg.putBoolean("ConnectCamera", connectCamera);
        arg.putString("strMealTime", m_strMealTime);
        arg.putString("FROM", mFrom);
        arg.putBoolean("bQuickMenu", m_bQuickMenu);
        arg.putInt("nFoodKcal", nFoodKcal);
        arg.putString("savedFoodCount", intentFm.getStringExtra("savedFoodCount"));
        arg.putString("mealTime", intentFm.getStringExtra("mealTime"));

        // Recommended-food launches go to the list fragment when EXIST_FOOD is true and to add
        // step 1 otherwise. Every other launch shows the main fragment.
        if ("RECOMMENDED_FOOD".equals(mFrom)) {
            boolean bExistFood = intentFm.getBooleanExtra("EXIST_FOOD", false);
            if (bExistFood) {
                foodAddListFragment = new FoodAddListFragment();

                String sDate = today;
                Date date = null;
                Calendar myCalendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                // If parsing throws ParseException, the calendar keeps the current time, so Year,
                // Month and Day fall back to now.
                try {
                    date = sdf.parse(sDate);
                    myCalendar.setTime(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                arg.putString("Year", myCalendar.get(Calendar.YEAR) + "");
                // Calendar.MONTH is zero-based, so 1 is added, and %02d pads single digits; a
                // month index of 2 becomes "03".
                arg.putString("Month", String.format("%02d", myCalendar.get(Calendar.MONTH) + 1));
                arg.putString("Day", String.format("%02d", myCalendar.get(Calendar.DAY_OF_MONTH)));
                arg.putString("foodType", m_strMealTime);
                arg.putString("strMealTime", m_strMealTime);
                arg.putBoolean("bQuickMenu", m_bQuickMenu);

                this.foodAddListFragment.setArguments(arg);
                // Breadcrumb title 1 is the tag that onBackPressed reads from the top back-stack
                // entry, and tag 1 means a plain pop.
                getSupportFragmentManager()
                        .beginTransaction()
                        .setBreadCrumbTitle(1)
                        .replace(R.id.main_fragment,
                                this.foodAddListFragment).commit();
            } else {
                arg.putString("foodType", m_strMealTime);
                foodAddStep1Fragment = new FoodAddStep1Fragment();
                foodAddStep1Fragment.setArguments(arg);
                getSupportFragmentManager()
                        .beginTransaction()
                        .setBreadCrumbTitle(1)
                        .replace(R.id.main_fragment,
                                foodAddStep1Fragment).commit();
            }
        } else {
            foodMainFragment.setArguments(arg);
            getSupportFragmentManager()
                    .beginTransaction()
                    .setBreadCrumbTitle(1)
                    .replace(R.id.main_fragment,
                            foodMainFragment).commit();
        }

        // A failure in activity tracking is logged and swallowed so onCreate still completes.
        try {
            ClsLog.sendActivityTrackEvent(this.getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    /**
     * Reads FROM. A non-empty value also switches the meal time source to the FOOD_TIME extra,
     * even when that extra is absent and so yields null.
     */
    private void checkAttendFood () {
        mFrom = getIntent().getStringExtra("FROM");
        if (mFrom != null && !mFrom.isEmpty()) {
            m_strMealTime = getIntent().getStringExtra("FOOD_TIME");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * With a meal time set, this only calls goHome. Otherwise it clears the back stack and
     * relaunches this activity with the given values. FROM is not forwarded, so the relaunched
     * instance shows the main fragment.
     */
    public void goMain(String newFoodType, String today, String savedFoodCount, String mealTime) {


        int cnt = getSupportFragmentManager().getBackStackEntryCount();
        if (this.m_strMealTime != null && !this.m_strMealTime.isEmpty()) {
            goHome();
            return;
        }
        // The count is read once before the loop. popBackStack with an id is queued, not run
        // immediately, so each index reads the stack as it was before any pop.
        for (int i = 0; i < cnt; i++) {
            int id = getSupportFragmentManager()
                    .getBackStackEntryAt(i).getId();
            getSupportFragmentManager().popBackStack(id,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        Intent intent = new Intent(this, FoodMainActivity.class);
        intent.putExtra("today", today);
        intent.putExtra("newFoodType", newFoodType);
        intent.putExtra("overridePendingTranslation", "0");
        intent.putExtra("savedFoodCount", savedFoodCount);
        intent.putExtra("mealTime", mealTime);

        // CLEAR_TOP returns the task to this activity instead of stacking another copy above it.
        // The zero transition below keeps the switch without animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Only changes the field. Argument Bundles already handed to fragments keep the old date.
     */
    public void changeDate(String today){
        this.today = today;
    }

    /**
     * Clears every back-stack entry the same way goMain does, then finishes, which plays the
     * closing animation.
     */
    public void goHome() {
        int cnt = getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < cnt; i++) {
            int id = getSupportFragmentManager()
                    .getBackStackEntryAt(i).getId();
            getSupportFragmentManager().popBackStack(id,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        finish();
    }

    /**
     * Needs foodAddStep1Fragment to have been set, either by onCreate or through
     * settingAddFragment.
     */
    public void showListAddStep1Fragment(){
        this.foodAddStep1Fragment.showList();
    }

    /**
     * Registration hooks called by child fragments so that back handling can reach them. Each one
     * casts, so passing a fragment of another type throws ClassCastException.
     */
    public void settingAddFragment(Fragment fragment){
        this.foodAddStep1Fragment = (FoodAddStep1Fragment)fragment;
    }
    public void settingAddStep2Fragment(Fragment fragment){
        this.foodAddStep2Fragment = (FoodAddStep2Fragment)fragment;
    }
    public void settingAddStep3Fragment(Fragment fragment){
        this.foodAddStep3Fragment = (FoodAddStep3Fragment)fragment;
    }
    public void settingAddListFragment(Fragment fragment){
        this.foodAddListFragment = (FoodAddListFragment)fragment;
    }
    public void settingAddSimpleFragment(Fragment fragment){
        this.foodAddSimpleFragment = (FoodAddSimpleFragment)fragment;
    }

    /**
     * Hides the keyboard for whatever view has focus, then routes by tag. An empty back stack
     * leaves the screen through goHome.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // 스택에서 프래그먼트 개수 valuie
        int cnt = getSupportFragmentManager().getBackStackEntryCount();
        if (cnt > 0) {
            // the top back stack entry is identified by its breadcrumb title id
            int id = getSupportFragmentManager().getBackStackEntryAt(cnt - 1).getBreadCrumbTitleRes();

            // Each tag names the fragment on top. Tags 10, 13 and 15 fall back to a plain pop when
            // their fragment reference is unset. Tags 11 and 20 assume the fragment was registered
            // through settingAddFragment or settingAddSimpleFragment.
            switch (id) {
                case 1:
                    getSupportFragmentManager().popBackStack();// 프레그먼트 제거
                    break;
                case 10:
                    if (this.foodAddListFragment != null) {
                        this.foodAddListFragment.backPressControl();
                    }else{
                        getSupportFragmentManager().popBackStack();
                    }
                    break;
                case 11:
                    foodAddStep1Fragment.backPressControl();
                    break;
                case 12:
                    getSupportFragmentManager().popBackStack();
                    break;
                case 13:
                    if (this.foodAddStep2Fragment != null) {
                        this.foodAddStep2Fragment.backPressControl();
                    }else{
                        getSupportFragmentManager().popBackStack();
                    }
                    break;
                // When step 3 is registered it handles back first, and the list fragment then
                // shows its list again. Without step 3, the list fragment or a plain pop takes
                // over.
                case 15:
                    if (this.foodAddStep3Fragment != null) {
                        this.foodAddStep3Fragment.backPressControl();
                        if (this.foodAddListFragment != null) {
                            this.foodAddListFragment.showList();
                        }
                    } else if (this.foodAddListFragment != null) {
                        this.foodAddListFragment.backPressControl();
                    } else {
                        getSupportFragmentManager().popBackStack();
                    }
                    break;
                case 20:
                    this.foodAddSimpleFragment.backPressControl();
                    break;
                // Any tag not listed ignores the back key.
                default:

                    break;

            }
        } else {
            goHome();
        }
    }

    /**
     * Does nothing, so a view wired to it absorbs the click without taking any action.
     */
    public void clickBlock(View view){

    }


    /**
     * View overload so a layout onClick attribute can start the camera.
     */
    public void goCamera(View view){
        goCamera();
    }

    public void goCamera(){
        // Asks for a square 300 by 300 result through the aspect and output extras, alongside
        // EXTRA_OUTPUT, which names the target file.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("aspectX",1);
        cameraIntent.putExtra("aspectY",1);
        cameraIntent.putExtra("outputX",300);
        cameraIntent.putExtra("outputY",300);
        cameraIntent.putExtra("return-mChllengeInfo",false);
        cameraIntent.putExtra("scale",true);

        // May be null when directory creation fails, in which case EXTRA_OUTPUT carries null.
        fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // start the image capture Intent
        startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_FILE_URI);
    }

    private static Uri getOutputMediaFileUri(int type){
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }
    /**
     * Builds, but does not create, a file in a fixed subfolder of the public Pictures directory,
     * and creates the folder if it is missing. Names are stamped to the second, as in
     * IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second return the same path.
     */
    private static File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "InBody");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("InBody", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Only the camera request code is handled. CommonFc.SetResources runs after every result,
     * including cancelled and unrelated ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // if the result is capturing Image
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_FILE_URI) {
            if (resultCode == RESULT_OK) {
                // mark that a new photo was taken
                NemoPreferManager.setNewPhoto(this, "Y");
                // When an output file was supplied, the returned intent may be null. The toast
                // therefore appears only when data exists, and reports whether it carries a Uri.
                if(data != null)
                {
                    if (data.getData() == null){
                        Toast.makeText(this, "fileUri is NULL", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Image saved to:\n" + data.getData(), Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
        CommonFc.SetResources(this);
    }

    /**
     * Hides the keyboard when the activity stops. When nothing has focus, a new View stands in, so
     * hideSoftInputFromWindow always gets a view to read a token from.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Activity가 사라질때 keyboard 감추기
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) view = new View(this);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Clears the static handle only if it still refers to this instance, because a newer instance
     * may already have replaced it.
     */
    @Override
    protected void onDestroy() {
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }


}
