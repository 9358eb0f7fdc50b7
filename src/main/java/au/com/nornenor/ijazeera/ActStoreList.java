/*
 * Lists the stores held in the static stores list and opens ActViewStore for the one tapped,
 * passing it through ActViewStore.storeData. A result carrying a region id reloads stores.json
 * from the app's files directory and shows only that region's stores. The screen closes at once
 * when the list is empty, and rotations and store choices are logged to analytics.
 */
package au.com.nornenor.ijazeera;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import au.com.nornenor.ijazeera.Analytics.EventType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ActStoreList extends ListActivity {
	
	
	private StoreListAdapter adapter;
	/**
	 * Filled by other code before launch; onCreate finishes immediately if it is empty.
	 */
	public static ArrayList<HashMap<String, Object>> stores = new ArrayList<HashMap<String,Object>>();


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED means data may be absent. Any other code dereferences data.
		if (resultCode == RESULT_CANCELED) {
			// cancelled, nothing to do
		} else {
			// A missing regionId, or a value of -1, leaves the list as it is.
			if (data.hasExtra("regionId")) {
				int regionId = data.getIntExtra("regionId", -1);
				if (regionId != -1) {
					File storeFile = new File(getFilesDir()+"/"+"stores.json");
					ArrayList<LinkedHashMap<String, Object>> storeArray = JsonUtils.loadObjectList(storeFile);
					adapter.clear();
					for (LinkedHashMap<String, Object> store : storeArray) {
						// Each entry needs an Integer under "reg"; the cast unboxes it for an int
						// comparison, so an entry without the key throws.
						if ((Integer) store.get("reg") == regionId) {
							adapter.add(store);
						}
					}
					this.setListAdapter(adapter);
					adapter.notifyDataSetChanged();
					
					Toast.makeText(getApplicationContext(), IJazeeraActivity.translate("regionSearchTitle", getApplicationContext()), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            String orientation = "";
             if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
            	 orientation="landscape";
            } else {
            	 orientation="portrait";
            }
             
            iJazeeraApp mainApp = (iJazeeraApp) getApplicationContext();
	 		mainApp.getAnalytics().logEvent(EventType.App, "screen_rotation",orientation);
    }  	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no stores the screen finishes before any adapter is created.
		if (stores.size() == 0) {
			finish();
		} else {
			adapter = new StoreListAdapter(this, stores);
			setListAdapter(adapter);
			getListView().setDivider(new ColorDrawable(Color.LTGRAY));
			getListView().setDividerHeight(1);
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Hands the tapped store to ActViewStore through a static field rather than intent extras;
		// its "n" value is appended to the event name.
		ActViewStore.storeData=stores.get(position);
		iJazeeraApp mainApp = (iJazeeraApp) getApplicationContext();
 		Analytics analytics = mainApp.getAnalytics();
		analytics.logEvent(EventType.StoreLocator, "user_selected_store:"+ActViewStore.storeData.get("n"),"");				
		Intent intent = new Intent(this, ActViewStore.class);
		startActivityForResult(intent, 0);
	}

}
