/*
 * Android screen where the user names a new group-to-group challenge team, optionally attaches a
 * team picture, and sends a create-team request. onCreate reads the challenge data, period and
 * ranking type from the launching Intent. The picture popup starts either the cropper's image
 * picker or a symbol-selection screen, and onActivityResult routes the replies through a
 * permission check, cropping and setImage. Those results land in bpSymbol or symbolName, and each
 * image path clears the other. requestCreateTeam checks the name, posts JSON through
 * ClsMainUrl.CreateTeam, and CreateTeamSuccess parses the reply and opens
 * ChallengeGroupToGroupStartTeam.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.displaylog.OnScreenLog;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.R;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.challenge.BodykeyChallengeApp;
import jalveno.challenge.ui.team.ChallengeTeamStartCreateNameSymbol;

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
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * 차지킹 시작 단계 팀명 만들기
 */
public class ChallengeGroupToGroupStartCreateName extends BaseActivity{

	public static final int REQUEST_CODE = 9748;
	
	private ImageView ivSymbol; // 팀 이미지
	private Button btCreate; // 만들기 
	private EditText etName; // 팀 명 
	private Uri mImageCaptureUri; // 카메라 촬영 이미지 경로
	private final int PICK_FROM_CAMERA = 1001;
	private final int PICK_FROM_ALBUM = 1002;
	/**
	 * Request code for the symbol screen; onActivityResult matches it and reads the chosen
	 * drawable id from the IMGID extra.
	 */
	private final int PICK_FROM_SYMBOL = 1003;
	private final int CROP_WIDTH = 200;
	private final int CROP_HEIGHT = 200;
	/**
	 * Drawable resource id returned by the symbol screen; 0 means no symbol was chosen.
	 */
	private int inImge = 0; // 도형 이미지번호
	/**
	 * Sent as TeamSymbol; holds a resource entry name plus ".png" after a symbol pick, and is
	 * empty after a photo pick or delete.
	 */
	private String symbolName = ""; // 도형 이미지명
	/**
	 * Circular photo bitmap sent Base64-encoded as Image; null whenever a symbol is chosen or the
	 * image is deleted.
	 */
	private Bitmap bpSymbol = null; // 도형 비트맵 
	
	/**
	 * Must be set from the DATA extra before a create request, because requestCreateTeam reads its
	 * ChallengeID.
	 */
	private ChallengeInfoVO data; // 팀 생성을 위해 필요한 데이터(데이터셋)
	private String mPeriod = ""; // 차지킹 진행 기간
	private String mRankingType = ""; // 차지킹 랭킹 유형
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_team_start_create_name);

		AppTracking.track(mActivity, "\u961f\u4f0d\u6311\u6218\u521b\u5efa 2", "\u9875\u9762\u6d4f\u89c8", "\u6311\u6218\u8d5b", "\u961f\u4f0d\u6311\u6218\u8d5b");

		setTitle();
		setLayout();
		// A missing Period or RankingType extra replaces the "" defaults with null, and
		// JSONObject.putOpt then leaves that key out of the request.
		data = (ChallengeInfoVO)getIntent().getSerializableExtra("DATA");
		mPeriod = getIntent().getStringExtra("Period");
		mRankingType = getIntent().getStringExtra("RankingType");
		
		// Tracking errors are caught so they can never stop the screen from opening.
		try
		{
			sendActivityTrackEvent(getClass().getSimpleName().trim());
		}
		catch (Exception e)
		{
			android.util.Log.d("", "Exception");
		}
	}

	private void setLayout(){
		ivSymbol = findViewById(R.id.ivSymbol);
		btCreate = findViewById(R.id.btCreate);
		
		etName = findViewById(R.id.etName);
		// Typing is capped at 30 characters, but requestCreateTeam still rejects names outside 2
		// to 6 characters, so a 10-character name can be typed and is then refused.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(30);
		etName.setFilters(FilterArray);
		
		// The layout contains a city selector that this screen hides.
		LinearLayout layoutSelectCity = findViewById(R.id.layoutSelectCity);
		layoutSelectCity.setVisibility(View.GONE);
	}

	@SuppressLint("HandlerLeak")
	private void requestCreateTeam(){
		String teamName = etName.getText().toString();
		String teamImage = "";
		
		// A name is accepted only with 2 to 6 characters. For example, "ab" passes, while "a" or
		// "abcdefg" shows the popup and sends nothing. The empty-string check is already covered
		// by length < 2.
		if("".equals(teamName) || teamName.length() < 2 || teamName.length() > 6){
			CustomPopupDialog popupDialog = new CustomPopupDialog(mContext);
			popupDialog.setMessage(this.getString(R.string.bodykeychallengeapp_challenge_create_team_alert));
			popupDialog.show();
			return;
		}
		
		// The loading dialog stays open until the response handler closes it.
		loadingDialogOpen();
		
		// Only a photo produces image data; with a symbol or nothing chosen, Image is sent as an
		// empty string.
		if(bpSymbol != null){
			// Base64.DEFAULT inserts line breaks; stripping "\n" keeps the image
			// a single-line JSON string.
			teamImage = Base64.encodeToString(bitmapToByteArray(bpSymbol), Base64.DEFAULT).replaceAll("\n", "");
		}
		
		JSONObject jsonObject = new JSONObject();
		try {			
			jsonObject.putOpt("ChallengeID", data.getChallengeID());
			jsonObject.putOpt("ChallengeType", "GROUP");
			jsonObject.putOpt("TeamName", teamName);
			// TeamSymbol and Image are both always sent, and at most one of them is non-empty.
			jsonObject.putOpt("TeamSymbol", symbolName);
			jsonObject.putOpt("Image", teamImage);
			jsonObject.putOpt("Period", mPeriod);
			jsonObject.putOpt("RankingType", mRankingType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The handler receives an InbodyResponseCode in msg.obj and closes the loading dialog
		// first whatever the outcome. A transport failure shows a toast, while a server-side
		// refusal is handled in CreateTeamSuccess.
		ClsMainUrl.CreateTeam(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialogClose();
				InbodyResponseCode res = (InbodyResponseCode)msg.obj;
				if(res.isSuccess()){
					CreateTeamSuccess(res);
				}else{
					Toast.makeText(mContext, getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}
		}, jsonObject);
	}
	
	private void CreateTeamSuccess(InbodyResponseCode res) {
		// The body must be JSON with IsSuccess, Data and ErrorMsg keys. If any key is missing,
		// getString throws, the catch below only prints it, and the user sees no message.
		StringBuilder sb = (StringBuilder) res.getData();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(sb.toString());
			String IsSuccess = jsonObject.getString("IsSuccess");
			String Data = jsonObject.getString("Data");
			String errorMsg = jsonObject.getString("ErrorMsg");		
			if ("true".equals(IsSuccess)) {
				Gson gson = new Gson();
				// The Data field is parsed by Gson into a fresh ChallengeInfoVO for the next
				// screen. Finishing with RESULT_OK tells the caller that a team now exists.
				ChallengeInfoVO vo = gson.fromJson(Data, ChallengeInfoVO.class);
				setResult(RESULT_OK);
				Intent intent = new Intent(this, ChallengeGroupToGroupStartTeam.class);
				intent.putExtra("DATA", vo);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}else{
				CommonErrorCode.errorPopup(mContext, errorMsg);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * 도형 이미지 저장
	 * @param path
	 */
	@Deprecated
	private void setSymbolImage(String path){
		// Decodes the file and crops it to a 200 by 200 circle, like setImage but without EXIF
		// rotation or saving a copy.
		Bitmap bm = BitmapFactory.decodeFile(path);
		bm = Util.cropCircle(mContext, bm, 200, 200);
		ivSymbol.setImageBitmap(bm);	
		bpSymbol = bm;
		symbolName = "";
	}
	
	/**
	 * click 만들기
	 * @param view
	 */
	public void onClickCreate(View view){
		CommonFc.log("@@ onClickCreate");
		
		requestCreateTeam(); // 팀 만들기
	}

	/**
	 * click 이미지 업로드
	 * @param view
	 */
	public void onClickSymbol(View view){
		picturePopup();
	}
	
	/**
	 * 이미지 선택 액션 
	 */
	private void picturePopup()
	{
		// Touching outside does not cancel, so the dialog closes only through one of its buttons.
		final Dialog m_dlg = new Dialog(this);
		m_dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_dlg.setContentView(R.layout.challenge_team_start_create_name_picture_popup);
		m_dlg.setCanceledOnTouchOutside(false);
		
		Button btnCamera = (Button)m_dlg.findViewById(R.id.btnCamera);
		Button btnGallery = (Button)m_dlg.findViewById(R.id.btnGallery);
		Button btnSymbol = (Button)m_dlg.findViewById(R.id.btnSymbol);
		Button btnDelete = (Button)m_dlg.findViewById(R.id.btnDelete);
		Button btnCancel = (Button)m_dlg.findViewById(R.id.btnCancel);

		btnCamera.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_dlg.dismiss();
				// The camera and gallery buttons both open the cropper's pick-image chooser. Its
				// result arrives under PICK_IMAGE_CHOOSER_REQUEST_CODE.
				CropImage.startPickImageActivity(ChallengeGroupToGroupStartCreateName.this);
			}
		});
		
		btnGallery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_dlg.dismiss();
				CropImage.startPickImageActivity(ChallengeGroupToGroupStartCreateName.this);
			}
		});
		
		btnSymbol.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_dlg.dismiss();
				Intent intent = new Intent(mContext, ChallengeTeamStartCreateNameSymbol.class);
				startActivityForResult(intent, PICK_FROM_SYMBOL);
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resets the view to the default logo and clears both image sources, so a create
				// request sends neither.
				ivSymbol.setImageResource(R.drawable.btn_team_logo_selected);
				symbolName = "";
				bpSymbol = null;
				m_dlg.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_dlg.dismiss();
			}
		});
		
		m_dlg.show();
	}
	

	/**
	 * 앨범이미지 불러오는 액션
	 */
	@Deprecated
	public void doTakeAlbumAction(){
		
		Intent intent = new Intent(Intent.ACTION_PICK);
		
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}
	
	/**
	 * 카메라로 사진찍는 액션
	 */
	@Deprecated
	public void doTakePhotoAction(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file name is built from the current milliseconds, so each capture gets a new file on
		// external storage.
		String url = "profile_"+ String.valueOf(System.currentTimeMillis()) + ".jpg";
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), url));
		Log.e("mImageCaptureUri", "mImageCaptureUrimImageCaptureUrimImageCaptureUri : "+mImageCaptureUri);
		Intent photoPickerIntent =  new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		photoPickerIntent.putExtra( MediaStore.EXTRA_OUTPUT, mImageCaptureUri );
		photoPickerIntent.putExtra( "output", mImageCaptureUri );
		startActivityForResult(photoPickerIntent, PICK_FROM_CAMERA);
	}
	
	public Bitmap rotate(Bitmap bitmap, int degrees) {
	    // Returns the input unchanged when degrees is 0 or the bitmap is null. Otherwise it builds
	    // a copy rotated about the centre and recycles the original only if a new bitmap was
	    // produced. On OutOfMemoryError the original is returned.
	    if(degrees != 0 && bitmap != null) {
	        Matrix m = new Matrix();
	        m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
	        try {
	            Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	            if (bitmap != b2) {
	                bitmap.recycle();
	                bitmap = b2;
	            }
	        } catch (OutOfMemoryError ex) {
	            // We have no memory to rotate. Return the original bitmap.
	        }
	    }

	    return bitmap;
	}
	
	/**
	 * 사진 파일 경로 가져오기
	 * @param photoUri
	 * @return
	 */
	private String getImageFile(Uri photoUri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};

        // A null Uri falls back to all external images, sorted newest first, so the path of the
        // most recently modified image is returned. The result is null when the query yields no
        // rows.
        if (photoUri == null)
            photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = getContentResolver().query(photoUri, projection, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
        if (cursor != null && cursor.getCount() >= 1) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            filePath = cursor.getString(column_index);
            if(cursor != null) cursor.close();
        }
        return filePath;
    }
	
	/**
	 * 크롭 액티비티 시작
	 * @param imageUri
	 */
	private void startCropImageActivity(Uri imageUri) {
		// The fixed 100:100 ratio gives a square crop, which setImage then cuts into a circle.
		Intent i  = CropImage.activity(imageUri)
				.setAspectRatio(100, 100)
				.setFixAspectRatio(true).getIntent(this);
		startActivityForResult(i, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    // 권한 요청 후 크롭할 이미지 URI
    private Uri mCropImageUri;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mCropImageUri keeps the picked
        // image across the permission prompt.
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Cropping resumes only if a picked Uri was saved and the first permission was
            // granted; otherwise the pick is dropped with a toast.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

	/** 크롭으로 부터 결과를 가져온다 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		 if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
	            // When reading the picked image needs storage permission, the Uri is kept and
	            // cropping continues in onRequestPermissionsResult; otherwise the crop starts at
	            // once.
	            Uri imageUri = CropImage.getPickImageResultUri(this, intent);

	            // 이미지를 가져 왔을때
	            // For API >= 23 we need to check specifically that we have permissions to read external storage.
	            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
	                // request permissions and handle the result in onRequestPermissionsResult()
	                mCropImageUri = imageUri;
	                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
	            } else {
	                // no permissions required or already granted, can start crop image activity
	                 mCropImageUri = imageUri;
	                startCropImageActivity(imageUri);
	            }
	        }
		 	/* 리턴받은값이 크롭아이디 일 때 */
		 if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			 	CropImage.ActivityResult result = CropImage.getActivityResult(intent);
	            if (resultCode == RESULT_OK) {
	            	// The cropper writes its output to a file, and that file path is handed to
	            	// setImage.
	            	setImage(result.getUri().getPath());
	            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
	                Exception error = result.getError();
	            }
	        }
		if (requestCode == PICK_FROM_SYMBOL && resultCode == RESULT_OK) {
			// A nonzero id is shown and turned into a file name from its resource entry name, so
			// an entry "symbol_3" becomes "symbol_3.png".
			inImge = intent.getIntExtra("IMGID", 0);
			if(inImge != 0){
				ivSymbol.setImageResource(inImge);
				symbolName = getResources().getResourceEntryName(inImge) + ".png";
				OnScreenLog.log(null, symbolName);
			}else{
				symbolName = "";
			}
			bpSymbol = null;
			
			// The view is resized to 252 by 243 pixels after any symbol result, even when no
			// symbol came back.
			ivSymbol.getLayoutParams().width = 252;
			ivSymbol.getLayoutParams().height = 243;
			ivSymbol.requestLayout();
					
		}
	}
	
	private void setImage(String path) {
		// The image is decoded, cropped to a 200 by 200 circle, then rotated by the EXIF
		// orientation of the source file. If reading EXIF fails, the unrotated crop is kept.
		Bitmap bm = BitmapFactory.decodeFile(path);
    	bm = Util.cropCircle(mContext, bm, 200, 200);
    	try {
    		bm = rotate(bm,exifOrientationToDegrees(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
    		BodykeyChallengeApp.createNameImage = bm;
    	} catch(Exception e) {
    		BodykeyChallengeApp.createNameImage = bm;
    	}
		
		// The image is kept in BodykeyChallengeApp.createNameImage and written as a JPEG at
		// quality 100 to createNameImage.jpg, replacing any earlier file. Write errors are only
		// printed, and the on-screen image is still set.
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
		ivSymbol.setImageBitmap(bm);	
		bpSymbol = bm;
		symbolName = "";
	}
	
	/**
	 * 이미지 byte로 변경
	 * @param bitmap
	 * @return
	 */
	public byte[] bitmapToByteArray(Bitmap bitmap) {
		// Compresses to JPEG at quality 100 in memory. requestCreateTeam Base64-encodes these
		// bytes for the Image field.
		ByteArrayOutputStream ostream=new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG,100, ostream);
		byte[] byteArray = ostream.toByteArray();
		return byteArray;
	}
	
	/**
	 * EXIF 방향값을 회전 각도로 변환
	 * @param exifOrientation
	 * @return
	 */
	public int exifOrientationToDegrees(int exifOrientation) {

		// Only the 90, 180 and 270 rotation tags map to angles. Normal, flipped, undefined or
		// unknown values give 0, so for example ORIENTATION_ROTATE_90 yields 90 for rotate, while
		// any other tag leaves the bitmap unrotated.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
			} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
				    return 180;
				    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
				        return 270;
				    } return 0;
	}
}
