package au.com.nornenor.ijazeera;

import android.content.Intent;
import android.view.View;

final class ActViewScheme$15 implements View.OnClickListener {
	final ActViewScheme scheme;
	
	ActViewScheme$15( ActViewScheme scheme )
	{
		this.scheme = scheme;
	}
	
	@Override
	public void onClick(View v) {			
		
		 // Opens the save screen for the current scheme. Category and image extras go in only when
		 // set, and area items only when at least one exists.
		 Intent intent = new Intent(scheme, ActSaveScheme.class);
         if( scheme.categoryName != null) {
        	 intent.putExtra("categorySelected", scheme.categoryName);
         }
         if( scheme.imageName != null ) {
        	 intent.putExtra("imageSelected", scheme.imageName );
         }
         intent.putExtra("colourScheme", ColourObjectParcelable.toParcelables( scheme.colourObjects ) );
         intent.putExtra("percentageValues", PercentageSectionParcelable.toParcelables( scheme.sections ) );
         if( scheme.areaObjects.size() > 0 ) {
        	 intent.putExtra("areaListItems", AreaListObjectParcelable.toParcelables( scheme.areaObjects ) );
         }
         scheme.startActivityForResult( intent , 0 );
	}

}
