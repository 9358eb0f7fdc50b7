/*
 * Lays out and colours the four swatches of a ColourChip. setColours copies four colours in order
 * and redraws, and onSizeChanged recomputes the swatch bounds from the height each time the view
 * is resized.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The four scheme colours laid out from the view's height as the shared scheme image tiles them:
 * a square of the full height, a square of height / 1.526 beside it, and two below that.
 */
public class ViewNewColourChip extends ColourChip
{
    public ViewNewColourChip(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Needs at least four entries; a shorter array throws ArrayIndexOutOfBoundsException before
     * any redraw.
     */
    public void setColours(int[] colours)
    {
        setColour1(colours[0]);
        setColour2(colours[1]);
        setColour3(colours[2]);
        setColour4(colours[3]);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Worked example: for h = 100, square2 = round(65.52) = 66 and square3 = 34, so swatch 3
        // starts at x = 100 + 66 - 34 = 132 and y = 66, and swatch 4 gets 66 - 34 - 2 = 30 as its
        // third argument.
        int square2 = Math.round(h / 1.5263157894736843f);
        int square3 = h - square2;
        setSwatch1Bounds(0, 0, h - 2, h);
        setSwatch2Bounds(h, 0, square2, square2 - 2);
        setSwatch3Bounds(h + square2 - square3, square2, square3, square3);
        setSwatch4Bounds(h, square2, square2 - square3 - 2, square3);
    }
}
