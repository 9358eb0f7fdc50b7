package au.com.nornenor.ijazeera;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a category tile's caption and icon views.
 */
public final class ProductCategoryHolder {
	protected TextView label;
	protected ImageView icon;

	protected ProductCategoryHolder() {}
}
