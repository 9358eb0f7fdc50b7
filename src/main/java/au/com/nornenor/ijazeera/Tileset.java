/*
 * Holds a texture as plain public arrays filled by other code; for level i, tiles[i] holds
 * tileWidths[i] by tileHeights[i] pixels.
 */
package au.com.nornenor.ijazeera;

/**
 * A texture as levels of detail, level 0 the largest. Each level is a tile of ARGB pixels,
 * row-major.
 */
public final class Tileset {
	public int levelCount;

	public int[] tileWidths, tileHeights;

	public int[][] tiles;

	/**
	 * Factor on v when a tile is sampled, so the texture repeats this many times as often vertically.
	 */
	public float scale;
}
