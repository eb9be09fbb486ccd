/*
 * Backs the outer month list. updateData turns a flat record list into one MyKeyHistoryVO per run
 * of consecutive records sharing a month label, summing their GainKey values. Each bound row shows
 * the label and signed total and gives its nested RecyclerView a fresh MyKeyHistoryContentsAdapter
 * over that month's records.
 */
package jalveno.challenge.ui.key_history;

import jalveno.base.listener.SelectListItemListener;
import jalveno.challenge.R;
import jalveno.challenge.ui.key_calendar.MyKeyCalendarVO;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MyKeyHistoryAdapter extends RecyclerView.Adapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Replaced with a new list by updateData rather than mutated in place.
	 */
	private ArrayList<MyKeyHistoryVO> mListData;

	/**
	 * sdfParse reads RegDate as yyyy-MM-dd; sdfFormat turns it into the month label, which is both
	 * the displayed text and the grouping key.
	 */
	private SimpleDateFormat sdfParse;
	private SimpleDateFormat sdfFormat;

	public class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvMonth;
		public TextView tvKeyValue;
		public RecyclerView recyclerView;
		private RecyclerView.LayoutManager layoutManager;

		public ViewHolder(@NonNull View view) {
			super(view);
			this.tvMonth = (TextView) view.findViewById(R.id.tvMonth);
			this.tvKeyValue = (TextView) view.findViewById(R.id.tvKeyValue);
			this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
			// Each holder creates its own LayoutManager, because one LayoutManager cannot be
			// attached to two RecyclerViews.
			layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
		}
	}

	/**
	 * Holds only the most recently bound inner adapter, since every bind creates a new one.
	 */
	private MyKeyHistoryContentsAdapter mAdapter;
	private SelectListItemListener mSelectListItemListener;

	public void setOnItemClickListener(SelectListItemListener itemClickListener) {
		this.mSelectListItemListener = itemClickListener;
	}

	@SuppressLint("SimpleDateFormat")
	public MyKeyHistoryAdapter(Context context, ArrayList<MyKeyHistoryVO> list) {
		this.mContext = context;
		this.mListData = list;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sdfParse = new SimpleDateFormat("yyyy-MM-dd");
		sdfFormat = new SimpleDateFormat(context.getString(R.string.key_calendar_3));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		View v = mInflater.inflate(R.layout.item_my_key_history_month, parent, false);

		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

		if (position >= mListData.size()) {
			return;
		}

		MyKeyHistoryVO history = null;
		try {
			history = mListData.get(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ViewHolder item = ((ViewHolder)holder);

		if (history != null) {
			item.tvMonth.setText(history.YearMonth);

			try {
				// Positive totals get a leading plus sign; zero and negatives are shown as they
				// are: 5 gives "+5", 0 gives "0", -3 gives "-3".
				String strKey = history.TotalKey > 0 ? "+" + history.TotalKey :  String.valueOf(history.TotalKey);
				item.tvKeyValue.setText(strKey);
			} catch (Exception e) {
				e.printStackTrace();
				item.tvKeyValue.setText(history.TotalKey);
			}

			// The inner adapter shares this month's KeyList rather than a copy.
			mAdapter = new MyKeyHistoryContentsAdapter(mContext, history.KeyList);
			item.recyclerView.setAdapter(mAdapter);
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
	 * For records falling in months A, A, B with GainKey 5, -2, 3, this builds two rows: A with
	 * total 3 and two records, and B with total 3 and one record.
	 */
	public void updateData(ArrayList<MyKeyCalendarVO> result) {
		mListData = new ArrayList<>();
		// The placeholder has no YearMonth, so the first record always starts a new group, and the
		// isEmpty check keeps the placeholder out of the list.
		MyKeyHistoryVO currentItem = new MyKeyHistoryVO();
		for(int i = 0;i<result.size();i++){
			MyKeyCalendarVO calendar = result.get(i);

			String yearMonth = calendar.RegDate;
			try {
				// If parsing fails, the raw RegDate string becomes the group key.
				yearMonth = sdfFormat.format(sdfParse.parse(yearMonth));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the open group is compared, so a month that reappears after a different month
			// starts a separate row.
			if (!yearMonth.equals(currentItem.YearMonth)) {

				if (!TextUtils.isEmpty(currentItem.YearMonth)) {
					mListData.add(currentItem);
				}

				currentItem = new MyKeyHistoryVO();
				currentItem.YearMonth = yearMonth;
				currentItem.KeyList = new ArrayList<>();
			}
			try {
				// A non-numeric GainKey adds nothing to the total, but the record is still listed.
				currentItem.TotalKey += Integer.parseInt(calendar.GainKey);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			currentItem.KeyList.add(calendar);
		}

		// Flushes the last open group; empty input leaves the list empty.
		if (!TextUtils.isEmpty(currentItem.YearMonth)) {
			mListData.add(currentItem);
		}

		notifyDataSetChanged();
	}
}
