/*
 * Content provider that exposes one private file for reading. openFile ignores the uri and mode
 * and always opens scheme.jpg from the app's files directory read-only, so a missing file surfaces
 * as FileNotFoundException. getType always reports JPEG, and query, insert, delete and update do
 * nothing and return null or 0, so the provider only serves file reads.
 */
package au.com.nornenor.ijazeera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Serves the shared scheme picture, the private file scheme.jpg, read-only to the app that a share
 * intent grants it to. Every uri names that one file.
 */
public class SchemeImageProvider extends ContentProvider {

	public static final String AUTHORITY = "au.com.nornenor.ijazeera.schemeimage";

	@Override
	public boolean onCreate() {
		// Nothing needs setting up, and returning true reports that the provider loaded.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(getContext().getFileStreamPath("scheme.jpg"), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
