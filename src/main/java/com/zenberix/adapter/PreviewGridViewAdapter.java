/*
 * Shows up to twelve StuffInfo images in a grid, one thumbnail per cell, each loaded from the
 * item's jpg address by the imageLoader and options inherited from MyAdapter. getCount caps the
 * cell count at twelve, and refresh replaces the list and redraws.
 */
package com.zenberix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenberix.activity.R;
import com.zenberix.been.PreviewInfo;
import com.zenberix.been.StuffInfo;

import java.util.List;

public class PreviewGridViewAdapter extends MyAdapter
{

    private List<StuffInfo> list;
    private LayoutInflater listContainer;

    private Context context;
    private PreviewInfo info;

    public PreviewGridViewAdapter(Context context, List<StuffInfo> list)
    {
        super(context);
        this.context = context;
        
        this.list = list;
        listContainer = LayoutInflater.from(context);

    }

    @Override
    public int getCount()
    {
        // The count is the list size capped at twelve: twenty entries give 12, five give 5, and a
        // null list gives 0.
        int count = 0;
        if (list != null)
        {
            count = list.size();
            if (count >= 12)
            {
                count = 12;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.activity_pre_grid_item, null);
            holder.activity_pre_grid_item_iv = (ImageView) convertView
                    .findViewById(R.id.activity_pre_grid_item_iv);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only positions below the capped count are requested, so items past the twelfth are never
        // shown.
        StuffInfo info = list.get(position);
        
        imageLoader.displayImage(info.getJpg(), holder.activity_pre_grid_item_iv, options);
        
        return convertView;
    }

    public static class ViewHolder
    {
        public ImageView activity_pre_grid_item_iv;

    }

    /**
     * Update the list ui
     * 
     * @param list
     */
    public void refresh(List<StuffInfo> list)
    {
        // The list is kept by reference; the twelve-cell cap applies again on the redraw.
        this.list = list;
        notifyDataSetChanged();
    }

}
