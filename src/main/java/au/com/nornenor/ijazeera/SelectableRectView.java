/*
 * Fills the view with a rounded rectangle using its public paint and, when selected is true, draws
 * an outline around it. The 4dp and 8dp corner radii are converted to pixels through the scheme's
 * display metrics on every draw.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;

public final class SelectableRectView extends View {

    public Paint paint;
    private RectF bounds;
    public boolean selected;
    final ActViewScheme scheme;

    public SelectableRectView(ActViewScheme actViewScheme, Context context) {
        super(context);
        paint = new Paint();
        bounds = new RectF();
        selected = false;
        scheme = actViewScheme;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        bounds.top = 0.0F;
        bounds.left = 0.0F;

        bounds.right = getWidth();
        bounds.bottom = getHeight();
        float baseCorners = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, scheme.displayMetrics);
        float hiliteCorners = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, scheme.displayMetrics);
        if (!selected) {
            canvas.drawRoundRect(bounds, baseCorners, baseCorners, paint);
        } else {
            // The outline borrows the same paint. Its colour and style are switched for a 4-pixel
            // stroke, then set back to the saved fill colour and the FILL style, so the next fill
            // uses the caller's colour again.
            canvas.drawRoundRect(bounds, baseCorners, baseCorners, paint);
            int fill = paint.getColor();
            paint.setColor(-10066330);
            paint.setStrokeWidth(4F);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(bounds, hiliteCorners, hiliteCorners, paint);
            paint.setColor(fill);
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
