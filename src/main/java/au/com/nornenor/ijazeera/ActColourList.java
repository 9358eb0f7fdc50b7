/*
 * Lets the user browse colours by category or search them by name, and collect up to four of them
 * into a scheme shown on a colour chip. onCreate wires up the views, then a background thread runs
 * the data commands and reads the categories, the colours and the category-to-colour map from
 * files. It then posts message 1 to the Handler, which builds the breadcrumb menu and subcategory
 * list on the UI thread; a search posts message 2 to show a list of matches instead. Picking a
 * subcategory or a breadcrumb entry rebuilds the category stack, the subcategory list and the
 * colour grid from shared lists. The scheme passes to and from other screens as a parcelable array
 * under "colourScheme", and each scheme that comes back replaces the current one.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.nornenor.ijazeera.Analytics.EventType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ActColourList extends Activity
{
	/**
	 * Colours the user has picked for the scheme. The list click handler caps it at four, and
	 * refreshChip paints one chip slot per entry.
	 */
	ArrayList<ColourObject> schemeColours = new ArrayList<ColourObject>();

	private RelativeLayout mainLayout;

	EditText queryEdit;
	TextView titleView;
	private LinearLayout chipContainer;

	ViewNewColourChip colourChip;

	Context context;

	String query;

	// Category related adapters / stores
	ArrayList<Category> allCategories;

	/**
	 * Maps a category id to the colour codes in that category. A colour is shown for a category
	 * when its code is in the list.
	 */
	LinkedHashMap<String, ArrayList<String>> categoryColourMap;

	ArrayList<ColourObject> allColours;
	/**
	 * Colours on show, either search matches or the selected category's colours. The grid adapter
	 * is built over this same list, so clearing it empties the grid.
	 */
	ArrayList<ColourObject> visibleColours;
	/**
	 * Subcategories of the selected category, rebuilt in place by clear and addAll so the
	 * subcategory adapter built over it sees the change.
	 */
	ArrayList<Category> visibleCategories;
	/**
	 * Breadcrumb path of selected categories, always starting with a root entry named "All". Index
	 * 0 is the root and the last entry is the current category.
	 */
	ArrayList<Category> categoryStack;

	Category selectedCategory;

	SubmenuListAdapter subCategoryAdapter;
	BrowseMenuAdapter categoryMenuAdapter;
	ColourListAdapter colourListAdapter;
	ColourGridAdapter colourGridAdapter;

	ListView colourListView;
	GridView colourGridView;

	private Thread loadThread;
	Handler handler;

	ListView subMenuView;
	ViewColourBrowseMenu browseMenu;
	LinearLayout progressBar;

	/**
	 * Read once per onCreate to shrink the search button text on low density screens.
	 */
	private static int densityDpi;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colour_list);

		context=this.getApplicationContext();

		Bundle extras = getIntent().getExtras();


		// Restores a scheme passed in by the calling screen. A saved instance state read just
		// after takes precedence, because restoreScheme replaces the list each time.
		if (extras != null)
		{
			restoreScheme (extras);
		}

		if (savedInstanceState != null)
		{
			restoreScheme(savedInstanceState);
		}

		mainLayout=(RelativeLayout) this.findViewById(R.id.main);

		visibleColours = new ArrayList<ColourObject>();
		colourListView = (ListView) this.findViewById(R.id.list);
		chipContainer=(LinearLayout) this.findViewById(R.id.chip_cont);

		colourListView.setOnItemClickListener(new AdapterView.OnItemClickListener()//Adds colour to scheme colours on touch
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A fifth pick is refused with a toast. The fourth pick shows the "scheme
				// complete" dialog instead of the "added" one.
				if(schemeColours.size() <4)
				{
					schemeColours.add((ColourObject) parent.getItemAtPosition(position));

					if (schemeColours.size() == 4)
					{
						IJazeeraActivity.showColourDialog(schemeColours, IJazeeraActivity.translate("schemeComplete",context), ActColourList.this, context);
					}
					else
					{
						IJazeeraActivity.showColourDialog(schemeColours, IJazeeraActivity.translate("addedToScheme",context), ActColourList.this, context);
					}
				}
				else// Scheme colour list already full
				{
					Toast.makeText(context, IJazeeraActivity.translate("schemeFull",context), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mainLayout.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					refreshChip();

					// Forces a repaint, because refreshChip only repaints the chip when the scheme
					// has at least one colour.
					colourChip.invalidate();
				}
			}
		});

		titleView = (TextView) this.findViewById(R.id.title);

		TextView blurb=(TextView) this.findViewById(R.id.search_blurb);
		blurb.setText(IJazeeraActivity.translate("searchTip", context));

		queryEdit=(EditText) this.findViewById(R.id.query);
		queryEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				switch (actionId)
				{
					// IME_NULL also covers the enter key, so either key runs the same search as
					// the search button.
					case EditorInfo.IME_NULL:
					case EditorInfo.IME_ACTION_SEARCH:
					{
						final Thread searchThread = new Thread()
						{
							public void run()
							{
								ArrayList<ColourObject> visColours=new ArrayList<ColourObject>();

								// Matching is a case-insensitive substring test on the colour
								// name, so a query of "red" matches "Deep Red". The result is
								// swapped in whole and shown by message 2 on the UI thread.
								for (ColourObject colour: allColours)
								{
									if (colour.name.toLowerCase().contains(query.toLowerCase()))
									{
										visColours.add(colour);
									}
								}

								visibleColours=visColours;

								handler.sendEmptyMessage(2);
							}
						};

						query=queryEdit.getText().toString();
						
						// Empty queries are ignored, and so is any search made before the load
						// thread has filled allColours. The action is still consumed by returning
						// true.
						if ((!(query.equals(""))) && (allColours != null) && (allColours.size()>0))
						{
							iJazeeraApp app=(iJazeeraApp)getApplicationContext();
							Analytics analytics=app.getAnalytics();
							analytics.logEvent(EventType.Button, "user_searched_for_colour", "");

							progressBar.setVisibility(View.VISIBLE);
							searchThread.start();
						}

						return true;
					}
				}

				return false;
			}
		});

		Button searchButton = (Button) this.findViewById(R.id.search_button);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;

		if(densityDpi <= DisplayMetrics.DENSITY_LOW)
		{// Smaller text on low density screens
			searchButton.setTextSize(10);
		}

		searchButton.setText(IJazeeraActivity.translate("textsearch", context));
		// Does the same search as the editor action above, for taps on the button.
		searchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				final Thread searchThread = new Thread()
				{
					public void run()
					{
						ArrayList<ColourObject> visColours=new ArrayList<ColourObject>();

						for (ColourObject colour: allColours)
						{
							if (colour.name.toLowerCase().contains(query.toLowerCase()))
							{
								visColours.add(colour);
							}
						}

						visibleColours=visColours;

						handler.sendEmptyMessage(2);
					}
				};

				query=queryEdit.getText().toString();
				
				if ((!(query.equals(""))) && (allColours != null) && (allColours.size()>0))
				{
					iJazeeraApp app=(iJazeeraApp)getApplicationContext();
					Analytics analytics=app.getAnalytics();
					analytics.logEvent(EventType.Button, "user_searched_for_colour", "");

					progressBar.setVisibility(View.VISIBLE);
					searchThread.start();
				}
			}
		});

		browseMenu = (ViewColourBrowseMenu) this.findViewById(R.id.main_menu);

		subMenuView = (ListView) this.findViewById(R.id.subMenu);
		
		colourGridView = (GridView) this.findViewById(R.id.colourList);
		// The grid always shows three columns, whatever the orientation.
		colourGridView.setNumColumns(3);
		
		progressBar=(LinearLayout) this.findViewById(R.id.progressbar); 
		
		colourChip=(ViewNewColourChip) this.findViewById(R.id.chip);
		colourChip.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openContextMenu(v);
			}

		});
		
		// Built on the UI thread in onCreate, so the worker threads can hand UI updates to it. It
		// must be assigned before loadThread starts, since that thread posts to it.
		handler=new Handler()
		{
			public void handleMessage (Message message)
			{
				switch(message.what)
				{
					case(1)://Data loaded
						titleView.setText(IJazeeraActivity.translate("categories",context));
						
						refreshChip();
						
						colourChip.invalidate();
						
						// The chip's context menu is registered only here, after the data has
						// loaded.
						registerForContextMenu(colourChip);
						
						categoryMenuAdapter=new BrowseMenuAdapter(ActColourList.this, categoryStack);
						browseMenu.setAdapter(categoryMenuAdapter);

						// selectedCategory is still null on a first load, and visibleCategories
						// then keeps the full list set by the load thread. It is set on a reload,
						// and the list is rebuilt from that category.
						if (selectedCategory != null)
						{
							visibleCategories.clear();
							
							if (!selectedCategory.name.equals("All"))
							{
								visibleCategories.addAll(selectedCategory.subcategories);
							}
							else
							{
								visibleCategories.addAll(allCategories);
							}
						}
						
						subCategoryAdapter=new SubmenuListAdapter(ActColourList.this,visibleCategories);
						subMenuView.setAdapter(subCategoryAdapter);
						
						progressBar.setVisibility(View.GONE);
					break;
					
					case(2)://Colours searched for
						// Clears the category list while search results are on show, and swaps the
						// grid for the result list.
						visibleCategories.clear();
						subCategoryAdapter.notifyDataSetChanged();
						colourGridView.setVisibility(View.GONE);
						
						colourListAdapter=new ColourListAdapter(ActColourList.this, R.layout.colour_list_item, visibleColours);
						colourListView.setAdapter(colourListAdapter);
						colourListView.setVisibility(View.VISIBLE);

						progressBar.setVisibility(View.GONE);
					break;
				}
			}
		};
		
		loadThread = new Thread()
		{

			public void run()
			{
				// Each load starts a fresh breadcrumb holding only the root "All" entry, so any
				// earlier navigation is lost.
				categoryStack = new ArrayList<Category>();
				
				Category cat = new Category();
				cat.name = "All";
				categoryStack.add(cat);
				
				ArrayList<String> commandNames = new ArrayList<String>();
				
				commandNames.add("colours");
				commandNames.add("categories");
				commandNames.add("mycolours");
				
				ArrayList<java.util.HashMap<String,String>> commands = IJazeeraActivity.getCommandsByNames(commandNames, context);
				// Runs the three named data commands before their save files are read below.
				IJazeeraActivity.runCommands(commands, false, context);
				
				
				String saveFile = IJazeeraActivity.getSaveFile("categories", context);
				File catFile = new File(context.getFilesDir()+"/"+saveFile);
				
				allCategories = JsonUtils.loadCategories(catFile);
				
				visibleCategories = new ArrayList<Category>();
				visibleCategories.addAll(allCategories);

				// Load all colours - for use in text search
				
				saveFile = IJazeeraActivity.getSaveFile("colours", context);
				File colourFile = new File(context.getFilesDir()+"/"+saveFile);
				
				allColours = JsonUtils.loadColourObjects(colourFile);

				// Load the colour codes of each category
				
				saveFile = IJazeeraActivity.getSaveFile("mycolours", context);
				// Downloads the category-to-colour data into the "mycolours" save file before that
				// file is parsed into categoryColourMap.
				ResourceLoader.fetchToFile("http://cms.example/customoutput.php?cmd=mycolours&param=2", "", saveFile,false, getApplicationContext());
				File myColourFile = new File(context.getFilesDir()+"/"+saveFile);
				
				categoryColourMap=JsonUtils.loadLinkedMap(myColourFile);

				// Signals the UI thread that every list is ready.
				handler.sendEmptyMessage(1);
				
			}
			
		};
		
		loadThread.start();
		
		subMenuView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Entering a subcategory pushes it onto the breadcrumb and makes it the current
				// category. The menu, the subcategory list and the colour grid are then rebuilt
				// for it.
				Category category = visibleCategories.get(position);
				
				iJazeeraApp app=(iJazeeraApp)getApplicationContext();
				Analytics analytics=app.getAnalytics();
				analytics.logEvent(EventType.Scheme, "user_selected_category:"+category.name, "");
				
				categoryStack.add(category);
				
				selectedCategory=category;
				
				visibleCategories.clear();
				visibleCategories.addAll(category.subcategories);
				
				categoryMenuAdapter=new BrowseMenuAdapter(ActColourList.this, categoryStack);
				browseMenu.setAdapter(categoryMenuAdapter);
				
				if (selectedCategory != null)
				{
					visibleCategories.clear();
					
					if (!selectedCategory.name.equals("All"))
					{
						visibleCategories.addAll(selectedCategory.subcategories);
					}
					else
					{
						visibleCategories.addAll(allCategories);
					}
				}
				
				subCategoryAdapter=new SubmenuListAdapter(ActColourList.this, visibleCategories);
				subMenuView.setAdapter(subCategoryAdapter);
				
				// The "All" root shows no colours, so the grid stays empty until a real category
				// is chosen. A category with no entry in the map also gives an empty grid.
				visibleColours.clear();

				if ((selectedCategory != null) && (!selectedCategory.name.equals("All")))
				{
						ArrayList <String> colourIds=categoryColourMap.get(selectedCategory.id);
						
						if (colourIds != null)
						{
							for (ColourObject colour: allColours)
							{
								if (colourIds.contains(colour.code))
								{
									visibleColours.add(colour);
								}
							}
						}
				
				}
				
				colourListView.setVisibility(View.GONE);
				
				colourGridAdapter=new ColourGridAdapter(ActColourList.this,visibleColours);
				colourGridView.setAdapter(colourGridAdapter);

				colourGridView.setVisibility(View.VISIBLE);
			}
		});
		
		browseMenu.setOnItemClickListener(menuItemClickListener);
		
		colourGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View selectedView, int position, long id)
			{
				// Hands the tapped colour to the detail screen through its static field. The
				// current scheme goes with it as an extra, so that screen can add to the scheme
				// and return it to onActivityResult.
				ActShowColour.selectedColour=(ColourObject) parent.getItemAtPosition(position);
				
				iJazeeraApp app=(iJazeeraApp)getApplicationContext();
				Analytics analytics=app.getAnalytics();
				analytics.logEvent(EventType.Colour, ActShowColour.selectedColour.name, "");
				
				Intent toShowColour = new Intent(ActColourList.this, ActShowColour.class);
				toShowColour.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
				
				startActivityForResult(toShowColour, 0);
			}
		});
	}

	/**
	 * Handles a tap on a breadcrumb entry by going back to that level. onBackPressed also calls it
	 * with null views, so it must not use its parent or view arguments.
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectedCategory=categoryStack.get(position);
			
			// Drop every category above the selected one, from the top down
			for (int i=categoryStack.size()-1;i>position;i--)
			{
				categoryStack.remove(i);
			}
			
			categoryMenuAdapter=new BrowseMenuAdapter(ActColourList.this, categoryStack);
			browseMenu.setAdapter(categoryMenuAdapter);

			if (selectedCategory != null)
			{
				visibleCategories.clear();
				
				if (!selectedCategory.name.equals("All"))
				{
					visibleCategories.addAll(selectedCategory.subcategories);
				}
				else
				{
					visibleCategories.addAll(allCategories);
				}
			}
			
			subCategoryAdapter=new SubmenuListAdapter(ActColourList.this, visibleCategories);
			subMenuView.setAdapter(subCategoryAdapter);

			visibleColours.clear();

			if ((selectedCategory != null) && (!selectedCategory.name.equals("All")))
			{
					ArrayList <String> colourIds=categoryColourMap.get(selectedCategory.id);
					
					if (colourIds != null)
					{
						for (ColourObject colour: allColours)
						{
							if (colourIds.contains(colour.code))
							{
								visibleColours.add(colour);
							}
						}
					}
			}
			
			colourListView.setVisibility(View.GONE);
			
			colourGridAdapter=new ColourGridAdapter(ActColourList.this, visibleColours);
			colourGridView.setAdapter(colourGridAdapter);
			colourGridView.setVisibility(View.VISIBLE);
		}
		
	};

	protected void onResume()
	{
		super.onResume();
		
		// Repaints the chip whenever the screen returns to the front, for example after another
		// screen changed the scheme.
		refreshChip();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Uses the same key that restoreScheme reads, so the scheme survives the activity being
		// rebuilt.
		outState.putParcelableArray("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
	}

	/**
	 * Only logs the new orientation to analytics; the layout is left as it is.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		String rotation="";

		Resources res = this.context.getResources();
		
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	rotation = "landscape";
        }
        else
        {
        	rotation = "portrait";
        }
        
		iJazeeraApp app=(iJazeeraApp)getApplicationContext();
		Analytics analytics=app.getAnalytics();
		analytics.logEvent(EventType.App, "screen_rotation", rotation);		
	}

	private final void restoreScheme(Bundle savedInstanceState)
	{
		 if (savedInstanceState.containsKey("colourScheme"))
		 {
			// Replaces the whole scheme list rather than merging it into the current one.
			schemeColours=ColourObjectParcelable.toColourObjects(savedInstanceState.getParcelableArray("colourScheme"));
		 }
	}

	final void refreshChip()
	{
		if (schemeColours != null)
		{
			// Slots without a scheme colour stay opaque mid grey.
			int[] chipColours=new int[]{0xff808080, 0xff808080, 0xff808080, 0xff808080};
			
			int chipColourSize=schemeColours.size();

			if (chipColourSize > 0)
			{
				int argb;
				for (int i=0; i < chipColourSize;i++)
				{
					if (schemeColours.get(i).rgb != null)
					{
						// Packs the red, green and blue values into an opaque ARGB int. For
						// example, rgb {255, 128, 0} gives 0xff000000 + 0xff0000 + 0x8000 + 0x00 =
						// 0xffff8000. A colour with no rgb array leaves its slot grey.
						argb=0xff000000+((schemeColours.get(i).rgb[0])<<16)+((schemeColours.get(i).rgb[1])<<8);
						argb+=schemeColours.get(i).rgb[2];
						chipColours[i]=argb;
					} 
				}
				
				if (colourChip != null)
				{
					colourChip.setColours(chipColours);
					colourChip.invalidate();
				}

				// The chip container is shown only while the scheme holds at least one colour, and
				// hidden when it is empty or null.
				if (chipContainer != null)
				{
					chipContainer.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (chipContainer != null)
				{
					chipContainer.setVisibility(View.GONE);
				}
			}		
		}
		else
		{
			if (chipContainer != null)
			{
				chipContainer.setVisibility(View.GONE);
			}
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// The four items: edit the scheme, clear it, save it, or continue to view it.
		// onContextItemSelected tells them apart by id.
		menu.add(0, R.id.edit_colours, 0, IJazeeraActivity.translate("edit",context));
		menu.add(0, R.id.clear_scheme, 0, IJazeeraActivity.translate("clear",context));
		menu.add(0, R.id.save_scheme_colours, 0, IJazeeraActivity.translate("savecolours",context));
		menu.add(0, R.id.close_dialogue, 0, IJazeeraActivity.translate("cont",context));

	}

	public boolean onContextItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.edit_colours:
			{
				Intent toEditColours=new Intent(ActColourList.this,ActEditColours.class);
				toEditColours.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));

				startActivityForResult(toEditColours, 0);

				return true;
			}
			case R.id.clear_scheme:
			{
				// Clears the list in place and repaints. refreshChip then hides the chip container
				// because the scheme is empty.
				schemeColours.clear();

				refreshChip();
				colourChip.invalidate();

				return true;
			}
			case R.id.save_scheme_colours:
			{
				Intent toSaveScheme=new Intent(ActColourList.this,ActSaveScheme.class);
				toSaveScheme.putExtra("colourScheme",ColourObjectParcelable.toParcelables(schemeColours));

				startActivityForResult(toSaveScheme, 0);

				return true;
			}
			case R.id.close_dialogue:
			{
				Intent toViewScheme=new Intent(ActColourList.this,ActViewScheme.class);
				
				toViewScheme.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));

				// Builds a comma-separated list of the scheme's colour names for analytics, such
				// as "Red,Blue,Green" for three colours, with no comma after the last.
				String trackStr="";
				int size=schemeColours.size();
				for (int i=0;i<size;i++)
				{
					trackStr+=schemeColours.get(i).name;

					if (i<size-1)
					{
						trackStr+=",";
					}
				}

				iJazeeraApp app=(iJazeeraApp)getApplicationContext();
				Analytics analytics=app.getAnalytics();
				analytics.logEvent(EventType.Colour, trackStr, "");

				startActivityForResult(toViewScheme, 0);
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every screen started from here uses request code 0. Any of them that returns a
		// "colourScheme" extra replaces the current scheme, and the chip is repainted.
		if (requestCode == 0)
		{
			if (data != null)
			{
				Bundle extras = data.getExtras();

				if (extras != null)
				{
					if (extras.containsKey("colourScheme"))
					{
						schemeColours=ColourObjectParcelable.toColourObjects(extras.getParcelableArray("colourScheme"));

						refreshChip();
					}
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			if (colourChip != null)
			{
				refreshChip();
				colourChip.invalidate();
			}

			// Gaining focus clears the shared selected position used by the colour edit adapter.
			ColourEditAdapter.selectedPosition=null;
		}
	}

	@Override
	public void onBackPressed()
	{
		// While the breadcrumb is deeper than the root, back goes up one level by acting as if the
		// second-last entry was tapped. For example, a stack of [All, A, B] selects A and drops B.
		if (categoryStack != null && categoryStack.size() > 1)
		{
			menuItemClickListener.onItemClick(null, null, categoryStack.size()-2, 0);
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("colourScheme", ColourObjectParcelable.toParcelables(schemeColours));
			// At the root, the screen closes and returns the current scheme to the caller with a
			// cancelled result.
			setResult(Activity.RESULT_CANCELED, intent);
			this.finish();
		}		
	}
}
