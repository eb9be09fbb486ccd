package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.CommonFc;
import jalveno.base.interfaces.ChallengeChallengeInfoVO;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.network.ClsMainUrl;
import jalveno.challenge.base.vo.ChallengeInfoVO;
import jalveno.challenge.ui.rank.StarPointRank;
import jalveno.challenge.ui.starchallenge.ChallengeStarChallengePlaying;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bravimex.accl.bodykey2019.R;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The dashboard page of the star (single) challenge: the single challenge page, which can also
 * be asked, after a photo notification, to open the challenge's photo tab once its data is
 * loaded; its rank image opens the star point ranking.
 */
@SuppressLint("ValidFragment")
public class MainDashStarChallengeFragment extends MainDashSingleFragment {
	private Context mContext;
	private boolean mGotoPhoto = false;

	public MainDashStarChallengeFragment() {
	}

	public MainDashStarChallengeFragment(Context context, ArrayList<ChallengeChallengeInfoVO> myChallenge, int position) {
		super(context, myChallenge, position);
		this.mContext = context;
	}

	/** Makes the next dashboard load also open the playing screen on its photo tab. */
	public void setGotoPhoto(boolean gotoPhoto) {
		mGotoPhoto = gotoPhoto;
	}

	@Override
	public void requestGetChallengeDashboard() {
		super.requestGetChallengeDashboard();
		if (mGotoPhoto) {
			mGotoPhoto = false;
			requestInfo(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_main_ui_maindash_adapter_rank) {
			requestInfo(false);
		} else {
			super.onClick(v);
		}
	}

	/** Asks for the challenge, then opens its playing screen on the photo tab or its star point ranking. */
	@SuppressLint("HandlerLeak")
	private void requestInfo(boolean photo) {
		if (mContext == null) {
			mContext = getActivity();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("ChallengeType", "SINGLE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClsMainUrl.GetChallengeInfo(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				InbodyResponseCode code = (InbodyResponseCode) msg.obj;
				if (!code.isSuccess()) {
					return;
				}
				try {
					JSONObject jsonResponse = new JSONObject(((StringBuilder) code.getData()).toString());
					if ("true".equals(jsonResponse.getString("IsSuccess"))) {
						ChallengeInfoVO info = new Gson().fromJson(jsonResponse.getString("Data"), ChallengeInfoVO.class);
						Intent intent = new Intent(mContext, photo ? ChallengeStarChallengePlaying.class : StarPointRank.class);
						intent.putExtra("DATA", info);
						intent.putExtra("GOTOPHOTO", "1");
						intent.putExtra("ChallengeID", info.getChallengeID());
						mContext.startActivity(intent);
					}
				} catch (Exception e) {
					CommonFc.log(e.toString());
				}
			}
		}, jsonObject);
	}
}
