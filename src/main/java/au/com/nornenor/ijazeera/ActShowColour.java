/*
 * Shows one colour full screen with its name and code, plus a bottom bar whose two half-width
 * buttons add the colour to a scheme of up to four colours or to the favourites. The colour comes
 * from the static selectedColour, which must be set before launch. The scheme list travels under
 * the "colourScheme" key: it arrives in the launch intent, is saved and restored across
 * recreation, is replaced by results for request code 0, and is handed back to the caller on back.
 * Rotations and button presses are logged to the application's analytics.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.nornenor.ijazeera.Analytics.EventType;

import java.util.ArrayList;

public class ActShowColour extends Activity {

	/**
	 * Application context, assigned first in onCreate and used to build every view, look up text
	 * and show toasts; it is null until onCreate runs.
	 */
	Context context;
	/**
	 * Display size in pixels, static so shared by all instances and rewritten by each onCreate; it
	 * sizes the bottom bar and its buttons.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Colour being shown; onCreate reads its name and code, so the launching code has to assign it
	 * beforehand.
	 */
	public static ColourObject selectedColour;
	/**
	 * Scheme being built; it is reassigned wholesale whenever a "colourScheme" array arrives,
	 * never merged.
	 */
	ArrayList<ColourObject> selectedColours = new ArrayList<ColourObject>();
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the scheme under the same key restoreScheme reads, so a recreated activity keeps
		// the colours added before it was destroyed.
		outState.putParcelableArray("colourScheme", ColourObjectParcelable.toParcelables(selectedColours));
	}
	
	/**
	 * Replaces the scheme only when the key is present and leaves the current list untouched
	 * otherwise.
	 */
	private final void restoreScheme(Bundle savedState) {
		if (savedState.containsKey("colourScheme")) {
			selectedColours = ColourObjectParcelable.toColourObjects(savedState.getParcelableArray("colourScheme"));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with non-null extras is honoured, and the result code is not
		// checked, so a cancelled result that carries a scheme still replaces the list.
		if (requestCode == 0 && data != null) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				if (extras.containsKey("colourScheme")) {
					selectedColours = ColourObjectParcelable.toColourObjects(extras.getParcelableArray("colourScheme"));
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The scheme is sent back even though the result is RESULT_CANCELED, so the caller
		// receives colours added here whichever result code it expects.
		Intent backIntent = new Intent();
		backIntent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(selectedColours));
		setResult(RESULT_CANCELED, backIntent);
		finish();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            String orientation = "";
            // Orientation is read from the current resource configuration rather than from
            // newConfig; the two branches only label the analytics event.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	 orientation="landscape";
            } else {
            	 orientation="portrait";
            }
            iJazeeraApp mainApp = (iJazeeraApp) getApplicationContext();
	 		mainApp.getAnalytics().logEvent(EventType.App, "screen_rotation",orientation);
    }	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = getApplicationContext();
		
		// Intent extras are restored first and saved state second, so after recreation the saved
		// scheme overrides the one the activity was launched with.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			restoreScheme(extras);
		}
		
		if (savedInstanceState != null) {
			restoreScheme(savedInstanceState);
		}

		// The deprecated Display getters return raw pixel sizes, which is why this method
		// suppresses deprecation warnings.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		RelativeLayout mainLayout = new RelativeLayout(context);
		if (selectedColour != null) {
			// Packs the 0–255 components into an opaque ARGB int: rgb {255,128,0} gives 0xFF000000
			// + 0xFF0000 + 0x8000 + 0x00 = 0xFFFF8000. Components outside 0–255 would carry into
			// the neighbouring channel.
			mainLayout.setBackgroundColor(0xFF000000 + (selectedColour.rgb[0] << 16) + (selectedColour.rgb[1] << 8) + (selectedColour.rgb[2]));
		}
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// Colour name
		TextView colourName = new TextView(context);
		RelativeLayout.LayoutParams colourNamePars = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colourNamePars.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		colourNamePars.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		colourNamePars.setMargins(10,5,0,0);
		colourName.setLayoutParams(colourNamePars);
		colourName.setText(selectedColour.name);
		colourName.setTextSize(22);
		// The id lets the code label anchor itself beneath this view with a BELOW rule.
		colourName.setId(R.id.colour_name);
		colourName.setTextColor(Color.WHITE);
		colourName.setTextAppearance(context, R.style.bold);
		// A one-pixel grey shadow, offset one pixel down and right, outlines the white text.
		colourName.setShadowLayer(1, 1, 1, 0xFF808080);		
		
		mainLayout.addView(colourName);
		
		// Colour code
		TextView colourCode = new TextView(context);
		RelativeLayout.LayoutParams colourCodePars = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		colourCodePars.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		colourCodePars.addRule(RelativeLayout.BELOW, R.id.colour_name);
		colourCodePars.setMargins(10,2,0,0);
		colourCode.setLayoutParams(colourCodePars);
		colourCode.setId(R.id.colour_code);
		colourCode.setText(selectedColour.code);
		colourCode.setTextSize(14);
		colourCode.setTextAppearance(context, R.style.bold);
		colourCode.setTextColor(Color.WHITE);
		colourCode.setShadowLayer(1, 1, 1, 0xFF808080);
		
		mainLayout.addView(colourCode);
		
		// Bottom tab
		RelativeLayout tab = new RelativeLayout(context);
		// The bar height is a fixed fraction of the screen height, truncated: an 800-pixel screen
		// gives 800/9.6 = 83.33, so 83 pixels.
		RelativeLayout.LayoutParams tabPars = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,Float.valueOf((screenHeight/9.6f)).intValue());
		tabPars.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tab.setLayoutParams(tabPars);
		tab.setBackgroundColor(0xFF212121);
		
		// Add to scheme button
		RelativeLayout addToScheme = new RelativeLayout(context);
		// Each button takes half the width by integer division; a 481-pixel screen gives two
		// 240-pixel buttons, leaving one pixel uncovered.
		RelativeLayout.LayoutParams addToSchemePars = new RelativeLayout.LayoutParams(screenWidth/2,LayoutParams.FILL_PARENT);
		addToSchemePars.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addToScheme.setLayoutParams(addToSchemePars);
		addToScheme.setBackgroundResource(R.drawable.button_grad);
		addToScheme.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The scheme holds at most 4 colours, and the same colour may be added more than
				// once. Adding the fourth shows "schemeComplete", the others "addedToScheme". Only
				// the first three additions are tracked.
				if (selectedColours.size() < 4) {
					selectedColours.add(selectedColour);
					if (selectedColours.size() == 4) {
						IJazeeraActivity.showColourDialog(selectedColours,IJazeeraActivity.translate("schemeComplete", context),ActShowColour.this, context);
					} else {
						iJazeeraApp mainApp = (iJazeeraApp) getApplicationContext();
				 		Analytics analytics = mainApp.getAnalytics();
				 		analytics.logEvent(Analytics.EventType.Scheme, "user_added_colour_to_scheme","");
						IJazeeraActivity.showColourDialog(selectedColours,IJazeeraActivity.translate("addedToScheme", context) ,ActShowColour.this, context);
					}
				} else {
					// When the scheme is full, the toast is shown and onBackPressed returns the
					// unchanged scheme to the caller and closes the screen.
					Toast.makeText(context,IJazeeraActivity.translate("schemeFull", context),Toast.LENGTH_SHORT).show();
					onBackPressed();
				}
			}
		});

		ImageView addIcon = new ImageView(context);
		addIcon.setImageResource(R.drawable.add_to_scheme);
		RelativeLayout.LayoutParams addPars = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addPars.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addIcon.setLayoutParams(addPars);
		addToScheme.addView(addIcon);

		TextView addLabel = new TextView(context);
		RelativeLayout.LayoutParams addLabelPars = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addLabelPars.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addLabelPars.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addLabel.setLayoutParams(addLabelPars);
		addLabel.setText(IJazeeraActivity.translate("addToScheme", context));
		addLabel.setTextSize(10);
		addToScheme.addView(addLabel);
		
		// One-pixel grey lines on the top and right edges form the button's border and the divider
		// between the two buttons.
		View topBorder = new View(context);
		RelativeLayout.LayoutParams topBorderPars = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,1);
		topBorderPars.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topBorder.setLayoutParams(topBorderPars);
		topBorder.setBackgroundColor(0xFF808080);
		addToScheme.addView(topBorder);
		
		View rightBorder = new View(context);
		RelativeLayout.LayoutParams rightBorderPars = new RelativeLayout.LayoutParams(1,LayoutParams.FILL_PARENT);
		rightBorderPars.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightBorder.setLayoutParams(rightBorderPars);
		rightBorder.setBackgroundColor(0xFF808080);
		addToScheme.addView(rightBorder);
		
		tab.addView(addToScheme);
		
		// Add to Favs button
		RelativeLayout addToFav = new RelativeLayout(context);
		RelativeLayout.LayoutParams addToFavPars = new RelativeLayout.LayoutParams(screenWidth/2,LayoutParams.FILL_PARENT);
		addToFavPars.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addToFav.setLayoutParams(addToFavPars);
		addToFav.setBackgroundResource(R.drawable.button_grad);
		addToFav.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each press calls addFavourite and shows the confirmation toast; any duplicate
				// handling rests inside addFavourite.
				IJazeeraActivity.addFavourite(selectedColour,context);
				Toast.makeText(context,IJazeeraActivity.translate("favadded", context),Toast.LENGTH_SHORT).show();
				iJazeeraApp mainApp = (iJazeeraApp) getApplicationContext();
		 		Analytics analytics = mainApp.getAnalytics();
		 		analytics.logEvent(Analytics.EventType.Button, "user_added_favorite","");
			}
		});
		
		ImageView favIcon = new ImageView(context);
		favIcon.setImageResource(R.drawable.add_fav);
		RelativeLayout.LayoutParams favIconPars = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		favIconPars.addRule(RelativeLayout.CENTER_HORIZONTAL);
		favIcon.setLayoutParams(favIconPars);
		addToFav.addView(favIcon);

		TextView favLabel = new TextView(context);
		RelativeLayout.LayoutParams favLabelPars = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		favLabelPars.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		favLabelPars.addRule(RelativeLayout.CENTER_HORIZONTAL);
		favLabel.setLayoutParams(favLabelPars);
		favLabel.setText(IJazeeraActivity.translate("addToFavs", context));
		favLabel.setTextSize(10);
		addToFav.addView(favLabel);
		
		View favTopBorder = new View(context);
		RelativeLayout.LayoutParams favTopBorderPars = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,1);
		favTopBorderPars.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		favTopBorder.setLayoutParams(favTopBorderPars);
		favTopBorder.setBackgroundColor(0xFF808080);
		addToFav.addView(favTopBorder);
		
		View leftBorder = new View(context);
		RelativeLayout.LayoutParams leftBorderPars = new RelativeLayout.LayoutParams(1,LayoutParams.FILL_PARENT);
		leftBorderPars.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftBorder.setLayoutParams(leftBorderPars);
		// This edge line is black, unlike the grey borders, and sits beside the grey right border
		// of the scheme button.
		leftBorder.setBackgroundColor(0xFF000000);
		addToFav.addView(leftBorder);		
		
		tab.addView(addToFav);
		mainLayout.addView(tab);
		
		// The whole view tree is built in code; only ids, styles and drawables come from
		// resources.
		setContentView(mainLayout);
		
	}
}
