/*
 * Shows a full-screen level-up popup built from a ChallengeResultVO: the level text and level icon
 * are each filled into two views, one set inside captureGroup (the shareable picture) and one
 * outside. The OK button dismisses the dialog and then forwards the click to any listener set
 * through setClickListener. The share button hides shareGroup, renders captureGroup into a bitmap
 * with getBitmapFromView and hands it to Util.shareViewWithSns. saveBitmap writes a bitmap as a
 * JPEG file and returns its path.
 */
package com.bravimex.accl.bodykey.popup;

import jalveno.base.common.CommonFc;
import jalveno.base.common.Util;
import jalveno.base.interfaces.ChallengeResultVO;
import jalveno.bodykey.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PopupLevelUpDialog extends Dialog{
	private Context mContext;
	private ImageView ivLevel;
	private ImageView ivLevel2;
	private TextView tvSub;
	private TextView tvSub2;
	private Button btnOk;
	private Button btnShare;
	/**
	 * Optional caller callback set by setClickListener; it runs after the dialog is dismissed.
	 */
	View.OnClickListener mListener;
	private ChallengeResultVO mChallengeResultVO;
	private LinearLayout captureGroup;
	private HorizontalScrollView shareGroup;
	/**
	 * Indexed by level minus one. It holds 40 entries, so levels 1 to 40 map to an icon; there are 30
	 * icons, so levels above 30 show the level 30 icon, as the main menu does.
	 */
	private int[] levelArray={
			R.drawable.icon_level_1,
			R.drawable.icon_level_2,
			R.drawable.icon_level_3,
			R.drawable.icon_level_4,
			R.drawable.icon_level_5,
			R.drawable.icon_level_6,
			R.drawable.icon_level_7,
			R.drawable.icon_level_8,
			R.drawable.icon_level_9,
			R.drawable.icon_level_10,
			R.drawable.icon_level_11,
			R.drawable.icon_level_12,
			R.drawable.icon_level_13,
			R.drawable.icon_level_14,
			R.drawable.icon_level_15,
			R.drawable.icon_level_16,
			R.drawable.icon_level_17,
			R.drawable.icon_level_18,
			R.drawable.icon_level_19,
			R.drawable.icon_level_20,
			R.drawable.icon_level_21,
			R.drawable.icon_level_22,
			R.drawable.icon_level_23,
			R.drawable.icon_level_24,
			R.drawable.icon_level_25,
			R.drawable.icon_level_26,
			R.drawable.icon_level_27,
			R.drawable.icon_level_28,
			R.drawable.icon_level_29,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
			R.drawable.icon_level_30,
	};

	public PopupLevelUpDialog(Context context,
							  ChallengeResultVO challengeResultVO
	) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		mChallengeResultVO = challengeResultVO;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bravimex.accl.bodykey2019.R.layout.popup_level_up_activity);

		tvSub = (TextView) findViewById(R.id.tvSub);
		// The level from the result object fills the string's format argument, and the result is
		// parsed as HTML.
		tvSub.setText(Html.fromHtml(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_level_up_sub, mChallengeResultVO.getLevelUp())));
		tvSub.setMovementMethod(LinkMovementMethod.getInstance());
		tvSub.setLinksClickable(true);
		// Any tap on the text opens the result's link URL in a viewer activity.
		tvSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String url = mChallengeResultVO.getLinkURL();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					intent.setData(Uri.parse(url));
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The dialog is dismissed before the listener runs, so the listener sees it
				// closed; it receives the OK button as its view.
				dismiss();
				if(mListener != null) {
					mListener.onClick(v);
				}

			}
		});
		btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// INVISIBLE hides the group but keeps its layout space, unlike the GONE set below.
				shareGroup.setVisibility(View.INVISIBLE);
				// Posting runs the capture later on the UI thread's queue, after this click
				// handler has returned.
				captureGroup.post(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = getBitmapFromView(captureGroup);
						Util.shareViewWithSns(mContext, bmp);
					}
				});
			}
		});

		// The share listener reads these fields only when clicked, so assigning them after the
		// listener is set up is enough.
		shareGroup = findViewById(com.bravimex.accl.bodykey2019.R.id.shareGroup);
		captureGroup = findViewById(com.bravimex.accl.bodykey2019.R.id.captureGroup);
		shareGroup.setVisibility(View.GONE);
		tvSub2 = (TextView) findViewById(com.bravimex.accl.bodykey2019.R.id.tvSub2);
		tvSub2.setText(Html.fromHtml(mContext.getString(jalveno.base.R.string.bodykeychallengeapp_main_popup_level_up_sub, mChallengeResultVO.getLevelUp())));


		ivLevel = (ImageView) findViewById(com.bravimex.accl.bodykey2019.R.id.ivLevel);
		ivLevel2 = (ImageView) findViewById(com.bravimex.accl.bodykey2019.R.id.ivLevel2);
		// Level "5" gives index 4 and icon_level_5; level "0" gives -1, which is clamped to 0 and
		// shows the level 1 icon.
		int index = Util.strToInt(mChallengeResultVO.getLevelUp())-1;
		if(index < 0)  index = 0;
		ivLevel.setImageResource(levelArray[index]);
		ivLevel2.setImageResource(levelArray[index]);
	}

	public void setClickListener(View.OnClickListener listener) {
		// A null argument is ignored, so a listener set earlier stays in place.
		if (listener != null) {
			mListener = listener;
		}
	}

	/**
	 * Draws the view's current contents into a new ARGB_8888 bitmap of the view's own size, 4
	 * bytes per pixel (1080 by 1500 is about 6.5 MB); the view must already be laid out, since
	 * createBitmap rejects a zero width or height.
	 */
	public Bitmap getBitmapFromView(View view) {
		CommonFc.log(view.getWidth() + "__" + view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (view instanceof SurfaceView) {
			SurfaceView surfaceView = (SurfaceView) view;
			// For a SurfaceView, Z order is put on top only while drawing and then set back to
			// false.
			surfaceView.setZOrderOnTop(true);
			surfaceView.draw(canvas);
			surfaceView.setZOrderOnTop(false);
			return bitmap;
		} else {
			view.draw(canvas);
			return bitmap;
		}
	}
	public String saveBitmap(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Compresses to JPEG at quality 100 in memory before any file is touched.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Every call uses the same file in the external storage root, so each save overwrites the
		// last one.
		String savePath = Environment.getExternalStorageDirectory()
				+ File.separator + "temporary_file.jpg";
		File f = new File(savePath);
		// createNewFile returns false if the file already exists; the stream opened next truncates
		// it anyway.
		f.createNewFile();
		FileOutputStream fo = new FileOutputStream(f);
		try {
			fo.write(bytes.toByteArray());
		} finally {
			// The stream is closed even if the write throws; the IOException still reaches the
			// caller.
			fo.close();
		}
		return savePath;
	}
}
