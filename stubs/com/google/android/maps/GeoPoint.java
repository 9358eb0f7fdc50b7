// Stand-in for the Maps add-on, which cannot be had here. Its map draws a plain background with the markers.
package com.google.android.maps;

public class GeoPoint {
    final int lat, lng;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        lat = latitudeE6;
        lng = longitudeE6;
    }
}
