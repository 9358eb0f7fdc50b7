/*
 * Shows product categories as grid cells built in code, each an image above a translated label.
 * Cell size derives from the screen width, read once in the constructor. Thumbnails come from
 * files in the app's files directory through a BitmapCache held by the adapter, and categories
 * without a thumbnail share one placeholder bitmap decoded on first use. clearCache and
 * recyclePlaceholder release those bitmaps and are called separately from getView.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ProductCategoryAdapter extends ArrayAdapter<ProdTree>  {
	private final Activity activity;
	private final ArrayList<ProdTree> items;
	private BitmapCache imageCache;
	private int screenWidth = 0;
	private Bitmap placeholder;

	public ProductCategoryAdapter(Activity activity, ArrayList<ProdTree> listItems) {
		super(activity, R.layout.product_category_item, listItems);
		this.activity = activity;
		this.items = listItems;
		imageCache = new BitmapCache();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();

	}
	
	public final void clearCache(){
		if(imageCache != null){
			imageCache.recycleAll();
		}
	}
	
	public final void recyclePlaceholder(){
		// Recycling frees the bitmap's pixel memory, and a recycled Bitmap cannot be drawn, so
		// call this once no row shows the placeholder. Clearing the field makes the next getView
		// decode a fresh one.
		if(placeholder != null){
			placeholder.recycle();
			placeholder = null;
		}
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ProductCategoryHolder holder;
		LinearLayout rowView = (LinearLayout) convertView;

		if (rowView == null) {
			holder = new ProductCategoryHolder();
			rowView = new LinearLayout(activity);
			// Two cells share the width, each giving up 20 px, and the height is 1.43 times the
			// cell width. A 720 px screen gives 340 px wide by (int) 486.2 = 486 px high.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(screenWidth/2-20,  (int) (1.43f *(screenWidth/2-20)));
			rowView.setGravity(Gravity.CENTER);
			rowView.setLayoutParams(layoutParams);
			rowView.setOrientation(LinearLayout.VERTICAL);
	        holder.icon = new ImageView(activity);
	        holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        // The negative top margin pulls the icon 30 px up into the top of the cell, while the
	        // label keeps 10 px clear of the bottom.
	        lp.topMargin = -30;
	        holder.icon.setLayoutParams(lp);
	        rowView.addView(holder.icon);
	        holder.label = new TextView(activity);
	        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        holder.label.setGravity(Gravity.CENTER);
	        lp2.bottomMargin = 10;
	        holder.label.setLayoutParams(lp2);
	        holder.label.setTextColor(Color.WHITE);
	        rowView.addView(holder.label);
	        rowView.setTag(holder);
		} else {
			holder = (ProductCategoryHolder) rowView.getTag();
		}

		ProdTree category = items.get(position);

		holder.label.setText(IJazeeraActivity.translate(category.n.toLowerCase().replace(" ", "_"), activity));
		String url = "";
		if (category != null && category.img != null) {
			// Keeps the path of the last image entry whose "c" is "thumbnail" and that also has an
			// "i" file name. With no such entry, url stays empty and the placeholder branch runs.
			for (HashMap<String, String> image : category.img) {
				if (image.containsKey("c") && image.containsKey("i")) {
					if (image.get("c").equals("thumbnail")) {
						url = activity.getFilesDir() + "/" + image.get("i");
					}
				}
			}
		}

		if (!url.equals("")){
			if(!imageCache.hasBitmap(url)) {
				imageCache.loadBitmap(url);
			}
				holder.icon.setImageBitmap(imageCache.getBitmap(url));
				holder.icon.setBackgroundResource(0);
		}
		else {
			if(placeholder == null){
				placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.product_cat_gen);
			}
			holder.icon.setImageBitmap(placeholder);
		}

		return rowView;
	}
}
