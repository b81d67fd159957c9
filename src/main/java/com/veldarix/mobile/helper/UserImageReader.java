/*
 * Fetches contact profile pictures into a "Profile Pictures" folder under the app's external files
 * path, reads them back as bitmaps, and saves attachment bitmaps to a given folder.
 * loadImagesThread checks a completion flag in the APP_GENERAL_SHARE_PREF preferences and, if it
 * is unset, starts an AsyncTask whose background step runs downloadUserImages. That method takes
 * contact ids from the local database and builds each image URL with getUserImagePath. It posts to
 * the URL, writes the decoded bitmap as PNG, and records each handled name in WSSharePreferences
 * so later runs skip it; at the end it sets the completion flag. getUserImageBitmap reads files by
 * the same naming rule and falls back to bundled drawables.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserImageReader {

	private static UserImageReader userImageReader ;
	String TAG = UserImageReader.class.getCanonicalName()	;
	
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private UserImageReader()
	{
		
	}
	 String userName = null;
	public static UserImageReader getInstance()
	{
		try
		{
			if(userImageReader == null)
			{
				userImageReader = new UserImageReader();
			}
		}
		catch(Exception ex)
		{
			
			WSLog.writeErrLog("UserImageReader", "Exception in UserImageReader :: " + ex);
		}
		return userImageReader;
	}
	
	
	
	/**
	 * @param context
	 * @param userName
	 * @return the stored profile picture, or the default user / group icon if none is stored
	 */
	public Bitmap getUserImageBitmap(Context context,String userName,boolean... isGroupIconFlag)
	{
		Bitmap bitmapImage = null;
		try
		{				
			
			// The path is built exactly as downloadUserImages names its files: formatted buddy
			// name plus ".png" inside the profile-picture folder.
			File userImage = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER+"Profile Pictures/"+APPMediator.getInstance().getFormatedBuddyName(userName)+".png");
			WSLog.writeInfoLog(TAG, "userImage Filepath -->"+userImage.getAbsolutePath());
			if(userImage.exists())
			{
				bitmapImage = BitmapFactory.decodeFile(userImage.getAbsolutePath());
			}
			else
			{
				// The varargs flag is optional and only its first element is read. If it is absent
				// or false, the default user icon is used.
				if(isGroupIconFlag.length>0 && isGroupIconFlag[0])
				{
					bitmapImage = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.groupchaticon)).getBitmap();
				}
				else
				{
					bitmapImage = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.defaultuserimage_ucc)).getBitmap();
				}
			}
			
			
		}
		catch(Exception ex)
		{
			// Any exception yields null, so callers must handle a null bitmap.
			bitmapImage = null;
			WSLog.writeErrLog(TAG, "getUserImageBitmap-----------------"+ex);
		}
		
		return bitmapImage;
	}
	
	
	/**
	 * Downloads the user Images 
	 * These user names are taken from the local db contacts table
	 */
	public void downloadUserImages()
	{
		File userImagesDir = null;
		HttpResponse response = null;
		InputStream inputStream = null;
		HttpPost post = null;
		FileOutputStream userImageOutputStream = null;
		ArrayList<ContentValues> userImagesLocalList = null;
		HttpEntity entity = null;
		
		try
		{
		
			WSLog.writeErrLog(TAG, "downloadUser Images -----------------");
			
			HttpClient client = new DefaultHttpClient();
			
			userImagesDir = new File(APPMediator.getInstance().getAppSpecificExternalFilePath()+WebPageURLS.SB_UCC_FOLDER+"Profile Pictures/");
			if(!userImagesDir.exists())
			{
				userImagesDir.mkdirs();
				/*
				 * creating .nomedia file to stop displaying images in gallery 
				 */
				File noMediaFileUCC = new File(APPMediator.getInstance().getAppSpecificExternalFilePath()+WebPageURLS.SB_UCC_FOLDER+"Profile Pictures//"+".nomedia");
				noMediaFileUCC.createNewFile();
			}
			// If the list is null, the method returns before the completion flag is set, so the
			// next loadImagesThread call tries again.
			userImagesLocalList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_USER_IMAGE_NAMES_SELECT, null);
			
			if(userImagesLocalList == null)
				return;
			
			WSLog.writeInfoLog(TAG, "UserImages arrayList Count -->"+userImagesLocalList.size());
			
			for(ContentValues localData : userImagesLocalList)
			{
				String imageName = APPMediator.getInstance().getFormatedBuddyName(localData.getAsString("contactid"))+".png";
				// A contact is fetched only when no non-empty preference exists under its image
				// file name.
				if(WSSharePreferences.getInstance().getParam(imageName) == null 
						|| WSSharePreferences.getInstance().getParam(imageName).isEmpty())
				{
					
					String fullUserImageFilePath = getUserImagePath(imageName);

					post = new HttpPost(fullUserImageFilePath);

					response = client.execute(post);
					// A 404 response is drained so the shared client can run the next request. The
					// name is not recorded, so a later run retries it.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) 
					{
						if(response.getEntity() != null)
							response.getEntity().consumeContent();
						continue;
					}

					try
					{
						entity = response.getEntity();
						inputStream = entity.getContent();
						
						Bitmap bitmapImage = BitmapFactory.decodeStream(inputStream);
						if(bitmapImage != null)
						{
								String mFolderLocation = userImagesDir.getAbsolutePath();

								if (mFolderLocation != null) {
									File userSpecificImageOutputDir = new File(mFolderLocation,imageName);
									userSpecificImageOutputDir.createNewFile();
									userImageOutputStream = new FileOutputStream(userSpecificImageOutputDir);
									// Re-encoded as PNG, which is lossless, so the quality value
									// 90 has no effect.
									bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, userImageOutputStream);
									userImageOutputStream.flush();
									userImageOutputStream.close();
									inputStream.close();
									if(entity != null)
										entity.consumeContent();
								}
								
						}
						WSLog.writeInfoLog(TAG, "UserImage downloaded ::: "+imageName);
						// Recorded whenever no exception occurred above, even if the stream did
						// not decode to a bitmap and no file was written.
						WSSharePreferences.getInstance().setStringParam(imageName,imageName);
					}
					catch(Exception ex)
					{
						WSLog.writeErrLog(TAG, "Exception in UserImage download bitmap :: "+ex);
					}
					finally
					{
						// Closes and clears the per-image stream and entity so the next iteration
						// and the outer finally do not reuse them.
						try
						{
							if(userImageOutputStream != null)
								userImageOutputStream.close();
							userImageOutputStream = null;
							if(entity != null)
								entity.consumeContent();
							entity = null;
						}
						catch(IOException ex)
						{
							WSLog.writeErrLog(TAG, "Exception in UserImage download while closing streams :: "+ex);
						}
					}
				}
			}
			
			// Set after the loop even if some downloads failed, because their exceptions are
			// caught inside it. loadImagesThread reads this same file and key to skip future runs.
			SharedPreferences prefs = APPMediator.getInstance().getHomeActivityContext().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean("IS_IMAGES_LOADED_COMPLETELY", true);
	        editor.commit();
	        
		}
		catch(Exception ex)
		{
			WSLog.writeErrLog(TAG, "Exception in downloadUserImages :: "+ex);
		}
		finally
		{
			try
			{
				if(userImageOutputStream != null)
				{
					userImageOutputStream.flush();
					userImageOutputStream.close();
					if(inputStream != null)
					{
						inputStream.close();
					}
				}
				
			}
			catch(IOException ex)
			{
				WSLog.writeErrLog(TAG, "Exception in downloadUserImages while closing streams -->");
				ex.printStackTrace();
			}
		}
	}
	
	
	public String getUserImagePath(String imageName) 
	{
		String absoluteFilePath = "";
		try 
		{
			absoluteFilePath = WSSharePreferences.getInstance().getParam("mobileuccdomain");
			absoluteFilePath = ((absoluteFilePath != null)?(absoluteFilePath+"/"):WorldsmartProperties.WEBSERVERURL) +"userimages/"+imageName;
			WSLog.writeInfoLog(TAG, "UserImages URL ----->"+absoluteFilePath);
		} 
		catch (Exception ex) 
		{
			WSLog.writeErrLog(TAG, "Exception in getUserImagePath -  " + ex);
		}
		
		// On an exception, the initial value is returned.
		return absoluteFilePath;
	}
	
	 /**
     * Starts the background download of user images unless it has completed before.
     */
    public void loadImagesThread()
    {
    	// Reads the same preference file and key that downloadUserImages sets when it finishes.
    	SharedPreferences sharedPref =  APPMediator.getInstance().getHomeActivityContext().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
        boolean isImagesLoadedCompletely = sharedPref.getBoolean("IS_IMAGES_LOADED_COMPLETELY", false);
        if(isImagesLoadedCompletely)
        	return;
       
        // Keeps the task on the mediator. execute runs downloadUserImages off the calling thread.
        APPMediator.getInstance().imageDownLoadAsyncObj  = new ImageDownloaderAsyn();
        APPMediator.getInstance().imageDownLoadAsyncObj.execute();
    }
    
    /**
     * An inner, non-static class, so it holds the enclosing reader and calls its
     * downloadUserImages.
     */
    public class ImageDownloaderAsyn extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params) 
		{
			UserImageReader.this.downloadUserImages();
			return "";
		}
		
	}
    
    
    
    
    /**
     * @param img Bitmap of the image which has to be saved.
     * @param fileName, name of the image file
     * @param FolderPath, folder Path name
     */
	public void saveUCCAttachments(Bitmap img,String fileName, String FolderPath)
	{
		try
		{	
			// Creates any missing parent folders before writing the file.
			File appSpecificExternalDir = new File(FolderPath);
			if(!appSpecificExternalDir.exists())
				appSpecificExternalDir.mkdirs();
			File outFile = new File(appSpecificExternalDir,fileName);
			
			// An existing file with the same name is deleted and recreated before writing.
			if(outFile.exists())
			{
				outFile.delete();
				outFile.createNewFile();
			}
			FileOutputStream outStream = null;
			try
			{
				outStream = new FileOutputStream(outFile);
				// Always written as JPEG at quality 100, whatever extension fileName has.
				img.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
			}
			catch(Exception ex)
			{
				WSLog.writeErrLog(TAG, "Exception in writing ucc image :: "+ex);
			}
			finally
			{
				if(outStream != null)
				{
					try
					{
						// Closes again here in case compress or flush threw before the close
						// above.
						outStream.close();
					}
					catch(IOException ex)
					{
						WSLog.writeErrLog(TAG, "Exception in closing ucc image :: "+ex);
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Failures are only logged. The method returns nothing, so callers cannot tell that
			// the save failed.
			WSLog.writeErrLog(TAG, "Exception in saveUCCAttachments "+ex);
		}
	}

}
