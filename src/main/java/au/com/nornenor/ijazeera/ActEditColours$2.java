package au.com.nornenor.ijazeera;

import com.mobeta.android.dslv.DragSortListView;

final class ActEditColours$2 implements DragSortListView.DragListener {
	final ActEditColours outer;

	ActEditColours$2(ActEditColours parent) {
		outer = parent;
	}

	@Override
	public final void drag(int from, int to) {
	}
}
