package au.com.nornenor.ijazeera;

import android.view.View;

final class ActViewScheme$14 implements View.OnClickListener {
	final ActViewScheme scheme;
	
	ActViewScheme$14( ActViewScheme scheme )
	{
		this.scheme = scheme;
	}
	
	@Override
	public void onClick(View v) {
		// Zoom-out button, passing a factor of 0.75 to lightingModel.
		scheme.lightingModel.zoom(0.75F,0.5F,0.5F);		
	}
}
