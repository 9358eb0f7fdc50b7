/*
 * Collects a colour scheme passed in by the launching intent, asks the user for a name, and stores
 * the scheme through IJazeeraActivity.saveScheme under "schemes" before closing. State comes in
 * through loadState, first from the intent extras and then from any saved instance state.
 * onSaveInstanceState writes the same bundle keys back, so a recreated activity reloads them. The
 * keyboard's done action and the save button both build the same SavedScheme from the shared
 * fields. An empty name only shows a toast and keeps the screen open.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.nornenor.ijazeera.Analytics.EventType;

import java.util.ArrayList;

public class ActSaveScheme extends Activity
{
	/**
	 * Starts as an empty list, so a save with no "colourScheme" extra still stores a list, not
	 * null.
	 */
	ArrayList<ColourObject> colours = new ArrayList<ColourObject>();
	/**
	 * Stays null until loaded; both save paths swap null for an empty array before storing.
	 */
	PercentageSection[] percentages;
	/**
	 * Category and image together mark the scheme as image-based. Having only one of them saves it
	 * as a scheme without an image.
	 */
	String category = null;
	String image = null;
	ArrayList<AreaListObject> areas;
	EditText nameField;
	Context appContext;
	
	private Button saveButton;
	
	/**
	 * Only keys present in the bundle overwrite fields. A second call therefore replaces just the
	 * values that bundle carries and keeps the rest.
	 */
	private void loadState(Bundle bundle)
	{
		if (bundle.containsKey("colourScheme"))
		{	
			colours = ColourObjectParcelable.toColourObjects(bundle.getParcelableArray("colourScheme"));
		}
		
		if (bundle.containsKey("categorySelected"))
		{
			category = bundle.getString("categorySelected");
		}
		
		if (bundle.containsKey("imageSelected"))
		{
			image = bundle.getString("imageSelected");
		}
		
		if (bundle.containsKey("areaListItems"))
		{
			areas = AreaListObjectParcelable.toAreaObjects(bundle.getParcelableArray("areaListItems"));
		}
		
		if (bundle.containsKey("percentageValues"))
		{	
			percentages = PercentageSectionParcelable.toSections(bundle.getParcelableArray("percentageValues"));
		}
	}

	@Override
	public void onBackPressed()
	{
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.Button, "user_cancelled_saving_scheme", "");
		// Leaves without storing anything.
		finish();	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reads the orientation from the application context's current configuration rather than
		// from newConfig.
		String orientation = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.App, "screen_rotation", orientation);		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_dialogue_box);
        appContext = getApplicationContext();
        
        Bundle b = getIntent().getExtras();
        if (b != null)
        {
        	// Intent extras load first and saved state second, so on overlapping keys the saved
        	// state wins.
        	loadState(b);
        }
        
        if (savedInstanceState != null)
        {
        	loadState(savedInstanceState);
        }
        
        TextView heading = (TextView) findViewById(R.id.message);
        heading.setText(IJazeeraActivity.translate("saveSchemeText", appContext));
        
        nameField = (EditText) findViewById(R.id.savename);
        // The field starts filled with the default name, so saving without typing stores the
        // scheme under that name.
        nameField.setText(IJazeeraActivity.translate("defaultSchemeName", appContext));
        // Makes the keyboard offer a done action, which reaches the listener below as
        // IME_ACTION_DONE.
        nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
    	    @Override
    	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    	    {
    	        if (percentages == null)
    	        {
    	        	percentages = new PercentageSection[0];
    	        }
    	        
    	        switch(actionId)
    	        {
    	        	// IME_NULL is the action id an enter key sends, so a hardware enter saves the
    	        	// same way as the done action.
    	        	case EditorInfo.IME_NULL:
    	        	case EditorInfo.IME_ACTION_DONE:
	    	        	String nameStr = v.getText().toString();
	    	    		if (!nameStr.equals(""))
	    	    		{	    		
	    	    			SavedScheme tmpSaved = new SavedScheme();
	    	    			tmpSaved.setColours(colours);
	    	    			
	    	    			tmpSaved.setPercentages(percentages);
	    	    			tmpSaved.setName(nameStr);
	    	    			
	    	    			// For example, category "rooms" with image null falls to the else
	    	    			// branch and saves with hasImg false, ignoring any areas.
	    	    			if (category != null && image != null)
	    	    			{
	    	    				tmpSaved.hasImg = true;
	    	    				tmpSaved.folder = category;
	    	    				tmpSaved.file = image;
	    	    				
	    	    				if (areas != null)
	    	    				{
	    	    					// ArrayList.clone gives a new list holding the same
	    	    					// AreaListObject elements, so the saved scheme's list is
	    	    					// separate from this field.
	    	    					tmpSaved.areas = (ArrayList<AreaListObject>) areas.clone();
	    	    				}
	    	    			}
	    	    			else
	    	    			{
	    	    				tmpSaved.hasImg = false;
	    	    			}
	    	    			
	    	    			IJazeeraActivity.saveScheme(tmpSaved, nameStr, "schemes", appContext);
	    	    			finish();
	    	    		}
	    	    		else
	    	    		{
	    	    			Toast.makeText(ActSaveScheme.this, IJazeeraActivity.translate("saveSchemeText", appContext), Toast.LENGTH_LONG).show();
	    	    		}
	    	    		// Done and enter are reported as handled even when the name is empty; any
	    	    		// other action returns false and is left to the default handling.
	    	    		return true;
    	        }
    	        return false;
    	    }
    	});
        
        saveButton = (Button) findViewById(R.id.savebutton);
        saveButton.setText(IJazeeraActivity.translate("save", appContext));
        saveButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
    		public void onClick(View v)
        	{
        		String nameStr = nameField.getText().toString();
        		if (!nameStr.equals(""))
        		{
        			((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.Button, "user_saved_scheme", "");
        			
	    			SavedScheme tmpSaved = new SavedScheme();
	    			tmpSaved.setColours(colours);
	    			
	    			if (percentages == null)
	    			{
	    				percentages = new PercentageSection[0];
	    			}
	    			
	    			tmpSaved.setPercentages(percentages);
	    			tmpSaved.setName(nameStr);
	    			
	    			if (category != null && image != null)
	    			{
	    				tmpSaved.hasImg = true;
	    				tmpSaved.folder = category;
	    				tmpSaved.file = image;
	    				
	    				if (areas != null)
	    				{
	    					tmpSaved.areas = (ArrayList<AreaListObject>) areas.clone();
	    				}
	    			}
	    			else
	    			{
	    				tmpSaved.hasImg = false;
	    			}
	    			
	    			IJazeeraActivity.saveScheme(tmpSaved, nameStr, "schemes", appContext);
        			finish();
        		}
        		else
        		{
        			// Empty name: the prompt text is shown again and the activity stays open.
        			Toast.makeText(ActSaveScheme.this, IJazeeraActivity.translate("saveSchemeText", appContext), Toast.LENGTH_SHORT).show();
        		}
        	}
        });
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	    // Colours and percentages are always written. The other three keys are written only when
	    // set, which matches the containsKey checks in loadState.
	    outState.putParcelableArray("colourScheme", ColourObjectParcelable.toParcelables(colours));
	    outState.putParcelableArray("percentageValues", PercentageSectionParcelable.toParcelables(percentages));
	    if (category != null)
	    {
	    	outState.putString("categorySelected", category);
	    }
	    
	    if (image != null)
	    {
	    	outState.putString("imageSelected", image);
	    }
	    
	    if (areas != null)
	    {
	    	outState.putParcelableArray("areaListItems", AreaListObjectParcelable.toParcelables(areas));
	    }
	}
}
