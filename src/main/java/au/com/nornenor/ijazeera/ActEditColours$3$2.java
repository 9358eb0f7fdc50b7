package au.com.nornenor.ijazeera;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Has no behaviour. Searches run only from the keyboard action or the search button, never while
 * typing.
 */
final class ActEditColours$3$2 implements TextWatcher {
	final ActEditColours$3 outer;

	ActEditColours$3$2(ActEditColours$3 parent) {
		outer = parent;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
}
