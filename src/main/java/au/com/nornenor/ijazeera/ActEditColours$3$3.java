package au.com.nornenor.ijazeera;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ActEditColours$3$3 implements View.OnClickListener {
	final ActEditColours$3 outer;

	ActEditColours$3$3(ActEditColours$3 parent) {
		outer = parent;
	}

	@Override
	public final void onClick(View v) {
		// Same matching as the keyboard action: a case-insensitive substring of the colour name.
		// An empty query lists every colour.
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
		// The empty-results text is shown only when nothing matches.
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
