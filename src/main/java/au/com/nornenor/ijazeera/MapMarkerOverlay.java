/*
 * Holds map markers that share one drawable, anchored at the drawable's bottom centre so the tip
 * of the marker sits on the point.
 */
package au.com.nornenor.ijazeera;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

final class MapMarkerOverlay extends ItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> items;
    final ActViewStore activity;

    public MapMarkerOverlay(ActViewStore actViewStore, Drawable marker) {
        super(boundCenterBottom(marker));
        items = new ArrayList<OverlayItem>();
        activity = actViewStore;
    }

    public final void addItem(OverlayItem item) {
        // populate must follow every add so the overlay re-reads size and createItem and shows the
        // new marker.
        items.add(item);
        populate();
    }

    @Override
    protected final OverlayItem createItem(int i) {
        return items.get(i);
    }

    @Override
    public final int size() {
        return items.size();
    }
}
