package com.veldarix.mobile.helper;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.veldarix.mobile.util.CustomVideoCompressor;
import com.veldarix.mobile.util.ImageCompressUtils;
import com.veldarix.mobile.util.WSLog;

import java.io.File;

/**
 * Picks image or video compression by file extension. Every failure is logged and yields null
 * rather than an exception.
 */
public class CompressMMS {

	private static String TAG = CompressMMS.class.getName();
	
	/**
	 * API File compress for both image and video
	 * @return Compressed File
	 */
	public File getCompressedFile(Context context, File imageFile) {
		try {
			// The extension is lowercased only for this check, so "photo.JPG" counts as an image.
			// Anything other than png, jpg or jpeg goes to the video path, including a name with
			// no dot.
			if (isImageExtension(getFileExtension(imageFile.getName()).toLowerCase())) {
				return getCompressedImage(imageFile, context);
			} else {
				return getCompressedVideo(imageFile, context);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in getCompressedFile :: " + e);
			return null;
		}
	}

	/**
	 * API used compress the video and return the Compressed File
	 * 
	 * @param videoFile
	 *            Video file.
	 * @return Compressed File
	 */
	private File getCompressedVideo(File videoFile, Context context) {
		File compressedFile = null;
		try {
			WSLog.writeErrLog(TAG, " video compressing Started  :: size :: " + videoFile.length());

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			int mWidth;
			int mHeight;
			try {
				retriever.setDataSource(videoFile.getAbsolutePath());
				// Width and height come from the file's metadata. If either key is missing, the parse
				// throws and null is returned.
				mWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				mHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			} finally {
				retriever.release();
			}

			// The compressed video is written into the same directory as the source file.
			compressedFile = CustomVideoCompressor.compressVideo(context, mWidth, mHeight, videoFile, new File(videoFile.getParent()));
			WSLog.writeInfoLog(TAG, " video compressing completed  :: size :: " + compressedFile.length());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, " Error while compressing video :: " + ex);
		}
		
		return compressedFile;
	}
	/**
	 * API to compress an Image 
	 * @return compressed Image
	 */
	private File getCompressedImage(final File imageFile, final Context context) {
		String compressedImageLoc = null;
		File compressedFile = null;
		if (null == imageFile) {
			return null;
		}
		try {
			WSLog.writeInfoLog(TAG, "[getCompressedImage] Image compressing Started. size :: " + imageFile.length() + " :: Path :: "+ imageFile.getPath());
			// Unlike getFileExtension, this keeps the original case, and a path with no dot yields
			// the whole path.
			final String fileExtension = imageFile.getPath().substring(imageFile.getPath().lastIndexOf(".") + 1);
			compressedImageLoc = new ImageCompressUtils().compressImage(imageFile.getPath(), imageFile.getName(), 50 , fileExtension);
			compressedFile = new File(compressedImageLoc);
			WSLog.writeErrLog(TAG, "[getCompressedImage] image compressing completed size : "+ compressedFile.length() + " :: compressedFile path :: "+ compressedFile.getPath());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, " Error while compressing image :: " + ex);
		}
		return compressedFile;
	}

	/**
	 * Checking the file extension is an image or not
	 * 
	 * @param extension
	 *            file extension
	 * @return true if extension is an image otherwise false
	 */
	private static boolean isImageExtension(String extension) {
		if (extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg")) {
			return true;
		}
		return false;
	}

	/**
	 * returns the file extension from the file name.
	 * 
	 * @param fileName
	 *            file name
	 * @return String
	 */
	public static String getFileExtension(String fileName) {
		// Takes the text after the last dot: "clip.v2.mp4" gives "mp4", "README" gives "".
		int lastIndexOf = fileName.lastIndexOf(".");
		if (lastIndexOf == -1) {
			return ""; // empty extension
		}

		return fileName.substring(lastIndexOf + 1);
	}

}
