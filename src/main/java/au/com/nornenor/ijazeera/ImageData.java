/*
 * Plain holder for a photo's pixels, its painted output, the per-pixel region mask and the region
 * records. Mask row r starts at byte r * ((width + 3) & ~3), so an image 5 pixels wide uses 8
 * bytes per row.
 */
package au.com.nornenor.ijazeera;

/**
 * A room photo and its painted overlay, as read by OverlayImageLoader.load from an .hs3 file.
 */
public final class ImageData {
	/**
	 * Size of the original photo in pixels.
	 */
	public int width, height;

	/**
	 * The original photo, row-major with width pixels per row.
	 */
	public int[] argb;

	/**
	 * The painted result that renderOverlay writes, same layout as argb.
	 */
	public int[] output;

	/**
	 * Region mask, one byte per pixel with rows padded to (width + 3) & ~3 bytes. 0 is unpainted and
	 * k is region k - 1.
	 */
	public byte[] indexes;

	/**
	 * Number of pixels that belong to a region. Region percentages are taken of this count.
	 */
	public int visibleCount;

	public RegionEntry[] regions;
}
