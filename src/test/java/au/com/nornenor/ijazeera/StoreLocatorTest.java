/*
 * Drives the locator tab end to end under Robolectric. The app is launched through AppHost with
 * the ContentServer running, the "locator" tab is selected, and each test acts on its
 * ActStoreLocator. Searches and "find nearest" run while progressView is visible; next() waits for
 * that view to go, then starts whatever screen the locator opened, so the helpers return a list, a
 * store view or null. Location fixes are planted as the network provider's last known location.
 * The region tables are static on ActStoreLocator, so restore() clears them and the default locale
 * after every test.
 */
package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import contentserver.ContentServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The locator tab: text search, nearest store, the store view, a region's stores, rating. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by arabic(), so the helpers always act on the locator currently under test.
     */
    private ActStoreLocator locator;

    @Before
    public void openLocator() throws Exception {
        ContentServer.start();
        Tabs tabs = (Tabs) AppHost.launch(1500);
        tabs.getTabHost().setCurrentTabByTag("locator");
        locator = (ActStoreLocator) tabs.getCurrentActivity();
        // Toasts raised during launch would otherwise be seen by the tests' toast checks.
        ShadowToast.reset();
    }

    @After
    public void restore() {
        // Tests that switch to Arabic change the JVM-wide default locale, which outlives the test
        // unless it is put back.
        Locale.setDefault(Locale.ENGLISH);
        // regions and regionNames are static, so without clearing them one test's loaded regions
        // would carry into the next.
        ActStoreLocator.regions = null;
        ActStoreLocator.regionNames = null;
    }

    /** Waits for the locator's search, then starts the screen it opened, if any. */
    private Activity next() throws Exception {
        // Polls at most 100 times at 50 ms, about five seconds in all. Each round idles the main
        // looper so the search can post its result and hide the progress view.
        for (int i = 0; i < 100 && locator.progressView.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when nothing was started, as when no store matched or the search never ran.
        Intent intent = shadowOf(locator).getNextStartedActivity();
        return intent == null ? null : AppHost.start(intent);
    }

    /** Types the text and presses the arrow button; the list it opened, or null. */
    private ListActivity search(String text) throws Exception {
        locator.searchField.setText(text);
        ((ViewGroup) locator.searchField.getParent()).getChildAt(1).performClick();
        return (ListActivity) next();
    }

    /** The rows listed, "name/region;" each, or null for no list. */
    private static String rows(ListActivity list) {
        if (list == null) {
            return null;
        }
        String s = "";
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            // Each row is built through the adapter's getView, so the texts are the ones the list
            // would show.
            View row = list.getListAdapter().getView(i, null, list.getListView());
            s += ((TextView) row.findViewById(R.id.name)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.region)).getText() + ";";
        }
        return s;
    }

    private static View find(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws IndexOutOfBoundsException when no view shows the text, so the test fails at the
        // lookup.
        return found.get(0);
    }

    /** Presses "find nearest" with a network fix of the given age (no fix when lat is NaN). */
    private Activity nearest(double lat, double lng, long age) throws Exception {
        Location fix = null;
        if (!Double.isNaN(lat)) {
            fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            // The fix's time is set age milliseconds in the past; a large age is how a test makes
            // a stale fix.
            fix.setTime(System.currentTimeMillis() - age);
        }
        // Passing null clears any fix a previous call left behind, so a NaN latitude really means
        // no known location.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        locator.findViewById(7).performClick();
        return next();
    }

    /** Opens the list's first store; the store view's texts are its name and address lines. */
    private ActViewStore openFirst(ListActivity list) throws Exception {
        shadowOf(list.getListView()).performItemClick(0);
        return (ActViewStore) AppHost.start(shadowOf(list).getNextStartedActivity());
    }

    /** The store view's parts: 0 name, 1 address and region, 2 buttons, 3 map. */
    private static View part(ActViewStore store, int child) {
        return ((ViewGroup) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(child);
    }

    private static String text(ActViewStore store, int child) {
        return ((TextView) part(store, child)).getText().toString();
    }

    @Test
    public void searchKeyListsMatchingStoresAndTheTextStays() throws Exception {
        locator.searchField.setText("Sydney City");
        // The keyboard's search action starts the same search as the arrow button.
        locator.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListActivity list = (ListActivity) next();
        assertEquals("Harbour Paints/Sydney City;Bondi Colour Centre/Sydney City;", rows(list));
        // A fresh locator instance still shows the last search text, so the text is kept beyond
        // the activity that took it.
        ActStoreLocator again = (ActStoreLocator) AppHost.start(new Intent(context, ActStoreLocator.class));
        assertEquals("Sydney City", again.searchField.getText().toString());
    }

    @Test
    public void searchMatchesPostcodeSuburbStreetOrTheWholeRegionName() throws Exception {
        // Matching ignores case and accepts part of a postcode, suburb or street.
        assertEquals("Parramatta Paint Depot/Western Sydney;", rows(search("2150")));
        assertEquals("Bondi Colour Centre/Sydney City;", rows(search("bond")));
        assertEquals("Melbourne Paint House/Melbourne;", rows(search("COLLINS")));
        assertEquals("Parramatta Paint Depot/Western Sydney;", rows(search("western sydney")));
        // Both Sydney City stores contain "Sydney" in their region, yet only Harbour Paints is
        // listed: its address matches in part, while a region must be named whole.
        assertEquals("Harbour Paints/Sydney City;", rows(search("Sydney")));
        assertNull(search("Perth"));
        assertEquals("No stores found", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Blank text starts no search: the progress view stays gone and no toast appears.
        assertNull(search("  "));
        assertEquals(View.GONE, locator.progressView.getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void nearestStoreOpensInTheStoreView() throws Exception {
        ActViewStore store = (ActViewStore) nearest(-33.89, 151.27, 60000);
        assertEquals("Bondi Colour Centre", text(store, 0));
    }

    @Test
    public void nearestStoreMustBeWithin50kmOfARecentFix() throws Exception {
        // The first fix has a store near enough. The loop then tries a fix too far away, a
        // 16-minute-old fix and no fix at all, and each must end in "No stores found".
        assertEquals("Geelong Colours", ((ActViewStore) nearest(-38.55, 144.3617, 0)).name);
        for (double[] fix : new double[][] {{-38.65, 144.3617, 0}, {-33.89, 151.27, 16 * 60000}, {Double.NaN, 0, 0}}) {
            assertNull(nearest(fix[0], fix[1], (long) fix[2]));
            assertEquals("No stores found", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    @Test
    public void aFixThatArrivesWhileTheButtonWaitsFindsTheStore() throws Exception {
        final Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-33.8915);
        fix.setLongitude(151.2767);
        fix.setTime(System.currentTimeMillis());
        // The fix arrives 300 ms after the button is pressed with no last known location. The
        // button therefore has to wait for a live update rather than fail at once.
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            }
        }.start();
        assertEquals("Bondi Colour Centre", ((ActViewStore) nearest(Double.NaN, 0, 0)).name);
    }

    /** Presses the nearest store's region button and hands its result back; the list it opened. */
    private ListActivity nearestStoresRegion() throws Exception {
        ActViewStore store = (ActViewStore) nearest(-33.89, 151.27, 60000);
        find(store, "Stores in this region").performClick();
        // Hands the store view's result to the locator as if it had started that view for a
        // result. The looper is idled so that the search this result triggers begins before next()
        // waits on it.
        shadowOf(locator).receiveResult(new Intent(locator, ActViewStore.class), shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return (ListActivity) next();
    }

    @Test
    public void regionButtonOfTheNearestStoreListsThatRegionsStores() throws Exception {
        assertEquals("Harbour Paints/Sydney City;Bondi Colour Centre/Sydney City;", rows(nearestStoresRegion()));
    }

    @Test
    public void storeViewShowsTheStoreAndListsItsRegion() throws Exception {
        ActStoreList list = (ActStoreList) search("Street");
        // "Street" matches several stores, and Harbour Paints comes first.
        assertTrue(rows(list).startsWith("Harbour Paints/Sydney City;Parramatta"));
        ActViewStore store = openFirst(list);
        assertEquals("Harbour Paints", text(store, 0));
        // The address and the region name are joined by a newline.
        assertEquals("12 George Street, Sydney 2000\nSydney City", text(store, 1));
        Object centre = ReflectionHelpers.getField(part(store, 3), "centre");
        // The map's centre latitude is in microdegrees, -33.8688 times a million, checked to
        // within one.
        assertEquals(-33868800, (int) ReflectionHelpers.getField(centre, "lat"), 1);
        assertEquals(1, ((MapView) part(store, 3)).getOverlays().size());
        find(store, "Stores in this region").performClick();
        // The region button finishes the store view; its result is then delivered by hand to the
        // list that opened it.
        assertTrue(store.isFinishing());
        shadowOf(list).receiveResult(new Intent(list, ActViewStore.class), shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        // The same list is refilled with the store's region, and a toast says so.
        assertEquals("Harbour Paints/Sydney City;Bondi Colour Centre/Sydney City;", rows(list));
        assertEquals("Showing stores in the selected region", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAndStoreViewWorkBeforeTheRegionsFileArrives() throws Exception {
        ActStoreLocator.regions = null;
        ActStoreLocator.regionNames = null;
        // IJazeeraActivity keeps its own static regionNames, and the regions file is deleted too.
        // Together this leaves no region data in memory or on disk.
        ReflectionHelpers.setStaticField(IJazeeraActivity.class, "regionNames", null);
        new File(context.getFilesDir(), "storeregions.json").delete();
        ActStoreList list = (ActStoreList) search("2000");
        assertEquals(1, list.getListAdapter().getCount());
        // With no region known, the second line after the newline is empty instead of failing.
        assertEquals("12 George Street, Sydney 2000\n", text(openFirst(list), 1));
    }

    @Test
    public void aStoreWithoutARegionIsSkippedBySearchAndRegionListing() throws Exception {
        File stores = new File(context.getFilesDir(), "stores.json");
        String newtown = "[{\"n\": \"Newtown Paints\", \"loc\": [-33.8978, 151.1794], "
                + "\"addr\": {\"zip\": \"2042\", \"sub\": \"Newtown\", \"st\": \"3 King Street\"}},";
        // Inserts the regionless store as the first element of stores.json by replacing the
        // opening bracket.
        Files.write(stores.toPath(), new String(Files.readAllBytes(stores.toPath()), "UTF-8").replaceFirst("\\[", newtown).getBytes("UTF-8"));
        assertEquals("Harbour Paints/Sydney City;", rows(search("2000")));
        // The region listing still shows only the two Sydney City stores, even with a store that
        // has no region in the file.
        assertEquals("Harbour Paints/Sydney City;Bondi Colour Centre/Sydney City;", rows(nearestStoresRegion()));
    }

    @Test
    public void rateThisStoreLoadsTheRatingFormAndClosesOnError() throws Exception {
        ActViewStore store = openFirst(search("2000"));
        find(store, "Rate this store").performClick();
        ActRateStore rate = (ActRateStore) AppHost.start(shadowOf(store).getNextStartedActivity());
        WebView web = (WebView) rate.findViewById(R.id.webControl);
        String url = shadowOf(web).getLastLoadedUrl();
        // The store's name and address are percent-encoded in the query, spaces as %20 and the
        // comma as %2C.
        assertEquals("http://content.example/app/?c=3&l=en&n=Harbour%20Paints&a=12%20George%20Street%2C%20Sydney%202000", url);
        assertTrue(new String(new URL(url).openStream().readAllBytes(), "UTF-8").contains("12 George Street, Sydney 2000"));
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; any load error shows the offline toast and closes
        // the form.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals("The internet connection is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isFinishing());
    }

    /** The device in Arabic, the locator opened anew. */
    private void arabic() throws Exception {
        Locale.setDefault(new Locale("ar"));
        // The locator is started again so it reads the new default locale.
        locator = (ActStoreLocator) AppHost.start(new Intent(context, ActStoreLocator.class));
    }

    @Test
    public void arabicDeviceShowsAndSearchesTheArabicBlocks() throws Exception {
        arabic();
        ListActivity list = search("بوندي");
        // The name and address come from the store's Arabic block, while the region name stays in
        // English.
        assertEquals("مركز ألوان بوندي/Sydney City;", rows(list));
        assertEquals("5 شارع كامبل, بوندي 2026\nSydney City", text(openFirst(list), 1));
    }

    @Test
    public void arabicSearchUsesTheArabicBlockAndTheTopLevelPostcode() throws Exception {
        arabic();
        // With Arabic active, the English name is no longer searched. The top-level postcode and
        // the English region name still match.
        assertNull(search("Bondi"));
        assertEquals("مركز ألوان بوندي/Sydney City;", rows(search("2026")));
        assertEquals("دهانات الميناء/Sydney City;مركز ألوان بوندي/Sydney City;", rows(search("sydney city")));
    }
}
