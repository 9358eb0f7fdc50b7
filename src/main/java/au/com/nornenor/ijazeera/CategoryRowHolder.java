/*
 * Kept in a recycled category row's tag, so the row reuses its image and name views without
 * looking them up again.
 */
package au.com.nornenor.ijazeera;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds a category row's preview and name views, kept in the row tag.
 */
public final class CategoryRowHolder {
    protected ImageView previewView;
    protected TextView nameView;

    protected CategoryRowHolder() {}
}
