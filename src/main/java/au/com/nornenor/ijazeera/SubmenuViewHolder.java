package au.com.nornenor.ijazeera;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder for submenu list items.
 */
public final class SubmenuViewHolder {
	/**
	 * Kept in the row tag, so a reused row does not repeat its findViewById lookups.
	 */
	protected TextView titleView;
	protected LinearLayout colourBar;

	protected SubmenuViewHolder() {
	}
}
