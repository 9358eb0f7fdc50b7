/*
 * Shows a feedback web form in a WebView, with JavaScript and DOM storage enabled, loading a page
 * whose c parameter comes from IJazeeraActivity.buildFormParam. If loading fails,
 * CloseOnErrorClient blanks the view, shows the internetDown message and closes the activity.
 */
package au.com.nornenor.ijazeera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("SetJavaScriptEnabled")
public class ActFeedback extends Activity {

	/**
	 * The enclosing context.
	 */
	final Context context = this;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final int currentOrientation = this.context.getResources().getConfiguration().orientation;
		String orientation = "portrait";
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "landscape";
		}

		((iJazeeraApp) this.getApplicationContext()).getAnalytics().logEvent(
				Analytics.EventType.App, "screen_rotation",
				orientation);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.act_feedback);

		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(
				Analytics.EventType.Screen, "Feedback", "");

		((TextView) findViewById(R.id.title)).setText("Feedback");
		WebView wv = (WebView) findViewById(R.id.webControl);
		// The client is installed before loadUrl, so an error on the first request already reaches
		// CloseOnErrorClient.
		wv.setWebViewClient(new CloseOnErrorClient(this));
		wv.loadUrl("http://cms.example/app/?c="
				+ IJazeeraActivity.buildFormParam("Feedback Form", context));
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		wv.setBackgroundColor(0xFF689E00);
	}

	static final class CloseOnErrorClient extends WebViewClient {
		final ActFeedback outer;

		CloseOnErrorClient(ActFeedback parent) {
			super();
			outer = parent;
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Swaps the error page for a blank one before the toast shows and the activity
			// finishes.
			view.loadUrl("about:blank");
			Toast.makeText(outer.context,
					IJazeeraActivity.translate("internetDown", outer.context),
					Toast.LENGTH_LONG).show();
			outer.finish();
		}
	}
}
