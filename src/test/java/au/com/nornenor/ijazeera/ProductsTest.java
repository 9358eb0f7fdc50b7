/*
 * Robolectric tests of the products tab. A full launch against the ContentServer downloads the
 * product tree and thumbnails, the info tab shows section tiles in a grid, tapping a section
 * fetches and lists its products, and a breadcrumb menu returns to the grid. openProducts stores
 * the products screen in info, which the other helpers read. settle gives background downloads
 * about a second to post their results. inANewProcess rebuilds the details screen from its saved
 * state alone, after AppHost.freshProcess, to check restoration.
 */
package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The products tab: section tiles, product lists, product details and the page viewer. */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {
    /**
     * Set by openProducts; every other helper assumes it has been called.
     */
    private ActProductInfo info;

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    private void openProducts() throws Exception {
        Tabs tabs = (Tabs) AppHost.launch(1500);
        tabs.getTabHost().setCurrentTabByTag("info");
        info = (ActProductInfo) tabs.getCurrentActivity();
        settle();
    }

    private static void settle() throws Exception {
        // 20 passes of 50 ms, about a second, for downloads to finish and post to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(AdapterView<?> view, int position, int id) {
        // Builds a fresh row view for the position, without a recycled view, and reads the text of
        // the view with the given id.
        return ((TextView) view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
    }

    private ProductCategoryHolder tile(int position) {
        // The tile's view holder is kept as the tile view's tag.
        return (ProductCategoryHolder) info.grid.getAdapter().getView(position, null, info.grid).getTag();
    }

    private Bitmap tileIcon(int position) {
        return ((BitmapDrawable) tile(position).icon.getDrawable()).getBitmap();
    }

    private void openSection(int position) throws Exception {
        info.grid.performItemClick(null, position, 0);
        settle();
    }

    private ActProductDetails openProduct(int position) throws Exception {
        info.list.performItemClick(null, position, 0);
        // Tapping a product starts the details screen, which is then built from that intent.
        return (ActProductDetails) AppHost.start(shadowOf(info).getNextStartedActivity());
    }

    private static ActProductDetails inANewProcess(ActProductDetails details) {
        Bundle state = new Bundle();
        // Only the saved bundle carries over, since the new activity is built without the intent
        // that first opened it.
        details.onSaveInstanceState(state);
        AppHost.freshProcess();
        return Robolectric.buildActivity(ActProductDetails.class).setup(state).get();
    }

    private static String shown(ActProductDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void productsTabShowsSectionTilesWithTheirThumbnails() throws Exception {
        openProducts();
        assertEquals(View.VISIBLE, info.grid.getVisibility());
        // Three sections, and a breadcrumb holding only "All".
        assertEquals(3, info.grid.getAdapter().getCount());
        assertEquals("Interior", tile(0).label.getText().toString());
        File thumb = new File(info.getFilesDir(), "prod/interior.png");
        // The tile's bitmap must match the thumbnail downloaded into the files directory.
        assertTrue(tileIcon(0).sameAs(BitmapFactory.decodeFile(thumb.getPath())));
        assertEquals(1, info.mainMenu.getAdapter().getCount());
        assertEquals("All", text(info.mainMenu, 0, R.id.text));
    }

    @Test
    public void sectionWithoutThumbnailShowsTheGenericTile() throws Exception {
        openProducts();
        // Section 2 has no thumbnail and falls back to the bundled generic drawable.
        assertTrue(tileIcon(2).sameAs(BitmapFactory.decodeResource(info.getResources(), R.drawable.product_cat_gen)));
    }

    @Test
    public void sectionListsItsAndItsChildrensProductsAndTheBreadcrumbGoesBack() throws Exception {
        openProducts();
        openSection(0);
        assertEquals(View.GONE, info.grid.getVisibility());
        // The section lists three products, its own and its child category's. That is why the
        // child's page prodCat101 is downloaded as well.
        assertEquals(3, info.list.getAdapter().getCount());
        assertEquals("Silk Emulsion", text(info.list, 0, R.id.name));
        assertEquals("Plaster Sealer", text(info.list, 2, R.id.name));
        assertTrue(new File(info.getFilesDir(), "products/prodCat101.json").exists());
        // Opening a section appends its name to the breadcrumb.
        assertEquals("Interior", text(info.mainMenu, 1, R.id.text));

        // Tapping "All" returns to the grid and cuts the breadcrumb back to one entry.
        info.mainMenu.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, info.grid.getVisibility());
        assertEquals(View.GONE, info.list.getVisibility());
        assertEquals(1, info.mainMenu.getAdapter().getCount());
    }

    @Test
    public void cachedProductFileIsReadWithoutFetching() throws Exception {
        openProducts();
        // A page written in advance for section 2's category. A list of just this one product
        // shows it was read from the cache and not fetched.
        ResourceLoader.writeFile("[{\"t_id\": \"300\", \"n\": \"Teak Oil\", \"pn\": \"WD-510\"}]",
                "products/", "prodCat300.json", true, info);
        openSection(2);
        assertEquals(1, info.list.getAdapter().getCount());
        assertEquals("Teak Oil", text(info.list, 0, R.id.name));
    }

    @Test
    public void productDetailsShowTheProductAndItsWebsiteAndSurviveANewProcess() throws Exception {
        openProducts();
        openSection(0);
        ActProductDetails details = openProduct(0);
        assertEquals("Silk Emulsion", shown(details, R.id.name));
        assertEquals("IN-100", shown(details, R.id.number));
        assertEquals("A smooth washable finish for walls and ceilings.", shown(details, R.id.description));
        // The pdf button opens the product's web page through an ACTION_VIEW intent.
        details.findViewById(R.id.pdf).performClick();
        Intent web = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://content.example/app/product/silk.html", web.getDataString());

        assertEquals("Silk Emulsion", shown(inANewProcess(details), R.id.name));
    }

    @Test
    public void restoredDetailsOfAProductNoLongerListedStayEmptyAndSaveAgain() throws Exception {
        openProducts();
        openSection(0);
        ActProductDetails details = openProduct(0);
        // Replaces the cached page with one that no longer lists the shown product. Restoring
        // twice checks that an empty screen also saves and restores.
        ResourceLoader.writeFile("[{\"t_id\": \"100\", \"n\": \"Matt Emulsion\", \"pn\": \"IN-110\"}]",
                "products/", "prodCat100.json", true, info);
        details = inANewProcess(inANewProcess(details));
        assertEquals("", shown(details, R.id.name));
    }

    @Test
    public void aChangeToTheProductsOnTheServerEmptiesTheCachedPagesAtTheNextLaunch() throws Exception {
        openProducts();
        openSection(0);
        File data = new File("stubs/contentserver/data/products.json");
        // The server's data file is shared on disk, so its bytes and modification time are saved
        // and put back in finally.
        byte[] old = Files.readAllBytes(data.toPath());
        long stamp = data.lastModified(), since = 0;
        // since is one second past the newest data file, in whole seconds, and products.json is
        // then pushed one second beyond it.
        for (File file : data.getParentFile().listFiles()) {
            since = Math.max(since, file.lastModified() / 1000 + 1);
        }
        try {
            Files.write(data.toPath(), new String(old, "UTF-8").replace("A smooth", "A new smooth").getBytes("UTF-8"));
            data.setLastModified((since + 1) * 1000);
            ResourceLoader.writeFile(Long.toString(since), "", "update.json", true, info);
            openProducts();
            // A change to the products on the server empties the cached product pages at the next
            // launch, and the next section opened shows the new text.
            assertEquals(0, new File(info.getFilesDir(), "products").list().length);
            openSection(0);
            assertEquals("A new smooth washable finish for walls and ceilings.", shown(openProduct(0), R.id.description));
        } finally {
            Files.write(data.toPath(), old);
            data.setLastModified(stamp);
        }
    }

    @Test
    public void namesAreTranslatedWhereTheDataHasATranslationAndChildProductsRestore() throws Exception {
        openProducts();
        openSection(1);
        // Section 1's names come from the data's translations.
        assertEquals("Weather Shield Pro", text(info.list, 0, R.id.name));
        assertEquals("Roof Guard", text(info.list, 1, R.id.name));
        ActProductDetails details = openProduct(0);
        assertEquals("Weather Shield Pro", shown(details, R.id.name));
        assertEquals("Keeps outside walls dry in sun and rain.", shown(details, R.id.description));
        // A product without a web page hides the pdf button.
        assertEquals(View.GONE, details.findViewById(R.id.pdf).getVisibility());

        details = openProduct(1);
        // A child product must also restore by name after two rebuilds.
        details = inANewProcess(inANewProcess(details));
        assertEquals("Roof Guard", shown(details, R.id.name));
    }

    @Test
    public void pageViewerIsDeclaredAndShowsTheCallersPage() throws Exception {
        ComponentName viewer = new ComponentName(RuntimeEnvironment.getApplication(), ActViewPDF.class);
        // getActivityInfo throws NameNotFoundException unless the manifest declares the viewer.
        RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(viewer, 0);
        // The viewer reads its page from this static field, which is set before it starts.
        ActViewPDF.url = "http://content.example/app/product/silk.html";
        ActViewPDF pdf = (ActViewPDF) AppHost.start(new Intent().setComponent(viewer));
        // The WebView is the first child of the content frame, and it loads the given page.
        WebView page = (WebView) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ActViewPDF.url, shadowOf(page).getLastLoadedUrl());
    }
}
