/*
 * Lists saved colour schemes read from the app's files directory under schemes/, lets the user
 * pick one to open or share, and deletes one on a long press. Loading runs on a background thread
 * started from onResume and onWindowFocusChanged. That thread assigns schemes and then signals
 * handler, whose handleMessage rebuilds the list adapter and hides the progress bar. The selection
 * lives both in selectedScheme and in the static SchemeListAdapter.selectedPosition, and each
 * change rebuilds the adapter. Opening a scheme also sets the static Tabs.colourScheme, which
 * onActivityResult replaces when the opened screen returns colours.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.nornenor.ijazeera.Analytics.EventType;

import java.io.File;
import java.util.ArrayList;

public class ActSavedSchemes extends Activity
{
	TextView emptyView;
	LinearLayout progressBar;
	/**
	 * Null until the first load completes; the click handlers index into it by list position.
	 */
	ArrayList<SavedScheme> schemes;
	ListView listView;
	/**
	 * Null means nothing is picked; the open and share handlers do nothing while it is null.
	 */
	SavedScheme selectedScheme;
	ImageButton openButton;
	ImageButton shareButton;
	Context appContext;
	
	/**
	 * Makes the delete hint appear once per activity instance.
	 */
	private boolean toastShown = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 matches the startActivityForResult call in the open handler.
		if (requestCode == 0 && data != null)
		{
			Bundle b = data.getExtras();
			if (b != null)
			{
				if (b.containsKey("colourScheme"))
				{	
					// Only the colours are taken back from the result; other extras are ignored.
					Tabs.colourScheme = ColourObjectParcelable.toColourObjects(b.getParcelableArray("colourScheme"));
				}
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back navigation is handed to Tabs.goBack instead of finishing this activity.
		Tabs.goBack();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		String orientation = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.App, "screen_rotation", orientation);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		
		((iJazeeraApp) getApplicationContext()).getAnalytics().logEvent(EventType.Screen, "Saved_Schemes", "");
		
		setContentView(R.layout.saved_schemes);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(IJazeeraActivity.translate("saved", appContext));
		
		progressBar = (LinearLayout) findViewById(R.id.progressbar);
		
		emptyView = (TextView) findViewById(R.id.empty);
		emptyView.setText(IJazeeraActivity.translate("noSave", appContext));
		
		openButton = (ImageButton) findViewById(R.id.open);
		shareButton = (ImageButton) findViewById(R.id.share);
		
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes schemes directly because every adapter here is built from
				// that same list.
				selectedScheme = schemes.get(position);
				SchemeListAdapter.selectedPosition = position;
				// A fresh adapter is set so the list redraws against the new selectedPosition.
				listView.setAdapter(new SchemeListAdapter(ActSavedSchemes.this, schemes));
				
				// The open and share listeners are attached only after the first item click, so
				// until then this code gives those buttons no action.
				shareButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (selectedScheme != null)
						{
							// Image-based schemes are shared through shareSchemeSwatches and the
							// others through shareSchemePreview.
							if (selectedScheme.hasImg)
							{
								IJazeeraActivity.shareSchemeSwatches(selectedScheme, "", appContext, ActSavedSchemes.this);
							}
							else
							{
								IJazeeraActivity.shareSchemePreview(selectedScheme, "", appContext, ActSavedSchemes.this);
							}
						}
					}
				});
		
				openButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (selectedScheme != null)
						{
							// Set before the intent is built, because the colour extra below is
							// made from Tabs.colourScheme.
							Tabs.colourScheme = selectedScheme.getColours();
							
							Intent myIntent = new Intent(ActSavedSchemes.this, ActViewScheme.class);
							// Folder, file, mode and areas are sent only for image-based schemes;
							// colours and percentages are always sent.
							if (selectedScheme.hasImg)
							{
								myIntent.putExtra("categorySelected", selectedScheme.folder);
								myIntent.putExtra("imageSelected", selectedScheme.file);
								myIntent.putExtra("defaultStr", "preview");
								myIntent.putExtra("areaListItems", AreaListObjectParcelable.toParcelables(selectedScheme.areas));
							}
							
							myIntent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(Tabs.colourScheme));
							myIntent.putExtra("percentageValues", PercentageSectionParcelable.toParcelables(selectedScheme.getPercentages()));
							// The selection is cleared before launching, so on return nothing is
							// highlighted and open does nothing until a new pick.
							selectedScheme = null;
							SchemeListAdapter.selectedPosition = null;
							listView.setAdapter(new SchemeListAdapter(ActSavedSchemes.this, schemes));
							startActivityForResult(myIntent, 0);
						}
					}
				});
				
				openButton.setImageResource(R.drawable.open);
				shareButton.setImageResource(R.drawable.share);
			}	
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Deletes the stored file by name and drops the row at once. A deleted selection is
				// cleared, and a selection below the row moves up with it. Returning true keeps
				// the long press from also firing a click.
				SavedScheme tmpScheme = schemes.get(position);
				IJazeeraActivity.deleteScheme(tmpScheme.getName(), appContext);
				schemes.remove(tmpScheme);
				Integer selected = SchemeListAdapter.selectedPosition;
				if (selected != null && position == selected)
				{
					selectedScheme = null;
					SchemeListAdapter.selectedPosition = null;
				}
				else if (selected != null && position < selected)
				{
					// For example, deleting row 1 while row 3 is selected moves the selection to
					// 2.
					SchemeListAdapter.selectedPosition = selected - 1;
				}
				listView.setAdapter(new SchemeListAdapter(ActSavedSchemes.this, schemes));
				return true;
			}
			
		});
		
		if (!toastShown)
		{
			Toast.makeText(appContext, IJazeeraActivity.translate("holdDelete", appContext), Toast.LENGTH_SHORT).show();
			toastShown = true;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The static selection outlives this activity, so it is cleared here and the next instance
		// starts with nothing highlighted.
		SchemeListAdapter.selectedPosition = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The empty view is shown only when the loaded list has no entries.
			if (schemes.size() > 0)
			{
				emptyView.setVisibility(View.GONE);
			}
			else
			{
				emptyView.setVisibility(View.VISIBLE);
				schemes.clear();
			}
			listView.setAdapter(new SchemeListAdapter(ActSavedSchemes.this, schemes));
			
			progressBar.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				ArrayList<SavedScheme> newSchemes = new ArrayList<SavedScheme>();
				
				String schemesFolder = getFilesDir() + "/schemes/";
				
				File schemesDir = new File(schemesFolder);
				// A missing folder leaves newSchemes empty, so the handler shows the empty view.
				if (schemesDir.exists())
				{
					String[] fileNames = IJazeeraActivity.listDirectory(schemesFolder, "");
					
					for (String item : fileNames)
					{
						// Adds one SavedScheme per file name that listDirectory returns, in that
						// order.
						newSchemes.add(JsonUtils.loadSavedScheme(new File(schemesFolder + item)));
					}
				}
				
				// The whole list is replaced rather than changed in place, and the message that
				// follows makes the handler show it.
				schemes = newSchemes;
				handler.sendEmptyMessage(0);
			}
		};
		
		progressBar.setVisibility(View.VISIBLE);
		thread.start();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Repeats the onResume load on every focus change, whether focus is gained or lost.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				ArrayList<SavedScheme> newSchemes = new ArrayList<SavedScheme>();
				
				String schemesFolder = getFilesDir() + "/schemes/";
				
				File schemesDir = new File(schemesFolder);
				if (schemesDir.exists())
				{
					String[] fileNames = IJazeeraActivity.listDirectory(schemesFolder, "");
					
					for (String item : fileNames)
					{
						newSchemes.add(JsonUtils.loadSavedScheme(new File(schemesFolder + item)));
					}
				}
				
				schemes = newSchemes;
				handler.sendEmptyMessage(0);
			}
		};
		
		// The progress bar shows while the thread runs; handleMessage hides it again.
		progressBar.setVisibility(View.VISIBLE);
		thread.start();
	}
}
