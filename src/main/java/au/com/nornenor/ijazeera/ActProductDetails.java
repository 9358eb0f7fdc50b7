/*
 * Shows one product's name, number and description, plus an optional website button. The product
 * normally arrives through the static product field, which the list screen sets before it starts
 * this activity. When that field is null, onCreate rebuilds the product from the saved pn and
 * catId, which onSaveInstanceState writes. It reads the cached category file, fetching it first if
 * missing, and matches on pn. When the m map supplies a language key, the text fields use the
 * translated value.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import au.com.nornenor.ijazeera.Analytics.EventType;

public class ActProductDetails extends Activity {
	public static int categoryId = 0;
	String webLink;
	/**
	 * Shared hand-off slot: a non-null value skips the file lookup in onCreate, so the screen
	 * shows whatever product the caller last stored here.
	 */
	public static ProductDetails product=null;
	private Context appContext;
	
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
		
		
		setContentView(R.layout.product_details);
		appContext = getApplicationContext();
		// track analytics
		iJazeeraApp app = (iJazeeraApp) getApplicationContext();
		app.getAnalytics().logEvent(EventType.Screen, "Product_Details", "");

		
		
		if(product==null)
		{
			String productName = savedInstanceState.getString("pn");
			// The restored id is also written back into the static categoryId, so a later save
			// stores it again.
			int catId = categoryId = savedInstanceState.getInt("catId");
			ArrayList<ProductDetails> products = null;
			Boolean doFetch = true;

			// Each category's products live in one cached file; for example, catId 12 reads
			// products/prodCat12.json under the files directory. fetchToFile runs only when that
			// file is missing, and its result decides whether the file is read.
			String fileName = "prodCat"+catId+".json";
			File productFile = new File(getFilesDir()+"/products/"+fileName);
			if(productFile.exists()==false)
			{
				doFetch = ResourceLoader.fetchToFile("http://content.example/app/customoutput.php?cmd=proddetails&param="+catId, "products/", fileName, false, appContext);
			}

			if(doFetch)
			{
				productFile = new File(getFilesDir()+"/products/"+fileName);
				products = JsonUtils.loadProductDetails(productFile);
				// Linear search by product number. The first match wins; when nothing matches,
				// product stays null and the text views below are not filled.
				for(ProductDetails prod : products)
				{
					if(prod.pn.equals(productName))
					{
						product = prod;
						break;
					}
				}
			}
		}

		TextView nameView = (TextView)findViewById(R.id.name);
		
		TextView numberView = (TextView)findViewById(R.id.number);
		
		TextView descriptionView = (TextView)findViewById(R.id.description);
		
		TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText(IJazeeraActivity.translate("info",appContext));
		if(IJazeeraActivity.isRightToLeft())
		{
			nameView.setGravity(Gravity.RIGHT);
			numberView.setGravity(Gravity.RIGHT);
			descriptionView.setGravity(Gravity.RIGHT);
		}
		if(product!=null)
		{
			if(product.m!=null && product.m.get("web_link")!=null)
			{
				webLink = IJazeeraActivity.translate((String) product.m.get("web_link"), appContext);
			}
			String desc = "";
			// A non-empty desc_lang_id selects a translated description. The code treats a result
			// equal to the key as no translation and then uses d, or an empty string when d is
			// null.
			if(product.m!=null && product.m.get("desc_lang_id")!=null && !product.m.get("desc_lang_id").equals(""))
			{
				String descriptionKey = (String) product.m.get("desc_lang_id");
				desc = IJazeeraActivity.translate(descriptionKey, appContext);
				if(desc.equals(descriptionKey))
				{
					desc = product.d != null ? product.d : "";
				}
			} else {
				if(product.d!=null)
				{
					desc = product.d;
				}
			}
			descriptionView.setText(desc);
			if(product.pn!=null)
			{
				numberView.setText(product.pn);
			}
			if(product.m!=null && product.m.get("name_lang_id")!=null && !product.m.get("name_lang_id").equals(""))
			{
				String nameKey = (String) product.m.get("name_lang_id");
				String translatedName = IJazeeraActivity.translate(nameKey, appContext);
				if(nameKey!=translatedName)
				{
					nameView.setText(translatedName);
				} else {
					nameView.setText(product.n);
				}
			} else {
				if(product.n!=null)
				{
					nameView.setText(product.n);
				}
			}
			
		}
		Button linkButton = (Button)findViewById(R.id.pdf);
		// The button appears only for a non-empty link and opens it with an ACTION_VIEW intent;
		// otherwise GONE removes it from the layout.
		if(webLink!=null && !webLink.equals(""))
		{
			linkButton.setText(IJazeeraActivity.translate("websiteLink", appContext));
			linkButton.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        Uri uri = Uri.parse(webLink);
			        Intent i = new Intent(Intent.ACTION_VIEW,uri);
			        startActivity(i);
			    }
			});
		}else{
			linkButton.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("catId", categoryId);
		outState.putString("pn", product != null ? product.pn : null);
	}
}
