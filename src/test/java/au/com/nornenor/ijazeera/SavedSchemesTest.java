/*
 * Robolectric tests of saving a colour scheme and of the saved tab. Schemes are saved through the
 * save dialog, opened either directly or from the scheme viewer that ViewSchemeTest drives, and
 * each is written to schemes/<name>.json. The tab is then launched to list, select, open, share
 * and delete them. Activities the tabs start are read from the Tabs activity. Sharing is checked
 * by decoding the JPEG offered through a content URI and comparing pixel colours within a
 * tolerance.
 */
package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Saving a scheme from its dialog, and the saved tab's list, open, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class SavedSchemesTest {
    /**
     * Schemes are stored as JSON files named after the scheme in this folder.
     */
    final Context app = RuntimeEnvironment.getApplication();
    final File dir = new File(app.getFilesDir(), "schemes");
    /**
     * tabs and saved are set by launchTab and read by the helpers that follow.
     */
    Tabs tabs;
    ActSavedSchemes saved;

    /** The save dialog as the viewer's save button opens it on the lounge photo, or as ActColourList opens it */
    ActSaveScheme dialog(boolean photo) throws Exception {
        Intent i = new Intent(app, ActSaveScheme.class);
        // The plain dialog receives just Red and Blue.
        i.putExtra("colourScheme", ColourObjectParcelable.toParcelables(ViewSchemeTest.colours("Red", "Blue")));
        if (photo) {
            // The photo path opens the viewer on the lounge photo, clicks save, and uses the
            // intent the viewer started.
            ViewSchemeTest v = new ViewSchemeTest();
            i = v.intent();
            i.putExtra("categorySelected", "lounge");
            i.putExtra("imageSelected", "bundled_photos/lounge/01_thumb.jpg");
            i.putExtra("defaultStr", "preview");
            v.open(i);
            v.s.findViewById(R.id.save).performClick();
            i = v.shadow().getNextStartedActivity();
        }
        return (ActSaveScheme) AppHost.start(i);
    }

    void save(boolean photo, String name) throws Exception {
        ActSaveScheme d = dialog(photo);
        // Replaces the default name before saving.
        d.nameField.setText(name);
        d.findViewById(R.id.savebutton).performClick();
    }

    /** Saves Red and Blue on a photo with no area list, as the viewer's save sends them when it has no areas */
    void saveOnPhoto(String image, String name) throws Exception {
        Intent i = new Intent(app, ActSaveScheme.class);
        i.putExtra("colourScheme", ColourObjectParcelable.toParcelables(ViewSchemeTest.colours("Red", "Blue")));
        i.putExtra("categorySelected", "lounge");
        i.putExtra("imageSelected", image);
        ActSaveScheme d = (ActSaveScheme) AppHost.start(i);
        d.nameField.setText(name);
        d.findViewById(R.id.savebutton).performClick();
    }

    SavedScheme file(String name) {
        return JsonUtils.loadSavedScheme(new File(dir, name + ".json"));
    }

    static void settle() throws Exception {
        // 10 passes of 50 ms for list loading and similar work to post to the main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void openTab() throws Exception {
        ContentServer.start();
        // launchTab on its own does not start the server; the native graphics tests call it
        // directly.
        launchTab();
    }

    void launchTab() throws Exception {
        tabs = (Tabs) AppHost.launch(1500);
        tabs.getTabHost().setCurrentTabByTag("saved");
        saved = (ActSavedSchemes) tabs.getCurrentActivity();
        settle();
    }

    View row(int position) {
        return saved.listView.getAdapter().getView(position, null, saved.listView);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void select(String name) throws Exception {
        int position = 0;
        // Linear search by name. A name that is not in the list runs past the end and the get call
        // throws.
        while (!saved.schemes.get(position).getName().equals(name)) {
            position++;
        }
        saved.listView.performItemClick(null, position, 0);
        settle();
    }

    Intent started() {
        // Activities started from a tab screen are recorded on the Tabs activity, so the test
        // reads them there.
        return shadowOf((Activity) tabs).getNextStartedActivity();
    }

    /** Opens a scheme in the viewer that v drives; returns the request that started it */
    ShadowActivity.IntentForResult open(String name, ViewSchemeTest v) throws Exception {
        select(name);
        saved.openButton.performClick();
        // Open starts the viewer for a result, and the request code is kept so the result can be
        // handed back later.
        ShadowActivity.IntentForResult open = shadowOf((Activity) tabs).getNextStartedActivityForResult();
        v.open(open.intent);
        return open;
    }

    /** Shares a scheme; returns the image it offers, after checking the chooser and the uri. */
    Bitmap share(String name) throws Exception {
        select(name);
        saved.shareButton.performClick();
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - " + name));
        // The picture stays private; the receiving app reads it through the granted content uri
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("image/jpeg", app.getContentResolver().getType(uri));
        // Reads the shared picture back through the content resolver, the same way a receiving app
        // would.
        return BitmapFactory.decodeStream(app.getContentResolver().openInputStream(uri));
    }

    static String names(ArrayList<ColourObject> colours) {
        StringBuilder b = new StringBuilder();
        for (ColourObject c : colours) {
            // Joins the names with single spaces, with no leading space before the first.
            b.append(b.length() == 0 ? "" : " ").append(c.name);
        }
        return b.toString();
    }

    /** Checks a pixel's colour to within the JPEG's error */
    static void near(int rgb, Bitmap b, int x, int y) {
        // Compares the blue, green and red bytes one at a time, at shifts 0, 8 and 16, each within
        // 12. For example, a red byte of 0xC8 (200) accepts anything from 188 to 212.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((rgb >> shift) & 0xFF, (b.getPixel(x, y) >> shift) & 0xFF, 12);
        }
    }

    @Test
    public void saveDialogFromTheViewerSavesColoursWeightsAndPhoto() throws Exception {
        ActSaveScheme d = dialog(true);
        // The dialog offers "My scheme" as the default name.
        assertEquals("My scheme", d.nameField.getText().toString());
        d.findViewById(R.id.savebutton).performClick();
        assertTrue(d.isFinishing());
        SavedScheme s = file("My scheme");
        // The viewer sends four colours and their weights, not only the Red and Blue it was given.
        assertEquals("Red Blue Green Yellow", names(s.getColours()));
        assertEquals(4, s.getPercentages().length);
        assertTrue(s.hasImg);
        assertEquals("lounge", s.folder);
        assertEquals("bundled_photos/lounge/01_thumb.jpg", s.file);
        // The saved areas keep their names and colours, and the fourth area is the door, painted
        // yellow.
        assertEquals("Door", s.areas.get(3).getName());
        assertEquals("Yellow", s.areas.get(3).getColourName());
    }

    @Test
    public void doneKeySavesColoursAloneEmptyNameSavesNothingAndBackCancels() throws Exception {
        ActSaveScheme d = dialog(false);
        d.nameField.setText("Two");
        // The Done key saves just like the save button. Without a photo, hasImg is false and
        // folder stays null.
        d.nameField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(d.isFinishing());
        SavedScheme s = file("Two");
        assertEquals("Red Blue", names(s.getColours()));
        assertFalse(s.hasImg);
        assertNull(s.folder);

        // With an empty name, both the button and the Done key show the hint and keep the dialog
        // open.
        for (boolean key : new boolean[] {false, true}) {
            d = dialog(false);
            d.nameField.setText("");
            if (key) {
                d.nameField.onEditorAction(EditorInfo.IME_ACTION_DONE);
            } else {
                d.findViewById(R.id.savebutton).performClick();
            }
            assertEquals("Enter a name for your scheme", ShadowToast.getTextOfLatestToast());
            assertFalse(d.isFinishing());
        }
        d.onBackPressed();
        assertTrue(d.isFinishing());
        // Only the first save produced a file.
        assertEquals("[Two.json]", java.util.Arrays.toString(dir.list()));
    }

    @Test
    public void savedTabListsSchemesAndATapSelectsOne() throws Exception {
        openTab();
        assertEquals(View.VISIBLE, saved.emptyView.getVisibility());
        assertEquals("You have no saved schemes yet", saved.emptyView.getText().toString());
        save(false, "Two");
        // Leaving the tab and coming back reloads the list, which picks up the new file.
        tabs.getTabHost().setCurrentTabByTag("select");
        tabs.getTabHost().setCurrentTabByTag("saved");
        settle();
        assertEquals(View.GONE, saved.emptyView.getVisibility());
        assertEquals(1, saved.listView.getCount());
        View row = row(0);
        assertEquals("Two", text(row, R.id.file_name));
        assertEquals("Red, Blue", text(row, R.id.colour_name));
        // The chip's second swatch takes the paint colour checked below.
        ShapeDrawable swatch = ReflectionHelpers.getField(row.findViewById(R.id.chip), "swatch2");
        assertEquals(0xFF2828C8, swatch.getPaint().getColor());
        // Open and share wait for a selection
        assertNull(saved.openButton.getDrawable());
        // With nothing selected, the open button shows no image and starts nothing.
        saved.openButton.performClick();
        assertNull(started());

        select("Two");
        // Selecting a row turns its circle green and shows the open and share images.
        Paint circle = ReflectionHelpers.getField(row(0).findViewById(R.id.circle), "paint");
        assertEquals(app.getResources().getColor(R.color.green), circle.getColor());
        assertNotNull(saved.openButton.getDrawable());
        assertNotNull(saved.shareButton.getDrawable());
    }

    @Test
    public void openMakesTheSchemeCurrentShowsItsPhotoPaintedAndTakesTheSchemeBack() throws Exception {
        save(true, "Room");
        openTab();
        ViewSchemeTest v = new ViewSchemeTest();
        ShadowActivity.IntentForResult open = open("Room", v);
        // Opening a scheme replaces the current scheme with its four colours, shows the preview
        // tab, and paints the door yellow.
        assertEquals("Red Blue Green Yellow", names(Tabs.colourScheme));
        assertEquals("preview", v.s.getTabHost().getCurrentTabTag());
        assertEquals("Yellow", v.painted(ViewSchemeTest.DOOR_X, ViewSchemeTest.DOOR_Y));
        // Clears the scheme in the viewer, so that handing the result back leaves
        // Tabs.colourScheme empty.
        v.chipMenu(ViewSchemeTest.CLEAR);
        // The tab's own result, as its group hands it on
        saved.onActivityResult(open.requestCode, Activity.RESULT_CANCELED, v.shadow().getResultIntent());
        assertEquals(0, Tabs.colourScheme.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareRendersThePhotoPaintedWithALegendOrTheColourSquares() throws Exception {
        save(true, "Room");
        save(false, "Two");
        // This sandbox draws natively and has its own stand-in class: another sandbox's stand-in
        // answers, or none and the app starts offline
        launchTab();
        Bitmap jpg = share("Room");
        // A photo scheme shares as a 400 by 300 JPEG.
        assertEquals(400, jpg.getWidth());
        assertEquals(300, jpg.getHeight());
        // The wall's red above the legend and under its shade, and Ceiling's yellow in the legend
        near(0xC82828, jpg, ViewSchemeTest.WALL_X, ViewSchemeTest.WALL_Y);
        // These two points sample the legend drawn over the bottom of the picture.
        near(0x4E1E1E, jpg, 5, 200);
        near(0xDCDC28, jpg, 25, 235);

        jpg = share("Two");
        // A scheme without a photo shares as a 728 px wide image of colour squares, first red and
        // then blue.
        assertEquals(728, jpg.getWidth());
        near(0xC82828, jpg, 100, 100);
        near(0x2828C8, jpg, 250, 50);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWithoutAnAreaListOrWithoutItsPhotoStillSharesTheScheme() throws Exception {
        saveOnPhoto("bundled_photos/lounge/01_thumb.jpg", "Bare");
        // A photo that this version does not ship
        saveOnPhoto("bundled_photos/lounge/09_thumb.jpg", "Gone");
        launchTab();
        // The regions take the scheme's colours in turn: the wall is red
        Bitmap jpg = share("Bare");
        // With no area list, the photo is still painted and shared at 400 px wide.
        assertEquals(400, jpg.getWidth());
        near(0xC82828, jpg, ViewSchemeTest.WALL_X, ViewSchemeTest.WALL_Y);
        // Without the photo, the colour squares
        jpg = share("Gone");
        assertEquals(728, jpg.getWidth());
        near(0xC82828, jpg, 100, 100);
    }

    @Test
    public void aSchemeWithoutPhotoOpensOnTheRooms() throws Exception {
        save(false, "Two");
        openTab();
        ViewSchemeTest v = new ViewSchemeTest();
        open("Two", v);
        // A scheme without a photo opens the viewer on the "types" tab.
        assertEquals("types", v.s.getTabHost().getCurrentTabTag());
    }

    @Test
    public void longPressDeletesAScheme() throws Exception {
        save(false, "Two");
        openTab();
        // Opening the tab shows the long-press hint.
        assertEquals("Touch and hold an item to delete it", ShadowToast.getTextOfLatestToast());
        // A long press on row 0 deletes both the file and the row.
        saved.listView.getOnItemLongClickListener().onItemLongClick(saved.listView, null, 0, 0);
        settle();
        assertFalse(new File(dir, "Two.json").exists());
        assertEquals(0, saved.listView.getCount());
    }

    @Test
    public void deletingARowAboveTheSelectionMovesItsHighlightAndDeletingTheSelectionClearsIt() throws Exception {
        save(false, "One");
        save(false, "Two");
        openTab();
        // Selects the second row. Deleting row 0 moves the highlight to the row that is now first.
        select(saved.schemes.get(1).getName());
        saved.listView.getOnItemLongClickListener().onItemLongClick(saved.listView, null, 0, 0);
        Paint circle = ReflectionHelpers.getField(row(0).findViewById(R.id.circle), "paint");
        assertEquals(app.getResources().getColor(R.color.green), circle.getColor());
        // Deleting the selected row clears the selection, so open starts nothing.
        saved.listView.getOnItemLongClickListener().onItemLongClick(saved.listView, null, 0, 0);
        saved.openButton.performClick();
        assertNull(started());
    }
}
