/*
 * Checks app start and back navigation together: the launcher chain ends on Tabs showing the
 * select tab and ActSelectColour, back from another tab returns to select, and back on select
 * finishes Tabs, as Tabs.goBack describes.
 */
package au.com.nornenor.ijazeera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensTabsOnHomeAndBackReturnsHome() throws Exception {
        Tabs tabs = (Tabs) AppHost.launch(2000);
        assertEquals("select", tabs.getTabHost().getCurrentTabTag());
        assertTrue(tabs.getCurrentActivity() instanceof ActSelectColour);

        tabs.getTabHost().setCurrentTabByTag("locator");
        assertTrue(tabs.getCurrentActivity() instanceof ActStoreLocator);
        tabs.getCurrentActivity().onBackPressed();
        assertEquals("select", tabs.getTabHost().getCurrentTabTag());
        tabs.getCurrentActivity().onBackPressed();
        assertTrue(tabs.isFinishing());
    }
}
