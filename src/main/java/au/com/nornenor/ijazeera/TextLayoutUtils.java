package au.com.nornenor.ijazeera;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public final class TextLayoutUtils {

    /**
     * Renders text to fit within a rectangle
     * @param canvas Canvas to use for drawing
     * @param text Text to draw
     * @param left Left bound of rectangle
     * @param top Top bound of rectangle
     * @param maxTextSize Maximum size of font
     * @param right Right bound of rectangle
     * @param bottom Bottom bound of rectangle
     * @param vertOffset Offset added to the top for vertical alignment 2
     * @param textColour Colour of the text
     * @param alignment Text alignment
     * @param typeFace Font
     * @param vertAlignment Vertical text alignment
     * @return Height of the drawn text bounds
     */
    public static int drawFittedText(Canvas canvas, String text, float left, float top, float maxTextSize, float right, float bottom,
                                      float vertOffset, int textColour, int alignment, Typeface typeFace, int vertAlignment) {
        float textSize = maxTextSize;
        Rect bounds = new Rect();
        float limit = right - left;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textPaint.setColor(textColour);
        textPaint.setTypeface(typeFace);

        // Each pass averages the current size with the size that would fit the width exactly. For
        // example, size 20, width 200 and limit 100 give 0.5 * (20 + 10) = 15. The loop stops once
        // the text fits, or after 100 passes.
        int count = 100;
        while (count-- > 0) {
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            int width = bounds.width();
            if (width > limit) {
                textSize = 0.5F * (textSize + limit * textSize / width);
            }
            else {
                break;
            }
        }
        // Width and height come from the last measurement. If the pass limit is reached, this
        // width can still exceed the limit.
        int width = bounds.width();
        // The left value is an x position for drawText. Codes 1 and 2 centre the text on left or
        // end it there. Code 5 centres it between left and right: left 0, right 100, width 40
        // gives x = 30.
        switch (alignment) {
            case 0:
                left += 0;
                break;

            case 1:
                left -= width / 2;
                break;

            case 2:
                left -= width;
                break;

            case 3:
                left = 0.5F * (limit - width);
                break;

            case 4:
                left = 0;
                break;

            case 5:
                left = 0.5F * (left + right - width);
                break;
        }
        int height = bounds.height();
        // top becomes the text baseline. For code 5 with top 0, bottom 40 and height 10, the
        // baseline is 0.5 * (40 + 0 + 10) = 25.
        switch (vertAlignment) {
            case 0:
                top += height;
                break;

            case 1:
                top += height / 2;
                break;

            case 2:
                top += vertOffset;
                break;

            case 3:
                top = 0.5F * (bottom - top - height) + 1.3F * height;
                break;

            case 4:
                top = 0.5F * (bottom - top) - height / 2;
                break;

            case 5:
                top = 0.5F * (bottom + top + height);
                break;
        }
        // Left alignment is required here because x has already been moved for the chosen
        // alignment.
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, left, top, textPaint);
        return height;
    }

    /**
     * Computes the target rectangle that maps the source rectangle
     * properly into the visible display rectangle.
     */
    public static final void computeFitRect(Rect display, Rect source, Rect target) {
        // Keeps the source aspect ratio, fills whichever display dimension limits it, and centres
        // the result. For example, a 400x200 source in a 300x300 display gives 300x150 with a top
        // offset of 75.
        int sourceWidth = source.width();
        int sourceHeight = source.height();
        int displayWidth = display.width();
        int displayHeight = display.height();

        // determine whether to use full width or full height
        float sourceRatio = (float) sourceWidth / (float) sourceHeight;
        float canvasRatio = (float) displayWidth / (float) displayHeight;
        int targetWidth;
        int targetHeight;
        if (sourceRatio < canvasRatio) {
            targetHeight = displayHeight;
            targetWidth = Math.round(sourceRatio * displayHeight);
        } else {
            targetWidth = displayWidth;
            targetHeight = Math.round(displayWidth / sourceRatio);
        }

        int left = display.left + (displayWidth - targetWidth) / 2;
        int top = display.top + (displayHeight - targetHeight) / 2;
        target.set(left, top, left + targetWidth, top + targetHeight);
    }
}
