/*
 * Grid adapter that paints each cell as a plain square in its ColourObject's colour. The
 * constructor reads the screen width once, and that width sets the cell size. getView reuses a
 * recycled cell and only changes its background colour.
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

import java.util.ArrayList;

public final class ColourGridAdapter extends ArrayAdapter<ColourObject> {
	private final Activity activity;
	private final ArrayList<ColourObject> colours;
	private int width;

	public ColourGridAdapter(Activity context, ArrayList<ColourObject> colours) {
		super(context, R.layout.colour_list_item, colours);
		this.activity = context;
		// Kept so that getView indexes the same list the base adapter counts.
		this.colours = colours;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Read once at construction, so the cell size does not follow later changes in screen
		// width.
		width = display.getWidth();
	}

	@Override
	public final View getView(int position, View rowView, ViewGroup parent) {
		// recycle an existing view, if available
		if (rowView == null) {
			// add a blank view for the colour swatch
			rowView = new View(activity);
			// Each cell is a square with side (width - 10) / 3, so three fit across the screen
			// with 10 pixels to spare; a 720 pixel display gives 236 pixel squares.
			rowView.setLayoutParams(new AbsListView.LayoutParams((width - 10) / 3,
					(width - 10) / 3));
		}

		ColourObject colour = colours.get(position);

		// The three entries of v go into bits 16, 8 and 0 under an opaque alpha byte, so {255,
		// 128, 0} gives 0xFFFF8000. Entries above 255 would spill into the next byte.
		int argb = 0xFF000000 + (colour.rgb[0] << 16) + (colour.rgb[1] << 8);
		argb += colour.rgb[2];

		// The view has no content of its own, so the background colour is the whole swatch.
		rowView.setBackgroundColor(argb);

		return rowView;
	}

}
