/*
 * Binds a list of measurement records to list rows, turning each record into a reformatted
 * timestamp, a weight text with unit and a device/type label. Only rows whose DataType is empty
 * show a delete button. A click on it stores the row index in m_nPosition, shows a yes/no dialog,
 * and on yes posts the uid and raw timestamp to the server delete call. When the reply has Result
 * "1", the row is removed from the shared list, refresh flags are set and the list redraws. The
 * row index stays in a field from the click until the asynchronous reply arrives.
 */
package jalveno.inbody.main.result;

import jalveno.base.common.CommonFc;
import jalveno.base.common.DateFomat;
import jalveno.base.common.NemoPreferManager;
import jalveno.base.network.InbodyMainUrl;
import jalveno.base.network.InbodyResponseCode;
import jalveno.base.offline.OfflineHomePrefer;
import jalveno.base.offline.OfflineInbodyPrefer;
import jalveno.bodykey.R;
import jalveno.challenge.challenge.BodykeyChallengeApp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InBodyDataAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater Inflater;
	ArrayList<InBodyData> arSrc;
	private int layout;

	/**
	 * originFormat parses the stored timestamp pattern from a string resource; newFormat uses the
	 * user's date setting with the US locale, so any month or day names come out in English.
	 */
	private SimpleDateFormat originFormat, newFormat;
	/**
	 * Scratch field overwritten on every getView call; it holds nothing between calls.
	 */
	private Date originDatetimes;
	/**
	 * Index of the row whose delete button was last clicked; onClick writes it, and
	 * deleteInBodyData and deleteInBodyDataSuccess read it later.
	 */
	private int m_nPosition = 0;
	
	/**
	 * Read once at construction, so the uid sent with a delete is the one current when the adapter
	 * was built.
	 */
	private String m_strUID = "";

	public InBodyDataAdapter(Context context, int alayout, ArrayList<InBodyData> aarSrc)
	{
		this.context = context;
		Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = aarSrc;
		layout = alayout;
		originFormat = new SimpleDateFormat(this.context.getString(R.string.origin_format_datetimes));
		newFormat = new SimpleDateFormat(DateFomat.getSettingsNewFormatDatetimes(this.context), Locale.US);
		m_strUID = NemoPreferManager.getMyUID(context);
	}

	public int getCount()
	{
		return arSrc.size();
	}

	/**
	 * Returns only the raw timestamp string, not the InBodyData record.
	 */
	public Object getItem(int position)
	{
		return arSrc.get(position).strDatetime;
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	public boolean bIsStateInBody = false;

	/**
	 * Uses the view-holder pattern: views are looked up once per inflated row and reused when the
	 * list recycles it.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = Inflater.inflate(layout, parent, false);
			holder = new ViewHolder();

			holder.btnDeleteInBody = (ImageButton) convertView.findViewById(R.id.btnDeleteInBody);
			// The same listener serves every row; it tells rows apart by the button tag set on
			// each bind, not by this setup.
			holder.btnDeleteInBody.setOnClickListener(onClick);

			holder.tvDatetimes = (TextView) convertView.findViewById(R.id.tvDatetimes);
			holder.tvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
			holder.tvEquip = (TextView) convertView.findViewById(R.id.tvEquip);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Must be reset on every bind because a recycled row keeps the tag of the position it
		// showed before.
		holder.btnDeleteInBody.setTag(position);

		// Any non-empty DataType such as "START" hides the button; INVISIBLE keeps its space so
		// the layout does not shift. DataType must not be null here.
		if(!arSrc.get(position).DataType.equals("")){
			holder.btnDeleteInBody.setVisibility(View.INVISIBLE);
		}else {
			holder.btnDeleteInBody.setVisibility(View.VISIBLE);
		}

		String strDatetime = arSrc.get(position).strDatetime;
		// If parsing fails, the exception is only printed and the raw server string is shown as it
		// is.
		try {
			originDatetimes = originFormat.parse(strDatetime);
			strDatetime = newFormat.format(originDatetimes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tvDatetimes.setText(strDatetime);
		
		// Replaces the #WT# placeholder in the template with the weight and appends the unit. For
		// example, weight "70.5" and unit "kg" give the template with 70.5 in place of #WT#,
		// followed by kg.
		String strWeight = context.getString(R.string.settingsWeight).replace("#WT#", arSrc.get(position).strWeight) + NemoPreferManager.getUnitWeight(context);

		holder.tvWeight.setText(strWeight);
		
		String strEquip = "";
		if (arSrc.get(position).strEquip != null && !arSrc.get(position).strEquip.isEmpty()) {
			// Upper-casing makes the match case-insensitive, so "watch" gives InBodyWATCH. ETC
			// gives an empty label, and any unlisted code gives "InBody " with a trailing space.
			String strDevice = arSrc.get(position).strEquip.toUpperCase();
			
			if ("WATCH".equals(strDevice)) {
				strEquip = "InBodyWATCH";
			} else if ("BAND".equals(strDevice)) {
				strEquip = "InBodyBAND";
			} else if ("H20B".equals(strDevice) || "H20".equals(strDevice)) {
				strEquip = "InBodyDial";
			} else if ("ETC".equals(strDevice)) {
				strEquip = "";
			} else {
				strEquip = "InBody " + "";
			}
		} 
		
		// The type label is added with a " - " separator only when a device label exists. For
		// example, BAND with START gives "InBodyBAND - " plus bodykey_inbody_5. Any other
		// non-empty type uses bodykey_inbody_6.
		if(!arSrc.get(position).DataType.equals("")){
			if(!strEquip.isEmpty()){
				strEquip += " - ";
			}
			if(arSrc.get(position).DataType.equals("START")){
				strEquip += context.getString(R.string.bodykey_inbody_5);
			}else {
				strEquip += context.getString(R.string.bodykey_inbody_6);
			}
		}


		holder.tvEquip.setText(strEquip);

		return convertView;
	}

	final View.OnClickListener onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// These refresh flags are set as soon as the dialog opens, even if the user then
			// answers no.
			OfflineHomePrefer.setHomeDashboardUpdate_true(context);
			BodykeyChallengeApp.MainData.setNeedChange(true);
			// The tag is the Integer position set in getView.
			m_nPosition = Integer.parseInt(String.valueOf(v.getTag()));

			// The dialog is not cancelable, so only the two buttons close it.
			AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setCancelable(false)
				.setMessage(context.getString(R.string.settingsDeleteInBody))
				.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				})
				.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						deleteInBodyData();
					}
				})
				.create();

			alertDialog.show();
			CommonFc.SetAlert(alertDialog);
		}
	};
	
	@SuppressLint("HandlerLeak")
	private void deleteInBodyData()
	{
		// The loading dialog stays open until the handler below receives the reply.
		CommonFc.loadingDialogOpen(context);
		
		JSONObject param = new JSONObject();
		try
		{
			param.putOpt("uid", m_strUID);
			// The server finds the record by uid and the raw stored timestamp, not by the
			// reformatted text shown in the row.
			param.putOpt("datetimes", arSrc.get(m_nPosition).strDatetime);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The Handler is bound to the thread that creates it, so the reply is handled there;
		// msg.obj carries an InbodyResponseCode.
		InbodyMainUrl.GetJsonToInBodyDataManageDelete(context, new Handler()
		{
			public void handleMessage(Message msg)
			{
				CommonFc.loadingDialogClose();
				InbodyResponseCode rcode = (InbodyResponseCode) msg.obj;

				if (rcode.isSuccess())
				{
					// On success the payload is a StringBuilder holding JSON object text.
					StringBuilder objData = (StringBuilder) rcode.getData();

					JSONObject json;
					try
					{
						json = new JSONObject(objData.toString());

						deleteInBodyDataSuccess(json);
					}
					catch (JSONException e)
					{
						// A body that is not valid JSON is only printed; the user sees no message
						// and the row stays.
						e.printStackTrace();
					}
				}
				else
				{
					rcode.getErrorMsg();
					
					// The server's error message is not shown; the user always gets the generic
					// network text.
					Toast.makeText(context, context.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
				}
			}

		} , param);
	}
	
	private void deleteInBodyDataSuccess(JSONObject obj)
	{
		if (obj != null)
		{
			try
			{
				// If Result is missing, a network error is shown and the row stays in the list.
				String result = obj.getString("Result").toString();
				String msg = obj.optString("Msg");

				// Only the string "1" counts as success; any other value shows Msg, which is empty
				// when the reply has none.
				if (result.equals("1"))
				{
					// The list is shared with the activity, so the removal is visible there too.
					// This relies on m_nPosition still indexing the clicked row.
					arSrc.remove(m_nPosition);
					OfflineHomePrefer.setHomeDashboardUpdate_true(context);
					BodykeyChallengeApp.MainData.setNeedChange(true);
					OfflineInbodyPrefer.setInBodyDataUpdate_true(context);
					
					// Redraws the list, so later rows move up and get their new positions as
					// button tags.
					notifyDataSetChanged();
				}
				else
				{
					CommonFc.noticeAlert(context, msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(context, context.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.common_network_wrong), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Stored as the row view's tag so a recycled row skips its findViewById lookups.
	 */
	static class ViewHolder
	{
		ImageButton btnDeleteInBody;
		TextView tvDatetimes;
		TextView tvWeight;
		TextView tvEquip;
	}

}
