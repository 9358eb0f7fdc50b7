/*
 * Holds a float that subclasses move through advance, along with a velocity and optional min and
 * max bounds. Callers drive it by calling tick with a clock time and poll isSettled to learn when
 * it has come to rest.
 */
package au.com.nornenor.ijazeera;

public abstract class AnimatedValue {

	protected float value;
	protected float velocity;

	protected float max = Float.MAX_VALUE;
	protected float min = -Float.MAX_VALUE;

	protected long lastTime = 0;

	abstract protected void advance(int step);

	public final float getValue() {
		return value;
	}

	public final void tick(long t) {
		// The time since the previous tick is capped at 50, so a long gap or the first tick (when
		// lastTime is still 0) advances by only 50.
		int step = (int) (t - lastTime);
		if (step > 50) {
			step = 50;
		}
		advance(step);
		lastTime = t;
	}

	public final boolean isSettled() {
		boolean vSettled = Math.abs(velocity) < 4f / 1000f;
		boolean pSettled = value - 0.01f < max && value + 0.01f > min;

		return vSettled && pSettled;
	}

	/**
	 * Calculate an offset that will move a value outside maxima to within
	 * limits.
	 */
	protected final float boundaryOffset() {
		// For example, value 1.3 with max 1.0 gives -0.3, and any value inside the bounds gives 0.
		float offset = 0.0f;
		if (value > max) {
			offset = max - value;
		} else if (value < min) {
			offset = min - value;
		}
		return offset;
	}
}
