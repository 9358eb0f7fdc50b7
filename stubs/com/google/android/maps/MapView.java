// Stand-in for the Maps add-on, which cannot be had here. Its map draws a plain background with the markers.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    GeoPoint centre = new GeoPoint(0, 0);
    int zoom = 1;

    /**
     * The API key is ignored here; the add-on uses it to load map tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xffdde8d0);
        // Pixels per millionth of a degree: the world is 256 << zoom pixels round.
        float scale = (256 << zoom) / 360e6f;
        for (Overlay overlay : overlays) {
            if (overlay instanceof ItemizedOverlay) {
                ItemizedOverlay<?> itemized = (ItemizedOverlay<?>) overlay;
                for (OverlayItem item : itemized.items) {
                    GeoPoint p = item.getPoint();
                    canvas.save();
                    // Latitude is placed linearly here, not by the add-on's Mercator projection.
                    canvas.translate(getWidth() / 2 + (p.lng - centre.lng) * scale, getHeight() / 2 - (p.lat - centre.lat) * scale);
                    itemized.marker.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }
}
