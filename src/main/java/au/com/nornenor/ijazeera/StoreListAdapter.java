/*
 * Binds store records, each a map of fields, to rows showing the store name in the app's language
 * and the name of the store's region. Region names come from a storeregions.json file in the files
 * directory. The constructor loads it into a region tree and flattens the tree into one static
 * id-to-name table, which every instance and every row lookup shares.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class StoreListAdapter extends ArrayAdapter<HashMap<String, Object>> {

    private final Activity activity;
    private final ArrayList<HashMap<String, Object>> items;
    private final int layoutId;
    private final String language;
    /**
     * Static and replaced with a new list by each constructor, so it holds the tree of the most
     * recently built adapter.
     */
    private static ArrayList<Region> regions;
    /**
     * Created once and never cleared in this class. Each build adds or overwrites entries, so ids
     * from earlier loads stay mapped.
     */
    private static SparseArray<String> regionNames;

    public StoreListAdapter(Activity activity, ArrayList<HashMap<String, Object>> items) {
        super(activity, R.layout.store_list_item, items);
        this.activity = activity;
        this.items = items;
        layoutId = R.layout.store_list_item;
        language = IJazeeraActivity.getLanguageCode(IJazeeraActivity.getLanguage(), activity);

        regions = new ArrayList<Region>();
        String fileName = activity.getFilesDir() + "/storeregions.json";
        File file = new File(fileName);
        if (file.exists()) {
            regions = JsonUtils.loadRegions(file);
            buildRegionNames();
        }
    }

    /**
     * Constructs a map of region ids to region names
     */
    private static void buildRegionNames() {
        if (regionNames == null) {
            regionNames = new SparseArray<String>();
        }

        // Walks the tree depth-first. A region's own id and name are put before its sub-regions
        // under s, and a later put with the same id replaces the earlier name.
        for (Region region : regions) {
            regionNames.put(region.id, region.n);
            if (region.s != null) {
                addRegionNames(region.s);
            }
        }
    }

    private static void addRegionNames(Region[] subregions) {
        for (Region subregion : subregions) {
            regionNames.put(subregion.id, subregion.n);
            if (subregion.s != null) {
                addRegionNames(subregion.s);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        StoreViewHolder holder = null;
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(layoutId, null, true);
            holder = new StoreViewHolder();
            holder.nameView = (TextView) rowView.findViewById(R.id.name);
            holder.regionView = (TextView) rowView.findViewById(R.id.region);
            // The right-to-left setup runs only when a row is inflated, and recycled rows keep it.
            if (IJazeeraActivity.isRightToLeft()) {
                holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.nameView.setGravity(Gravity.RIGHT);
                holder.nameView.setPadding(5, 0, 5, 0);
                holder.regionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                holder.regionView.setGravity(Gravity.RIGHT);
                holder.regionView.setPadding(5, 0, 5, 0);
            }
            rowView.setTag(holder);
        } else
            holder = (StoreViewHolder) rowView.getTag();

        String name = "";
        HashMap map;
        // Non-English names come from a nested map stored under the language code. If the
        // translated name is missing or shorter than two characters, the row falls back to the
        // top-level n. With language "fr" and an item whose "fr" map has n = "", the row shows the
        // item's own n.
        if (!language.equals("en")) {
            map = items.get(position);
            if (map.containsKey(language) && map.get(language) != null) {
                map = (HashMap) map.get(language);
                if (map.containsKey("n") && map.get("n") != null) {
                    name = (String) map.get("n");
                }
            }
            if (name.length() <= 1) {
                name = (String) items.get(position).get("n");
            }
        }
        else {
            name = (String) items.get(position).get("n");
        }
        // Every item must hold an Integer under reg, because it is unboxed to an int. An id with
        // no entry in regionNames shows as an empty region.
        int regionId = (Integer) items.get(position).get("reg");
        // No region names are loaded when the regions file is missing
        String region = regionNames != null ? regionNames.get(regionId) : null;
        if (region == null) {
            region = "";
        }

        holder.nameView.setText(name);
        holder.regionView.setText(region);

        return rowView;
    }
}
