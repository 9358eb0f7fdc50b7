/*
 * Lets the user build a colour scheme of up to four colours across three tabs: an edit tab with a
 * drag-to-reorder list, a name search over every colour read from colours.json in app storage, and
 * a favourites list. The scheme arrives in the launching intent or in saved state under
 * "colourScheme". The tab listeners append to it, and it is handed back as a parcelable array on
 * back press or saved when the activity is recreated. TabSwitcher swaps which container is visible
 * and wires the search and favourites listeners each time its tab is chosen; those nested
 * listeners reach the activity through outer.outer. The drag list and its adapter are static, so
 * the drop listener reaches them without an instance.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActEditColours extends Activity implements ColourListUpdater {

	private TextView dragHint;
	/**
	 * Static, so every instance and RowDropListener share one list reference; each onCreate
	 * reassigns it to the newly inflated view.
	 */
	private static DragSortListView dragListView;
	/**
	 * Replaced on every updateAdapter call; RowDropListener moves rows through whichever adapter
	 * was set last.
	 */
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

	/**
	 * Starts empty and is replaced wholesale by restoreScheme. The search and favourites click
	 * listeners append to it in place and stop at four entries.
	 */
	ArrayList<ColourObject> scheme = new ArrayList<ColourObject>();

	Context appContext;

	/**
	 * Replaces scheme only when the bundle holds a "colourScheme" array; otherwise the current
	 * list, empty at first, is kept.
	 */
	private void restoreScheme(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("colourScheme")) {
			this.scheme = ColourObjectParcelable.toColourObjects(savedInstanceState
					.getParcelableArray("colourScheme"));
		}
	}

	@Override
	public final void updateAdapter() {
		// The scheme list is passed for two constructor arguments, with this activity as the
		// updater so the adapter can call back here. A new adapter is built from the current
		// scheme each time, which is how the edit list shows colours added on the other tabs.
		editAdapter = new ColourEditAdapter(this, scheme, scheme, this);
		ActEditColours.dragListView.setAdapter(editAdapter);
	}

	/**
	 * Both listeners are created with the instance, before onCreate, and only hold a reference to
	 * this activity.
	 */
	private DragSortListView.DropListener dropListener = new RowDropListener(this);

	private DragSortListView.DragListener dragListener = new RowDragListener(this);

	@Override
	public void onBackPressed() {
		Intent goBack = new Intent();
		goBack.putExtra("colourScheme", ColourObjectParcelable.toParcelables(this.scheme));
		// The result code is RESULT_CANCELED, yet the current scheme still travels under
		// "colourScheme", so the caller can read back what was added here.
		this.setResult(RESULT_CANCELED, goBack);
		finish();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation is read from the application resources rather than from newConfig. Only
		// landscape is named; any other value is logged as "portrait".
		final int currentOrientation = appContext.getResources().getConfiguration().orientation;
		String orientation = "portrait";
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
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
		// Intent extras are read first and saved state second, so after recreation the saved
		// scheme overrides the one the activity was started with.
		if (extras != null) {
			restoreScheme(extras);
		}
		if (icicle != null) {
			restoreScheme(icicle);
		}

		// Loaded once per creation; both search listeners filter this list by name.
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

		// The screen opens on the edit tab, with only the drag list showing.
		searchLayout.setVisibility(View.GONE);
		dragListView.setVisibility(View.VISIBLE);
		favList.setVisibility(View.GONE);

		dragHint.setText(IJazeeraActivity.translate("dragToReorder", this.appContext));
		searchEmptyText.setText(IJazeeraActivity.translate("colourSearchEmpty", this.appContext));
		noFavText.setText(IJazeeraActivity.translate("noFav", this.appContext));

		updateAdapter();

		if (IJazeeraActivity.isRightToLeft()) {
			// In right-to-left layouts the hint is right-aligned and given 5 px side padding.
			dragHint.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			dragHint.setPadding(5, 0, 5, 0);
		}

		dragListView.setDropListener(dropListener);
		dragListView.setDragListener(dragListener);

		editButton = (Button) this.findViewById(R.id.edit);
		searchButton = (Button) this.findViewById(R.id.search);
		favouritesButton = (Button) this.findViewById(R.id.favourites);
		// 0xFF333333 marks the active tab's text and 0xFFACACAC the inactive ones, the same pair
		// TabSwitcher applies on every switch.
		editButton.setTextColor(0xFF333333);

		final TextView title = (TextView) findViewById(R.id.title);

		title.setText(IJazeeraActivity.translate("edit", this.appContext));

		// One TabSwitcher serves all three tabs and branches on the view id, so its single
		// QueryWatcher is shared by every visit to the search tab.
		final View.OnClickListener handler = new TabSwitcher(this);

		// editTab, searchTab and favouritesTab are the same views as editButton, searchButton and
		// favouritesButton, looked up again by the same ids.
		final Button editTab = (Button) findViewById(R.id.edit);
		editTab.setText(IJazeeraActivity.translate("edit", appContext));
		editTab.setOnClickListener(handler);

		final Button searchTab = (Button) findViewById(R.id.search);
		searchTab.setText(IJazeeraActivity.translate("textsearch", appContext));
		searchTab.setOnClickListener(handler);

		final Button favouritesTab = (Button) findViewById(R.id.favourites);
		favouritesTab.setText(IJazeeraActivity.translate("favs", appContext));
		favouritesTab.setOnClickListener(handler);
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// Stored under the same key restoreScheme reads, so a recreated activity resumes with its
		// scheme.
		icicle.putParcelableArray("colourScheme",
				ColourObjectParcelable.toParcelables(scheme));
	}

	static final class RowDropListener implements DragSortListView.DropListener {
		final ActEditColours outer;

		RowDropListener(ActEditColours parent) {
			outer = parent;
		}

		@Override
		public final void drop(int from, int to) {
			// Moves a row by taking the item found at index from, removing it from the adapter and
			// inserting it again at index to.
			ColourObject item = ActEditColours.editAdapter.getItem(from);
			ActEditColours.editAdapter.notifyDataSetChanged();
			ActEditColours.editAdapter.remove(item);
			ActEditColours.editAdapter.insert(item, to);
		}
	}

	static final class RowDragListener implements DragSortListView.DragListener {
		final ActEditColours outer;

		RowDragListener(ActEditColours parent) {
			outer = parent;
		}

		@Override
		public final void drag(int from, int to) {
		}
	}

	static final class TabSwitcher implements View.OnClickListener {
		final ActEditColours outer;
		/** One watcher for the query field, so visits to the search tab do not stack more. */
		final QueryWatcher queryWatcher = new QueryWatcher(this);
		TabSwitcher(ActEditColours parent) {
			outer = parent;
		}
	
		@Override
		public final void onClick(View view) {
			int viewId = view.getId();

			if (viewId == R.id.edit) {
				// Rebuilding the adapter makes colours added from search or favourites show up
				// before the edit list is made visible.
				outer.updateAdapter();
				outer.editButton.setTextColor(0xFF333333);
				outer.searchButton.setTextColor(0xFFACACAC);
				outer.favouritesButton.setTextColor(0xFFACACAC);

				outer.searchLayout.setVisibility(View.GONE);
				outer.editListContainer.setVisibility(View.VISIBLE);
				outer.favList.setVisibility(View.GONE);
				outer.noFavText.setVisibility(View.GONE);
			} else if (viewId == R.id.search) {
				// Each opening of the search tab starts a fresh result list, dropping earlier
				// results. Later searches clear and refill this same list object.
				outer.searchResults = new ArrayList<ColourObject>();
				final TextView searchText = (TextView) outer.findViewById(R.id.search_txt);
				searchText.setText(IJazeeraActivity.translate("searchTip", outer.appContext));

				outer.searchQuery = (EditText) outer.findViewById(R.id.query);
				outer.searchQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				// A new editor listener is set on every visit and replaces the previous one.
				outer.searchQuery.setOnEditorActionListener(new QueryActionListener(this));

				outer.searchQuery.removeTextChangedListener(queryWatcher);
				outer.searchQuery.addTextChangedListener(queryWatcher);
				outer.searchList = (ListView) outer.findViewById(R.id.search_list);
				final Button searchNow = (Button) outer.findViewById(R.id.search_button);
				searchNow.setText(IJazeeraActivity.translate("textsearch", outer.appContext));
				searchNow.setOnClickListener(new SearchButtonListener(this));
				outer.searchAdapter = new ColourListAdapter(outer,
						R.layout.colour_list_item, outer.searchResults);
				outer.searchList.setAdapter(outer.searchAdapter);
				outer.searchList.setOnItemClickListener(new SearchResultClickListener(this));
				outer.editButton.setTextColor(0xFFACACAC);
				outer.searchButton.setTextColor(0xFF333333);
				outer.favouritesButton.setTextColor(0xFFACACAC);

				outer.searchLayout.setVisibility(View.VISIBLE);
				outer.editListContainer.setVisibility(View.GONE);
				outer.favList.setVisibility(View.GONE);
				outer.noFavText.setVisibility(View.GONE);
				// Clears the selection ColourEditAdapter holds statically, so no edit-row
				// selection survives leaving the edit tab.
				ColourEditAdapter.selectedPosition = null;
			} else if (viewId == R.id.favourites) {
				// Favourites are reloaded from storage every time this tab is chosen. The
				// no-favourites text shows only when the loaded list is empty.
				outer.favouriteColours = IJazeeraActivity.loadFavourites(outer.appContext);
				if (outer.favouriteColours.size() > 0) {
					outer.noFavText.setVisibility(View.GONE);
				} else {
					outer.noFavText.setVisibility(View.VISIBLE);
				}
				outer.favList.setAdapter(outer.favouriteAdapter);
				outer.favList.setOnItemClickListener(new FavouriteClickListener(this));
				// The new adapter wraps the freshly loaded list, the same list
				// FavouriteClickListener indexes by position.
				outer.favouriteAdapter = new ColourListAdapter(
						outer,
						R.layout.colour_list_item, outer.favouriteColours);
				outer.favList.setAdapter(outer.favouriteAdapter);
				outer.editButton.setTextColor(0xFFACACAC);
				outer.searchButton.setTextColor(0xFFACACAC);
				outer.favouritesButton.setTextColor(0xFF333333);

				outer.searchLayout.setVisibility(View.GONE);
				outer.editListContainer.setVisibility(View.GONE);
				outer.favList.setVisibility(View.VISIBLE);
				ColourEditAdapter.selectedPosition = null;
			}
		}

		static final class QueryActionListener implements TextView.OnEditorActionListener {
			final TabSwitcher outer;

			QueryActionListener(TabSwitcher parent) {
				outer = parent;
			}

			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search action and an unspecified action, which comes with a key event,
				// run the search and return true to consume it. Any other action returns false and
				// gets default handling.
				switch (actionId) {
					case EditorInfo.IME_ACTION_UNSPECIFIED:
					case EditorInfo.IME_ACTION_SEARCH:
						String query = v.getText().toString();
						outer.outer.searchResults.clear();
						ArrayList<ColourObject> results = new ArrayList<ColourObject>();
						for (ColourObject colour : outer.outer.allColours) {
							String colourName = colour.name
									.toLowerCase(Locale.ENGLISH);
							// Case-insensitive substring match using English lowercasing, so "RED"
							// finds "Dark Red". An empty query matches every colour, since every
							// string contains the empty string.
							if (colourName.contains(query.toLowerCase(Locale.ENGLISH))) {
								results.add(colour);
							}
						}
						// Results are copied into the existing searchResults object rather than
						// replacing it, because SearchResultClickListener reads clicked rows from
						// that list by position.
						outer.outer.searchResults.addAll(results);
						if (outer.outer.searchResults.size() > 0) {
							outer.outer.searchEmptyText.setVisibility(View.GONE);
						} else {
							outer.outer.searchEmptyText.setVisibility(View.VISIBLE);
						}

						// Each search sets a new adapter over the refilled list, so the view
						// redraws with the new results.
						outer.outer.searchAdapter = new ColourListAdapter(
								outer.outer,
								R.layout.colour_list_item, outer.outer.searchResults);
						outer.outer.searchList.setAdapter(outer.outer.searchAdapter);
						((iJazeeraApp) outer.outer.getApplicationContext()).getAnalytics().logEvent(
								Analytics.EventType.Button,
								"user_searched_for_colour", "");
						return true;
					default:
						return false;
				}
			}
		}

		static final class QueryWatcher implements TextWatcher {
			final TabSwitcher outer;

			QueryWatcher(TabSwitcher parent) {
				outer = parent;
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void afterTextChanged(Editable s) {
			}
		}

		static final class SearchButtonListener implements View.OnClickListener {
			final TabSwitcher outer;

			SearchButtonListener(TabSwitcher parent) {
				outer = parent;
			}

			@Override
			public final void onClick(View v) {
				// Runs the same search as QueryActionListener, started from the on-screen button,
				// and reads the query from searchQuery.
				String query = outer.outer.searchQuery.getText().toString();
				outer.outer.searchResults.clear();
				List<ColourObject> results = new ArrayList<ColourObject>();
				for (ColourObject colour : outer.outer.allColours) {
					String colourName = colour.name
							.toLowerCase(Locale.ENGLISH);
					if (colourName.contains(query.toLowerCase(Locale.ENGLISH))) {
						results.add(colour);
					}
				}
				outer.outer.searchResults.addAll(results);
				if (outer.outer.searchResults.size() > 0) {
					outer.outer.searchEmptyText.setVisibility(View.GONE);
				} else {
					outer.outer.searchEmptyText.setVisibility(View.VISIBLE);
				}

				outer.outer.searchAdapter = new ColourListAdapter(
						outer.outer, R.layout.colour_list_item,
						outer.outer.searchResults);
				outer.outer.searchList.setAdapter(outer.outer.searchAdapter);
				((iJazeeraApp) outer.outer.getApplicationContext())
					.getAnalytics().logEvent(
			            Analytics.EventType.Button,
			            "user_searched_for_colour", "");	
			}
		}

		static final class SearchResultClickListener implements AdapterView.OnItemClickListener {
			final TabSwitcher outer;

			SearchResultClickListener(TabSwitcher parent) {
				outer = parent;
			}

			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Caps the scheme at four. With three colours, a click adds the fourth and shows
				// the schemeComplete dialog; with one or two it shows addedToScheme; with four it
				// only shows the schemeFull toast.
				if (outer.outer.scheme.size() < 4) {
					// The position indexes searchResults, the list the current search adapter
					// wraps.
					outer.outer.scheme.add(outer.outer.searchResults.get(position));
					if (outer.outer.scheme.size() == 4) {
						IJazeeraActivity.showColourDialog(outer.outer.scheme,
								IJazeeraActivity.translate("schemeComplete", outer.outer.appContext), outer.outer, outer.outer.appContext);
					} else {
						IJazeeraActivity.showColourDialog(outer.outer.scheme,
								IJazeeraActivity.translate("addedToScheme", outer.outer.appContext), outer.outer, outer.outer.appContext);
					}
					((iJazeeraApp) outer.outer
							.getApplicationContext()).getAnalytics()
							.logEvent(Analytics.EventType.Scheme,
									"user_added_colour_to_scheme",
									"");
				} else {
					Toast.makeText(outer.outer.appContext,
							IJazeeraActivity.translate("schemeFull", outer.outer.appContext),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		static final class FavouriteClickListener implements AdapterView.OnItemClickListener {
			final TabSwitcher outer;

			FavouriteClickListener(TabSwitcher parent) {
				outer = parent;
			}

			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Applies the same four-colour cap and dialogs as search results, taking the
				// colour from favouriteColours at the clicked position.
				if (outer.outer.scheme.size() < 4) {
					outer.outer.scheme.add(outer.outer.favouriteColours.get(position));
					if (outer.outer.scheme.size() == 4) {
						IJazeeraActivity.showColourDialog(outer.outer.scheme,
								IJazeeraActivity.translate("schemeComplete", outer.outer.appContext), outer.outer, outer.outer.appContext);
					} else {
						IJazeeraActivity.showColourDialog(outer.outer.scheme,
								IJazeeraActivity.translate("addedToScheme", outer.outer.appContext), outer.outer, outer.outer.appContext);
					}
					((iJazeeraApp) outer.outer
							.getApplicationContext()).getAnalytics()
							.logEvent(Analytics.EventType.Scheme,
									"user_added_favorite", "");
				} else {
					Toast.makeText(outer.outer.appContext,
							IJazeeraActivity.translate("schemeFull", outer.outer.appContext),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
