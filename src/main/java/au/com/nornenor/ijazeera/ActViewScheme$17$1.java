package au.com.nornenor.ijazeera;

import android.view.View;
import android.widget.AdapterView;

final class ActViewScheme$17$1 implements AdapterView.OnItemClickListener {
	final ActViewScheme$17 tabFactory;
	
	ActViewScheme$17$1( ActViewScheme$17 tabFactory )
	{
		this.tabFactory = tabFactory;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // position indexes categoryNames, so the list adapter must keep the same order.
		 tabFactory.scheme.categoryName = ( String )tabFactory.scheme.categoryNames.get(position);
		 
		 ((iJazeeraApp)tabFactory.scheme.getApplicationContext()).getAnalytics()
			.trackEvent( Analytics$EventType.Scheme, "SELECTING_IMAGE_IN_CATEGORY:" + tabFactory.scheme.categoryName.toUpperCase(), "" );
		 
		 // imageGrid exists only once the images tab has been built, so before that nothing is
		 // reloaded.
		 if( tabFactory.scheme.imageGrid != null )
		 {
			 tabFactory.scheme.loadImageList();
		 }
		 
		 // Tab child 1 is enabled before the switch so the images tab can be reached.
		 tabFactory.scheme.tabHost.getTabWidget().getChildAt( 1 ).setEnabled( true );				 
		 tabFactory.scheme.tabHost.setCurrentTabByTag( "images" );
	}
}
