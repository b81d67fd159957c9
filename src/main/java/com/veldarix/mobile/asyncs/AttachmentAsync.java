/*
 * Uploads a local picture file to a server by HTTP PUT on a background thread, then reports
 * progress and the result through notifications. The parameters are read by position: index 0 is
 * the file path, index 1 is a "true" flag for a group or stream update, and index 2 is both the
 * path segment after the gatekeeper domain and the STREAMID header. doInBackground hands off to
 * processImageUpload, which opens the shared connection, sets its headers and connects. It then
 * streams the file and reads the response. The response step sets blnUploaded, which decides what
 * doInBackground returns to onPostExecute.
 */
package com.veldarix.mobile.asyncs;

import android.os.AsyncTask;
import android.os.Build;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ProfilePicUploadHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AttachmentAsync extends AsyncTask<String, Integer, String>
{
	String TAG = AttachmentAsync.class.getCanonicalName();
	private HttpURLConnection httpURLCon = null;
	public List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Set at the start of doInBackground and read by every later step, so none of them may run
	 * before it.
	 */
	private String[] strParams = null;
	/**
	 * Kept only so the 401 branch can log which URL was rejected.
	 */
	private String strTempUrl = "";
	/**
	 * Becomes true only on a 200 or 201 response; any failure leaves it false, so the task returns
	 * null.
	 */
	private boolean blnUploaded = false;

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			this.strParams = params;
			processImageUpload();
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in [doInBackground] :: "+e);
		}
		// The path is returned only when the server took the picture, so onPostExecute sends its
		// notification only then.
		return blnUploaded ? params[0] : null;
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		try 
		{
			WSLog.writeInfoLog(TAG, "[onPostExecute] :: response :: " + result);
			// Both conditions are needed: a successful upload without the "true" flag gets only
			// the profile-picture notification sent from readUploadResponse.
			if (result != null && "true".equalsIgnoreCase(strParams[1]))
				WSNotification.getInstance().sendNotification("notification_group_chat_picture_update", "Group Picture Uploaded Successfully.");
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in onPostExecute :: "+e);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
		super.onProgressUpdate(progress);
		try
		{
			// Called once per 1024-byte read, so both the handler and the notification are updated
			// for every chunk.
			ProfilePicUploadHandler.getInstance().setProgressStatus(progress[0]);
			WSNotification.getInstance().sendNotification("notification_profile_picture_progress", "Profile Picture Uploadeding.");
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in onProgressUpdate : " +e);
		}
	}
	
	/**
	 * Headers must be added before connect() in processImageUpload, because request properties
	 * cannot be changed once the connection is open.
	 */
	private void addHeaders()
	{
		try 
		{
			String 	filePath = strParams[0];
			File file = new File(filePath);
			httpURLCon.addRequestProperty("LOGINAGENTID", ContactsHandler.getInstance().getLoggedInUser());
			httpURLCon.addRequestProperty("USERTYPE", "1");
			httpURLCon.addRequestProperty("MOBILE_TIMEZONE", UCCHelper.getInstance().getMobileTimeZone());
			httpURLCon.addRequestProperty("CLIENTTYPE", "ANDROID");
			httpURLCon.addRequestProperty("WS_DEVICE_NAME", Build.MODEL);
			httpURLCon.addRequestProperty("VERSION", "4.0.194");
			httpURLCon.addRequestProperty("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId());
			httpURLCon.addRequestProperty("X-AUTH-TOKEN", WSSharePreferences.getInstance().getParam("xauthtoken"));
			httpURLCon.addRequestProperty("X-AUTH-USER", ContactsHandler.getInstance().getLoggedInUser());
			// Chunked streaming sends no Content-Length, so the file size goes to the server in
			// this header, as a decimal string.
			httpURLCon.addRequestProperty("WSCONTENT-LENGTH", "" + file.length());
			httpURLCon.addRequestProperty("WS_OWNERID", "");
			httpURLCon.addRequestProperty("Accept-Encoding", "utf8"); 
			httpURLCon.addRequestProperty("Content-Type", "application/octet-stream");
			WSLog.writeErrLog(TAG, "File Total Name "+strParams[0]);
			httpURLCon.addRequestProperty("MAINFILENAME", file.getName());
			httpURLCon.addRequestProperty("Accept-Encoding", "utf8");
			httpURLCon.addRequestProperty("PROFILEPIC", "1");
			WSLog.writeErrLog(TAG, "File name "+file.getName());
			String strIsUpdateStream = strParams[1];
			// STREAMID is sent only for the "true" case; a null or any other value uploads without
			// it.
			if (strIsUpdateStream != null && strIsUpdateStream.equalsIgnoreCase("true"))
			{
				httpURLCon.addRequestProperty("STREAMID", strParams[2]);
				WSLog.writeErrLog(TAG, "Updating STREAMID here "+strParams[2]);
			}
		} 
		catch (Exception e) 
		{
			// An exception here skips the remaining headers, but processImageUpload still goes on
			// to connect and upload.
			WSLog.writeErrLog(TAG, "Exception in addHeaders : "+e);
		}
	}
	protected void processImageUpload()
	{
		try
		{
			if (strParams == null)
			{
				WSLog.writeInfoLog(TAG, "in [processImageUpload] --- strParams are empty so could not process:: ");
				return;
			}
			// With fewer than three parameters this throws; the catch below logs it, nothing is
			// uploaded and blnUploaded stays false.
			WSLog.writeInfoLog(TAG, "in [processImageUpload] --- strParams :: "+strParams[2]);
			String 	gatekeeperDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
			ContactsHandler.getInstance().getLoggedInUser();
			this.strTempUrl			 = gatekeeperDomain+"/WSGateKeeper/"+strParams[2];
			URL 	url 			 = new URL(strTempUrl);
			httpURLCon 				 = (HttpURLConnection)url.openConnection();
			addHeaders();
			httpURLCon.setRequestMethod("PUT");
			httpURLCon.setUseCaches(false);
			httpURLCon.setDoInput(true);
			httpURLCon.setDoOutput(true);
			// A length of 0 tells HttpURLConnection to use its default chunk size, so the body
			// streams without being buffered whole.
			httpURLCon.setChunkedStreamingMode(0);
			httpURLCon.connect();
			uploadProfilePic(strParams[0]);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"Exception in processImageUpload :: "+e);
		}
	}
	private void uploadProfilePic(String strPath) 
	{
		long	fileSize 		= 0;
		int 	totalLength 	= 0;
		int 	bytesRead		= -1;
		FileInputStream 	fileInputStream = null;
		DataOutputStream 	dos 	 = null;
		DataInputStream 	dis 	 = null;
		File 		file 			 = null;
		byte[] 		buffer  		 = null;
		int 		bufferSize 		 = 1024;	
		long 		totalBufferChunk = 0;	
		try 
		{
			WSLog.writeInfoLog(TAG, "in [uploadProfilePic] --- httpURLCon :: "+httpURLCon);
			if (httpURLCon != null)
			{
				file = new File(strPath);
				WSLog.writeInfoLog(TAG, "in [uploadProfilePic] --- strPath :: "+strPath);
				buffer = new byte[bufferSize];
				// Number of full 1024-byte chunks, used as the progress divisor; a 10240-byte file
				// gives 10.
				totalBufferChunk 	= (file.length()/bufferSize);
				fileSize 			= file.length();
				fileInputStream 	= new FileInputStream(file);
				dis 				= new DataInputStream(fileInputStream);
				dos 			 	= new DataOutputStream(httpURLCon.getOutputStream());
				while ((bytesRead = dis.read(buffer)) != -1)
				{
					totalLength = totalLength + bytesRead;
					// Files smaller than one buffer have no full chunk; report them as complete
					publishProgress((int)(totalBufferChunk > 0 ? ((totalLength/1024)*100)/totalBufferChunk : 100));
					dos.write(buffer, 0, bytesRead);
				}
				dos.flush();
				file = null;
			}
		} 
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in uploadProfilePic :: "+e);
		}
		finally
		{
			try 
			{
				// The upload counts as done when every byte of the file has been read
				if (bytesRead != 0 && totalLength != 0 && fileSize == totalLength)
				{
					// The response is read before the streams below are closed.
					readUploadResponse();
				}
				else
				{
					WSNotification.getInstance().sendNotification("notification_profile_picture_change_failed", "Profile Picture Upload Failed.");
				}
				// The streams are closed only when all three were opened.
				if (fileInputStream != null && dis != null && dos != null)
				{
					fileInputStream.close();
					fileInputStream = null;
					dis.close();
					dis = null;
					dos.close();
					dos = null;
				}
			}
			catch (Exception e2) 
			{
				WSLog.writeErrLog(TAG, "Exception in uploadAttachment 11 :: "+e2);
			}
		}
	}
	private void readUploadResponse()
	{
		try 
		{
			if (httpURLCon == null)
			{
				return;
			}
			String reason = httpURLCon.getHeaderField("reason");
			WSLog.writeInfoLog(TAG, "[readUploadResponse] responseCode :: "+httpURLCon.getResponseCode() + " :: reason :: "+reason);
			// A 401 stops here with a sign-out notification, and the picture is neither marked
			// uploaded nor deleted.
			if (httpURLCon.getResponseCode() == 401)
			{
				WSLog.writeInfoLog(TAG,"[readUploadResponse] got signout protocol :: "+httpURLCon.getResponseCode() + ", strTempUrl :: "+strTempUrl);
				WSNotification.getInstance().sendNotification("ws_notification_on_stream_session_expired_signout", null);
				return;
			}
			// No other status code is treated as success.
			if (httpURLCon.getResponseCode() == 200 || httpURLCon.getResponseCode() == 201)
			{
				blnUploaded = true;
				// The source file is deleted only once the server has taken it.
				new File(strParams[0]).delete();
				WSNotification.getInstance().sendNotification("notification_profile_picture_uploaded", "Profile Picture Uploaded Successfully.");
			}
			else
			{
				WSNotification.getInstance().sendNotification("notification_profile_picture_change_failed", "Profile Picture Upload Failed.");	
			}
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in readUploadResponse :: "+e);
		}
	}
}
