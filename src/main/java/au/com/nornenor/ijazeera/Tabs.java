/*
 * Builds the app's main screen from a TabHost with five tabs, each starting its own activity from
 * an Intent, and opens on the tab named by iJazeeraApp.defaultTab. onCreate stores this activity
 * in iJazeeraApp.tabs so that the static goBack can reach the host from any tab's activity, which
 * means goBack works only after onCreate has run. The static colourScheme list is where the tabs
 * keep the scheme, and AppHost.freshProcess replaces it between tests.
 */
package au.com.nornenor.ijazeera;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * The app's main screen: one tab for each of the home, favourites, saved schemes, store locator
 * and product screens. The scheme being built is shared by the tabs.
 */
public class Tabs extends TabActivity {
	/**
	 * Static, so it outlives any one tab's activity; the tab screens and the result handlers read
	 * and replace this list rather than pass it around.
	 */
	public static ArrayList<ColourObject> colourScheme = new ArrayList<ColourObject>();

	/** Lies over the tab strip; shown while the disclaimer must be answered. */
	View tabBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the tabs are built, so goBack can use it as soon as any tab's activity is
		// running.
		iJazeeraApp.tabs = this;
		setContentView(R.layout.tabs);
		tabBar = findViewById(R.id.tab_bar);

		// Each tag serves as the tab's key for setCurrentTabByTag and as the translation key for
		// its label.
		addTab("select", ActSelectColour.class);
		addTab("favs", ActFaveColours.class);
		addTab("saved", ActSavedSchemes.class);
		addTab("locator", ActStoreLocator.class);
		addTab("info", ActProductInfo.class);
		// Must follow the addTab calls, because the tag is looked up among the tabs already added.
		getTabHost().setCurrentTabByTag(iJazeeraApp.defaultTab);
	}

	private void addTab(String tag, Class<?> screen) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(IJazeeraActivity.translate(tag, this))
				.setContent(new Intent(this, screen)));
	}

	/**
	 * Back on a tab: shows the home tab, or leaves the app when it is showing.
	 */
	public static void goBack() {
		TabHost host = iJazeeraApp.tabs.getTabHost();
		// The comparison is made on defaultTab, so it must not be null; a null current tag just
		// switches to the default tab.
		if (iJazeeraApp.defaultTab.equals(host.getCurrentTabTag())) {
			iJazeeraApp.tabs.finish();
		} else {
			host.setCurrentTabByTag(iJazeeraApp.defaultTab);
		}
	}
}
