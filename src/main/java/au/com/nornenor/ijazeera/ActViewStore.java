/*
 * Builds the store detail screen in code from the static storeData map. It starts from the base
 * name and address, overlays the current language's block, then shows the name, the address, the
 * region, two buttons and, when coordinates exist, a map with one marker. The region button hands
 * the region id back as the activity result and closes the screen. The rate button opens
 * ActRateStore with the same name and address. Screen rotations and button presses are logged
 * through the application's analytics.
 */
package au.com.nornenor.ijazeera;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import au.com.nornenor.ijazeera.Analytics.EventType;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one store: name, address and region in the current language, and a map with its marker.
 * The store is read from storeData, which the caller sets before starting this screen.
 */
public class ActViewStore extends MapActivity {

	/**
	 * Static, so it outlives any one screen and is read afresh by each onCreate. It must hold "n"
	 * and an Integer "reg" before the screen starts, because unboxing a missing "reg" throws.
	 */
	public static HashMap<String, Object> storeData;

	String name;
	/**
	 * Starts empty because the address loop appends to it and picks each separator from its
	 * current length.
	 */
	String address = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from the resources, not from newConfig, and logs it as "landscape"
		// or "portrait".
		String rotation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.App, "screen_rotation", rotation);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// The map only ever shows a marker, never a route.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.Screen, "View_Store", "");

		// As in StoreListAdapter and the store search, a block under the two-letter language code
		// replaces the name (if longer than one character) and the address fields it holds.
		name = (String) storeData.get("n");
		// A fresh map is filled here so the language block can replace single address fields
		// without changing storeData. Keys the block lacks keep their base values.
		HashMap<Object, Object> addr = new HashMap<Object, Object>();
		if (storeData.get("addr") instanceof HashMap) {
			addr.putAll((HashMap<?, ?>) storeData.get("addr"));
		}
		String language = IJazeeraActivity.getLanguageCode(IJazeeraActivity.getLanguage(), this);
		// English uses only the base fields, so an "en" block, if present, is ignored.
		if (!language.equals("en") && storeData.get(language) instanceof HashMap) {
			HashMap<?, ?> block = (HashMap<?, ?>) storeData.get(language);
			if (block.get("n") instanceof String && ((String) block.get("n")).length() > 1) {
				name = (String) block.get("n");
			}
			if (block.get("addr") instanceof HashMap) {
				addr.putAll((HashMap<?, ?>) block.get("addr"));
			}
		}
		// For example "1 Main St, Suburb 2000"; missing parts are left out.
		for (String key : new String[] { "st", "sub", "zip" }) {
			if (addr.get(key) != null) {
				// The separator depends on what is already in address. With no street, "sub" comes
				// first and gets no leading comma, and a lone zip gets no leading space.
				address += (address.length() == 0 ? "" : key.equals("zip") ? " " : ", ") + addr.get(key);
			}
		}
		final int regionId = (Integer) storeData.get("reg");
		// Right-to-left languages align the layout and every text to the right.
		int gravity = IJazeeraActivity.isRightToLeft() ? Gravity.RIGHT : Gravity.LEFT;

		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setGravity(gravity);
		main.setPadding(5, 5, 5, 5);

		TextView nameView = new TextView(this);
		nameView.setText(name);
		nameView.setTextSize(20);
		nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
		nameView.setGravity(gravity);
		main.addView(nameView);

		TextView addressView = new TextView(this);
		// The region name sits on its own line below the address.
		addressView.setText(address + "\n" + IJazeeraActivity.getRegionName(regionId, this));
		addressView.setGravity(gravity);
		main.addView(addressView);

		LinearLayout buttons = new LinearLayout(this);
		Button regionButton = new Button(this);
		regionButton.setText(IJazeeraActivity.translate("regionStores", this));
		regionButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.Button, "user_store_region_search", "");
				// ActStoreList lists the stores of this region when it gets the result.
				setResult(RESULT_OK, new Intent().putExtra("regionId", regionId));
				finish();
			}
		});
		buttons.addView(regionButton);

		Button rateButton = new Button(this);
		rateButton.setText(IJazeeraActivity.translate("rateStore", this));
		rateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.Button, "user_rate_store", "");
				// name and address are the fields filled above, so the rating screen receives the
				// localised values.
				startActivity(new Intent(ActViewStore.this, ActRateStore.class).putExtra("name", name).putExtra("address", address));
			}
		});
		buttons.addView(rateButton);
		main.addView(buttons);

		// "loc" is [lat, lng]. Stores without one get no map.
		if (storeData.get("loc") instanceof ArrayList) {
			ArrayList<?> loc = (ArrayList<?>) storeData.get("loc");
			// GeoPoint takes integer microdegrees, so a latitude of -33.87 becomes -33870000. Both
			// list entries must be Double for the casts to succeed.
			GeoPoint point = new GeoPoint((int) ((Double) loc.get(0) * 1E6), (int) ((Double) loc.get(1) * 1E6));
			// No API key is issued for this build.
			MapView map = new MapView(this, "");
			map.getController().setCenter(point);
			map.getController().setZoom(15);
			MapMarkerOverlay marker = new MapMarkerOverlay(this, getResources().getDrawable(R.drawable.map_marker));
			marker.addItem(new OverlayItem(point, name, address));
			map.getOverlays().add(marker);
			// A height of 0 with weight 1 lets the map take all the vertical space that the text
			// and buttons leave.
			main.addView(map, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}

		setContentView(main);
	}
}
