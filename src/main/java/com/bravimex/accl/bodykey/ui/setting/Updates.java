/*
 * Shows the installed version name, asks the server for the latest version as soon as the screen
 * opens, and displays the reply. CheckAppVersionSuccess stores the store URL and turns the update
 * button on, with a green background and a visible icon, only when compareVersion ranks the
 * installed version lower. Otherwise it turns the button off with a grey background. onClickUpdate
 * opens the stored URL with ACTION_VIEW.
 */
package com.bravimex.accl.bodykey.ui.setting;

import jalveno.base.common.CommonFc;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.zhuge.AppTracking;
import jalveno.challenge.base.activity.BaseActivity;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.accl.bodykey2019.R;

import org.json.JSONObject;

/**
 * 설정>업데이트확인
 */
public class Updates extends BaseActivity 
{
	/**
	 * lastVer and marketUrl are set only by a successful version reply; currentVer is set in init.
	 */
	private String currentVer, lastVer, marketUrl;
	private TextView tvCurrentVersion, tvLastVersion, tvUpdate;
	private ImageView ivUpdateIcon;
	private String exe_ver;
	private String food_ver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonFc.log(this.getClass());
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_bodykeychallengeapp_challenge_ui_setting_updates);

		AppTracking.track(mContext, "手表更新版本", "页面浏览", "设置", "手表更新版本");

		setTitle();
		setLayout();
		// init must run before the request so that currentVer is set when the reply is compared.
		init();

		requestCheckAppVersion();

		try {
			sendActivityTrackEvent(this.getClass().getSimpleName().trim());
		} catch (Exception e) {
			Log.d("", "Exception");
		}
	}

	/**
	 * 레이아웃 초기화
	 */
	private void setLayout() {
		ivUpdateIcon     = (ImageView) findViewById(R.id.ivUpdateIcon);
		tvCurrentVersion = (TextView)  findViewById(R.id.tvCurrentVersion);
		tvLastVersion    = (TextView)  findViewById(R.id.tvLastVersion);
		tvUpdate         = (TextView)  findViewById(R.id.tvUpdate);
	}
	
	/**
	 * 데이터 초기화
	 */
	private void init() {
		currentVer = BodykeyChallengeApp.getVersionName();
		tvCurrentVersion.setText(currentVer);
	}

    /**
     * 갱신 버튼 클릭 이벤트 처리
     */
    public void onClickUpdate(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(marketUrl));
        startActivity(intent);
    }

	/**
	 * App 버전을 체크하는 서버 통신
     */
    @SuppressLint("HandlerLeak")
	private void requestCheckAppVersion() {
        CommonFc.loadingDialogOpen(mContext);
        
        JSONObject jObject = new JSONObject();
        
        try {
            // The platform name is the only field in the request.
            jObject.putOpt("os_type", "android"); // OS
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message callbackMessage) {
            	CommonFc.loadingDialogClose();
 
            	// The reply arrives on the UI thread's looper, so the views can be updated
            	// directly.
            	InbodyResponseCode responseCode = (InbodyResponseCode) callbackMessage.obj;
                if(responseCode.isSuccess()){
                	CheckAppVersionSuccess(responseCode);
                } else {
                	Toast.makeText(mContext, getString(jalveno.base.R.string.common_network_wrong), Toast.LENGTH_LONG).show();
                }
            }
        };

        ClsMainUrl.CheckAppVersion(mContext, mHandler, jObject);
    }

    /**
     * 서버에서 받은 앱 버전 정보를 체크하고 갱신 버튼을 활성화 한다.
     */
    private void CheckAppVersionSuccess(InbodyResponseCode responseCode) {
        StringBuilder sb = (StringBuilder) responseCode.getData();
        
        JSONObject retObj = null;
        
        try {
            CommonFc.log("==================================================");
            CommonFc.log(sb.toString());
            CommonFc.log("==================================================");
            
            retObj = new JSONObject(sb.toString());
            // Data must hold LastVer, Url, Exe_Ver and Food_Ver. A missing key throws into the
            // catch below, and any view already updated keeps its new text, as tvLastVersion does
            // when Url is absent.
            JSONObject obj = retObj.getJSONObject("Data");
            
            lastVer   = obj.getString("LastVer");
            tvLastVersion.setText(lastVer);
            marketUrl = obj.getString("Url");

			exe_ver = obj.getString("Exe_Ver");
			food_ver = obj.getString("Food_Ver");
            
            // Example: installed "1.9.3" against latest "1.10.0" is equal in the first part and 9
            // < 10 in the second, so the result is -1 and the button is turned on. A plain string
            // comparison would rank "1.10.0" lower.
            if(compareVersion(currentVer, lastVer) < 0) {
            	ivUpdateIcon.setVisibility(View.VISIBLE);
            	tvUpdate.setClickable(true);
            	tvUpdate.setBackgroundColor(0xFF8DC63F);
            } else {
            	tvUpdate.setClickable(false);
            	tvUpdate.setBackgroundColor(0xFF999999);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 버전 문자열을 구간별 숫자로 비교한다.
     */
    private int compareVersion(String a, String b) {
        // Splits on literal dots and compares part by part as integers, treating missing parts as
        // 0, so "2.1" equals "2.1.0". A part that is not a number, such as "3-beta", throws
        // NumberFormatException, which the caller catches.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                // Only the sign of the result matters, and it is always -1, 0 or 1.
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
