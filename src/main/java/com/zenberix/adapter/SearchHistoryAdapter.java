/*
 * Shows saved search history strings as a plain list, one text row per string, reusing row views
 * through a ViewHolder kept in each view's tag; refresh replaces the backing list and triggers a
 * redraw.
 */
package com.zenberix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenberix.activity.R;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {

	private Context context;
	private int height = 0;
	private LayoutInflater listContainer;
	private List<String> list;
	private RadioButtonState buttonState;
	
	public interface RadioButtonState {
		public void state(int position);
	}
	
	public SearchHistoryAdapter(Context context, List<String> list){
		listContainer = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	public void setRadioButtonState(RadioButtonState buttonState) {
		this.buttonState = buttonState;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated only when no recycled view is offered; otherwise the holder stored in
		// the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.activity_search_history_item, null);
			
			holder.activity_search_history_item_tv = (TextView) convertView.findViewById(R.id.activity_search_history_item_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String data = list.get(position);
		holder.activity_search_history_item_tv.setText(data);

		return convertView;
	}

	/**
	 * The new list is read by getCount and getView on the redraw that notifyDataSetChanged starts.
	 */
	public void refresh(List<String> data) {
		this.list = data;
		this.notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView activity_search_history_item_tv;
	}

}
