/*
 * Runs the store-finder screen. onCreate builds the whole layout in code and wires the
 * nearest-store button, the keyboard search action and the search button. The nearest path gets a
 * network position from findCurrentLocation, scans stores.json for the closest store within 50,000
 * metres and opens ActViewStore for it. The text paths match stores.json entries on a background
 * thread and fill the shared ActStoreList.stores. Results come back through handler messages,
 * which hide the progress overlay and then either open ActStoreList or show a toast. A region id
 * returned from a child screen lists that region's stores in the same way.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

public class ActStoreLocator extends Activity {

	/**
	 * Message codes for handler: MSG_LIST_READY hides the overlay and then shows the filled
	 * ActStoreList.stores or a toast; MSG_HIDE_PROGRESS only hides the overlay.
	 */
	private final int MSG_LIST_READY = 1;
	private final int MSG_HIDE_PROGRESS = 2;

	/**
	 * Centred spinner overlay, created GONE in onCreate and made visible while a search runs; only
	 * the handler hides it again.
	 */
	LinearLayout progressView;
	/**
	 * Read when a search starts; its trimmed text is also copied to
	 * IJazeeraActivity.lastStoreSearch, so a later instance shows it again.
	 */
	EditText searchField;

	/**
	 * Application context, set first in onCreate and used for views, resources, file paths and
	 * toasts.
	 */
	Context context;

	/**
	 * Closest store found by the last nearest-store scan, handed to ActViewStore.storeData; it is
	 * the entry itself, while foundStores holds a clone of it.
	 */
	HashMap<String,Object> selectedStore;

	/**
	 * The handler is created in onCreate and belongs to this instance. The static regions and
	 * region names outlive this activity: they are loaded once and then reused by later instances.
	 */
	Handler handler;
	/**
	 * Top-level regions from storeregions.json, or an empty list when that file is absent; null
	 * until the first text search loads it under the ActStoreLocator.class lock.
	 */
	static ArrayList<Region> regions;
	/**
	 * Maps a region id to its name for every region and subregion at any depth; the text searches
	 * read it to match a store's reg value.
	 */
	static SparseArray<String> regionNames;

	/**
	 * Walks the subregion tree depth first, recording each id and name and recursing into each s
	 * array; if an id appears twice, the name put last wins.
	 */
	private static void addRegionNames(Region[] subregions) {
		int i;
		int sz = subregions.length;

		for (i = 0; i < sz; i++) {
			regionNames.put(subregions[i].id, subregions[i].n);
			if (subregions[i].s != null) {
				addRegionNames(subregions[i].s);
			}
		}
	}

	/**
	 * Returns a network-provider fix no older than 15 minutes, or null. A fresh cached fix is used
	 * directly; otherwise live updates are requested and the calling thread blocks for up to one
	 * second waiting for one.
	 */
	static final Location findCurrentLocation(Context context) {
		// 1000 * 60 * 15 = 900,000 ms, so any fix timed before now minus 15 minutes counts as
		// stale.
		final long tooOldThreshold = System.currentTimeMillis() - 1000 * 60 * 15;

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		// A stale cached fix is dropped so that the live request below runs instead.
		if ((loc != null) && (loc.getTime() < tooOldThreshold)) {
			loc = null;
		}
		
		if (loc == null) {
			// request one
	    	final Vector<Location> returnLoc = new Vector<Location>();
	    	final Object locLock = new Object();
	    	LocationListener locListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					// Stale fixes from the live request are skipped as well, which leaves the
					// waiter to time out.
					if (location.getTime() < tooOldThreshold) {
						return;
					}
					synchronized (locLock) {
						// Only the newest fresh fix is kept, so the list never holds more than
						// one.
						returnLoc.clear();
						returnLoc.add(location);
						// Wakes the wait below early. If the fix lands before the wait starts, the
						// notify has no effect, but the fix stays in returnLoc and is still picked
						// up after the timeout.
						locLock.notify();
					}
				}
	
				public void onProviderDisabled(String provider) { }
				public void onProviderEnabled(String provider) { }
				public void onStatusChanged(String provider, int status, Bundle extras) { }
	    	};

	    	// Fixes are delivered on a thread of their own, since this one waits below.
	    	HandlerThread locThread = new HandlerThread("location");
	    	locThread.start();
	    	// A minimum time of 0 and a distance of 0 ask for every update; onLocationChanged runs
	    	// on locThread's looper.
	    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locListener, locThread.getLooper());

	    	synchronized(locLock) {
	    		try {
					// Waits up to 1000 ms; a timeout or an interrupt simply ends the wait, and
					// clean-up follows.
					locLock.wait(1000);
				} catch (InterruptedException e) {}
	    	}

	    	// Updates are removed and the thread is quit whether or not a fix came, so neither
	    	// outlives this call.
	    	locationManager.removeUpdates(locListener);
	    	locThread.quit();
	    	
	    	// An empty list means no fresh fix arrived within the second, and null is returned.
	    	if (returnLoc.size() > 0) {
	    		loc = returnLoc.get(0);
	    	}
		}
		
		return loc;
	}

	/**
	 * Fills regionNames once, taking each top-level region and then its subregions through
	 * addRegionNames. It needs regions to be non-null, and later calls do nothing while
	 * regionNames exists.
	 */
	static void loadRegionNames() {
		if (regionNames == null) {
			regionNames = new SparseArray<String>();

			for (Region region : regions) {
				regionNames.put(region.id, region.n);
				if (region.s != null) {
					addRegionNames(region.s);
				}
			}
		}
	}

	/**
	 * The store view hands back a region id from its "Stores in this region" button; that
	 * region's stores are listed as a text search lists its matches.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with no data, or without a regionId extra, leaves the screen as it is.
		if ((data != null) && data.hasExtra("regionId")) {
			// The shared list is rebuilt from scratch on the UI thread before MSG_LIST_READY reads
			// it.
			ActStoreList.stores.clear();
			for (LinkedHashMap<String, Object> store : JsonUtils.loadObjectList(new File(context.getFilesDir() + "/stores.json"))) {
				// The stored reg is unboxed and compared by value. Example: regionId 12 keeps the
				// stores whose reg is 12 and skips stores that have no reg key.
				if (store.containsKey("reg") && (Integer) store.get("reg") == data.getIntExtra("regionId", -1)) {
					ActStoreList.stores.add(store);
				}
			}
			// Sent as a message so that the same handler path opens the list or shows the
			// no-result toast.
			handler.sendEmptyMessage(MSG_LIST_READY);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to Tabs.goBack; super is not called, so the default Activity back
		// handling does not run here.
		Tabs.goBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The current orientation is read from the resources configuration and logged as landscape
		// or portrait.
		String rotation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(Analytics.EventType.App, "screen_rotation", rotation);
	}

	/**
	 * Builds the layout in code with RelativeLayout rules, wires the listeners and creates handler
	 * last; the listeners run only after onCreate returns, so handler is set by then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(Analytics.EventType.Screen, "Store_Locator", "");

		RelativeLayout.LayoutParams rlp;
		RelativeLayout mainContainer = new RelativeLayout(this);
		mainContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		mainContainer.setBackgroundResource(R.drawable.opening_bg);
		mainContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView titleLogo = new ImageView(context);
		rlp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.aj_logo_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLogo.setLayoutParams(rlp);
		titleLogo.setImageResource(R.drawable.aljazeera);
		// Ids are set so that later views can be placed with BELOW rules; mainLogo sits below id
		// 4.
		titleLogo.setId(4);
		mainContainer.addView(titleLogo);

		ImageView mainLogo = new ImageView(context);
		rlp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.main_logo_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, titleLogo.getId());
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainLogo.setLayoutParams(rlp);
		mainLogo.setImageResource(R.drawable.app_logo);
		mainLogo.setId(5);
		mainContainer.addView(mainLogo);

		TextView locatorHeader = new TextView(context);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		locatorHeader.setLayoutParams(rlp);
		locatorHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.locator_title_size));
		locatorHeader.setTypeface(locatorHeader.getTypeface(), Typeface.BOLD);
        locatorHeader.setTextColor(Color.WHITE);
        locatorHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        // The header is centred in the parent, and the nearest button is placed BELOW id 6, so the
        // button and the search row stack under the screen's centre.
        locatorHeader.setId(6);
        locatorHeader.setText(IJazeeraActivity.translate("locator", context));
        locatorHeader.setShadowLayer(8F, 0, 0, 0x60000000);
		mainContainer.addView(locatorHeader);

		GradientButton nearestButton = new GradientButton(context);
		rlp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.nearest_button_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, locatorHeader.getId());
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nearestButton.setLayoutParams(rlp);
		nearestButton.setFontSize((int) getResources().getDimension(R.dimen.nearest_button_size));
		nearestButton.setPadding(5);
		nearestButton.setText(IJazeeraActivity.translate("autoSearch", context));
		nearestButton.setTextColour(Color.WHITE);
		// Two-stop gradient used by both the nearest button and the search button.
		int[] colors = new int[] { 0xff3a9969, 0xff256243 };
		nearestButton.setGradient(colors);
		nearestButton.setRadius(5F);
		nearestButton.setId(7);
		// Runs entirely on the UI thread, including the location wait of up to one second and the
		// full read of stores.json.
		nearestButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(Analytics.EventType.Button, "user_store_search_from_location", "");
				boolean found = false;
				Location loc = findCurrentLocation(context);
				if (loc != null) {
					progressView.setVisibility(View.VISIBLE);
					// These floats are widened back to doubles for distanceBetween, which writes
					// the distance in metres into results[0].
					final float lat = (float) loc.getLatitude();
					final float lng = (float) loc.getLongitude();
					final float[] results = new float[1];

			    	// Cleared first, so a scan that finds nothing leaves foundStores null, and
			    	// that null decides the outcome below.
			    	IJazeeraActivity.foundStores = null;
			    	Vector<HashMap<String, Object>> returnEntries = new Vector<HashMap<String, Object>>();
			    	ArrayList<LinkedHashMap<String,Object>> storedItems = JsonUtils.loadObjectList(new File(context.getFilesDir() + "/stores.json"));
			    	// Starting bound in metres, so only a store closer than 50,000 m can be
			    	// chosen. Example: stores at 12,000 m and then 8,000 m leave the second one
			    	// selected; a lone store at 60,000 m leaves nothing, and the toast shows.
			    	float min = 50000F;
			    	for (HashMap<String, Object> entry : storedItems) {
			    		boolean processed = false;
			    		double entryLat = 0, entryLng = 0;
			    		// An entry without a loc list of two Doubles throws here; it is logged and
			    		// skipped, and the scan goes on.
			    		try {
			    			ArrayList<Object> coords  = (ArrayList<Object>)entry.get("loc");
			    			entryLat = (Double)coords.get(0);
			    			entryLng = (Double)coords.get(1);
			    			processed = true;
			    		}
			    		catch (Exception e) {
			    			e.printStackTrace();
			    		}
			    		
			    		if (processed) {
				    		Location.distanceBetween(lat, lng, entryLat, entryLng, results);
				    		float dist = results[0];
				    		// Strict less-than keeps the earlier of two stores at the same
				    		// distance.
				    		if (dist < min) {
				    			// this is the smallest distance yet, fix it as the nearest
				    			selectedStore = entry;
				    			min = dist;
				    			// Cleared before each add, so the vector holds just the current
				    			// nearest store.
				    			returnEntries.removeAllElements();
				    			returnEntries.add((HashMap<String, Object>)entry.clone());
				    		}
			    		}
			    	}

			    	// Empty when no store with usable coordinates was within the bound.
			    	if (returnEntries.isEmpty()) {
			    		Log.d("ActStoreLocator()", "current location is too distant from all stores");
			    	}
			    	else {
			    		IJazeeraActivity.foundStores = returnEntries;
			    	}
			    	// Queued to the handler, so the overlay is hidden only after this click
			    	// handler returns.
			    	handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			    	// Non-null only when this scan found a store, so selectedStore was set during
			    	// this run too.
			    	if (IJazeeraActivity.foundStores != null) {
						found = true;
						ActViewStore.storeData = selectedStore;
						// Request code 0; a regionId handed back is dealt with in
						// onActivityResult.
						startActivityForResult(new Intent(ActStoreLocator.this, ActViewStore.class), 0);
					}
				}
				// Reached when there was no location fix or no store in range.
				if (!found) {
					Toast.makeText(context, IJazeeraActivity.translate("storeResultNone", context), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mainContainer.addView(nearestButton);

		LinearLayout searchContainer = new LinearLayout(context);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, nearestButton.getId());
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.setMargins(0, 10, 0, 0);
		searchContainer.setLayoutParams(rlp);
		searchContainer.setGravity(Gravity.CENTER_VERTICAL);

		LayoutParams llp;
		searchField = new EditText(context);
		llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		llp.setMargins(0, 0, 3, 0);
		searchField.setLayoutParams(llp);
		// In right-to-left languages the text is aligned to the right edge.
		if (IJazeeraActivity.isRightToLeft()) {
			searchField.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		}
		else {
			searchField.setGravity(Gravity.CENTER_VERTICAL);
		}
		searchField.setHint(IJazeeraActivity.translate("postcodeSearch", context));
		// Restores the last search text, which is kept statically across instances.
		searchField.setText(IJazeeraActivity.lastStoreSearch);
		searchField.setTextColor(Color.BLACK);
		searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.search_text_size));
        searchField.setInputType(InputType.TYPE_CLASS_TEXT);
        searchField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Shows a search key on the soft keyboard, which is reported as IME_ACTION_SEARCH.
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setBackgroundColor(Color.WHITE);
		searchField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
					case EditorInfo.IME_ACTION_SEARCH:
					// A hardware Enter key reaches the listener as IME_NULL and starts the same
					// search.
					case EditorInfo.IME_NULL:
						String searchText = searchField.getText().toString().trim();
						// Blank or whitespace-only text starts nothing, yet the event is still
						// consumed below.
						if (searchText.length() > 0) {
							((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(Analytics.EventType.Button, "user_store_search_from_textfield", "");
							IJazeeraActivity.lastStoreSearch = searchText;
							// Earlier results are cleared on the UI thread before the worker
							// starts filling the list.
							IJazeeraActivity.foundStores = null;
							ActStoreList.stores.clear();
							progressView.setVisibility(View.VISIBLE);
							// perform search in background
							new Thread() {
								public void run() {
									// Regions are loaded at most once, one search at a time. If the
									// file is missing, regions becomes an empty list with no names
									// and is not reloaded on later searches.
									synchronized (ActStoreLocator.class) {
										if (regions == null) {
											regions = new ArrayList<Region>();

											String filePath = context.getFilesDir() + "/storeregions.json";
											File regionsFile = new File(filePath);
											if (regionsFile.exists()) {
												regions = JsonUtils.loadRegions(regionsFile);
											}
											// Built inside the lock right after regions is
											// assigned, so regionNames is ready before the
											// matching below reads it.
											loadRegionNames();
										}
									}
									
									// The whole store file is read again on every search.
									ArrayList<LinkedHashMap<String, Object>> storedItems = JsonUtils.loadObjectList(new File(context.getFilesDir() + "/stores.json"));
									String languageCode = IJazeeraActivity.getLanguageCode(IJazeeraActivity.getLanguage(), context);
									// Reads the static copy set just before the thread started,
									// not the field's current text.
									String searchString = IJazeeraActivity.lastStoreSearch;
									String lowerSearchString = searchString.toLowerCase();
									// In English, matching uses the top-level addr. Other
									// languages match the postcode there and everything else in
									// the language's own sub-map.
									if (languageCode.equals("en")) {
										for (LinkedHashMap<String, Object> entry : storedItems) {
											Object addrObj = entry.get("addr");
											if ((addrObj != null) && (addrObj instanceof HashMap<?, ?>)) {
												LinkedHashMap<?,?> addr = (LinkedHashMap<?,?>) addrObj;
												// The postcode test is a case-sensitive substring
												// test on the raw text; suburb and street are
												// lower-cased substring tests; the region name must
												// equal the search exactly, ignoring case. Example:
												// "north" matches the street "North Rd" but not the
												// region "Northern". A reg with no name becomes an
												// empty string, which never equals the non-blank
												// search.
												if (	(addr.containsKey("zip") && ((String)addr.get("zip")).contains(searchString)) ||
														(addr.containsKey("sub") && ((String)addr.get("sub")).toLowerCase().contains(lowerSearchString)) ||
														(addr.containsKey("st") && ((String)addr.get("st")).toLowerCase().contains(lowerSearchString)) ||
														(entry.containsKey("reg") && (regionNames.get((Integer)entry.get("reg")) == null ? "" : regionNames.get((Integer)entry.get("reg"))).toLowerCase().equals(lowerSearchString)) ) {
													ActStoreList.stores.add(entry);
												}
											}
										}
									}
									else {
										for (LinkedHashMap<String, Object> entry : storedItems) {
											Object addrObj = entry.get("addr");
											if ((addrObj != null) && (addrObj instanceof HashMap<?, ?>)) {
												LinkedHashMap<?,?> addr = (LinkedHashMap<?,?>) addrObj;
												if (addr.containsKey("zip") && ((String)addr.get("zip")).contains(searchString)) {
													ActStoreList.stores.add(entry);
													// A postcode match is added once and skips the
													// language checks, so the entry cannot be added
													// twice.
													continue;
												}
											}

											// The language code is the key of a per-language copy
											// of the store that holds its own addr.
											Object langEntry = entry.get(languageCode);
											if ((langEntry != null) && (langEntry instanceof HashMap<?, ?>)) {

												addrObj = ((LinkedHashMap<?, ?>) langEntry).get("addr");
												if ((addrObj != null) && (addrObj instanceof HashMap<?, ?>)) {
													LinkedHashMap<?,?> addr = (LinkedHashMap<?,?>) addrObj;
													// Suburb, street and region follow the English
													// rules, but they are tried only when the language
													// addr exists, and region names still come from the
													// single regionNames table.
													if (	(addr.containsKey("sub") && ((String)addr.get("sub")).toLowerCase().contains(lowerSearchString)) ||
															(addr.containsKey("st") && ((String)addr.get("st")).toLowerCase().contains(lowerSearchString)) ||
															(entry.containsKey("reg") && ((regionNames.get((Integer)entry.get("reg")) == null ? "" : regionNames.get((Integer)entry.get("reg"))).toLowerCase().equals(lowerSearchString)))) {
														ActStoreList.stores.add(entry);
													}
												}
											}
										}
									}
									
									// Hands the filled list back to the UI thread.
									handler.sendEmptyMessage(MSG_LIST_READY);
								}
							}.start();
						}
						// Both search actions are consumed; any other action returns false and
						// gets default handling.
						return true;
				}
				return false;
			}
		});

		GradientButton searchButton = new GradientButton(context);
		searchButton.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.search_button_width), LayoutParams.MATCH_PARENT));
		searchButton.setText("\u25b6");
		searchButton.setFontSize((int) getResources().getDimension(R.dimen.search_button_size));
		searchButton.setTextColour(Color.WHITE);
		searchButton.setGradient(colors);
		searchButton.setRadius(3F);
		searchButton.setTopPadding(10);
		// Runs the same search as the keyboard action; the two copies must be kept matching, or
		// the two entry points will return different stores.
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String searchText = searchField.getText().toString().trim();
				if (searchText.length() > 0) {
					((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(Analytics.EventType.Button, "user_store_search_from_textfield", "");
					IJazeeraActivity.lastStoreSearch = searchText;
					IJazeeraActivity.foundStores = null;
					ActStoreList.stores.clear();
					progressView.setVisibility(View.VISIBLE);
					// perform search in background
					new Thread() {
						public void run() {
							// Shares the class lock with the keyboard search, so concurrent
							// searches load regions only once.
							synchronized (ActStoreLocator.class) {
								if (regions == null) {
									regions = new ArrayList<Region>();

									String filePath = context.getFilesDir() + "/storeregions.json";
									File regionsFile = new File(filePath);
									if (regionsFile.exists()) {
										regions = JsonUtils.loadRegions(regionsFile);
									}
									loadRegionNames();
								}
							}

							ArrayList<LinkedHashMap<String, Object>> storedItems = JsonUtils.loadObjectList(new File(context.getFilesDir() + "/stores.json"));
							String languageCode = IJazeeraActivity.getLanguageCode(IJazeeraActivity.getLanguage(), context);
							String searchString = IJazeeraActivity.lastStoreSearch;
							String lowerSearchString = searchString.toLowerCase();
							if (languageCode.equals("en")) {
								for (LinkedHashMap<String, Object> entry : storedItems) {
									Object addrObj = entry.get("addr");
									if ((addrObj != null) && (addrObj instanceof HashMap<?, ?>)) {
										LinkedHashMap<?,?> addr = (LinkedHashMap<?,?>) addrObj;
										// Same English rules as the keyboard search: the postcode
										// is a case-sensitive substring, suburb and street are
										// case-insensitive substrings, and the region name must
										// match exactly, ignoring case.
										if (	(addr.containsKey("zip") && ((String)addr.get("zip")).contains(searchString)) ||
												(addr.containsKey("sub") && ((String)addr.get("sub")).toLowerCase().contains(lowerSearchString)) ||
												(addr.containsKey("st") && ((String)addr.get("st")).toLowerCase().contains(lowerSearchString)) ||
												(entry.containsKey("reg") && (regionNames.get((Integer)entry.get("reg")) == null ? "" : regionNames.get((Integer)entry.get("reg"))).toLowerCase().equals(lowerSearchString)) ) {
											ActStoreList.stores.add(entry);
										}
									}
								}
							}
							else {
								for (LinkedHashMap<String, Object> entry : storedItems) {
									Object addrObj = entry.get("addr");
									if ((addrObj != null) && (addrObj instanceof HashMap<?, ?>)) {
										LinkedHashMap<?,?> addr = (LinkedHashMap<?,?>) addrObj;
										// A postcode match adds the entry and skips the language
										// sub-map checks.
										if (addr.containsKey("zip") && ((String)addr.get("zip")).contains(searchString)) {
											ActStoreList.stores.add(entry);
											continue;
										}
									}

									Object langEntry = entry.get(languageCode);
									if ((langEntry != null) && (langEntry instanceof HashMap<?, ?>)) {

										addrObj = ((LinkedHashMap<?, ?>) langEntry).get("addr");
										if ((addrObj != null) && (addrObj instanceof HashMap<?, ?>)) {
											LinkedHashMap<?,?> addr = (LinkedHashMap<?,?>) addrObj;
											if (	(addr.containsKey("sub") && ((String)addr.get("sub")).toLowerCase().contains(lowerSearchString)) ||
													(addr.containsKey("st") && ((String)addr.get("st")).toLowerCase().contains(lowerSearchString)) ||
													(entry.containsKey("reg") && ((regionNames.get((Integer)entry.get("reg")) == null ? "" : regionNames.get((Integer)entry.get("reg"))).toLowerCase().equals(lowerSearchString)))) {
												ActStoreList.stores.add(entry);
											}
										}
									}
								}
							}

							// Returns control to the UI thread through MSG_LIST_READY.
							handler.sendEmptyMessage(MSG_LIST_READY);
						}
					}.start();
				}
			}
		});

		searchContainer.addView(searchField);
		searchContainer.addView(searchButton);
		mainContainer.addView(searchContainer);

		TextView hintText = new TextView(context);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored to the bottom edge, apart from the centred header stack.
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		hintText.setLayoutParams(rlp);
		hintText.setText(IJazeeraActivity.translate("storesInstructions", context));
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.loc_hint_size));
        hintText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        hintText.setShadowLayer(4F, 0, 0, 0x60000000);
		mainContainer.addView(hintText);

		progressView = new LinearLayout(context);
		// Fixed overlay of 100 by 80 pixels, centred over the screen and hidden until a search
		// starts.
		rlp = new RelativeLayout.LayoutParams(100, 80);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressView.setLayoutParams(rlp);
		progressView.setBackgroundResource(R.drawable.progress_bg);
		progressView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		progressView.setVisibility(View.GONE);

		ProgressBar spinner = new ProgressBar(context);
		spinner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		progressView.addView(spinner);
		mainContainer.addView(progressView);

		setContentView(mainContainer);

		// Created on the UI thread, so messages sent from the worker threads are handled there and
		// can touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_HIDE_PROGRESS:
						progressView.setVisibility(View.GONE);
						break;

					case MSG_LIST_READY:
						progressView.setVisibility(View.GONE);
						// The list screen is opened only when the shared list has entries.
						if (ActStoreList.stores.size() > 0) {
							// found one or more stores to show in the list
							Intent intent = new Intent(ActStoreLocator.this, ActStoreList.class);
							startActivityForResult(intent, 0);
						}
						else {
							// no stores were found, tell the user
							Toast.makeText(context, IJazeeraActivity.translate("storeResultNone", context), Toast.LENGTH_SHORT).show();

						}
						break;
				}
			}
		};
	}

}
