/*
 * Robolectric tests of the tab bar and the home screen, driven through a full app launch against
 * the ContentServer. Covered are back navigation between tabs, the tracking consent dialog, the
 * disclaimer overlay, the options toggle, the feedback page, the category list handing a colour
 * back, rotation events, and text sizes on a dense screen. The helpers store settings before
 * launching, find views by reflection or position, and pump the main looper so that background
 * downloads and events can finish. The @After method resets the server's static disclaimer flag
 * and the default locale, because these live beyond a single test.
 */
package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import contentserver.ContentServer;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The tabs and the home tab: consent, disclaimer, options, feedback, categories, rotation. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * The Robolectric application, whose SettingsStore keeps tracking and disclaimer answers
     * between launches.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void restore() {
        // The server's disclaimer flag is static, so a test that sets it to "1" would otherwise
        // affect the tests after it.
        ContentServer.disclaimer = "0";
        Locale.setDefault(Locale.ENGLISH);
    }

    /** Launches the app with the given settings stored (null: never answered). */
    private Tabs launch(String tracking, String disclaimer) throws Exception {
        // Null leaves the setting unstored, so the app treats that question as never answered.
        SettingsStore settings = new SettingsStore(context);
        if (tracking != null) settings.setConfig("tracking", tracking);
        if (disclaimer != null) settings.setConfig("disclaimer", disclaimer);
        return (Tabs) AppHost.launch(1500);
    }

    private ActSelectColour home(Tabs tabs) {
        return (ActSelectColour) tabs.getCurrentActivity();
    }

    private String config(String key) {
        return new SettingsStore(context).getConfig(key);
    }

    /** The disclaimer box showing over the home screen, or null. */
    private ViewGroup disclaimer(Activity home) {
        // The disclaimer is added as a second child of the content frame, and its first child is
        // the box. With fewer than two children there is no disclaimer.
        ViewGroup content = home.findViewById(android.R.id.content);
        return content.getChildCount() < 2 ? null : (ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
    }

    /**
     * icon names a view field of the screen, read by reflection and clicked. The result is the
     * intent the screen started, or null if it started none.
     */
    private Intent click(Activity screen, String icon) {
        ((View) ReflectionHelpers.getField(screen, icon)).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Each pass sleeps 50 ms and then runs whatever is queued on the main looper.
     */
    private void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachTabShowsItsScreenAndBackShowsHome() throws Exception {
        Tabs tabs = launch("false", "true");
        TabHost host = tabs.getTabHost();
        String[] tags = {"select", "favs", "saved", "locator", "info"};
        Class<?>[] screens = {ActSelectColour.class, ActFaveColours.class, ActSavedSchemes.class,
                ActStoreLocator.class, ActProductInfo.class};
        // Walks the tabs from info down to select. Back on any other tab returns to select, and
        // only back on select finishes Tabs, which is what i == 0 checks.
        for (int i = 4; i >= 0; i--) {
            host.setCurrentTabByTag(tags[i]);
            assertTrue(tags[i], screens[i].isInstance(tabs.getCurrentActivity()));
            tabs.getCurrentActivity().onBackPressed();
            assertEquals("select", host.getCurrentTabTag());
            assertEquals(i == 0, tabs.isFinishing());
        }
    }

    @Test
    public void freshInstallAsksWhetherToTrackAndStoresYes() throws Exception {
        // Tracking is left unanswered so the consent dialog appears. The disclaimer is stored as
        // agreed so it does not cover the dialog.
        launch(null, "true");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(IJazeeraActivity.translate("appUseTrack", context), shadowOf(ask).getTitle());
        assertEquals(IJazeeraActivity.translate("confirmstats", context), shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer is stored only after the looper runs.
        idle(1);
        assertEquals("true", config("tracking"));
    }

    @Test
    public void answeredConsentIsNotAskedAgain() throws Exception {
        launch(null, "true");
        // Answering no stores "false", and a stored answer of either kind stops the question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1);
        assertEquals("false", config("tracking"));
        // Clearing the recorded dialogs means a non-null result below could only come from the
        // second launch.
        ShadowAlertDialog.reset();
        launch(null, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void disclaimerCoversTheTabsOnFirstVisitUntilAgreed() throws Exception {
        // Without a stored disclaimer answer, the box covers the home screen.
        Tabs tabs = launch("false", null);
        ViewGroup box = disclaimer(home(tabs));
        // In the box, child 0 is the title and child 2 holds the buttons; the first button agrees.
        assertEquals(IJazeeraActivity.translate("discTitle", context), ((TextView) box.getChildAt(0)).getText());
        assertEquals(View.VISIBLE, tabs.tabBar.getVisibility());
        ((ViewGroup) box.getChildAt(2)).getChildAt(0).performClick();
        assertNull(disclaimer(home(tabs)));
        assertEquals(View.GONE, tabs.tabBar.getVisibility());
        // After agreeing, taps on the tab widget work: child 1 is the favs tab.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertEquals("favs", tabs.getTabHost().getCurrentTabTag());
    }

    @Test
    public void laterVisitsShowTheDisclaimerOnlyWhenTheServerSaysOne() throws Exception {
        // Once the disclaimer is agreed to, it comes back only when the server's flag is "1".
        assertNull(disclaimer(home(launch("false", "true"))));
        ContentServer.disclaimer = "1";
        assertNotNull(disclaimer(home(launch("false", "true"))));
    }

    @Test
    public void optionsToggleShowsAndStoresTracking() throws Exception {
        Activity options = AppHost.start(click(home(launch("true", "true")), "optionsIcon"));
        // View 1101 is a container whose first child is the tracking toggle. Its checked state
        // mirrors the stored setting, and each click stores the new value.
        ToggleButton toggle = (ToggleButton) ((ViewGroup) options.findViewById(1101)).getChildAt(0);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals("false", config("tracking"));
        toggle.performClick();
        assertEquals("true", config("tracking"));
    }

    @Test
    public void answeringYesSendsAtOnceAndOptionsOffStopsSending() throws Exception {
        // Answering yes sends the launch event straight away, and opening options logs an
        // "Options" event.
        ActSelectColour home = home(launch(null, "true"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        Activity options = AppHost.start(click(home, "optionsIcon"));
        idle(20);
        assertTrue(ContentServer.events.toString().matches(".*\"n\":\"application_launch\".*"));
        assertTrue(ContentServer.events.toString().matches(".*\"n\":\"Options\".*"));
        ((ViewGroup) options.findViewById(1101)).getChildAt(0).performClick();
        idle(20);
        ContentServer.events.clear();
        AppHost.start(click(home, "feedbackIcon"));
        idle(20);
        assertFalse(ContentServer.events.toString().contains("\"n\":\"Feedback\""));
    }

    @Test
    public void feedbackLoadsTheFormInTheDeviceLanguageAndClosesOnError() throws Exception {
        ActSelectColour home = home(launch("false", "true"));
        // The locale is changed after launch but before feedback opens, so the form's URL carries
        // the l=ar language parameter.
        Locale.setDefault(new Locale("ar"));
        Activity feedback = AppHost.start(click(home, "feedbackIcon"));
        WebView web = feedback.findViewById(R.id.webControl);
        assertEquals("http://cms.example/app/?c=2&l=ar", shadowOf(web).getLastLoadedUrl());
        // Simulates a failed host lookup. The screen shows the translated "internetDown" text and
        // finishes.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "down",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(IJazeeraActivity.translate("internetDown", context), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void categoriesTakeTheSchemeAndHandItBack() throws Exception {
        ActSelectColour home = home(launch("false", "true"));
        // The scheme starts with the first downloaded colour, whose code the final asserts expect
        // to stay first.
        Tabs.colourScheme.add(JsonUtils.loadColourObjects(new File(context.getFilesDir(), "colours.json")).get(0));
        // View 1 on home starts the category list, and the started intent is kept so the result
        // can be delivered back.
        home.findViewById(1).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        Activity list = AppHost.start(request);
        idle(20);
        ((EditText) list.findViewById(R.id.query)).setText("Charcoal");
        list.findViewById(R.id.search_button).performClick();
        idle(10);
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Back closes the dialog and then the list. The list's result intent is delivered to home
        // even though the code is RESULT_CANCELED.
        IJazeeraActivity.dialog.onBackPressed();
        list.onBackPressed();
        shadowOf(home).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(list).getResultIntent());
        // The scheme gains Charcoal as a second entry after the colour that was already there.
        assertEquals(2, Tabs.colourScheme.size());
        assertEquals("1001", Tabs.colourScheme.get(0).code);
        assertEquals("Charcoal", Tabs.colourScheme.get(1).name);
    }

    @Test
    public void rotatingAScreenSendsItsRotationEvent() throws Exception {
        Intent intent = click(home(launch("true", "true")), "feedbackIcon");
        // AppHost.allowTabActivities is called before the feedback screen is built on its own,
        // outside Tabs.
        AppHost.allowTabActivities();
        ContentServer.events.clear();
        // Copies the current configuration and switches it to landscape, so the configuration
        // change is a rotation.
        Configuration land = new Configuration(context.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Robolectric.buildActivity(ActFeedback.class, intent).setup().configurationChange(land);
        idle(20);
        // The rotation event must carry the "landscape" label.
        assertTrue(ContentServer.events.toString().matches(".*\"n\":\"screen_rotation\".*\"label\":\"landscape\".*"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void disclaimerAndSelectTextKeepTheirSizesOnADenseScreen() throws Exception {
        ActSelectColour home = home(launch("false", null));
        ViewGroup box = disclaimer(home);
        float density = context.getResources().getDisplayMetrics().density;
        // The disclaimer title is 16 dp and its body 12 dp, so on xxhdpi (density 3) they are 48
        // px and 36 px.
        assertEquals(16 * density, ((TextView) box.getChildAt(0)).getTextSize(), 0.5f);
        assertEquals(12 * density, ((TextView) ((ViewGroup) box.getChildAt(1)).getChildAt(0)).getTextSize(), 0.5f);
        int height = home.getWindowManager().getDefaultDisplay().getHeight();
        // The select text in view 10 is sized from the screen height, at one twentieth of it; a
        // 1920 px height gives 96 px.
        assertEquals(height / 20, ((TextView) home.findViewById(10)).getTextSize(), 0.5f);
    }
}
