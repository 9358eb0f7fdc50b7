// Stand-in for the Maps add-on, which cannot be had here. Its map draws a plain background with the markers.
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) {
        this.view = view;
    }

    public void setCenter(GeoPoint point) {
        view.centre = point;
        view.invalidate();
    }

    /**
     * Unlike the add-on's setZoom, this one neither clamps the level nor returns it.
     */
    public void setZoom(int level) {
        view.zoom = level;
        view.invalidate();
    }
}
