/*
 * Binds each area entry to a list row showing its name, colour name and a colour swatch, and marks
 * one row as selected. Rows are inflated once and then recycled: the sub-views found on first
 * inflation are kept in a holder stored as the row's tag, so later binds only reset the text, the
 * swatch colour and the background.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class AreaListAdapter extends ArrayAdapter<AreaListObject> {

    /**
     * Shared by every instance of this adapter. Null means no row is highlighted; otherwise the
     * matching position gets the selected background on its next bind.
     */
    public static Integer selectedIndex;
    private final Activity activity;
    private final ArrayList<AreaListObject> areas;
    private final int layoutId;

    public AreaListAdapter(Activity activity, ArrayList<AreaListObject> areas) {
        super(activity, R.layout.area_list_item, areas);
        this.activity = activity;
        this.areas = areas;
        layoutId = R.layout.area_list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        AreaViewHolder holder = null;
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(layoutId, null, true);
            holder = new AreaViewHolder();
            holder.rowLayout = (LinearLayout) rowView.findViewById(R.id.main);
            holder.nameView = (TextView) rowView.findViewById(R.id.name);
            holder.colourNameView = (TextView) rowView.findViewById(R.id.number);
            holder.sampleView = rowView.findViewById(R.id.sample);
            rowView.setTag(holder);
        } else {
            holder = (AreaViewHolder) rowView.getTag();
        }

        AreaListObject item = areas.get(position);
        holder.nameView.setText(item.getName());
        holder.colourNameView.setText(item.getColourName());
        holder.sampleView.setBackgroundColor(item.getColourValue());
        // Both branches set a background because a recycled row still carries whatever it showed
        // for its previous position. With selectedIndex 3, only position 3 gets area_selected, and
        // every other row, or every row when it is null, gets area_unselected.
        if (selectedIndex == null || position != selectedIndex) {
            holder.rowLayout.setBackgroundResource(R.drawable.area_unselected);
        } else {
            holder.rowLayout.setBackgroundResource(R.drawable.area_selected);
        }
        return rowView;
    }
}
