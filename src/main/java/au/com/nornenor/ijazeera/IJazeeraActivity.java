/*
 * Static helpers for a paint-colour app, plus the launcher activity that starts them. onCreate
 * records the display density and, on the first visit, runs checkForUpdates on a background
 * thread. That path reads the command list in startup.json from assets, fetches an identity, and
 * asks the server which updates are newer than the timestamp stored in update.json. It then
 * empties the listed folders, re-downloads each command's output to its save file and stores a new
 * timestamp. A handler then opens Tabs. The translation, region, favourite and scheme helpers read
 * the JSON files those downloads and the user's actions leave in the app files dir, and cache
 * results in static fields. The sharing helpers draw a scheme onto a bitmap, write it to
 * scheme.jpg and send it through a chooser.
 */
package au.com.nornenor.ijazeera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Serves as the splash screen. All shared state is static, so other screens can call the helpers
 * with just a Context and no instance of this activity.
 */
public class IJazeeraActivity extends Activity {
	
	public static Bitmap bitmap = null;
	public static Vector<HashMap<String,Object>> foundStores = null;
	public static String lastStoreSearch = "";
	public static int minIndex = -1;
	public static int maxIndex = -1;
	
	
	/**
	 * Set in onCreate and also filled by resolveParam if still null. It is substituted for the
	 * "<bundle>" command parameter.
	 */
	private static String bundleName;
	/**
	 * The "cont" value from the file saved by the myident command. It is filled lazily by
	 * loadIdentity and substituted for the "<id>" parameter.
	 */
	private static String identity;
	/**
	 * Maps parsed from startup.json, read through the keys "cmd", "param" and "save". It stays
	 * null until loadStartup succeeds, which is why every reader calls loadStartup first.
	 */
	private static ArrayList<HashMap<String,String>> commands;
	/**
	 * Lookup key to display text. It is null until the first loadTranslations or translate call,
	 * and translate rebuilds it when the locale changes.
	 */
	private static HashMap<String,Object> translations;
	/**
	 * The three-letter ISO 639-2 code the translations map was built for. translate compares it
	 * with the current locale to detect a language change.
	 */
	private static String language;
	/**
	 * Zero until onCreate runs, so listFilesMatching takes its low-density branch until then.
	 */
	private static int densityDpi;
	/**
	 * Top-level region tree, replaced on every getRegionName call.
	 */
	private static ArrayList<Region> regions;
	/**
	 * Region id to name, flattened from the whole tree. It is never cleared, so names from earlier
	 * loads survive when storeregions.json is missing.
	 */
	private static SparseArray<String> regionNames;
	static Dialog dialog;
	
	/**
	 * Stays true after a failed download, so the next onCreate shows the splash again and retries.
	 * Only a successful update clears it.
	 */
	static boolean showSplash = true;
	
	/**
	 * Message 1, sent by the timer thread in showColourDialog, cancels whichever dialog is
	 * currently stored. Other message codes are ignored.
	 */
	static android.os.Handler dialogHandler = new android.os.Handler() {
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				if (dialog != null ) {
					dialog.cancel();
				}
				break;
			}
		}
	};
	
	/**
	 * Receives the splash thread's result on the main thread: 0 for success, 2 for failure.
	 */
	Handler handler;

	/**
	 * Loads the overlay for the scheme's photo from assets under bundled_photos/<folder>/, using
	 * the file name chosen by ActViewScheme.overlayFileName. It colours each region and renders
	 * into a new bitmap of the overlay's size. Any exception is printed and swallowed, and the
	 * result stays null if the failure happens before the bitmap is created. shareSchemeSwatches
	 * uses that null as its signal to fall back to the plain preview.
	 */
	private static Bitmap renderSchemeBitmap(SavedScheme scheme, Context context) {
		AssetManager am;
		BufferedInputStream stream;
		Bitmap result = null;
		try
		{
			am = context.getAssets();
			stream = new BufferedInputStream(am.open("bundled_photos/" + scheme.folder + "/" + ActViewScheme.overlayFileName(scheme.file, context) ));
			ImageData imageData = new ImageData();
			OverlayImageLoader.load(stream, imageData);
			stream.close();
			
			// Translate word list
			for (int idx = 0; idx < imageData.regions.length; idx++) {
				String name = "";
				String[] words = imageData.regions[idx].name.split(" ");
				for (int j = 0; j < words.length; j++) {
					name += translate(words[j], context);
					if (j < (words.length - 1)) {
						name += " ";
					}
				}
				imageData.regions[idx].name = name;
			}
			
			RegionEntry[] regionEntries = imageData.regions;
			
			result = Bitmap.createBitmap(imageData.width, imageData.height, Bitmap.Config.ARGB_8888);
			AreaColour[] areaColours = new AreaColour[imageData.regions.length];
			
			
			int schemeColours = scheme.getColours().size();
			int currentIndex = 0;
			for (int idx = 0, max = regionEntries.length; idx < max; idx++) {
				areaColours[idx] = new AreaColour();
				areaColours[idx].mode = 2;
				
				// There are three colouring modes. Named areas are matched by translated name.
				// Failing that, the scheme's colours are cycled in order. With neither, every
				// region gets grey 0xFF505050.
				if (scheme.areas != null) {
					boolean found = false;
					for (AreaListObject obj : scheme.areas) {
						if (imageData.regions[idx].name.equals(translateWords(obj.getName(), context))) {
							areaColours[idx].colour = obj.getColourValue();
							found = true;
							break;
						}
						if (!found) {
							areaColours[idx].colour = 0xFF505050;
						}
					}
				} else if (schemeColours > 0) {
					// Wraps the colour index. With 3 colours and 5 regions, the regions get
					// colours 0, 1, 2, 0, 1.
					if (currentIndex == schemeColours) {
						currentIndex = 0;
					}
					// Packs RGB into an opaque ARGB int. For example, rgb {255, 128, 0} gives
					// 0xFF000000 + 0xFF0000 + 0x8000 + 0 = 0xFFFF8000. Each component must lie in
					// 0–255, or it carries into the neighbouring channel.
					areaColours[idx].colour = (0xFF000000) +
							(scheme.getColours().get(currentIndex).rgb[0] << 16) + 
							(scheme.getColours().get(currentIndex).rgb[1] << 8) + 
							(scheme.getColours().get(currentIndex).rgb[2] );
					currentIndex += 1;
					
				} else {
					areaColours[idx].colour = 0xFF505050;
				}
			}

			OverlayImageLoader.renderOverlay(imageData, result, areaColours);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	// /////////////////////////////////////////////////////////
	// Static public functions
	

	
	public static String getLanguage() {
		// Returns the three-letter code of the default locale, the same form stored in language
		// and matched against the language table.
		return Locale.getDefault().getISO3Language();
	}
	
	/**
	 * Reloads storeregions.json on every call and merges its tree into regionNames. Ids that are
	 * not known return "" instead of null.
	 */
	public static String getRegionName(int id, Context context) {
		regions = new ArrayList<Region>();
		// Load the regions from file
		String s = context.getFilesDir() + "/storeregions.json";
		File f = new File(s);
		if ((f.exists())) {
			regions = JsonUtils.loadRegions(f);
		}
		loadRegions();

		String value = regionNames.get(id);
		
		if (value == null) {
			value = "";
		}
		
		return value;
	}
	
	/**
	 * Returns the file name, relative to the files dir, where the first command named callName
	 * saves its output. Returns "" when no command matches.
	 */
	public static String getSaveFile(String callName, Context context) {
		loadStartup(context);
		String result = "";
		for (HashMap<String,String> command : commands) {
			if (command.get("cmd").equals(callName)) {
				result = command.get("save");
				break;
			}
		}
		return result;
	}
	
	/**
	 * The without marker selects density variants. At 240 dpi or more, only names ending in
	 * endsWith that contain it are kept; below that, only names without it. For example, with
	 * ".jpg" and "_hd", "a_hd.jpg" is kept only on dense screens and "a.jpg" only on the others.
	 * Results carry the path prefix, and the list is empty when listing fails.
	 */
	public static ArrayList<String> listFilesMatching(String path, String endsWith, String without, Context context) {
		String[] assetNames = listAssets(path, context);
		ArrayList<String> result = new ArrayList<String>();
		
		if ((assetNames != null) && (assetNames.length > 0)) {
			for (String s : assetNames) {
				if (densityDpi >= 240) {
					if ((s.endsWith(endsWith)) && (s.contains(without))) {
						result.add(path + "/" + s);
					}
				} else {
					if ((s.endsWith(endsWith))) {
						if (!s.contains(without)) {
							result.add(path + "/" + s);
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Case-insensitive substring match on the colour name, keeping the parent's order. An empty
	 * filter matches every colour.
	 */
	public static ArrayList<ColourObject> filterColours(String filter, ArrayList<ColourObject> parent) {
		ArrayList<ColourObject> result = new ArrayList<ColourObject>();
		for (ColourObject c : parent) {
			if (c.name.toLowerCase().contains(filter.toLowerCase())) {
				result.add(c);
			}
		}
		return result;
	}
	
	/**
	 * Output follows the order of items. A name matching several commands adds each of them,
	 * unknown names add nothing, and repeated names add repeats.
	 */
	public static ArrayList<HashMap<String, String>> getCommandsByNames(ArrayList<String> items, Context context) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String,String>>();
		
		loadStartup(context);
		for (String name : items) {
			// Find item in array
			for (HashMap<String,String> command : commands) {
				if (command.get("cmd").equals(name)) {
					result.add(command);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the translations map only when it is null; unlike translate, it does not rebuild
	 * after a language change. Each key of the language table lists codes. The key listing "eng"
	 * becomes the fallback id, and the key listing the current code becomes the primary id. When
	 * several keys match, the last one wins.
	 */
	public static void loadTranslations(Context context) {
		
		String currentLanguage = Locale.getDefault().getISO3Language();
		
		if (translations == null) {
			language = currentLanguage;
			String currentLanguageCode = "";
			String englishCode = "";
			
			LinkedHashMap<String, ArrayList<String>> map = loadLanguages(getSaveFile("langs", context), context);
			
			for (String key : map.keySet()) {
				ArrayList<String> langs = map.get(key);
				
				for (String s : langs) {
					if (s.equals("eng")) {
						englishCode = key;
					}
					if (s.equals(language)) {
						currentLanguageCode = key;
					}
				}
			}
			
			// Now load the translation data
			translations = loadTranslationMap(currentLanguageCode, englishCode, getSaveFile("translations", context), context);
		}
	}
	
	/**
	 * Duplicates are detected with ColourObject.equals. The file is rewritten only when a colour
	 * is actually added.
	 */
	public static void addFavourite(ColourObject colour, Context context) {
		String s = context.getFilesDir() + "/favourites.json";
		File f = new File(s);
		
		ArrayList<ColourObject> favourites;
		
		if (f.exists()) {
			favourites = loadFavourites(context);
		} else {
			favourites = new ArrayList<ColourObject>();
		}
		
		// Check if we already have the colour
		boolean found = false;
		for (ColourObject c : favourites) {
			if (colour.equals(c)) {
				// We've found a match
				found = true;
				break;
			}
		}
		
		if (!found) {
			favourites.add(colour);
			JsonUtils.saveToFile(favourites, s);
		}
	}
	
	/**
	 * Draws a translucent 128-pixel band across the bottom of the rendered photo. Each area gets a
	 * 32-pixel swatch, its translated name and its colour name, in 40-pixel rows and 192-pixel
	 * columns, with the logo at the bottom-right.
	 */
	public static void shareSchemeSwatches(SavedScheme scheme, String email, Context context, Activity activity) {
		Bitmap bitmap = renderSchemeBitmap(scheme, context);
		// A photo that cannot be rendered is shared as the colour squares of a scheme without one
		if (bitmap == null) {
			shareSchemePreview(scheme, email, context, activity);
			return;
		}
		float x, y;
		float rowY = 8.0f;
		
		x = 48.0f;
		// The first row starts 8 pixels into the band. On a 600-pixel-high bitmap, that is y =
		// 480.
		y = bitmap.getHeight() - 128.0f;
		y += rowY;
		
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(0xB31A1A1A);
		canvas.drawRect(0.0f, bitmap.getHeight() - 128.0f, bitmap.getWidth(), bitmap.getHeight(), paint);
		
		for (AreaListObject obj : (scheme.areas != null) ? scheme.areas : new ArrayList<AreaListObject>()) {
			paint.setColor(obj.getColourValue());
			canvas.drawRect(x - 38.0f, y, x - 38.0f + 32.0f, y + 32.0f, paint);
		
			TextLayoutUtils.drawFittedText(canvas, translate(obj.getName(), context), x, y + 18.0f, 16.0f, x + 150.0f, 0.0f, 0.0f, Color.WHITE, 0, Typeface.defaultFromStyle(Typeface.BOLD), 2);
			TextLayoutUtils.drawFittedText(canvas, obj.getColourName(), x, y + 32.0f, 14.0f, x + 150.0f, 0.0f, 0.0f, Color.WHITE, 0, Typeface.DEFAULT, 2);
			
			y += 40.0f;
			// The limit works out to height − 2. On a 600-pixel bitmap, rows fall at 480, 520 and
			// 560. The next row would be 600, which is at least 598, so y resets to 480 and x
			// moves 192 pixels right to start a new column of three.
			if (y >= (bitmap.getHeight() - 128.0f + 8.0f) + 128.0f - 10.0f) {
				y = bitmap.getHeight() - 128.0f + 8.0f;
				x += 192.0f;
			}
		}
		
		Drawable drawable = context.getResources().getDrawable(R.drawable.share_aljazeera_white);
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Rect rect = new Rect();
		// Fits the logo's intrinsic size into the bottom 64-pixel strip. Only the fitted width and
		// height are used, to anchor the logo in the bottom-right corner.
		TextLayoutUtils.computeFitRect(new Rect(0, bitmap.getHeight() - 64, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, w, h), rect);
		int left = bitmap.getWidth() - rect.width();
		int top = bitmap.getHeight() - rect.height();
		drawable.setBounds(left, top, rect.width() + left, rect.height() + top);
		drawable.draw(canvas);
		
		
		FileOutputStream fos = null;
		try {
			// Writes to the same private scheme.jpg as shareSchemePreview, overwriting the
			// previous share.
			fos = context.openFileOutput("scheme.jpg", Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			// A null stream marks a failed write, so the intent below stays text-only without an
			// attachment.
			fos = null;
		} catch (IOException e) {
			fos = null;
		}
		
		// Frees the pixels once the JPEG is written; the bitmap is not touched afterwards.
		bitmap.recycle();
		
		
		Intent i = new Intent(Intent.ACTION_SEND);
		
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Example Paints 2131361792 app - " + scheme.getName());
		// A recipient is added only for a non-empty address.
		if (!((email == null) || email.equals(""))) {
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
		}
		i.setType("text/plain");

		// The image lives in private storage, so it is exposed through SchemeImageProvider's
		// content URI. The receiver gets a read grant, and the type switches to image/jpeg.
		if (fos != null) {
			File file = context.getFileStreamPath("scheme.jpg");
	        Uri uri = Uri.parse("content://" + SchemeImageProvider.AUTHORITY + "/" + file.getName());
	        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        i.setType("image/jpeg");
	        i.putExtra(Intent.EXTRA_STREAM, uri);
		}
		
		// Request code 3 comes back to the calling activity's onActivityResult.
		activity.startActivityForResult(Intent.createChooser(i, "SEND EMAIL"), 3);
		
	}
	
	/**
	 * Creates the folder on first use. A scheme with the same name overwrites the earlier one.
	 */
	public static void saveScheme(SavedScheme scheme, String name, String folder, Context context) {
		String s = context.getFilesDir() + "/" + folder + "/";
		File dir = new File(s);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		JsonUtils.saveToFile(scheme, s + "/" + name + ".json");
	}
	
	/**
	 * Shows a title-less 300×240 dialog with a colour chip and a name, and closes it after three
	 * seconds. items must hold at most four colours, since the array is fixed at four; unused
	 * slots stay black.
	 */
	public static void showColourDialog(ArrayList<ColourObject> items, String name, Activity activity, Context context) {
		
		dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle(IJazeeraActivity.translate("edit", context));
		dialog.setCancelable(true);
		dialog.getWindow().setLayout(300, 240);
		dialog.setContentView(R.layout.add_colour_view);
		ViewNewColourChip chip = (ViewNewColourChip)dialog.findViewById(R.id.chip);

		int[] colours = new int[]{0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000};
		int count = items.size();
		for (int i = 0; i < count; i++) {
			colours[i] = (0xFF000000) + (items.get(i).rgb[0] << 16) + (items.get(i).rgb[1] << 8) + (items.get(i).rgb[2]);
		}
		
		chip.setColours(colours);
		TextView txt = (TextView)dialog.findViewById(R.id.text); 
		txt.setText(name);
		
		dialog.show();
		
		// Close the dialog again after 3 seconds
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (Exception e) {
					
				}
				dialogHandler.sendEmptyMessage(1);
			}
		};
		thread.start();
	}
	
	/**
	 * Depth-first walk over the child arrays in s. A repeated id keeps the name registered last.
	 */
	private static void registerRegions(Region[] subRegions) {
		int max = subRegions.length;
		
		for (int i = 0; i < max; i++) {
			regionNames.put(subRegions[i].id, subRegions[i].n);
			if (subRegions[i].s != null) {
				registerRegions(subRegions[i].s);
			}
		}
	}
	
	/**
	 * Runs the commands in order. Once a fetch fails, done stays false and every remaining command
	 * is skipped. The result is true only if all commands ran, including when the list is empty.
	 */
	public static boolean runCommands(ArrayList<HashMap<String,String>> list, Boolean clear, Context context) {
		boolean done = true;
		String s;

		for (HashMap<String,String> item : list) {
			if (done) {
				s = "";
				if (item.get("param") != null) {
					// Placeholders such as "<bundle>" and "<id>" are replaced before the request.
					// An absent param sends an empty string.
					s = resolveParam(item.get("param"), context);
				}
				
				Log.d("PaintApp", "getting cmd=" + item.get("cmd") + " param=" + s);
				// Each command's output is fetched by its cmd and resolved param and stored under
				// its save name. clear is passed through to the fetch unchanged.
				if (ResourceLoader.fetchToFile("http://cms.example/data/customoutput.php?cmd=" + item.get("cmd") + "&param=" + s, "", item.get("save"), clear, context)) {
					done = true;
				} else {
					done = false;
				}
			}
		}
		
		return done;
	}
	
	/**
	 * An empty filter lists every entry; any other value goes through ExtensionFilter. File.list
	 * returns null when the path is not a readable directory.
	 */
	public static String[] listDirectory(String dirName, String filter) {
		File f = new File(dirName);
		String[] result;
		if (filter.equals("")) {
			result = f.list();
		} else {
			ExtensionFilter extensionFilter = new ExtensionFilter(filter);
			result = f.list(extensionFilter);
		}
		return result;
	}
	
	/**
	 * Finds the first table entry whose code list contains language and returns the first
	 * two-letter code in it. For a list ["eng", "en"] and input "eng", this returns "en". Returns
	 * "" when nothing matches.
	 */
	public static String getLanguageCode(String language, Context context) {
		LinkedHashMap<String, ArrayList<String>> map = loadLanguages(getSaveFile("langs", context), context);
		for (String key : map.keySet()) {
			ArrayList<String> list = map.get(key);
			if (list.contains(language)) {
				for (String code : list) {
					if (code.length() == 2) {
						return code;
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Returns an empty list when no favourites file exists yet.
	 */
	public static ArrayList<ColourObject> loadFavourites(Context context) {
		ArrayList<ColourObject> result = new ArrayList<ColourObject>();
		String s = context.getFilesDir() + "/favourites.json";
		
		File f = new File(s);
		if (f.exists()) {
			result = JsonUtils.loadColourObjects(f);
		}
		
		return result;
	}
	
	/**
	 * The file maps each lookup name to items carrying an integer language id "l" and a text
	 * "txt". A first pass takes the primary language's text and a second pass falls back to the
	 * secondary one; within a pass, the last matching item wins. Names with neither text map to
	 * "", which translate treats as missing. An id left empty by the caller skips that pass.
	 */
	private static HashMap<String,Object> loadTranslationMap(String primaryLanguageId, String secondaryLanguageId, String fileName, Context context) {
		LinkedHashMap<String, ArrayList<LinkedHashMap<String, Object>>> map = JsonUtils.loadNestedMap(new File(context.getFilesDir() + "/" + fileName));
		HashMap<String, Object> result = new HashMap<String,Object>();
		
		for (String name : map.keySet()) {
			ArrayList<LinkedHashMap<String, Object>> list = map.get(name);
			String translation = "";
			
			// First look for the correct translation
			for (LinkedHashMap<String, Object> item : list) {
				Integer language = (Integer)item.get("l");
				if (primaryLanguageId != "") {
					if (language.equals(Integer.parseInt(primaryLanguageId))) {
						translation = (String)item.get("txt");
					}
				}
			}
			
			// If no translation was found, use the english one
			if (translation.equals("")) {
				for (LinkedHashMap<String, Object> item : list) {
					Integer language = (Integer)item.get("l");
					if (secondaryLanguageId != "") {
						if (language.equals(Integer.parseInt(secondaryLanguageId))) {
							translation = (String)item.get("txt");
						}
					}
				}
			}
			
			result.put(name, translation);
		}
	
		return result;
	}
	
	/**
	 * Does nothing when the file is missing or the colour is absent. Removal relies on
	 * ColourObject.equals, as the search does.
	 */
	public static void removeFavourite(ColourObject colour, Context context) {
		String s = context.getFilesDir() + "/favourites.json";
		File f = new File(s);
		
		ArrayList<ColourObject> favourites;
		
		if (f.exists()) {
			favourites = loadFavourites(context);
		} else {
			return;
		}
		
		// Check if we already have the colour
		boolean found = false;
		for (ColourObject c : favourites) {
			if (colour.equals(c)) {
				// We've found a match
				found = true;
				break;
			}
		}
		
		if (found) {
			favourites.remove(colour);
			JsonUtils.saveToFile(favourites, s);
		}
	}
	
	/**
	 * Draws up to four colour squares on a white 728×200 canvas, with the scheme name and colour
	 * names to their right and the logo at the bottom-right. It then shares the image exactly as
	 * shareSchemeSwatches does.
	 */
	public static void shareSchemePreview(SavedScheme scheme, String email, Context context, Activity activity) {
		Bitmap bitmap = Bitmap.createBitmap(728, 200, Bitmap.Config.ARGB_8888);
		float x, y;
		String descr;
		
		
		Canvas canvas = new Canvas(bitmap);
		ArrayList<ColourObject> colours = scheme.getColours();
		int numColours = colours.size();
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight(), paint);
		
		float square = bitmap.getHeight();
		
		// A colour without rgb is skipped, leaving its square white.
		if ((numColours > 0) && (colours.get(0).rgb != null)) {
			paint.setColor((0xFF000000) + (colours.get(0).rgb[0] << 16) + (colours.get(0).rgb[1] << 8) + (colours.get(0).rgb[2]));
			canvas.drawRect(2.0f, 2.0f, square, square, paint);
		}
		
		// Each smaller square is the previous one divided by the same factor and rounded. From
		// 200, that gives square2 = 131 and then square3 = 86.
		float square2 = Math.round((float)(square / 1.5263157894736843));
	
		
		if ((numColours > 1) && (colours.get(1).rgb != null)) {
			paint.setColor((0xFF000000) + (colours.get(1).rgb[0] << 16) + (colours.get(1).rgb[1] << 8) + (colours.get(1).rgb[2]));
			canvas.drawRect(2.0f + square, 2.0f, square + square2, square2, paint);
		}
		
		float square3 = Math.round((float)(square2 / 1.5263157894736843));
		
		// With the sizes above, h = 200 − 217 + 86 = 69, x = 331 − 69 = 262 and y = 131. The third
		// square fills (264, 133)–(331, 200), right under the second square.
		float h = square - (square2 + square3);
		h += square3;
		
		x = square + square2;
		x -= h;
		
		y = Math.round(bitmap.getHeight() - h);
		
		if ((numColours > 2) && (colours.get(2).rgb != null)) {
			paint.setColor((0xFF000000) + (colours.get(2).rgb[0] << 16) + (colours.get(2).rgb[1] << 8) + (colours.get(2).rgb[2]));
			canvas.drawRect(x + 2.0f, y + 2.0f, x + h, y + h, paint);
		}
		
		// x becomes 131 − 69 = 62, so the fourth square fills (202, 133)–(262, 200), to the left
		// of the third.
		x = square2 - h;
		
		if ((numColours > 3) && (colours.get(3).rgb != null)) {
			paint.setColor((0xFF000000) + (colours.get(3).rgb[0] << 16) + (colours.get(3).rgb[1] << 8) + (colours.get(3).rgb[2]));
			canvas.drawRect(square + 2.0f, y + 2.0f, square + x, y + h, paint);
		}
		
		// Joins non-empty colour names with ", " in scheme order.
		descr = "";
		for (int i = 0; i < numColours; i++) {
			if ((i < numColours - 1) && !"".equals(colours.get(i).name)) {
				descr += colours.get(i).name + ", ";
			} else if ((i == numColours - 1) && !"".equals(colours.get(i).name)) {
				descr += colours.get(i).name;
			}
		}

		TextLayoutUtils.drawFittedText(canvas, scheme.getName(), square + square2 + 15.0f, bitmap.getHeight() / 2.0f - 20.0f, 16.0f, bitmap.getWidth() - 20 - 2, 0.0f, 0.0f, 0xFF666666, 0, Typeface.defaultFromStyle(Typeface.BOLD), 2);
		TextLayoutUtils.drawFittedText(canvas, descr, square + square2 + 15.0f, bitmap.getHeight() / 2.0f + 20.0f, 14.0f, bitmap.getWidth() - 20 - 2, 0.0f, 0.0f, 0xFF808080, 0, Typeface.DEFAULT, 2);
		
		Drawable drawable = context.getResources().getDrawable(R.drawable.share_aljazeera);
		int w = drawable.getIntrinsicWidth();
		int h2 = drawable.getIntrinsicHeight();
		Rect rect = new Rect();
		TextLayoutUtils.computeFitRect(new Rect(0, bitmap.getHeight() - 64, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, w, h2), rect);
		int left = bitmap.getWidth() - rect.width();
		int top = bitmap.getHeight() - rect.height();
		drawable.setBounds(left, top, rect.width() + left, rect.height() + top);
		drawable.draw(canvas);
		
		
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput("scheme.jpg", Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			fos = null;
		} catch (IOException e) {
			fos = null;
		}
		
		bitmap.recycle();
		
		
		Intent i = new Intent(Intent.ACTION_SEND);
		
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Example Paints 2131361792 app - " + scheme.getName());
		if (!((email == null) || email.equals(""))) {
			i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
		}
		i.setType("text/plain");
		if (fos != null) {
			File file = context.getFileStreamPath("scheme.jpg");
	        Uri uri = Uri.parse("content://" + SchemeImageProvider.AUTHORITY + "/" + file.getName());
	        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        i.setType("image/jpeg");
	        i.putExtra(Intent.EXTRA_STREAM, uri);
		}
		
		activity.startActivityForResult(Intent.createChooser(i, "SEND EMAIL"), 3);
	}
	
	/**
	 * Reads clear_on_update.json from assets, which maps update names to folders. For each update
	 * name present, it empties that folder but keeps the folder itself. Any failure is printed and
	 * the update continues.
	 */
	private static void clearOnUpdate(ArrayList<String> items, Context context) {
		// Load list of files and folders to delete
		
		try {
			String s = ResourceLoader.readAssetText("clear_on_update.json", context);
			
			HashMap<String, String> map = JsonUtils.parseStringMap(s);
			
			for (String key : items) {
				
				if (map.containsKey(key)) {
					// We have to clear this folder but not delete the actual folder
					clearDirectory(map.get(key), context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//return true for all languages which are written right to left. so far only hebrew and arabic
	public static boolean isRightToLeft(){
		String language = Locale.getDefault().getISO3Language().toLowerCase();
		
		//arabic is 'ara'. hebrew is 'heb'
		if(language.equals("ara") || language.equals("heb")){
			return true;
		}
		return false;
	}
	
	/**
	 * Rebuilds the map when the locale has changed or nothing is loaded yet. A missing or empty
	 * entry falls back to the Android string resource, with hyphens turned into underscores, and
	 * then to the key itself. For example, "add-colour" tries the resource add_colour, and if
	 * there is none it returns "add-colour".
	 */
	public static String translate(String lookup, Context context) {
		String currentLanguage = Locale.getDefault().getISO3Language();
		String result;
		
		if ((!currentLanguage.equals(language)) || (translations == null)) {
			// Language was changed. Reload translation data
			language = currentLanguage;
			String currentLanguageCode = "";
			String englishCode = "";
			
			LinkedHashMap<String, ArrayList<String>> map = loadLanguages(getSaveFile("langs", context), context);
			
			for (String key : map.keySet()) {
				ArrayList<String> langs = map.get(key);
				
				for (String s : langs) {
					if (s.equals("eng")) {
						englishCode = key;
					}
					if (s.equals(language)) {
						currentLanguageCode = key;
					}
				}
			}
			
			// Now load the translation data
			translations = loadTranslationMap(currentLanguageCode, englishCode, getSaveFile("translations", context), context);
		}
		result = (String)translations.get(lookup);
		
		if ((result == null) || (result == "")) {
			String s = context.getPackageName() + ":string/" + lookup.replace("-", "_");
			int id = context.getResources().getIdentifier(s, "string", context.getPackageName());
			if (id > 0) {
				result = context.getString(id);
			} else {
				result = lookup;
			}
		}
		
		return result;
	}
	
	/**
	 * Always targets the schemes folder, whatever folder saveScheme was given. A missing file is
	 * ignored.
	 */
	public static void deleteScheme(String name, Context context) {
		String s = context.getFilesDir() + "/schemes/" + name + ".json";
		File f = new File(s);
		
		f.delete();
	}

	/**
	 * Decides between a first run and a later run by whether update.json exists. A first run
	 * downloads every command and reports whether all of them succeeded. A later run asks the
	 * server for updates since the stored timestamp, clears the mapped folders, refetches only the
	 * named commands, and always returns true. The timestamp advances only when every fetch
	 * succeeds, so failed updates are requested again next time.
	 */
	static boolean checkForUpdates(Context context) {
		// First delete files from the temp folder
		clearDirectory("temp", context);
		
		loadStartup(context);
		loadIdentity(context);
		
		if (new File(context.getFilesDir() + "/update.json").exists()) {
			// We have run before. Get the last update timestamp and query the server
			String timestamp = "1";
			
			if (new File(context.getFilesDir() + "/update.json").exists()) {
				// An empty stored timestamp falls back to "1", so the server is asked for
				// everything since then.
				timestamp = ResourceLoader.readFileText("", "update.json", context);
				if (timestamp.equals("")) {
					timestamp = "1";
				}
			}
			
			ArrayList<String> result = new ArrayList<String>();
			String s = ResourceLoader.httpPostText("http://cms.example/data/customoutput.php?cmd=updates&param=" + timestamp, context);
			
			// The server replies with a JSON list of update names, which are also command names.
			result = JsonUtils.parseStringList(s);
			
			if ((result != null) && (!result.isEmpty())) {
				// We found some updates to make
			
				clearOnUpdate(result, context);
				
				ArrayList<HashMap<String,String>> commands = getCommandsByNames(result, context);
				boolean done = runCommands(commands, true, context);
				if (done) {
					// Update to the current datetime
					saveUpdateTimestamp(context);
				}
			}
			
			// Having run before, we succeed even if some updates could not be fetched
			return true;
			
		} else {
			// We have not run before. Download the entire data set
			loadStartup(context);
			boolean done = runCommands(commands, true, context);
			if (done) {
				// Update to the current datetime
				saveUpdateTimestamp(context);
			}
			return done;
		}
	}
	
	/**
	 * Returns null instead of throwing when the asset path cannot be listed.
	 */
	public static String[] listAssets(String path, Context context) {
		String[] result = null;
		
		try {
			AssetManager am = context.getAssets();
			result = am.list(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns "2" for the feedback form and "3" for any other type, followed by a language
	 * parameter, for example "2&l=en". The result is meant to follow a param= value in a query
	 * string.
	 */
	public static final String buildFormParam(String type, Context context)
	{
		String formType = type.equals("Feedback Form") ? "2" : "3";
		
		return formType + "&l=" + getLanguageCode(Locale.getDefault().getISO3Language(), context); 
	}
	
	// /////////////////////////////////////////////////////////
	// Private functions
	
	private static void loadRegions() {
		if (regionNames == null) {
			regionNames = new SparseArray<String>();
		}
		for (Region r : regions) {
			regionNames.put(r.id, r.n);
			if (r.s != null) {
				registerRegions(r.s);
			}
		}
	}
	
	/**
	 * Looks up the myident command and fetches its output without clearing. It then reads the
	 * "cont" field from the saved JSON. Without such a command, identity keeps its old value.
	 */
	private static void loadIdentity(Context context) {
		// Get a new identity and cache it
		
		loadStartup(context);
		
		HashMap<String,String> idCommand = new HashMap<String,String>();
		for (HashMap<String,String> item : commands) {
			if (item.get("cmd").equals("myident")) {
				idCommand = item;
				break;
			}
		}
		
		if (!idCommand.isEmpty()) {
			// Now get the identity
			ResourceLoader.fetchToFile("http://cms.example/data/customoutput.php?cmd=" + idCommand.get("cmd") + "&param=" + resolveParam(idCommand.get("param"), context), "", idCommand.get("save"), false, context);
			identity = JsonUtils.loadStringMap(new File(context.getFilesDir() + "/" + idCommand.get("save"))).get("cont");
		}
		
	}
	
	/**
	 * Swaps "<bundle>" and "<id>" for their values and passes any other phrase through unchanged.
	 * null or empty input gives "". For "<id>", identity is fetched only if it is still null.
	 */
	private static String resolveParam(String sourcePhrase, Context context) {
		String s = "";
		
		if ((sourcePhrase != null) && (!sourcePhrase.equals(""))) {

			if (sourcePhrase.equals("<bundle>")) {
				if (bundleName == null) {
					bundleName = "com.example.paints";
				}
				s = bundleName;
			} else if (sourcePhrase.equals("<id>")) {
				if (identity == null) {
					loadIdentity(context);
				}
				s = identity;
			} else {
				s = sourcePhrase;
			}
		} else {
			s = "";
		}
		
		return s;
	}
	
	/**
	 * Stores the current time in whole seconds since the epoch. checkForUpdates later sends it as
	 * the updates parameter.
	 */
	private static boolean saveUpdateTimestamp(Context context) {
		return ResourceLoader.writeFile(Long.toString(Calendar.getInstance().getTimeInMillis() / 1000), "", "update.json", true, context);
	}

	/**
	 * Deletes only the folder's direct children and keeps the folder. File.delete cannot remove a
	 * subfolder that still has contents.
	 */
	private static void clearDirectory(String dirName, Context context) {
		
		File dir = new File(context.getFilesDir() + "/" + dirName);
		
		if(dir.exists()) {
			String[] children = dir.list();
			
			for (String s : children) {
				File f = new File(context.getFilesDir() + "/" + dirName + "/" + s);
				
				f.delete();
			}
		}

	}
	
	/**
	 * Loads the command list once. On failure, commands stays null so the next call retries.
	 */
	private static void loadStartup(Context context) {
		
		if (commands == null) {
			try {
				commands = JsonUtils.parseMapList(ResourceLoader.readAssetText("startup.json", context));
			} catch (Exception e) {
				e.printStackTrace();
			};
		}
	}
	
	/**
	 * The result maps each language id key to the codes that name that language.
	 */
	private static LinkedHashMap<String, ArrayList<String>> loadLanguages(String fileName, Context context) {
		return JsonUtils.loadLinkedMap(new File(context.getFilesDir() + "/" + fileName));
	}
	
	/**
	 * Translates each space-separated word and rejoins the words with single spaces, matching the
	 * per-region loop in renderSchemeBitmap.
	 */
	private static String translateWords(String lookup, Context context) {
		String[] words = lookup.split(" ");
		int count = words.length;
		String s = "";
		
		for (int i = 0; i < count; i++) {
			if (i < (count - 1)) {
				s += translate(words[i], context) + " ";
			} else {
				s += translate(words[i], context);
			}
		}
		return s;
	}
	
	// /////////////////////////////////////////////////////////
	// Override activity functions

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Cached for listFilesMatching, which chooses asset variants by the 240 dpi threshold.
        densityDpi = metrics.densityDpi;
        
        bundleName = "com.example.paints";
        
        // If the surveys file is gone, removing update.json makes checkForUpdates treat this as a
        // first run and download the whole data set.
        if (!((new File(this.getFilesDir() + "/" + getSaveFile("surveys", this)).exists()))) {
        	// We have deleted surveys config. Delete the update.json file to force a full refresh
        	File f = new File(this.getFilesDir() + "/update.json");
        	if (f.exists()) {
	        	f.delete();
        	}
        }
        
        // Create a handler to complete execution on startup
		handler = new Handler() {
			public final void handleMessage(Message message) {
				switch (message.what) {
				case 0:
					showSplash = false;
					// Success clears showSplash, so later creations of this activity go straight
					// to the tabs.
					startActivity(new Intent(IJazeeraActivity.this, Tabs.class));
					break;
				case 2:
					// On failure the tabs still open with whatever data is already on disk.
					Toast.makeText(IJazeeraActivity.this, "PaintApp: Failed to download data", Toast.LENGTH_LONG).show();
					startActivity(new Intent(IJazeeraActivity.this, Tabs.class));
					break;
				}
			}
		};
        
        if (showSplash) {
			setContentView(R.layout.splash_screen_1);
			
			// Check for updates in the background, then continue to the tabs
			Thread splash = new Thread() {
				public void run() {
					// Runs off the main thread because it does network and file work. Results
					// return through handler, which was created in onCreate on the main thread.
					if (checkForUpdates(IJazeeraActivity.this)) {
						
						try {
							// Keeps the splash visible for one more second after a successful
							// check.
							sleep(1000);
						}
						catch (Exception e) {
							
						}

						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			};
			
			splash.start();
        } else {
    		Intent startApp = new Intent(this, Tabs.class);
    		// Finishing first keeps this launcher activity out of the back stack behind the tabs.
    		finish();
    		startActivity(startApp);
        }
	}
}
