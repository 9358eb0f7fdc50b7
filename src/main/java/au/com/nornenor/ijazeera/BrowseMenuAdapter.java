/*
 * Binds category entries to menu rows whose only content is a translated label. The entry named
 * "All" shows the translation of the "allCats" key instead of its own name. The last row gets
 * white text and every other row gets a fixed other colour.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class BrowseMenuAdapter extends ArrayAdapter<Category> {

    private final Activity activity;
    private final ArrayList<Category> categories;
    private final int layoutId;

    public BrowseMenuAdapter(Activity activity, ArrayList<Category> categories) {
        super(activity, R.layout.colour_browse_menu_item, categories);
        this.activity = activity;
        this.categories = categories;
        layoutId = R.layout.colour_browse_menu_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        BrowseMenuViewHolder holder = null;
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(layoutId, null, true);
            holder = new BrowseMenuViewHolder();
            holder.textView = (TextView) rowView.findViewById(R.id.text);
            rowView.setTag(holder);
        } else {
            holder = (BrowseMenuViewHolder) rowView.getTag();
        }

        // A category with a null name gets no setText call, so a recycled row keeps the label from
        // its previous position.
        Category category = categories.get(position);
        if (category.name != null) {
            if (category.name.equals("All")) {
                holder.textView.setText(IJazeeraActivity.translate("allCats", activity));
            } else {
                holder.textView.setText(IJazeeraActivity.translate(category.name, activity));
            }
        }
        // The colour is set on every bind because a recycled row may earlier have been the last
        // one. With five categories, only position 4 is white.
        if (position == categories.size() - 1) {
            holder.textView.setTextColor(Color.WHITE);
        } else {
            holder.textView.setTextColor(-65794);
        }
        return rowView;
    }
}
