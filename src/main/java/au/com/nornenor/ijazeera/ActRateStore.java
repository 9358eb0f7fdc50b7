/*
 * Loads a JavaScript-enabled page whose query carries the store name and address from the intent
 * extras. The form parameter comes from IJazeeraActivity.buildFormParam, and any load error ends
 * the screen.
 */
package au.com.nornenor.ijazeera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import au.com.nornenor.ijazeera.Analytics.EventType;

/**
 * Shows the store rating form in a web view.
 */
public class ActRateStore extends Activity {

	/**
	 * Holds the activity itself, so anonymous callbacks, where this means the callback, can still
	 * pass the activity as a Context.
	 */
	final Context context = this;
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration config = context.getResources().getConfiguration();
		String orientation=(config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait";
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		app.getAnalytics().logEvent(EventType.App, "screen_rotation", orientation);
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		app.getAnalytics().logEvent(EventType.Screen, "Feedback", "");
		
		setContentView(R.layout.act_feedback);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(IJazeeraActivity.translate("feedback", context));
		
		WebView web = (WebView) findViewById(R.id.webControl);
		// Enable JavaScript
		
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// On a load error the view is sent to about:blank and the translated internetDown message
		// appears as a toast. finish then closes the screen, so no broken form stays open.
		web.setWebViewClient(new WebViewClient() {
		    @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {    
	            view.loadUrl("about:blank");
	            Toast.makeText(context, IJazeeraActivity.translate("internetDown", context), Toast.LENGTH_LONG).show();
				finish();
	         }
	    });
		
		Bundle extras = getIntent().getExtras();
		// Both extras are percent-encoded before going into the query string; for example, Main St
		// becomes Main%20St. This way spaces and ampersands cannot split the parameters.
		String name = Uri.encode(extras.getString("name"));
		String address = Uri.encode(extras.getString("address"));

		// Set URL 
		web.loadUrl("http://content.example/app/?c="+IJazeeraActivity.buildFormParam("Store Rating Form",context)+"&n="+name+"&a="+address);

		web.setBackgroundColor(0xFF689E00);

	}
}
