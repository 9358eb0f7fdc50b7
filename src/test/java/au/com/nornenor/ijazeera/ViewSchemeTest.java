/*
 * Exercises ActViewScheme's three tabs (room types, photos and the painted preview), starting it
 * with the four-colour scheme in the "colourScheme" extra. idle() runs the main looper and draws
 * the window onto a 320x470 bitmap, which sets the preview's scale and offset. tap() maps
 * photo-bitmap coordinates through that scale and offset into view coordinates, and painted()
 * reads previewBitmap back as a scheme colour name. Area colours are read from areaObjects, and
 * the chip's dialog rows are picked with the index constants. Expected values depend on the
 * bundled lounge and hall photos and their overlay files.
 */
package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The scheme viewer, started as ActColourList's or the favourites tab's "continue" starts it. */
@RunWith(RobolectricTestRunner.class)
public class ViewSchemeTest {
    /**
     * NAMES and RGB are parallel: the colour at index i is called NAMES[i] and its channels are
     * packed as 0xRRGGBB in RGB[i].
     */
    static final String[] NAMES = {"Red", "Blue", "Green", "Yellow"};
    static final int[] RGB = {0xC82828, 0x2828C8, 0x28C828, 0xDCDC28};
    // The lounge's first photo (400x300 at the test's memory class): a door, the wall left of it,
    // the floor (no region) below
    static final int DOOR_X = 68, DOOR_Y = 170, WALL_X = 17, WALL_Y = 102;
    // Context menu rows on the preview tab
    static final int EDIT = 0, CLEAR = 1, SAVE = 2, RESET = 3, CONTINUE = 4;
    final Context app = RuntimeEnvironment.getApplication();
    ActViewScheme s;

    static ArrayList<ColourObject> colours(String... names) {
        ArrayList<ColourObject> list = new ArrayList<ColourObject>();
        for (String n : names) {
            // A name outside NAMES gives index -1 and throws, so helpers only accept the four
            // names.
            int rgb = RGB[Arrays.asList(NAMES).indexOf(n)];
            ColourObject c = new ColourObject();
            c.name = c.code = n;
            // Unpacks the channels, so 0xC82828 becomes {200, 40, 40}; name and code are both set
            // to the name.
            c.rgb = new int[] {rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF};
            list.add(c);
        }
        return list;
    }

    Intent intent() {
        Intent i = new Intent(app, ActViewScheme.class);
        i.putExtra("colourScheme", ColourObjectParcelable.toParcelables(colours(NAMES)));
        return i;
    }

    ShadowActivity shadow() {
        return shadowOf((Activity) s);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Drawing sets the preview's scale and offset
        s.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    void open(Intent i) throws Exception {
        s = (ActViewScheme) AppHost.start(i);
        idle();
    }

    void preview(String room, int photo) throws Exception {
        open(intent());
        // The row is found by the room's place in categoryNames, not by a fixed index.
        s.categoryList.performItemClick(null, s.categoryNames.indexOf(room), 0);
        idle();
        s.imageGrid.performItemClick(null, photo, 0);
        idle();
    }

    void touch(View v, int action, float x, float y) {
        // One pointer with zero down and event times; only the action and position matter here.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(float bx, float by) {
        // The bitmap point becomes a view point as offset plus point times scale. At scale 0.8 and
        // offset 0, bitmap x 68.5 lands at view x 54.8.
        float x = s.previewView.offsetX + bx * s.previewView.scale;
        float y = s.previewView.offsetY + by * s.previewView.scale;
        touch(s.previewView, MotionEvent.ACTION_DOWN, x, y);
        touch(s.previewView, MotionEvent.ACTION_UP, x, y);
        // Down and up at one spot with no move in between count as a tap, not a drag.
        idle();
    }

    String menuTitle() {
        // Null both before any menu is made and after a pick has removed it from its parent.
        if (s.colourMenu == null || s.colourMenu.getParent() == null) {
            return null;
        }
        return ((TextView) ((ViewGroup) s.colourMenu.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    void chipMenu(int row) {
        s.findViewById(R.id.chip).performClick();
        // The chip opens an AlertDialog, and the row is chosen by the EDIT to CONTINUE indexes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
    }

    /** The photo's colour at a bitmap pixel, as a scheme colour name ("" when none) */
    String painted(int x, int y) {
        // getPixel gives ARGB. The loop compares only the blue, green and red bytes, each to
        // within 1 for rounding; for example 0xFF2727C7 still reads as Blue against 0x2828C8.
        int px = s.previewBitmap.getPixel(x, y);
        for (int c = 0; c < RGB.length; c++) {
            boolean near = true;
            for (int shift = 0; shift < 24; shift += 8) {
                near &= Math.abs(((px >> shift) & 0xFF) - ((RGB[c] >> shift) & 0xFF)) <= 1;
            }
            if (near) {
                return NAMES[c];
            }
        }
        return "";
    }

    String areaColours() {
        StringBuilder b = new StringBuilder();
        for (AreaListObject a : s.areaObjects) {
            b.append(a.name).append('=').append(a.getColourName()).append(' ');
        }
        return b.toString().trim();
    }

    /**
     * The automatic assignment for the lounge's first photo at default weights: Red goes to both
     * walls, Yellow to ceiling and door, Blue to trim, and Green is unused.
     */
    static final String LOUNGE = "Wall=Red Ceiling=Yellow Feature Wall=Red Door=Yellow Trim=Blue";

    @Test
    public void typesTabListsTheSevenRoomsWithPreviewsAndOpensTheImages() throws Exception {
        open(intent());
        assertEquals("types", s.getTabHost().getCurrentTabTag());
        // Opening also writes a preview PNG for each of the seven rooms into the files directory.
        assertEquals(7, s.categoryList.getCount());
        for (String room : new String[] {"lounge", "bedroom", "bathroom", "kitchen", "kids", "hall", "exterior"}) {
            assertTrue(room, new File(app.getFilesDir(), "previews/" + room + ".png").exists());
        }
        assertNotNull(((ImageView) s.categoryList.getChildAt(0).findViewById(R.id.preview)).getDrawable());
        // Row 5 is the hall, which has a single photo listed by its thumbnail path.
        s.categoryList.performItemClick(null, 5, 0);
        idle();
        assertEquals("images", s.getTabHost().getCurrentTabTag());
        assertEquals(Arrays.asList("bundled_photos/hall/01_thumb.jpg"), s.imageNames);
    }

    @Test
    public void imagesTabShowsTwoColumnsAndAPhotoOpensThePreview() throws Exception {
        open(intent());
        s.categoryList.performItemClick(null, 0, 0);
        idle();
        // The lounge has two photos, shown in a grid of two columns.
        assertEquals(2, s.imageGrid.getNumColumns());
        assertEquals(2, s.imageGrid.getCount());
        assertNotNull(((ImageView) s.imageGrid.getChildAt(1)).getDrawable());
        s.imageGrid.performItemClick(null, 1, 0);
        idle();
        assertEquals("preview", s.getTabHost().getCurrentTabTag());
        assertEquals("bundled_photos/lounge/02_thumb.jpg", s.imageName);
    }

    @Test
    public void previewPaintsThePhotoWithSectionsAndAreaStrip() throws Exception {
        preview("lounge", 0);
        assertEquals(LOUNGE, areaColours());
        assertEquals("Yellow", painted(DOOR_X, DOOR_Y));
        assertEquals("Red", painted(WALL_X, WALL_Y));
        // A floor pixel below the wall belongs to no region, so it keeps the photo's own colour
        // and matches no scheme colour.
        assertEquals("", painted(WALL_X, 273));
        for (int a = 0; a < 4; a++) {
            assertEquals(NAMES[a], ((TextView) s.sectionViews[a].findViewById(403)).getText().toString());
        }
        assertNotNull(s.sectionViews[0].findViewById(404));
        assertNotNull(s.sectionViews[3].findViewById(405));
        // The strip tile with id 803 belongs to the Door; its second child names the area and its
        // 903 child names the colour.
        ViewGroup door = (ViewGroup) s.rootLayout.findViewById(803);
        assertEquals("Door", ((TextView) door.getChildAt(1)).getText().toString());
        assertEquals("Yellow", ((TextView) door.findViewById(903)).getText().toString());
    }

    @Test
    public void tappingARegionOpensItsMenuToPickAColourOrAuto() throws Exception {
        preview("lounge", 0);
        tap(DOOR_X + .5f, DOOR_Y + .5f);
        assertEquals("Door", menuTitle());
        ((ViewGroup) s.colourMenu.getChildAt(2)).getChildAt(0).performClick();
        // After a swatch is picked, view 101 applies it; the door becomes a manual Blue and the
        // menu closes.
        s.colourMenu.findViewById(101).performClick();
        idle();
        AreaListObject door = s.areaObjects.get(3);
        assertTrue(door.isManual);
        assertEquals("Blue", door.getColourName());
        assertEquals("Blue", painted(DOOR_X, DOOR_Y));
        assertNull(menuTitle());

        tap(DOOR_X + .5f, DOOR_Y + .5f);
        ((ViewGroup) s.colourMenu.getChildAt(2)).getChildAt(4).performClick();
        idle();
        // The fifth child of the swatch row returns the door to automatic, so every area is back
        // to LOUNGE.
        assertFalse(door.isManual);
        assertEquals(LOUNGE, areaColours());
        assertEquals("Yellow", painted(DOOR_X, DOOR_Y));
    }

    @Test
    public void areaStripTileOpensTheManualPanel() throws Exception {
        preview("lounge", 0);
        s.rootLayout.findViewById(803).performClick();
        // Clicking the tile adds panel 502, and its fourth child sets Green; picking removes the
        // panel.
        ViewGroup panel = (ViewGroup) s.rootLayout.findViewById(502);
        panel.getChildAt(3).performClick();
        idle();
        assertNull(s.rootLayout.findViewById(502));
        assertEquals("Door=Green", areaColours().split(" ")[4]);
        assertEquals("Green", painted(DOOR_X, DOOR_Y));
        assertEquals("Green", ((TextView) s.rootLayout.findViewById(803).findViewById(903)).getText().toString());
        // The window regains focus, as when the chip's menu closes: the manual colour stays
        s.onWindowFocusChanged(true);
        idle();
        assertEquals("Green", painted(DOOR_X, DOOR_Y));

        s.rootLayout.findViewById(803).performClick();
        ((ViewGroup) s.rootLayout.findViewById(502)).getChildAt(0).performClick();
        idle();
        assertEquals(LOUNGE, areaColours());
        assertEquals("Yellow", painted(DOOR_X, DOOR_Y));
    }

    @Test
    public void draggingASectionMovesWeightAndRepaintsOnLiftAndResetRestores() throws Exception {
        preview("lounge", 0);
        View section = s.sectionViews[0];
        // Eleven moves of 10 px each drag the first section 110 px down, passing weight from the
        // first section to the second.
        touch(section, MotionEvent.ACTION_DOWN, 5, 100);
        for (int step = 1; step <= 11; step++) {
            touch(section, MotionEvent.ACTION_MOVE, 5, 100 + 10 * step);
        }
        assertEquals(39, s.sections[0].value);
        assertEquals(41, s.sections[1].value);
        // The photo is not repainted while the finger is still down.
        assertEquals("Red", painted(WALL_X, WALL_Y));
        touch(section, MotionEvent.ACTION_UP, 5, 210);
        idle();
        // On lift the new weights change the automatic assignment, and the wall turns Blue.
        assertEquals("Blue", painted(WALL_X, WALL_Y));
        assertTrue(areaColours().startsWith("Wall=Blue"));

        ((ViewGroup) s.rootLayout.findViewById(292)).getChildAt(1).performClick();
        // The second child of view 292 puts the weights back to their start, and the photo is
        // repainted to match.
        idle();
        assertEquals(50, s.sections[0].value);
        assertEquals("Red", painted(WALL_X, WALL_Y));
        assertEquals(LOUNGE, areaColours());
    }

    @Test
    public void zoomButtonsAndAOneFingerDragMoveThePhoto() throws Exception {
        preview("lounge", 0);
        float fit = s.previewView.scale;
        s.findViewById(R.id.zoom_in).performClick();
        idle();
        // Each zoom-in multiplies the fitted scale by 1.25, and one zoom-out brings it back.
        assertEquals(fit * 1.25f, s.previewView.scale, 0.01f);
        float left = s.previewView.offsetX;
        touch(s.previewView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(s.previewView, MotionEvent.ACTION_MOVE, 130, 100);
        touch(s.previewView, MotionEvent.ACTION_MOVE, 160, 100);
        touch(s.previewView, MotionEvent.ACTION_UP, 160, 100);
        idle();
        // The 60 px drag moves the photo right; the check allows less in case the offset is held
        // back at an edge.
        assertTrue(s.previewView.offsetX > left + 20);
        // A drag is no tap: no menu opens
        assertNull(menuTitle());
        s.findViewById(R.id.zoom_out).performClick();
        idle();
        assertEquals(fit, s.previewView.scale, 0.01f);
    }

    @Test
    public void chipMenuEditsClearsSavesResetsAndContinues() throws Exception {
        preview("lounge", 0);
        chipMenu(EDIT);
        Intent edit = shadow().getNextStartedActivity();
        assertEquals(ActEditColours.class.getName(), edit.getComponent().getClassName());
        Intent back = new Intent();
        back.putExtra("colourScheme", ColourObjectParcelable.toParcelables(colours("Green", "Blue", "Red", "Yellow")));
        shadow().receiveResult(edit, Activity.RESULT_OK, back);
        idle();
        // The edited scheme puts Green first, and the wall follows the first colour.
        assertEquals("Green", painted(WALL_X, WALL_Y));

        chipMenu(RESET);
        // Reset goes back to the scheme the activity was started with.
        assertEquals("Red", painted(WALL_X, WALL_Y));

        chipMenu(SAVE);
        s.findViewById(R.id.save).performClick();
        // The SAVE row and the save button each start ActSaveScheme with the same extras: room,
        // photo, four colours, five areas and four weights.
        for (Intent save : new Intent[] {shadow().getNextStartedActivity(), shadow().getNextStartedActivity()}) {
            assertEquals(ActSaveScheme.class.getName(), save.getComponent().getClassName());
            Bundle b = save.getExtras();
            assertEquals("lounge", b.getString("categorySelected"));
            assertEquals("bundled_photos/lounge/01_thumb.jpg", b.getString("imageSelected"));
            assertEquals(4, b.getParcelableArray("colourScheme").length);
            assertEquals(5, b.getParcelableArray("areaListItems").length);
            assertEquals(4, b.getParcelableArray("percentageValues").length);
        }

        chipMenu(CONTINUE);
        // CONTINUE neither starts a screen nor finishes.
        assertNull(shadow().getNextStartedActivity());
        assertFalse(s.isFinishing());

        chipMenu(CLEAR);
        assertTrue(s.isFinishing());
        // CLEAR finishes and returns an empty scheme.
        assertEquals(0, shadow().getResultIntent().getParcelableArrayExtra("colourScheme").length);
    }

    @Test
    public void backReturnsTheSchemeAndASavedSchemeOpensOnThePreview() throws Exception {
        preview("lounge", 0);
        s.onBackPressed();
        assertTrue(s.isFinishing());
        ArrayList<ColourObject> back = ColourObjectParcelable.toColourObjects(
                shadow().getResultIntent().getParcelableArrayExtra("colourScheme"));
        // Back returns the scheme unchanged; the comparison relies on ColourObject equality.
        assertEquals(colours(NAMES), back);

        Intent saved = intent();
        saved.putExtra("categorySelected", "lounge");
        saved.putExtra("imageSelected", "bundled_photos/lounge/01_thumb.jpg");
        // The "preview" default opens straight onto the preview tab and disables the types tab.
        // The saved weights, with 60 on the second colour, make the wall Blue.
        saved.putExtra("defaultStr", "preview");
        PercentageSection[] weights = {new PercentageSection(20, 0), new PercentageSection(60, 1),
                new PercentageSection(10, 2), new PercentageSection(10, 3)};
        saved.putExtra("percentageValues", PercentageSectionParcelable.toParcelables(weights));
        open(saved);
        assertEquals("preview", s.getTabHost().getCurrentTabTag());
        assertFalse(s.getTabHost().getTabWidget().getChildTabViewAt(0).isEnabled());
        assertEquals("Blue", painted(WALL_X, WALL_Y));
    }

    @Test
    public void previewFileNameTakesTheSizeForTheMemoryClass() {
        // The overlay name keeps the photo's number, drops "_thumb" and "@2x", and picks a size
        // from the memory class: "sml" at the test's default, "lrg" once it is 64.
        assertEquals("01sml.hs3", ActViewScheme.overlayFileName("bundled_photos/lounge/01_thumb@2x.jpg", app));
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryClass(64);
        assertEquals("02lrg.hs3", ActViewScheme.overlayFileName("bundled_photos/lounge/02_thumb.jpg", app));
    }

    @Test
    public void overlayLoadsAndRendersARegionInItsColour() throws Exception {
        ImageData data = new ImageData();
        OverlayImageLoader.load(app.getAssets().open("bundled_photos/lounge/01lrg.hs3"), data);
        assertEquals(800, data.width);
        assertEquals(600, data.height);
        // The large overlay is 800x600 with one region index per pixel.
        assertEquals(800 * 600, data.indexes.length);
        assertEquals("Door", data.regions[3].name);
        assertEquals(200, data.regions[3].levelCount);
        AreaColour[] paint = new AreaColour[data.regions.length];
        for (int r = 0; r < paint.length; r++) {
            paint[r] = new AreaColour();
        }
        // Only the door gets mode 2 and a colour; every other region keeps a default AreaColour.
        paint[3].mode = 2;
        paint[3].colour = 0xFF2828C8;
        Bitmap out = Bitmap.createBitmap(data.width, data.height, Bitmap.Config.ARGB_8888);
        assertTrue(OverlayImageLoader.renderOverlay(data, out, paint));
        // The door's grey is its level, so it shows the colour unchanged (to rounding)
        assertEquals(0xFF2727C7, out.getPixel(162, 365));
        // Pixels outside the door come out grey, untouched by the door's colour.
        assertEquals(0xFFE1E1E1, out.getPixel(32, 243));
        assertEquals(0xFF969696, out.getPixel(32, 567));
    }

    @Test
    public void autoColoursFollowTypeAndWeight() throws Exception {
        preview("hall", 0);
        // The hall has four areas, and the door takes Yellow, as in the lounge.
        assertEquals("Wall=Red Ceiling=Yellow Architrave=Green Door=Yellow", areaColours());
        // A manual colour counts as used, so the spare colour no longer goes to the smallest area
        preview("lounge", 0);
        s.rootLayout.findViewById(803).performClick();
        ((ViewGroup) s.rootLayout.findViewById(502)).getChildAt(2).performClick();
        ((ViewGroup) s.rootLayout.findViewById(292)).getChildAt(1).performClick();
        // The door's manual Blue survives the reset, and Green, no longer spare, goes to the trim.
        assertEquals("Wall=Red Ceiling=Yellow Feature Wall=Red Door=Blue Trim=Green", areaColours());
    }

    @Test
    public void aTapFindsTheRegionUnderItOrClosesTheMenu() throws Exception {
        preview("lounge", 0);
        // The right of a row
        tap(395.5f, 70.5f);
        // A tap near the right edge of the photo still finds the region under it.
        assertEquals("Feature Wall", menuTitle());
        tap(WALL_X + .5f, 273.5f);
        // A tap on the floor, which has no region, closes the open menu.
        assertNull(menuTitle());
        tap(DOOR_X + .5f, DOOR_Y + .5f);
        assertEquals("Door", menuTitle());
        // Just below the last row
        tap(WALL_X + .5f, 300.5f);
        // The lounge photo is 300 pixels high, so this tap misses the bitmap and only closes the
        // menu.
        assertNull(menuTitle());
    }
}
