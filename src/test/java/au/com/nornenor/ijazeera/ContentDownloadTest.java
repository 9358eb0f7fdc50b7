/*
 * Robolectric tests that launch the app against the ContentServer and check what it leaves in its
 * files directory and what the server records. Covered are the full download on first launch, the
 * partial refresh chosen by comparing the stamp in update.json with the server data files'
 * modification times, thumbnail downloads, the stored identity, the translation fallback order,
 * and analytics events. The server is started before every test, and the tests share the
 * application's files directory and the server's static event list. Each test that changes the
 * default locale relies on the @After method to put English back.
 */
package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The launch download, updates, identity, translations and analytics, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentDownloadTest {
    /**
     * The Robolectric application; downloaded JSON lands in its files directory, which files
     * points at.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final File files = context.getFilesDir();

    @Before
    public void startServer() throws Exception {
        // Every launch downloads from the server, so it must be running before the test body
        // starts.
        ContentServer.start();
    }

    @After
    public void restore() {
        // The translation test switches the default locale to Arabic, so it is reset here to keep
        // later tests in English.
        Locale.setDefault(Locale.ENGLISH);
    }

    /**
     * Reads a file from the root of the files directory, since the folder argument is empty.
     */
    private String read(String name) {
        return ResourceLoader.readFileText("", name, context);
    }

    @Test
    public void firstLaunchDownloadsEveryStartupCommand() throws Exception {
        // Ending on Tabs means startup ran to completion.
        assertTrue(AppHost.launch(1500) instanceof Tabs);
        // Each startup command must leave a non-empty JSON file named after it.
        for (String name : new String[] {"myident", "colours", "categories", "mycolours", "langs",
                "translations", "prodtree", "stores", "storeregions", "surveys"}) {
            assertTrue(name, new File(files, name + ".json").length() > 0);
        }
        // At least 20 parsed colours shows the file holds real colour data and not a short or
        // failed response.
        assertTrue(JsonUtils.loadColourObjects(new File(files, "colours.json")).size() >= 20);
        // update.json holds a numeric stamp, and a positive value means the download was stamped.
        assertTrue(Long.parseLong(read("update.json")) > 0);
    }

    @Test
    public void laterLaunchFetchesOnlyWhatChanged() throws Exception {
        AppHost.launch(1500);
        long since = 0;
        // Sets since to one second past the newest data file's modification time, in whole
        // seconds, so that every server file counts as older. For example, 12345678 ms gives 12345
        // + 1 = 12346.
        for (File data : new File("stubs/contentserver/data").listFiles()) {
            since = Math.max(since, data.lastModified() / 1000 + 1);
        }
        // Only prodtree.json is pushed past since, so it should be the only file fetched.
        new File("stubs/contentserver/data/prodtree.json").setLastModified((since + 1) * 1000);
        // Records since as the last update, as if the previous download had happened then.
        ResourceLoader.writeFile(Long.toString(since), "", "update.json", true, context);
        // The "old" and "cached" markers show afterwards which files were fetched again or
        // cleared.
        ResourceLoader.writeFile("old", "", "colours.json", true, context);
        ResourceLoader.writeFile("old", "", "prodtree.json", true, context);
        ResourceLoader.writeFile("cached", "products/", "prodCat100.json", true, context);

        assertTrue(AppHost.launch(1500) instanceof Tabs);
        // colours.json was not newer on the server, so it keeps its marker.
        assertEquals("old", read("colours.json"));
        assertNotEquals("old", read("prodtree.json"));
        // A changed prodtree makes the cached product pages stale, so they are deleted.
        assertFalse(new File(files, "products/prodCat100.json").exists());
        assertTrue(Long.parseLong(read("update.json")) > since);

        // Without the surveys file everything is fetched again.
        new File(files, "surveys.json").delete();
        AppHost.launch(1500);
        // colours.json, unchanged on the server, is replaced, which shows a full download took
        // place.
        assertNotEquals("old", read("colours.json"));
    }

    @Test
    public void aThumbnailNameWithASpaceLeavesTheOtherThumbnailsToDownload() throws Exception {
        Tabs tabs = (Tabs) AppHost.launch(1500);
        // A space in one thumbnail path must not stop the other thumbnails from downloading.
        ResourceLoader.writeFile(read("prodtree.json").replace("prod/interior.png", "prod/interior walls.png"),
                "", "prodtree.json", true, context);
        // Opening the info tab starts the thumbnail downloads.
        tabs.getTabHost().setCurrentTabByTag("info");
        // Pumps the main looper 20 times at 50 ms, about one second, so background work can post
        // its results.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(new File(files, "prod/exterior.png").exists());
        // The grid still shows all three sections despite the broken thumbnail.
        assertEquals(3, ((ActProductInfo) tabs.getCurrentActivity()).grid.getAdapter().getCount());
    }

    @Test
    public void identityFromMyidentReplacesTheIdParameter() throws Exception {
        AppHost.launch(1500);
        // The identity is stored under the "cont" key.
        String id = JsonUtils.loadStringMap(new File(files, "myident.json")).get("cont");
        assertTrue(id.length() > 10);
        // After AppHost.freshProcess, the private static resolveParam, reached by reflection, must
        // still turn the "<id>" placeholder into the stored identity.
        AppHost.freshProcess();
        assertEquals(id, ReflectionHelpers.callStaticMethod(IJazeeraActivity.class, "resolveParam",
                ClassParameter.from(String.class, "<id>"), ClassParameter.from(Context.class, context)));
    }

    @Test
    public void translateUsesDeviceLanguageThenEnglishThenStringsThenKey() throws Exception {
        AppHost.launch(1500);
        // The expected lookup order is the device language, then English, then the Android string
        // resources, then the key itself.
        assertEquals("Select your colour", IJazeeraActivity.translate("select", context));
        assertEquals(context.getString(R.string.agree), IJazeeraActivity.translate("agree", context));
        assertEquals("no-such-key", IJazeeraActivity.translate("no-such-key", context));
        assertFalse(IJazeeraActivity.isRightToLeft());

        // Under Arabic, "select" has its own translation, "feedback" falls back to English, and
        // the layout direction becomes right-to-left.
        Locale.setDefault(new Locale("ar"));
        assertEquals("اختر لونك", IJazeeraActivity.translate("select", context));
        assertEquals("Feedback", IJazeeraActivity.translate("feedback", context));
        assertTrue(IJazeeraActivity.isRightToLeft());
    }

    /** Logs an event and returns what the server recorded of it, or "" when nothing came. */
    private String recordedAfterLogging(Analytics analytics, String name) throws Exception {
        // Logs a Button event, then polls up to 40 times at 50 ms, about two seconds, pumping the
        // main looper each time and looking for the event's "n" field.
        analytics.logEvent(Analytics.EventType.Button, name, "");
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // The list is locked while it is scanned, because it may grow while the test is
            // polling.
            synchronized (ContentServer.events) {
                for (String event : ContentServer.events) {
                    if (event.contains("\"n\":\"" + name + "\"")) {
                        return event;
                    }
                }
            }
        }
        return "";
    }

    @Test
    public void trackedEventsGetOneIdAndReachTheServer() throws Exception {
        // Tracking must be on, or nothing is sent (see untrackedEventsAreNotSent).
        new SettingsStore(context).setConfig("tracking", "true");
        Analytics analytics = ((iJazeeraApp) context).getAnalytics();
        String first = recordedAfterLogging(analytics, "first_event");
        // The cookie is read after the first event is sent. It has to appear in both events and
        // stay unchanged, which means one id per install.
        String cookie = new SettingsStore(context).getConfig("analytics_cookie");
        assertTrue(cookie.length() > 10);
        assertTrue(first.contains(cookie));
        assertTrue(recordedAfterLogging(analytics, "second_event").contains(cookie));
        assertEquals(cookie, new SettingsStore(context).getConfig("analytics_cookie"));
    }

    @Test
    public void anEventAnsweredWithNoContentDoesNotCrashTheApp() throws Exception {
        List<Throwable> crashes = new ArrayList<Throwable>();
        // A collecting handler records any crash on a background thread instead of ending the run.
        // The previous handler is restored in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // From here the server answers events with an empty body.
        ContentServer.eventsWithoutContent = true;
        try {
            new SettingsStore(context).setConfig("tracking", "true");
            assertNotEquals("", recordedAfterLogging(((iJazeeraApp) context).getAnalytics(), "no_content"));
            // Allows a further 500 ms so that a late failure while handling the empty reply still
            // shows up.
            Thread.sleep(500);
            // "[]" means the collecting handler saw no crash.
            assertEquals("[]", crashes.toString());
        } finally {
            ContentServer.eventsWithoutContent = false;
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void untrackedEventsAreNotSent() throws Exception {
        new SettingsStore(context).setConfig("tracking", "false");
        // An empty result means no event arrived within about two seconds.
        assertEquals("", recordedAfterLogging(((iJazeeraApp) context).getAnalytics(), "quiet"));
    }

    @Test
    public void withTheServerDownTheAppStillOpens() throws Exception {
        // The server is started again in finally, so the following test does not begin with it
        // stopped.
        ContentServer.stop();
        try {
            new SettingsStore(context).setConfig("tracking", "true");
            // Both settings are stored already, so neither the consent dialog nor the disclaimer
            // is in the way.
            new SettingsStore(context).setConfig("disclaimer", "true");
            assertTrue(AppHost.launch(1500) instanceof Tabs);
            assertEquals("PaintApp: Failed to download data", ShadowToast.getTextOfLatestToast());
            // Even with tracking on, no event reaches the stopped server.
            assertEquals("", recordedAfterLogging(((iJazeeraApp) context).getAnalytics(), "offline"));
        } finally {
            ContentServer.start();
        }
    }
}
