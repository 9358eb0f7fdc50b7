/*
 * A ListView subclass that adds only the constructor that XML inflation needs, so layouts can name
 * it as the breadcrumb list.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The breadcrumb of a browse screen: one row for each level from All down to the one showing.
 */
public class ViewColourBrowseMenu extends ListView
{
    public ViewColourBrowseMenu(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
