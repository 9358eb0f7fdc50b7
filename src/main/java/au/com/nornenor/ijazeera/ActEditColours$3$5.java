package au.com.nornenor.ijazeera;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class ActEditColours$3$5 implements AdapterView.OnItemClickListener {
	final ActEditColours$3 outer;

	ActEditColours$3$5(ActEditColours$3 parent) {
		outer = parent;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same four-colour cap and dialogs as adding from search, but the colour comes from
		// favouriteColours and a different analytics event is logged.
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
