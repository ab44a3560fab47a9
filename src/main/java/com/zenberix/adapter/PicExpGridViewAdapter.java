/*
 * Shows local images as a grid of square thumbnails and marks one chosen position with a different
 * background. getView tags each ImageView with the image's file path and asks LocalImageLoader to
 * load that path. The loader calls back loadBitmap, which looks the view up by that tag in the
 * GridView and sets the bitmap only if some view still carries the path. setIndex and refresh
 * change the selection or the list and redraw.
 */
package com.zenberix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.util.LocalImageLoader;

import java.util.List;

public class PicExpGridViewAdapter extends BaseAdapter implements LocalImageLoader.LoadBitmapCallBack
{

    private List<MoreDownLoadData> list;
    private LayoutInflater listContainer;
    LinearLayout.LayoutParams layoutParams;
    private Context context;
    /**
     * The highlighted position; -1 means no cell is highlighted.
     */
    private int index = -1;
    private int width = 0;
    private LocalImageLoader localImageLoader;
    private GridView gridView;
    public PicExpGridViewAdapter(Context context, List<MoreDownLoadData> list, int index,
            GridView gridView)
    {
        this.context = context;
        this.index = index;

        // Each cell is two ninths of the screen width; for a width of 1080 this gives 240 by 240.
        width = MainActivity.displayWith * 2 / 9;

        layoutParams = new LinearLayout.LayoutParams(width, width);

        this.list = list;
        listContainer = LayoutInflater.from(context);

        localImageLoader = new LocalImageLoader();

        // The adapter registers itself, so finished loads come back through loadBitmap below.
        localImageLoader.setBackCall(this);
        
        this.gridView = gridView;
    }

    public void setIndex(int index)
    {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return list != null ? list.size() : 0;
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

    Handler handler = new Handler();

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.activity_main_pic_exp_item, null);
            holder.fragment_main_left_exp_item = (LinearLayout) convertView
                    .findViewById(R.id.fragment_main_left_exp_item);
            holder.activity_main_pic_exp_iv = (ImageView) convertView
                    .findViewById(R.id.acitivity_main_pic_exp_item_iv);
            holder.activity_main_pic_exp_iv.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageView iv = holder.activity_main_pic_exp_iv;
        int backgroudID = R.drawable.picture_expressions_bg_2;
        // Only the position equal to index gets the second background; all others get the first.
        if (position != index)
        {
            backgroudID = R.drawable.picture_expressions_bg_1;
        }
        iv.setBackgroundResource(backgroudID);

        MoreDownLoadData moreDownLoadData = list.get(position);

        // The parts are joined with no separator added, so "/a/b/" and "x" give "/a/b/x.jpg".
        String path = moreDownLoadData.getPath() + moreDownLoadData.getFileName() + ".jpg";

        // 以路径作为标记, 图片加载完成后据此找回控件
        iv.setTag(path);
        
        // The loader does not set the image itself; the result arrives in loadBitmap with this
        // path.
        localImageLoader.loadBitmap(path, 1, iv);

        return convertView;
    }

    public static class ViewHolder
    {
        public LinearLayout fragment_main_left_exp_item;
        public ImageView activity_main_pic_exp_iv;

    }

    /**
     * Update the list ui
     * 
     * @param list
     */
    public void refresh(List<MoreDownLoadData> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void loadBitmap(Bitmap bitmap,String imagePath)
    {
        // A recycled view now tagged with another path is not found, so a late result for an old
        // path is dropped instead of landing in the wrong cell.
        ImageView imageView = (ImageView) gridView.findViewWithTag(imagePath);
        if (imageView != null)
        {
            imageView.setImageBitmap(bitmap);
        }
    }
}
