package au.com.nornenor.ijazeera;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class ActFaveColours$1 implements AdapterView.OnItemClickListener {
    final ActFaveColours outer;

    ActFaveColours$1(ActFaveColours parent) {
	outer = parent;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
	    int position, long id) {
	// Same four-colour cap as the edit screen, applied to the shared Tabs.colourScheme. When full,
	// a toast is shown and nothing is added.
	if (Tabs.colourScheme.size() < 4) {
	    Tabs.colourScheme.add(outer.favourites.get(position));
	    if (Tabs.colourScheme.size() == 4) {
		IJazeeraActivity.showColourDialog(Tabs.colourScheme,
			IJazeeraActivity.translate("schemeComplete", outer.appContext), outer,
			outer.appContext);
		// Reaching four colours also opens ActViewScheme with request code 0. onActivityResult
		// reads back the scheme it returns.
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
