/*
 * Caches a browse menu row's label view so recycled rows skip lookups.
 */
package au.com.nornenor.ijazeera;

import android.widget.TextView;

public final class BrowseMenuViewHolder {
    protected TextView textView;

    protected BrowseMenuViewHolder() {}
}
