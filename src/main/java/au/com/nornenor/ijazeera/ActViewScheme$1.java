package au.com.nornenor.ijazeera;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Drag handle for stacked percentage sections. A vertical drag that starts near a section's top or
 * bottom edge moves 10 points at a time between that section and one neighbour.
 */
final class ActViewScheme$1 implements View.OnTouchListener {
	final ActViewScheme scheme;
	
	ActViewScheme$1( ActViewScheme scheme )
	{
		this.scheme = scheme;
	}
	
	@Override
	public boolean onTouch(View paramView, MotionEvent paramEvent) {
		
		final int action = paramEvent.getAction();		
		// actionX holds the raw screen Y, so the drag is measured in screen space while the
		// touched view resizes under the finger. actionY is relative to the view and is tested
		// against its edge band.
		final float actionX = paramEvent.getRawY();
		final float actionY = paramEvent.getY();		
		
		switch(action){
		case MotionEvent.ACTION_DOWN:
			{
			float height = paramView.getHeight();
			// The dead zone reaches a tenth of the root height either side of the last step point.
			// For a 1000 px root, half = 100, so a drag from 500 steps once it passes 400 or 600.
			int half = (int)(scheme.rootLayout.getHeight()/10.0F);			
			
			scheme.spareV = (int)actionX;
			scheme.spareX = scheme.spareV - half;
			scheme.spareW = scheme.spareV + half;
								
			int touchEdge = scheme.touchEdge();
			
			// Only a drag that starts near the top or bottom edge resizes the neighbouring section
			if(actionY < touchEdge){
				// hasLoaded marks the drag as a resize. spareU 0 means the top edge, 1 the bottom
				// edge and -1 neither.
				scheme.hasLoaded = true;
				scheme.spareU = 0;
			}
			else if (actionY > (int)(height - touchEdge)){
				scheme.hasLoaded = true;
				scheme.spareU = 1;
			}
			else {
				scheme.hasLoaded = false;
				scheme.spareU = -1;
			}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			{
			// The tag must be an Integer index into sections and sectionViews.
			int tag = (Integer)paramView.getTag();			
			
			int half;
			
			if(scheme.hasLoaded){
				LinearLayout.LayoutParams nextHolderLayout;
			    LinearLayout.LayoutParams thisHolderLayout;
			    int ii;
			    int jj;
			    int thisWeight;
			    int nextWeight;
			    View nextView;
			    View thisView;
			    PercentageSection nextPS;
			    PercentageSection thisPS;
				if(scheme.spareU == 0){			
					// A top-edge drag trades with section tag + 1, so the last section has no
					// partner.
					if(tag < scheme.sections.length - 1){				
						// Moving up past spareX moves 10 from section tag + 1 into this one, but
						// only while the giver holds more than 10.
						if(actionX < scheme.spareX){													
							if(scheme.sections[tag + 1].value > 10){
								ii = tag+1;
								jj = tag;
								thisView = scheme.sectionViews[jj];
								nextView = scheme.sectionViews[ii];
								
								nextPS = scheme.sections[ii];
								thisPS = scheme.sections[jj];
								
								nextPS.value -= 10;
								thisPS.value += 10;
								
								// Stored values are left as they are; only the layout weight is kept at 10 or more
								thisWeight = thisPS.value;
								nextWeight = nextPS.value;
								if(thisWeight < 10){
									thisWeight = 10;
								}
								if(nextWeight < 10){
									nextWeight = 10;
								}
								
								nextHolderLayout = (LinearLayout.LayoutParams)nextView.getLayoutParams();
								nextHolderLayout.weight = nextWeight;
								nextView.setLayoutParams(nextHolderLayout);
								
								thisHolderLayout = (LinearLayout.LayoutParams)thisView.getLayoutParams();
								thisHolderLayout.weight = thisWeight;
								thisView.setLayoutParams(thisHolderLayout);					
							}					
							
							// The step point follows the finger even when no points moved, so each
							// step needs a full dead zone of travel.
							half = (int)(scheme.rootLayout.getHeight()/10.0F);
							
							scheme.spareV = (int)actionX;
							scheme.spareX = scheme.spareV - half;
							scheme.spareW = scheme.spareV + half;
						}
						else if(actionX > scheme.spareW){							
						
							if(scheme.sections[tag].value > 10){
								ii = tag+1;
								jj = tag;
								thisView = scheme.sectionViews[jj];
								nextView = scheme.sectionViews[ii];
								
								nextPS = scheme.sections[ii];
								thisPS = scheme.sections[jj];
								
								nextPS.value += 10;
								thisPS.value -= 10;
								
								thisWeight = thisPS.value;
								nextWeight = nextPS.value;
								if(thisWeight < 10){
									thisWeight = 10;
								}
								if(nextWeight < 10){
									nextWeight = 10;
								}
								
								nextHolderLayout = (LinearLayout.LayoutParams)nextView.getLayoutParams();
								nextHolderLayout.weight = nextWeight;
								nextView.setLayoutParams(nextHolderLayout);
								
								thisHolderLayout = (LinearLayout.LayoutParams)thisView.getLayoutParams();
								thisHolderLayout.weight = thisWeight;
								thisView.setLayoutParams(thisHolderLayout);
							}
							
							half = (int)(scheme.rootLayout.getHeight()/10.0F);
							
							scheme.spareV = (int)actionX;
							scheme.spareX = scheme.spareV - half;
							scheme.spareW = scheme.spareV + half;
						}				


					}		
				}
				else if(scheme.spareU == 1) {
					// A bottom-edge drag trades with section tag - 1, so the first section has no
					// partner.
					if(tag != 0){
						// Moving up gives 10 from this section to the one before it.
						if(actionX < scheme.spareX){							
														
							if(scheme.sections[tag].value > 10){
								ii = tag-1;
								jj = tag;
								thisView = scheme.sectionViews[jj];
								nextView = scheme.sectionViews[ii];
								
								nextPS = scheme.sections[ii];
								thisPS = scheme.sections[jj];
								
								nextPS.value += 10;
								thisPS.value -= 10;
								
								thisWeight = thisPS.value;
								nextWeight = nextPS.value;
								if(thisWeight < 10){
									thisWeight = 10;
								}
								if(nextWeight < 10){
									nextWeight = 10;
								}
								
								nextHolderLayout = (LinearLayout.LayoutParams)nextView.getLayoutParams();
								nextHolderLayout.weight = nextWeight;
								nextView.setLayoutParams(nextHolderLayout);
								
								thisHolderLayout = (LinearLayout.LayoutParams)thisView.getLayoutParams();
								thisHolderLayout.weight = thisWeight;
								thisView.setLayoutParams(thisHolderLayout);
							}
														
							
							half = (int)(scheme.rootLayout.getHeight()/10.0F);
							
							scheme.spareV = (int)actionX;
							scheme.spareX = scheme.spareV - half;
							scheme.spareW = scheme.spareV + half;
						}
						else if(actionX > scheme.spareW){					
														
							
							if(scheme.sections[tag-1].value > 10){
								ii = tag-1;
								jj = tag;
								thisView = scheme.sectionViews[jj];
								nextView = scheme.sectionViews[ii];
								
								nextPS = scheme.sections[ii];
								thisPS = scheme.sections[jj];
								
								nextPS.value -= 10;
								thisPS.value += 10;
								
								thisWeight = thisPS.value;
								nextWeight = nextPS.value;
								if(thisWeight < 10){
									thisWeight = 10;
								}
								if(nextWeight < 10){
									nextWeight = 10;
								}
								
								nextHolderLayout = (LinearLayout.LayoutParams)nextView.getLayoutParams();
								nextHolderLayout.weight = nextWeight;
								nextView.setLayoutParams(nextHolderLayout);
								
								thisHolderLayout = (LinearLayout.LayoutParams)thisView.getLayoutParams();
								thisHolderLayout.weight = thisWeight;
								thisView.setLayoutParams(thisHolderLayout);
							}
							
							half = (int)(scheme.rootLayout.getHeight()/10.0F);
							
							scheme.spareV = (int)actionX;
							scheme.spareX = scheme.spareV - half;
							scheme.spareW = scheme.spareV + half;

						}
					}						
				}
				
				scheme.updateArrowIcons();
			}
			}
			break;		
		case MotionEvent.ACTION_UP:
			
			// Recolouring, redrawing and saving run once per drag here, not on every step.
			scheme.hasLoaded = false;
			scheme.spareU = -1;			
			scheme.applyAutoColours();			
			scheme.drawPreview();
			scheme.persistScheme();
			break;
		}
		
		
		return true;
	}
}
