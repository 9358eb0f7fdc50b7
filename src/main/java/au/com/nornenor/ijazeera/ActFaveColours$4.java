package au.com.nornenor.ijazeera;

import android.view.View;

final class ActFaveColours$4 extends Thread {
	final ActFaveColours outer;

	ActFaveColours$4(ActFaveColours parent) {
		super();
		outer = parent;
	}

	@Override
	public final void run() {
		// Shows the progress bar while favourites load.
		outer.progressBar.setVisibility(View.VISIBLE);
	}
}
