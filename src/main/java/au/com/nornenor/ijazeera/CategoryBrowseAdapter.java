/*
 * Renders each category as a single translated text row, reusing recycled rows through a
 * CategoryViewHolder kept as the view's tag, so the label lookup happens only when a row is first
 * inflated. The last row gets a different text colour from the others.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class CategoryBrowseAdapter extends ArrayAdapter<ProdTree>  {
	private final Activity activity;
	private final ArrayList<ProdTree> items;
	private final int itemLayout;

	public CategoryBrowseAdapter(Activity activity, ArrayList<ProdTree> listItems) {
		super(activity, R.layout.colour_browse_menu_item, listItems);
		this.activity = activity;
		this.items = listItems;
		this.itemLayout = R.layout.colour_browse_menu_item;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(itemLayout, null, true);
			holder = new CategoryViewHolder();
			
			holder.label = (TextView) rowView.findViewById(R.id.text);
			rowView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) rowView.getTag();
		}

		ProdTree category = items.get(position);

		if (category.n != null) {
			// The "All" entry maps to the fixed key "allCats". Any other name becomes a key by
			// lowercasing it and turning spaces into underscores, so "Wall Paint" looks up
			// "wall_paint". A null name leaves whatever text the recycled row already had.
			if(category.n.equals("All")){
				holder.label.setText(IJazeeraActivity.translate("allCats", activity));
			} else {
				holder.label.setText(IJazeeraActivity.translate(category.n.toLowerCase().replace(" ", "_"), activity));
			}
		}
		if(position == items.size() -1){
			holder.label.setTextColor(Color.WHITE);
		} else {
			holder.label.setTextColor(0xfffefefe);
		}
		return rowView;
	}
}
