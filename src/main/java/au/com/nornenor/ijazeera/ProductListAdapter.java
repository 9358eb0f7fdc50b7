/*
 * Lists products by name, inflating a right-to-left or left-to-right row layout and reusing rows
 * through ProductViewHolder. The listItemId passed to the constructor only reaches ArrayAdapter;
 * getView always inflates one of its two fixed layouts.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ProductListAdapter extends ArrayAdapter<ProductDetails> {
	private final Activity activity;
	private final ArrayList<ProductDetails> items;

	public ProductListAdapter(Activity activity, int listItemId,
			ArrayList<ProductDetails> listItems) {
		super(activity, listItemId, listItems);
		this.activity = activity;
		this.items = listItems;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// The direction is checked only when a row is first inflated, so recycled rows keep
			// the layout chosen then.
			rowView = inflater.inflate(IJazeeraActivity.isRightToLeft() ? R.layout.product_list_item_rtl : R.layout.product_list_item, null, true);
			holder = new ProductViewHolder();
			holder.nameLabel = (TextView) rowView.findViewById(R.id.name);
			rowView.setTag(holder);
		} else {
			holder = (ProductViewHolder) rowView.getTag();
		}

		ProductDetails product = items.get(position);

		if (product.m != null
				&& product.m.get("name_lang_id") != null
				&& !product.m.get("name_lang_id").equals("")) {
			// A translate result equal to the key counts as no translation. If "name_lang_id" is
			// "prod_x" and translate gives back "prod_x", the plain name n is shown instead.
			String langId = (String) product.m.get("name_lang_id");
			String translation = IJazeeraActivity.translate(langId, activity);
			if (!translation.equals(langId)) {
				holder.nameLabel.setText(translation);
			} else {
				holder.nameLabel.setText(product.n);
			}
		} else if(product.n != null){
			holder.nameLabel.setText(product.n);
		}

		return rowView;
	}
}
