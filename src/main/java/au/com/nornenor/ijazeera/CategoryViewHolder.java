/*
 * Keeps a row's label TextView so adapters can reuse it without repeated lookups.
 */
package au.com.nornenor.ijazeera;

import android.widget.TextView;

public final class CategoryViewHolder {
	protected TextView label;

	protected CategoryViewHolder() {}
}
