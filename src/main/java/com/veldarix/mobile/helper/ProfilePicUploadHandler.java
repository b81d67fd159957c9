/*
 * Starts profile-picture uploads on the app's shared thread pool and saves profile bitmaps under
 * an app-specific external folder. It also inserts each saved image into the media store. An
 * upload progress value is kept for others to set and read.
 */
package com.veldarix.mobile.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.veldarix.mobile.asyncs.AttachmentAsync;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.util.WSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ProfilePicUploadHandler {

	String TAG = ProfilePicUploadHandler.class.getCanonicalName();
	
	private static ProfilePicUploadHandler instance;
	
	/**
	 * Holds whatever the uploader last reported through setProgressStatus; it starts at 0.
	 */
	private int iProgress = 0;
	
	public static ProfilePicUploadHandler getInstance() {
		if (instance == null) {
			instance = new ProfilePicUploadHandler();
		}
		return instance;
	}
	
	public void setProgressStatus(int progress){
		iProgress = progress;
	}
	
	public int getProgressStatus(){
		return iProgress;
	}
	
	public void uploadProfilePicToServer(String[] values){
		
		try {
			AttachmentAsync attachmentAsync = new AttachmentAsync();
			// The values array is passed unchanged to AttachmentAsync, which runs on the
			// mediator's executor.
			attachmentAsync.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), values);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [uploadProfilePicToServer] : " + e);
		}
	}
	
	public void saveImageInSDCard( Context base, Bitmap image, String fileName){
		
		try {
			
			File folder = null;
			
			// Images go to a Profile Pictures folder inside the app's external files path; mkdirs
			// creates any missing parents.
			String strImagePath = APPMediator.getInstance().getAppSpecificExternalFilePath().toString() + WebPageURLS.SB_UCC_FOLDER + "Profile Pictures/";
			
			folder = new File(strImagePath);
			
			if(!folder.exists()){
			     folder.mkdirs();
			     			     
			}
			
			// "@", "." and "-" become "_", so "a.b@c-d" is saved as "a_b_c_d.png".
			fileName = fileName.replace("@", "_");
			fileName = fileName.replace(".", "_");
			fileName = fileName.replace("-", "_");
			
			File file = new File(strImagePath,  fileName + ".png");
			
			OutputStream fOut = new FileOutputStream(file);
			image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			
			fOut.flush();
			fOut.close();
			
			// The saved file is also registered in the device gallery, using its file name as
			// title and description.
			MediaStore.Images.Media.insertImage(base.getContentResolver(), file.getAbsolutePath(), file.getName(),file.getName());
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in saveImageInSDCard :: " + e);
		}
		
		
	}
}
