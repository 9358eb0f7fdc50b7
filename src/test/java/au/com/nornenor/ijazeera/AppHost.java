/*
 * Runs the app's activities under Robolectric as a device would. The empty shadow classes let the
 * real TabHost and ActivityGroup code run, allowTabActivities sets the SDK sandbox feature flag so
 * that this code can host tab activities, and start builds an activity through its full lifecycle.
 * launch ties these together: freshProcess resets static state, the launcher activity starts, and
 * each activity that the showing one requests is then started in turn.
 */
package au.com.nornenor.ijazeera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import java.util.ArrayList;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric: tabs whose content is an activity run
 * the framework's own code (the shadows below replace Robolectric's, listed in
 * robolectric.properties), and activities start one another as Android would start them.
 */
public final class AppHost {
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    /** Lets LocalActivityManager start a tab's activity inside this host. */
    public static void allowTabActivities() {
        // Wraps the real flag values, changes only this one flag, and installs the fake over the
        // static FEATURE_FLAGS field that Flags reads.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /** Creates, starts and resumes the activity that an intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // Applied on every start, so the flag holds whichever test ran before.
        allowTabActivities();
        // The intent must name its component; an implicit intent fails here with a
        // NullPointerException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup drives create, start, post-create, resume and making visible, so the returned
        // activity is on screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The app's static state as a new process has it. */
    public static void freshProcess() {
        // These statics outlive any activity and are shared by the tests in one run, so each
        // launch clears them to the values a new process would start from.
        for (String field : new String[] {"identity", "commands", "translations", "language", "dialog"}) {
            ReflectionHelpers.setStaticField(IJazeeraActivity.class, field, null);
        }
        ReflectionHelpers.setStaticField(IJazeeraActivity.class, "showSplash", true);
        ReflectionHelpers.setStaticField(ActSelectColour.class, "isFirstLaunch", true);
        Tabs.colourScheme = new ArrayList<ColourObject>();
        ActProductDetails.product = null;
        ActProductDetails.categoryId = 0;
    }

    /**
     * Starts the manifest's launcher activity in a new process, then each activity that the one showing starts,
     * waiting up to the given time for one to be started; returns the last.
     */
    public static Activity launch(long waitMillis) throws Exception {
        freshProcess();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Activity showing = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(pkg));
        // The deadline restarts each time an activity starts, so waitMillis is a quiet period
        // rather than a total. With 3000 ms and a splash that starts the next screen 1 s in, the
        // loop ends about 4 s after launch.
        long end = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < end) {
            // Runs posted work first, so a start requested from a posted task is seen on this
            // pass.
            shadowOf(Looper.getMainLooper()).idle();
            // Only the newest screen is polled, and reading the intent consumes it; starts
            // requested by an earlier screen are not followed.
            Intent next = shadowOf(showing).getNextStartedActivity();
            if (next != null) {
                showing = start(next);
                end = System.currentTimeMillis() + waitMillis;
            } else {
                Thread.sleep(50);
            }
        }
        return showing;
    }
}
