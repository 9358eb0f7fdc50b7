package au.com.nornenor.ijazeera;

import android.view.View;

final class ActViewScheme$16 implements View.OnClickListener {
	final ActViewScheme scheme;
	
	ActViewScheme$16( ActViewScheme scheme )
	{
		this.scheme = scheme;
	}
	
	@Override
	public void onClick(View v) {		
		// Opens the context menu for the clicked button.
		scheme.openContextMenu(v);				
	}		
}
