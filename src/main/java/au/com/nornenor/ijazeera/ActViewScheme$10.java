package au.com.nornenor.ijazeera;

import android.view.View;

final class ActViewScheme$10 implements View.OnClickListener {
	private final int colourValue;
	private final int areaIndex;
	final ActViewScheme scheme;
	
	ActViewScheme$10( ActViewScheme scheme, int colourValue, int areaIndex )
	{
		this.scheme = scheme;
		this.colourValue = colourValue;
		this.areaIndex = areaIndex;
	}
	
	@Override
	public void onClick(View v) {			
		SelectableRectView swatch = (SelectableRectView)v;
		
		// A selected swatch ignores clicks. A zero colour value leaves the area unchanged but
		// still redraws, closes the auto-colour panel and saves. Otherwise the area takes colour
		// entry 1's name.
		if(!swatch.selected){				
			if(this.colourValue != 0){					
				scheme.sectionColours[areaIndex].colourValue = this.colourValue;						
				scheme.areaObjects.get(areaIndex).setColourName(scheme.colourObjects.get(1).name);						
				scheme.areaObjects.get(areaIndex).setColourValue( this.colourValue );
				scheme.areaObjects.get(areaIndex).isManual = true;
			}
			scheme.drawPreview();
			scheme.removeAutoColourPanel();
			scheme.persistScheme();
		}			
	}
}
