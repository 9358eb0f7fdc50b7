/*
 * Lets the user browse product categories as a grid, then see the products of a chosen category as
 * a list. onCreate seeds a breadcrumb with a pseudo-section named All. It then starts a worker
 * that loads the category tree and downloads thumbnails, then posts message 0 so the Handler shows
 * the grid. Choosing a cell pushes that section onto the breadcrumb and starts another worker,
 * which gathers products from per-category cache files and posts message 1 to swap the grid for
 * the list. Tapping a breadcrumb entry trims the trail back to it, and tapping a product passes it
 * to ActProductDetails through static fields.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import au.com.nornenor.ijazeera.Analytics.EventType;

public class ActProductInfo extends Activity {

	/**
	 * Top-level category trees, filled by the first worker thread; the grid and the loaders index
	 * into this list.
	 */
	ArrayList<ProdTree> sectionTrees;
	/**
	 * Written by a product worker thread just before it posts message 1; the handler reads it on
	 * the UI thread to build the list adapter.
	 */
	ArrayList<ProductDetails> products;
	/**
	 * Trail shown in mainMenu. Index 0 is always the All entry made in onCreate, and each menu
	 * position equals its index here.
	 */
	ArrayList<ProdTree> breadcrumb;
	ProductCategoryAdapter sectionAdapter;
	ProductListAdapter productAdapter;
	CategoryBrowseAdapter menuAdapter;
	Context appContext;
	Handler handler;
	ProdTree currentSection;
	LinearLayout progressBar;
	GridView grid;
	ListView list;
	ViewColourBrowseMenu mainMenu;
	private int screenWidth;
	private TextView titleView;
	
	/**
	 * Overrides back without calling super, so back never finishes this activity directly;
	 * Tabs.goBack handles it instead.
	 */
	public void onBackPressed() {
		Tabs.goBack();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration config = appContext.getResources().getConfiguration();
		String orientation=(config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait";
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		app.getAnalytics().logEvent(EventType.App, "screen_rotation", orientation);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prod_list);
		appContext = getApplicationContext();

		// track analytics
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		app.getAnalytics().logEvent(EventType.Screen, "Products", "");
		
		progressBar = (LinearLayout) findViewById(R.id.progressbar);
		grid = (GridView) findViewById(R.id.grid);
		list = (ListView) findViewById(R.id.list);
		mainMenu = (ViewColourBrowseMenu) findViewById(R.id.main_menu);
		titleView=(TextView)findViewById(R.id.title);
		titleView.setText(IJazeeraActivity.translate("info", appContext));
		screenWidth = ((WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		breadcrumb = new ArrayList<ProdTree>();
		ProdTree allTree = new ProdTree();
		allTree.n = "All";
		breadcrumb.add(allTree);
		currentSection = breadcrumb.get(0);
		mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing the crumb at position p keeps entries 0 to p. For example, with All, A,
				// B, choosing A at position 1 removes B and reloads A.
				currentSection = breadcrumb.get(position);
				// drop every crumb after the selected one
				while(breadcrumb.size() > position+1)
				{
					breadcrumb.remove(breadcrumb.size()-1);
				}
				if(currentSection.n.equals("All"))
				{
					list.setVisibility(ListView.GONE);
					progressBar.setVisibility(LinearLayout.VISIBLE);
					sectionAdapter = new ProductCategoryAdapter(ActProductInfo.this, sectionTrees);
					grid.setAdapter(sectionAdapter);
					progressBar.setVisibility(LinearLayout.GONE);
					grid.setVisibility(GridView.VISIBLE);
				} else {
					grid.setVisibility(GridView.GONE);
					progressBar.setVisibility(LinearLayout.VISIBLE);
					// Product loading does file and network work, so it runs on a plain thread and
					// reports back only through handler message 1.
					new Thread() {
						public void run() {
							int categoryId = currentSection.id;
							ArrayList<ProdTree> children = new ArrayList<ProdTree>();
							Boolean doFetch = true;
							// Only top-level trees are searched for the section's children; a
							// section not found there contributes just its own file. For section 7
							// with children 8 and 9, the loader reads prodCat7.json, prodCat8.json
							// and prodCat9.json and appends their products in that order.
							for(ProdTree t : sectionTrees)
							{
								if(t.id == categoryId)
								{
									children = t.c;
								}
							}
							
							ArrayList<ProductDetails> allProds = new ArrayList<ProductDetails>();
							String fileName = "prodCat"+categoryId+".json";
							File productFile = new File(getFilesDir()+"/products/"+fileName);
							// A missing file is fetched into products/ first. If the fetch returns
							// false, that category is skipped and the remaining ones still load.
							if(!productFile.exists())
							{
								doFetch = ResourceLoader.fetchToFile("http://content.example/app/customoutput.php?cmd=proddetails&param="+categoryId, "products/", fileName, false, appContext);
							}
							if(doFetch){
								for(ProductDetails p : JsonUtils.loadProductDetails(productFile))
								{
									allProds.add(p);
								}
							}
							for(ProdTree tree:children)
							{
								// doFetch is reset for each child, so one child's failed fetch
								// does not skip the next.
								doFetch = true;
								fileName = "prodCat"+tree.id+".json";
								productFile = new File(getFilesDir()+"/products/"+fileName);
								if(!productFile.exists())
								{
									doFetch = ResourceLoader.fetchToFile("http://content.example/app/customoutput.php?cmd=proddetails&param="+tree.id, "products/", fileName, false, appContext);
								}
								if(doFetch){
									for(ProductDetails p : JsonUtils.loadProductDetails(productFile))
									{
										allProds.add(p);
									}
								}
							}
							
							products = allProds;
							handler.sendEmptyMessage(1);
						}
					}.start();
				}
				menuAdapter = new CategoryBrowseAdapter(ActProductInfo.this, breadcrumb);
				mainMenu.setAdapter(menuAdapter);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProductDetails product = productAdapter.getItem(position);
				iJazeeraApp app = (iJazeeraApp) getApplicationContext();
				// Spaces in the product name become underscores in the event name; for example,
				// Blue Widget is logged as Blue_Widget.
				app.getAnalytics().logEvent(EventType.Products, product.n.replace(" ", "_"), "");
				
				Intent intent = new Intent(ActProductInfo.this, ActProductDetails.class);
				// ActProductDetails reads these static fields in its onCreate, so they must be set
				// before startActivity. parseInt throws NumberFormatException if t_id is not an
				// integer.
				ActProductDetails.product = product;
				ActProductDetails.categoryId = Integer.parseInt(product.t_id);
				startActivity(intent);
			}
		});
		// Each column is half the screen width minus 5 pixels, so two fit per row; for example,
		// 720 pixels gives 355-pixel columns.
		grid.setColumnWidth((screenWidth / 2) - 5);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				currentSection = sectionTrees.get(position);
				
				
				iJazeeraApp app = (iJazeeraApp) getApplicationContext();
				app.getAnalytics().logEvent(EventType.Products, "PRODUCT_SECTION_CHANGED"+":"+ currentSection.n.replace(" ", "_"), "");
				
				// The chosen section becomes the last crumb before loading starts, so the menu
				// rebuilt below already shows it.
				breadcrumb.add(currentSection);
				// This branch repeats the one in the menu handler and in message 0; a change to
				// loading must be made in all three copies.
				if(currentSection.n.equals("All"))
				{
					list.setVisibility(ListView.GONE);
					progressBar.setVisibility(LinearLayout.VISIBLE);
					sectionAdapter = new ProductCategoryAdapter(ActProductInfo.this, sectionTrees);
					grid.setAdapter(sectionAdapter);
					progressBar.setVisibility(LinearLayout.GONE);
					grid.setVisibility(GridView.VISIBLE);
				} else {
					grid.setVisibility(GridView.GONE);
					progressBar.setVisibility(LinearLayout.VISIBLE);
					new Thread() {
						public void run() {
							int categoryId = currentSection.id;
							ArrayList<ProdTree> children = new ArrayList<ProdTree>();
							Boolean doFetch = true;
							for(ProdTree t : sectionTrees)
							{
								if(t.id == categoryId)
								{
									children = t.c;
								}
							}
							
							ArrayList<ProductDetails> allProds = new ArrayList<ProductDetails>();
							String fileName = "prodCat"+categoryId+".json";
							File productFile = new File(getFilesDir()+"/products/"+fileName);
							if(!productFile.exists())
							{
								doFetch = ResourceLoader.fetchToFile("http://content.example/app/customoutput.php?cmd=proddetails&param="+categoryId, "products/", fileName, false, appContext);
							}
							if(doFetch){
								for(ProductDetails p : JsonUtils.loadProductDetails(productFile))
								{
									allProds.add(p);
								}
							}
							for(ProdTree tree:children)
							{
								doFetch = true;
								fileName = "prodCat"+tree.id+".json";
								productFile = new File(getFilesDir()+"/products/"+fileName);
								if(!productFile.exists())
								{
									doFetch = ResourceLoader.fetchToFile("http://content.example/app/customoutput.php?cmd=proddetails&param="+tree.id, "products/", fileName, false, appContext);
								}
								if(doFetch){
									for(ProductDetails p : JsonUtils.loadProductDetails(productFile))
									{
										allProds.add(p);
									}
								}
							}
							
							products = allProds;
							handler.sendEmptyMessage(1);
						}
					}.start();
				}
				menuAdapter = new CategoryBrowseAdapter(ActProductInfo.this, breadcrumb);
				mainMenu.setAdapter(menuAdapter);
			}
		});
		
		progressBar.setVisibility(LinearLayout.VISIBLE);
		// Created before the tree-loading thread starts because that thread posts to it. Since it
		// is built on the UI thread, handleMessage runs there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// Here currentSection is still the All crumb from onCreate, because the menu
					// has no adapter and the grid has no items before this message, so the grid
					// branch runs.
					case 0:
						if(currentSection.n.equals("All"))
						{
							list.setVisibility(ListView.GONE);
							progressBar.setVisibility(LinearLayout.VISIBLE);
							sectionAdapter = new ProductCategoryAdapter(ActProductInfo.this, sectionTrees);
							grid.setAdapter(sectionAdapter);
							progressBar.setVisibility(LinearLayout.GONE);
							grid.setVisibility(GridView.VISIBLE);
						} else {
							grid.setVisibility(GridView.GONE);
							progressBar.setVisibility(LinearLayout.VISIBLE);
							new Thread() {
								public void run() {
									int categoryId = currentSection.id;
									ArrayList<ProdTree> children = new ArrayList<ProdTree>();
									Boolean doFetch = true;
									for(ProdTree t : sectionTrees)
									{
										if(t.id == categoryId)
										{
											children = t.c;
										}
									}
									
									ArrayList<ProductDetails> allProds = new ArrayList<ProductDetails>();
									String fileName = "prodCat"+categoryId+".json";
									File productFile = new File(getFilesDir()+"/products/"+fileName);
									if(!productFile.exists())
									{
										doFetch = ResourceLoader.fetchToFile("http://content.example/app/customoutput.php?cmd=proddetails&param="+categoryId, "products/", fileName, false, appContext);
									}
									if(doFetch){
										for(ProductDetails p : JsonUtils.loadProductDetails(productFile))
										{
											allProds.add(p);
										}
									}
									for(ProdTree tree:children)
									{
										doFetch = true;
										fileName = "prodCat"+tree.id+".json";
										productFile = new File(getFilesDir()+"/products/"+fileName);
										if(!productFile.exists())
										{
											doFetch = ResourceLoader.fetchToFile("http://content.example/app/customoutput.php?cmd=proddetails&param="+tree.id, "products/", fileName, false, appContext);
										}
										if(doFetch){
											for(ProductDetails p : JsonUtils.loadProductDetails(productFile))
											{
												allProds.add(p);
											}
										}
									}
									
									products = allProds;
									handler.sendEmptyMessage(1);
								}
							}.start();
						}
						menuAdapter = new CategoryBrowseAdapter(ActProductInfo.this, breadcrumb);
						mainMenu.setAdapter(menuAdapter);
						
						
						progressBar.setVisibility(LinearLayout.GONE);
						break;
					// Message 1 follows a product load. The row layout is the RTL variant when
					// IJazeeraActivity reports right-to-left.
					case 1:
						progressBar.setVisibility(LinearLayout.GONE);
						list.setVisibility(ListView.VISIBLE);
						productAdapter = new ProductListAdapter(ActProductInfo.this, (IJazeeraActivity.isRightToLeft()? R.layout.product_list_item_rtl : R.layout.product_list_item), products);
						list.setAdapter(productAdapter);
						break;
					default:
						break;
				}
			}
		};
		new Thread() {
			public void run() {
				// The tree is read from the saved prodtree file in the files directory; this path
				// never fetches it.
				sectionTrees = JsonUtils.loadProdTrees(new File(getFilesDir() + "/" + IJazeeraActivity.getSaveFile("prodtree", appContext)));
				ArrayList<String> thumbUrls = new ArrayList<String>();
				for(ProdTree t : sectionTrees)
				{
					if (t.img != null && t.img.size()>0) {
						String thumbUrl = "";
						// Within a tree, the last image whose c equals thumbnail supplies the URL;
						// a tree without one adds nothing.
						for(HashMap<String,String> image : t.img) {
							if(image.get("c").equals("thumbnail"))
							{
								thumbUrl = image.get("i");
							}
						}
						if(!thumbUrl.equals("")) thumbUrls.add(thumbUrl);
					}
				}
				// Downloads run to completion on this thread before message 0 is posted, so the
				// grid appears only after they finish.
				ResourceLoader.downloadImages(thumbUrls, "", false, appContext);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// sectionAdapter exists only once the grid has been shown; its cache and placeholder are
		// released when the activity is destroyed.
		if(sectionAdapter != null)
		{
			sectionAdapter.clearCache();
			sectionAdapter.recyclePlaceholder();
		}
	}
}
