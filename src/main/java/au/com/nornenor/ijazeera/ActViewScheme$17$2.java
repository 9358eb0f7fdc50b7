package au.com.nornenor.ijazeera;

import android.view.View;
import android.widget.AdapterView;

final class ActViewScheme$17$2 implements AdapterView.OnItemClickListener {
	final ActViewScheme$17 tabFactory;
	
	ActViewScheme$17$2( ActViewScheme$17 tabFactory )
	{
		this.tabFactory = tabFactory;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
		 // position indexes areaNames. categoryName must already be set, because it is upper-cased
		 // for the event label. For example, position 2 in kitchen logs "KITCHEN_03".
		 tabFactory.scheme.imageName = ( String )tabFactory.scheme.areaNames.get( position );
		 
		 ((iJazeeraApp)tabFactory.scheme.getApplicationContext()).getAnalytics()
			.trackEvent( Analytics$EventType.Scheme, "PREVIEWING_IMAGE:" + tabFactory.scheme.categoryName.toUpperCase() + "_0" + (position+1), "" );
		 
		 ResourceLoader.writeFile( tabFactory.scheme.imageName,"temp", "hs3", true, tabFactory.scheme.appContext );
		 
		 // Tab child 2 is enabled before the switch so the preview tab can be reached.
		 tabFactory.scheme.tabHost.getTabWidget().getChildAt( 2 ).setEnabled( true );
		 tabFactory.scheme.tabHost.setCurrentTabByTag( "preview" );
	}
}
