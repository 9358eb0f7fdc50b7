package au.com.nornenor.ijazeera;

import android.view.View;

final class ActViewScheme$3 implements View.OnClickListener {
	private final int colourValue;
	private final int areaIndex;
	final ActViewScheme scheme;
	
	ActViewScheme$3( ActViewScheme scheme, int colourValue, int areaIndex )
	{
		this.scheme = scheme;
		this.colourValue = colourValue;
		this.areaIndex = areaIndex;
	}
	
	@Override
	public void onClick(View v) {			
		ManualColourSwatch swatch = (ManualColourSwatch)v;
		
		// A selected swatch ignores clicks. A zero colour value leaves the area unchanged but
		// still redraws, hides the menu and saves. The name comes from colour entry 2.
		if( swatch.selected != true ) {			
			if( this.colourValue != 0 ) {
				
				scheme.sectionColours[areaIndex].colourValue = this.colourValue;
				scheme.areaObjects.get(areaIndex).setColourName(scheme.colourObjects.get(2).name);
				scheme.areaObjects.get(areaIndex).setColourValue( this.colourValue );				
			}
			
			scheme.drawPreview();
			scheme.hideColourMenu();
			scheme.persistScheme();			
		}
	}
}
