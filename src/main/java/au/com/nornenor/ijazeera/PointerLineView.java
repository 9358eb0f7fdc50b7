/*
 * Draws one straight line between two public points using a public paint. Both points must be set
 * before the first draw, because the constructor leaves them null.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

public final class PointerLineView extends View {

    public Paint linePaint;
    public Point startPoint, endPoint;
    final ActViewScheme scheme;

    public PointerLineView(ActViewScheme actViewScheme, Context context) {
        super(context);
        linePaint = new Paint();
        scheme = actViewScheme;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, linePaint);
    }
}
