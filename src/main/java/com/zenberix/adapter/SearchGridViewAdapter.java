/*
 * Lays out a list of hot search entries as rows of three colored text cells, and a tap on a cell
 * hands that cell's entry to a registered callback. getCount turns the entry count into a row
 * count. getView maps a row position to the entries at 3×position, +1 and +2, and reuses inflated
 * rows through a ViewHolder kept in the view's tag. Each filled cell carries its entry as a view
 * tag, and one shared click listener reads that tag back and forwards it. refresh swaps the
 * backing list and asks the view to redraw.
 */
package com.zenberix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenberix.activity.R;
import com.zenberix.been.SearchHot;

import java.util.List;

public class SearchGridViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private List<SearchHot.Data.SearchHotInfo> list;
	private int gridViewW;//ItemView的宽  
	/**
	 * Background colors cycle by entry index, not by row, so entry i uses colors[i % 12]; entry
	 * 13, for example, gets the second color.
	 */
	private int colors[] = new int[] {
	        R.color.grid_view_1, R.color.grid_view_2, 
	        R.color.grid_view_3, R.color.grid_view_4,
	        R.color.grid_view_5, R.color.grid_view_6, 
	        R.color.grid_view_7, R.color.grid_view_8,
	        R.color.grid_view_9, R.color.grid_view_10, 
	        R.color.grid_view_11, R.color.grid_view_12
	    };
	/**
	 * Receiver of tapped entries; it must be set before any cell is tapped, because the shared
	 * listener below calls it without a check.
	 */
	GridViewOnClickLisener gridViewOnClickLisener;
	
	public interface GridViewOnClickLisener{
		public void onClick(Object object);
	}
	
	public void setGridViewOnClickLisener(GridViewOnClickLisener gridViewOnClickLisener) {
		this.gridViewOnClickLisener = gridViewOnClickLisener;
	}

	public SearchGridViewAdapter(Context context,List<SearchHot.Data.SearchHotInfo> list){
		this.context = context;
		this.list = list;
		this.listContainer = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Rows needed for three cells each, rounding up: 7 entries give 7/3 = 2 with remainder 1,
		// so 3 rows, the last holding only entry 6.
		return list == null ? 0 :(list.size()%3==0?(list.size()/3):(list.size()/3+1));
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is inflated and its views looked up once; a recycled row brings its holder
		// back from the tag, which skips the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = listContainer.inflate(R.layout.activity_search_grid_item, null);
			
			holder.activity_search_grid_item_tv = (TextView) convertView.findViewById(R.id.activity_search_grid_item_tv);
			holder.activity_search_grid_item = (LinearLayout) convertView.findViewById(R.id.activity_search_grid_item);
			holder.activity_search_grid_item_tv2 = (TextView) convertView.findViewById(R.id.activity_search_grid_item_tv2);
			holder.activity_search_grid_item_tv3 = (TextView) convertView.findViewById(R.id.activity_search_grid_item_tv3);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Index of this row's first entry; row 2 starts at entry 6.
		int num = position*3;
		// Each slot is filled only when its entry exists; the last row's empty slots are hidden,
		// so a recycled view neither shows nor can be tapped for an entry of the row it showed
		// before.
		if (num<list.size()) {
			final SearchHot.Data.SearchHotInfo info = list.get(num);
			holder.activity_search_grid_item_tv.setText(info.getWord());
			holder.activity_search_grid_item_tv.setBackgroundColor(context.getResources().getColor(colors[num%colors.length]));
			// The entry is stored on the cell itself so the shared listener can tell which entry
			// was tapped without knowing the row.
			holder.activity_search_grid_item_tv.setTag(info);
			holder.activity_search_grid_item_tv.setOnClickListener(onClickListener);
		}
		if (num+1<list.size()) {
			final SearchHot.Data.SearchHotInfo info = list.get(num+1);
			holder.activity_search_grid_item_tv2.setText(info.getWord());
			holder.activity_search_grid_item_tv2.setBackgroundColor(context.getResources().getColor(colors[(num+1)%colors.length]));
			holder.activity_search_grid_item_tv2.setTag(info);
			holder.activity_search_grid_item_tv2.setOnClickListener(onClickListener);
		}
		// Visibility is set on every bind, not only when hiding, so a recycled row that hid this
		// cell shows it again when its entry exists.
		holder.activity_search_grid_item_tv2.setVisibility(num+1<list.size() ? View.VISIBLE : View.INVISIBLE);
		if (num+2<list.size()) {
			final SearchHot.Data.SearchHotInfo info = list.get(num+2);
			holder.activity_search_grid_item_tv3.setText(info.getWord());
			holder.activity_search_grid_item_tv3.setBackgroundColor(context.getResources().getColor(colors[(num+2)%colors.length]));
			holder.activity_search_grid_item_tv3.setTag(info);
			holder.activity_search_grid_item_tv3.setOnClickListener(onClickListener);
		}
		holder.activity_search_grid_item_tv3.setVisibility(num+2<list.size() ? View.VISIBLE : View.INVISIBLE);

		return convertView;
	}

	/**
	 * Replaces the list reference and redraws; getCount and getView read the new list from then
	 * on.
	 */
	public void refresh(List<SearchHot.Data.SearchHotInfo> data) {
		this.list = data;
		this.notifyDataSetChanged();
	}

	public static class ViewHolder {
		public TextView activity_search_grid_item_tv;
		public LinearLayout activity_search_grid_item;
		public TextView activity_search_grid_item_tv2;
		public TextView activity_search_grid_item_tv3;
	}

	/**
	 * One listener serves all cells and forwards whatever entry tag the tapped cell holds.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            gridViewOnClickLisener.onClick(v.getTag());
        }
    };
}
