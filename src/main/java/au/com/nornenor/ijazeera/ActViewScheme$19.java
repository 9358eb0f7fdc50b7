package au.com.nornenor.ijazeera;

import android.view.View;

final class ActViewScheme$19 implements View.OnClickListener {
	final ActViewScheme scheme;
		
	ActViewScheme$19( ActViewScheme scheme )
	{
		this.scheme = scheme;
	}
	
	@Override
	public void onClick(View v) {
		// Reinitialises the sections, then reapplies weights, colours, arrows and preview, and
		// saves.
		scheme.initPercentageSections();
		scheme.updateSectionWeights();
		
		scheme.applyAutoColours();
		scheme.updateArrowIcons();
		scheme.drawPreview();
		scheme.persistScheme();
	}
}
