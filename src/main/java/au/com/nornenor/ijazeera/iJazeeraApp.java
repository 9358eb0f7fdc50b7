/*
 * Provides the app-wide analytics object, created on the first request and reused after that. It
 * also holds static tab settings shared across the app, with "select" as the default tab.
 */
package au.com.nornenor.ijazeera;

import android.app.Application;
import android.content.Context;

public class iJazeeraApp extends Application {

    private Analytics analytics;

    public static String defaultTab = "select";
    public static Tabs tabs;

    /**
     * Gets the analytics (statistics) engine
     * @return Reference to analytics object
     */
    public final Analytics getAnalytics() {
        if (analytics == null) {
            Context context = getApplicationContext();
            SettingsStore settings = new SettingsStore(context);
            // Tracking is on only when the stored value is exactly "true". The settings store is
            // closed before the analytics object is built.
            boolean logStats = settings.getConfig("tracking").equals("true");
            settings.close();
            analytics = new Analytics(logStats, "http://cms.example/customoutput.php", context);
        }
        return analytics;
    }
}
