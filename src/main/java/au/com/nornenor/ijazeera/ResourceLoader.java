/*
 * Static helpers that move data between the network, the assets and the app's private files
 * directory. Text feeds are requested by POST with gzip accepted and decoded by readResponseBody.
 * httpPostText returns the text, while fetchToFile caches it through writeFile for readFileText to
 * read back. Images are fetched by GET, decoded with downsampling against the display size, and
 * saved as PNG under the files directory, with each path checked to stay inside it. Network work
 * first checks isNetworkAvailable. Failures are logged and reported as null, false or an empty
 * string instead of being thrown, except in readAssetText.
 */
package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Data acquisition and file access helpers.
 */
public final class ResourceLoader {

	/**
	 * The first pass reads only the dimensions. The second pass decodes, downsampling only when
	 * the image exceeds both w and h. Returns null, with a log entry, on any failure.
	 */
	public static Bitmap decodeAssetBitmap(String filename, int w, int h,
			Context context) {
		// Stays null when the bounds pass finds no width, so the method returns null.
		Bitmap bitmap = null;
		try {
			BufferedInputStream f = new BufferedInputStream(context.getAssets()
					.open(filename));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeStream allocates no pixels and only fills
			// outWidth and outHeight.
			BitmapFactory.decodeStream(f, null, options);
			f.close();

			int height = options.outHeight;
			int width = options.outWidth;
			// A width of 0 or less means the bounds pass could not read the image, so no second
			// decode is attempted.
			if (width > 0) {
				options.inJustDecodeBounds = false;
				// The bounds pass consumed the stream, so the asset is opened again.
				f = new BufferedInputStream(context.getAssets().open(filename));
				// Both sides must exceed their targets. A 1000x500 image against 480x800 is
				// decoded at full size.
				if (height > h && width > w) {
					// The sample size comes from whichever side overshoots its target by more
					// pixels, using integer division. A 1000x2000 image against 480x800 overshoots
					// height by 1200 and width by 520, so the size is 2000 / 800 = 2.
					options.inSampleSize = (height - h) > (width - w) ? (height / h)
							: (width / w);

					bitmap = BitmapFactory.decodeStream(f, null, options);
					f.close();
				} else {
					// Without options the image is decoded at full resolution.
					bitmap = BitmapFactory.decodeStream(f);
					f.close();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bitmap == null) {
			android.util.Log.e("iJazeera", "failed load bmp " + filename);
		}
		return bitmap;
	}

	/**
	 * Same two-pass decode as the asset version. The content is read twice, which works because
	 * BufferedHttpEntity holds the body in memory.
	 */
	private static Bitmap decodeEntityBitmap(BufferedHttpEntity entity, int w,
			int h) {
		Bitmap bitmap = null;
		try {
			InputStream f = entity.getContent();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(f, null, options);
			f.close();

			int height = options.outHeight;
			int width = options.outWidth;
			if (width > 0) {
				options.inJustDecodeBounds = false;
				// getContent on the buffered entity returns a fresh stream over the stored bytes,
				// so the second pass starts from the beginning.
				f = entity.getContent();
				if (height > h && width > w) {
					options.inSampleSize = (height - h) > (width - w) ? (height / h)
							: (width / w);

					bitmap = BitmapFactory.decodeStream(f, null, options);
					f.close();
				} else {
					// Full-resolution decode when either side fits within its target.
					bitmap = BitmapFactory.decodeStream(f);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Download a feed.
	 * 
	 * @return server response
	 */
	public static String httpPostText(String url, Context context) {
		// Returns "" when offline or on a non-200 status. After a 200, it returns null if the body
		// read fails.
		String result = "";
		boolean success = false;
		// Offline, no request is made and the result stays "".
		if (isNetworkAvailable(context) == true) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				// readResponseBody unwraps the body only when the server answers with
				// Content-Encoding gzip.
				post.setHeader("Accept-Encoding", "gzip");

				// A network failure throws IOException, which is caught below, so the result stays
				// "" and the failure is logged.
				HttpResponse response = client.execute(post);
				StatusLine statusLine = response.getStatusLine();

				// A non-200 status leaves result as "" and success false, so the failure is logged
				// below.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					// A failed body read sets result to null while success is true, so only
					// readResponseBody's own log entry records it.
					result = readResponseBody(response);
					success = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (!success) {
			android.util.Log.e("iJazeera", "failed to download " + url);
		}
		return result;
	}

	/**
	 * Read a text file from cache.
	 * 
	 * @return string with contents or empty string.
	 */
	public static String readFileText(String path, String filename, Context context) {
		// path is relative to the app files directory. A missing file yields an empty string.
		path = context.getFilesDir() + "/" + path;
		// File(parent, child) joins the directory and the name with a separator.
		File save = new File(path, filename);

		FileInputStream f = null;
		StringBuilder text = new StringBuilder();
		if (save.exists()) {
			try {
				f = new FileInputStream(save);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			int d = -1;
			do {
				try {
					// Reads one byte per call until read returns -1 at the end of the file.
					d = f.read();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (d != -1) {
					// Each byte is appended as one char.
					text.append((char) d);
				}
			} while (d != -1);
			try {
				f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return text.toString();
	}

	/**
	 * Returns null after logging on any failure. InputStreamReader without a charset uses the
	 * platform default.
	 */
	private static final String readResponseBody(HttpResponse response) {
		try {
			// getContent yields the raw body, which may still be gzip-compressed.
			InputStream stream = response.getEntity().getContent();
			Header contentEncoding = response
					.getFirstHeader("Content-Encoding");
			// The header value is compared ignoring case, so "GZIP" is unwrapped too.
			if (contentEncoding != null
					&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
				stream = new GZIPInputStream(stream);
			}
			if (stream != null) {
				Reader reader = new InputStreamReader(stream);
				StringBuilder buf = new StringBuilder();
				// Reads in 16384-char chunks and appends only the n chars each read returns.
				char[] chunk = new char[16384];
				int n;
				while ((n = reader.read(chunk)) != -1) {
					buf.append(chunk, 0, n);
				}
				reader.close();
				return buf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.e("iJazeera", "failed http read");
		return null;
	}

	/**
	 * Download a list of images from the content server, scale them, and
	 * write them to a subdirectory of files.
	 */
	public static void downloadImages(ArrayList<String> urls, String subdirectory,
			Boolean overWriteExisting, Context context) {

		// An empty list does nothing.
		if (urls.size() > 0) {
			for (String url : urls) {
				try {
					// url is appended directly after subdirectory with no separator. So "img" plus
					// "/a.png" gives files/img/a.png, while "a.png" would give files/imga.png.
					File savePath = new File(context.getFilesDir().toString()
							+ "/" + subdirectory + url);
					// Canonical paths resolve any ".." in url. Entries that land outside the files
					// directory are logged and skipped.
					if (!isInsideDirectory(savePath, context.getFilesDir())) {
						android.util.Log.e("iJazeera",
								"invalid image path " + url);
						continue;
					}
					File parent = new File(savePath.getParent());
					
					// An existing file is kept unless overwriting is requested.
					if(savePath.exists()==false || overWriteExisting==true) {

						URL imageUrl = null;
						HttpGet httpget = null;
						try {
							// url is a path relative to this fixed server base.
							imageUrl = new URL("http://cms.example/upfiles/app/cont/"
									+ url);
							// toURI throws URISyntaxException for a path it cannot encode. A
							// malformed URL instead throws an IOException, which the outer catch
							// handles by moving on to the next url.
							httpget = new HttpGet(imageUrl.toURI());
						} catch (URISyntaxException e) {
							// A url that makes no valid URI is skipped; the loop goes on.
							e.printStackTrace();
							continue;
						}
						// A new client is made for each image.
						HttpClient client = new DefaultHttpClient();

						HttpResponse response = client.execute(httpget);

						HttpEntity entity = response.getEntity();
						// BufferedHttpEntity reads the whole body into memory so
						// decodeEntityBitmap can read it twice.
						BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(
								entity);

						WindowManager wm = (WindowManager) context
								.getSystemService(Context.WINDOW_SERVICE);
						// The display size at download time sets the downsampling targets, so
						// images larger than the screen on both sides are stored reduced.
						Display display = wm.getDefaultDisplay();

						// The image is downsampled against the display size before saving.
						Bitmap bitmap = decodeEntityBitmap(bufHttpEntity,
								display.getWidth(), display.getHeight());
						
						if (bitmap != null) {
							boolean success = false;
							if (parent.exists() == false) {
								// Creates any missing directories implied by subdirectory and url
								// before the file is opened.
								parent.mkdirs();
							} 
							// If compression fails, the partial file is removed, so the exists
							// check above will not treat it as cached next time.
							savePath.delete();
							FileOutputStream os = new FileOutputStream(savePath);
							// PNG is lossless, so the quality argument of 100 has no effect.
							success = bitmap.compress(
									Bitmap.CompressFormat.PNG, 100, os);
							os.close();
							// Frees the pixel memory now that the bitmap has been written.
							bitmap.recycle();
							
							if (success == false) {
								savePath.delete();
							}
						} else {
							android.util.Log.e("iJazeera",
									"failed load bmp from http " + url);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The trailing separator stops a sibling such as "/files2" from matching the base "/files".
	 */
	private static boolean isInsideDirectory(File file, File dir)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links before the prefix test. For example, a
		// base of "/data/files" becomes "/data/files/".
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Requires an active network that is both available and connected.
	 */
	private static boolean isNetworkAvailable(final Context context) {
		// Asks the system connectivity service for the currently active network.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network at all counts as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable()
				&& activeNetworkInfo.isConnected();
	}

	/**
	 * Download a feed to cache.
	 * 
	 * @param url
	 *            source URL
	 * @param path
	 *            cache path
	 * @param filename
	 *            cache filename
	 * @param overWriteExisting
	 *            overwrite rule
	 * @param context
	 *            context
	 * @return false on failure or TRUE otherwise
	 */
	public static boolean fetchToFile(String url, String path, String filename,
			Boolean overWriteExisting, Context context) {
		// Same layout as readFileText, so readFileText(path, filename) reads back what this
		// stores.
		File save = new File(context.getFilesDir() + "/" + path, filename);

		// an already cached file counts as success unless it is to be replaced
		boolean success = save.exists();
		if (success == false || overWriteExisting == true) {
			// Reset so that a failed refresh reports false even when an older cached copy exists.
			success = false;
			// Offline, nothing is requested and success stays false.
			if (isNetworkAvailable(context) == true) {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(url);
					post.setHeader("Accept-Encoding", "gzip");

					HttpResponse response = client.execute(post);
					StatusLine statusLine = response.getStatusLine();

					// A non-200 status leaves success false.
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						String body = readResponseBody(response);
						if(body != null) {
							// Reached only when the file is missing or overwriting is requested,
							// so writeFile always writes here.
							success = writeFile(body, path, filename, overWriteExisting,
								context);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Covers being offline, a non-200 status, a failed body read and a failed write alike.
		if (success == false) {
			android.util.Log.e("iJazeera", "failed to download " + url);
		}

		return success;
	}

	/**
	 * Write a text file to the cache. An existing file is only replaced when
	 * overwriting is requested.
	 * 
	 * @param text
	 *            string
	 * @param dir
	 *            cache save path
	 * @param filename
	 *            cache save filename
	 * @param overWriteExisting
	 *            overwrite existing?
	 */
	public static Boolean writeFile(String text, String dir, String filename,
			Boolean overWriteExisting, Context context) {
		// Returns false when the directory is unwritable or the write throws.
		Boolean success = false;
		try {
			// When the files directory cannot be written, nothing is attempted and false is
			// returned.
			if (context.getFilesDir().canWrite() == true) {

				File save = new File(context.getFilesDir() + "/" + dir);
				if (save.exists() == false) {
					// Creates the whole chain of directories under files.
					save.mkdirs();
				}

				save = new File(context.getFilesDir() + "/" + dir, filename);

				// Same overwrite rule as fetchToFile. An existing file is left untouched unless
				// overWriteExisting is true.
				if (save.exists() == false || overWriteExisting == true) {
					// createNewFile does nothing when the file exists, and FileWriter then
					// truncates it before writing.
					save.createNewFile();
					// FileWriter encodes with the platform default charset.
					FileWriter f = new FileWriter(save);
					BufferedWriter output = new BufferedWriter(f);
					output.write(text);
					output.close();
				}
				// Also true when an existing file was left unchanged because overwriting was not
				// requested.
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Unlike the other helpers, this one lets IO errors reach the caller.
	 */
	public static String readAssetText(String filename, Context context)
			throws IOException {
		InputStream is = context.getAssets().open(filename);
		int size = is.available();
		// The buffer is sized from available(), and a single read fills it.
		byte[] buffer = new byte[size];
		is.read(buffer);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(buffer);
		baos.close();
		is.close();
		// Decoded with the platform default charset.
		return baos.toString();
	}

}
