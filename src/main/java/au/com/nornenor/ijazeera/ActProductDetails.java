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
	public static ProductDetails product=null;
	private Context appContext;
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Configuration test = appContext.getResources().getConfiguration();
		String odr=(test.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait";
		iJazeeraApp globalScrope = (iJazeeraApp) getApplicationContext();
		globalScrope.getAnalytics().trackEvent(EventType.App, "screen_rotation", odr);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.product_details);
		appContext = getApplicationContext();
		// track analytics
		iJazeeraApp globalScrope = (iJazeeraApp) getApplicationContext();
		globalScrope.getAnalytics().trackEvent(EventType.Screen, "Product_Details", "");

		
		
		if(product==null)
		{
			String productName = savedInstanceState.getString("pn");
			int catId = categoryId = savedInstanceState.getInt("catId");
			ArrayList<ProductDetails> products = null;
			Boolean doFetch = true;

			String fileName = "prodCat"+catId+".json";
			File myFile = new File(getFilesDir()+"/products/"+fileName);
			if(myFile.exists()==false)
			{
				doFetch = ResourceLoader.fetchToFile("http://content.example/app/customoutput.php?cmd=proddetails&param="+catId, "products/", fileName, false, appContext);
			}

			if(doFetch)
			{
				myFile = new File(getFilesDir()+"/products/"+fileName);
				products = JsonUtils.loadProductDetails(myFile);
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
		
		TextView titlelbl = (TextView)findViewById(R.id.title);
		titlelbl.setText(IJazeeraActivity.translate("info",appContext));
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
			if(product.m!=null && product.m.get("desc_lang_id")!=null && !product.m.get("desc_lang_id").equals(""))
			{
				String desc_lid = (String) product.m.get("desc_lang_id");
				desc = IJazeeraActivity.translate(desc_lid, appContext);
				if(desc.equals(desc_lid))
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
				String name_lid = (String) product.m.get("name_lang_id");
				String l_name = IJazeeraActivity.translate(name_lid, appContext);
				if(name_lid!=l_name)
				{
					nameView.setText(l_name);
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
		Button pdf = (Button)findViewById(R.id.pdf);
		if(webLink!=null && !webLink.equals(""))
		{
			pdf.setText(IJazeeraActivity.translate("websiteLink", appContext));
			pdf.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			        Uri uri = Uri.parse(webLink);
			        Intent i = new Intent(Intent.ACTION_VIEW,uri);
			        startActivity(i);
			    }
			});
		}else{
			pdf.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("catId", categoryId);
		outState.putString("pn", product != null ? product.pn : null);
	}
}
