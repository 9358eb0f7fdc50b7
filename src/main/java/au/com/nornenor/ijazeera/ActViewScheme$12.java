package au.com.nornenor.ijazeera;

import android.view.View;

final class ActViewScheme$12 implements View.OnClickListener {
	final ActViewScheme scheme;
	
	ActViewScheme$12( ActViewScheme scheme )
	{
		this.scheme = scheme;
	}
	
	@Override
	public void onClick(View v) {
		// Zoom-in button, passing a factor of 1.25 to lightingModel.
		scheme.lightingModel.zoom(1.25F,0.5F,0.5F);		
	}
}
