package au.com.nornenor.ijazeera;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Collections;

final class ActEditColours$2 implements DragSortListView.DragListener {
	final ActEditColours outer;

	ActEditColours$2(ActEditColours parent) {
		outer = parent;
	}

	@Override
	public final void drag(int from, int to) {
		// The swap runs only when finalPos is at least 1 and below the size. For example, with
		// size 4, from 3 and to 3, finalPos is 1 and entries 3 and 2 swap.
		int finalPos = (to - 1);
		if (from == (outer.scheme.size() - 1)) {
			finalPos = to - 2;
		}
		if (finalPos > 0 && finalPos < outer.scheme.size()) {
			Collections.swap(outer.scheme, from, to - 1);
		}
	}
}
