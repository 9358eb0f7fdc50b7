package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Browsing, searching, showing, favouriting and editing colours, and the four-colour scheme. */
@RunWith(RobolectricTestRunner.class)
public class ColoursTest {
    /**
     * The application context, used for the files directory, favourites storage and translations.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Runs before every test, because the screens under test load the catalogue from it.
        ContentServer.start();
    }

    /** Lets the analytics events these screens logged reach the stand-in before the next test counts its own. */
    @After
    public void sendPendingEvents() throws Exception {
        // sent starts at -1 so that at least one pass runs. The update clause sleeps 500 ms after
        // each count, and the loop ends when two counts in a row match; for counts 3, 5, 5 it
        // stops at the third check.
        for (int sent = -1; sent != ContentServer.events.size(); Thread.sleep(500)) {
            sent = ContentServer.events.size();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void waitUntil(BooleanSupplier done) throws Exception {
        // Polls at most 100 times with 50 ms sleeps, about 5 s in all, and does not fail on
        // timeout; the assertion that follows reports it.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs the work posted by the final step, even when the condition held at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ArrayList<ColourObject> colours(String... codes) {
        ArrayList<ColourObject> result = new ArrayList<ColourObject>();
        // The file is read again for each code, so the result keeps the argument order, a repeated
        // code appears again and an unknown code is dropped; the path resolves against the working
        // directory.
        for (String code : codes) {
            for (ColourObject c : JsonUtils.loadColourObjects(new File("stubs/contentserver/data/colours.json"))) {
                if (c.code.equals(code)) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    static String codes(ArrayList<ColourObject> scheme) {
        String s = "";
        for (ColourObject c : scheme) {
            // An empty list gives the empty string, which the tests compare against for a cleared
            // scheme.
            s += c.code + " ";
        }
        return s.trim();
    }

    static String names(AdapterView<?> view) {
        ArrayList<String> names = new ArrayList<String>();
        // A null adapter gives "[]"; an item that is neither a Category nor a ColourObject throws
        // ClassCastException.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            Object item = view.getAdapter().getItem(i);
            names.add(item instanceof Category ? ((Category) item).name : ((ColourObject) item).name);
        }
        return names.toString();
    }

    static String crumbs(ActColourList list) {
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.browseMenu.getCount(); i++) {
            // Rows are built through the adapter with no view to recycle, so every breadcrumb
            // counts even if the list has not laid it out.
            View row = list.browseMenu.getAdapter().getView(i, null, list.browseMenu);
            texts.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return texts.toString();
    }

    static Intent schemeIntent(String... codes) {
        // No component is set, so callers add the class; the extra's name is the one that result
        // reads back.
        return new Intent().putExtra("colourScheme", ColourObjectParcelable.toParcelables(colours(codes)));
    }

    static ArrayList<ColourObject> result(Activity a) {
        // Reads what the activity passed to setResult; if it set none, this throws.
        return ColourObjectParcelable.toColourObjects(
                shadowOf(a).getResultIntent().getParcelableArrayExtra("colourScheme"));
    }

    static Intent next(Activity a) {
        // Consumes the intent, so each call returns the next start not yet read, or null.
        return shadowOf(a).getNextStartedActivity();
    }

    String dialogText() {
        // Reads the static IJazeeraActivity.dialog, so it shows the last dialog that any screen
        // opened.
        return ((TextView) IJazeeraActivity.dialog.findViewById(R.id.text)).getText().toString();
    }

    String tr(String key) {
        return IJazeeraActivity.translate(key, app);
    }

    static int swatch(View chip, int n) {
        // Depends on the chip keeping its swatches in fields named swatch1 to swatch4.
        return ((ShapeDrawable) ReflectionHelpers.getField(chip, "swatch" + n)).getPaint().getColor();
    }

    /** The home tab's categories button, with the given scheme. */
    ActColourList openList(Tabs tabs, String... scheme) throws Exception {
        // Set before the click, so the list is started with this scheme.
        Tabs.colourScheme = colours(scheme);
        tabs.getCurrentActivity().findViewById(1).performClick();
        final ActColourList list = (ActColourList) AppHost.start(next(tabs));
        // The progress bar going away marks the list's load as finished.
        waitUntil(() -> list.progressBar.getVisibility() == View.GONE);
        return list;
    }

    void chipMenu(ActColourList list, int item) {
        list.colourChip.performClick();
        // Item positions as the tests use them: 0 edit, 1 clear, 2 save, 3 view.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
    }

    @Test
    public void categoriesDownloadMissingCatalogueAndBrowseDownAndBackUp() throws Exception {
        Tabs tabs = (Tabs) AppHost.launch(1500);
        // Deleting the cached files after launch makes the list fetch the catalogue again, which
        // the next assertion checks by mycolours.json reappearing.
        for (String name : new String[] {"colours", "categories", "mycolours"}) {
            new File(app.getFilesDir(), name + ".json").delete();
        }
        ActColourList list = openList(tabs, "4005");
        assertTrue(new File(app.getFilesDir(), "mycolours.json").exists());
        assertEquals("[All]", crumbs(list));
        assertEquals("[Neutrals, Warm, Greens, Blues]", names(list.subMenuView));

        // Sub-menu position 1 is Warm; picking it adds a breadcrumb and lists Warm's colours and
        // subcategories.
        list.subMenuView.performItemClick(null, 1, 0);
        assertEquals("[All, Warm]", crumbs(list));
        assertEquals("[Reds, Yellows]", names(list.subMenuView));
        assertEquals("[Coral Reef, Rose Petal, Ruby Red, Sunset Orange, Golden Wheat]", names(list.colourGridView));
        list.subMenuView.performItemClick(null, 0, 0);
        assertEquals("[All, Warm, Reds]", crumbs(list));
        assertEquals("[Coral Reef, Ruby Red]", names(list.colourGridView));

        // Breadcrumb 0 jumps straight back to All and empties the grid.
        list.browseMenu.performItemClick(null, 0, 0);
        assertEquals("[All]", crumbs(list));
        assertEquals("[Neutrals, Warm, Greens, Blues]", names(list.subMenuView));
        assertEquals("[]", names(list.colourGridView));

        list.subMenuView.performItemClick(null, 3, 0);
        list.subMenuView.performItemClick(null, 1, 0);
        // Back climbs one level at a time: Blues and then its position 1 leave the list two levels
        // below All, and one back returns it to Blues.
        list.onBackPressed();
        assertEquals("[All, Blues]", crumbs(list));
        assertEquals("[Sky Blue, Ocean Blue, Midnight Navy, Lavender, Plum]", names(list.colourGridView));
        list.onBackPressed();
        assertEquals("[All]", crumbs(list));
        // Back at All finishes the list and returns the scheme it was started with, unchanged.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals("4005", codes(result(list)));
    }

    @Test
    public void textSearchListsNamesContainingTheTextAndAddsUpToFour() throws Exception {
        Tabs tabs = (Tabs) AppHost.launch(1500);
        final ActColourList list = openList(tabs);
        // With an empty query the search does nothing: no progress is shown and no adapter is set.
        list.findViewById(R.id.search_button).performClick();
        assertEquals(View.GONE, list.progressBar.getVisibility());
        assertNull(list.colourListView.getAdapter());

        list.queryEdit.setText("ocean");
        list.findViewById(R.id.search_button).performClick();
        waitUntil(() -> list.colourListView.getAdapter() != null);
        assertEquals("[Ocean Blue]", names(list.colourListView));
        // Breadcrumb 0 returns the list to All before the second search.
        list.browseMenu.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        list.queryEdit.setText("BLUE");
        // The editor's search action starts a search just as the button does, and matching ignores
        // case; the search results leave the sub-menu empty.
        list.queryEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.colourListView.getCount() == 2);
        assertEquals("[Sky Blue, Ocean Blue]", names(list.colourListView));
        assertEquals(0, list.subMenuView.getChildCount());

        for (int i = 0; i < 4; i++) {
            // Alternates positions 0 and 1; the first three adds report addedToScheme and the
            // fourth reports schemeComplete.
            list.colourListView.performItemClick(null, i % 2, 0);
            assertEquals(tr(i < 3 ? "addedToScheme" : "schemeComplete"), dialogText());
        }
        // A fifth add is refused with a toast and leaves the scheme at four colours.
        list.colourListView.performItemClick(null, 0, 0);
        assertEquals(tr("schemeFull"), ShadowToast.getTextOfLatestToast());
        list.onBackPressed();
        // Feeds the list's result to the home tab as Android would on return, then checks that the
        // home tab stored the scheme in Tabs.colourScheme.
        shadowOf(tabs.getCurrentActivity()).receiveResult(
                new Intent(tabs.getCurrentActivity(), ActColourList.class), 0, shadowOf(list).getResultIntent());
        assertEquals("4001 4002 4001 4002", codes(Tabs.colourScheme));
    }

    @Test
    public void gridColourShowsFullScreenAndJoinsSchemeOrFavourites() throws Exception {
        ActColourList list = openList((Tabs) AppHost.launch(1500), "1001", "1002", "1003");
        // Warm's grid position 2 is Ruby Red, code 2003.
        list.subMenuView.performItemClick(null, 1, 0);
        list.colourGridView.performItemClick(null, 2, 0);
        ActShowColour show = (ActShowColour) AppHost.start(next(list));
        ViewGroup screen = (ViewGroup) show.findViewById(android.R.id.content);
        ViewGroup main = (ViewGroup) screen.getChildAt(0);
        assertEquals(colours("2003").get(0).getColour(), ((ColorDrawable) main.getBackground()).getColor());
        assertEquals("Ruby Red", ((TextView) show.findViewById(R.id.colour_name)).getText().toString());
        assertEquals("2003", ((TextView) show.findViewById(R.id.colour_code)).getText().toString());

        // The last child of the screen's main view holds the action buttons: child 0 adds to the
        // scheme and child 1 adds a favourite.
        ViewGroup tab = (ViewGroup) main.getChildAt(main.getChildCount() - 1);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The fourth colour completes the scheme, which is reported in a new dialog.
        tab.getChildAt(0).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(tr("schemeComplete"), dialogText());

        tab.getChildAt(1).performClick();
        // Two taps still store 2003 only once.
        tab.getChildAt(1).performClick();
        assertEquals(tr("favadded"), ShadowToast.getTextOfLatestToast());
        assertEquals("2003", codes(IJazeeraActivity.loadFavourites(app)));

        // With the scheme full, adding again shows a toast and closes the screen, which returns
        // the four colours to the list.
        tab.getChildAt(0).performClick();
        assertEquals(tr("schemeFull"), ShadowToast.getTextOfLatestToast());
        assertTrue(show.isFinishing());
        shadowOf(list).receiveResult(new Intent(list, ActShowColour.class), 0, shadowOf(show).getResultIntent());
        assertEquals("1001 1002 1003 2003", codes(list.schemeColours));
    }

    @Test
    public void schemeChipMenuEditsClearsSavesAndContinuesWithTheScheme() throws Exception {
        ActColourList list = openList((Tabs) AppHost.launch(1500), "2001", "4001");
        assertEquals(View.VISIBLE, list.findViewById(R.id.chip_cont).getVisibility());
        assertEquals(colours("4001").get(0).getColour(), swatch(list.colourChip, 2));
        // An empty slot's swatch shows 0xff808080.
        assertEquals(0xff808080, swatch(list.colourChip, 3));

        chipMenu(list, 0);
        Intent edit = next(list);
        assertEquals(ActEditColours.class.getName(), edit.getComponent().getClassName());
        assertEquals("2001 4001", codes(ColourObjectParcelable.toColourObjects(edit.getParcelableArrayExtra("colourScheme"))));
        // The edit screen's result replaces the list's scheme and repaints the first swatch.
        shadowOf(list).receiveResult(edit, 0, schemeIntent("3005"));
        assertEquals("3005", codes(list.schemeColours));
        assertEquals(colours("3005").get(0).getColour(), swatch(list.colourChip, 1));

        chipMenu(list, 2);
        Intent save = next(list);
        assertEquals(ActSaveScheme.class.getName(), save.getComponent().getClassName());
        assertEquals("3005", codes(ColourObjectParcelable.toColourObjects(save.getParcelableArrayExtra("colourScheme"))));
        chipMenu(list, 3);
        Intent view = next(list);
        assertEquals(ActViewScheme.class.getName(), view.getComponent().getClassName());
        assertEquals("3005", codes(ColourObjectParcelable.toColourObjects(view.getParcelableArrayExtra("colourScheme"))));

        chipMenu(list, 1);
        // Clearing empties the scheme and hides the chip container.
        assertEquals("", codes(list.schemeColours));
        assertEquals(View.GONE, list.findViewById(R.id.chip_cont).getVisibility());
    }

    ActEditColours openEdit(String... scheme) throws Exception {
        // Launches first so that static state is fresh, then starts the edit screen directly with
        // the scheme.
        AppHost.launch(1500);
        ActEditColours edit = (ActEditColours) AppHost.start(
                schemeIntent(scheme).setClass(app, ActEditColours.class));
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles so that the screen rebuilds its views before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DragSortListView editList(Activity a) {
        return (DragSortListView) a.findViewById(R.id.edit_list);
    }

    static View row(Activity a, int position, int id) {
        // Uses the list's children, so a position matches a row only while the list shows its
        // first row at the top.
        return editList(a).getChildAt(position).findViewById(id);
    }

    @Test
    public void editColoursReordersDeletesFavouritesAndAddsFromSearchAndFavourites() throws Exception {
        ActEditColours edit = openEdit("1001", "2001", "3001", "4001");
        // With no favourites stored yet, the favourites tab shows the noFav text.
        tap(edit, R.id.favourites);
        assertEquals(View.VISIBLE, edit.noFavText.getVisibility());
        assertEquals(tr("noFav"), edit.noFavText.getText().toString());
        tap(edit, R.id.edit);
        assertEquals("[Snow White, Coral Reef, Mint Leaf, Sky Blue]", names(editList(edit)));

        // moveItem(0, 2) takes out the first colour and puts it at index 2.
        editList(edit).moveItem(0, 2);
        assertEquals("2001 3001 1001 4001", codes(edit.scheme));
        // Idles so the rows are rebuilt for the new order before a row's buttons are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        row(edit, 0, R.id.add_fav).performClick();
        assertEquals("2001", codes(IJazeeraActivity.loadFavourites(app)));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 now holds 3001, which is removed.
        row(edit, 1, R.id.delete).performClick();
        assertEquals("2001 1001 4001", codes(edit.scheme));

        tap(edit, R.id.search);
        // zz matches no name, so the empty text shows.
        edit.searchQuery.setText("zz");
        tap(edit, R.id.search_button);
        assertEquals(View.VISIBLE, edit.searchEmptyText.getVisibility());
        assertEquals(tr("colourSearchEmpty"), edit.searchEmptyText.getText().toString());
        edit.searchQuery.setText("PLUM");
        edit.searchQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, edit.searchEmptyText.getVisibility());
        assertEquals("[Plum]", names(edit.searchList));
        // Adding Plum makes four colours, reported as schemeComplete.
        edit.searchList.performItemClick(null, 0, 0);
        assertEquals(tr("schemeComplete"), dialogText());
        assertEquals("2001 1001 4001 4005", codes(edit.scheme));

        tap(edit, R.id.edit);
        // Deleting 2001 frees a slot; the favourites tab then offers 2001, and picking it appends
        // it at the end.
        row(edit, 0, R.id.delete).performClick();
        tap(edit, R.id.favourites);
        assertEquals(View.GONE, edit.noFavText.getVisibility());
        assertEquals("[Coral Reef]", names(edit.favList));
        edit.favList.performItemClick(null, 0, 0);
        assertEquals("1001 4001 4005 2001", codes(edit.scheme));
        edit.onBackPressed();
        // Back returns the edited scheme.
        assertEquals("1001 4001 4005 2001", codes(result(edit)));
    }

    @Test
    public void droppingARowMovesItToTheDropPosition() throws Exception {
        ActEditColours edit = openEdit("1001", "2001", "3001", "4001");
        // Removes the colour at the first index and inserts it at the second, so 1001 2001 3001
        // 4001 becomes 4001 1001 2001 3001. (0, 3) then restores the order, and (1, 2) swaps the
        // middle two.
        editList(edit).moveItem(3, 0);
        assertEquals("4001 1001 2001 3001", codes(edit.scheme));
        editList(edit).moveItem(0, 3);
        assertEquals("1001 2001 3001 4001", codes(edit.scheme));
        editList(edit).moveItem(1, 2);
        assertEquals("1001 3001 2001 4001", codes(edit.scheme));
    }

    @Test
    public void aQuickDragOverTwoRowsGivesTheDroppedOrder() throws Exception {
        ActEditColours edit = openEdit("1002", "2003", "3002");
        ((DragSortListView.DragListener) ReflectionHelpers.getField(editList(edit), "mDragListener")).drag(0, 2);
        ((DragSortListView.DropListener) ReflectionHelpers.getField(editList(edit), "mDropListener")).drop(0, 2);
        // The drag and drop listeners are called directly with positions two apart, as after a
        // fast drag that skips the row in between; the first colour must end last.
        assertEquals("2003 3002 1002", codes(edit.scheme));
    }

    @Test
    public void favouritesTabAddsToTheSchemeOpensItAtFourAndLongPressRemoves() throws Exception {
        Tabs tabs = (Tabs) AppHost.launch(1500);
        tabs.getTabHost().setCurrentTabByTag("favs");
        final ActFaveColours favs = (ActFaveColours) tabs.getCurrentActivity();
        // The tab loads favourites in the background, and the progress bar going away marks the
        // load as done.
        waitUntil(() -> favs.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, favs.emptyText.getVisibility());
        assertEquals(tr("noFav"), favs.emptyText.getText().toString());

        // Stored directly; the tab is then left and reopened so that it reloads them.
        for (ColourObject c : colours("3003", "1005")) {
            IJazeeraActivity.addFavourite(c, app);
        }
        tabs.getTabHost().setCurrentTabByTag("select");
        tabs.getTabHost().setCurrentTabByTag("favs");
        waitUntil(() -> favs.favList.getCount() == 2);
        assertEquals("[Forest Green, Charcoal]", names(favs.favList));
        assertEquals(View.GONE, favs.emptyText.getVisibility());
        for (int i = 0; i < 4; i++) {
            // No screen starts before the fourth add; the scheme starts empty because launch reset
            // Tabs.colourScheme.
            assertNull(next(favs));
            favs.favList.performItemClick(null, i % 2, 0);
        }
        assertEquals("3003 1005 3003 1005", codes(Tabs.colourScheme));
        // The fourth add opens the scheme view.
        assertEquals(ActViewScheme.class.getName(), next(favs).getComponent().getClassName());

        // Calls the long-press listener directly; it removes position 0, Forest Green, both from
        // the list and from storage.
        favs.favList.getOnItemLongClickListener().onItemLongClick(favs.favList, null, 0, 0);
        assertEquals("[Charcoal]", names(favs.favList));
        assertEquals("1005", codes(IJazeeraActivity.loadFavourites(app)));
    }

    @Test
    public void colourSearchAndColourMatchesAddToTheSchemeTheyAreStartedWith() throws Exception {
        // ActColourSearch is started with three colours, so one more completes the scheme.
        final ActColourSearch search = (ActColourSearch) AppHost.start(
                schemeIntent("1001", "1002", "1003").setClass(app, ActColourSearch.class));
        ((TextView) search.findViewById(R.id.query)).setText("blue");
        search.findViewById(R.id.search_button).performClick();
        waitUntil(() -> search.getListAdapter() != null);
        assertEquals("[Sky Blue, Ocean Blue]", names(search.getListView()));
        // Position 1 is Ocean Blue, 4002; as the fourth colour it shows a toast and opens the
        // scheme view.
        search.getListView().performItemClick(null, 1, 0);
        assertEquals(tr("schemeComplete"), ShadowToast.getTextOfLatestToast());
        assertEquals(ActViewScheme.class.getName(), next(search).getComponent().getClassName());
        search.onBackPressed();
        assertEquals("1001 1002 1003 4002", codes(result(search)));

        // ActColourMatches is started with a colour and no scheme, so its result holds only what
        // is picked here.
        Intent matching = new Intent(app, ActColourMatches.class).putExtra("userRGB", 0xffbeaa8c);
        final ActColourMatches matches = (ActColourMatches) AppHost.start(matching);
        waitUntil(() -> matches.progressBar.getVisibility() == View.GONE);
        assertEquals("[Warm Stone, Desert Sand, Ivory Lace, Golden Wheat, Snow White]", names(matches.getListView()));
        // Checks the bounds of the chip's second swatch as this screen lays them out.
        assertEquals(new Rect(96, 0, 159, 62),
                ((ShapeDrawable) ReflectionHelpers.getField(matches.colourChip, "swatch2")).getBounds());
        matches.getListView().performItemClick(null, 0, 0);
        // Position 0 is Warm Stone, 1004, which becomes swatch 1.
        assertEquals(tr("addedToScheme"), ShadowToast.getTextOfLatestToast());
        assertEquals(colours("1004").get(0).getColour(), swatch(matches.colourChip, 1));
        matches.onBackPressed();
        assertEquals("1004", codes(result(matches)));
    }

    @Test
    public void nameFilterMatchesAnyPartOfTheNameCaseAside() {
        ArrayList<ColourObject> all = colours("1001", "2003", "4002", "4001");
        // Matching is a case-insensitive substring test that keeps input order. bLUe finds 4002
        // and 4001 in the order given, y r matches across the space inside Ruby Red, navy matches
        // none of these four, and the empty string keeps all of them.
        assertEquals("4002 4001", codes(IJazeeraActivity.filterColours("bLUe", all)));
        assertEquals("2003", codes(IJazeeraActivity.filterColours("y r", all)));
        assertEquals("", codes(IJazeeraActivity.filterColours("navy", all)));
        assertEquals(4, IJazeeraActivity.filterColours("", all).size());
    }

    @Test
    public void matchingKeepsTheEightClosestInsideTheHueSaturationValueWindow() throws Exception {
        Intent grey = new Intent(app, ActColourMatches.class).putExtra("userRGB", 0xff646464);
        final ActColourMatches matches = (ActColourMatches) AppHost.start(grey);
        waitUntil(() -> matches.progressBar.getVisibility() == View.GONE);
        // Grey 100 has value 39.2: greys 62 and 176 are inside the window, 61 and 177 outside; hue 32.5 is inside, 36 outside.
        ActColourMatches.allColourRgb = new int[] {0xff3d3d3d, 0xff3e3e3e, 0xffb0b0b0, 0xffb1b1b1,
            0xff64594c, 0xff645846};
        // Results are indexes into allColourRgb; of the six colours, only indexes 1, 2 and 4 fall
        // inside the window.
        assertArrayEquals(new int[] {1, 2, 4}, matches.findMatchingColours());
        ActColourMatches.allColourRgb = new int[] {0xffb1b1b1};
        // When no colour is inside the window, the result is null rather than an empty array.
        assertNull(matches.findMatchingColours());
        ActColourMatches.allColourRgb = new int[10];
        // Ten greys step down 3 per channel until index 9 equals the input itself, and all of them
        // lie inside the window. The result keeps the eight nearest, nearest first, and drops
        // indexes 0 and 1.
        for (int i = 0; i < 10; i++) {
            ActColourMatches.allColourRgb[i] = 0xff646464 + 0x030303 * (9 - i);
        }
        assertArrayEquals(new int[] {9, 8, 7, 6, 5, 4, 3, 2}, matches.findMatchingColours());
        // Resets the static catalogue field, which outlives this activity.
        ActColourMatches.allColours = null;
    }

    @Test
    public void aRecycledEditRowDeletesAndFavouritesTheColourItNowShows() throws Exception {
        ActEditColours edit = openEdit("1001", "2001", "3001");
        // The view built for position 0 is passed back as the recycled view for position 2, so its
        // buttons must act on 3001, not on 1001.
        View recycled = ActEditColours.editAdapter.getView(2,
                ActEditColours.editAdapter.getView(0, null, editList(edit)), editList(edit));
        recycled.findViewById(R.id.add_fav).performClick();
        assertEquals("3001", codes(IJazeeraActivity.loadFavourites(app)));
        recycled.findViewById(R.id.delete).performClick();
        assertEquals("1001 2001", codes(edit.scheme));
    }

    @Test
    public void matchingARedNearHueZeroFindsRedsAcrossIt() throws Exception {
        // 0xfff0606c has a hue near 355, so this checks matching close to where hue wraps from 360
        // back to 0.
        Intent red = new Intent(app, ActColourMatches.class).putExtra("userRGB", 0xfff0606c);
        final ActColourMatches matches = (ActColourMatches) AppHost.start(red);
        waitUntil(() -> matches.progressBar.getVisibility() == View.GONE);
        assertEquals("[Coral Reef, Rose Petal, Sunset Orange]", names(matches.getListView()));
    }
}
