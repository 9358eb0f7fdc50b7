// Stand-in for the Maps add-on, which cannot be had here. Its map draws a plain background with the markers.
package com.google.android.maps;

/**
 * Empty here, unlike the add-on's Overlay, which has draw and onTap to override.
 */
public abstract class Overlay {
}
