/*
 * Plain mutable record for one corner, pairing an image position with texture coordinates.
 */
package au.com.nornenor.ijazeera;

/**
 * A corner of a region's surface: its position (x, y) in the image and its texture coordinates
 * (u, v).
 */
public final class QuadVertex {
	public float x, y, u, v;
}
