// Stand-in for the native GIF library (pl.droidsonroids.gif), whose native code cannot load on
// the JVM host: decodes the GIF's first frame through BitmapFactory and shows it still.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {

	private boolean playing = true;

	public GifDrawable(String filePath) throws IOException {
		super(decode(read(new FileInputStream(filePath)), filePath));
	}

	public GifDrawable(AssetManager assets, String assetName) throws IOException {
		super(decode(read(assets.open(assetName)), assetName));
	}

	/** Reads the first frame and closes the stream. */
	private static Bitmap read(InputStream in) throws IOException {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private static Bitmap decode(Bitmap bitmap, String name) throws IOException {
		if (bitmap == null) {
			throw new IOException("cannot decode " + name);
		}
		return bitmap;
	}

	/** The frame's height in pixels, as the GIF gives it. */
	@Override
	public int getIntrinsicHeight() {
		Bitmap bitmap = getBitmap();
		return bitmap == null || bitmap.isRecycled() ? -1 : bitmap.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		Bitmap bitmap = getBitmap();
		return bitmap == null || bitmap.isRecycled() ? -1 : bitmap.getWidth();
	}

	/** A recycled drawable draws nothing, as the library's does. */
	@Override
	public void draw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			super.draw(canvas);
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	public void stop() {
		playing = false;
	}

	public void recycle() {
		playing = false;
		Bitmap bitmap = getBitmap();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
