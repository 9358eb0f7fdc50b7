package au.com.nornenor.ijazeera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Builds the "types", "images" and "preview" tabs. Each call replaces scheme.rootLayout with a new
 * layout, and any other tag returns it empty.
 */
final class ActViewScheme$17 implements TabHost.TabContentFactory {
	final ActViewScheme scheme;
	
	ActViewScheme$17( ActViewScheme scheme )
	{
		this.scheme = scheme;
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public View createTabContent(String tag)
	{
				
		scheme.rootLayout = new RelativeLayout(scheme.appContext);
		RelativeLayout.LayoutParams rootLayouts = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scheme.rootLayout.setLayoutParams(rootLayouts);
		scheme.rootLayout.setBackgroundColor(scheme.backgroundColour);
		
		if (tag.equals("types"))
		{			
			scheme.titleView.setText("");
			
			// The zoom buttons are clickable only on the preview tab.
			scheme.zoomInButton.setClickable(false);
			scheme.zoomOutButton.setClickable(false);
			
			scheme.categoryList = new ListView(scheme.appContext);
			
			LinearLayout.LayoutParams listLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);			
			scheme.categoryList.setLayoutParams(listLayout);
            
			// This order defines what each list position means in the category click handler.
			// populateCategories then runs with the bundled photo names.
			scheme.categoryNames = new ArrayList<String>();
			scheme.categoryNames.add( "lounge" );
			scheme.categoryNames.add( "bedroom" );
			scheme.categoryNames.add( "bathroom" );
			scheme.categoryNames.add( "kitchen" );
			scheme.categoryNames.add( "kids" );
			scheme.categoryNames.add( "hall" );
			scheme.categoryNames.add( "exterior" );
			
			String[] photoNames = IJazeeraActivity.listAssets( "bundled_photos", scheme.appContext );            
			
			ActViewScheme.populateCategories(scheme, photoNames );            
            
			scheme.categoryAdapter = new CategoryListAdapter(scheme,scheme.categoryNames);
			
			scheme.categoryList.setDividerHeight(0);
			scheme.categoryList.setAdapter(scheme.categoryAdapter);
            scheme.categoryList.setBackgroundColor(scheme.backgroundColour);                               
            
            scheme.categoryList.setDivider(new ColorDrawable(Color.LTGRAY));
            scheme.categoryList.setDividerHeight(1);
            scheme.categoryList.setOnItemClickListener(new ActViewScheme$17$1(this));
            
            scheme.rootLayout.addView(scheme.categoryList);            
		}
		else if (tag.equals("images"))
		{			
			scheme.zoomInButton.setClickable(false);
			scheme.zoomOutButton.setClickable(false);
			
			// With no category chosen, the images tab stays an empty layout.
			if(scheme.categoryName !=null && scheme.categoryName.equals("") != true)
			{				
				ImageView splashImage = new ImageView(scheme.appContext);
				RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);				
				splashParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				splashParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				splashImage.setLayoutParams(splashParams);
				splashImage.setImageResource(R.drawable.paint_splash_large);
				splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
				scheme.rootLayout.addView(splashImage);
			   
			    // The category click handler checks this field before reloading images.
			    scheme.imageGrid = new GridView(scheme.appContext);
			    scheme.imageGrid.setNumColumns(2);
			    
			    WindowManager wm = (WindowManager) scheme.appContext
		    			.getSystemService(Context.WINDOW_SERVICE);
			    int devW = wm.getDefaultDisplay().getWidth();
			    
			    // Two columns, each half the screen width less 5 px. A 1080 px screen gives 535
			    // px, and the stretch mode can widen them further.
			    scheme.imageGrid.setColumnWidth( (devW / 2) - 5 );
			    scheme.imageGrid.setVerticalSpacing(10);
			    scheme.imageGrid.setHorizontalSpacing(10);
			    scheme.imageGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			    scheme.imageGrid.setGravity(Gravity.CENTER);
			    scheme.imageGrid.setOnItemClickListener(new ActViewScheme$17$2(this));
			    
			    scheme.rootLayout.addView(scheme.imageGrid);
				
			    TextView selectText = new TextView(scheme.appContext);
			    RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);				
			    textLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			    textLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			    selectText.setGravity(Gravity.CENTER_HORIZONTAL);
			    selectText.setLayoutParams(textLayout);
			    selectText.setTextColor(Color.WHITE);
			    selectText.setText(IJazeeraActivity.translate("selectImage",scheme.appContext));			
			    scheme.rootLayout.addView(selectText);
			}
		}
		else if (tag.equals("preview"))
		{						
			scheme.titleView.setText("");
			
			scheme.zoomInButton.setClickable(true);
			scheme.zoomOutButton.setClickable(true);
			scheme.previewView = new PreviewImageView(scheme.appContext);				
			
			if (android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT <= 13) 
			{
			     scheme.previewView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			
			Display display = scheme.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			// getSize exists from API 13. Older versions fall back to the separate width and
			// height getters.
			if (android.os.Build.VERSION.SDK_INT >= 13) display.getSize(size);                								            								            											            								            								            								
            else{            	
            	size.x = display.getWidth();
                size.y = display.getHeight();
            }
			
			// The preview is the screen width less sideBarWidth, by the full screen height, and
			// sits above the view with id 900.
			RelativeLayout.LayoutParams paramsSchemeDisplay = new RelativeLayout.LayoutParams(size.x-scheme.sideBarWidth,size.y);
			paramsSchemeDisplay.addRule(RelativeLayout.ABOVE, 900);
            scheme.previewView.setLayoutParams(paramsSchemeDisplay);
            scheme.previewView.setId(198);
            // A fresh controller and listener are made on every preview build. The controller is
            // wired to the listener and the view before the view's listeners are set.
            scheme.lightingModel  = new ZoomPanController();                                                        
            scheme.zoomListener = new LongPressZoomListener(scheme.getApplicationContext());
            scheme.zoomListener.setZoomControl(scheme.lightingModel);            
            
            scheme.previewView.setZoomState( scheme.lightingModel.getPosition() );
            scheme.previewView.setOnTouchListener( scheme.zoomListener );
            scheme.previewView.setOnClickListener(new ActViewScheme$17$3(this));
            
            scheme.lightingModel.overscrollLimit(scheme.previewView.getAspectQuotient());
            
            scheme.resetLightingLevels();             
            
            scheme.rootLayout.addView(scheme.previewView);
		}
    	
		return scheme.rootLayout;
	}

}
