/*
 * Helpers for turning a picked image's URI into a file path and for copying a stream.
 */
package com.talrono.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * A file: URI gives its own path, a content: URI the path that its provider keeps in the DATA
	 * column. Without such a row the URI's path is returned, and opening it fails as a missing file.
	 */
	public static String getRealPathFromURI(Uri uri, Context context) {
		String path = uri.getPath();
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			// A null cursor, an empty result or a null DATA value all keep the URI's own path.
			if (cursor != null) {
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Copies everything from in to out, then closes both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			// Stops when read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
