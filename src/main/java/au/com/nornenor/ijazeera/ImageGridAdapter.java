/*
 * Grid adapter that shows the images at the listed paths in two columns. The cell size comes from
 * the screen width read once in the constructor. Each path is decoded into the adapter's own
 * BitmapCache on first display and reused after that, until clearCache recycles every cached
 * bitmap.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid adapter that shows one image per item. The items are image paths that also serve as cache
 * keys.
 */
public final class ImageGridAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	private final ArrayList<String> items;
	private BitmapCache imageCache;
	private int screenWidth = 0;
	private float aspectRatio;

	public ImageGridAdapter(Activity activity,
			ArrayList<String> items) {
		super(activity, R.id.colour, items);
		this.activity = activity;
		this.items = items;
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Read once, so cell sizes do not follow later changes in screen width.
		screenWidth = display.getWidth();
		// Cells are this fraction as tall as they are wide.
		aspectRatio = 0.7514451f;
		// Each adapter owns its cache, keyed by path, and its bitmaps live until clearCache.
		imageCache = new BitmapCache();
	}

	/**
	 * Call this only once the grid's views no longer show these bitmaps, because a recycled bitmap
	 * cannot be drawn.
	 */
	public final void clearCache() {
		if (imageCache != null) {
			imageCache.recycleAll();
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		if (convertView == null) {
			imageView = new ImageView(activity);
			// For a 800px screen: width 800/2-5 = 395, height 400*0.7514451-5 = 295.6, truncated
			// to 295.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					screenWidth / 2 - 5, (int) (screenWidth / 2f * aspectRatio - 5f));
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			// A reused cell keeps the size and scale type it was given when it was created.
			imageView = (ImageView) convertView;
		}

		// Each path is decoded once. Later views for the same position get the cached bitmap
		// without decoding again.
		if (!imageCache.hasBitmap(items.get(position))) {
			// Bitmaps are decoded square at the cell width and then stretched to the cell by
			// FIT_XY.
			imageCache.loadScaledBitmap(items.get(position), screenWidth / 2
					- 5, screenWidth / 2 - 5, activity);
		}

		// The same bitmap object can be shared by several cells if the same path appears more than
		// once in items.
		imageView.setImageBitmap(imageCache.getBitmap(items.get(position)));

		return imageView;
	}
}
