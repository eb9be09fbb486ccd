/*
 * Shows the current user's measurement history in a list. onCreate sets up the header and list,
 * then getInBodyData posts the uid to the server. The handler parses the reply as a JSON array
 * into Items and attaches an InBodyDataAdapter. An empty array shows a popup whose button closes
 * the screen. Tapping a row opens another activity, passing the row's raw timestamp.
 */
package jalveno.inbody.main.result;

import jalveno.base.common.CommonFc;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.ui.CustomPopupDialog;
import jalveno.base.zhuge.AppTracking;
import jalveno.bodykey.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InBodyTestLogActivity extends Activity implements AdapterView.OnItemClickListener
{
	Activity mActivity;
	
	/**
	 * Null until the server reply is parsed. onItemClick can only fire once rows exist, and that
	 * happens only after this list has been filled and attached.
	 */
	ArrayList<InBodyData> Items;
	InBodyDataAdapter Adapter;
	ListView listView;
	private TextView tvNodata;
	
	String m_strUID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		CommonFc.log(getClass());
		super.onCreate(savedInstanceState);
		// This entry animation pairs with the exit animation set in finish.
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
		setContentView(R.layout.inbody_test_log_activity);
		AppTracking.track(this, "测试结果列表", "页面浏览", "内容", "测试报告");
		
		// 제목
		TextView tv_title=(TextView)findViewById(R.id.tv_common_ui_header_title);
		tv_title.setText(R.string.inbody_test_log);

		// 왼쪽 버튼
		ImageView btn_common_ui_header_back=(ImageView)findViewById(R.id.btn_common_ui_header_back);
		btn_common_ui_header_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mActivity = this;
		
		m_strUID = NemoPreferManager.getMyUID(getBaseContext());
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		tvNodata = (TextView) findViewById(R.id.tvNodata);
		// The empty view shows while no adapter is set or the adapter is empty, so both before
		// loading and after the last row is deleted.
		listView.setEmptyView(tvNodata);
		
		getInBodyData();
	}
	
	/**
	 * The adapter receives this same Items list, so rows it deletes are also gone when onItemClick
	 * indexes Items.
	 */
	private void setListItem() {
		Adapter = new InBodyDataAdapter(this, R.layout.settings_management_inbody_item, Items);
		listView.setAdapter(Adapter);
	}
	
	@SuppressLint("HandlerLeak")
	public void getInBodyData()
	{
		CommonFc.loadingDialogOpen(this);
		JSONObject param = new JSONObject();

		try
		{
			param.putOpt("uid", m_strUID);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		InbodyMainUrl.GetJsonToInBodyDataManage(this, new Handler()
		{
			public void handleMessage(Message msg)
			{
				
				CommonFc.loadingDialogClose();
				InbodyResponseCode rcode = (InbodyResponseCode) msg.obj;
				
				if (rcode.isSuccess())
				{
					StringBuilder objData = (StringBuilder) rcode.getData();
					
						
					JSONArray json;

					try
					{
						CommonFc.log("==================================================");
						CommonFc.log(objData.toString());
						CommonFc.log("==================================================");
						// The reply must be a JSON array; any other body throws JSONException,
						// which is only printed, and the list stays empty.
						json = new JSONArray(objData.toString());
						getInBodyData(json);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// The error is only logged under the tag "json"; the user sees the generic
					// network message.
					String strErrCode = String.valueOf(rcode.getErrorMsg());
					Log.d("json", strErrCode);
					
					Toast.makeText(mActivity, mActivity.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

		} , param);
	}
	
	private void getInBodyData(JSONArray datas)
	{
		if (datas != null)
		{
			try
			{
				// An empty history shows a popup, and its button closes this activity.
				if (datas.length() <= 0)
				{
					CustomPopupDialog CustomDialog = new CustomPopupDialog(InBodyTestLogActivity.this);
					CustomDialog.setMessage(getString(R.string.nodata));
					CustomDialog.setClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							finish();
						}
					});
					CustomDialog.show();
				}
				else
				{
					Items = new ArrayList<InBodyData>();
					
					for (int i = 0; i < datas.length(); i++)
					{
						JSONObject obj = datas.getJSONObject(i);
						// Datetime, WT and EQUIP are required. If any is missing, the exception is
						// caught below and setListItem is skipped, so no row is shown.
						String Datetime = obj.getString("Datetime");
						String WT = obj.getString("WT");
						String Equip = obj.getString("EQUIP");
						String DataType = "";
						// DataType is optional. When it is missing the value stays "", which makes
						// the row deletable in the adapter.
						try {
							DataType = obj.getString("DataType");
						}catch (JSONException e){
							e.printStackTrace();
						}
						
						// The weight is converted through CommonFc.ConvertWeight before it is
						// stored, so the adapter only appends the unit.
						Items.add(new InBodyData(Datetime, CommonFc.ConvertWeight(mActivity, WT), Equip, DataType));
					}

					setListItem();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Runs after super.finish so the closing animation replaces the default one, whether the
		// back button or the empty-data popup closes the screen.
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		String strDatetimes = Items.get(position).strDatetime;

		Intent intent = new Intent();
		// The target is named by a class-name string, so a rename of that class is not caught at
		// compile time.
		intent.setComponent(new ComponentName(getPackageName(), "jalveno.inbody.main.InBodyActivity"));
		intent.putExtra("Datetimes", strDatetimes);
		// The target receives a fixed caller name string in the "From" extra.
		intent.putExtra("From", "SettingsManagementInBodyActivity");
		startActivity(intent);
	}

}
