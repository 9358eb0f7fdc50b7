/*
 * Holds the paint settings that renderOverlay applies to one region. mode chooses between the
 * photo, the untouched output, flat colour or a texture, and the tileset fields matter only for
 * mode 3.
 */
package au.com.nornenor.ijazeera;

/**
 * How renderOverlay paints one region.
 */
public final class AreaColour {
	/**
	 * 0 shows the original photo, 1 leaves the output as it is, 2 paints colour shaded by the photo,
	 * 3 paints the tileset shaded by the photo.
	 */
	public int mode;

	public int colour;

	/**
	 * The rest apply to mode 3 only.
	 */
	public Tileset tileset;

	/**
	 * Texture size factor. 0 means 1.
	 */
	public float scale;

	/**
	 * In degrees, added to the region's rotation.
	 */
	public float angleOffset;

	public float offsetX, offsetY;
}
