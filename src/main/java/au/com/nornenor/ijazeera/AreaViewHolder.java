/*
 * Keeps references to one area row's layout, its two text views and its swatch, so recycled rows
 * skip view lookups.
 */
package au.com.nornenor.ijazeera;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AreaViewHolder {
    protected LinearLayout rowLayout;
    protected TextView nameView;
    protected TextView colourNameView;
    protected View sampleView;

    protected AreaViewHolder() {}
}
