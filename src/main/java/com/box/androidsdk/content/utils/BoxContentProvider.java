package com.box.androidsdk.content.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.box.androidsdk.content.BoxConfig;

/**
 * Content provider whose only work is handing the application
 * context to {@link BoxConfig#APPLICATION_CONTEXT} when it is created.
 */
public class BoxContentProvider  extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Providers are created before Application.onCreate, so BoxConfig gets a context early
		// at startup.
		BoxConfig.APPLICATION_CONTEXT = getContext();
		// Returning true reports a successful load; every data method below does nothing and
		// returns 0 or null.
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}

}
