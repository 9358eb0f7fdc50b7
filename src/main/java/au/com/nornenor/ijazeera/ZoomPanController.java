package au.com.nornenor.ijazeera;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Observable;
import java.util.Observer;

/**
 * Position controller for touch events.
 */
public final class ZoomPanController implements Observer {
	/**
	 * Model
	 */
	final ScaleModel position;

	/**
	 * Limits for the zoom level and pan offset values, recomputed by updateBounds whenever the
	 * zoom or aspect quotient changes.
	 */
	private float minX, maxX, minY, maxY;
	final SpringMotion xAnimation;
	final SpringMotion yAnimation;

	final Handler handler;

	/**
	 * Stays null until setAspectQuotient is called. pan, zoom and update all read it, so it must be
	 * set first.
	 */
	private AspectRatioModel aspectQuotient;

	public ZoomPanController() {
		super();

		position = new ScaleModel();
		xAnimation = new SpringMotion();
		yAnimation = new SpringMotion();
		handler = new Handler();

		xAnimation.drag = 2.0f;
		yAnimation.drag = 2.0f;

		xAnimation.initSpring();
		yAnimation.initSpring();
	}

	/**
	 * Returns half the fraction hidden at this zoom, never below 0. At zoom 2 this is 0.25, giving
	 * bounds 0.25..0.75. At zoom 1 or below it is 0, so both bounds collapse to 0.5.
	 */
	private static float overscrollLimit(float zoom) {
		return Math.max(0, 0.5f * ((zoom - 1) / zoom));
	}

	private void clampZoom() {
		// Keeps the zoom within 1..16.
		if (position.getZoom() < 1.0f) {
			position.setZoom(1.0f);
		} else if (position.getZoom() > 16.0f) {
			position.setZoom(16.0f);
		}
	}

	private void updateBounds() {
		float ratio = aspectQuotient.getRatio();
		float zoomX = position.getZoomX(ratio);
		float zoomY = position.getZoomY(ratio);

		minX = 0.5f - overscrollLimit(zoomX);
		maxX = 0.5f + overscrollLimit(zoomX);

		minY = 0.5f - overscrollLimit(zoomY);
		maxY = 0.5f + overscrollLimit(zoomY);
	}

	final Runnable frameTask = new Runnable() {
		@Override
		public final void run() {
			long now = SystemClock.uptimeMillis();
			xAnimation.tick(now);
			yAnimation.tick(now);
			boolean settled = xAnimation.isSettled() && yAnimation.isSettled();

			position.setPanX(xAnimation.getValue());
			position.setPanY(yAnimation.getValue());

			if (!settled) {
				long later = SystemClock.uptimeMillis();
				// Aims for a 20 ms frame period by subtracting the time this frame took. If the
				// frame took 20 ms or more, the delay is zero or negative and the task runs as
				// soon as possible.
				handler.postDelayed(frameTask, 20 - (later - now));
			}

			// Observers are notified on the settling frame too, so the final position is drawn.
			position.notifyObservers();
		}
	};

	/**
	 * Access observable model used by drawing method.
	 * 
	 * @return the position
	 */
	public final ScaleModel getPosition() {
		return position;
	}

	/**
	 * Move the image in reply to touch events.
	 * 
	 * @param dx
	 *            x movement delta
	 * @param dy
	 *            y movement delta
	 */
	public final void pan(float dx, float dy) {
		float ratio = aspectQuotient.getRatio();
		float zoomX = position.getZoomX(ratio);
		float zoomY = position.getZoomY(ratio);

		// constraint movement at limits
		float ox = dx / zoomX;
		// Deltas are divided by zoom so the image keeps pace with the finger. Beyond a bound,
		// movement further outward is cut to 40%. At zoom 2, a delta of 10 becomes 5, or 2 past
		// the limit.
		float oy = dy / zoomY;
		if (((position.getPanX() > maxX) && ox > 0.0f)
				|| ((position.getPanX() < minX) && ox < 0.0f)) {
			ox *= 0.4f;
		}
		if (((position.getPanY() > maxY) && oy > 0.0f)
				|| ((position.getPanY() < minY) && oy < 0.0f)) {
			oy *= 0.4f;
		}

		float x = ox + position.getPanX();
		float y = oy + position.getPanY();

		position.setPanX(x);
		position.setPanY(y);
		position.notifyObservers();
	}

	/**
	 * Zoom in to the centre of the touch point.
	 * 
	 * @param scale
	 *            relative zoom
	 * @param x
	 *            centre x
	 * @param y
	 *            centre y
	 */
	public final void zoom(float scale, float x, float y) {
		float ratio = aspectQuotient.getRatio();
		float newZoomX, oldZoomX;
		oldZoomX = position.getZoomX(ratio);
		float oldZoomY = position.getZoomY(ratio);

		float zoom = position.getZoom();
		zoom *= scale;
		position.setZoom(zoom);

		clampZoom();

		newZoomX = position.getZoomX(ratio);
		float newZoomY = position.getZoomY(ratio);

		// Shifts so the touched point stays under the finger. For example, going from zoom 1 to 2
		// with x = 1 adds (1 - 0.5) * 0.5 = 0.25.
		x = position.getPanX() + (1.0f / oldZoomX - 1.0f / newZoomX)
				* (x - 0.5f);
		y = position.getPanY() + (1.0f / oldZoomY - 1.0f / newZoomY)
				* (y - 0.5f);

		position.setPanX(x);
		position.setPanY(y);

		// The bounds depend on zoom, so they must follow the zoom change.
		updateBounds();

		position.notifyObservers();
	}

	@Override
	public final void update(Observable observable, Object data) {
		clampZoom();
		updateBounds();
	}

	public final void setAspectQuotient(AspectRatioModel aspectQuotient) {
		// Detaches from the previous source so it no longer triggers updates. aspectQuotient must not
		// be null.
		if (this.aspectQuotient != null) {
			this.aspectQuotient.deleteObserver(this);
		}

		this.aspectQuotient = aspectQuotient;
		this.aspectQuotient.addObserver(this);
	}

	/**
	 * Stop any animation in progress.
	 */
	public final void stopAnimation() {
		// Removes only a pending frame. The spring values and the model keep their current state.
		handler.removeCallbacks(frameTask);
	}

}
