package au.com.nornenor.ijazeera;

import android.content.Intent;
import android.view.View;

final class ActViewScheme$18 implements View.OnClickListener {
	final ActViewScheme scheme;
	
	ActViewScheme$18( ActViewScheme scheme )
	{
		this.scheme = scheme;
	}

	@Override
	public void onClick(View v) {				
		
		// Opens colour editing with the current colours. The result returns under request code 0.
		Intent intent = new Intent(scheme, ActEditColours.class);
        intent.putExtra( "colourScheme", ColourObjectParcelable.toParcelables( scheme.colourObjects ) );
        
        scheme.startActivityForResult( intent , 0 );		
	}
}
