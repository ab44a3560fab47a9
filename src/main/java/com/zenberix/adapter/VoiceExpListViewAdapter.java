/*
 * Binds a list of downloaded voice entries to rows showing a title, a still .jpg image and a play
 * button, and plays each entry's .mp3 through one MediaPlayer handed in by the caller. A tap on a
 * row's button starts or stops playback: the click handler sets the entry's playGif flag, then
 * setIndex highlights the row and redraws. getView reads that flag to run the button's frame
 * animation and to swap the still image for an animated .gif. The index, currentPlay, position and
 * oldIndex fields carry playback state between clicks, the completion callback and stopGif, which
 * clears the flag when playback ends or is stopped.
 */
package com.zenberix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenberix.activity.MainActivity;
import com.zenberix.activity.R;
import com.zenberix.app.AppContext;
import com.zenberix.been.MoreDownLoadData;
import com.zenberix.download.db.Dao;
import com.zenberix.util.LocalImageLoader;
import com.zenberix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Also receives bitmaps from its LocalImageLoader through loadBitmap.
 */
public class VoiceExpListViewAdapter extends MyAdapter implements LocalImageLoader.LoadBitmapCallBack {

	private LayoutInflater listContainer;
	private Context context;
	public List<MoreDownLoadData> list;
	private LocalImageLoader localImageLoader;
	public ViewHolder viewHolder;
	/**
	 * Row drawn with the highlighted background; -1 highlights none.
	 */
	private int index = -1;
	private int stopIndex = -1;

	private boolean isAnimation = false;

	public MoreDownLoadData downLoadData;
	Dao dao;
	GifDrawable gifDrawable = null;
	/**
	 * Row of the last tapped play button; stopGif clears the playGif flag of this row.
	 */
	int position = -1;
	private ListView listView;
	private int currentTab = -1;
	/**
	 * Row whose audio was last started; a second tap on it stops playback only while the player is
	 * still playing.
	 */
	private int currentPlay = -1;
	private String tabName = "";
	private String playTab = "";
	private MediaPlayer player;
	/**
	 * Row whose flag updateGif clears when another row is played.
	 */
	private int oldIndex = -1;

	private LinearLayout.LayoutParams params;

	private boolean code;

	RelativeLayout.LayoutParams layoutParams;
	RelativeLayout.LayoutParams ivParams;
	int width;
	int ivWidth;
	int leftMargin;

	public VoiceExpListViewAdapter(Context context,
			List<MoreDownLoadData> list, MediaPlayer player, ListView listView) {
		super(context);
		this.context = context;
		this.dao = Dao.getInstance(context);
		this.list = list;
		this.player = player;
		this.localImageLoader = new LocalImageLoader();
		localImageLoader.setBackCall(this);
		this.listView = listView;
		listContainer = LayoutInflater.from(context);
		// Setting this listener replaces any completion listener the caller had put on this
		// player.
		player.setOnCompletionListener(completionListener);
		// Row sizes come from the screen height with integer division: for a height of 1280, width
		// is 160, ivWidth is 160*5/7 = 114, leftMargin is 28 and the text block starts at 114+56 =
		// 170.
		width = MainActivity.displayHeight/8;
		ivWidth = width * 5 / 7;

		leftMargin = ivWidth/4;

		ivParams = new RelativeLayout.LayoutParams(ivWidth, ivWidth);
		ivParams.leftMargin = leftMargin;
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ivWidth);
		layoutParams.leftMargin = ivWidth+leftMargin*2;

		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, width);

		code = AppContext.versionCode;

	}

	/**
	 * 当前tab
	 *
	 * @param currentTab
	 */
	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	public void setIndex(int index) {
		this.index = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up and sized only when a row is first inflated; a recycled row already
		// carries its ViewHolder and layout params.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = listContainer.inflate(
					R.layout.fragment_main_vioce_item, null);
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
			viewHolder.fragment_main_vioce_item_relativeLayout1 = (RelativeLayout) convertView
					.findViewById(R.id.fragment_main_vioce_item_relativeLayout1);

			viewHolder.fragment_main_vioce_item_layout.setLayoutParams(params);

			viewHolder.fragment_main_vioce_item_iv.setLayoutParams(ivParams);

			viewHolder.fragment_main_vioce_item_relativeLayout1.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every bind resets background, animation, title and image, because a recycled view still
		// shows whatever row it held before.
		final MoreDownLoadData info = list.get(position);
		// The highlighted row is also remembered in downLoadData.
		if (index == position) {
			downLoadData = info;
			viewHolder.fragment_main_vioce_item_layout
					.setBackgroundResource(R.drawable.voice_expressions_bg_2);
		} else {
			viewHolder.fragment_main_vioce_item_layout
					.setBackgroundResource(R.drawable.voice_expressions_bg_1);
		}

		// The animated icon and the reset icon are stored under keyed tags so startViewAnim and
		// stopViewAnim can reach them from the button alone.
		viewHolder.fragment_main_vioce_item_play.setTag(R.id.one,
				viewHolder.fragment_main_vioce_item_play_iv);
		viewHolder.fragment_main_vioce_item_play.setTag(R.id.two,
				viewHolder.fragment_main_vioce_item_play_reset_iv);

		if (info.isPlayGif()) {
			startViewAnim(viewHolder.fragment_main_vioce_item_play);
		} else {
			stopViewAnim(viewHolder.fragment_main_vioce_item_play);
		}
		// Entry path and file name are joined with no separator: path "/a/" and name "x" give the
		// folder "/a/x/", the image "/a/x.jpg" and the gif "/a/x.gif".
		String path = info.getPath() + info.getFileName();
		List<String> title = Utils.imagePath(
				new File(path + "/"), true);
		// When the folder has no image, the title is left empty.
		if (title != null && title.size() > 0) {
			// The first file found in the folder names the row, and that name is also written back
			// into the entry.
			String value = title.get(0);
			String name = Utils.getFileName(value);
			list.get(position).setTitle(name);
			viewHolder.fragment_main_vioce_item_title.setText(name);
		} else {
			viewHolder.fragment_main_vioce_item_title.setText("");
		}

		// The still image is set on each bind, so a row that stops playing falls back to it on the
		// next redraw.
		String url = path + ".jpg";
		viewHolder.fragment_main_vioce_item_iv.setImageBitmap(Utils.getBitmap(url, 1));

		// The plain tag holds the row position that the click handler reads back; it is kept apart
		// from the keyed tags above.
		viewHolder.fragment_main_vioce_item_play.setTag(position);
		viewHolder.fragment_main_vioce_item_play
				.setOnClickListener(playOnClickListener);

		url = path + ".gif";

		File iconPath = new File(url);
		// The gif replaces the still image only while the entry is flagged as playing and the file
		// is present.
		if (iconPath.exists() && info.isPlayGif()) {
			showGif(url, viewHolder.fragment_main_vioce_item_iv);
		}

		return convertView;
	}

	public void refresh(List<MoreDownLoadData> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void refresh() {
		notifyDataSetChanged();
	}



	public void refresh(MoreDownLoadData downLoadData) {
		// Removes the first entry equal to the argument.
		list.remove(downLoadData);
		notifyDataSetChanged();
	}

	/**
	 * Example: play row 2, then row 5, and row 2's flag is cleared while oldIndex becomes 5;
	 * tapping row 5 again leaves its flag alone.
	 */
	private void updateGif(int position) {
		// The bounds check guards against a list that shrank since oldIndex was recorded.
		if (oldIndex >= 0 && oldIndex < list.size() && oldIndex != position) {
			list.get(oldIndex).setPlayGif(false);
		}
		oldIndex = position;
	}

	/**
	 * 显示Gif图片
	 *
	 * @param path
	 * @param view
	 */
	private void showGif(String path, ImageView view) {
		// Only the most recent drawable is kept in gifDrawable, and that is the one stopGif stops.
		try {
			gifDrawable = new GifDrawable(path);
		} catch (IOException e) {
			e.printStackTrace();
			// The row keeps its static image.
			return;
		}
		view.setImageDrawable(gifDrawable);
	}

	View.OnClickListener playOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			position = (Integer) v.getTag();
			downLoadData = list.get(position);
			if (player != null) {
				// A track that already finished is no longer playing, so tapping its row again
				// restarts it instead of stopping.
				if (player.isPlaying() && currentPlay == position) {
					stopPlay();
				} else {
					currentPlay = position;
					// The audio file is built from the path, "/", the file name and ".mp3".
					String voiceUrl = (downLoadData.getPath() + "/" + downLoadData
							.getFileName() + ".mp3");
					// The flags are set before setIndex because setIndex triggers the redraw that
					// reads them; the row is marked playing only when the player started.
					list.get(position).setPlayGif(startPlay(voiceUrl));
					updateGif(position);
					setIndex(position);
				}
			}
		}
	};

	/**
	 * stopGif clears and redraws the flag at position, which the click handler has just set to
	 * this same entry.
	 */
	private void stopPlay() {
		player.stop();
		stopGif();
		if (downLoadData != null) {
			downLoadData.setPlayGif(false);
		}
	}

	/**
	 * 播放音频
	 *
	 * @param url
	 */
	private boolean startPlay(String url) {
		try {
			// MediaPlayer accepts a data source only after reset. Any failure is logged and gives
			// false.
			player.stop();
			player.reset();
			player.setDataSource(url);
			player.prepare();
			player.start();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint("NewApi")
	public void stopViewAnim(View v) {
		// The play icon's drawable must be an AnimationDrawable or the cast throws
		// ClassCastException, and the keyed tags must already have been set in getView.
		AnimationDrawable animation = (AnimationDrawable) ((ImageView) v
				.getTag(R.id.one)).getDrawable();
		// While stopped the reset icon shows; startViewAnim hides it again.
		animation.stop();
		((ImageView) v.getTag(R.id.two)).setVisibility(View.VISIBLE);
	}

	private void startViewAnim(View v) {
		AnimationDrawable animation = (AnimationDrawable) ((ImageView) v
				.getTag(R.id.one)).getDrawable();
		animation.start();
		((ImageView) v.getTag(R.id.two)).setVisibility(View.INVISIBLE);
	}

	/**
	 * When playback reaches the end, the last tapped row's flag is cleared and the list redraws,
	 * so its animation stops.
	 */
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			stopGif();
		}
	};

	public void stopGif() {
		// The bounds check covers a list shortened by refresh since the tap.
		if (position >= 0 && position < list.size()) {
			list.get(position).setPlayGif(false);
		}
		// notifyDataSetChanged follows so getView stops the button animation and restores the
		// still image.
		if (gifDrawable != null && gifDrawable.isPlaying()) {
			gifDrawable.stop();
		}
		notifyDataSetChanged();
	}

	@Override
	public void loadBitmap(Bitmap bitmap, String imagePath) {
		// Finds the view in the list tagged with the image path; if that row is off screen or the
		// bitmap is null, nothing changes.
		ImageView imageView = (ImageView) listView.findViewWithTag(imagePath);
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Holds a row's views so findViewById runs once per inflated row.
	 */
	public static class ViewHolder {
		public TextView fragment_main_vioce_item_title;
		public TextView fragment_main_vioce_item_play_time;
		public GifImageView fragment_main_vioce_item_iv;
		public ImageView fragment_main_vioce_item_play;
		public ImageView fragment_main_vioce_item_play_iv;
		public ImageView fragment_main_vioce_item_play_reset_iv;
		public RelativeLayout fragment_main_vioce_item_layout;
		public RelativeLayout fragment_main_vioce_item_relativeLayout1;
	}

}
