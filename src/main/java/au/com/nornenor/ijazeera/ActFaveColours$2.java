package au.com.nornenor.ijazeera;

import android.view.View;
import android.widget.AdapterView;

final class ActFaveColours$2 implements AdapterView.OnItemLongClickListener {
	final ActFaveColours outer;

	ActFaveColours$2(ActFaveColours parent) {
		outer = parent;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Deletes from stored favourites first, then from the in-memory list, then rebuilds the
		// adapter over that list.
		ColourObject tbd = outer.favourites.get(position);
		IJazeeraActivity.removeFavourite(tbd, outer.appContext);
		outer.favourites.remove(tbd);
		if (outer.favourites.size() > 0) {
			outer.emptyText.setVisibility(View.GONE);
		} else {
			outer.favourites.clear();
			outer.emptyText.setVisibility(View.VISIBLE);
		}
		ColourListAdapter ab = new ColourListAdapter(
				outer, R.layout.favourites_list_item,
				outer.favourites);
		outer.favList.setAdapter(ab);
		((iJazeeraApp) outer.getApplicationContext())
			.getAnalytics().logEvent(Analytics.EventType.Button,
				"user_deleted_colour_favorite", "");
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}
}
