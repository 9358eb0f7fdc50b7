package au.com.nornenor.ijazeera;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ActFaveColours$3 extends Handler {
	final ActFaveColours outer;

	ActFaveColours$3(ActFaveColours parent) {
		super();
		outer = parent;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Message 0 means the loader thread has filled favourites. Other codes are ignored.
		switch (msg.what) {
			case 0:
				outer.titleText.setText(IJazeeraActivity.translate("favs", outer.appContext));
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
				// The progress bar is hidden only after the list is bound.
				outer.progressBar.setVisibility(View.GONE);
				break;
			default:
		}
	}
}
