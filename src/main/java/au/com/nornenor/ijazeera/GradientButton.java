/*
 * Draws the button face itself as a rounded rectangle, filled with either a solid colour or a
 * vertical gradient, with an optional one-pixel shadow strip below it. It also draws its own
 * label, fitted to width and centred inside the padded face. The setters only store values that
 * onDraw reads, so a change shows on the next redraw. The label comes from the field set by
 * setText(String), since the Button's own drawing is not called.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.widget.Button;

public final class GradientButton extends Button {

    private float vertOffset, radius;
    private int colour, fontSize, padding, textColour, topPadding;
    private int[] gradientColours;
    private String text;
    private Typeface typeface;
    private boolean shadow, useSolidColour;

    public GradientButton(Context context) {
        super(context);
        colour = Color.WHITE;
        textColour = Color.BLACK;
        radius = 0.0F;
        text = "";
        padding = 0;
        fontSize = 15;
        typeface = Typeface.DEFAULT;
        vertOffset = 0.0F;
        shadow = false;
        topPadding = 0;
    }

    public final float getVertOffset() {
        return vertOffset;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int boundsHeight = getHeight();
        int boundsWidth = getWidth();
        // The shadow is a light grey rectangle that starts one pixel down. Shrinking the height by
        // one afterwards lets the face cover all of it except a one-pixel strip at the bottom.
        if (shadow) {
            Paint shadowPaint = new Paint();
            shadowPaint.setColor(0xFFDDDDDD);
            canvas.drawRoundRect(new RectF(0.0F, 1.0F, boundsWidth, boundsHeight), radius, radius, shadowPaint);
            boundsHeight--;
        }

        Paint buttonPaint = new Paint();
        if (useSolidColour) {
            buttonPaint.setColor(colour);
        } else {
            // With null positions, the colours are spread evenly from the top to the bottom of the
            // face. Three colours land at the top, the middle and the bottom.
            buttonPaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, boundsHeight, gradientColours, null, Shader.TileMode.REPEAT));
        }
        canvas.drawRoundRect(new RectF(0.0F, 0.0F, boundsWidth, boundsHeight), radius, radius, buttonPaint);
        // The text size starts at fontSize and shrinks until the text fits the padded width. With
        // padding 4 on a 100 by 40 face, the text box is 4 to 96 across and 4 to 36 down.
        // Alignment 5 puts a 50-pixel-wide label's left edge at (4 + 96 - 50) / 2 = 25, and
        // vertical alignment 5 puts the baseline of a 10-pixel-high label at (4 + 36 + 10) / 2 =
        // 25.
        int textLeft = padding;
        int textTop = topPadding + padding;
        int textRight = boundsWidth - padding;
        int textBottom = boundsHeight - padding;
        TextLayoutUtils.drawFittedText(canvas, text, textLeft, textTop, fontSize, textRight, textBottom, vertOffset, textColour, 5, typeface, 5);
    }

    public final void setColour(int updatedColour) {
        colour = updatedColour;
        useSolidColour = true;
    }

    public final void setFontSize(int size) {
        fontSize = size;
    }

    public final void setGradient(int[] gradientValues) {
        gradientColours = gradientValues;
        useSolidColour = false;
    }

    public final void setPadding(int size) {
        padding = size;
    }

    public final void setRadius(float circleRadius) {
        radius = circleRadius;
    }

    public final void setShadow(boolean visible) {
        shadow = visible;
    }

    public final void setText(String value) {
        text = value;
    }

    public final void setTextColour(int updatedColour) {
        textColour = updatedColour;
    }

    public final void setTopPadding(int padding) {
        topPadding = padding;
    }

    public final void setTypeFace(Typeface updatedFont) {
        typeface = updatedFont;
    }

    public final void setVertOffset(float offset) {
        vertOffset = offset;
    }
}
