package com.veldarix.mobile.photopicker;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds what the photo picker shows and what the user picked: the device's photos and videos
 * grouped by folder (newest first), the selected file paths and the most that may be selected.
 */
public class PhotoPickerHandler
{
	private static final String TAG = PhotoPickerHandler.class.getName();

	private static PhotoPickerHandler photoPickerHandler;

	/** Told when the media are loaded, when a folder is opened and when the selection changes. */
	public PhotoPickerListener photoPickerListener;

	private Map<String, List<Media>> photoList = new LinkedHashMap<>();
	private final ArrayList<String> selectedImages = new ArrayList<>();
	private int iPhotoLimit = 0;

	public interface PhotoPickerListener {
		void onImagesLoaded();

		void onItemClick(String folder);

		void onUpdateCountOfSelectedItem();
	}

	/**
	 * One photo or video on the device: its file path and MIME type.
	 */
	public static final class Media {
		private final String path;
		private final String mimeType;

		public Media(String path, String mimeType) {
			this.path = path;
			this.mimeType = mimeType;
		}

		public String path() {
			return path;
		}

		public String mimeType() {
			return mimeType;
		}
	}

	private PhotoPickerHandler() {
	}

	public static synchronized PhotoPickerHandler getInstance() {
		if (photoPickerHandler == null) {
			photoPickerHandler = new PhotoPickerHandler();
		}
		return photoPickerHandler;
	}

	public void setPhotoPickerListener(PhotoPickerListener listener) {
		photoPickerListener = listener;
	}

	public int getPhotoLimit() {
		return iPhotoLimit;
	}

	public void setPhotoLimit(int iLimit) {
		iPhotoLimit = iLimit;
	}

	/** Folder name to its photos and videos, newest first. */
	public Map<String, List<Media>> getPhotoList() {
		return photoList;
	}

	public ArrayList<String> getSelectedImages() {
		return selectedImages;
	}

	/** Replaces the selection; null clears it. */
	public void setSelectedImages(ArrayList<String> images) {
		selectedImages.clear();
		if (images != null) {
			selectedImages.addAll(images);
		}
	}

	/** Adds one path to the selection. */
	public void setSelectedImages(String strPath) {
		if (strPath != null && !selectedImages.contains(strPath)) {
			selectedImages.add(strPath);
		}
	}

	public void removeImageFromList(String strPath) {
		selectedImages.remove(strPath);
	}

	/**
	 * Reads the device's photos and videos from the media store on a worker thread, groups them
	 * by folder, and tells the listener on the activity's UI thread.
	 */
	public void fetchImagesFromDeviceStorage(final Activity activity) {
		new Thread(() -> {
			Map<String, List<Media>> folders = new LinkedHashMap<>();
			Cursor cursor = null;
			try {
				Uri uri = MediaStore.Files.getContentUri("external");
				String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
						MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED};
				String strSelection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
				String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
				cursor = activity.getContentResolver().query(uri, projection, strSelection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
				if (cursor != null) {
					int iPath = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					int iMime = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
					int iBucket = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
					while (cursor.moveToNext()) {
						String strPath = iPath >= 0 ? cursor.getString(iPath) : null;
						if (strPath == null) {
							continue;
						}
						String strMime = iMime >= 0 && cursor.getString(iMime) != null ? cursor.getString(iMime) : "";
						String strFolder = iBucket >= 0 && cursor.getString(iBucket) != null ? cursor.getString(iBucket) : "Others";
						List<Media> items = folders.get(strFolder);
						if (items == null) {
							items = new ArrayList<>();
							folders.put(strFolder, items);
						}
						items.add(new Media(strPath, strMime));
					}
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[fetchImagesFromDeviceStorage] Exception : " + e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			activity.runOnUiThread(() -> {
				photoList = folders;
				if (photoPickerListener != null) {
					photoPickerListener.onImagesLoaded();
				}
			});
		}).start();
	}
}
