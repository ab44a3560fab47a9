/*
 * Lists at most the first three StuffInfo entries as rows that show a title and a cover image.
 * getCount caps the row count at three, and getView binds only the title and the cover through the
 * imageLoader inherited from MyAdapter. setIndex and refresh store new values and call
 * notifyDataSetChanged. The public viewHolder field is reassigned on every getView, so it holds
 * the holder of the row bound last.
 */
package com.zenberix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.been.StuffInfo;
import com.zenberix.download.db.Dao;

import java.util.LinkedList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 主页语音表情界面,最多只有3节点
 */
public class PreVoiceExpListViewAdapter extends MyAdapter
{

    private LinkedList<StuffInfo> list;
    private LayoutInflater listContainer;
    private Context context;
    private MediaPlayer player;

    private int index = -1;
    private int stopIndex = -1;
    /**
     * Reassigned on each getView call, so after a redraw it refers to whichever row was bound
     * last, not to a fixed row.
     */
    public ViewHolder viewHolder;
    private int oldIndex = -1;
    private boolean isAnimation = false;
    private MoreDownLoadData downLoadData;

    public PreVoiceExpListViewAdapter(Context context, LinkedList<StuffInfo> list,
            MediaPlayer player)
    {
        super(context);

        this.context = context;
        // The Dao comes from Dao.getInstance rather than from the caller.
        dao = Dao.getInstance(context);

        this.list = list;
        this.player = player;
        listContainer = LayoutInflater.from(context);

    }

    Dao dao;

    public void setCurrentTab(int currentTab)
    {
        this.currentTab = currentTab;
    }

    public void setIndex(int index)
    {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // The count is the list size capped at three: five entries give 3, two give 2, and a null
        // list gives 0.
        int count = 0;
        if (list != null)
        {
            count = list.size();
            if (count >= 3)
            {
                count = 3;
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

    GifDrawable gifDrawable = null;

    private int currentTab = -1;
    private int currentPlay = -1;
    int position = -1;

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root's XML layout params are not applied.
            convertView = listContainer.inflate(R.layout.fragment_main_vioce_item, null);
            viewHolder.fragment_main_vioce_item_title = (TextView) convertView
                    .findViewById(R.id.fragment_main_vioce_item_title);
            viewHolder.fragment_main_vioce_item_play_time = (TextView) convertView
                    .findViewById(R.id.fragment_main_vioce_item_play_time);
            viewHolder.fragment_main_vioce_item_iv = (GifImageView) convertView
                    .findViewById(R.id.fragment_main_vioce_item_iv);
            viewHolder.fragment_main_vioce_item_play = (ImageView) convertView
                    .findViewById(R.id.fragment_main_vioce_item_play);
            viewHolder.fragment_main_vioce_item_play_iv = (ImageView) convertView
                    .findViewById(R.id.fragment_main_vioce_item_play_iv);
            viewHolder.fragment_main_vioce_item_play_reset_iv = (ImageView) convertView
                    .findViewById(R.id.fragment_main_vioce_item_play_reset_iv);

            viewHolder.fragment_main_vioce_item_layout = (RelativeLayout) convertView
                    .findViewById(R.id.fragment_main_vioce_item_layout);

            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Because getCount never exceeds three, this lookup only walks the first three nodes of
        // the LinkedList.
        StuffInfo stuffInfo = list.get(position);
        viewHolder.fragment_main_vioce_item_title.setText(stuffInfo.getTitle());

        // imageLoader and options are inherited from MyAdapter.
        imageLoader.displayImage(stuffInfo.getCover(),
            viewHolder.fragment_main_vioce_item_iv, options);

        return convertView;
    }

    public static class ViewHolder
    {
        public TextView fragment_main_vioce_item_title;
        public TextView fragment_main_vioce_item_play_time;
        public GifImageView fragment_main_vioce_item_iv;
        public ImageView fragment_main_vioce_item_play;
        public ImageView fragment_main_vioce_item_play_iv;
        public ImageView fragment_main_vioce_item_play_reset_iv;
        public RelativeLayout fragment_main_vioce_item_layout;
    }

    /**
     * Update the list ui
     * 
     * @param list
     */
    public void refresh(LinkedList<StuffInfo> list)
    {
        // The list is kept by reference; getCount applies the three-row cap again on the redraw.
        this.list = list;
        notifyDataSetChanged();
    }
}
