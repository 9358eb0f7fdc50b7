package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Screen for building a colour scheme of up to four colours, with three tabs: reorder the scheme,
 * search all colours, and pick from favourites. updateAdapter rebuilds the edit list from scheme.
 */
public class ActEditColours extends Activity implements ColourListUpdater {

	private TextView dragHint;
	/**
	 * Static so the drop listener can reach the list and adapter through the class; each onCreate
	 * replaces both.
	 */
	private static DragSortListView dragListView;
	static ColourEditAdapter editAdapter;

	LinearLayout editListContainer;
	ListView favList;
	RelativeLayout searchLayout;

	Button editButton;
	Button searchButton;
	Button favouritesButton;
	TextView searchEmptyText;
	TextView noFavText;
	EditText searchQuery;
	ListView searchList;

	ColourListAdapter searchAdapter;
	ColourListAdapter favouriteAdapter;
	ArrayList<ColourObject> searchResults;
	ArrayList<ColourObject> allColours;
	ArrayList<ColourObject> favouriteColours;

	ArrayList<ColourObject> scheme = new ArrayList<ColourObject>();

	Context appContext;

	/**
	 * Replaces scheme with the parcelled array stored under "colourScheme"; if the key is absent,
	 * scheme is left as it was.
	 */
	private void restoreScheme(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("colourScheme")) {
			this.scheme = ColourObjectParcelable.toColourObjects(savedInstanceState
					.getParcelableArray("colourScheme"));
		}
	}

	@Override
	public final void updateAdapter() {
		// Builds a fresh adapter over scheme on every call. It runs on create and each time the
		// edit tab is shown.
		editAdapter = new ColourEditAdapter(this, scheme, scheme, this);
		ActEditColours.dragListView.setAdapter(editAdapter);
	}

	private DragSortListView.DropListener dropListener = new ActEditColours$1(this);

	private DragSortListView.DragListener dragListener = new ActEditColours$2(this);

	@Override
	public void onBackPressed() {
		// Back always returns the current scheme under "colourScheme" even though the result is
		// RESULT_CANCELED, so the caller has to read the extra whatever the code.
		Intent goBack = new Intent();
		goBack.putExtra("colourScheme", ColourObjectParcelable.toParcelables(this.scheme));
		this.setResult(RESULT_CANCELED, goBack);
		finish();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only logs the orientation. Anything other than landscape is logged as portrait.
		final int getOrientation = appContext.getResources().getConfiguration().orientation;
		String orientation = "portrait";
		if (getOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "landscape";
		}

		((iJazeeraApp) this.getApplicationContext()).getAnalytics().logEvent(
				Analytics.EventType.App, "screen_rotation",
				orientation);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		appContext = getApplicationContext();
		setContentView(R.layout.edit_tab_menu);

		((iJazeeraApp) this.getApplicationContext()).getAnalytics().logEvent(
				Analytics.EventType.Screen, "Edit_Colours", "");

		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		// Intent extras are applied first and saved state second, so a restored instance wins over
		// the scheme passed in.
		if (extras != null) {
			restoreScheme(extras);
		}
		if (icicle != null) {
			restoreScheme(icicle);
		}

		// Full colour list read from colours.json in the app's files directory; the search tab
		// matches against it.
		File colours = new File(appContext.getFilesDir()
				+ "/" + "colours.json");
		allColours = JsonUtils.loadColourObjects(colours);

		editListContainer = (LinearLayout) findViewById(R.id.edit_list_cont);
		dragListView = (DragSortListView) findViewById(R.id.edit_list);
		searchLayout = (RelativeLayout) findViewById(R.id.search_main);
		favList = (ListView) findViewById(R.id.fav_list);

		searchEmptyText = (TextView) findViewById(R.id.search_empty);
		noFavText = (TextView) findViewById(R.id.no_fav);
		dragHint = (TextView) findViewById(R.id.dragToMove);

		// The screen starts on the edit tab, with search and favourites hidden.
		searchLayout.setVisibility(View.GONE);
		dragListView.setVisibility(View.VISIBLE);
		favList.setVisibility(View.GONE);

		dragHint.setText(IJazeeraActivity.translate("dragToReorder", this.appContext));
		searchEmptyText.setText(IJazeeraActivity.translate("colourSearchEmpty", this.appContext));
		noFavText.setText(IJazeeraActivity.translate("noFav", this.appContext));

		// The adapter must exist before the drag and drop listeners fire, because the drop
		// listener reads the static editAdapter.
		updateAdapter();

		// For right-to-left languages the hint is right-aligned.
		if (IJazeeraActivity.isRightToLeft()) {
			dragHint.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			dragHint.setPadding(5, 0, 5, 0);
		}

		dragListView.setDropListener(dropListener);
		dragListView.setDragListener(dragListener);

		editButton = (Button) this.findViewById(R.id.edit);
		searchButton = (Button) this.findViewById(R.id.search);
		favouritesButton = (Button) this.findViewById(R.id.favourites);
		editButton.setTextColor(0xFF333333);

		final TextView title = (TextView) findViewById(R.id.title);

		title.setText(IJazeeraActivity.translate("edit", this.appContext));

		// One handler serves all three tab buttons and switches on the view id.
		final View.OnClickListener handler = new ActEditColours$3(this);

		// okBtn, cancelBtn and faveBtn are the same views as editButton, searchButton and
		// favouritesButton, looked up again by the same ids.
		final Button okBtn = (Button) findViewById(R.id.edit);
		okBtn.setText(IJazeeraActivity.translate("edit", appContext));
		okBtn.setOnClickListener(handler);

		final Button cancelBtn = (Button) findViewById(R.id.search);
		cancelBtn.setText(IJazeeraActivity.translate("textsearch", appContext));
		cancelBtn.setOnClickListener(handler);

		final Button faveBtn = (Button) findViewById(R.id.favourites);
		faveBtn.setText(IJazeeraActivity.translate("favs", appContext));
		faveBtn.setOnClickListener(handler);
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// Saved under the same key that restoreScheme reads.
		icicle.putParcelableArray("colourScheme",
				ColourObjectParcelable.toParcelables(scheme));
	}
}
