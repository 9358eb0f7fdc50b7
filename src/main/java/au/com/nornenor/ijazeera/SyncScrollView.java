/*
 * Keeps a panel held by the scheme in line with the horizontally scrolled content by shifting the
 * panel's left margin by each scroll step.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

/**
 * Moves the scheme's manualColourPanel in step with this view's horizontal scrolling.
 */
final class SyncScrollView extends HorizontalScrollView {

    final ActViewScheme scheme;

    public SyncScrollView(ActViewScheme actViewScheme, Context context) {
        super(context);
        scheme = actViewScheme;
    }

    @Override
    protected final void onScrollChanged(int xPos, int yPos, int oldXPos, int oldYPos) {
        // The scheme's selectedSection holds the last x position handled here, so a repeated
        // callback for the same x changes nothing. A scroll from 100 to 130 lowers the margin by
        // 30, moving the panel 30 pixels left along with the content.
        if (scheme.manualColourPanel != null && xPos != scheme.selectedSection) {
            scheme.selectedSection = xPos;
            // Shift the panel by the horizontal scroll distance
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scheme.manualColourPanel.getLayoutParams();
            params.leftMargin  -= xPos - oldXPos;
            scheme.manualColourPanel.setLayoutParams(params);
        }
        // The superclass call runs in every case so the scroll view's own handling is kept.
        super.onScrollChanged(xPos, yPos, oldXPos, oldYPos);
    }
}
