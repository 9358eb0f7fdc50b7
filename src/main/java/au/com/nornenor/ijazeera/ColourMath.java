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
		// v ends as the smallest of the three components and m as the largest.
		float v = rgb[0];
		if (v > rgb[2]) {
			v = rgb[2];
		}
		if (v > rgb[1]) {
			v = rgb[1];
		}
		float m = rgb[0];
		if (m < rgb[2]) {
			m = rgb[2];
		}
		if (m < rgb[1]) {
			m = rgb[1];
		}

		float[] result = new float[3];
		// 0.39215687 is 100 / 255, so inputs of 0..255 give a third result of 0..100.
		result[2] = 0.39215687f * m;
		// For black or grey there is no chroma. Both results are set to 0, which also avoids
		// dividing by zero below.
		if (m == 0 || m == v) {
			result[1] = 0;
			result[0] = 0;
		} else {
			float hex = m;
			float chroma = m - v;
			result[1] = 100.0f * (chroma / hex);

			if (rgb[0] == hex) {
				result[0] = (float) (60.0f * ((rgb[1] - rgb[2]) / chroma));
			} else if (rgb[1] == hex) {
				result[0] = (float) (60.0f * (2.0f + (rgb[2] - rgb[0]) / chroma));
			} else {
				result[0] = (float) (60.0f * (4.0f + (rgb[0] - rgb[1]) / chroma));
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
