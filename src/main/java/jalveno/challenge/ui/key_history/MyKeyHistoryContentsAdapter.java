/*
 * Binds a single month's point records in the nested list. Each row shows the record's date,
 * reformatted through a resource pattern, its Contents as text, and its GainKey with a plus sign
 * when positive.
 */
package jalveno.challenge.ui.key_history;

import jalveno.base.listener.SelectListItemListener;
import jalveno.challenge.R;
import jalveno.challenge.ui.key_calendar.MyKeyCalendarVO;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyKeyHistoryContentsAdapter extends RecyclerView.Adapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<MyKeyCalendarVO> mListData;
	private SimpleDateFormat sdfParse;
	private SimpleDateFormat sdfFormat;

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvDate;
		public TextView tvKeyInfo;
		public TextView tvKeyValue;


		public ViewHolder(@NonNull View view) {
			super(view);
			this.tvDate = (TextView) view.findViewById(R.id.tvDate);
			this.tvKeyInfo = (TextView) view.findViewById(R.id.tvKeyInfo);
			this.tvKeyValue = (TextView) view.findViewById(R.id.tvKeyValue);
		}
	}

	private SelectListItemListener mSelectListItemListener;

	public void setOnItemClickListener(SelectListItemListener itemClickListener) {
		this.mSelectListItemListener = itemClickListener;
	}

	@SuppressLint("SimpleDateFormat")
	public MyKeyHistoryContentsAdapter(Context context, ArrayList<MyKeyCalendarVO> list) {
		this.mContext = context;
		this.mListData = list;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The display pattern comes from a string resource; the input is always parsed as
		// yyyy-MM-dd.
		sdfFormat = new SimpleDateFormat(context.getString(R.string.key_calendar_5));
		sdfParse = new SimpleDateFormat("yyyy-MM-dd");
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		View v = mInflater.inflate(R.layout.item_my_key_history, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

		if (position >= mListData.size()) {
			return;
		}

		MyKeyCalendarVO calendar = null;
		try {
			calendar = mListData.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ViewHolder item = ((ViewHolder)holder);

		if (calendar != null) {
			// The raw RegDate is set first, so it stays visible when parsing fails.
			item.tvDate.setText(calendar.RegDate);
			try {
				String displayDate = sdfFormat.format(sdfParse.parse(calendar.RegDate));
				item.tvDate.setText(displayDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			item.tvKeyInfo.setText(String.valueOf(calendar.Contents));

			try {
				// GainKey is a string: "7" becomes "+7", while "0" and "-4" are shown unchanged. A
				// non-numeric value throws, and the catch shows the raw string.
				String strKey = Integer.parseInt(calendar.GainKey) > 0 ? "+" + calendar.GainKey :  String.valueOf(calendar.GainKey);
				item.tvKeyValue.setText(strKey);
			} catch (Exception e) {
				e.printStackTrace();
				item.tvKeyValue.setText(calendar.GainKey);
			}
		}
	}

	@Override
	public int getItemCount() {
		return mListData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the list reference and redraws every row.
	 */
	public void updateData(ArrayList<MyKeyCalendarVO> list) {
		mListData = list;
		notifyDataSetChanged();
	}
}
