/*
 * Mutable record for one painted region. The fields read from the file come first, followed by
 * derived ones such as the inverse basis, the pixel share and the last colour, which the loader
 * and renderer fill in.
 */
package au.com.nornenor.ijazeera;

/**
 * One region of an overlay: a record of the "layp" chunk, plus what load and renderOverlay work out
 * from it.
 */
public final class RegionEntry {
	public String name;

	public int sourceWidth, sourceHeight;

	/**
	 * The brightness that shows a colour unchanged, for example 128.
	 */
	public int levelCount;

	/**
	 * Four corners of the region's surface, each {x, y}.
	 */
	public float[][] corners;

	/**
	 * 4 x 2, allocated by load. The file does not fill it.
	 */
	public int[][] cornerIds;

	public float pivotX, pivotY;

	public float offsetX, offsetY;

	/**
	 * In degrees.
	 */
	public float rotation;

	/**
	 * -1 when the record has no tile position.
	 */
	public int tileX, tileY;

	/**
	 * 3x3 matrix from image coordinates to the unit square of the corners.
	 */
	public float[][] inverseBasis;

	/**
	 * Share of the visible pixels in this region, 0 to 100.
	 */
	public float percent;

	/**
	 * The colour the region was last rendered with.
	 */
	public int colour;
}
