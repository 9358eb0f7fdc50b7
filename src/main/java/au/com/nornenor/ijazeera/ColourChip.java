/*
 * Custom view that paints four filled rectangles, each with its own colour and bounds. Colours
 * come from setColour1 to setColour4 and positions from the setSwatch bounds methods, whose
 * arguments are multiplied by scale at call time, so setScale must come before the bounds calls to
 * affect them. onDraw paints swatches 1 to 4 in order, so a later swatch covers an earlier one
 * where they overlap.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

public class ColourChip extends View
{
    private ShapeDrawable swatch1 = new ShapeDrawable(new RectShape());
    private ShapeDrawable swatch2 = new ShapeDrawable(new RectShape());
    private ShapeDrawable swatch3 = new ShapeDrawable(new RectShape());
    private ShapeDrawable swatch4 = new ShapeDrawable(new RectShape());

    private double scale = 1.0;

    /**
     * A view built in code starts with all four swatches black.
     */
    public ColourChip(Context context)
    {
        super(context);

        swatch1.getPaint().setColor(0xFF000000);
        swatch2.getPaint().setColor(0xFF000000);
        swatch3.getPaint().setColor(0xFF000000);
        swatch4.getPaint().setColor(0xFF000000);
    }

    /**
     * A view inflated with layout attributes starts grey instead.
     */
    public ColourChip(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        swatch1.getPaint().setColor(0xFF808080);
        swatch2.getPaint().setColor(0xFF808080);
        swatch3.getPaint().setColor(0xFF808080);
        swatch4.getPaint().setColor(0xFF808080);
    }

    public final void resetColours()
    {
        swatch1.getPaint().setColor(0xFF000000);
        swatch2.getPaint().setColor(0xFF000000);
        swatch3.getPaint().setColor(0xFF000000);
        swatch4.getPaint().setColor(0xFF000000);
    }

    /**
     * Each argument is scaled and then truncated toward zero separately; with scale 1.5, x 11 and
     * w 11 the left edge is 16 and the right 16 plus 16, that is 32, while scaling x plus w as a
     * whole would give 33.
     */
    public final void setSwatch1Bounds(int x, int y, int w, int h)
    {
        Double X = new Double(x * scale);
        Double Y = new Double(y * scale);
        Double W = new Double(w * scale);
        Double H = new Double(h * scale);

        swatch1.setBounds(X.intValue(), Y.intValue(), X.intValue() + W.intValue(), Y.intValue() + H.intValue());
    }

    public final void setSwatch2Bounds(int x, int y, int w, int h)
    {
        Double X = new Double(x * scale);
        Double Y = new Double(y * scale);
        Double W = new Double(w * scale);
        Double H = new Double(h * scale);

        swatch2.setBounds(X.intValue(), Y.intValue(), X.intValue() + W.intValue(), Y.intValue() + H.intValue());
    }

    public final void setSwatch3Bounds(int x, int y, int w, int h)
    {
        Double X = new Double(x * scale);
        Double Y = new Double(y * scale);
        Double W = new Double(w * scale);
        Double H = new Double(h * scale);

        swatch3.setBounds(X.intValue(), Y.intValue(), X.intValue() + W.intValue(), Y.intValue() + H.intValue());
    }

    public final void setSwatch4Bounds(int x, int y, int w, int h)
    {
        Double X = new Double(x * scale);
        Double Y = new Double(y * scale);
        Double W = new Double(w * scale);
        Double H = new Double(h * scale);

        swatch4.setBounds(X.intValue(), Y.intValue(), X.intValue() + W.intValue(), Y.intValue() + H.intValue());
    }

    public double getScale()
    {
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        swatch1.draw(canvas);
        swatch2.draw(canvas);
        swatch3.draw(canvas);
        swatch4.draw(canvas);
    }

    /**
     * Colour setters change only the paint and do not invalidate the view, so a new colour appears
     * on the next draw.
     */
    public void setColour1(int colour)
    {
        swatch1.getPaint().setColor(colour);
    }

    public void setColour2(int colour)
    {
        swatch2.getPaint().setColor(colour);
    }

    public void setColour3(int colour)
    {
        swatch3.getPaint().setColor(colour);
    }

    public void setColour4(int colour)
    {
        swatch4.getPaint().setColor(colour);
    }

    public void setScale(double newScale)
    {
        scale = newScale;
    }
}
