/*
 * Caches a store row's name and region views so recycled rows skip lookups.
 */
package au.com.nornenor.ijazeera;

import android.widget.TextView;

public final class StoreViewHolder {

    protected TextView nameView;
    protected TextView regionView;

    protected StoreViewHolder() {}
}
