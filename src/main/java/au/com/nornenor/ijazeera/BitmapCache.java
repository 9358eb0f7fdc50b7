package au.com.nornenor.ijazeera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.WeakHashMap;

/**
 * All state is static, so every caller shares one cache.
 */
public final class BitmapCache {

    /**
     * Keys are held weakly, so an entry can drop out once nothing else refers to its path string.
     */
    private static WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<String, Bitmap>();

    /**
     * Unloads all cached images
     */
    public static void recycleAll() {
        // Bitmaps handed out earlier can no longer be drawn after they are recycled here.
        if (bitmapCache != null) {
            for (String key : bitmapCache.keySet()) {
                Bitmap bitmap = bitmapCache.get(key);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * Loads a bitmap from file
     * @param path File to load
     */
    public static void loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inTempStorage = new byte[16384];
        options.inPurgeable = true;
        // decodeFile returns null for a file it cannot decode. The null is still stored, and
        // hasBitmap treats it as absent.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        bitmapCache.put(path, bitmap);
    }

    /**
     * Loads a scaled bitmap
     * @param path Path of the bitmap to load
     * @param width Width to scale bitmap to
     * @param height Height to scale bitmap to
     * @param context Context for obtaining resources
     */
    public static void loadScaledBitmap(String path, int width, int height, Context context) {
        Bitmap bitmap = ResourceLoader.decodeAssetBitmap(path, width, height, context);
        bitmapCache.put(path, bitmap);
    }

    /**
     * Gets a cached bitmap
     * @param path Name of bitmap to return
     * @return Bitmap matching the supplied path
     */
    public static Bitmap getBitmap(String path) {
        return bitmapCache.get(path);
    }

    /**
     * Tests whether a specified bitmap is in the cache
     * @param path Name of bitmap to check for
     * @return True if the specified bitmap is in the cache, otherwise false
     */
    public static Boolean hasBitmap(String path) {
        // A null entry counts as missing, so callers load it again.
        if (bitmapCache.containsKey(path) && bitmapCache.get(path) != null) {
            return true;
        }
        return false;
    }
}
