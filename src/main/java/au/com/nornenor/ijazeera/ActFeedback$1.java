package au.com.nornenor.ijazeera;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class ActFeedback$1 extends WebViewClient {
	final ActFeedback outer;

	ActFeedback$1(ActFeedback parent) {
		super();
		outer = parent;
	}

	/**
	 * On any load error, shows a blank page, toasts the internet-down message and closes the
	 * feedback screen.
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		view.loadUrl("about:blank");
		Toast.makeText(outer.context,
				IJazeeraActivity.translate("internetDown", outer.context),
				Toast.LENGTH_LONG).show();
		outer.finish();
	}
}
