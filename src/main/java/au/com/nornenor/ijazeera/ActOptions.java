/*
 * Builds the options screen entirely in code and lets the user switch usage tracking on or off.
 * onCreate logs a screen event, lays out a green header, two stacked logos and a centred row
 * holding a toggle and its caption, then passes the finished tree to setContentView. The toggle's
 * start state is read from the SettingsStore key tracking. Each change writes that key back and
 * sets the analytics enabled flag, so the stored value and the live flag move together. Rotations
 * are reported to analytics through onConfigurationChanged.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.nornenor.ijazeera.Analytics.EventType;

public class ActOptions extends Activity {

	// Initialize the context to that of the current Activity
	final Context context = this;

	/**
	 * Reports the new orientation as an App analytics event; any value other than landscape is
	 * logged as portrait. Android calls this only for changes the activity declares it handles
	 * itself; otherwise it recreates the activity, and onCreate logs a fresh screen event instead.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration config = context.getResources().getConfiguration();
		String orientation=(config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait";
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		app.getAnalytics().logEvent(EventType.App, "screen_rotation", orientation);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// track analytics
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		app.getAnalytics().logEvent(EventType.Screen, "Options", "");
		
		RelativeLayout main = new RelativeLayout(context);
		main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		main.setBackgroundResource(R.drawable.opening_bg);
		main.setGravity(Gravity.CENTER_HORIZONTAL);
	    
		RelativeLayout header = new RelativeLayout(context);
		// The header height comes from the nav_bar_height dimension, and the int cast drops any
		// fractional pixel.
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) this.getResources().getDimension(R.dimen.nav_bar_height));
	    header.setLayoutParams(hp);
	    header.setBackgroundColor(getResources().getColor(R.color.green));
	    header.setPadding(3, 3, 3, 3);
	    
		TextView headertxt = new TextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		headertxt.setLayoutParams(lp);
	    headertxt.setGravity(Gravity.CENTER);
		headertxt.setText(IJazeeraActivity.translate("options", context));
		headertxt.setTextSize(this.getResources().getDimension(R.dimen.nav_bar_text_size));
		headertxt.setTextColor(Color.WHITE);
		header.addView(headertxt);
		main.addView(header);
		
		ImageView topicon = new ImageView(context);
		LayoutParams tp = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.aj_logo_width), LayoutParams.WRAP_CONTENT);
		tp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tp.setMargins(0, (int) this.getResources().getDimension(R.dimen.main_logo_margin), 0, 0);
		topicon.setLayoutParams(tp);
		topicon.setImageResource(R.drawable.aljazeera);
		// The numeric ids 4 and 5 exist so sibling rules can refer to them: the main logo uses
		// BELOW 4 to sit under this icon.
		topicon.setId(4);
		main.addView(topicon);
		
		ImageView mainlogo = new ImageView(context);
		LayoutParams mp = new RelativeLayout.LayoutParams((int) this.getResources().getDimension(R.dimen.main_logo_width), LayoutParams.WRAP_CONTENT);
		mp.addRule(RelativeLayout.BELOW,4);
		mp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainlogo.setLayoutParams(mp);
		mainlogo.setImageResource(R.drawable.app_logo);
		mainlogo.setId(5);
		main.addView(mainlogo);
		
		//Create a relative layout to hold the content
	    RelativeLayout content = new RelativeLayout(context);
	    content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		    
	    TextView optionsTitle = new TextView(context);
	    RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // The title is anchored ABOVE id 1101, the toggle row created below, so it stays just over
	    // that centred row. RelativeLayout resolves the id when it measures its children, so the
	    // row may be added after the title.
	    cp.addRule(RelativeLayout.ABOVE,1101);
	    cp.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
	    optionsTitle.setLayoutParams(cp);
	    optionsTitle.setText(IJazeeraActivity.translate("options", context));
	    optionsTitle.setTextColor(Color.WHITE);
	    optionsTitle.setTextSize(this.getResources().getDimension(R.dimen.options_title_size));
	    optionsTitle.setPadding(8, 8, 8, 8);
	    optionsTitle.setTypeface(optionsTitle.getTypeface(), Typeface.BOLD);
	    optionsTitle.setShadowLayer(8, 0, 0, Color.BLACK);
	    content.addView(optionsTitle);
	    
	    LinearLayout toggleRow = new LinearLayout(context);
	    // This id must match the ABOVE rule on the title; changing one without the other detaches
	    // the title from the row.
	    toggleRow.setId(1101);
	    toggleRow.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams ip = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ip.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		toggleRow.setLayoutParams(ip);
		toggleRow.setGravity(Gravity.CENTER);
		
		// The toggle starts checked only when the stored tracking value is exactly the string
		// true; any other value leaves it unchecked. The store is closed right after the read, and
		// a new one is opened for each later write.
		SettingsStore settings = new SettingsStore(this);
		boolean trackDefaultValue = settings.getConfig("tracking").equals("true");
		settings.close();
		
		ToggleButton toggleBtn = new ToggleButton(context);
		toggleBtn.setChecked(trackDefaultValue);
		// Each change first logs an event named user_set_analytics:on or user_set_analytics:off,
		// then sets the shared analytics enabled flag, then persists the same choice. This keeps
		// the next visit to this screen in step with the running analytics object.
		toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	iJazeeraApp app = (iJazeeraApp) getApplicationContext();
            	app.getAnalytics().logEvent(EventType.Button, "user_set_analytics" + ":" + (isChecked?"on":"off"), "");
            	app.getAnalytics().enabled = isChecked;
            	if(isChecked) {
	    			SettingsStore settings = new SettingsStore(context);
	    			settings.setConfig("tracking", "true");
	    			settings.close();
	    		} else {
	    			SettingsStore settings = new SettingsStore(context);
	    			settings.setConfig("tracking", "false");
	    			settings.close();
	    		}
            }
        });
		toggleRow.addView(toggleBtn);
		
		TextView descr = new TextView(context);
		descr.setText(IJazeeraActivity.translate("appUseTrack", context));
		descr.setTextColor(Color.WHITE);
		descr.setTextSize(15);
		descr.setPadding(8, 0, 8, 0);
		descr.setTypeface(descr.getTypeface(), Typeface.BOLD);
		descr.setShadowLayer(8, 0, 0, Color.BLACK);
		toggleRow.addView(descr);
		
		content.addView(toggleRow);
		
		main.addView(content);
	    
	    setContentView(main);
	}

}
