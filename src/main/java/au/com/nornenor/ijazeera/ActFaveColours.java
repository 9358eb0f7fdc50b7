package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Favourites screen. A tap adds the favourite to the shared Tabs.colourScheme, and a long press
 * deletes it. Favourites are loaded on a worker thread and shown through the handler.
 */
public class ActFaveColours extends Activity {

    LinearLayout progressBar;
    TextView emptyText;
    TextView titleText;
    ListView favList;
    ArrayList<ColourObject> favourites;
    Handler handler;
    
    Context appContext;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
	    final Intent intent) {
	// Request code 0 is the ActViewScheme screen, opened once the scheme reaches four colours. Its
	// returned scheme replaces Tabs.colourScheme. A missing intent, missing extras or a missing
	// key leave the scheme unchanged.
	if (requestCode == 0) {
	    if (intent != null) {
		final Bundle extras = intent.getExtras();
		if (extras != null) {
		    if (extras.containsKey("colourScheme")) {
			Tabs.colourScheme = ColourObjectParcelable.toColourObjects(extras
				.getParcelableArray("colourScheme"));
		    }
		}
	    }
	}
    }

    @Override
    public void onBackPressed() {
    	// Back navigation is handed to Tabs rather than closing this screen directly.
    	Tabs.goBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	final int getOrientation = this.appContext.getResources().getConfiguration().orientation;
	String orientation = "portrait";
	if (getOrientation == Configuration.ORIENTATION_LANDSCAPE) {
	    orientation = "landscape";
	}

	((iJazeeraApp) this.getApplicationContext()).getAnalytics().logEvent(
		Analytics.EventType.App, "screen_rotation",
		orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.favourites);
	appContext = this.getApplicationContext();

	((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(
		Analytics.EventType.Screen, "Colour_Favorites", "");

	progressBar = (LinearLayout) findViewById(R.id.progressbar);
	titleText = (TextView) findViewById(R.id.title);
	emptyText = (TextView) findViewById(R.id.empty);
	emptyText.setText(IJazeeraActivity.translate("noFav", this.appContext));
	favList = (ListView) findViewById(android.R.id.list);
	favList.setOnItemClickListener(new ActFaveColours$1(this));
	favList
		.setOnItemLongClickListener(new ActFaveColours$2(this));

	// Created on the UI thread, so message 0 sent from the loader thread is handled there and can
	// update views.
	this.handler = new ActFaveColours$3(this);

	// Run here on the UI thread, as it shows a view.
	new ActFaveColours$4(this).run();
	
	// Tells the user that holding a row deletes the favourite.
	Toast.makeText(this.appContext,
		IJazeeraActivity.translate("holdDelete", appContext),
		Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads favourites on every resume, so changes made elsewhere show up when returning.
        new ActFaveColours$5(this).start();
    }
}
