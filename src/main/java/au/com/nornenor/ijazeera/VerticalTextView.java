/*
 * Draws the view's text turned 90 degrees counter-clockwise about the view's centre, so it reads
 * bottom to top. The text is white and uses a Paint of its own, and the TextView's own drawing is
 * not called.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

public final class VerticalTextView extends TextView {

    private Paint paint;
    final ActViewScheme scheme;

    public VerticalTextView(ActViewScheme actViewScheme, Context context) {
        super(context);
        paint = new Paint();
        scheme = actViewScheme;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float xPos = getWidth() * 0.5F;
        float yPos = getHeight() / 2.0F;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // save and restore keep the rotation from affecting anything drawn later on this canvas.
        canvas.save();
        canvas.rotate(-90F, xPos, yPos);
        canvas.drawText(getText().toString(), xPos, yPos, paint);
        canvas.restore();
    }
}
