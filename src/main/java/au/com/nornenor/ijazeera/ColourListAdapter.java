/*
 * Adapts a list of colours to rows of a layout chosen by the caller. It reuses the row view when
 * the list passes one in, and on every bind it fills the name, code and swatch views.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the given layout, each showing a colour's swatch, name and code.
 */
public final class ColourListAdapter extends ArrayAdapter<ColourObject> {
	private final Activity activity;
	private final int layout;
	private final ArrayList<ColourObject> colours;

	public ColourListAdapter(Activity context, int layout, ArrayList<ColourObject> colours) {
		super(context, layout, colours);
		this.activity = context;
		this.layout = layout;
		this.colours = colours;
	}

	@Override
	public final View getView(int position, View rowView, ViewGroup parent) {
		if (rowView == null) {
			// The row is inflated against the parent without being attached, so the layout's own
			// params apply. The layout must contain views with the ids name, code and swatch.
			rowView = activity.getLayoutInflater().inflate(layout, parent, false);
		}
		ColourObject colour = colours.get(position);
		((TextView) rowView.findViewById(R.id.name)).setText(colour.name);
		((TextView) rowView.findViewById(R.id.code)).setText(colour.code);
		rowView.findViewById(R.id.swatch).setBackgroundColor(colour.getColour());
		return rowView;
	}
}
