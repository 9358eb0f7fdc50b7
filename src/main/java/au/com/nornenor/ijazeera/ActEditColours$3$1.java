package au.com.nornenor.ijazeera;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

final class ActEditColours$3$1 implements TextView.OnEditorActionListener {
	final ActEditColours$3 outer;

	ActEditColours$3$1(ActEditColours$3 parent) {
		outer = parent;
	}

	/**
	 * Runs a search on the keyboard's search action or an unspecified action. Other actions return
	 * false, so the default handling still happens.
	 */
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			case EditorInfo.IME_ACTION_UNSPECIFIED:
			case EditorInfo.IME_ACTION_SEARCH:
				// Matches the query as a substring of each colour name, ignoring case. An empty
				// query matches every colour.
				String query = v.getText().toString();
				// searchResults is refilled in place, so the adapter built below holds the same
				// list object.
				outer.outer.searchResults.clear();
				ArrayList<ColourObject> results = new ArrayList<ColourObject>();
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

				// A new adapter replaces the old one on every search.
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
