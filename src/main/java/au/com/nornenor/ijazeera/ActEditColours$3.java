package au.com.nornenor.ijazeera;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tab switcher for the edit, search and favourites buttons. The active tab's text is dark
 * (0xFF333333) and the other two are grey (0xFFACACAC).
 */
final class ActEditColours$3 implements View.OnClickListener {
	final ActEditColours outer;
	/** One watcher for the query field, so visits to the search tab do not stack more. */
	final ActEditColours$3$2 queryWatcher = new ActEditColours$3$2(this);
	ActEditColours$3(ActEditColours parent) {
		outer = parent;
	}
	
	@Override
	public final void onClick(View view) {
		int viewId = view.getId();

		if (viewId == R.id.edit) {
			// Rebuilds the edit list so colours added from search or favourites appear.
			outer.updateAdapter();
			outer.editButton.setTextColor(0xFF333333);
			outer.searchButton.setTextColor(0xFFACACAC);
			outer.favouritesButton.setTextColor(0xFFACACAC);

			outer.searchLayout.setVisibility(View.GONE);
			outer.editListContainer.setVisibility(View.VISIBLE);
			outer.favList.setVisibility(View.GONE);
			outer.noFavText.setVisibility(View.GONE);
		} else if (viewId == R.id.search) {
			// Each visit to the search tab starts with empty results and wires up the query field,
			// search button and result list again.
			outer.searchResults = new ArrayList<ColourObject>();
			final TextView searchText = (TextView) outer.findViewById(R.id.search_txt);
			searchText.setText(IJazeeraActivity.translate("searchTip", outer.appContext));

			outer.searchQuery = (EditText) outer.findViewById(R.id.query);
			outer.searchQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			outer.searchQuery.setOnEditorActionListener(new ActEditColours$3$1(this));

			outer.searchQuery.removeTextChangedListener(queryWatcher);
			outer.searchQuery.addTextChangedListener(queryWatcher);
			outer.searchList = (ListView) outer.findViewById(R.id.search_list);
			final Button searchNow = (Button) outer.findViewById(R.id.search_button);
			searchNow.setText(IJazeeraActivity.translate("textsearch", outer.appContext));
			searchNow.setOnClickListener(new ActEditColours$3$3(this));
			outer.searchAdapter = new ColourListAdapter(outer,
					R.layout.colour_list_item, outer.searchResults);
			outer.searchList.setAdapter(outer.searchAdapter);
			outer.searchList.setOnItemClickListener(new ActEditColours$3$4(this));
			outer.editButton.setTextColor(0xFFACACAC);
			outer.searchButton.setTextColor(0xFF333333);
			outer.favouritesButton.setTextColor(0xFFACACAC);

			outer.searchLayout.setVisibility(View.VISIBLE);
			outer.editListContainer.setVisibility(View.GONE);
			outer.favList.setVisibility(View.GONE);
			outer.noFavText.setVisibility(View.GONE);
			// Any selection in the edit list is cleared when switching to search.
			ColourEditAdapter.selectedPosition = null;
		} else if (viewId == R.id.favourites) {
			// Favourites are reloaded on every visit. An empty list shows the no-favourites text.
			outer.favouriteColours = IJazeeraActivity.loadFavourites(outer.appContext);
			if (outer.favouriteColours.size() > 0) {
				outer.noFavText.setVisibility(View.GONE);
			} else {
				outer.noFavText.setVisibility(View.VISIBLE);
			}
			outer.favList.setAdapter(outer.favouriteAdapter);
			outer.favList.setOnItemClickListener(new ActEditColours$3$5(this));
			// The adapter is built over the freshly loaded list, so a tapped position indexes
			// favouriteColours directly.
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
			// Any selection in the edit list is cleared when switching to favourites.
			ColourEditAdapter.selectedPosition = null;
		}
	}
}
