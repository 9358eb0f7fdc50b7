package au.com.nornenor.ijazeera;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;

/**
 * Tap on the preview. A tap on a painted region opens that region's colour menu, and any other tap
 * outside the menu closes it. The auto-colour panel is always removed.
 */
final class ActViewScheme$17$3 implements View.OnClickListener {
	 final ActViewScheme$17 tabFactory;
	 
	 ActViewScheme$17$3( ActViewScheme$17 tabFactory )
	 {
		 this.tabFactory = tabFactory;		 
	 }
	 
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		if (tabFactory.scheme.zoomListener.active)
	       {
				float f1 = tabFactory.scheme.previewView.scale;				
				// f2 is bitmap pixels per screen pixel, width / (width * scale) = 1 / scale. A
				// scale of 2 gives 0.5.
				final float f2 = tabFactory.scheme.previewBitmap.getWidth() / (tabFactory.scheme.previewBitmap.getWidth() * f1);
				final float f3 = tabFactory.scheme.previewView.offsetX;
				final float f4 = tabFactory.scheme.previewView.offsetY;											
				
				int screenX = ( (int)Math.floor( tabFactory.scheme.zoomListener.downX ) );
                int screenY = ( (int)Math.floor( tabFactory.scheme.zoomListener.downY ) );                
                
                // Taps inside the open menu's bounds are left to the menu. menuBounds is reset to
                // an empty Rect whenever the menu is removed.
                if( !tabFactory.scheme.menuBounds.contains(screenX, screenY)  )
                {               
                	// Map the touch point from screen space into bitmap space
                	int i = (int)Math.floor( f2 * (tabFactory.scheme.zoomListener.downX - f3) );                								
					int i1 = (int)Math.floor( f2 * (tabFactory.scheme.zoomListener.downY - f4) );										                										
					
					if (
						i < 0 ||
						i > tabFactory.scheme.previewBitmap.getWidth() ||
						i1 < 0 ||
						i1 > tabFactory.scheme.previewBitmap.getHeight()
					   )
					{
						if( tabFactory.scheme.colourMenu != null ) {
	                    	tabFactory.scheme.rootLayout.removeView( tabFactory.scheme.colourMenu );
	                    	tabFactory.scheme.menuBounds = new Rect();
	                    }
					}                
					else
					{																										
						ImageData scrap = ActViewScheme.schemeData;
						
						// regionMap is row-major, with width entries per row, and holds region
						// number plus one. A stored 0 becomes -1, which the 0xFF mask turns into
						// 255, so it counts as no region unless regions has more than 255 entries.
						int sector = scrap.regionMap[ i1 * scrap.width + i ] - 1;
						
						RegionEntry region = null;
					    if( (sector & 0xFF) < scrap.regions.length ) {
					    	region = scrap.regions[sector & 0xFF];                    
					    }					                
					    
					    if( region != null ) {	
					    		                    	
					    	ActViewScheme.selectRegion(tabFactory.scheme, region, tabFactory.scheme.rootLayout, screenX, screenY, tabFactory.scheme.rootLayout.getWidth(), tabFactory.scheme.rootLayout.getHeight(),false );
					    }
					    else
					    {
					    	if( tabFactory.scheme.colourMenu != null ) {
		                    	tabFactory.scheme.rootLayout.removeView( tabFactory.scheme.colourMenu );
		                    	tabFactory.scheme.menuBounds = new Rect();
		                    }
					    }
					}
                }
           }
           else
           {
        	   if( tabFactory.scheme.colourMenu != null ) {
               		tabFactory.scheme.rootLayout.removeView( tabFactory.scheme.colourMenu );
               		tabFactory.scheme.menuBounds = new Rect();
               }	               
           }           
		 
		tabFactory.scheme.removeAutoColourPanel();
	}
}
