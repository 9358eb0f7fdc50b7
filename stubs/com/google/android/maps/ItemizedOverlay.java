// Stand-in for the Maps add-on, which cannot be had here. Its map draws a plain background with the markers.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Unlike the add-on, it neither draws its items nor handles taps; MapView draws them.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    final Drawable marker;
    final ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        marker = defaultMarker;
    }

    /** Sets the bounds so that the drawable's bottom centre is at (0, 0). */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth();
        d.setBounds(-w / 2, -d.getIntrinsicHeight(), w - w / 2, 0);
        return d;
    }

    /** Re-reads all items from size() and createItem(int). */
    protected final void populate() {
        items.clear();
        for (int i = 0, n = size(); i < n; i++) {
            items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();
}
