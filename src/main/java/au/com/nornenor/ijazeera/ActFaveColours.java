/*
 * Shows the saved favourite colours; a click adds one to the shared scheme in Tabs.colourScheme
 * and a long click deletes it from storage. Favourites load on a background thread at every
 * resume. The loader stores the list in favourites and posts message 0 to a handler made on the
 * main thread, which fills the list and hides the progress bar. Adding the fourth colour opens
 * ActViewScheme with request code 0, and onActivityResult takes the scheme it returns back into
 * Tabs.colourScheme.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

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
	// Only the scheme screen's result, request 0, is read. Tabs.colourScheme is replaced whenever
	// the extras carry "colourScheme", whatever the result code.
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
    	// Back navigation is handed to Tabs instead of finishing this activity itself.
    	Tabs.goBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	final int currentOrientation = this.appContext.getResources().getConfiguration().orientation;
	String orientation = "portrait";
	if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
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
	favList.setOnItemClickListener(new AddToSchemeListener(this));
	favList
		.setOnItemLongClickListener(new DeleteFavouriteListener(this));

	// Created on the main thread, so the Handler binds to its looper. The loader thread posts
	// here, and all view updates then run on the main thread.
	this.handler = new FavouritesLoadedHandler(this);

	// Run here on the UI thread, as it shows a view.
	new ProgressBarShower(this).run();
	
	Toast.makeText(this.appContext,
		IJazeeraActivity.translate("holdDelete", appContext),
		Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so favourites changed elsewhere appear on return, while the
        // progress bar is only shown from onCreate.
        new FavouritesLoader(this).start();
    }

    static final class AddToSchemeListener implements AdapterView.OnItemClickListener {
	final ActFaveColours outer;

	AddToSchemeListener(ActFaveColours parent) {
	    outer = parent;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
	    // Uses the same four-colour cap as the edit screen. The fourth addition also starts
	    // ActViewScheme with the whole scheme, for request code 0.
	    if (Tabs.colourScheme.size() < 4) {
		Tabs.colourScheme.add(outer.favourites.get(position));
		if (Tabs.colourScheme.size() == 4) {
		    IJazeeraActivity.showColourDialog(Tabs.colourScheme,
			    IJazeeraActivity.translate("schemeComplete", outer.appContext), outer,
			    outer.appContext);
		    Intent showScheme = new Intent(outer,
			    ActViewScheme.class);
		    showScheme.putExtra("colourScheme",
			    ColourObjectParcelable.toParcelables(Tabs.colourScheme));
		    outer.startActivityForResult(showScheme, 0);
		} else {
		    IJazeeraActivity.showColourDialog(Tabs.colourScheme,
			    IJazeeraActivity.translate("addedToScheme", outer.appContext), outer,
			    outer.appContext);
		}
		((iJazeeraApp) outer.getApplicationContext())
			.getAnalytics().logEvent(Analytics.EventType.Scheme,
				"user_added_colour_to_scheme", "");
	    } else {
		Toast.makeText(outer.appContext, IJazeeraActivity.translate("schemeFull", outer.appContext),
			Toast.LENGTH_SHORT).show();
	    }
	}
    }

    static final class DeleteFavouriteListener implements AdapterView.OnItemLongClickListener {
	final ActFaveColours outer;

	DeleteFavouriteListener(ActFaveColours parent) {
	    outer = parent;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
		int position, long id) {
	    // Removes the colour from storage and from the in-memory list, then sets a new adapter so
	    // the list redraws. Returning true consumes the long press, so the add-to-scheme click
	    // does not also fire.
	    ColourObject removed = outer.favourites.get(position);
	    IJazeeraActivity.removeFavourite(removed, outer.appContext);
	    outer.favourites.remove(removed);
	    if (outer.favourites.size() > 0) {
		outer.emptyText.setVisibility(View.GONE);
	    } else {
		outer.favourites.clear();
		outer.emptyText.setVisibility(View.VISIBLE);
	    }
	    ColourListAdapter adapter = new ColourListAdapter(
		    outer, R.layout.favourites_list_item,
		    outer.favourites);
	    outer.favList.setAdapter(adapter);
	    ((iJazeeraApp) outer.getApplicationContext())
		.getAnalytics().logEvent(Analytics.EventType.Button,
		    "user_deleted_colour_favorite", "");
	    return true;
	}
    }

    static final class FavouritesLoadedHandler extends Handler {
	final ActFaveColours outer;

	FavouritesLoadedHandler(ActFaveColours parent) {
	    super();
	    outer = parent;
	}

	@Override
	public final void handleMessage(Message msg) {
	    // Message 0 is the only one FavouritesLoader sends; any other value is ignored.
	    switch (msg.what) {
		case 0:
		    outer.titleText.setText(IJazeeraActivity.translate("favs", outer.appContext));
		    if (outer.favourites.size() > 0) {
			outer.emptyText.setVisibility(View.GONE);
		    } else {
			outer.favourites.clear();
			outer.emptyText.setVisibility(View.VISIBLE);
		    }
		    ColourListAdapter adapter = new ColourListAdapter(
			    outer, R.layout.favourites_list_item,
			    outer.favourites);
		    outer.favList.setAdapter(adapter);
		    outer.progressBar.setVisibility(View.GONE);
		    break;
		default:
	    }
	}
    }

    static final class ProgressBarShower extends Thread {
	final ActFaveColours outer;

	ProgressBarShower(ActFaveColours parent) {
	    super();
	    outer = parent;
	}

	@Override
	public final void run() {
	    outer.progressBar.setVisibility(View.VISIBLE);
	}
    }

    static final class FavouritesLoader extends Thread {
	final ActFaveColours outer;

	FavouritesLoader(ActFaveColours parent) {
	    super();
	    outer = parent;
	}

	@Override
	public final void run() {
	    // Runs off the main thread. Only the list reference is set here; the handler does all view
	    // work.
	    outer.favourites = IJazeeraActivity.loadFavourites(outer.appContext);
	    outer.handler.sendEmptyMessage(0);
	}
    }
}
