package au.com.nornenor.ijazeera;

import com.mobeta.android.dslv.DragSortListView;

final class ActEditColours$1 implements DragSortListView.DropListener {
	final ActEditColours outer;

	ActEditColours$1(ActEditColours parent) {
		outer = parent;
	}

	@Override
	public final void drop(int from, int to) {
		ColourObject item = ActEditColours.editAdapter.getItem(from);
		ActEditColours.editAdapter.notifyDataSetChanged();
		ActEditColours.editAdapter.remove(item);
		ActEditColours.editAdapter.insert(item, to);
	}
}
