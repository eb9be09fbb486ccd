/*
 * Shows a meal alarm prompt whose title names the meal given by the nRequestCode extra, then acts
 * on the chosen option when OK is pressed. onClick tracks the choice only through the selected
 * state of btnInputFood and btnAfter10Min, and selectBtn keeps at most one of them selected. OK
 * either restarts at SignIn with the request code, opens the camera with a file under the public
 * Pictures/InBody folder, or reschedules through AlarmSetManager and closes. Any activity result
 * closes this screen, and a successful capture first flags a new photo in preferences.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.challenge.base.activity.BaseSetTitle;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bravimex.accl.bodykey.alarm.AlarmSetManager;
import com.bravimex.accl.bodykey.ui.signin.SignIn;
import com.bravimex.accl.bodykey2019.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Meal alarm prompt. The user picks taking a photo, entering food now or being reminded in 10
 * minutes, and the pick takes effect only on OK.
 */
public class AlarmFoodActivity extends Activity {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * onActivityResult matches this code to recognise the camera capture started in goCamera.
     */
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_FILE_URI = 200;
    TextView tvTitle;
    /**
     * Meal alarm code from the launching intent, or -1 when the extra is absent. It picks the
     * title and is passed on to SignIn or AlarmSetManager.
     */
    private int m_nRequestCode = -1;
    private TextView btnInputFood;
    private TextView btnAfter10Min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFc.SetResources(this);
        setContentView(R.layout.alarm_food_activity);
        BaseSetTitle.setTitle(this);

        btnInputFood = (TextView) findViewById(R.id.btnInputFood);
        // Entering food is the default choice, so pressing OK without touching any option opens
        // SignIn.
        btnInputFood.setSelected(true);
        btnAfter10Min = (TextView) findViewById(R.id.btnAfter10Min);

        // tvTitle is looked up here so that it is set before the title text is applied below.
        initialize();

        String strTitle = "";
        m_nRequestCode = getIntent().getIntExtra("nRequestCode", -1);
        String alarmTitle = getString(jalveno.base.R.string.foodAlarmMainTitle);
        // Each branch fills the #MEAL_TIME# placeholder in the shared title string with a meal
        // name. Any code other than 11 to 13, including -1 from a missing extra, falls to
        // settingsAlarmS.
        switch (m_nRequestCode) {
            case 11: { // breakfast
                strTitle = alarmTitle.replace("#MEAL_TIME#", getString(jalveno.base.R.string.settingsAlarmB));
                break;
            }
            case 12: { // lunch
                strTitle = alarmTitle.replace("#MEAL_TIME#", getString(jalveno.base.R.string.settingsAlarmL));
                break;
            }
            case 13: { // dinner
                strTitle = alarmTitle.replace("#MEAL_TIME#", getString(jalveno.base.R.string.settingsAlarmD));
                break;
            }
            default: {
                strTitle = alarmTitle.replace("#MEAL_TIME#", getString(jalveno.base.R.string.settingsAlarmS));
                break;
            }
        }

        tvTitle.setText(strTitle);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initialize() {
        tvTitle = (TextView) findViewById(jalveno.assesment.R.id.tvTitle);
    }

    @Override
    public void finish() {
        super.finish();

        // The closing animation runs after super.finish on every exit, including the ones from
        // onClick and onActivityResult.
        overridePendingTransition(jalveno.base.R.anim.end_enter, jalveno.base.R.anim.end_exit);
    }

    /**
     * The option buttons only change selection, and nothing takes effect until btnOk reads that
     * selection.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == jalveno.bodykey.R.id.btnClose) {
            finish();
        } else if (id == jalveno.assesment.R.id.btnCamera) {
            selectBtn(v);
        } else if (id == R.id.btnInputFood) {
            selectBtn(v);
        } else if (id == R.id.btnAfter10Min) {
            selectBtn(v);
        } else if (id == jalveno.bodykey.R.id.btnOk) {
            if (btnInputFood.isSelected()) { // btnInputFood select
                Intent intent = new Intent(this, SignIn.class);
                intent.putExtra("nRequestCode", m_nRequestCode);
                // NEW_TASK with CLEAR_TASK starts SignIn in a fresh task that holds the meal code.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();


            } else if (!btnAfter10Min.isSelected()) { // btnCamera select
                goCamera();
            } else { // btnAfter10Min select
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(8);
                // Notification 8 is dismissed first. The same meal code is then scheduled again
                // with 10, matching the ten-minute reminder offered on screen.
                AlarmSetManager.SetTimer(this, m_nRequestCode, 10);
                finish();
            }
        }
    }

    /**
     * Clears both options before selecting the clicked view. If that view is btnCamera, neither
     * option stays selected, and OK then opens the camera.
     */
    private void selectBtn(View view) {
        btnInputFood.setSelected(false);
        btnAfter10Min.setSelected(false);
        view.setSelected(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful capture for this screen's request sets the new-photo flag. A cancelled
        // capture or any other result still reaches finish below.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_FILE_URI && resultCode == RESULT_OK) {

            NemoPreferManager.setNewPhoto(this, "Y");

        }

        CommonFc.SetResources(this);
        finish();
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Dismisses notification 8 and asks a camera app to write its image to a timestamped file,
     * with square 300 by 300 crop-style extras added to the intent.
     */
    public void goCamera() {

        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(8);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("aspectX", 1);

        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-mChllengeInfo", false);
        intent.putExtra("scale", true);

        // If the Pictures/InBody folder cannot be created, this URI is null and the intent carries
        // a null output extra.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri(MEDIA_TYPE_IMAGE));

        startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_FILE_URI);

    }

    private static Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Builds the file path without creating the file, naming it from the current second, as in
     * IMG_yyyyMMdd_HHmmss.jpg, so two calls within one second give the same name. Returns null for
     * an unknown type or when the folder cannot be made.
     */
    private static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "InBody");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("InBody", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

}
