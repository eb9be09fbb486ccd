/*
 * Brings the local food and exercise tables up to the server's versions, showing a spinner and
 * which table is being loaded. The food download runs first, and its callback starts the exercise
 * download, whose callback sets the result and closes the screen. Each request sends the locally
 * stored version; saveRows writes the returned rows into the local database and gives back the new
 * version, which is then stored. The result is OK only when the exercise download succeeded; a
 * failed food download still goes on to exercise and keeps its old version.
 */
package com.bravimex.accl.bodykey.ui.maindash;

import jalveno.base.common.BodykeySeaPreferManager;
import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.common.Util;
import jalveno.base.database.DBContactHelper;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.challenge.base.activity.BaseActivity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Downloads the food and exercise databases into the local DB (DBContactHelper) when the
 * dashboard finds them missing or older than the server's version, then returns to the
 * dashboard (request 10001). Each download sends the local version and gets the rows changed
 * since then; the local version is then set to the server's.
 */
public class DBdownloadActivity extends BaseActivity {
	private TextView tvState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(this));
		tvState = new TextView(this);
		tvState.setText("Food DB");
		layout.addView(tvState);
		setContentView(layout);
		requestFoodDB();
	}

	@SuppressLint("HandlerLeak")
	private void requestFoodDB() {
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.putOpt("DBVersion", NemoPreferManager.getFoodDb(mContext));
			reqJson.putOpt("Country", BodykeySeaPreferManager.getFoodDBCountryCode(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		InbodyMainUrl.Food_GetSyncFoodDBNew(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				InbodyResponseCode response = (InbodyResponseCode) msg.obj;
				// A failed request leaves the version null, so the stored food version is left as
				// it was.
				String version = response.isSuccess() ? saveRows(response, "Food", "FoodCode") : null;
				if (version != null) {
					NemoPreferManager.setFoodDb(mContext, version);
				}
				tvState.setText("Exercise DB");
				requestExeDB();
			}
		}, reqJson);
	}

	@SuppressLint("HandlerLeak")
	private void requestExeDB() {
		JSONObject reqJson = new JSONObject();
		try {
			reqJson.putOpt("DBVersion", NemoPreferManager.getExeDb(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		InbodyMainUrl.Exe_GetSyncExeDB(mContext, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				InbodyResponseCode response = (InbodyResponseCode) msg.obj;
				// Exercise rows are keyed by name, food rows by code.
				String version = response.isSuccess() ? saveRows(response, "Exe", "ExeName") : null;
				if (version != null) {
					NemoPreferManager.setExeDb(mContext, version);
				}
				setResult(version != null ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		}, reqJson);
	}

	/**
	 * Stores the rows of Data.List in the table, each replacing the row with the same key, and
	 * returns Data.DBVersion; null when the answer is not a success.
	 */
	private String saveRows(InbodyResponseCode response, String table, String keyColumn) {
		try {
			JSONObject json = new JSONObject(((StringBuilder) response.getData()).toString());
			// getString returns "true" for both a JSON boolean true and the string "true".
			if (!"true".equals(json.getString("IsSuccess"))) {
				return null;
			}
			JSONObject data = json.getJSONObject("Data");
			JSONArray rows = data.getJSONArray("List");
			DBContactHelper helper = new DBContactHelper(mContext);
			SQLiteDatabase db = helper.getWritableDatabase();
			// One transaction for all rows: if any row fails, nothing is committed and the
			// exception path returns null, so the stored version is not advanced.
			db.beginTransaction();
			try {
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					// Every field is stored as text, whatever its JSON type.
					ContentValues values = new ContentValues();
					Iterator<String> keys = row.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						values.put(key, row.getString(key));
					}
					// Deleting the row with the same key before inserting makes a repeated
					// download replace rows rather than duplicate them.
					db.delete(table, keyColumn + " = ?", new String[]{row.optString(keyColumn)});
					db.insert(table, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
				helper.close();
			}
			String version = data.optString("DBVersion");
			// When the server gives no version, today's date is stored as the version.
			return Util.isNotNull(version) ? version : Util.getTodayYYYYMMDD();
		} catch (Exception e) {
			CommonFc.log("DB download failed: " + e);
			return null;
		}
	}
}
