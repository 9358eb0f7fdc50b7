/*
 * Binds category names to rows that show a translated name and a preview image read from the app's
 * files directory. Preview bitmaps go through BitmapCache, whose map and methods are static, so
 * every adapter shares one cache and recycling it affects them all. In right-to-left layouts, the
 * label is widened and right-aligned when a row is first inflated.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class CategoryListAdapter extends ArrayAdapter<String> {

    private final Activity activity;
    private final ArrayList<String> names;
    private final int layoutId;
    /**
     * This holds an instance of a class whose members are all static, so calls through it reach
     * the same shared cache as calls made through the class name.
     */
    private BitmapCache bitmapCache;

    public CategoryListAdapter(Activity activity, ArrayList<String> names) {
        super(activity, R.layout.category_list_item, names);
        this.activity = activity;
        this.names = names;
        layoutId = R.layout.category_list_item;
        bitmapCache = new BitmapCache();
    }

    /**
     * Unloads all cached images
     */
    public final void recycleBitmaps() {
        if (bitmapCache != null) {
            bitmapCache.recycleAll();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        CategoryRowHolder holder = null;
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(layoutId, null, true);
            holder = new CategoryRowHolder();
            holder.nameView = (TextView) rowView.findViewById(R.id.name);
            holder.previewView = (ImageView) rowView.findViewById(R.id.preview);
            // This runs only on inflation, so recycled rows keep the setup without repeating it.
            if (IJazeeraActivity.isRightToLeft()) {
                holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                holder.nameView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.nameView.setPadding(5, 0, 5, 0);
            }
            rowView.setTag(holder);
        } else {
            holder = (CategoryRowHolder) rowView.getTag();
        }
        holder.nameView.setText(IJazeeraActivity.translate(names.get(position), activity));

        // For a category named Paints the path is the files directory followed by
        // /previews/Paints.png. The untranslated name is used, so the file matches whatever the
        // display language is.
        String previewPath = activity.getFilesDir() + "/previews/" + names.get(position) + ".png";
        // Each preview is decoded from disk only while it is not already cached. A file that
        // cannot be decoded gives null, so the image view is cleared instead of keeping a recycled
        // row's picture.
        if (!bitmapCache.hasBitmap(previewPath)) {
            BitmapCache.loadBitmap(previewPath);
        }
        Bitmap preview = BitmapCache.getBitmap(previewPath);
        holder.previewView.setImageBitmap(preview);
        return rowView;
    }
}
