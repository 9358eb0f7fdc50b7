/*
 * Custom view that draws one bitmap at the zoom and pan held by an observed ScaleModel. setImage
 * and onSizeChanged keep the bitmap-to-view aspect ratio current, because the zoom model needs
 * that ratio. Every notification from the model only calls invalidate. onDraw then computes scale
 * and offsets and records them in the public fields, so touch handlers can map screen points back
 * to bitmap pixels.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a bitmap panned and zoomed by the ScaleModel given to setZoomState, and redraws whenever
 * that model notifies. At zoom 1 the whole bitmap fits the view, keeping its aspect, and pan 0.5,
 * 0.5 puts the bitmap's centre at the view's centre. Pan values are fractions of the bitmap's
 * width and height.
 */
public final class PreviewImageView extends View implements Observer {

	/**
	 * Screen pixels per bitmap pixel, as drawn last.
	 */
	public float scale;

	/**
	 * Where bitmap pixel (0, 0) landed on the view, as drawn last. A touch at (x, y) is on bitmap
	 * pixel ((x - offsetX) / scale, (y - offsetY) / scale).
	 */
	public float offsetX, offsetY;

	/**
	 * FILTER_BITMAP_FLAG smooths the bitmap when it is scaled for drawing.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF destination = new RectF();

	/**
	 * Bitmap aspect divided by view aspect.
	 */
	private final AspectRatioModel aspectQuotient = new AspectRatioModel();

	private Bitmap bitmap;
	/**
	 * Only one model is observed at a time.
	 */
	private ScaleModel state;

	public PreviewImageView(Context context) {
		super(context);
		// LongPressZoomListener leaves every touch to the view, so a tap becomes a click.
		setClickable(true);
	}

	public PreviewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * null draws nothing.
	 */
	public final void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateAspectQuotient();
		invalidate();
	}

	public final AspectRatioModel getAspectQuotient() {
		return aspectQuotient;
	}

	public final void setZoomState(ScaleModel state) {
		if (this.state != null) {
			// Detaches from the previous model so its later changes no longer trigger redraws
			// here.
			this.state.deleteObserver(this);
		}
		this.state = state;
		// state must not be null, because addObserver is called on it directly.
		this.state.addObserver(this);
		invalidate();
	}

	@Override
	public final void update(Observable observable, Object data) {
		// Any notification from the zoom model only schedules onDraw, which reads the new zoom and
		// pan.
		invalidate();
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view size is part of the ratio, so the ratio is recomputed on every resize,
		// including the first layout.
		updateAspectQuotient();
	}

	private void updateAspectQuotient() {
		if (bitmap != null) {
			// updateRatio divides the aspect of its last two arguments by that of its first two, so
			// the view goes first to get bitmap aspect / view aspect.
			aspectQuotient.updateRatio(getWidth(), getHeight(), bitmap.getWidth(), bitmap.getHeight());
			aspectQuotient.notifyObservers();
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Nothing is drawn until both a bitmap and a zoom model are set.
		if (bitmap == null || state == null) {
			return;
		}
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// As in ZoomPanController, zoomX is the zoom relative to the bitmap's width filling the
		// view, so 1 / zoomX of the bitmap's width is visible. zoomY, relative to the height
		// filling the view, gives the same scale: zoomY * viewHeight / bitmapHeight.
		float zoomX = state.getZoomX(aspectQuotient.getRatio());
		// For a view 400 pixels wide, a bitmap 800 pixels wide and zoomX 1, scale is 0.5, so the
		// bitmap's full width fits the view.
		scale = zoomX * viewWidth / bitmapWidth;

		// The pan point, a fraction of the bitmap, is drawn at the view's centre.
		offsetX = viewWidth / 2.0f - state.getPanX() * bitmapWidth * scale;
		offsetY = viewHeight / 2.0f - state.getPanY() * bitmapHeight * scale;

		// The rectangle covers the whole scaled bitmap. With a null source the full bitmap is
		// drawn, and parts outside the view fall off the canvas.
		destination.set(offsetX, offsetY, offsetX + bitmapWidth * scale, offsetY + bitmapHeight * scale);
		canvas.drawBitmap(bitmap, null, destination, paint);
	}
}
