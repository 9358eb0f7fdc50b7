/*
 * Holds the views of one edit row; they are looked up once on inflation and reused each time
 * ColourEditAdapter rebinds a recycled row.
 */
package au.com.nornenor.ijazeera;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ColourEditViewHolder {
	protected TextView editNameView;
	protected TextView numberView;
	protected LinearLayout colourBox;
	protected Button deleteButton;
	protected ImageView favIcon;

	protected ColourEditViewHolder() {
	}
}
