/*
 * Checks that the app's storage helpers return what was written to them, all under Robolectric's
 * application context and its files directory. Colour lists and saved schemes go through
 * JsonUtils, cached text goes through ResourceLoader, and key/value settings go through
 * SettingsStore. The missing and broken cases show that the loaders give empty results rather than
 * throwing.
 */
package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own storage: JSON files, cached text files and the settings table. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void coloursAndSchemesRoundTripThroughJson() throws Exception {
        File file = new File(context.getFilesDir(), "colours.json");
        try (FileWriter w = new FileWriter(file)) {
            // The record carries an unknown "extra" key, so the loader must skip fields it does
            // not know. "v" holds red, green and blue, which getColour packs into an opaque ARGB
            // int: 255, 128, 0 gives 0xFFFF8000.
            w.write("[{\"c\":\"7001\",\"n\":\"Sand\",\"v\":[255,128,0],\"extra\":1}]");
        }
        ArrayList<ColourObject> colours = JsonUtils.loadColourObjects(file);
        assertEquals(1, colours.size());
        assertEquals("Sand", colours.get(0).name);
        assertEquals(0xFFFF8000, colours.get(0).getColour());

        SavedScheme scheme = new SavedScheme();
        scheme.setName("Lounge");
        scheme.setColours(colours);
        File saved = new File(context.getFilesDir(), "scheme.json");
        // The scheme is written with saveToFile and read back with loadSavedScheme, so the first
        // colour's code must survive the pair.
        JsonUtils.saveToFile(scheme, saved.getPath());
        SavedScheme loaded = JsonUtils.loadSavedScheme(saved);
        assertEquals("Lounge", loaded.getName());
        assertEquals("7001", loaded.getColours().get(0).code);
    }

    @Test
    public void missingOrBrokenJsonGivesEmptyResults() throws Exception {
        File missing = new File(context.getFilesDir(), "none.json");
        assertTrue(JsonUtils.loadColourObjects(missing).isEmpty());
        // A missing file yields a scheme object whose name is null, not a null scheme.
        assertEquals(null, JsonUtils.loadSavedScheme(missing).getName());
        File broken = new File(context.getFilesDir(), "broken.json");
        try (FileWriter w = new FileWriter(broken)) {
            // The array is cut off mid-record, so the parse itself fails, not just the field
            // lookup.
            w.write("[{\"c\":");
        }
        assertTrue(JsonUtils.loadColourObjects(broken).isEmpty());
        assertTrue(JsonUtils.parseStringList("not json").isEmpty());
    }

    @Test
    public void writeFileKeepsAnExistingFileUnlessToldToOverwrite() {
        // Before anything is written, readFileText gives the empty string.
        assertEquals("", ResourceLoader.readFileText("cache/", "a.txt", context));
        ResourceLoader.writeFile("first", "cache/", "a.txt", false, context);
        assertEquals("first", ResourceLoader.readFileText("cache/", "a.txt", context));
        // With overwrite false, an existing file keeps its content and the new text is dropped.
        ResourceLoader.writeFile("second", "cache/", "a.txt", false, context);
        assertEquals("first", ResourceLoader.readFileText("cache/", "a.txt", context));
        ResourceLoader.writeFile("third", "cache/", "a.txt", true, context);
        assertEquals("third", ResourceLoader.readFileText("cache/", "a.txt", context));
    }

    @Test
    public void settingsAreStoredAndMissingKeysAreEmpty() {
        SettingsStore store = new SettingsStore(context);
        assertEquals("", store.getConfig("tracking"));
        store.setConfig("tracking", "true");
        // The second set replaces the first. A fresh SettingsStore over the same context sees it,
        // so the value is persisted rather than held in the instance.
        store.setConfig("tracking", "false");
        assertEquals("false", new SettingsStore(context).getConfig("tracking"));
    }
}
