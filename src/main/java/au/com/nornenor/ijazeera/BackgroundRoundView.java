/*
 * Fills the whole view with a rounded rectangle in the colour and style of its public paint. The
 * 4dp corners are converted to pixels through the scheme's display metrics.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

final class BackgroundRoundView extends View {

    public Paint paint;
    private RectF bounds;
    final ActViewScheme scheme;

    public BackgroundRoundView(ActViewScheme actViewScheme, Context context) {
        super(context);
        paint = new Paint();
        bounds = new RectF();
        scheme = actViewScheme;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The bounds object is reused and reset on every draw so it always matches the current
        // size; a 200 by 50 view draws a 200 by 50 rectangle.
        bounds.top = 0.0F;
        bounds.left = 0.0F;

        bounds.right = getWidth();
        bounds.bottom = getHeight();
        float baseCorners = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, scheme.displayMetrics);
        canvas.drawRoundRect(bounds, baseCorners, baseCorners, paint);
    }
}
