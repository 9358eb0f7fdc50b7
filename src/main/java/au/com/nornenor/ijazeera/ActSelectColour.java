/*
 * Builds the home screen in code. A relative layout holds feedback and options shortcuts in the
 * top corners, two logos at the top, a centred prompt with a gradient button below it, and a
 * progress overlay shown while translations load on first launch. The button sends the colour
 * scheme held in the static Tabs.colourScheme to the list screen, and onActivityResult writes the
 * returned scheme back to that same field. onCreate also reads stored settings to ask once for
 * analytics consent, and to show a disclaimer overlay on first use or when a server response flags
 * a new one. Rotations, screen views and button taps are reported to the application's analytics
 * object.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import au.com.nornenor.ijazeera.Analytics.EventType;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSelectColour extends Activity{

	/**
	 * Static, so it outlives recreation of this activity within the same process. Only the first
	 * onCreate starts the translation load; later ones hide the progress overlay at once.
	 */
	private static boolean isFirstLaunch = true;

	/**
	 * Application context, set at the start of onCreate and used for most views, settings stores
	 * and intents, so nothing that reads it may run before onCreate.
	 */
	Context context;

	private final int unsetValue = -1;

	/**
	 * Root of the screen. showDisclaimer reaches its parent frame to lay an overlay over
	 * everything, so it needs this view already passed to setContentView.
	 */
	private RelativeLayout rootLayout;
	private ImageView feedbackIcon;
	private ImageView optionsIcon;
	/**
	 * Centred spinner overlay. It is hidden by the handler once translations load, straight away
	 * on later launches, and on every pause.
	 */
	LinearLayout progressContainer;

	/**
	 * Created in onCreate on the main thread, so messages posted from the loader thread are
	 * handled there.
	 */
	Handler handler;

	// convert density dependant pixels to pixels
	private int dpToPx(int dp){
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);	
	}

	/**
	 * Builds a dimmed full-screen overlay holding a centred white panel with a translated title,
	 * scrollable text and an agree button. The overlay is added on top of the root layout's
	 * parent, and the tab bar stays visible until agree removes the overlay and hides the bar
	 * again.
	 */
	final void showDisclaimer(){
		// disclaimer overlay
		final RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(rLp);
		// Black with alpha 0x64 (100 of 255), so the screen behind shows through darkened.
		layout.setBackgroundColor(0x64000000);

		// disclaimer
		final LinearLayout disclaimerLayout = new LinearLayout(context);
		rLp = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.disclaimer_width), (int)getResources().getDimension(R.dimen.disclaimer_height));
		rLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		disclaimerLayout.setLayoutParams(rLp);
		disclaimerLayout.setOrientation(LinearLayout.VERTICAL);
		disclaimerLayout.setBackgroundColor(Color.WHITE);

		// title
		TextView title = new TextView(context);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		title.setText(IJazeeraActivity.translate("discTitle", context));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disclaimer_title)); 
		title.setTextColor(Color.BLACK);
		title.setTypeface(title.getTypeface(), Typeface.BOLD);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		disclaimerLayout.addView(title);

		// scrollview with disclaimer content
		ScrollView scrollView = new ScrollView(context);
		// Height 0 with weight 1 lets the scroll view take whatever space the title and button bar
		// leave, so long text scrolls instead of pushing the button off the fixed-size panel.
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1));

		TextView content = new TextView(context);	
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		content.setText(IJazeeraActivity.translate("disclaimer", context));
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.disclaimer_cont)); 
		content.setTextColor(Color.DKGRAY);
		content.setSingleLine(false);
		content.setPadding(5,5,5,5);
		// Right-to-left languages get right-aligned disclaimer text.
		if(IJazeeraActivity.isRightToLeft()){
			content.setGravity(Gravity.RIGHT);
		}
		scrollView.addView(content);
		disclaimerLayout.addView(scrollView);

		// ok button
		LinearLayout buttonBar = new LinearLayout(context);
		buttonBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonBar.setPadding(0, 5, 0, 5);
		buttonBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

		Button ok = new Button(context);
		ok.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		ok.setBackgroundColor(getResources().getColor(R.color.green));
		ok.setText(IJazeeraActivity.translate("agree", context));
		ok.setTextColor(Color.WHITE);
		ok.setPadding(5,10,10,5);
		buttonBar.addView(ok);
		disclaimerLayout.addView(buttonBar);

		// The overlay goes into the parent frame rather than rootLayout, so it covers the whole
		// content area and is drawn above every child of rootLayout.
		final FrameLayout contentView = (FrameLayout)rootLayout.getParent();
		layout.addView(disclaimerLayout);
		contentView.addView(layout);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the overlay is the only way to dismiss it from this screen.
				contentView.removeView(layout);
				// hide the tab bar view again once the disclaimer is dismissed
				iJazeeraApp.tabs.tabBar.setVisibility(View.GONE);
			}
		});

		// disable touch events NOT on the content
		layout.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch on the dim area stops taps from reaching the screen
				// beneath until agree is pressed, while the panel's own children still receive
				// theirs.
				return true;
			}
		});

		// make the tab bar view visible while the disclaimer is shown
		iJazeeraApp.tabs.tabBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed(){
		// Back is handed to Tabs instead of finishing this activity.
		Tabs.goBack();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String orientation = "";
		// Orientation is read from the application context's current configuration, not from
		// newConfig. Any value other than landscape, such as undefined, is logged as portrait.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			orientation = "landscape";
		}else{
			orientation = "portrait";
		}
		((iJazeeraApp)getApplicationContext()).getAnalytics().logEvent(EventType.App, "screen_rotation", orientation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are added in a fixed order: ids 4 and 10 are assigned before the rules that place
		// views below them are resolved. setContentView must come before the disclaimer can be
		// shown.
		super.onCreate(savedInstanceState);

		// create application context
		context = getApplicationContext();

		// parent layout
		rootLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rsLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(rsLp);
		rootLayout.setBackgroundResource(R.drawable.opening_bg);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// padding variable
		int padding = dpToPx(10);

		// add feedback
		LinearLayout feedback = new LinearLayout(context);
		feedback.setOrientation(LinearLayout.VERTICAL);

		// feedback layout
		RelativeLayout.LayoutParams fLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		fLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fLp.setMargins(0, padding, padding, 0);
		feedback.setLayoutParams(fLp);

		// feedback icon
		feedbackIcon = new ImageView(context);
		//set the parameters for feedback icon 
		feedbackIcon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(38),dpToPx(38)));
		// Right gravity keeps the icon and its label flush with the right edge of the corner
		// block.
		feedback.setGravity(Gravity.RIGHT);
		//set the background to feedback image
		feedbackIcon.setBackgroundResource(R.drawable.feedback);
		//set the padding for feedback icon
		feedbackIcon.setPadding(padding, padding, padding, padding);
		feedbackIcon.setId(5);
		feedbackIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent feedbackActivity = new Intent(context, ActFeedback.class);
				startActivity(feedbackActivity);
			}
		});
		// add feedback
		feedback.addView(feedbackIcon);

		// add feedback text
		TextView iconLabel = new TextView(context);
		iconLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		iconLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		iconLabel.setText(IJazeeraActivity.translate("feedback", context));
		iconLabel.setTextColor(getResources().getColor(R.color.green));
		feedback.addView(iconLabel);

		// add feedback
		rootLayout.addView(feedback);

		// add options
		LinearLayout options = new LinearLayout(context);
		options.setOrientation(LinearLayout.VERTICAL);

		// options layout
		RelativeLayout.LayoutParams oLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		oLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		oLp.setMargins(padding, padding, 0, 0);
		options.setLayoutParams(oLp);

		// options icon
		optionsIcon = new ImageView(context);
		optionsIcon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(38),dpToPx(38)));
		optionsIcon.setBackgroundResource(R.drawable.options);
		optionsIcon.setPadding(padding, padding, padding, padding);
		optionsIcon.setId(5);
		optionsIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent optionsActivity = new Intent(context, ActOptions.class);
				startActivity(optionsActivity);
			}
		});

		options.addView(optionsIcon);

		// add options text
		iconLabel = new TextView(context);
		iconLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		iconLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		iconLabel.setText(IJazeeraActivity.translate("options", context));
		iconLabel.setTextColor(getResources().getColor(R.color.green));
		options.addView(iconLabel);

		// add options
		rootLayout.addView(options);

		// channel logo
		ImageView alj = new ImageView(context);
		// Anchored to the top centre; the app logo below refers to its id.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);		
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		alj.setLayoutParams(lp);
		alj.setPadding(10, 10, 10, 10);
		alj.setBackgroundResource(R.drawable.aljazeera);
		// add the channel logo
		alj.setId(4);
		rootLayout.addView(alj);

		// Application logo
		ImageView logo = new ImageView(context);
		RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);		
		// Places the app logo under the view with id 4, the channel logo.
		logoLp.addRule(RelativeLayout.BELOW,4);        
		logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		logo.setLayoutParams(logoLp);
		logo.setPadding(10, 10, 10, 10);
		logo.setBackgroundResource(R.drawable.app_logo);

		// add the logo
		rootLayout.addView(logo); 

		// get screen dimensions
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Pixel size of the default display in its current orientation, read once at creation.
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		// sizing
		int width = (int) (displayWidth / 1.5f);
		int height = displayHeight / 12;
		int mediumText = displayHeight / 20;
		int smallText = height / 3;

		// text view select your colour
		TextView select = new TextView(context);
		RelativeLayout.LayoutParams slP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		slP.addRule(RelativeLayout.CENTER_IN_PARENT);
		select.setLayoutParams(slP);
		select.setTextColor(getResources().getColor(R.color.green)); 
		// Id 10 is the anchor for the category button's BELOW rule.
		select.setId(10);
		select.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumText);        
		select.setText(IJazeeraActivity.translate("select", context));
		rootLayout.addView(select);

		// select categories button
		GradientButton categoryButton = new GradientButton(context);
		categoryButton.setText(IJazeeraActivity.translate("categories", context));
		int[] colours = {0xFF07612A, 0xFF003D18};
		categoryButton.setGradient(colours);
		categoryButton.setTextColour(Color.WHITE);
		categoryButton.setFontSize(smallText);
		categoryButton.setPadding(5);
		categoryButton.setRadius(5);			
		categoryButton.setGravity(Gravity.CENTER);
		categoryButton.setId(1);
		categoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// send event
				((iJazeeraApp)ActSelectColour.this.getApplicationContext()).getAnalytics().logEvent(EventType.Button, "user_selected_category", "");
				// start list view
				Intent categoriesActivity = new Intent(ActSelectColour.this, ActColourList.class);
				// The scheme travels as parcelables in the intent. Request code 0 is the one
				// onActivityResult accepts.
				categoriesActivity.putExtra("colourScheme", ColourObjectParcelable.toParcelables(Tabs.colourScheme));
				startActivityForResult(categoriesActivity, 0);   
			}
		});
		RelativeLayout.LayoutParams cbLp = new RelativeLayout.LayoutParams(width, height);
		cbLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cbLp.addRule(RelativeLayout.BELOW,10);
		categoryButton.setLayoutParams(cbLp);
		rootLayout.addView(categoryButton);

		// progress loading container
		progressContainer = new LinearLayout(context);
		// A fixed 100 by 80 pixel box, not scaled by density, centred over the prompt.
		RelativeLayout.LayoutParams pContainerLp = new RelativeLayout.LayoutParams(100,80);
		pContainerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressContainer.setLayoutParams(pContainerLp);
		progressContainer.setGravity(Gravity.CENTER);
		progressContainer.setBackgroundResource(R.drawable.progress_bg);
		// prepare the progress dialog for first use
		ProgressBar loading = new ProgressBar(context);
		loading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		progressContainer.addView(loading);
		rootLayout.addView(progressContainer);

		// show content
		setContentView(rootLayout);

		// send screen event
		((iJazeeraApp)getApplicationContext()).getAnalytics().logEvent(EventType.Screen, "Home", "");

		// lock small and normal screens to portrait mode
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_SMALL)
				||
				(getResources().getConfiguration().screenLayout& 
						Configuration.SCREENLAYOUT_SIZE_MASK)== 
						Configuration.SCREENLAYOUT_SIZE_NORMAL){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// message handler
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The translation load and the hiding of the spinner run here on the main thread.
				// The loader thread does nothing but post this message.
				case 0:
					IJazeeraActivity.loadTranslations(context);
					progressContainer.setVisibility(LinearLayout.GONE);
					break;
				default:
					break;
				}
			}
		};

		// setup thread to load laguage translations
		final Thread load = new Thread() {
			public void run() {
				// Message 0 is the only one the handler acts on; other codes are ignored.
				handler.sendEmptyMessage(0);	
			}
		};

		// only load on page load, disable on activity resume
		if(isFirstLaunch){
			// load language files
			load.start();	
			// Cleared right after starting, so any later creation of this activity skips the load
			// and the spinner.
			isFirstLaunch = false;
		} else {
			progressContainer.setVisibility(LinearLayout.GONE);
		}

		// show tracking message
		SettingsStore prefs = new SettingsStore(getApplicationContext());
		String trackingValue = prefs.getConfig("tracking");
		String disclaimerValue = prefs.getConfig("disclaimer");
		// Only an empty stored value brings up the consent dialog. Each button stores "true" or
		// "false", so the question is asked once.
		if(trackingValue.equals("")){
			AlertDialog.Builder tracking = new AlertDialog.Builder(this);
			tracking.setTitle(IJazeeraActivity.translate("appUseTrack", context));
			tracking.setMessage(IJazeeraActivity.translate("confirmstats", context));
			tracking.setPositiveButton(IJazeeraActivity.translate("yes", context),
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{				
					// A fresh store is opened here because prefs is closed when onCreate returns,
					// long before the user taps.
					SettingsStore trackingStore = new SettingsStore(context);
					trackingStore.setConfig("tracking", "true");
					trackingStore.close();
					((iJazeeraApp)getApplicationContext()).getAnalytics().enabled = true;
					String orientation = "";
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						orientation = "landscape";
					}else{
						orientation = "portrait";
					}
					((iJazeeraApp)getApplicationContext()).getAnalytics().logEvent(EventType.App, "application_launch", orientation);
				}
			});
			tracking.setNegativeButton(IJazeeraActivity.translate("no", context),
					new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					SettingsStore trackingStore = new SettingsStore(context);
					trackingStore.setConfig("tracking", "false");
					trackingStore.close();
					((iJazeeraApp)getApplicationContext()).getAnalytics().enabled = false;
				}
			});
			tracking.show();
		}

		// display disclaimer if 
		// this is the first time it's used OR there is a new one
		if(!disclaimerValue.equals("true")){
			// Any stored value other than "true", including an empty one, shows the disclaimer
			// now. The flag is written before the overlay appears.
			prefs.setConfig("disclaimer", "true");
			showDisclaimer();
		}else{
			// ask the server whether a new disclaimer should be shown
			HttpPostTask disclaimerCheck = new HttpPostTask(){
				@Override
				protected void logResponse(String response) {
					if(response != null && !response.equals("")){
						try {
							JSONObject json = new JSONObject(response);
							Object cont = json.get("cont");
							// equals compares against a string, so a JSON string "1" matches but a
							// JSON number 1, parsed as an Integer, does not.
							if(cont.equals("1") && iJazeeraApp.defaultTab.equals("select")){
								showDisclaimer();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}				
			};
			disclaimerCheck.command = "disclaimer";
			disclaimerCheck.execute("http://cms.example/feed/customoutput.php");
		}
		// cleanup
		prefs.close();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		// Only request code 0 is handled, and the result code is not checked. Any returned intent
		// whose extras hold "colourScheme" replaces Tabs.colourScheme; missing data, extras or key
		// leave it unchanged.
		if (requestCode == 0){ 
			if(data != null){
				Bundle extras = data.getExtras();
				if(extras != null){
					if(extras.containsKey("colourScheme")){
						Tabs.colourScheme = ColourObjectParcelable.toColourObjects(extras.getParcelableArray("colourScheme"));
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the spinner whenever the screen is left, whether or not message 0 has been handled
		// yet.
		if(progressContainer != null) {
			progressContainer.setVisibility(LinearLayout.GONE);
		}
	}
}
