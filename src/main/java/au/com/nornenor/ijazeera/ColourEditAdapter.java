/*
 * Binds each colour to an editable row showing its name, code and swatch, with a delete button and
 * a favourite icon. Rows are reused through a ColourEditViewHolder kept as the row's tag. Each
 * button's tag carries the row position, which the click handlers use to find the colour. Both
 * handlers change shared state (the scheme list or the static selectedPosition) and then call the
 * listener's updateAdapter so the lists redraw.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class ColourEditAdapter extends ArrayAdapter<ColourObject> {
	final Activity activity;
	final ArrayList<ColourObject> colours;
	private int colour = 0;
	ArrayList<ColourObject> scheme;
	ColourListUpdater changeListener;
	/**
	 * Being static, this highlighted position is shared by every instance of the adapter; null
	 * means no row is highlighted.
	 */
	public static Integer selectedPosition = null;
	private int itemLayout;

	public ColourEditAdapter(Activity context, ArrayList<ColourObject> colours,
			ArrayList<ColourObject> scheme, ColourListUpdater changeListener) {
		super(context, R.layout.edit_colour_list_item, colours);
		this.scheme = scheme;
		this.changeListener = changeListener;
		this.activity = context;
		this.colours = colours;
		itemLayout = R.layout.edit_colour_list_item;
	}

	@Override
	public final View getView(final int position, View rowView, ViewGroup parent) {
		ColourEditViewHolder holder = null;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(itemLayout, null, true);

			// The row is inflated with no parent, so list-view layout params are set here to make
			// it full width and as tall as its content.
			LinearLayout container = (LinearLayout) rowView.findViewById(R.id.cont);
			container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			holder = new ColourEditViewHolder();
			holder.editNameView = (TextView) rowView.findViewById(R.id.name);
			holder.numberView = (TextView) rowView.findViewById(R.id.number);
			holder.colourBox = (LinearLayout) rowView
					.findViewById(R.id.colour);
			holder.deleteButton = (Button) rowView.findViewById(R.id.delete);

			holder.deleteButton.setText(IJazeeraActivity
					.translate("Delete",activity));
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					Integer posIndex = (Integer) v.getTag();
					ColourObject co = colours.get(posIndex);
					// Removes the first scheme colour equal to this one, then asks the listener to
					// refresh the lists.
					scheme.remove(co);
					changeListener.updateAdapter();
				}
			});

			holder.favIcon = (ImageView) rowView.findViewById(R.id.add_fav);
			holder.favIcon.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					// add to favourites
					IJazeeraActivity.addFavourite(
							colours.get((Integer) v.getTag()), activity);
					// register clicked item
					selectedPosition = (Integer) v.getTag();
					// The refresh rebinds the rows, so the row that was clicked is drawn with the
					// pressed favourite drawable.
					changeListener.updateAdapter();
				}
			});

			rowView.setTag(holder);
		} else {
			holder = (ColourEditViewHolder) rowView.getTag();
		}
		// Tagged on every bind, so a recycled row's buttons act on the colour it now shows.
		holder.deleteButton.setTag(position);
		holder.favIcon.setTag(position);

		// The null check must come first, because comparing position with a null Integer would
		// throw when it is unboxed.
		if (selectedPosition != null && position == selectedPosition) {
			holder.favIcon.setBackgroundResource(R.drawable.add_fav_down);
		} else {
			holder.favIcon.setBackgroundResource(R.drawable.add_fav);
		}

		ColourObject colour = colours.get(position);

		holder.editNameView.setText(colour.name);
		holder.numberView.setText(colour.code);

		// This packs the 0..255 components into an opaque ARGB int, so rgb {255,128,0} gives
		// 0xFFFF8000. The result is stored in the field, because the local colour shadows it.
		this.colour = 0xFF000000 + (colour.rgb[0] << 16);
		this.colour += (colour.rgb[1] << 8);
		this.colour += colour.rgb[2];

		holder.colourBox.setBackgroundColor(this.colour);
		return rowView;
	}

}
