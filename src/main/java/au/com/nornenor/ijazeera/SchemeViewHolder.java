/*
 * Holds a scheme row's two labels, colour chip and selection circle for reuse across recycled
 * rows.
 */
package au.com.nornenor.ijazeera;

import android.widget.TextView;

public final class SchemeViewHolder {
	protected TextView fileNameLabel;
	protected TextView colourNameLabel;
	protected ViewNewColourChip chip;
	protected ViewCircle circle;

	protected SchemeViewHolder() {}
}
