// Stand-in for the Maps add-on, which cannot be had here. Its map draws a plain background with the markers.
package com.google.android.maps;

public class OverlayItem {
    private final GeoPoint point;

    /**
     * Title and snippet are dropped here; the add-on keeps them.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
