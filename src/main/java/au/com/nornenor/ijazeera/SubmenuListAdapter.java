/*
 * Shows each category as a row with a translated title, coloring both the text and a bar with the
 * color parsed from the category's value. Rows are reused through a SubmenuViewHolder stored as
 * the view's tag, so the views are looked up only when a row is first inflated.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class SubmenuListAdapter extends ArrayAdapter<Category> {
	private final Activity activity;
	private final ArrayList<Category> categories;

	public SubmenuListAdapter(Activity context, ArrayList<Category> categoryList) {
		super(context, R.layout.colour_submenu_item, categoryList);
		this.activity = context;
		categories = categoryList;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SubmenuViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// Because no parent is given, the root gets no layout params from the list.
			convertView = inflater.inflate(R.layout.colour_submenu_item, null,
					true);

			holder = new SubmenuViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.name);
			holder.colourBar = (LinearLayout) convertView.findViewById(R.id.bg);

			convertView.setTag(holder);
		} else {
			holder = (SubmenuViewHolder) convertView.getTag();
		}

		Category category = categories.get(position);
		int colour = 0;

		// If the value does not parse, colour stays 0, which is fully transparent. The row then still
		// appears, but its text and bar are invisible.
		try {
			// A leading '#' is added, so v is expected to hold only hex digits; for example
			// "FF0000" becomes opaque red.
			colour = Color.parseColor("#" + category.v);
		} catch (Exception e) {
		}

		// The title is passed through translate on every bind, even when the row is recycled.
		holder.titleView.setText(IJazeeraActivity.translate(category.name, activity));
		holder.titleView.setTextColor(colour);
		holder.colourBar.setBackgroundColor(colour);
		return convertView;
	}
}
