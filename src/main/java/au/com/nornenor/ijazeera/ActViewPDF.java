package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Shows the document at the static url in a full-screen WebView. The caller sets url before
 * starting this activity.
 */
public class ActViewPDF extends Activity {

	// The URL of the PDF that we are to display in the web view
	public static String url;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        WebView view = new WebView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no url set, an empty WebView is shown.
        if (url != null) {
        	view.loadUrl(url);
        }
        setContentView(view);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		String rotation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(Analytics.EventType.App, "screen_rotation", rotation);
	}

}
