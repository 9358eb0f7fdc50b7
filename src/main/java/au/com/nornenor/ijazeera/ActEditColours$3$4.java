package au.com.nornenor.ijazeera;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class ActEditColours$3$4 implements AdapterView.OnItemClickListener {
	final ActEditColours$3 outer;

	ActEditColours$3$4(ActEditColours$3 parent) {
		outer = parent;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A scheme holds at most four colours. When it is already full, a toast is shown and
		// nothing is added. The same colour may be added more than once.
		if (outer.outer.scheme.size() < 4) {
			outer.outer.scheme.add(outer.outer.searchResults.get(position));
			// The fourth addition shows the scheme-complete dialog; earlier additions show the
			// added-to-scheme dialog.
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
