package au.com.nornenor.ijazeera;

/**
 * Colour conversion functions.
 */
public final class ColourMath {

	public static final float[][] forwardMatrix = { { 0.4002f, -0.228f, 0.0f },
			{ 0.7075f, 1.15f, 0.0f }, { -0.0807f, 0.0612f, 0.9184f } };

	public static final float[][] inverseMatrix = { { 0.4f, 4.455f, 0.8056f },
			{ 0.4f, -4.851f, 0.3572f }, { 0.2f, 0.396f, -1.1628f } };

	/**
	 * Convert RGB to HSV.
	 */
	public static float[] rgbToHsv(final int[] rgb) {
		// min ends as the smallest of the three components and max as the largest.
		float min = rgb[0];
		if (min > rgb[2]) {
			min = rgb[2];
		}
		if (min > rgb[1]) {
			min = rgb[1];
		}
		float max = rgb[0];
		if (max < rgb[2]) {
			max = rgb[2];
		}
		if (max < rgb[1]) {
			max = rgb[1];
		}

		float[] result = new float[3];
		// 0.39215687 is 100 / 255, so inputs of 0..255 give a third result of 0..100.
		result[2] = 0.39215687f * max;
		// For black or grey there is no chroma. Both results are set to 0, which also avoids
		// dividing by zero below.
		if (max == 0 || max == min) {
			result[1] = 0;
			result[0] = 0;
		} else {
			float chroma = max - min;
			result[1] = 100.0f * (chroma / max);

			if (rgb[0] == max) {
				result[0] = (60.0f * ((rgb[1] - rgb[2]) / chroma));
			} else if (rgb[1] == max) {
				result[0] = (60.0f * (2.0f + (rgb[2] - rgb[0]) / chroma));
			} else {
				result[0] = (60.0f * (4.0f + (rgb[0] - rgb[1]) / chroma));
			}

			// The first branch can go negative. For example, (255, 0, 51) gives -12, which becomes
			// 348.
			if (result[0] < 0) {
				result[0] += 360;
			}
		}
		return result;
	}

	/**
	 * Split an int colour into RGB components.
	 */
	public static int[] splitRgb(final int c) {
		// Alpha is dropped; only the low 24 bits are split.
		return new int[] { (c >> 16) & 0xFF, (c >> 8) & 0xFF, c & 0xFF };
	}

}
