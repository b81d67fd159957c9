package com.veldarix.mobile.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked file's Uri into a path on the device's storage, where one can be found.
 */
public class StreamsFileUtils
{
	private static final String TAG = StreamsFileUtils.class.getCanonicalName();

	private final Context context;

	public StreamsFileUtils(Context context) {
		this.context = context;
	}

	/**
	 * The absolute path of the file behind the Uri: a file Uri's own path, or the data column of
	 * a media, download or external storage document. Returns null when the content has no path
	 * that can be read (for example a cloud document); callers then fall back to the display
	 * name.
	 */
	public String getPath(Uri uri) {
		try {
			if (uri == null) {
				return null;
			}
			if ("file".equalsIgnoreCase(uri.getScheme())) {
				return uri.getPath();
			}
			if (DocumentsContract.isDocumentUri(context, uri)) {
				String strAuthority = uri.getAuthority();
				String strDocId = DocumentsContract.getDocumentId(uri);
				if ("com.android.externalstorage.documents".equals(strAuthority)) {
					String[] split = strDocId.split(":");
					if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
						return Environment.getExternalStorageDirectory() + "/" + split[1];
					}
					return null;
				}
				if ("com.android.providers.downloads.documents".equals(strAuthority)) {
					if (strDocId.startsWith("raw:")) {
						return strDocId.substring("raw:".length());
					}
					if (strDocId.matches("\\d+")) {
						Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(strDocId));
						String strPath = getDataColumn(contentUri, null, null);
						if (strPath != null) {
							return strPath;
						}
					}
					return null;
				}
				if ("com.android.providers.media.documents".equals(strAuthority)) {
					String[] split = strDocId.split(":");
					if (split.length < 2) {
						return null;
					}
					Uri contentUri;
					switch (split[0]) {
						case "image":
							contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							break;
						case "video":
							contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							break;
						case "audio":
							contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							break;
						default:
							contentUri = MediaStore.Files.getContentUri("external");
							break;
					}
					return getDataColumn(contentUri, "_id=?", new String[]{split[1]});
				}
				return null;
			}
			if ("content".equalsIgnoreCase(uri.getScheme())) {
				return getDataColumn(uri, null, null);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getPath] Exception : " + e);
		}
		return null;
	}

	/**
	 * The "_data" column of the first row, if it names a file that exists.
	 */
	private String getDataColumn(Uri uri, String strSelection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, strSelection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int iIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (iIndex >= 0) {
					String strPath = cursor.getString(iIndex);
					if (strPath != null && new File(strPath).exists()) {
						return strPath;
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getDataColumn] Exception : " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
