/*
 * Feeds a list of LevelGuideVO rows to a ListView, drawing each one from the level_guide_row
 * layout as an icon and a text. getView reuses recycled row views and caches their child views in
 * a ViewHolder stored as the view's tag.
 */
package com.bravimex.accl.bodykey.ui.level;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.accl.bodykey2019.R;

import java.util.ArrayList;

public class LevelGuideAdapter extends BaseAdapter {

	private ArrayList<LevelGuideVO> dataArray = new ArrayList<LevelGuideVO>();

	/**
	 * Keeps the caller's list by reference, so the list must not be null; getCount calls size() on
	 * it.
	 */
	public LevelGuideAdapter(ArrayList<LevelGuideVO> dataArray) {
		this.dataArray = dataArray;
	}

	@Override
	public int getCount() {
		return dataArray.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Context mContext = parent.getContext();
		ViewHolder viewHolder = null;

		// Only a freshly inflated row gets its children looked up. A recycled row already carries
		// its ViewHolder in the tag, so both branches rely on the same tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.level_guide_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.ivLevelIcon = (ImageView) convertView.findViewById(jalveno.bodykey.R.id.ivLevelIcon);
			viewHolder.tvLevelKey = (TextView) convertView.findViewById(R.id.tvLevelKey);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 보여질 위치의 LevelGuideVO 값 가져오기.
		LevelGuideVO rowItem = dataArray.get(position);
		viewHolder.ivLevelIcon.setImageResource(rowItem.getIconImage());
		viewHolder.tvLevelKey.setText(rowItem.getKey());
		
		return convertView;
	}

	static class ViewHolder {
		ImageView ivLevelIcon;
		TextView  tvLevelKey;
	}
}
