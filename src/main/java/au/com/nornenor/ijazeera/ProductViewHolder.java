/*
 * Holds a product row's name TextView for reuse across recycled rows.
 */
package au.com.nornenor.ijazeera;

import android.widget.TextView;

public final class ProductViewHolder {
	protected TextView nameLabel;

	protected ProductViewHolder() {}
}
