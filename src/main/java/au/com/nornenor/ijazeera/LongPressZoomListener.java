/*
 * Touch listener that turns one-finger drags into calls on a ZoomPanController. A down event stops
 * any running animation and records the start point; moves stay undecided until the finger is the
 * touch slop away from it, then each move passes its change since the previous event, as a
 * fraction of the view's size, to pan, or in zoom mode to zoom. Up, cancel and other actions reset
 * the mode and release the velocity tracker.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Handles one finger panning, forwarding the movement to a ZoomPanController.
 *
 */
public final class LongPressZoomListener implements View.OnTouchListener
{
    enum Mode
    {
        UNDEFINED, PAN, ZOOM
    }

    private Mode mode = Mode.UNDEFINED;

    private float startX;

    private float startY;

    public float downX;

    public float downY;

    private VelocityTracker velocityTracker;

    private final int touchSlop;
    private final int maxFlingVelocity;

    private ZoomPanController zoomPanController;

    private float previousX;

    private float previousY;

    /**
     * Set on touch down, cleared once the touch turns into a pan or is cancelled
     */
    public boolean active = true;

    public LongPressZoomListener(Context context)
    {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * Must be set before the first touch, since onTouch calls the controller without a null check.
     */
    public final void setZoomPanController(ZoomPanController controller)
    {
        zoomPanController = controller;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();

        float currentX = event.getX();
        float currentY = event.getY();

        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                zoomPanController.stopAnimation();

                startX = currentX;
                startY = currentY;
                previousX = currentX;
                previousY = currentY;

                downX = currentX;
                downY = currentY;

                active = true;

                return false;

            case MotionEvent.ACTION_MOVE:

                // A 30 pixel move on a 300 pixel wide view gives deltaX 0.1.
                float deltaX = (currentX - previousX) / v.getWidth();
                float deltaY = (currentY - previousY) / v.getHeight();

                if (mode == Mode.ZOOM)
                {
                    // Dragging up a tenth of the height gives deltaY -0.1 and a factor of 20 to
                    // the power 0.1, about 1.35, centred on the down point.
                    float zoom = (float) Math.pow(20, -deltaY);
                    zoomPanController.zoom(zoom, startX / v.getWidth(), startY / v.getHeight());
                }
                else if (mode == Mode.PAN)
                {
                    zoomPanController.pan(-deltaX, -deltaY);
                    active = false;
                }
                else
                {
                    // With a slop of 16, a move of 12 by 9 pixels from the start is 15 and stays
                    // undecided, while 12 by 16 is 20 and starts panning; the move that crosses
                    // the slop is not itself panned.
                    float totalMoveX = startX - currentX;
                    float totalMoveY = startY - currentY;
                    float move = (float) Math.sqrt(totalMoveX * totalMoveX + totalMoveY * totalMoveY);

                    if (move >= touchSlop)
                        mode = Mode.PAN;
                }
                previousX = currentX;
                previousY = currentY;
                break;

            default:
                velocityTracker.recycle();
                velocityTracker = null;
                mode = Mode.UNDEFINED;
                active = false;
                break;

            case MotionEvent.ACTION_UP:

                if (mode == Mode.PAN)
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                velocityTracker.recycle();
                velocityTracker = null;
                mode = Mode.UNDEFINED;
                break;
        }

        // Returning false lets the view's own touch handling run too; later events of a gesture
        // reach this listener only if something consumes the down event.
        return false;
    }
}
