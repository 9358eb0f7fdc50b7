package au.com.nornenor.ijazeera;

final class ActFaveColours$5 extends Thread {
	final ActFaveColours outer;

	ActFaveColours$5(ActFaveColours parent) {
		super();
		outer = parent;
	}

	@Override
	public final void run() {
        // Loads favourites off the UI thread, then signals the handler with message 0.
        outer.favourites = IJazeeraActivity.loadFavourites(outer.appContext);
        outer.handler.sendEmptyMessage(0);
	}
}
