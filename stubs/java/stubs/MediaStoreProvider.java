/*
 * Stand-in for the phone's media store (authority "media"): keeps the rows it is given, answers
 * insert with the new row's address, delete with the number of rows removed and getType with the
 * row's mime_type. Robolectric registers providers per test, so install it in each.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

	private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
	private long nextId = 1;

	public static void install() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.put(nextId, new ContentValues(values));
		return ContentUris.withAppendedId(uri, nextId++);
	}

	/** Takes selections of the form "column=?" with one argument. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String column = selection.substring(0, selection.indexOf('=')).trim();
		int removed = 0;
		for (Iterator<ContentValues> it = rows.values().iterator(); it.hasNext();) {
			if (selectionArgs[0].equals(it.next().getAsString(column))) {
				it.remove();
				removed++;
			}
		}
		return removed;
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = rows.get(ContentUris.parseId(uri));
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	/**
	 * Unlike Android's media store, query here gives null rather than a cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	/**
	 * Update changes no row.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
