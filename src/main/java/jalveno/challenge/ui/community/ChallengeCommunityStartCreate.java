/*
 * Screen for setting up a community challenge under an existing challenge. The user enters a name
 * and a maximum number of members, picks a period, a unit and a ranking rule, and can choose a
 * symbol image. Two text watchers turn the Next button on or off. Next opens a confirm dialog, and
 * confirming calls requestCreateCommunity, which sends the choices as JSON through ClsMainUrl. On
 * success the screen opens ChallengeCommunityStartTeam and finishes. The symbol comes either from
 * a built-in picker (symbolName) or from a cropped photo (bpSymbol). Each path clears the other,
 * so at most one is sent.
 */
package jalveno.challenge.ui.community;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.listener.SelectListItemListener;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.ui.CustomTwobuttonPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.team.ChallengeTeamStartCreateNameSymbol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

public class ChallengeCommunityStartCreate extends BaseActivity {

    private EditText etName;
    private EditText etPax;
    private Button btNext;

    private TextView tvDays1;
    private TextView tvDays2;
    private TextView tvDays3;
    private TextView tvDays4;
    private TextView tvDays5;
    private TextView tvDays6;
    private TextView tvDays7;
    private TextView tvDays8;
    private TextView tvKg;
    private TextView tvPercent;
    private TextView tvBodyFatLoss;
    private TextView tvWeightLoss;
    private TextView tvMuscleGain;

    /**
     * Runs parallel to CHALLENGE_DAYS: the option at index i stands for CHALLENGE_DAYS[i] days.
     * setLayout indexes both arrays with the same i, so they must stay the same length.
     */
    private TextView[] tvArrDays;
    private final int CHALLENGE_DAYS[] = {7, 14, 21, 28, 35, 42, 49, 56};

    private ImageView ivSymbol;
    private Uri				mImageCaptureUri;
    /**
     * Request codes that tag startActivityForResult calls so onActivityResult can tell the
     * returning screens apart.
     */
    private final int	PICK_FROM_CAMERA	= 1001;
    private final int	PICK_FROM_ALBUM		= 1002;
    private final int	PICK_FROM_SYMBOL	= 1003;
    private final int CROP_WIDTH = 200;
    private final int CROP_HEIGHT = 200;
    public static final int REQUEST_CODE = 3434;

    /**
     * Drawable resource id returned by the symbol picker under "IMGID"; 0 means no symbol was
     * chosen.
     */
    private int inImge = 0;
    /**
     * File name of the built-in symbol, sent as TeamSymbol. It is empty when a custom image is
     * used or nothing is chosen.
     */
    private String symbolName = "";
    /**
     * Circle-cropped custom image, sent Base64-encoded as Image. It is null when a built-in symbol
     * is used or nothing is chosen.
     */
    private Bitmap bpSymbol = null;
    /**
     * Holds the picked image URI while the storage permission request is pending, so
     * onRequestPermissionsResult can resume cropping with it.
     */
    private Uri mCropImageUri = null;
    
    /**
     * Challenge passed in by the caller. requestCreateCommunity reads its ChallengeID, so callers
     * must supply the "DATA" extra. Locals named data in onActivityResult and
     * CreateCommunitySuccess hide this field.
     */
    private ChallengeInfoVO data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonFc.log(getClass());
        super.onCreate(savedInstanceState);
        AppTracking.track(mActivity, "社群挑战创建", "页面浏览","挑战赛", "社群挑战赛");
        setContentView(R.layout.challenge_community_start_create);
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
        setTitle();
        setLayout();
        // Tracking errors are swallowed so they cannot stop the screen from opening.
        try {
            sendActivityTrackEvent(getClass().getSimpleName().trim());
        } catch (Exception e) {
            Log.d("", "Exception");
        }
    }

    private void setLayout() {
        ivSymbol = (ImageView) findViewById(R.id.ivSymbol);
        etName = (EditText) findViewById(R.id.etName);
        // The field accepts up to 30 characters, but onClickNext separately accepts only names of
        // 2 to 6 characters.
        etName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // paxValue stays 0 when the member field is empty or not a number, which fails the
                // > 1 test below and turns Next off.
                int paxValue = 0;
                try {
                    paxValue = Integer.parseInt(etPax.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Next is on only when the name is not blank and the member count is 2 to 100. For
                // example, "1" keeps it off and "2" turns it on.
                if(etName.getText().toString().trim().length() > 0 && etPax.getText().toString().trim().length() > 0 && paxValue > 1 && paxValue < 101) {
                    btNext.setEnabled(true);
                } else {
                    btNext.setEnabled(false);
                }
            }
        });
        etPax = (EditText) findViewById(R.id.etPax);
        etPax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("Test", "");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clamps entries above 100 to 100 and moves the cursor to the end, so typing "150"
                // becomes "100". The setText call runs this watcher again with "100", which does
                // not clamp a second time.
                if(!s.toString().isEmpty() && Integer.parseInt(s.toString()) > 100) {
                    etPax.setText(String.valueOf(100));
                    etPax.setSelection(etPax.length());
                }

                // Repeats the name watcher's rule, because a change in either field can flip
                // whether Next is allowed.
                int paxValue = 0;
                try {
                    paxValue = Integer.parseInt(etPax.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if(etName.getText().toString().trim().length() > 0 && etPax.getText().toString().trim().length() > 0
                        && paxValue > 1 && paxValue < 101) {
                    btNext.setEnabled(true);
                } else {
                    btNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        btNext = (Button) findViewById(R.id.btNext);
        // Next starts off until a watcher sees valid input in both fields.
        btNext.setEnabled(false);
        
        tvDays1 = (TextView) findViewById(R.id.tvDays1);
        // The 7-day option is selected by default, so getPeriod has a value even if the user never
        // taps a period.
        tvDays1.setSelected(true);
        tvDays1.setTypeface(null, Typeface.BOLD);
        tvDays2 = (TextView) findViewById(R.id.tvDays2);
        tvDays3 = (TextView) findViewById(R.id.tvDays3);
        tvDays4 = (TextView) findViewById(R.id.tvDays4);
        tvDays5 = (TextView) findViewById(R.id.tvDays5);
        tvDays6 = (TextView) findViewById(R.id.tvDays6);
        tvDays7 = (TextView) findViewById(R.id.tvDays7);
        tvDays8 = (TextView) findViewById(R.id.tvDays8);
        tvArrDays = new TextView[]{tvDays1, tvDays2, tvDays3, tvDays4, tvDays5, tvDays6, tvDays7, tvDays8};
        
        // Each option shows its day count followed by a unit string.
        for (int i = 0; i < tvArrDays.length; i++) {
            tvArrDays[i].setText(CHALLENGE_DAYS[i] + " " + mContext.getString(R.string.bodykey_challenge_create_2));
            tvArrDays[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every option and then selects the tapped one, keeping a single
                    // selection for getPeriod to read.
                    TextView tv = (TextView) findViewById(v.getId());
                    for (int j = 0; j < tvArrDays.length; j++) {
                        tvArrDays[j].setSelected(false);
                        tvArrDays[j].setTypeface(null, Typeface.NORMAL);
                    }
                    tv.setSelected(true);
                    tv.setTypeface(null, Typeface.BOLD);
                }
            });
        }
        
        tvKg = (TextView) findViewById(R.id.tvKg);
        // Kilograms and body fat loss are the default unit and ranking, matching what getUnits and
        // getRankingCriteria return when the user changes nothing.
        tvKg.setSelected(true);
        tvKg.setTypeface(null, Typeface.BOLD);
        tvPercent = (TextView) findViewById(R.id.tvPercent);
        
        tvBodyFatLoss = (TextView) findViewById(R.id.tvBodyFatLoss);
        tvBodyFatLoss.setSelected(true);
        tvBodyFatLoss.setTypeface(null, Typeface.BOLD);
        tvWeightLoss = (TextView) findViewById(R.id.tvWeightLoss);
        tvMuscleGain = (TextView) findViewById(R.id.tvMuscleGain);
    }

    /**
     * Opens the dialog for choosing where the symbol comes from.
     */
    public void onClickSymbol(View v) {
        picturePopup();
    }

    /**
     * Single-choice toggle between the two unit views. v must be tvKg or tvPercent for getUnits to
     * see the choice, and it must be a TextView for the cast.
     */
    public void onClickUnits(View v) {
        tvKg.setSelected(false);
        tvKg.setTypeface(null, Typeface.NORMAL);
        tvPercent.setSelected(false);
        tvPercent.setTypeface(null, Typeface.NORMAL);
        v.setSelected(true);
        ((TextView) v).setTypeface(null, Typeface.BOLD);
    }

    /**
     * Single-choice toggle among the three ranking views. v must be one of them for
     * getRankingCriteria to see the choice.
     */
    public void onClickRanking(View v) {
        tvBodyFatLoss.setSelected(false);
        tvBodyFatLoss.setTypeface(null, Typeface.NORMAL);
        tvWeightLoss.setSelected(false);
        tvWeightLoss.setTypeface(null, Typeface.NORMAL);
        tvMuscleGain.setSelected(false);
        tvMuscleGain.setTypeface(null, Typeface.NORMAL);
        v.setSelected(true);
        ((TextView) v).setTypeface(null, Typeface.BOLD);
    }

    public void onClickNext(View v) {
        String team = etName.getText().toString();
        // Length is checked on the untrimmed text. For example, "ab" passes, while "abcdefg" (7
        // characters) shows the alert and sends nothing.
        if (team == null || team.isEmpty() || team.length() < 2 || team.length() > 6) {
            CustomPopupDialog popjoinment = new CustomPopupDialog(
                    mContext);
            popjoinment.setMessage(getString(R.string.bodykeychallengeapp_challenge_create_team_alert));
            popjoinment.show();
        } else {
            CustomTwobuttonPopupDialog popjoinment = new CustomTwobuttonPopupDialog(
                    mContext);
            // Any item the confirm dialog reports through onSelectItem(int) starts the request;
            // nPos is not looked at.
            popjoinment.mSelectListItemListener = new SelectListItemListener() {
                @Override
                public void onSelectItem(int nPos) {
                    String pax = etPax.getText().toString();
                    // Stops silently when the member field is empty. The watchers normally keep
                    // Next off in that case.
                    if(!Util.isNotNull(pax) || TextUtils.isEmpty(pax)) {
                        return;
                    }
                    requestCreateCommunity();
                }

                @Override
                public void onSelectItem(String strName) {

                }
            };
            popjoinment.show();
            popjoinment.setMessage(mContext.getString(R.string.bodykeychallengeapp_challenge_ui_coummunity_join_confirm));
        }
    }
    
    /**
     * Loads a file, crops it to a 200x200 circle and makes it the custom symbol, clearing any
     * built-in symbol name.
     */
    @Deprecated
    private void setSymbolImage(String filePath) {
        Bitmap bp = BitmapFactory.decodeFile(filePath);
        Bitmap cb = Util.cropCircle(mContext, bp, 200, 200);
        ivSymbol.setImageBitmap(cb);
        bpSymbol = cb;
        symbolName = "";
    }

    /**
     * Returns the day count of the selected option as a string, e.g. "21" when the third option is
     * selected. If several were selected the last one would win, and "0" is returned when none is.
     */
    private String getPeriod() {
        String period = "0";
        for (int i = 0; i < tvArrDays.length; i++) {
            if (tvArrDays[i].isSelected()) {
                period = String.valueOf(CHALLENGE_DAYS[i]);
            }
        }
        return period;
    }

    /**
     * Returns "KG" or "PERCENT" for the selected unit, or an empty string when neither is
     * selected.
     */
    private String getUnits() {
        String active = "";
        if (tvKg.isSelected()) {
            active = "KG";
        } else if (tvPercent.isSelected()) {
            active = "PERCENT";
        }
        return active;
    }

    /**
     * Maps the selected ranking view to the code sent as RankingType, or an empty string when none
     * is selected.
     */
    private String getRankingCriteria() {
        String criteria = "";
        if (tvBodyFatLoss.isSelected()) {
            criteria = "BF_LOSS";
        } else if (tvWeightLoss.isSelected()) {
            criteria = "WT_LOSS";
        } else if (tvMuscleGain.isSelected()) {
            criteria = "MS_GAIN";
        }
        return criteria;
    }

    private void picturePopup() {

        final	Dialog	m_dlg = new Dialog(this);
        m_dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_dlg.setContentView(R.layout.challenge_team_start_create_name_picture_popup);
        // Touching outside does not close the dialog; one of its buttons must be used.
        m_dlg.setCanceledOnTouchOutside(false);

        Button	btnCamera	= (Button)m_dlg.findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dlg.dismiss();
                // Launches the cropper library's image-source chooser. Its result comes back under
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(ChallengeCommunityStartCreate.this);
            }
        });

        Button	btnGallery	= (Button)m_dlg.findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dlg.dismiss();
                // Same chooser as the camera button, so both buttons lead to the same
                // pick-then-crop flow.
                CropImage.startPickImageActivity(ChallengeCommunityStartCreate.this);
            }
        });

        Button	btnSymbol	= (Button)m_dlg.findViewById(R.id.btnSymbol);
        btnSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dlg.dismiss();
                Intent intent = new Intent(mContext, ChallengeTeamStartCreateNameSymbol.class);
                // The picker's result comes back to onActivityResult under PICK_FROM_SYMBOL, with
                // the drawable id in "IMGID".
                startActivityForResult(intent, PICK_FROM_SYMBOL);
            }
        });

        Button btnDelete = (Button) m_dlg.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the default logo and clears both symbol sources, so the request sends
                // an empty TeamSymbol and an empty Image.
                ivSymbol.setImageResource(R.drawable.btn_team_logo_selected);
                symbolName = "";
                bpSymbol = null;
                m_dlg.dismiss();
            }
        });

        Button	btnCancel	= (Button)m_dlg.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dlg.dismiss();
            }
        });
        m_dlg.show();
    }

    @Deprecated
    public void doTakeAlbumAction() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Asks for any image from the media store. The result would come back under
        // PICK_FROM_ALBUM.
        intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    @Deprecated
    public void doTakePhotoAction() {
        Intent nIntent = new Intent("android.media.action.IMAGE_CAPTURE").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String strImgFilePath = "profile_"+String.valueOf(System.currentTimeMillis())+".jpg";

        // The camera is asked to write to a time-stamped file in the root of external storage. The
        // result would come back under PICK_FROM_CAMERA.
        mImageCaptureUri = Uri.fromFile(
                new File(Environment.getExternalStorageDirectory(),strImgFilePath));
        Log.e("mImageCaptureUri", "mImageCaptureUrimImageCaptureUrimImageCaptureUri : "+mImageCaptureUri);
        Intent intent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * Returns the input as is when angle is 0, when in is null, or when memory runs out. Otherwise
     * it returns a new bitmap rotated about its centre and recycles the input. Callers must not
     * use the bitmap they passed in after a successful rotation.
     */
    public Bitmap rotate(Bitmap in, int angle) {
        if(angle != 0 && in != null) {
            Matrix mat = new Matrix();
            mat.setRotate(angle, in.getWidth() / 2f, in.getHeight() / 2f);
            try {
                Bitmap out = Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
                // createBitmap can return the same instance; recycling only a distinct input
                // avoids recycling the result itself.
                if (in != out) {
                    in.recycle();
                    in = out;
                }
            } catch(OutOfMemoryError oom) {
                // no op
            }
        }
        return in;
    }

    // Resolves the file path of an image through the media store.
    private String getImageFile(Uri uri){
        String[] imgs = {MediaStore.Images.Media.DATA};
        if(uri == null){
            // With no URI, it falls back to the whole external image collection. Sorting by newest
            // date_modified makes the first row the most recent image.
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        @SuppressWarnings("deprecation")
        Cursor cursor = getContentResolver().query(uri, imgs, null, null, "date_modified desc");
        // Returns null when the query gives no cursor or no rows.
        if(cursor !=null && cursor.getCount() >=1){
            int colIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(colIdx);
            if(cursor != null) {
                cursor.close();
            }
            return path;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the cropper's permission request is handled here. If permission is granted,
        // cropping resumes with the URI saved in onActivityResult; otherwise the user is told the
        // pick was cancelled.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results, cancellations included, are dropped here before any request code is
        // checked.
        if(resultCode != RESULT_OK)	return;

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The library works out the image URI from either a camera capture or a gallery pick.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // If reading this URI needs storage permission that is not yet granted, the URI is
            // kept and permission is requested; cropping continues in onRequestPermissionsResult.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // no permissions required or already granted, can start crop image activity
                mCropImageUri = imageUri;
                startCropImageActivity(imageUri);
            }
        }

        if(requestCode == PICK_FROM_SYMBOL) {
            // The symbol name is built from the drawable's resource entry name. For example, an
            // entry named symbol_3 would give "symbol_3.png".
            inImge = data.getIntExtra("IMGID", 0);
            if(inImge != 0) {
                ivSymbol.setImageResource(inImge);
                symbolName = getResources().getResourceEntryName(inImge) + ".png";
                OnScreenLog.log(null, symbolName);
            } else {
                symbolName = "";
            }
            // Dropping the custom bitmap means only TeamSymbol is sent. The view is then set to a
            // fixed 252 by 243 pixel layout size.
            bpSymbol = null;
            ivSymbol.getLayoutParams().width = 252;
            ivSymbol.getLayoutParams().height = 243;
            ivSymbol.requestLayout();
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Passes the file path of the cropped image to setImage.
                setImage(result.getUri().getPath());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Locks the crop to a square (1:1) frame.
        startActivityForResult(CropImage.activity(imageUri)
                .setAspectRatio(100, 100)
                .setFixAspectRatio(true)
                .getIntent(this), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Decodes the cropped file and crops it to a 200x200 circle. That unrotated circle becomes the
     * displayed and uploaded symbol. Separately, a rotated copy stored in
     * BodykeyChallengeApp.createNameImage is also written out as a JPEG.
     */
    private void setImage(String imgPath){
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        Bitmap cb = Util.cropCircle(mContext, bitmap, 200, 200);

        try {
            ExifInterface exif = new ExifInterface(imgPath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // The EXIF orientation is read from the cropped file. A copy is rotated because rotate
            // recycles its input, and cb must survive to be shown. If anything here throws, the
            // unrotated cb is stored instead.
            BodykeyChallengeApp.createNameImage = rotate(cb.copy(Bitmap.Config.ARGB_8888, true), exifOrientationToDegrees(exifOrientation));
        }catch(Exception e){
            BodykeyChallengeApp.createNameImage = cb;
        }

        // Writes the shared image at full JPEG quality to createNameImage.jpg in the app's profile
        // image folder. Write errors are only printed.
        File file = new File(BodykeyChallengeApp.getProfileImagePath(), "createNameImage.jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            BodykeyChallengeApp.createNameImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ivSymbol.setImageBitmap(cb);
        bpSymbol = cb;
        // Choosing a custom image clears any built-in symbol name, so only Image is sent.
        symbolName = "";
    }

    /**
     * Compresses at full JPEG quality. bitmap must not be null.
     */
    public byte[] bitmapToByteArray( Bitmap bitmap ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
        byte[] byteArray = stream.toByteArray() ;
        return byteArray ;
    }

    @SuppressLint("HandlerLeak")
    private void requestCreateCommunity() {

        // The loading dialog opened here is closed in the response handler.
        CommonFc.loadingDialogOpen(mContext);
        JSONObject jsonData = new JSONObject();

        String b64Encoded = "";
        if(bpSymbol != null) {
            byte[] b = bitmapToByteArray(bpSymbol);
            // Base64.DEFAULT breaks its output into lines, so the newlines are stripped to send
            // one continuous string in the JSON.
            b64Encoded = Base64.encodeToString(b, Base64.DEFAULT);
            b64Encoded = b64Encoded.replaceAll("\n","");
        }

        try {
            String CommunityName = etName.getText().toString().trim();
            String Period = "" + getPeriod();
            String Pax = etPax.getText().toString().trim();
            String Unit = getUnits();
            String RankingType = getRankingCriteria();

            // putOpt leaves out a key whose value is null. Any exception while building is only
            // printed, and the request is still sent with whatever keys were added.
            jsonData.putOpt("ChallengeID", data.getChallengeID());
            jsonData.putOpt("CommunityName", CommunityName);
            jsonData.putOpt("Period", Period);
            jsonData.putOpt("PAX_MAX", Pax);
            jsonData.putOpt("Unit", Unit);
            jsonData.putOpt("RankingType", RankingType);
            jsonData.putOpt("TeamSymbol", symbolName);
            jsonData.putOpt("Image", b64Encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Handler is created on the thread that calls this method, so handleMessage runs there
        // too; it closes the dialog and shows toasts. msg.obj must be an InbodyResponseCode.
        ClsMainUrl.CreateCommunity(mContext, new Handler() {
                    @Override
                    public void handleMessage(final Message msg) {
                                CommonFc.loadingDialogClose();
                                InbodyResponseCode obj = (InbodyResponseCode) msg.obj;
                                // This only reports that the call went through.
                                // CreateCommunitySuccess still checks IsSuccess in the body.
                                if (obj.isSuccess()) {
                                	CreateCommunitySuccess(obj);
                                } else {
                                	Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();;
                                }
                    }
                },
                jsonData);
    }

    private void CreateCommunitySuccess(InbodyResponseCode obj) {

        // The response body arrives as a StringBuilder holding JSON with IsSuccess, Data and
        // ErrorMsg.
        final StringBuilder body = (StringBuilder) obj.getData();

        try {
            JSONObject jsonBody = new JSONObject(body.toString());
            // getString turns a JSON boolean into text, so both true and "true" match the check
            // below.
            String isSuccess = jsonBody.getString("IsSuccess");
            String data = jsonBody.getString("Data");
            String msg = jsonBody.optString("ErrorMsg");
            if ("true".equals(isSuccess)) {

            	// RESULT_OK is set before leaving, so the caller sees success. Data is parsed by
            	// Gson into the new challenge, which is passed to the team screen as "DATA".
            	setResult(RESULT_OK);
            	ChallengeInfoVO item = new Gson().fromJson(data, ChallengeInfoVO.class);
                Intent intent = new Intent(ChallengeCommunityStartCreate.this, ChallengeCommunityStartTeam.class);
                intent.putExtra("DATA", item);
                startActivity(intent);
                
                setResult(RESULT_OK);
                finish();

            } else{
                // Shows the server's error message. Parse errors are only printed, leaving the
                // user on this screen.
                CommonErrorCode.errorPopup(mContext, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the EXIF orientation values 6, 3 and 8 to 90, 180 and 270 degrees. Every other value,
     * including normal and mirrored orientations, gives 0, so setImage does not rotate those
     * images.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        final int ROTATE_90 = 6;
        final int ROTATE_180 = 3;
        final int ROTATE_270 = 8;
        if (exifOrientation == ROTATE_90) {
            return 90;
        } else if (exifOrientation == ROTATE_180) {
            return 180;
        } else if (exifOrientation == ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
