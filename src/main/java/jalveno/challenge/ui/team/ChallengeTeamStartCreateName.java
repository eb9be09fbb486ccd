/*
 * Runs the screen where a user names a new team for a challenge, optionally picks a region and a
 * team image, and submits a create-team request. onCreate reads the challenge from the "DATA"
 * extra and decides whether the region is fixed by a city challenge or taken from the user
 * profile. The image comes from one of two paths: the crop library's picker flow ending in
 * setImage, which fills bpSymbol, or the symbol picker, which fills symbolName; each path clears
 * the other's field. onClickCreate validates the input, builds the JSON body and calls
 * ClsMainUrl.CreateTeam, whose Handler hands success to CreateTeamSuccess, which opens
 * ChallengeTeamStart with the created challenge.
 */
package jalveno.challenge.ui.team;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.interfaces.ChallengeUserInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeTeamStartCreateName extends BaseActivity {

	//이미지선택 타입
	private final int PICK_FROM_CAMERA = 1001;   	// 카메라로 찍은 사진 가져오기
	private final int PICK_FROM_ALBUM = 1002;    	// 앨범에서 가져오기
	/**
	 * Request code for the symbol picker, whose result carries a drawable resource id in the
	 * "IMGID" extra.
	 */
	private final int PICK_FROM_SYMBOL = 1003;    	// 심볼선택

	//로컬 이미지
	private Uri mImageCaptureUri; // 로컬 이미지 사용을 위한 Uri

	private TextView tvSelectCityTitle;
	private TextView tvSelectCity;
	private ImageView ivSymbol;
	private Button btCreate;
	private EditText etName;

	private ChallengeInfoVO data;

	private final int CROP_WIDTH = 200;
	private final int CROP_HEIGHT = 200;

	/*
	 * 접근권한 처리
	 */
	private Uri mCropImageUri;


	/**
	 * Drawable resource id returned by the symbol picker; 0 means no symbol was chosen.
	 */
	private int inImge = 0;
	/**
	 * Sent as TeamSymbol; holds "<resource entry name>.png" when a built-in symbol is chosen, and
	 * is empty when a custom image or no image is chosen.
	 */
	private String symbolName = "";
	/**
	 * Circle-cropped custom image; when non-null it is JPEG-encoded, Base64-encoded and sent as
	 * Image.
	 */
	private Bitmap bpSymbol = null;

	private String mProvince = ""; //도
	private String mCity = ""; //시
	private boolean mIsCityChallenge = false; //도전 타입이 지역인지

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_team_start_create_name);
		setTitle();
		setLayout();

		// The "DATA" extra must be present, because getChallengeType is called on it right away
		// and a missing extra throws NullPointerException.
		data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");

		// Challenge type "CITY" locks the region to the challenge's city. Other types prefill it
		// from the user profile, and it can be changed through the region picker.
		mIsCityChallenge = "CITY".equals(data.getChallengeType());

		// The profile region is only read in the non-city branch below.
		ChallengeUserInfoVO info = BodykeyChallengeApp.MainData.getUserInfo();

		if(mIsCityChallenge) {	//지역 도전일 경우

			tvSelectCityTitle.setText(getString(R.string.bodykey_city_challenge_24));//지역
			tvSelectCity.setText(data.getCity()); //도전의 지역
			tvSelectCity.setBackgroundColor(Color.parseColor("#eeeeee")); //배경색
			tvSelectCity.setEnabled(false);//수정불가


		} else {	//지역도전이 아닐경우

			tvSelectCityTitle.setText(getString(R.string.bodykey_signup_6));
			this.mProvince = info.getProvince();
			this.mCity = info.getCity();

			// If either part of the profile region is missing, the region text is left at its
			// layout default; requestCreateTeam then blocks submission until a region is picked.
			if(mProvince == null || mProvince.isEmpty() == true
					|| mCity == null || mCity.isEmpty() == true){

			}else {
				tvSelectCity.setText(this.mProvince + " - " + this.mCity);
			}


		}


		/* zhuge setting */
		try{
			// Tracking failures are swallowed so they cannot stop the screen from opening.
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		}catch (Exception e) {
			Log.d("", "Exception");
		}

		/* new TA */
		if(mIsCityChallenge == true){
			AppTracking.track(mContext, "创建组队(城市)", "页面浏览", "城市挑战赛", "创建组队(城市)");
		}else {
			AppTracking.track(mContext, "创建组队", "页面浏览", "挑战赛组队", "创建组队");
		}
	}

	private void setLayout() {

		tvSelectCityTitle = (TextView)findViewById(R.id.tvSelectCityTitle);
		tvSelectCity = (TextView)findViewById(R.id.tvSelectCity);
		// The picker only opens outside city mode; its result returns through
		// Province.REQUEST_CODE in onActivityResult.
		tvSelectCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(mIsCityChallenge == false){
					Intent intent = new Intent(mActivity, Province.class);
					mActivity.startActivityForResult(intent, Province.REQUEST_CODE);
				}

			}
		});

		ivSymbol = (ImageView)findViewById(R.id.ivSymbol);

		btCreate = (Button)findViewById(R.id.btCreate);

		etName = (EditText)findViewById(R.id.etName);

		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable theWatchedText) {

				// Any edit enables the button, even one that empties the field; the real length
				// rule is enforced in requestCreateTeam.
				btCreate.setEnabled(true);
			}
		});
	}

	/**
	 * 팀 생성 요청
	 */
	@SuppressLint("HandlerLeak")
	private void requestCreateTeam(){

		String teamName = etName.getText().toString();

		String imageString = "";

		// The name must be 2 to 6 characters long; for example "AB" passes and a 7-character name
		// shows the alert. The empty check is already covered by length < 2.
		if("".equals(teamName) || teamName.length() < 2 || teamName.length() > 6){

			if("CITY".equals(data.getChallengeType())){
				openAlertPopup(getString(R.string.bodykey_city_challenge_22));
			}else{
				openAlertPopup(getString(R.string.bodykeychallengeapp_challenge_create_team_alert));
			}

			return;
		}

		if(mIsCityChallenge == false) {	//도전이 지역도전이 아닐경우 지역(시, 도) 필수 체크

			if (mProvince == null || mProvince.isEmpty() == true) {
				openAlertPopup(getString(R.string.bodykey_challenge_21));
				return;
			}

			if (mCity == null || mCity.isEmpty() == true) {
				openAlertPopup(getString(R.string.bodykey_challenge_21));
				return;
			}
		}

		// The loading dialog opens only after every validation return, so a rejected input never
		// leaves it showing; the response Handler closes it.
		loadingDialogOpen();

		// Without a custom image, Image is sent as an empty string.
		if(bpSymbol != null) {
			// DEFAULT wraps lines every 76 characters. Stripping the newlines sends the JPEG as one
			// unbroken string in the Image field.
			imageString = Base64.encodeToString(bitmapToByteArray(bpSymbol), Base64.DEFAULT).replaceAll("\n", "");
		}

		//데이터 세팅
		JSONObject object = new JSONObject();
		try {

			object.putOpt("ChallengeID", data.getChallengeID());
			// In city mode the region comes from the challenge itself, so Province and City are
			// sent as empty strings rather than the challenge's city.
			if(mIsCityChallenge == true) {//도전 타입이 지역일 경우
				object.putOpt("ChallengeType", "CITY");
				object.putOpt("Province", "");
				object.putOpt("City", "");
			}else{
				object.putOpt("ChallengeType", "TEAM");
				object.putOpt("Province", mProvince);
				object.putOpt("City", mCity);
			}
			object.putOpt("TeamName", teamName);
			object.putOpt("TeamSymbol", symbolName);
			object.putOpt("Image", imageString);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// 팀생성 api 호출
		ClsMainUrl.CreateTeam(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog closes before the result is checked, so it also closes on failure; a
				// failed code shows nothing further here.
				loadingDialogClose();
				// msg.obj is expected to be an InbodyResponseCode; any other type throws
				// ClassCastException inside the Handler.
				InbodyResponseCode code = (InbodyResponseCode) msg.obj;
				if( code.isSuccess() ) {
					CreateTeamSuccess(code);
				}
			}
		}, object);
	}

	/**
	 * 팀 생성 응답
	 * @param code
     */
	private void CreateTeamSuccess(InbodyResponseCode code){
		// The response body is expected as a StringBuilder holding JSON with IsSuccess, Data and
		// ErrorMsg keys.
		StringBuilder response = (StringBuilder) code.getData();

		try {
			JSONObject jsonObject = new JSONObject(response.toString());

			// getString throws if a key is missing; the catch below only prints it, so no popup
			// appears in that case.
			String IsSuccess = jsonObject.getString("IsSuccess");
			String Data = jsonObject.getString("Data");
			String ErrorMsg = jsonObject.getString("ErrorMsg");

			Gson gson = new Gson();

			if("true".equals(IsSuccess)){
				ChallengeInfoVO vo = gson.fromJson(Data,ChallengeInfoVO.class);

				// RESULT_OK is set before finish so the calling screen sees the creation, and the
				// created challenge from Data is passed on as "DATA".
				this.setResult(RESULT_OK);
				Intent intent = new Intent(this, ChallengeTeamStart.class);
				intent.putExtra("DATA", vo);
				startActivity(intent);
				finish();
			}else{
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickCreate(View view) {

		try{
			if(mIsCityChallenge == true) {
				// Tracking runs inside try so an analytics exception cannot block the create
				// request.
				AppTracking.engage(mActivity, "创建组队（城市）", "点击事件", "城市挑战赛", "点击", "创建团队", "创建组队（城市）");
			}else{
				AppTracking.engage(mActivity, "创建团队", "点击事件", "创建团队", "点击", "确认", "创建团队");
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}

		requestCreateTeam();

	}

	public void onClickSymbol(View view) {
		picturePopup();
	}

	/**
	 * Same decode and 200x200 circle crop as setImage, but with no EXIF rotation and no file save.
	 */
	@Deprecated
	private void setSymbolImage(String imgUrl) {
		Bitmap bp = BitmapFactory.decodeFile(imgUrl);
		bp = Util.cropCircle(mContext, bp, 200, 200);
		ivSymbol.setImageBitmap(bp);

		bpSymbol = bp;
		symbolName = "";
	}

	private void picturePopup() {
		final Dialog m_dlg = new Dialog(ChallengeTeamStartCreateName.this);
		m_dlg.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// The window is transparent, so only the popup layout's own background shows.
		m_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_dlg.setContentView(R.layout.challenge_team_start_create_name_picture_popup);
		// Touches outside do not dismiss the popup; only its buttons close it.
		m_dlg.setCanceledOnTouchOutside(false);
		Button btnCamera = (Button)m_dlg.findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_dlg.dismiss();
				// The camera and gallery buttons both launch the same image chooser, whose result
				// arrives as PICK_IMAGE_CHOOSER_REQUEST_CODE.
				CropImage.startPickImageActivity(ChallengeTeamStartCreateName.this);
			}
		});

		Button btnGallery = (Button)m_dlg.findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_dlg.dismiss();
				CropImage.startPickImageActivity(ChallengeTeamStartCreateName.this);
			}
		});

		Button btSymbol = (Button)m_dlg.findViewById(R.id.btnSymbol);
		btSymbol.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_dlg.dismiss();
				Intent intent = new Intent(mContext, ChallengeTeamStartCreateNameSymbol.class);
				startActivityForResult(intent, PICK_FROM_SYMBOL);
			}
		});

		Button btDelete = (Button)m_dlg.findViewById(R.id.btnDelete);
		btDelete.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Restores the default logo and clears both image sources, so the request sends
				// empty TeamSymbol and Image values.
				ivSymbol.setImageResource(R.drawable.btn_team_logo_selected);
				symbolName = "";
				bpSymbol = null;
				m_dlg.dismiss();
			}
		});

		Button btnCancel = (Button)m_dlg.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				m_dlg.dismiss();
			}
		});
		m_dlg.show();
	}

	@Deprecated
     /*앨범에서 이미지 가져오기
     */
	public void doTakeAlbumAction() {
		// 앨범 호출
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}
	@Deprecated
    /*
     * 카메라에서 이미지 가져오기
     */
	public void doTakePhotoAction() {
		// 카메라 호출
		new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file name includes the current time in milliseconds.
		String url = "profile_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		Log.e("mImageCaptureUri", "mImageCaptureUrimImageCaptureUrimImageCaptureUri : " + mImageCaptureUri);
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * Rotates about the bitmap's centre. The source is recycled only when createBitmap returned a
	 * new object, and on OutOfMemoryError the unrotated bitmap is returned. A degree of 0 or a
	 * null bitmap returns the input unchanged.
	 */
	public Bitmap rotate(Bitmap bitmap, int degree) {
		if (degree != 0 && bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			Matrix m = new Matrix();
			m.setRotate(degree, (float) w / 2, (float) h / 2);

			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
				if (bitmap != converted) {
					bitmap.recycle();
					bitmap = converted;
				}
			} catch (OutOfMemoryError ex) {
			}
		}
		return bitmap;
	}

	/**
	 * Looks up the file path in the DATA column, sorted newest first, and returns the first row or
	 * null when the cursor is null or empty. A null uri falls back to the whole external image
	 * collection, which yields the most recently modified image.
	 */
	private String getImageFile(Uri imgeUri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		if(imgeUri == null){
			imgeUri= MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		Cursor imageCursor = getContentResolver().query(imgeUri, projection, null, null,MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if(imageCursor != null && (imageCursor.getCount() >= 1)) {
			int columnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			imageCursor.moveToFirst();
			String imgPath = imageCursor.getString(columnIndex);
			if (imageCursor != null) { imageCursor.close(); }
			return imgPath;
		} else {
			return null;
		}
	}
	/**
	 * A fixed 100:100 ratio forces a square crop, matching the square 200x200 circle crop done in
	 * setImage.
	 */
	private void startCropImageActivity(Uri imageUri) {
		startActivityForResult(CropImage.activity(imageUri)
				.setAspectRatio(100, 100)
				.setFixAspectRatio(true)
				.getIntent(this), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
			// Cropping resumes only if a picked uri is pending and the first requested permission
			// was granted.
			if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCropImageActivity(mCropImageUri);
			} else {
				Toast.makeText(this, "Cancelling, required permissions are not granted",Toast.LENGTH_LONG).show();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The region result is handled before the generic RESULT_OK check; a cancelled picker
		// falls through to the return below and leaves the region unchanged.
		if (requestCode == Province.REQUEST_CODE && resultCode == RESULT_OK) {

			this.mProvince = data.getStringExtra("PROVINCE");
			this.mCity = data.getStringExtra("CITY");
			this.tvSelectCity.setText(this.mProvince + " - " + this.mCity);

			return;
		}

		// Every remaining branch therefore runs only with RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}

		// The picked uri is kept in mCropImageUri so onRequestPermissionsResult can resume
		// cropping after a permission prompt.
		if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
			Uri imageUri = CropImage.getPickImageResultUri(this, data);

			// For API >= 23 we need to check specifically that we have permissions to read external storage.
			if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
				// request permissions and handle the result in onRequestPermissionsResult()
				mCropImageUri = imageUri;
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
			} else {
				mCropImageUri = imageUri;
				startCropImageActivity(imageUri);

			}
		}

		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
			CropImage.ActivityResult result = CropImage.getActivityResult(data);

			if (resultCode == RESULT_OK) {
				// The crop result uri is a file uri, so its path can be passed straight to
				// BitmapFactory and ExifInterface.
				String imgUrl = result.getUri().getPath();
				setImage(imgUrl);
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				result.getError();
			}
		}

		// An id of 0 clears the symbol instead of setting one.
		if (requestCode == PICK_FROM_SYMBOL) {
			inImge = data.getIntExtra("IMGID", 0);


			if(inImge != 0) {
				ivSymbol.setImageResource(inImge);
				// For example, a drawable whose entry name is abc gives symbolName "abc.png".
				symbolName = getResources().getResourceEntryName(inImge)+".png";

				OnScreenLog.log(null, symbolName);
			}else{
				symbolName = "";
			}
			// Clearing the custom bitmap ensures that only the chosen symbol is sent.
			bpSymbol = null;
			// These sizes are raw pixels, not dp, and they replace the layout's size once a symbol
			// result arrives.
			ivSymbol.getLayoutParams().width = 252;   //원하는 px로 변경
			ivSymbol.getLayoutParams().height = 243;
			ivSymbol.requestLayout();


		}

	}

	private void setImage(String imgUrl) {

		// The bitmap is circle-cropped to 200x200 first and then rotated by the EXIF angle read
		// from the same file. If EXIF reading fails, the unrotated crop is kept.
		Bitmap bp = BitmapFactory.decodeFile(imgUrl);
		bp = Util.cropCircle(mContext, bp, 200, 200);

		try {
			ExifInterface exif = new ExifInterface(imgUrl);
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			int exifDegree = exifOrientationToDegrees(exifOrientation);
			bp = rotate(bp, exifDegree);
			BodykeyChallengeApp.createNameImage = bp;

		} catch (Exception e) {
			BodykeyChallengeApp.createNameImage = bp;
		}

		// The result is written as JPEG at quality 100 to a fixed name, so each new image
		// overwrites the previous file, and it is also kept in the app-wide createNameImage field.
		File file = new File(BodykeyChallengeApp.getProfileImagePath(), "createNameImage.jpg");

		OutputStream os = null;

		try {
			os = new FileOutputStream(file);
			BodykeyChallengeApp.createNameImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ivSymbol.setImageBitmap(bp);

		bpSymbol = bp;
		symbolName = "";
	}


	/**
	 * 바이트 array
	 * @param bitmap
	 * @return
	 */
	public byte[] bitmapToByteArray( Bitmap bitmap ) {
		// Encodes at JPEG quality 100 entirely in memory; requestCreateTeam Base64-encodes these
		// bytes.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream) ;
		return stream.toByteArray() ;
	}

	/**
	 * Only the three pure-rotation tags map to an angle; flips, transposes and unknown values
	 * return 0. For example, ORIENTATION_ROTATE_90 gives 90, which rotate applies about the
	 * centre.
	 */
	public int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}
}
