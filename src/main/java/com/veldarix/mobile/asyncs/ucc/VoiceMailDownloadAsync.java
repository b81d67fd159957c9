/*
 * Downloads one voicemail or call recording over HTTP on a background thread and saves it under
 * the app's external files folder. Callers fill the content values (type, id, url, file flag) and
 * optional request headers through the setters before execute(). doInBackground then opens the
 * connection, applies the headers, and streams the body to a file named by the id with an mp3 or
 * wav extension. Results reach the rest of the app through WSNotification: a session-expired
 * signout on 401, a failure notice on an exception, and a done notice with the file name after a
 * full download. Other non-200 codes are only logged.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * AsyncTask class to download VM
 */
public class VoiceMailDownloadAsync extends AsyncTask<String, Void, Void> {

	private static String TAG = "com.veldarix.mobile.asyncs.ucc.VoiceMailDownloadAsync";

	/**
	 * Request headers that setParams adds to the connection; setHeaderNameValuePairs appends to
	 * this list rather than replacing it.
	 */
	private List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Input keys read by downloadVoicemail are type, crid or vmid, vmFileFlag, url and size.
	 * setContentValues merges into this map, and the map must be filled before execute() because
	 * the background thread reads it.
	 */
	private ContentValues contentValues = new ContentValues();
	
	public void setContentValues(ContentValues cValues) {
		this.contentValues.putAll(cValues);
	}

	public void setHeaderNameValuePairs(List<NameValuePair> headerNameValuePairs) {
		this.headerNameValuePairs.addAll(headerNameValuePairs);
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// The execute() arguments are ignored; all input comes through the setters.
		downloadVoicemail();
		return null;
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	/**
	 * Sets each stored pair as a request property. It has to run before connect(), since
	 * HttpURLConnection rejects request properties once connected. The returned string is always
	 * empty.
	 */
	private String setParams(HttpURLConnection urlCon) {
		try {
			if(headerNameValuePairs.isEmpty()){
				return "";
			}
			for (NameValuePair mNameValuePair : headerNameValuePairs) {
				urlCon.setRequestProperty(mNameValuePair.getName(), mNameValuePair.getValue());
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setHeaders :: "+e);
		}
		return "";
	}

	private void downloadVoicemail() {

		String strVMId = null;
		int mediaTypeFlag = -1;
		// A "callrecording" type, in any letter case, reads its id from crid and is always saved
		// as mp3. Any other type reads vmid and takes its format from vmFileFlag.
		if(contentValues.getAsString("type").equalsIgnoreCase("callrecording")){
			strVMId = contentValues.getAsString("crid");
			mediaTypeFlag = 1;
		} else {
			strVMId = contentValues.getAsString("vmid");
			mediaTypeFlag = contentValues.getAsInteger("vmFileFlag"); 
		}

		WSLog.writeInfoLog(TAG, "in downloadVoicemail -- strVMId :: "+strVMId);

		
		
		String mediaType = "wav";
		// Flag 1 gives mp3 and any other value gives wav, so vmFileFlag 0 with vmid 77 saves as
		// 77.wav.
		if(mediaTypeFlag == 1){
			mediaType = "mp3";
		}

		HttpURLConnection urlCon;
		InputStream input = null;
		FileOutputStream fileOuputStream = null;
		File outputFile = null;
		int fileLength = 0;
		int itotalsize = 0;
		try {
			String srtUrl = contentValues.getAsString("url");
			WSLog.writeInfoLog(TAG, "URL :: "+srtUrl);
			URL url = new URL(srtUrl);
			urlCon = (HttpURLConnection)url.openConnection();
			setParams(urlCon);
			urlCon.connect();

			// A 401 ends the download with a signout notification and no failure notice. The
			// finally block still runs, but there are no streams to close yet.
			if(urlCon.getResponseCode()==HttpURLConnection.HTTP_UNAUTHORIZED){
				WSLog.writeInfoLog(TAG, "in downloadVoicemail got signout protocol :: "+urlCon.getResponseCode()+", urlCon :: "+url);
				WSNotification.getInstance().sendNotification("ws_notification_on_stream_session_expired_signout", null);
				urlCon.disconnect();
				return;
			}

			// Any other non-200 code is only logged: neither the failed nor the done notification
			// is sent.
			if (urlCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
				WSLog.writeErrLog(TAG, "[downloadVoicemail] Unable to connect "
						+ urlCon.getResponseCode() + ", Response Message "
						+ urlCon.getResponseMessage());
				urlCon.disconnect();
				return;
			}
			// This is -1 when the server sends no length, and it is used only in the final log.
			fileLength = urlCon.getContentLength();
			// For crid 123 the path ends in Media/Voicemails/123.mp3. Cutting at the last slash
			// leaves the folder, which is created first so that the FileOutputStream can open the
			// file.
			String vmFolder = APPMediator.getInstance().getAppSpecificExternalFilePath()+WebPageURLS.SB_UCC_FOLDER+"Media/Voicemails/" +strVMId+"."+mediaType;
			int Index = vmFolder.lastIndexOf("/");
			String tempFolder = vmFolder.substring(0, Index);
			File objFolder = new File(tempFolder);
			if(!objFolder.exists()){
				WSLog.writeInfoLog(TAG, "createFolder: "+objFolder.exists());
				objFolder.mkdirs();
			}

			WSLog.writeInfoLog(TAG, "downloadVoicemail :::::: "+vmFolder);

			outputFile = new File(vmFolder);
			input = urlCon.getInputStream();

			fileOuputStream = new FileOutputStream(outputFile);

			byte data[] = new byte[8192];
			int iCount = 0;

			// itotalsize counts the bytes actually written, so the log can compare it with the
			// size value and the stream length.
			while ((iCount = input.read(data)) != -1) {  
				itotalsize += iCount;
				fileOuputStream.write(data, 0, iCount);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[downloadVoicemail] Exception :: " + e);
			// A part written is not kept, or the player would take it for the whole file.
			if (fileOuputStream != null) {
				outputFile.delete();
			}
			WSNotification.getInstance().sendNotification("notification_voicemail_download_failed", null);
			return;
		}finally {
			try {
				// The try blocks are nested so the input stream is still closed when closing the
				// output throws.
				try {
					if(fileOuputStream != null){
						fileOuputStream.close();
					}
				} finally {
					if(input != null){
						input.close();
					}
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[downloadVoicemail] while closing connections Exceptin :: "+e);
			}
		}
		// This is reached only after a 200 whose body was written whole, and the done notification
		// carries the file name, such as "123.mp3".
		WSLog.writeInfoLog(TAG, "itotalsize :: "+itotalsize+" :: Actual File size :: "+contentValues.getAsString("size")+" :: stream fileLength :: "+fileLength);
		ArrayList<String> objStringList=new ArrayList<String>();
		objStringList.add(strVMId+"."+mediaType);
		WSNotification.getInstance().sendNotification("notification_voicemail_download_done", "Voicemail Download completed.", objStringList);
		
	}
}
