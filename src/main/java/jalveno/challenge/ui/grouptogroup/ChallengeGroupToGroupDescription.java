/*
 * Shows one group challenge's details and lets the user join it or like it. onCreate reads the
 * ChallengeInfoVO passed as the "DATA" extra. setLayout binds the header views and banner, and
 * init fills in the titles, D-day graph and like state, then loads the server's description page
 * into a WebView. Start asks for confirmation, then requestJoinChallenge posts the challenge ID
 * with type GROUP; on success it opens ChallengeGroupToGroupStart with the returned challenge and
 * finishes this screen. Each of the three network requests opens a loading dialog and closes it in
 * its Handler callback.
 */
package jalveno.challenge.ui.grouptogroup;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonErrorCode;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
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
import jalveno.challenge.ui.graph.GraphDday;
import jalveno.base.network.ServerAddress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

public class ChallengeGroupToGroupDescription extends BaseActivity {
	
	private ImageView iv_banner;
	private WebView webView;
	/**
	 * Stays empty unless init builds the description URL; the empty check before loadUrl relies on
	 * this default.
	 */
	private String mUrl = "";
	private TextView tv_main_ui_challengeinfo_title, tv_main_ui_challengeinfo_subtitle, tvLike; 
	private GraphDday graph_main_ui_maindash_adapter_dday;
	/**
	 * The challenge shown by this screen. setLayout and init dereference it directly, so the
	 * starting intent must carry it under "DATA".
	 */
	private ChallengeInfoVO data;
	private ImageButton btn_desc;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	CommonFc.log(this.getClass());
        super.onCreate(savedInstanceState);
        AppTracking.track(mActivity,"队伍挑战说明页面","页面浏览","挑战赛","队伍挑战赛");
        setContentView(R.layout.challenge_group_to_group_description);

        // Throws a ClassCastException if the extra holds some other Serializable type.
        data = (ChallengeInfoVO) getIntent().getSerializableExtra("DATA");
        
        // setLayout must run before init, because init writes into the views that setLayout looks
        // up.
        setTitle();
        setLayout();
        init();
        
        // Tracking failures are caught so they can never abort onCreate.
        try {
        	sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
    }
    
    private void setLayout() {
    	LinearLayout li_title_parents 		= (LinearLayout)findViewById(R.id.li_title_parents);
    	LinearLayout li_title_parents_inner = (LinearLayout)findViewById(R.id.li_title_parents_inner);
    	
    	li_title_parents.setVisibility(View.VISIBLE);
    	li_title_parents_inner.setVisibility(View.VISIBLE);
    	
    	tv_main_ui_challengeinfo_title 		= (TextView) findViewById(R.id.tv_main_ui_challengeinfo_title);
    	tv_main_ui_challengeinfo_subtitle 	= (TextView) findViewById(R.id.tv_main_ui_challengeinfo_subtitle);
    	graph_main_ui_maindash_adapter_dday = (GraphDday) findViewById(R.id.graph_main_ui_maindash_adapter_dday);
    	iv_banner = (ImageView) findViewById(R.id.iv_banner);
        tvLike = (TextView) findViewById(R.id.tvLike);
        
        Util.setDownloadImg2(mContext, data.getBannerImage(), iv_banner, R.drawable.test_layer);
        
        btn_desc = (ImageButton)findViewById(R.id.btn_desc);
        btn_desc.setVisibility(View.GONE);
        btn_desc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
    	// The D-day graph is hidden here, although init still passes data to it.
    	graph_main_ui_maindash_adapter_dday.setVisibility(View.GONE);
	}
    
    private void init() {
    	NemoPreferManager.getLanguage(mContext);
    	
    	tv_main_ui_challengeinfo_title.setText(data.getChallengeTitle());
    	tv_main_ui_challengeinfo_subtitle.setText(data.getChallengeSubtitle());
    	
    	// dday
    	int startDuration = Util.strToInt(data.getStartDuration());
    	int endDuration = Util.strToInt(data.getEndDuration());

    	int per = 100;
    	if(startDuration > 0 && endDuration > 0) {
    		per = endDuration * 100 / (startDuration + endDuration);
    	}
    	// The graph receives the raw end-duration string together with the computed percentage.
    	graph_main_ui_maindash_adapter_dday.setData(data.getEndDuration(), per);
    	
    	if(data != null) {
    		String lang = NemoPreferManager.getLanguage(mContext);
    		// Joins the base address from ServerAddress.of, the description path, the challenge ID
    		// and the saved language code into one query URL.
    		mUrl = ServerAddress.of("https://challenge-api.example") + "/Challenge/WebView/ChallengeDescription?ChallengeID=" + data.getChallengeID() + "&lang=" + lang;
	    }
    	
    	webView = (WebView) findViewById(R.id.webView);
        // 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setUseWideViewPort(false);

        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        webView.getSettings().setDomStorageEnabled(true); // 開啟DOM storage API 功能
        webView.getSettings().setSupportZoom(false); // 不支援縮放
        webView.getSettings().setBlockNetworkImage(false); // 是否顯示網路影像
        webView.getSettings().setLoadsImagesAutomatically(true); // 資源影像自動載入,
        webView.getSettings().setAllowContentAccess(true); // 允許存取Content
        webView.getSettings().setAppCacheEnabled(true); // 開啟APP快取

        // Every link the page tries to open goes to an external app through ACTION_VIEW. Returning
        // true keeps the WebView from loading the link itself, and if no app handles it, the
        // exception is only printed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            // 憑證錯誤時拒絕載入
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // handler.cancel stops the request, so a page with a certificate error shows
                // nothing. The super call runs only when no handler is supplied.
                if (handler != null) {
                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

        });
        // The page loads only when mUrl was actually built.
        if (!"".equals(mUrl)) {
            webView.loadUrl(mUrl);
        }
        
        // The like flag matches only "True" or "true". Any other value, including null, leaves the
        // like view unselected.
        if ("True".equals(data.getIsLikeCheck()) || "true".equals(data.getIsLikeCheck())) {
        	tvLike.setSelected(true);
        } else {
        	tvLike.setSelected(false);
        }
        tvLike.setText(data.getLikeCount());
    }
    
    /** 스타트 클릭시 */
	public void onClickStart(View v) {
		// Only the yes button gets a listener, which starts requestJoinChallenge; the no button
		// gets null.
		openAlertPopup("", mContext.getString(R.string.challenge_join_1), 
    			new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	requestJoinChallenge();
					}
				}, null, mContext.getString(R.string.alert_yes), mContext.getString(R.string.alert_no), true);
    }
	
	@SuppressLint("HandlerLeak")
	private void requestBravimexLogin() {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("UID", NemoPreferManager.getMyUID(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadingDialogOpen();
		ClsMainUrl.bravimexLogin(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialogClose();
				InbodyResponseCode result = (InbodyResponseCode) msg.obj;
				if (result.isSuccess()) {
					StringBuilder responseSb = (StringBuilder) result.getData();
					CommonFc.log(responseSb.toString());
					try {
						JSONObject object = new JSONObject(responseSb.toString());
						ChallengeInfoVO vo = new ChallengeInfoVO();
						
						String AdaNo = CommonFc.getJsonValue(object, "AdaNo", "");
						String MasterCode = CommonFc.getJsonValue(object, "MasterCode", "");
						String State = CommonFc.getJsonValue(object, "State", "");
						String motivation = CommonFc.getJsonValue(object, "Motivation", "");

						CommonFc.log("AdaNo:"+AdaNo);
						CommonFc.log("MasterCode:"+MasterCode);
						CommonFc.log("State:"+State);
						CommonFc.log("Motivation:"+motivation);
						
						if(!motivation.equals("")) BodykeySeaPreferManager.setAssessmentMotivation(mContext, motivation);
						
						if(!MasterCode.equals("") && State.equals("Active")) {
							requestJoinChallenge();
						} else {
							CustomPopupDialog popup = new CustomPopupDialog(ChallengeGroupToGroupDescription.this);
							popup.setMessage(getString(R.string.challenge_popup_mastercode));
							popup.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					OnScreenLog.log((Activity) mContext, result.getErrorMsg());
					CustomPopupDialog popup = new CustomPopupDialog(ChallengeGroupToGroupDescription.this);
					popup.setMessage(getString(R.string.challenge_popup_mastercode));
					popup.show();
				}
			}
		}, object);
	}
	
    /** 챌린지 가입 */
    @SuppressLint("HandlerLeak")
	private void requestJoinChallenge() {
		// The ChallengeType is always GROUP on this screen. If putOpt throws, the request is still
		// sent with whatever fields were added.
		JSONObject object = new JSONObject();
		try {
			object.putOpt("ChallengeID", data.getChallengeID());
			object.putOpt("ChallengeType", "GROUP");
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadingDialogOpen();
		ClsMainUrl.JoinChallenge(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadingDialogClose();
				InbodyResponseCode result = (InbodyResponseCode) msg.obj;
				if (result.isSuccess()) {
					requestJoinChallengeSuccess(result);
				} else {
					OnScreenLog.log((Activity) mContext, result.getErrorMsg());
				}
			}
		}, object);
	}
    
	/**
	 * getString throws if IsSuccess, Data or ErrorMsg is missing; the catch then only prints, so
	 * the user sees no change. IsSuccess must equal the lowercase string "true". On success, the
	 * shared challenge state is marked as needing change before this activity finishes, so the
	 * start screen replaces it on the back stack.
	 */
	private void requestJoinChallengeSuccess(InbodyResponseCode result) {
		StringBuilder responseSb = (StringBuilder) result.getData();
		
		try {
			JSONObject object = new JSONObject(responseSb.toString());
			String IsSuccess 	= object.getString("IsSuccess");
			String Data 		= object.getString("Data");
			String ErrorMsg 	= object.getString("ErrorMsg");

			if ("true".equals(IsSuccess)) {
				Gson gson = new Gson();
				ChallengeInfoVO vo = gson.fromJson(Data, ChallengeInfoVO.class);
				Intent intent = new Intent(mContext, ChallengeGroupToGroupStart.class);
				intent.putExtra("DATA", vo);
				mContext.startActivity(intent);
				
				BodykeyChallengeApp.MainData.getChallengeState().setNeedChange(true);
				finish();
			} else {
				CommonErrorCode.errorPopup(mContext, ErrorMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 좋아요 클릭시 */
	public void onClickLike(View v){
		// Requests the opposite of the clicked view's current selection. The view itself changes
		// only after the server confirms, in requestSetChallengeLikeSuccess.
		requestSetChallengeLike(!v.isSelected());
	}
	
    @SuppressLint("HandlerLeak")
	private void requestSetChallengeLike(boolean select) {
        loadingDialogOpen();
        
        JSONObject object = new JSONObject();
        try {
            object.putOpt("UID", NemoPreferManager.getMyUID(mContext));
            object.putOpt("ChallengeID", data.getChallengeID());
            // IsLikeCheck is sent as a JSON boolean, whereas the incoming challenge data is
            // compared as a string.
            object.putOpt("IsLikeCheck", select);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClsMainUrl.SetChallengeLike(mContext, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadingDialogClose();
                InbodyResponseCode result = (InbodyResponseCode) msg.obj;
                if (result.isSuccess()) {
                	requestSetChallengeLikeSuccess(result);
                } else {
                	Toast.makeText(mContext,getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        }, object);
    }
    
	/**
	 * Parses the reply the same way as requestJoinChallengeSuccess. A missing key is only printed,
	 * and the like view keeps its state.
	 */
	private void requestSetChallengeLikeSuccess(InbodyResponseCode result) {
        StringBuilder responseSb = (StringBuilder) result.getData();
        try {
            JSONObject object = new JSONObject(responseSb.toString());
            String IsSuccess = object.getString("IsSuccess");
            String Data = object.getString("Data");
            String ErrorMsg = object.getString("ErrorMsg");

            if ("true".equals(IsSuccess)) {
        		// Flips the current selection instead of using the value that was sent, and shows
        		// Data as the new like count.
        		tvLike.setSelected(!tvLike.isSelected());
        		tvLike.setText(Data);
            } else {
                CommonErrorCode.errorPopup(mContext, ErrorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
