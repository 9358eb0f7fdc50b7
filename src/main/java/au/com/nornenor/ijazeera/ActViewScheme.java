/*
 * Lets the user pick a room category, then a bundled photo from it, then shows that photo
 * recoloured with the current colour scheme, using three tabs whose content views are built
 * lazily. The preview tab loads a region mask for the photo from assets into the static
 * schemeData, which is reloaded only when the asset path changes. Each region is given a colour,
 * either automatically, by matching the region's percentage in a companion JSON file against
 * adjustable per-colour section weights, or manually through popup menus. The result is rendered
 * into one shared bitmap. Dragging a section in the side column moves weight between neighbouring
 * sections, and releasing recolours the photo. The scheme, area list and weights pass through
 * Bundles under the same keys in intent extras, saved state and results from the edit and save
 * activities.
 */
package au.com.nornenor.ijazeera;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ActViewScheme extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Filled with a fixed list when the types tab opens; a click on the category list uses the
	 * clicked position as an index into it.
	 */
	ArrayList<String>	categoryNames;								// List of category names
	CategoryListAdapter	categoryAdapter;							// Category List Adapter
	/**
	 * Read from the "defaultStr" key by restoreState; onCreate prefers a saved "cur_tab" over it
	 * and forces "types" whenever no category is set.
	 */
	private String		defaultTab;									// Tab to open at start
	/**
	 * Names the asset folder "bundled_photos/<category>" that photos, masks and JSON are read
	 * from; while it is null the images tab stays disabled.
	 */
	String				categoryName;								// The current category name
	/**
	 * Photo picked in the image grid; overlayFileName derives the mask file name from it, and
	 * applyAutoColours derives the JSON name from that.
	 */
	String				imageName;									// The current image filename

	ListView			categoryList;								// Category List
	TabHost				tabHost;									// Tab Host
	/**
	 * The zoom and save buttons are shown only while the preview tab is current.
	 */
	ImageButton			zoomInButton;
	ImageButton			zoomOutButton;
	private ImageButton	saveButton;
	/**
	 * Shows up to four scheme colours; a click opens the context menu registered for it.
	 */
	private ViewNewColourChip	colourChip;
	Context				appContext;									// Application Context
	private View		colourSwatch1;
	private View		colourSwatch2;
	private View		colourSwatch3;
	private View		colourSwatch4;

	ArrayList<String>	imageNames;									// List of image filenames in the category
	private ImageGridAdapter	imageAdapter;						// Image Grid Adapter
	GridView			imageGrid;									// List of photo images

	/**
	 * One entry per mask region, at the same index as schemeData.regions and sectionColours. Each
	 * holds the region's display name, its colour name and value, and whether the user set the
	 * colour by hand. Emptying the list makes the next loadBundledScheme rebuild it with automatic
	 * colours.
	 */
	ArrayList<AreaListObject>	areaObjects				= new ArrayList<AreaListObject>();
	private ListView			areaListView;
	private AreaListAdapter		areaListAdapter;
	/**
	 * Scheme colours; sections[i].colouridx indexes into this list, and only the first four appear
	 * in the chip and the colour menus.
	 */
	ArrayList<ColourObject>		colourObjects			= new ArrayList<ColourObject>();
	/**
	 * Snapshot taken at the end of restoreState holding the same ColourObject references; the
	 * reset menu item copies it back into colourObjects.
	 */
	private ArrayList<ColourObject>	originalColours	= new ArrayList<ColourObject>();
	/**
	 * Set to 75dp in onCreate; the preview view is the screen width minus this, and the section
	 * column takes this minus 25dp.
	 */
	int							sideBarWidth		= 0;
	/**
	 * Index of the section under the finger during a drag, or -1 once the finger lifts.
	 */
	int							selectedSection		= -1;

	/**
	 * ARGB_8888 bitmap sized to the mask; releasePreviewBitmap recycles and nulls it, and
	 * drawPreview does nothing while it is null or recycled.
	 */
	Bitmap								previewBitmap;
	PreviewImageView					previewView;
	/**
	 * Points at schemeData.regions after each load; indexed by area position like areaObjects.
	 */
	private RegionEntry[]				areaData;
	/**
	 * Static, so a mask loaded by one instance is reused by the next when loadedPath matches.
	 */
	static ImageData					schemeData;

	/**
	 * Asset path schemeData was last read from; compared in loadBundledScheme to skip reloading.
	 */
	private static String				loadedPath;
	ZoomPanController				zoomPanController;
	LongPressZoomListener			longPressZoom;

	/**
	 * One entry per region, replaced on every scheme load, and passed to renderOverlay to colour
	 * the bitmap.
	 */
	AreaColour[]						sectionColours;
	/**
	 * One weight per colour. initPercentageSections makes them add up to 100, and a drag moves one
	 * point between neighbours, so the total is kept.
	 */
	PercentageSection[]					sections;
	/**
	 * sectionViews[a] shows sections[a]; on screen the order is reversed, so index 0 sits at the
	 * bottom of the column.
	 */
	View[]								sectionViews;

	/**
	 * Views that buildSections and buildAreaStrip add to rootLayout, so clearAreaViews can remove
	 * them together.
	 */
	private ArrayList<View>	popupViews;
	/**
	 * The preview tab's layout, set when that tab's content is first created; the menus, strip and
	 * section column are all added to it.
	 */
	RelativeLayout			rootLayout;
	TextView				titleView;

	RelativeLayout			colourMenu;
	/**
	 * Screen rectangle of the open colour menu, and empty when none is open; taps inside it are
	 * not handled by the preview.
	 */
	Rect					menuBounds;
	LinearLayout			manualColourPanel;

	int						screenDpi;
	int						greenColour;
	DisplayMetrics			displayMetrics;
	boolean					hasLoaded;

	/**
	 * Raw screen coordinates of the drag; touchLastY is the baseline each move is measured
	 * against.
	 */
	int						touchStartX;
	int						touchStartY;
	int						touchLastX;
	int						touchLastY;

	private View.OnTouchListener		touchListener	= new View.OnTouchListener() {

		/* Drag a colour section up or down to change its share of the scheme */
		public boolean onTouch(View v, MotionEvent event) {
			// The tag is the section index that buildSections stores on each section view.
			int currentPosition = (Integer) v.getTag();
			int lastIndex = sections.length - 1;
			// With one section there is no neighbour to trade weight with, so the touch is not
			// consumed.
			if (lastIndex < 1) {
				return false;
			}
			// Each section trades with the one after it, and the last trades with the one before
			// it. For example, with three sections, section 2 trades with 1 and section 0 with 1.
			int neighbour = (currentPosition < lastIndex) ? currentPosition + 1 : currentPosition - 1;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				selectedSection = currentPosition;
				touchStartX = touchLastX = (int) event.getRawX();
				touchStartY = touchLastY = (int) event.getRawY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				int dy = (int) event.getRawY() - touchLastY;
				// Moves shorter than 10dp from the baseline change nothing, and the baseline stays
				// put, so small movements add up until they pass the threshold.
				if (Math.abs(dy) < dpToPx(10)) {
					break;
				}
				// Screen y grows downward, so dragging up makes dy negative and adds a point to
				// this section. For example, weights 50 and 30 with the finger 12dp higher become
				// 51 and 29.
				int step = (dy < 0) ? 1 : -1;
				// Neither weight may go below zero; the step is refused and the baseline kept.
				if (sections[currentPosition].value + step < 0 || sections[neighbour].value - step < 0) {
					break;
				}
				sections[currentPosition].value += step;
				sections[neighbour].value -= step;
				// The baseline moves only after a step is applied, so each move event shifts at
				// most one point.
				touchLastX = (int) event.getRawX();
				touchLastY = (int) event.getRawY();
				// During the drag only the section heights and labels change.
				updateSectionWeights();
				break;
			}
			// The arrow icons and the photo's colours depend on the weights, but they are only
			// refreshed once the finger lifts.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Update the icons and recolour the photo once the drag ends
				selectedSection = -1;
				updateArrowIcons();
				applyAutoColours();
				drawPreview();
				refreshAreaStrip();
				break;
			}
			// Consuming every event keeps the gesture coming to this listener until the finger
			// lifts.
			return true;
		}
	};

	/**
	 * Reads the keys written by onSaveInstanceState, the save intent and result extras; any key
	 * that is absent leaves its field unchanged. It disables tab views, so the tabs must already
	 * exist. It is called for the intent extras first and then for saved state, so saved values
	 * win.
	 */
	private final void restoreState(Bundle icicle) {
		if (icicle.containsKey("colourScheme")) {
			colourObjects = ColourObjectParcelable.toColourObjects(icicle.getParcelableArray("colourScheme"));
		}
		if (icicle.containsKey("categorySelected")) {
			this.categoryName = icicle.getString("categorySelected");
		}
		// A photo that is already chosen means the activity opens on the preview tab, with the
		// types and images tabs locked.
		if (icicle.containsKey("imageSelected")) {
			this.imageName = icicle.getString("imageSelected");
			// Disable other tabs
			tabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
			tabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
		}
		if (icicle.containsKey("defaultStr")) {
			this.defaultTab = icicle.getString("defaultStr");
		}
		if (icicle.containsKey("areaListItems")) {
			areaObjects = AreaListObjectParcelable.toAreaObjects(icicle.getParcelableArray("areaListItems"));
		}
		if (icicle.containsKey("percentageValues")) {
			sections = PercentageSectionParcelable.toSections(icicle.getParcelableArray("percentageValues"));
		}
		// The snapshot is retaken on each call, so after both calls it matches the colours from
		// saved state.
		originalColours = new ArrayList<ColourObject>();
		for (ColourObject co : colourObjects) {
			originalColours.add(co);
		}
	}

	/**
	 * On focus gain, for example after the colour editor closes, the chip is redrawn. The
	 * colour-swatch views are refreshed only when all four are set.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus) {
			if (colourChip != null) {
				refreshColours();
				colourChip.invalidate();
			}
			// Refresh swatches!
			if (colourSwatch1 != null && colourSwatch2 != null && colourSwatch3 != null &&  colourSwatch4 != null)
			{
				// Each colour is built as opaque alpha plus the channels shifted into place. For
				// example, rgb {200,100,50} gives 0xFFC86432, and a missing colour shows as grey
				// 0xFF808080.
				int newColour = 0;
				int red = 0;
				int green = 0;
    			int blue = 0;

    			// Colour 1
    			if(colourObjects.size() > 0)
    			{
    				// Calculate Colour Value
    		    	red = (colourObjects.get(0).rgb[0] << 16);
    	    		green = (colourObjects.get(0).rgb[1] << 8);
    	    		blue = (colourObjects.get(0).rgb[2]);
    	    		newColour = 255 << 24;
    	    		newColour += red + green + blue;
    	    		colourSwatch1.setBackgroundColor(newColour);
    				colourSwatch1.setTag(R.id.colour_value, newColour);
    				colourSwatch1.setTag(R.id.colour_name, colourObjects.get(0).name);
    			}
    			else
    			{
    				colourSwatch1.setBackgroundColor(0xFF808080);
    			}

    			// Colour 2
    			if(colourObjects.size() > 1)
    			{
    				// Calculate Colour Value
    		    	red = (colourObjects.get(1).rgb[0] << 16);
    	    		green = (colourObjects.get(1).rgb[1] << 8);
    	    		blue = (colourObjects.get(1).rgb[2]);
    	    		newColour = 255 << 24;
    	    		newColour += red + green + blue;
    	  			colourSwatch2.setBackgroundColor(newColour);
  				    colourSwatch2.setTag(R.id.colour_value, newColour);
  				    colourSwatch2.setTag(R.id.colour_name, colourObjects.get(1).name);
    			}
    			else
    			{
    				colourSwatch2.setBackgroundColor(0xFF808080);
    			}

    			// Colour 4
    			if(colourObjects.size() > 3)
    			{
    				// Calculate Colour Value
    		    	red = (colourObjects.get(3).rgb[0] << 16);
    	    		green = (colourObjects.get(3).rgb[1] << 8);
    	    		blue = (colourObjects.get(3).rgb[2]);
    	    		newColour = 255 << 24;
    	    		newColour += red + green + blue;
    	    		colourSwatch4.setBackgroundColor(newColour);
    				colourSwatch4.setTag(R.id.colour_value, newColour);
    				colourSwatch4.setTag(R.id.colour_name, colourObjects.get(3).name);
    			}
    			else
    			{
    				colourSwatch4.setBackgroundColor(0xFF808080);
    			}

    			// Colour 3
    			if(colourObjects.size() > 2)
    			{
    				// Calculate Colour Value
    		    	red = (colourObjects.get(2).rgb[0] << 16);
    	    		green = (colourObjects.get(2).rgb[1] << 8);
    	    		blue = (colourObjects.get(2).rgb[2]);
    	    		newColour = 255 << 24;
    	    		newColour += red + green + blue;
    	    		colourSwatch3.setBackgroundColor(newColour);
    				colourSwatch3.setTag(R.id.colour_value, newColour);
    				colourSwatch3.setTag(R.id.colour_name, colourObjects.get(2).name);
    			}
    			else
    			{
    				colourSwatch3.setBackgroundColor(0xFF808080);
    			}

				colourSwatch1.invalidate();
				colourSwatch2.invalidate();
				colourSwatch3.invalidate();
				colourSwatch4.invalidate();
			}
			
			// Clears the static selection kept by ColourEditAdapter whenever this activity regains
			// focus.
			ColourEditAdapter.selectedPosition = null;
		}
		// This runs on focus loss as well as focus gain. It keeps the area list and its colours,
		// and builds them from the loaded scheme only when there are none.
		if (previewBitmap != null) {
			// Reload the preview
			loadBundledScheme(false);
			// Redraws the bitmap with the section colours just rebuilt, then rebinds the area list
			// adapter.
			drawPreview();
			setupAreaList();
		}
	}

	/**
	 * Keys written here are the ones restoreState reads, plus "cur_tab", which only onCreate
	 * reads.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Store the selected category and image names
		if (this.categoryName != null) {
			outState.putString("categorySelected", this.categoryName);
		}
		if (this.imageName != null) {
			outState.putString("imageSelected", this.imageName);
		}
		String currentTab = tabHost.getCurrentTabTag();
		outState.putString("cur_tab", currentTab); // Store the current tab
		outState.putParcelableArray("colourScheme", ColourObjectParcelable.toParcelables(colourObjects));
		outState.putParcelableArray("areaListItems", AreaListObjectParcelable.toParcelables(areaObjects));
		outState.putParcelableArray("percentageValues", PercentageSectionParcelable.toParcelables(sections));
	}

	/**
	 * Releases the bitmap and cached thumbnails, detaches the preview's touch listener and drops
	 * observers on the zoom state.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (defaultTab != null) {
			defaultTab = null;
		}
		releasePreviewBitmap();
		if (previewView != null) {
			previewView.setOnTouchListener(null);
		}
		if (zoomPanController != null) {
			zoomPanController.getPosition().deleteObservers();
		}
		
		if(categoryAdapter != null)
		{
			categoryAdapter.recycleBitmaps();
			categoryAdapter.clear();
		}
		if(imageAdapter != null)
		{
			imageAdapter.clearCache();
			imageAdapter.clear();
		}
		categoryName = null;
		imageName = null;
	}

	/**
	 * Opening the preview empties the area list, so loadBundledScheme rebuilds it with automatic
	 * colours for the chosen photo. Leaving the preview frees the bitmap and removes the side
	 * column and strip. Adapter caches are dropped on every switch and rebuilt only for the tab
	 * being opened.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("preview")) {
			areaObjects.clear();
			resetZoomAndPan();
			zoomInButton.setVisibility(View.VISIBLE);
			zoomOutButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
            // Must run before drawPreview, because it creates the bitmap and sectionColours that
            // drawPreview renders.
            loadBundledScheme(false);
			drawPreview();
			AreaListAdapter.selectedIndex = 0;
		} else {
			// Hide the colours and clean up memory
			hideColourMenu();
			zoomInButton.setVisibility(View.GONE);
			zoomOutButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			// The bitmap is recycled here and recreated by the next loadBundledScheme.
			releasePreviewBitmap();
			clearAreaViews();
		}
		if(categoryAdapter != null)
		{
			categoryAdapter.recycleBitmaps();
			categoryAdapter.clear();
		}
		if(imageAdapter != null)
		{
			imageAdapter.clearCache();
			imageAdapter.clear();
		}
		if (tabId.equals("types")) {
			// Load category list
			categoryNames = new ArrayList<String>();
			categoryNames.add("lounge");
			categoryNames.add("bedroom");
			categoryNames.add("bathroom");
			categoryNames.add("kitchen");
			categoryNames.add("kids");
			categoryNames.add("hall");
			categoryNames.add("exterior");
			// Thumbnails are written to internal storage before the list adapter is created.
			createPreviewThumbnails(categoryNames.toArray(new String[0]));
			categoryAdapter = new CategoryListAdapter(this, categoryNames);
			categoryList.setAdapter(categoryAdapter);
		} else if (tabId.equals("images")) {
			loadImageList();
		}
	}

	/**
	 * Order matters here. The tabs are added before restoreState, which disables tab views. The
	 * current tab is set, and onTabChanged is called directly because the listener is attached
	 * only afterwards.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		appContext = getApplicationContext();
		greenColour = getResources().getColor(R.color.green);
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		Analytics analytics = app.getAnalytics();
		// Logs an event through the application's analytics object each time the screen is
		// created.
		analytics.logEvent(Analytics.EventType.Button, "image_scheming", "");
		popupViews = new ArrayList<View>();

		displayMetrics = this.getResources().getDisplayMetrics();

		// Set before any tab content is built, since the preview width and the section column
		// width are derived from it.
		sideBarWidth = dpToPx(75);
		setContentView(R.layout.view_scheme);

		titleView = (TextView) findViewById(R.id.title);

		// lock portrait orientation on small and normal screens
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Calculate Screen DPI
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDpi = metrics.densityDpi;

		// Set up the tabs
		tabHost = getTabHost();

		// zoom in button
		this.zoomInButton = (ImageButton) findViewById(R.id.zoom_in);
		this.zoomInButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				zoomPanController.zoom(1.25f, .5f, .5f);
				drawPreview();
			}
		});

		// zoom out button
		zoomOutButton = (ImageButton) findViewById(R.id.zoom_out);
		zoomOutButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				zoomPanController.zoom(0.75f, .5f, .5f);
				drawPreview();
			}
		});

		// save button
		saveButton = (ImageButton) findViewById(R.id.save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent saveIntent = new Intent(ActViewScheme.this, ActSaveScheme.class);
				if (categoryName != null) {
					saveIntent.putExtra("categorySelected", categoryName);
				}
				if (imageName != null) {
					saveIntent.putExtra("imageSelected", imageName);
				}
				saveIntent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(colourObjects));
				if (areaObjects.size() > 0) {
					saveIntent.putExtra("areaListItems", AreaListObjectParcelable.toParcelables(areaObjects));
				}
				saveIntent.putExtra("percentageValues", PercentageSectionParcelable.toParcelables(sections));
				startActivityForResult(saveIntent, 0);
			}
		});

		// colour chip view
		colourChip = (ViewNewColourChip) findViewById(R.id.chip);
		DisplayMetrics metrics1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics1);
		screenDpi = metrics1.densityDpi;

		colourChip.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openContextMenu(v);
			}
		});
		registerForContextMenu(colourChip);
		// For a fresh instance the category and image are still null, so the scheme lookup inside
		// fails quietly and only the chip colours are set.
		refreshColours();

		// Add category tabs
		addCategoryTab("types", IJazeeraActivity.translate("types", appContext));
		addCategoryTab("images", IJazeeraActivity.translate("images", appContext));
		addCategoryTab("preview", IJazeeraActivity.translate("preview", appContext));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			restoreState(extras);
		}
		// Saved state is applied after the intent extras, so its values override them.
		if(icicle != null) {
			restoreState(icicle);
		}

		// Disable the second and third tabs
		if (this.categoryName == null)
			tabHost.getTabWidget().getChildAt(1).setEnabled(false);
		if (this.imageName == null)
			tabHost.getTabWidget().getChildAt(2).setEnabled(false);

		// Set the default tab
		String defaultVal = "types";
		if (defaultTab != null) {
			defaultVal = defaultTab;
		}
		if (icicle != null) {
			if (icicle.containsKey("cur_tab"))
				defaultVal = icicle.getString("cur_tab");
		}

		// Without a category, only the types tab has anything to show.
		if (categoryName == null) {
			defaultVal = "types";
		}
		tabHost.setCurrentTabByTag(defaultVal);
		onTabChanged(defaultVal);
		tabHost.setOnTabChangedListener(this);

		this.menuBounds = new Rect();

		// Rebinds the area list if there is one, and draws the preview if a bitmap was created.
		setupAreaList();
		drawPreview();
	}

	/**
	 * Adds a tab whose indicator is inflated from a layout. Its content is built the first time
	 * the tab is shown, and the factory stores each view it creates in a field: imageGrid,
	 * previewView and rootLayout, or categoryList. Any tag other than "images" and "preview" gets
	 * the category list.
	 */
	private void addCategoryTab(String tag, String text) {
		LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
		View tabv = inflater.inflate(R.layout.category_menu_tab, null);
		TextView tv = (TextView) tabv.findViewById(R.id.text);
		tv.setText(text);
		TabHost.TabSpec tab = tabHost.newTabSpec(tag).setIndicator(tabv).setContent(new TabHost.TabContentFactory() {

			public View createTabContent(String tabTag) {
				if (tabTag.equals("images")) {
					// Grid of the photos in the selected category
					GridView gv = new GridView(appContext);
					gv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					// The position in this grid is the index into imageNames used by the click
					// handler.
					gv.setNumColumns(2);
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							imageName = imageNames.get(position);
							tabHost.getTabWidget().getChildAt(2).setEnabled(true);
							tabHost.setCurrentTab(2);
						}
					});
					imageGrid = gv;
					return gv;
				}
				if (tabTag.equals("preview")) {
					// Photo preview with the colour sections beside it
					RelativeLayout layout = new RelativeLayout(appContext);
					PreviewImageView imageView = new PreviewImageView(appContext, null);
					// This id is what buildSections anchors the section column to, with a RIGHT_OF
					// rule.
					imageView.setId(198);
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(
							getResources().getDisplayMetrics().widthPixels - sideBarWidth, ViewGroup.LayoutParams.FILL_PARENT));
					// The controller's position object is shared with the view, so zoom and pan
					// changes reach what the view draws.
					zoomPanController = new ZoomPanController();
					longPressZoom = new LongPressZoomListener(appContext);
					longPressZoom.setZoomPanController(zoomPanController);
					zoomPanController.setAspectQuotient(imageView.getAspectQuotient());
					imageView.setZoomState(zoomPanController.getPosition());
					imageView.setOnTouchListener(longPressZoom);
					imageView.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// The press position recorded by the long-press listener is used both
							// for the menu check and for mapping into the bitmap.
							int screenX = (int) longPressZoom.downX;
							int screenY = (int) longPressZoom.downY;
							// A tap inside the open menu is left to the menu. A pan, or a tap on
							// no region, closes it.
							if (!menuBounds.contains(screenX, screenY)) {
								// Map the touch point from screen space into bitmap space
								int x = (int) Math.floor((longPressZoom.downX - previewView.offsetX) / previewView.scale);
								int y = (int) Math.floor((longPressZoom.downY - previewView.offsetY) / previewView.scale);
								RegionEntry region = null;
								if (longPressZoom.active && x >= 0 && x < schemeData.width && y >= 0 && y < schemeData.height) {
									// Mask rows are padded to a multiple of 4 bytes. A 0 (no region)
									// becomes 255, past the last region.
									int r = (schemeData.indexes[y * ((schemeData.width + 3) & ~3) + x] - 1) & 0xFF;
									if (r < schemeData.regions.length) {
										region = schemeData.regions[r];
									}
								}
								if (region != null) {
									showColourMenu(region, rootLayout, screenX, screenY, rootLayout.getWidth(), rootLayout.getHeight(), false);
								} else {
									hideColourMenu();
								}
							}
							// Any tap on the preview closes the area-strip colour panel.
							removeManualColourPanel();
						}
					});
					layout.addView(imageView);
					previewView = imageView;
					rootLayout = layout;
					return layout;
				}
				// Category list
				ListView lv = new ListView(appContext);
				lv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						categoryName = categoryNames.get(position);
						tabHost.getTabWidget().getChildAt(1).setEnabled(true);
						tabHost.setCurrentTab(1);
					}
				});
				categoryList = lv;
				return lv;
			}
		});
		tabHost.addTab(tab);
	}

	/**
	 * Builds the chip's four colours from the first four scheme colours, using grey where a colour
	 * or its rgb is missing; colours beyond the fourth are not shown on the chip.
	 */
	private final void refreshColours() {
		if (colourObjects != null) {
			int newColour = 0;
			int red = 0;
			int green = 0;
			int blue = 0;

			int[] colours = { 0xFF808080, 0xFF808080, 0xFF808080, 0xFF808080 };

			int colourCount = Math.min(colourObjects.size(), colours.length);
			for (int c = 0; c < colourCount; c++) {
				if (colourObjects.get(c).rgb != null) {
					// Calculate Colour Value
					red = (colourObjects.get(c).rgb[0] << 16);
					green = (colourObjects.get(c).rgb[1] << 8);
					blue = (colourObjects.get(c).rgb[2]);
					newColour = 255 << 24;
					newColour += red + green + blue;

					colours[c] = newColour;
				}
			}
			if (colourChip != null)
				colourChip.setColours(colours);
			// doNotReset is false here, so the area list and its manual colours are kept. Callers
			// that change the colours clear it first, so loadBundledScheme rebuilds it and reapplies
			// auto colours with the new colours.
			loadBundledScheme(false);
			drawPreview();
		}
	}

	public static String overlayFileName(String imageName, Context appContext) {
		if (imageName.contains("/")) {
			String[] tokens = imageName.split("/");
			imageName = tokens[tokens.length - 1];
		}
		if (imageName.contains(".")) {
			String[] tokens = imageName.split("\\.");
			imageName = tokens[0];
		}
		if (imageName.contains("_")) {
			String[] tokens = imageName.split("_");
			imageName = tokens[0];
		}

		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		int memory = am.getMemoryClass();

		// Devices with more memory use the large scheme files
		if (memory >= 40) {
			imageName = imageName + "lrg.hs3";
		} else {
			imageName = imageName + "sml.hs3";
		}
		return imageName;
	}

	@SuppressWarnings("unchecked")
	@SuppressLint({ "DefaultLocale", "NewApi" })
	private void loadBundledScheme(boolean doNotReset) {
		boolean fileExists = false;

		// Check scheme file exists
		try {
			// Open the folder
			String[] assetNames = appContext.getAssets().list("bundled_photos/" + categoryName);
			String loadFileName = overlayFileName(this.imageName, appContext);
			for (String s : assetNames) {
				if (s.equals(loadFileName)) {
					fileExists = true;
				}
			}
		} catch (Exception ex) {
			fileExists = false;
		}

		if (fileExists) {
			// Load scheme from assets
			try {
				String assetsName = "bundled_photos/" + categoryName + "/" + overlayFileName(imageName, appContext);
				// A new mask may have other dimensions, so the old bitmap is released and a new
				// one is created below.
				if (!assetsName.equals(loadedPath) || schemeData == null) {
					InputStream inputStream = appContext.getAssets().open(assetsName);
					BufferedInputStream buf = new BufferedInputStream(inputStream);
					schemeData = new ImageData();
					OverlayImageLoader.load(buf, schemeData);
					buf.close();
					loadedPath = assetsName;
					releasePreviewBitmap();
				}
				areaData = schemeData.regions;

				if (previewBitmap == null) {
					previewBitmap = Bitmap.createBitmap(schemeData.width, schemeData.height, Bitmap.Config.ARGB_8888);
				}

				sectionColours = new AreaColour[schemeData.regions.length];

				if (areaObjects != null && areaObjects.size() > 0 && !doNotReset) {
					// Load Areas
					int listCount = areaObjects.size();
					int totalAreas = areaData.length;
					// Areas with no list entry, for example a restored list shorter than this
					// mask's region list, get the dark grey fallback.
					for (int a = 0; a < totalAreas; a++) {
						sectionColours[a] = new AreaColour();
						sectionColours[a].mode = 2;
						if (a < listCount) {
							sectionColours[a].colour = areaObjects.get(a).getColourValue();
						} else {
							sectionColours[a].colour = 0xFF505050; // Default
						}
					}
				} else {
					if (sections == null || sections.length <= 0) {
						initPercentageSections();
					}
					areaObjects = (ArrayList<AreaListObject>) createAreaList().clone();
					applyAutoColours();
				}
				// Exceptions from here on are printed and swallowed, so whatever was assigned
				// before the failure stays.
				buildSections();
				updateArrowIcons();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("DefaultLocale")
	final void applyAutoColours() {
		try {
			ArrayList<String> coloursUsed = new ArrayList<String>();

			// Get the filename (without extension)
			String[] tokens = overlayFileName(imageName, appContext).split("\\.");
			// Removes the size tag from the mask name. For example, "03lrg.hs3" gives "03", so the
			// JSON is read from "03.json".
			String baseName = tokens[0];
			baseName = baseName.replace("lrg", "");
			baseName = baseName.replace("sml", "");
			// Load the Json string
			String jsonText = "";
			try {
				String assetsName = "bundled_photos/" + categoryName + "/" + baseName + ".json";
				InputStream inputStream = this.getAssets().open(assetsName);
				// Read to the end: available() and a single read may each stop short of it
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(inputStream.available());
				byte[] buffer = new byte[1024];
				for (int length; (length = inputStream.read(buffer)) != -1;) {
					bytes.write(buffer, 0, length);
				}
				inputStream.close();

				jsonText = new String(bytes.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}

			JSONObject jsonObject = new JSONObject(jsonText);
			// Area i is matched to mask region i by position, so the list must be no longer than
			// schemeData.regions.
			int numAreas = areaObjects.size();
			for (int a = 0; a < numAreas; a++) {
				// Don't apply the colour if it was manually set by the user
				if (!areaObjects.get(a).isManual) {
					String areaName = schemeData.regions[a].name;
					JSONObject theArea = findAreaObject(jsonObject, areaName);
					// An area missing from the JSON counts as 0% with no type
					String type = (theArea != null) ? theArea.getString("type") : "";
					int percentage = (theArea != null) ? theArea.getInt("percentage") : 0;

					// Find largest area
					int largest = largestPercentageIndex(jsonObject);
					// The area with the largest JSON percentage takes the largest section, and any
					// other area takes the section whose weight is nearest its percentage.
					int nearest = indexOfLargestSection();
					if (largest != a) {
						nearest = nearestSectionIndex(percentage);
					}

					// Static areas (don't vary with colour scheme)
					if (type.equals("ceiling") || type.equals("door") || type.equals("window")) {
						nearest = smallestSectionIndex(false);
					}

					if (areaName.toLowerCase().contains("wall")) {
						nearest = indexOfLargestSection();
					}

					// These types take the index returned by smallestSectionIndex(true), not the
					// smallest section.
					if (type.equals("cornice") || type.equals("trim") || type.equals("decor") || type.equals("architrave") || type.equals("splashback")) {
						nearest = smallestSectionIndex(true);
					}

					applyColourToArea(nearest, a, coloursUsed);
				} else {
					String name = this.areaObjects.get(a).colourName;
					// Colours set by hand still count as used, so the fill-in pass below does not
					// reuse them.
					if (!coloursUsed.contains(name)) {
						coloursUsed.add(name);
					}
				}
			}
			// Paint unassigned zones (with smallest percentage)
			if (schemeData.regions.length > sections.length) {
				for (int a = 0; a < sections.length; a++) {
					if (!coloursUsed.contains(colourObjects.get(sections[a].colouridx).name)) {
						// Area not yet painted
						int smallest = smallestPercentageIndex(jsonObject);
						if (!areaObjects.get(smallest).isManual && !areaObjects.get(smallest).name.toLowerCase().contains("ceiling")) {
							applyColourToArea(a, smallest, coloursUsed);
						}
					}
				}
			}

		} catch (JSONException e) {
			// Scheme data could not be read; keep the current colours
		}
	}

	/**
	 * Linear search by exact name in the "areas" array; returns null when no entry matches, and
	 * throws if the array itself is missing.
	 */
	private static JSONObject  findAreaObject(JSONObject jsonObject, String areaName) throws JSONException {
		JSONArray areaArray = jsonObject.getJSONArray("areas");

		int numAreas = areaArray.length();
		for (int a = 0; a < numAreas; a++) {
			JSONObject areaObject = areaArray.getJSONObject(a);
			String name = areaObject.getString("name");
			if (name.equals(areaName)) {
				return areaObject;
			}
		}
		return null;
	}

	/**
	 * Returns the first section with the highest weight, and 0 when all weights are zero. For
	 * example, weights [30,50,50] give 1.
	 */
	private int indexOfLargestSection() {
		int count = sections.length;
		int largest = 0;
		int idx = 0;
		for (int i = 0; i < count; i++) {
			if (sections[i].value > largest) {
				largest = sections[i].value;
				idx = i;
			}
		}
		return idx;
	}

	/*
	 * The area with the largest percentage
	 */
	private static int largestPercentageIndex(JSONObject jsonObject) {
		// Areas missing from the JSON count as 0. Ties keep the earliest region, and the start
		// value of -1 means region 0 wins even when every percentage is 0. It returns -1 only when
		// there are no regions.
		int idx = -1;
		int numAreas = schemeData.regions.length;
		float largest = -1;
		for (int a = 0; a < numAreas; a++) {
			String areaName = schemeData.regions[a].name;
			JSONObject theArea = null;
			int percentage = 0;
			try {
				theArea = findAreaObject(jsonObject, areaName);
				percentage = (theArea != null) ? theArea.getInt("percentage") : 0;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if (percentage > largest) {
				largest = percentage;
				idx = a;
			}
		}
		return idx;
	}

	/*
	 * The area with the smallest percentage
	 */
	private static int smallestPercentageIndex(JSONObject jsonObject) {
		// -1 marks that no value has been seen yet; a strict comparison keeps the earliest of
		// equal smallest percentages.
		int idx = -1;
		int numAreas = schemeData.regions.length;
		float smallest = -1;
		for (int a = 0; a < numAreas; a++) {
			String areaName = schemeData.regions[a].name;
			JSONObject theArea = null;
			int percentage = 0;
			try {
				theArea = findAreaObject(jsonObject, areaName);
				percentage = (theArea != null) ? theArea.getInt("percentage") : 0;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (percentage < smallest || smallest == -1) {
				smallest = percentage;
				idx = a;
			}
		}
		return idx;
	}

	/*
	 * Index of the smallest section, or of the one found before it
	 */
	private int smallestSectionIndex(boolean before) {
		// Tracks the running minimum, using <= so a tie moves it to the later index;
		// secondLastIndex is the index the minimum held just before its last move. For example,
		// [50,30,10,10] gives 3, or 2 with before set, and [10,50,30] gives 0 either way.
		int secondLastIndex = 0;
		int lastIndex = 0;
		int lastSmallest = -1;
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].value <= lastSmallest || lastSmallest == -1) {
				lastSmallest = sections[i].value;
				secondLastIndex = lastIndex;
				lastIndex = i;
			}
		}
		return (before) ? secondLastIndex : lastIndex;
	}

	/*
	 * Index of the section whose value is closest to the percentage
	 */
	private int nearestSectionIndex(int percentage) {
		// Compares each adjacent pair, and a tie within a pair goes to the later one. A single
		// section skips the loop and returns 0. For example, weights [50,30,10,10] with 28 give 1,
		// since 30 is only 2 away.
		int lastIndex = 0;
		int nearest = 100;
		int maxSections = sections.length - 1;

		for (int i = 0; i < maxSections; i++) {
			int test1 = sections[i].value;
			int test2 = sections[i + 1].value;
			int diff1 = Math.abs(test1 - percentage);
			int diff2 = Math.abs(test2 - percentage);

			if (diff1 < nearest || diff2 < nearest) {
				if (diff1 < diff2) {
					lastIndex = i;
					nearest = diff1;
				} else {
					lastIndex = i + 1;
					nearest = diff2;
				}
			}
		}
		return Math.max(0, lastIndex);
	}

	/**
	 * Needs imageGrid, so the images tab content must exist before this is called.
	 */
	final void loadImageList() {
		this.imageNames = IJazeeraActivity.listFilesMatching("bundled_photos/" + categoryName, "jpg", "@2x", appContext);

		this.imageAdapter = new ImageGridAdapter(this, imageNames);
		imageGrid.setAdapter(imageAdapter);
	}

	/**
	 * Renders the region colours into the bitmap and hands it to the view; schemeData and
	 * previewView must be set whenever a bitmap exists.
	 */
	final void drawPreview() {
		// Draw scheme
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			OverlayImageLoader.renderOverlay(schemeData, previewBitmap, sectionColours);
			previewBitmap.prepareToDraw();
			previewView.setImage(previewBitmap);
		}
	}

	final void removeManualColourPanel() {
		// 502 is the id showManualColourPanel gives its panel, so at most one panel is found and
		// removed.
		LinearLayout panel = ((LinearLayout) rootLayout.findViewById(502));
		if (panel != null) {
			rootLayout.removeView(panel);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, R.id.edit_colours, 0, IJazeeraActivity.translate("edit", appContext));
		menu.add(0, R.id.clear_scheme, 0, IJazeeraActivity.translate("clear", appContext));
		menu.add(0, R.id.save_scheme_colours, 0, IJazeeraActivity.translate("savecolours", appContext));
		// Resetting colours is offered only on the preview tab, which is index 2.
		if (tabHost.getCurrentTab() == 2) {
			menu.add(0, R.id.reset_scheme, 0, IJazeeraActivity.translate("resetColours", appContext));
		}
		menu.add(0, R.id.close_dialogue, 0, IJazeeraActivity.translate("cont", appContext));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit_colours:
			// Open colour editor
			Intent intent = new Intent(this, ActEditColours.class);
			intent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(colourObjects));
			startActivityForResult(intent, 0);
			return true;
		case R.id.reset_scheme:
			// Weights are rebuilt only when the number of colours changed; otherwise the current
			// weights are kept for the restored colours.
			boolean reloadSections = false;
			if (colourObjects.size() != originalColours.size()) {
				reloadSections = true;
			}
			colourObjects = new ArrayList<ColourObject>();
			for (ColourObject co : originalColours) {
				colourObjects.add(co);
			}
			if (reloadSections) {
				initPercentageSections();
			}
			// Emptying the list makes refreshColours rebuild the areas with automatic colours for
			// the restored scheme.
			areaObjects.clear();
			refreshColours();
			updateSectionWeights();
			return true;
		case R.id.clear_scheme:
			// Returns an empty scheme to the caller through onBackPressed.
			colourObjects.clear();
			this.onBackPressed();
			return true;
		case R.id.save_scheme_colours:
			Intent saveIntent = new Intent(this, ActSaveScheme.class);
			if (categoryName != null) {
				saveIntent.putExtra("categorySelected", categoryName);
			}
			if (imageName != null) {
				saveIntent.putExtra("imageSelected", imageName);
			}
			saveIntent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(colourObjects));
			if (areaObjects.size() > 0) {
				saveIntent.putExtra("areaListItems", AreaListObjectParcelable.toParcelables(areaObjects));
			}
			saveIntent.putExtra("percentageValues", PercentageSectionParcelable.toParcelables(sections));
			startActivityForResult(saveIntent, 0);
			return true;
		case R.id.close_dialogue:
			closeContextMenu();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * The editor and the save screen both use request code 0. A returned scheme replaces the
	 * colours, resets the weights, and recolours the photo from scratch. An empty scheme closes
	 * this activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					if (extras.containsKey("colourScheme")) {
						// Load Changed Colour Scheme
						colourObjects = ColourObjectParcelable.toColourObjects(extras.getParcelableArray("colourScheme"));
						if (colourObjects.size() > 0) {
							initPercentageSections();
							areaObjects.clear();
							refreshColours();
							updateSectionWeights();
						} else {
							this.finish();
						}
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {

		// The area list is emptied before leaving, and the colours are returned with
		// RESULT_CANCELED.
		if (this.areaObjects != null) {
			areaObjects.clear();
		}

		Intent i = new Intent();
		i.putExtra("colourScheme", ColourObjectParcelable.toParcelables(colourObjects));
		setResult(RESULT_CANCELED, i);
		finish();
	}

	/**
	 * Recentres the view at full size; observers are notified so the change is redrawn.
	 */
	final void resetZoomAndPan() {
		if (zoomPanController != null && previewView != null) {
			zoomPanController.getPosition().setPanX(0.5f);
			zoomPanController.getPosition().setPanY(0.5f);
			zoomPanController.getPosition().setZoom(1);
			zoomPanController.getPosition().notifyObservers();
		}
	}

	/**
	 * Rebuilds the image grid adapter. On the preview tab it also resizes the preview to the new
	 * display width minus the sidebar, and drops the area-strip colour panel, whose position came
	 * from the old layout.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (imageGrid != null) {
			imageAdapter = new ImageGridAdapter(this, imageNames);

			imageGrid.setAdapter(imageAdapter);
		}

		if (tabHost.getCurrentTab() == 2) {
			Point size = null;
			Display display = this.getWindowManager().getDefaultDisplay();
			size = new Point();
			if (Build.VERSION.SDK_INT >= 13) {
				// Use new API (Honeycomb or above)
				display.getSize(size);
			} else {
				// Use deprecated method
				size.x = display.getWidth();
				size.y = display.getHeight();
			}

			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(size.x - sideBarWidth, size.y);
			previewView.setLayoutParams(ll);
			this.removeManualColourPanel();
		}

		String orientation = "portrait";
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "landscape";
		}
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		Analytics analytics = app.getAnalytics();
		analytics.logEvent(Analytics.EventType.App, "screen_rotation", orientation);
	}

	/**
	 * The view lets go of the bitmap before it is recycled, so it never draws a recycled bitmap.
	 */
	private void releasePreviewBitmap() {
		if (previewView != null) {
			previewView.setImage(null);
		}
		if (previewBitmap != null) {
			previewBitmap.recycle();
		}
		previewBitmap = null;
		System.gc();
	}

	private void setupAreaList() {
		if (areaListView != null) {
			areaListAdapter = new AreaListAdapter(this, areaObjects);
			areaListView.setAdapter(areaListAdapter);
		}
	}

	/**
	 * Builds one entry per mask region with the translated region name, an empty colour name and
	 * colour value 0.
	 */
	private ArrayList<AreaListObject> createAreaList() {
		ArrayList<AreaListObject> array = new ArrayList<AreaListObject>();
		// Load Areas
		int totalAreas = areaData.length;
		for (int a = 0; a < totalAreas; a++) {
			AreaListObject ao = new AreaListObject();
			ao.setName(translateWords(areaData[a].name));
			ao.setColourName("");
			ao.setColourValue(0);
			array.add(ao);
		}
		return array;
	}

	/**
	 * Translates word by word, splitting on single spaces. In languages other than "eng", a word
	 * that comes back unchanged is tried again in lower case. A name made only of spaces splits
	 * into no words and gives "".
	 */
	private String  translateWords(String str) {
		String[] splitText = str.split(" ");
		int len = splitText.length;
		String[] outputText = new String[len];
		for (int w = 0; w < len; w++) {
			outputText[w] = IJazeeraActivity.translate(splitText[w], appContext);
			if (!IJazeeraActivity.getLanguage().equals("eng") && outputText[w].equals(splitText[w])) {
				outputText[w] = IJazeeraActivity.translate(splitText[w].toLowerCase(), appContext);
			}
		}
		len = outputText.length;
		if (len == 0) {
			return "";
		}
		StringBuilder strOut = new StringBuilder();
		strOut.append(outputText[0]);
		for (int w = 1; w < len; w++) {
			strOut.append(" ").append(outputText[w]);
		}
		return strOut.toString();
	}

	/* Show the colour choices for an area above its tile in the area strip */
	private void showManualColourPanel(RegionEntry region, final int areaIdx, int[] location) {
		// Only one panel is shown at a time; an open one is replaced.
		manualColourPanel = (LinearLayout) rootLayout.findViewById(502);
		if (manualColourPanel != null) {
			rootLayout.removeView(manualColourPanel);
		}
		// The 95dp panel is centred over a 135dp area tile, so its left edge is 20dp right of the
		// tile. Its top is 300dp above the strip, from five 48dp steps plus 60dp.
		int panelWidth = dpToPx(95);
		int margin = dpToPx(4);
		int rowHeight = dpToPx(40);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= 13) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		manualColourPanel = new LinearLayout(appContext);
		manualColourPanel.setId(502);
		manualColourPanel.setOrientation(LinearLayout.VERTICAL);
		manualColourPanel.setBackgroundResource(R.drawable.rounded_manual_colours);
		// Height is five 40dp rows plus 25dp: the "auto" row and four colour chips.
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(panelWidth, rowHeight * 5 + dpToPx(25));
		panelParams.setMargins((dpToPx(135) - panelWidth) / 2 + location[0],
				location[1] - ((margin * 2 + rowHeight) * 5 + dpToPx(60)), 0, 0);
		manualColourPanel.setLayoutParams(panelParams);

		TextView autoText = new TextView(appContext);
		autoText.setText(IJazeeraActivity.translate("autoColourBtn", appContext));
		autoText.setTextColor(0xFF212121);
		autoText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight));
		autoText.setGravity(Gravity.CENTER);
		autoText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Return the area to automatic colouring
				areaObjects.get(areaIdx).isManual = false;
				applyAutoColours();
				drawPreview();
				removeManualColourPanel();
				refreshAreaStrip();
			}
		});
		manualColourPanel.addView(autoText);

		LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, rowHeight);
		chipParams.setMargins(margin, margin, margin, 0);

		// Colour 1
		final int colour1;
		if (colourObjects.size() > 0) {
			int[] rgb = colourObjects.get(0).rgb;
			colour1 = (255 << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
		} else {
			// A missing scheme colour gives a chip of value 0; choosing it keeps the old colour
			// name.
			colour1 = 0;
		}
		SelectableRectView chip1 = new SelectableRectView(this, appContext);
		chip1.setPadding(margin, margin, margin, 0);
		chip1.paint.setColor(colour1);
		// The chip is marked selected when the region entry's colour equals this chip's colour.
		chip1.selected = region.colour == colour1;
		chip1.setLayoutParams(chipParams);
		chip1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				areaObjects.get(areaIdx).isManual = true;
				areaObjects.get(areaIdx).setColourValue(colour1);
				if (colour1 != 0) {
					areaObjects.get(areaIdx).setColourName(colourObjects.get(0).name);
				}
				sectionColours[areaIdx].colour = colour1;
				drawPreview();
				removeManualColourPanel();
				refreshAreaStrip();
			}
		});
		manualColourPanel.addView(chip1);

		// Colour 2
		final int colour2;
		if (colourObjects.size() > 1) {
			int[] rgb = colourObjects.get(1).rgb;
			colour2 = (255 << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
		} else {
			colour2 = 0;
		}
		SelectableRectView chip2 = new SelectableRectView(this, appContext);
		chip2.setPadding(margin, margin, margin, 0);
		chip2.paint.setColor(colour2);
		chip2.selected = region.colour == colour2;
		chip2.setLayoutParams(chipParams);
		chip2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				areaObjects.get(areaIdx).isManual = true;
				areaObjects.get(areaIdx).setColourValue(colour2);
				if (colour2 != 0) {
					areaObjects.get(areaIdx).setColourName(colourObjects.get(1).name);
				}
				sectionColours[areaIdx].colour = colour2;
				drawPreview();
				removeManualColourPanel();
				refreshAreaStrip();
			}
		});
		manualColourPanel.addView(chip2);

		// Colour 3
		final int colour3;
		if (colourObjects.size() > 2) {
			int[] rgb = colourObjects.get(2).rgb;
			colour3 = (255 << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
		} else {
			colour3 = 0;
		}
		SelectableRectView chip3 = new SelectableRectView(this, appContext);
		chip3.setPadding(margin, margin, margin, 0);
		chip3.paint.setColor(colour3);
		chip3.selected = region.colour == colour3;
		chip3.setLayoutParams(chipParams);
		chip3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				areaObjects.get(areaIdx).isManual = true;
				areaObjects.get(areaIdx).setColourValue(colour3);
				if (colour3 != 0) {
					areaObjects.get(areaIdx).setColourName(colourObjects.get(2).name);
				}
				sectionColours[areaIdx].colour = colour3;
				drawPreview();
				removeManualColourPanel();
				refreshAreaStrip();
			}
		});
		manualColourPanel.addView(chip3);

		// Colour 4
		final int colour4;
		if (colourObjects.size() > 3) {
			int[] rgb = colourObjects.get(3).rgb;
			colour4 = (255 << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
		} else {
			colour4 = 0;
		}
		SelectableRectView chip4 = new SelectableRectView(this, appContext);
		chip4.paint.setColor(colour4);
		chip4.selected = region.colour == colour4;
		chip4.setLayoutParams(chipParams);
		chip4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				areaObjects.get(areaIdx).isManual = true;
				areaObjects.get(areaIdx).setColourValue(colour4);
				if (colour4 != 0) {
					areaObjects.get(areaIdx).setColourName(colourObjects.get(3).name);
				}
				sectionColours[areaIdx].colour = colour4;
				drawPreview();
				removeManualColourPanel();
				refreshAreaStrip();
			}
		});
		manualColourPanel.addView(chip4);

		rootLayout.addView(manualColourPanel);
	}

	/* Show the colour menu for an area of the preview */
	private void showColourMenu(final RegionEntry region, final RelativeLayout parent, int x, int y, final int maxX, final int maxY,
			boolean fixedPosition) {
		// Opens a menu for one region. A manual area gets four colour chips and an "auto" option.
		// An automatic area gets one option that switches it to manual and reopens the menu at the
		// same place. Unless fixedPosition is set, the menu is centred vertically on the tap and
		// pulled back inside the right and bottom edges.
		hideColourMenu();
		int menuWidth = dpToPx(290);
		int menuHeight = dpToPx(55);
		int spacing = dpToPx(2);
		// Five equal slots across 70% of the menu, minus 7dp each. At density 1 this gives 290 ×
		// 0.7 / 5 − 7 = 33 pixels.
		int chipWidth = (int) (menuWidth * 0.7 / 5.0 - dpToPx(7));
		if (!fixedPosition) {
			// Keep the menu inside the bounds
			y -= menuHeight / 2;
			if (x + menuWidth > maxX) {
				// For example, a tap at x 700 in a layout 800 wide moves the 290dp menu's left
				// edge to 510 at density 1.
				x = maxX - menuWidth;
			}
			if (y + menuHeight > maxY) {
				y = maxY - menuHeight;
			}
		}
		final int menuLeft = x;
		final int menuTop = y;

		// Found by reference; the index is shared with areaObjects and sectionColours.
		int regionIdx = -1;
		for (int r = 0; r < schemeData.regions.length; r++) {
			if (schemeData.regions[r] == region) {
				regionIdx = r;
				break;
			}
		}
		final int areaIdx = regionIdx;

		colourMenu = new RelativeLayout(appContext);
		colourMenu.setBackgroundResource(R.drawable.rounded_layout_bg);
		colourMenu.setId(16711422);

		LinearLayout titleLayout = new LinearLayout(appContext);
		titleLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (menuWidth * 0.3), ViewGroup.LayoutParams.FILL_PARENT));
		TextView titleText = new TextView(appContext);
		titleText.setText(translateWords(region.name));
		titleText.setTextColor(0xFF212121);
		titleText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		titleText.setGravity(Gravity.CENTER);
		titleLayout.addView(titleText);
		colourMenu.addView(titleLayout);

		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams((int) (menuWidth * 0.3), ViewGroup.LayoutParams.FILL_PARENT);
		lineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lineParams.setMargins((int) (menuWidth * 0.3), 0, 0, 0);
		PointerLineView divider = new PointerLineView(this, appContext);
		divider.startPoint = new Point(0, 0);
		divider.endPoint = new Point(0, menuHeight);
		divider.linePaint.setColor(0xFF212121);
		divider.setLayoutParams(lineParams);
		colourMenu.addView(divider);

		RelativeLayout optionsLayout = new RelativeLayout(appContext);
		RelativeLayout.LayoutParams optionsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		optionsParams.setMargins((int) (menuWidth * 0.3) + dpToPx(5), 0, 0, 0);
		optionsLayout.setLayoutParams(optionsParams);

		// The chips use ids 100 to 103 and are chained left to right by RIGHT_OF rules.
		if (areaObjects.get(areaIdx).isManual) {
			// Colour 1
			final int colour1;
			if (colourObjects.size() > 0) {
				int[] rgb = colourObjects.get(0).rgb;
				colour1 = (255 << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
			} else {
				colour1 = 0;
			}
			SelectableRectView chip1 = new SelectableRectView(this, appContext);
			chip1.paint.setColor(colour1);
			chip1.selected = region.colour == colour1;
			chip1.setLayoutParams(new RelativeLayout.LayoutParams(chipWidth, ViewGroup.LayoutParams.FILL_PARENT));
			chip1.setId(100);
			chip1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					areaObjects.get(areaIdx).setColourValue(colour1);
					if (colour1 != 0) {
						areaObjects.get(areaIdx).setColourName(colourObjects.get(0).name);
					}
					sectionColours[areaIdx].colour = colour1;
					drawPreview();
					hideColourMenu();
					refreshAreaStrip();
				}
			});
			optionsLayout.addView(chip1);

			// Colour 2
			final int colour2;
			if (colourObjects.size() > 1) {
				int[] rgb = colourObjects.get(1).rgb;
				colour2 = (255 << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
			} else {
				colour2 = 0;
			}
			SelectableRectView chip2 = new SelectableRectView(this, appContext);
			chip2.paint.setColor(colour2);
			chip2.selected = region.colour == colour2;
			RelativeLayout.LayoutParams chip2Params = new RelativeLayout.LayoutParams(chipWidth, ViewGroup.LayoutParams.FILL_PARENT);
			chip2Params.addRule(RelativeLayout.RIGHT_OF, 100);
			chip2Params.leftMargin = spacing;
			chip2.setLayoutParams(chip2Params);
			chip2.setId(101);
			chip2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					areaObjects.get(areaIdx).setColourValue(colour2);
					if (colour2 != 0) {
						areaObjects.get(areaIdx).setColourName(colourObjects.get(1).name);
					}
					sectionColours[areaIdx].colour = colour2;
					drawPreview();
					hideColourMenu();
					refreshAreaStrip();
				}
			});
			optionsLayout.addView(chip2);

			// Colour 3
			final int colour3;
			if (colourObjects.size() > 2) {
				int[] rgb = colourObjects.get(2).rgb;
				colour3 = (255 << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
			} else {
				colour3 = 0;
			}
			SelectableRectView chip3 = new SelectableRectView(this, appContext);
			chip3.paint.setColor(colour3);
			chip3.selected = region.colour == colour3;
			RelativeLayout.LayoutParams chip3Params = new RelativeLayout.LayoutParams(chipWidth, ViewGroup.LayoutParams.FILL_PARENT);
			chip3Params.addRule(RelativeLayout.RIGHT_OF, 101);
			chip3Params.leftMargin = spacing;
			chip3.setLayoutParams(chip3Params);
			chip3.setId(102);
			chip3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					areaObjects.get(areaIdx).setColourValue(colour3);
					if (colour3 != 0) {
						areaObjects.get(areaIdx).setColourName(colourObjects.get(2).name);
					}
					sectionColours[areaIdx].colour = colour3;
					drawPreview();
					hideColourMenu();
					refreshAreaStrip();
				}
			});
			optionsLayout.addView(chip3);

			// Colour 4
			final int colour4;
			if (colourObjects.size() > 3) {
				int[] rgb = colourObjects.get(3).rgb;
				colour4 = (255 << 24) + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2];
			} else {
				colour4 = 0;
			}
			SelectableRectView chip4 = new SelectableRectView(this, appContext);
			chip4.paint.setColor(colour4);
			chip4.selected = region.colour == colour4;
			RelativeLayout.LayoutParams chip4Params = new RelativeLayout.LayoutParams(chipWidth, ViewGroup.LayoutParams.FILL_PARENT);
			chip4Params.addRule(RelativeLayout.RIGHT_OF, 102);
			chip4Params.leftMargin = spacing;
			chip4.setLayoutParams(chip4Params);
			chip4.setId(103);
			chip4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					areaObjects.get(areaIdx).setColourValue(colour4);
					if (colour4 != 0) {
						areaObjects.get(areaIdx).setColourName(colourObjects.get(3).name);
					}
					sectionColours[areaIdx].colour = colour4;
					drawPreview();
					hideColourMenu();
					refreshAreaStrip();
				}
			});
			optionsLayout.addView(chip4);

			TextView autoText = new TextView(appContext);
			autoText.setText(IJazeeraActivity.translate("autoColourBtn", appContext));
			autoText.setTextColor(0xFF212121);
			RelativeLayout.LayoutParams autoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			autoParams.addRule(RelativeLayout.RIGHT_OF, 103);
			autoParams.leftMargin = spacing;
			autoText.setLayoutParams(autoParams);
			autoText.setGravity(Gravity.CENTER);
			autoText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Return the area to automatic colouring
					areaObjects.get(areaIdx).isManual = false;
					applyAutoColours();
					drawPreview();
					hideColourMenu();
					refreshAreaStrip();
				}
			});
			optionsLayout.addView(autoText);
		} else {
			// The one option marks the area manual and rebuilds the menu at the same spot, so the
			// colour chips appear.
			TextView autoText = new TextView(appContext);
			autoText.setText(IJazeeraActivity.translate("autoColour", appContext));
			autoText.setTextColor(0xFF212121);
			autoText.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			autoText.setGravity(Gravity.CENTER);
			autoText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Switch the area to manual colouring and show its colour choices
					areaObjects.get(areaIdx).isManual = true;
					showColourMenu(region, parent, menuLeft, menuTop, maxX, maxY, true);
				}
			});
			optionsLayout.addView(autoText);
		}
		colourMenu.addView(optionsLayout);

		RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(menuWidth, menuHeight);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		menuParams.setMargins(menuLeft, menuTop, 0, 0);
		colourMenu.setLayoutParams(menuParams);
		// Recorded so that taps inside the menu are left to it by the preview's click handler.
		menuBounds = new Rect(menuLeft, menuTop, menuLeft + menuWidth, menuTop + menuHeight);
		parent.addView(colourMenu);
	}

	/* Create scaled preview images for bundled photos that have none yet */
	private void createPreviewThumbnails(String[] names) {
		// Writes a 60%-scale PNG for each category that has none yet, under the app's files
		// folder. For example, a 300x200 thumbnail becomes 180x120. A failure is printed, and the
		// remaining categories are still processed.
		for (String name : names) {
			File file = new File(getFilesDir() + "/previews/" + name + ".png");
			if (!file.exists()) {
				try {
					// Screens of 240 dpi or more use the @2x source image.
					String assetsName = screenDpi >= 240 ? "bundled_photos/" + name + "/01_thumb@2x.jpg"
							: "bundled_photos/" + name + "/01_thumb.jpg";
					Bitmap original = BitmapFactory.decodeStream(new BufferedInputStream(appContext.getAssets().open(assetsName)));
					Bitmap scaled = Bitmap.createScaledBitmap(original, (int) (original.getWidth() * 0.6),
							(int) (original.getHeight() * 0.6), false);
					original.recycle();
					System.gc();
					new File(file.getParent()).mkdirs();
					file.createNewFile();
					FileOutputStream stream = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 80 has no effect.
					scaled.compress(Bitmap.CompressFormat.PNG, 80, stream);
					stream.flush();
					stream.close();
					scaled.recycle();
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private int menuRowHeight() {
		return dpToPx(40);
	}

	/* Rebuild the area strip, keeping its scroll position */
	private void refreshAreaStrip() {
		// The tiles hold each area's colour and name as built, so the strip is rebuilt after a
		// change, keeping its scroll position.
		HorizontalScrollView areaStrip = (HorizontalScrollView) rootLayout.findViewById(900);
		if (areaStrip != null) {
			int scrollX = areaStrip.getScrollX();
			rootLayout.removeView(areaStrip);
			HorizontalScrollView newStrip = buildAreaStrip();
			rootLayout.addView(newStrip);
			newStrip.scrollTo(scrollX, newStrip.getTop());
		}
	}

	/**
	 * Builds the scrolling strip along the bottom, left of the section column (id 291), with one
	 * 135dp tile per area. Each tile is tagged with its area index and opens the colour panel
	 * above itself. The strip is recorded in popupViews so clearAreaViews removes it.
	 */
	final SyncScrollView buildAreaStrip() {
		SyncScrollView areaStripScrollView = new SyncScrollView(this, appContext);
		areaStripScrollView.setId(900);
		areaStripScrollView.setBackgroundColor(0x64000000);
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ll.addRule(RelativeLayout.LEFT_OF, 291);
		areaStripScrollView.setLayoutParams(ll);

		LinearLayout areaStripLayout = new LinearLayout(appContext);
		areaStripLayout.setId(901);
		areaStripLayout.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int count = areaObjects.size();

		int tileWidth = dpToPx(135);
		int tileHeight = dpToPx(30);

		for (int a = 0; a < count; a++) {
			AreaListObject areaObject = areaObjects.get(a);

			LinearLayout areaView = new LinearLayout(appContext);
			areaView.setId(a + 800);
			areaView.setTag(Integer.valueOf(a));
			areaView.setPadding(dpToPx(2), 0, dpToPx(2), dpToPx(4));
			areaView.setOrientation(LinearLayout.VERTICAL);
			areaView.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			BackgroundRoundView colourView = new BackgroundRoundView(this, appContext);
			colourView.setId(902);
			colourView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, tileHeight));
			colourView.paint.setColor(areaObject.colourValue);

			areaView.addView(colourView);

			TextView areaTextView = new TextView(appContext);
			areaTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			areaTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			areaTextView.setText(translateWords(areaObject.name));
			areaTextView.setTypeface(Typeface.DEFAULT_BOLD);
			areaTextView.setTextColor(0xFFFFFFFF);
			areaView.addView(areaTextView);

			TextView colourTextView = new TextView(appContext);
			colourTextView.setId(903);
			colourTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			colourTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			colourTextView.setText(areaObject.getColourName());
			colourTextView.setTextColor(0xFFFFFFFF);
			areaView.addView(colourTextView);

			TextView tapTextView = new TextView(appContext);
			tapTextView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tapTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			tapTextView.setText(IJazeeraActivity.translate("tapTip", appContext));
			tapTextView.setTextColor(0xFFFFFFFF);
			tapTextView.setPadding(0, dpToPx(6), 0, 0);
			tapTextView.setTypeface(tapTextView.getTypeface(), Typeface.ITALIC);
			areaView.addView(tapTextView);

			areaView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Show the colour choices above the tapped area tile
					int areaIdx = (Integer) v.getTag();
					HorizontalScrollView areaStrip = (HorizontalScrollView) rootLayout.findViewById(900);
					// The tile's left edge in layout coordinates is the strip's left plus the
					// tile's offset minus the scroll; the strip's top is where the panel is placed
					// above.
					int[] location = { areaStrip.getLeft() + v.getLeft() - areaStrip.getScrollX(), areaStrip.getTop() };
					removeManualColourPanel();
					showManualColourPanel(areaData[areaIdx], areaIdx, location);
				}
			});

			areaStripLayout.addView(areaView);
		}
		areaStripScrollView.addView(areaStripLayout);
		popupViews.add(areaStripScrollView);
		return areaStripScrollView;
	}

	/**
	 * The bounds are emptied so later taps are not taken as taps inside a closed menu.
	 */
	final void hideColourMenu() {
		if (colourMenu != null) {
			rootLayout.removeView(colourMenu);
			menuBounds = new Rect();
		}
	}

	/**
	 * colourIdx is a section index, mapped through that section's colouridx to a scheme colour.
	 * The area gets the colour's name and value, and its region gets a new colour entry in mode 2.
	 */
	private void applyColourToArea(int colourIdx, int areaIdx, ArrayList<String> coloursUsed) {
		ColourObject selectedColour = colourObjects.get(sections[colourIdx].colouridx);
		this.areaObjects.get(areaIdx).setColourName(selectedColour.name);
		this.areaObjects.get(areaIdx).setColourValue(selectedColour.getColour());
		this.sectionColours[areaIdx] = new AreaColour();
		this.sectionColours[areaIdx].mode = 2;
		this.sectionColours[areaIdx].colour = selectedColour.getColour();
		if (!coloursUsed.contains(selectedColour.name)) {
			coloursUsed.add(selectedColour.name);
		}
	}

	final void initPercentageSections() {
		// One section per colour, with defaults that add up to 100. More than four colours share
		// it evenly, the first taking what is left over.
		sections = new PercentageSection[colourObjects.size()];
		switch (sections.length) {
		case 1:
			sections[0] = new PercentageSection(100, 0);
			break;
		case 2:
			sections[0] = new PercentageSection(60, 0);
			sections[1] = new PercentageSection(40, 1);
			break;
		case 3:
			sections[0] = new PercentageSection(60, 0);
			sections[1] = new PercentageSection(30, 1);
			sections[2] = new PercentageSection(10, 2);
			break;
		case 4:
			sections[0] = new PercentageSection(50, 0);
			sections[1] = new PercentageSection(30, 1);
			sections[2] = new PercentageSection(10, 2);
			sections[3] = new PercentageSection(10, 3);
			break;
		default:
			for (int a = 0; a < sections.length; a++) {
				sections[a] = new PercentageSection(100 / sections.length + ((a == 0) ? 100 % sections.length : 0), a);
			}
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void buildSections() {
		// Rebuilds the side column from scratch. The column has id 291 and sits right of the
		// preview (198), with a weight sum of 100, so each weight is a share of the height. It
		// also adds the green panel with edit, reset and the tip, and the area strip. Each view is
		// recorded for removal by clearAreaViews.
		clearAreaViews();
		this.sectionViews = new View[this.colourObjects.size()];
		LinearLayout sectionColumn = new LinearLayout(appContext);
		sectionColumn.setId(291);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(sideBarWidth - dpToPx(25), ViewGroup.LayoutParams.FILL_PARENT);
		relParams.addRule(RelativeLayout.RIGHT_OF, 198);
		sectionColumn.setLayoutParams(relParams);
		sectionColumn.setOrientation(LinearLayout.VERTICAL);
		sectionColumn.setWeightSum(100);

		for (int a = 0; a < sections.length; a++) {
			LinearLayout section = new LinearLayout(appContext);
			sectionColumn.addView(section);
		}

		for (int a = 0; a < sections.length; a++) {
			// Sections are shown in reverse order
			int zIndex = (sections.length - 1) - a;
			int[] rgb = this.colourObjects.get(a).rgb;
			int red = (rgb[0] << 16);
			int green = (rgb[1] << 8);
			int blue = (rgb[2]);
			int colour = 255 << 24;
			colour += red + green + blue;

			LinearLayout section = (LinearLayout) sectionColumn.getChildAt(zIndex);
			section.setOrientation(LinearLayout.VERTICAL);

			// Set the index pointer
			section.setTag(Integer.valueOf(a));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 0);
			lp.weight = sections[a].value;
			section.setLayoutParams(lp);
			section.setBackgroundColor(colour);

			RelativeLayout buttons = new RelativeLayout(appContext);
			buttons.setId(402);
			buttons.setLayoutParams(new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			if (sections.length > 0) {
				// The top section gets only an up arrow and the bottom only a down arrow; a single
				// section counts as the top.
				if (a == sections.length - 1) {
					// Last icon is up
					ImageView up = new ImageView(appContext);
					up.setId(405);
					int leftRightPadding = dpToPx(10);
					up.setPadding(leftRightPadding, 0, leftRightPadding, 0);
					up.setImageDrawable(getResources().getDrawable(R.drawable.s_up_off));

					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

					int topBottomMargin = dpToPx(-8);
					rlp.setMargins(0, 0, 0, topBottomMargin);

					up.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					up.setLayoutParams(rlp);

					buttons.addView(up);
				} else if (a == 0) {
					// First icon is down
					ImageView down = new ImageView(appContext);
					down.setId(404);
					int leftRightPadding = dpToPx(10);
					down.setPadding(leftRightPadding, 0, leftRightPadding, 0);
					down.setImageDrawable(getResources().getDrawable(R.drawable.s_down_off));

					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

					int topBottomMargin = dpToPx(-8);
					rlp.setMargins(0, topBottomMargin, 0, 0);

					down.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					down.setLayoutParams(rlp);

					buttons.addView(down);
				} else {
					// Middle icons are up and down
					ImageView down = new ImageView(appContext);
					down.setId(404);
					int leftRightPadding = dpToPx(10);
					down.setPadding(leftRightPadding, 0, leftRightPadding, 0);
					down.setImageDrawable(getResources().getDrawable(R.drawable.s_down_off));

					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

					int topBottomMargin = dpToPx(-8);
					rlp.setMargins(0, topBottomMargin, 0, 0);

					down.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					down.setLayoutParams(rlp);

					buttons.addView(down);

					ImageView up = new ImageView(appContext);
					up.setId(405);
					leftRightPadding = dpToPx(10);
					up.setPadding(leftRightPadding, 0, leftRightPadding, 0);
					up.setImageDrawable(getResources().getDrawable(R.drawable.s_up_off));

					rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

					topBottomMargin = dpToPx(-8);
					rlp.setMargins(0, 0, 0, topBottomMargin);

					up.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

					up.setLayoutParams(rlp);
					buttons.addView(up);
				}
			}

			TextView colourLabel = new TextView(appContext);
			colourLabel.setId(403); // Set the ID, for use by updateSectionWeights
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			llp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			colourLabel.setLayoutParams(llp);
			colourLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

			colourLabel.setText(this.colourObjects.get(a).name);

			// Grey text with the brightness of the inverted colour
			float[] hsv = new float[3];
			int inverseR = 255 - ((colour >> 0) & 0xFF);
			int inverseG = 255 - ((colour >> 8) & 0xFF);
			int inverseB = 255 - ((colour >> 16) & 0xFF);
			Color.RGBToHSV(inverseR, inverseG, inverseB, hsv);
			hsv[1] = 0;
			// Rounding the brightness to 0 or 1 makes the label pure black or pure white.
			// Brightness is the largest channel, so the order the channels are read in does not
			// matter. For example, 0xFFC86432 inverts to a highest channel of 205, brightness 0.8,
			// so the label is white.
			hsv[2] = Math.round(hsv[2]);
			int labelColour = Color.HSVToColor(hsv);
			colourLabel.setTextColor(labelColour);

			buttons.addView(colourLabel);

			section.addView(buttons);

			// Every section shares the one drag listener, which tells them apart by their tags.
			section.setOnTouchListener(touchListener);
			this.sectionViews[a] = section;
		}
		rootLayout.addView(sectionColumn);
		popupViews.add(sectionColumn);

		// Green strip to the right of the column: edit and reset take 30 of 100 height units each,
		// and the tip takes 40.
		LinearLayout panel = new LinearLayout(appContext);
		panel.setId(292);
		panel.setBackgroundColor(this.greenColour);
		panel.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				dpToPx(30), ViewGroup.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.RIGHT_OF, 291);
		panel.setLayoutParams(lp);
		panel.setWeightSum(100);

		VerticalTextView edit = new VerticalTextView(this, appContext);
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				dpToPx(30), 0, 30);
		edit.setLayoutParams(lps);
		edit.setBackgroundResource(R.drawable.rounded_edit_colours);
		edit.setText(IJazeeraActivity.translate("edit", appContext));
		edit.setTextColor(0xFFFFFFFF);
		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Open colour editor
				Intent editIntent = new Intent(ActViewScheme.this, ActEditColours.class);
				editIntent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(colourObjects));
				startActivityForResult(editIntent, 0);
			}
		});
		panel.addView(edit);

		VerticalTextView resetButton = new VerticalTextView(this, appContext);
		lps = new LinearLayout.LayoutParams(dpToPx(30), 0, 30);
		lps.setMargins(0, dpToPx(5), 0, 0);
		resetButton.setLayoutParams(lps);
		resetButton.setBackgroundResource(R.drawable.rounded_edit_colours);
		resetButton.setText(IJazeeraActivity.translate("reset", appContext));
		resetButton.setTextColor(0xFFFFFFFF);
		resetButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Reset puts the weights back and recolours the photo with them.
				initPercentageSections();
				updateSectionWeights();
				updateArrowIcons();
				applyAutoColours();
				drawPreview();
				refreshAreaStrip();
			}
		});
		panel.addView(resetButton);

		VerticalTextView slideText = new VerticalTextView(this, appContext);
		lps = new LinearLayout.LayoutParams(dpToPx(30), 0, 40);
		slideText.setLayoutParams(lps);
		slideText.setText(IJazeeraActivity.translate("slideTip", appContext));
		slideText.setTextColor(0xFFFFFFFF);
		panel.addView(slideText);

		rootLayout.addView(panel);
		popupViews.add(panel);

		rootLayout.addView(buildAreaStrip());
	}

	/* Clear the colour sections and area tabs */
	private void clearAreaViews() {
		// Removing the views from rootLayout is what frees the old column, panel and strip before
		// a rebuild.
		int viewCount = popupViews.size();
		for (int v = 0; v < viewCount; v++) {
			rootLayout.removeView(popupViews.get(v));
		}
		popupViews = new ArrayList<View>();
	}

	/**
	 * Brings the section heights, labels (id 403) and backgrounds into line with the weights and
	 * colours, without rebuilding the views; the views must come from a buildSections call made
	 * with at least as many sections.
	 */
	final void updateSectionWeights() {
		if (sectionViews != null) {
			for (int a = 0; a < sections.length; a++) {
				View section = sectionViews[a];
				LinearLayout.LayoutParams cp = (LinearLayout.LayoutParams) section
						.getLayoutParams();
				cp.weight = sections[a].value;
				section.setLayoutParams(cp);

				// Update the colour and text
				ColourObject colObj = colourObjects.get(sections[a].colouridx);
				TextView text = (TextView) section.findViewById(403);
				text.setText(colObj.name);

				// Update the colours
				section.setBackgroundColor(colObj.getColour());
			}
		}
	}

	@SuppressWarnings("deprecation")
	final void updateArrowIcons() {
		int count = sectionViews.length;
		if (count > 1) {
			for (int a = 0; a < count; a++) {
				RelativeLayout rl = (RelativeLayout) sectionViews[a].findViewById(402);
				for (int b = 0; b < rl.getChildCount(); b++) {
					View v = rl.getChildAt(b);
					if (v.getClass() == ImageView.class) {
						ImageView image = (ImageView) v;
						if (a == count - 1) {
							// Top
							if (sections[a].value > 10) {
								image.setImageDrawable(getResources().getDrawable(R.drawable.s_up_on));
							} else {
								image.setImageDrawable(getResources().getDrawable(R.drawable.s_up_off));
							}
						} else if (a == 0) {
							// Bottom
							if (sections[a].value > 10) {
								image.setImageDrawable(getResources().getDrawable(R.drawable.s_down_on));
							} else {
								image.setImageDrawable(getResources().getDrawable(R.drawable.s_down_off));
							}
						} else {
							if (sections[a].value > 10) {
								if (image.getId() == 404) {
									image.setImageDrawable(getResources().getDrawable(R.drawable.s_down_on));
								} else {
									image.setImageDrawable(getResources().getDrawable(R.drawable.s_up_on));
								}
							} else {
								if (image.getId() == 404) {
									image.setImageDrawable(getResources().getDrawable(R.drawable.s_down_off));
								} else {
									image.setImageDrawable(getResources().getDrawable(R.drawable.s_up_off));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Rounds half up. For example, 75dp at density 1.5 is 112.5, which becomes 113 pixels.
	 */
	private int	dpToPx(int dp) {
		return (int) (dp * displayMetrics.density + 0.5f);
	}

}
