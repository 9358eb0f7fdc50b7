/*
 * Draws one anti-aliased filled circle centred in the view, with a radius of half the shorter
 * side, in the colour last given to setColour, or black before that.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle of one colour, as large as the view allows.
 */
public class ViewCircle extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewCircle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(0xff000000);
    }

    public void setColour(int colour)
    {
        // Changes only the paint; the view shows the new colour from its next draw.
        paint.setColor(colour);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Worked example: an 80 by 40 view gets centre (40, 20) and radius 20, so the circle
        // touches the top and bottom but not the sides.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
