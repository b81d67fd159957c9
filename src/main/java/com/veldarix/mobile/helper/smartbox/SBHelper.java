/*
 * Lazily created singleton that groups helpers for the SmartBox screens: turning byte counts into
 * readable sizes, choosing small or large drawables from an extension, URL-encoding names,
 * checking upload size limits from the stored user type, showing dialogs and toasts, pulling
 * extensions out of names or URLs, and hashing a password into MD5 hex. The helpers keep no state
 * between calls. Most of them catch every exception, log it and return a fallback value, so
 * callers get an empty string, null, a default drawable or true instead of an exception.
 */
package com.veldarix.mobile.helper.smartbox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.commons.io.FilenameUtils;

public class SBHelper{
	String TAG = SBHelper.class.getCanonicalName();
	/**
	 * Shared instance; destroy sets it to null so the next getInstance builds a fresh one.
	 */
	static SBHelper sbHelper;

    private SBHelper(){}

	public static SBHelper getInstance() {
		try {
			if(sbHelper == null)
				sbHelper = new SBHelper();
		} catch (Exception e) {
			WSLog.writeErrLog("SBHelper", "Exception in getInstance :: "+e);
		}
		return sbHelper;
	}

	public void destroy() {
		sbHelper = null;
	}

	/**
	 * This method would convert fileSize from Bytes to Human readable format
	 * @param	fileSize	:	Size of a file in Bytes
	 * @return : fileSize	:	Human readable format of size of a file
	 */
	public String getFileSize(String fileSize) {
		// Non-numeric or null input throws inside the try, and the method returns an empty string.
		try {
			// Parsed as float and widened to double, so very large byte counts keep only float
			// precision.
			double fSize = Float.parseFloat(fileSize);
			if (fSize >= 1024 * 1024 * 1024) {
				fSize = (fSize / (1024 * 1024 * 1024));
				// Rounds to two decimals by scaling by 100, e.g. 1610612736 bytes is 1.5 GB.
				double fRoundedSize = Math.round(fSize * 100.0) / 100.0;
				fileSize = String.valueOf(fRoundedSize) + " GB";
				return fileSize;
			}
			if (fSize >= 1024 * 1024) {
				fSize = (fSize / (1024 * 1024));
				// Example: 1500000 / 1048576 is 1.4305..., which rounds to 1.43 MB.
				double fRoundedSize = Math.round(fSize * 100.0) / 100.0;
				fileSize = String.valueOf(fRoundedSize) + " MB";
			} else {
				// Anything under 1 MB is shown in KB, including values under 1024, e.g. 512 gives
				// 0.5 KB.
				fSize = (fSize / (1024));
				double fRoundedSize = Math.round(fSize * 100.0) / 100.0;
				fileSize = String.valueOf(fRoundedSize) + " KB";
			}
		} catch (Exception e) {
			fileSize = "";
			WSLog.writeErrLog(TAG, "Exception in getFileSize :: "+e);
		}
		return fileSize;
	}

	/**
	 * Maps an extension or a special folder name to a drawable name and resolves its id at runtime
	 * through the home activity's resources.
	 */
	public int getGeneratedResourceId(String _fileName) {
		int resourceId = 0;
		try {
			String drawableName = "";
			if(_fileName != null) {
				// Lowercased first, so the fallback name built below is lowercase as well.
				_fileName = _fileName.toLowerCase();
				if(_fileName.equalsIgnoreCase("JPG") || _fileName.equalsIgnoreCase("PNG") || _fileName.equalsIgnoreCase("JPEG")) {
					 _fileName = "imagefile";
				}else if(_fileName.equalsIgnoreCase("folder")) {
					_fileName = "folder";
				}else if(_fileName.equalsIgnoreCase("Communications")) {
					_fileName = "communications";
				}else if(_fileName.equalsIgnoreCase("Trash Bin")) {
					_fileName = "trashbin";
				}else if(_fileName.equalsIgnoreCase("pdf")) {
					_fileName = "pdffile";
				}else if(_fileName.equalsIgnoreCase("zip")) {
					_fileName = "zipfile";
				}else if(_fileName.equalsIgnoreCase("txt")) {
					_fileName = "textfile";
				}else if(_fileName.equalsIgnoreCase("mp3")
	                    || _fileName.equalsIgnoreCase("wav")) {
					_fileName = "mp3file";
				}else if(_fileName.equalsIgnoreCase("mp4")) {
					_fileName = "mp4file";
				}else if(_fileName.equalsIgnoreCase("doc") || _fileName.equalsIgnoreCase("docx")) {
					_fileName = "docsfile";
				}else if(_fileName.equalsIgnoreCase("ppt")) {
					_fileName = "pptfile";
				}else if(_fileName.equalsIgnoreCase("xlsx") || _fileName.equalsIgnoreCase("xls") || _fileName.equalsIgnoreCase("csv")) {
					_fileName = "xlfile";
				}else if(_fileName.equalsIgnoreCase("xml")) {
					_fileName = "xmlfile";
				}else if(_fileName.equalsIgnoreCase("apk")) {
					_fileName = "apkfile";
				}else {
					_fileName = "defaultfile";
				}
			}
			// A null name is left unchanged, so the lookup uses "drawable/null".
			drawableName = "drawable/"+_fileName;
			// getIdentifier returns 0 when no drawable has that name, so callers can get 0; the
			// default icon is used only when an exception is thrown, for example when the home
			// activity context is null.
			resourceId = APPMediator.getInstance().getHomeActivityContext().getResources().getIdentifier(drawableName, null, APPMediator.getInstance().getHomeActivityContext().getPackageName());
			return resourceId;
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "Exception getGeneratedResourceId ------>"+e);
			resourceId = R.drawable.defaultfile;
		}
		return resourceId;
	}
	/**
	 * Getting a big image for some file extensions.
	 */

	public int getDrawableLargeImage(String _extension){
		try{
			// A null extension throws here and the catch returns unknown_big.
			_extension = _extension.toLowerCase();
			// Checks are substring tests taken in order, so the first match wins: "docx" matches
			// "doc" and "xlsx" matches "xls". A whole file name also works, but "mydoc.txt" gives
			// word_big because "doc" is tested before "txt".
			if(_extension.indexOf("pdf")!=-1){
				return R.drawable.pdf_big;
			}
			if(_extension.indexOf("doc")!=-1){
				return R.drawable.word_big;
			}
			if(_extension.indexOf("ppt")!=-1){
				return R.drawable.ppt_big;
			}
			if(_extension.indexOf("xls")!=-1){
				return R.drawable.excel_big;
			}
			if(_extension.indexOf("gif")!=-1){
				return R.drawable.image_big;
			}
			if(_extension.indexOf("bmp")!=-1){
				return R.drawable.image_big;
			}
			if(_extension.indexOf("jpeg")!=-1){
				return R.drawable.image_big;
			}
			if(_extension.indexOf("jpg")!=-1){
				return R.drawable.image_big;
			}
			if(_extension.indexOf("png")!=-1){
				return R.drawable.image_big;
			}
			if(_extension.indexOf("mp3")!=-1){
				return R.drawable.mp3_big;
			}
			if(_extension.indexOf("wav")!=-1){
				return R.drawable.wav_big;
			}
			if(_extension.indexOf("mp4")!=-1){
				return R.drawable.video_big;
			}
			if(_extension.indexOf("m4a")!=-1){
				return R.drawable.video_big;
			}
			if(_extension.indexOf("3gp")!=-1){
				return R.drawable.video_big;
			}
			if(_extension.indexOf("mpeg")!=-1){
				return R.drawable.video_big;
			}
			if(_extension.indexOf("avi")!=-1){
				return R.drawable.video_big;
			}
			if(_extension.indexOf("ogg")!=-1){
				return R.drawable.video_big;
			}
			if(_extension.indexOf("xml")!=-1){
				return R.drawable.xml_big;
			}
			if(_extension.indexOf("zip")!=-1){
				return R.drawable.zip_big;
			}
			if(_extension.indexOf("rar")!=-1){
				return R.drawable.zip_big;
			}
			if(_extension.indexOf("txt")!=-1){
				return R.drawable.text_big;
			}
			if(_extension.indexOf("folder")!=-1) {
				return R.drawable.folder_big;
			}
			// OpenOffice Document Mapping
			if(_extension.indexOf("ods")!=-1 || _extension.indexOf("ots")!=-1 || _extension.indexOf("sxc")!=-1) {
				return R.drawable.calc_big;
			}
			if(_extension.indexOf("odg")!=-1 || _extension.indexOf("otg")!=-1 || _extension.indexOf("sxd")!=-1) {
				return R.drawable.draw_big;
			}
			if(_extension.indexOf("odp")!=-1 || _extension.indexOf("otp")!=-1 || _extension.indexOf("sxi")!=-1) {
				return R.drawable.impress_big;
			}
			if(_extension.indexOf("sxm")!=-1 || _extension.indexOf("mml")!=-1) {
				return R.drawable.math_big;
			}
			if(_extension.indexOf("odf")!=-1 || _extension.indexOf("ott")!=-1 || _extension.indexOf("odt")!=-1 || _extension.indexOf("sxw")!=-1) {
				return R.drawable.writer_big;
			}
			if(_extension.indexOf("odb")!=-1) {
				return R.drawable.base_big;
			}
			return R.drawable.unknown_big;
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [getDrawableLargeImage] : "+e);
			return R.drawable.unknown_big;
		}
	}

	/*
	This method is used to return an encoded file name
	 */
	public String getEncodedFileName(String _fileName) {
		try {
			// URLEncoder applies form encoding, so "my file.pdf" becomes "my+file.pdf". On failure
			// the name is returned unchanged.
			_fileName = URLEncoder.encode(_fileName,"utf-8");
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [getEncodedFileName] :: "+e);
		}
		return _fileName;
	}

	/*
		This method checks whether size of a file to upload is within allowed file size limit or not as per user
		Only user type 7 is allowed to upload files more than 256 MB, up to 1 GB
	 */
	public boolean isUserHasFileSizeLimitToUploadFile(String _fileSize, Context con) {
		WSLog.writeInfoLog(TAG, "In [SBHelper] :: [isUserHasFileSizeLimitToUploadFile] :: fileSize : "+_fileSize);

		try {
			// A missing preference throws here and, like an unparsable size, makes the method
			// return true.
			if(WSSharePreferences.getInstance().getParam("sbusertype").equalsIgnoreCase("7")) {
				// User type "7" may upload up to 1073741824 bytes (1024 cubed); all other types
				// are limited to 256000000 bytes.
				if(Long.parseLong(_fileSize) <= 1073741824)
					return true;
			}
			else if(Long.parseLong(_fileSize) <= 256000000) {
				return true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception chkFileSizeLimitForFileUpload ----- "+e);
			// Any exception permits the upload.
			return true;
		}
		return false;
	}

	public void displayAlertMsg(Context context, String title, String msg, String buttonName) {
		try
		{
			// The dialog can only be closed with its single button, which just dismisses it.
			// Exceptions from building or showing it are logged.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setTitle(title)
			.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton(buttonName,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialoginterface, int i){
					dialoginterface.dismiss();
				}
			});
			AlertDialog alertdialog = alertbox.create();
			alertdialog.show();
		}catch(Exception ee){
			WSLog.writeErrLog(TAG, "Exception displayAlertMsg "+ee);
		}
	}

	/*
	This method is used to fetch the file extension from the file name
	 */
	public String getFileExtension(String _fileName) {
		try {
			String _extension = null;
			// Drops a query string first, so "report.pdf?v=2" yields ".pdf".
			if(_fileName.indexOf("?") > -1)
				_fileName = _fileName.substring(0,_fileName.indexOf("?"));
			// A name without a dot gives an empty string, and a null name gives null through the
			// catch.
			if(_fileName.lastIndexOf(".") == -1)
				return "";
			// The result keeps its leading dot and starts at the last dot, e.g. "a.b.pdf" gives
			// ".pdf".
			_extension = _fileName.substring(_fileName.lastIndexOf("."));
			// Trimming at '%' and '/' cuts off encoded characters or path parts after the dot,
			// e.g. "host.com/file" gives ".com".
			if(_extension.indexOf("%") > -1) {
				_extension = _extension.substring(0,_extension.indexOf("%"));
			}
			if(_extension.indexOf("/") > -1) {
				_extension = _extension.substring(0,_extension.indexOf("/"));
			}
			return _extension;
		} catch (Exception e) {
			WSLog.writeInfoLog(TAG, "Exception in getFileExtension --------- "+e);
		}
		return null;
	}

    public String getStreamFileExtension(String filePath) {
        try {
            // Unlike getFileExtension, FilenameUtils returns the extension without the dot, e.g.
            // "clip.mp4" gives "mp4".
            return FilenameUtils.getExtension(filePath);
        }catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[getStreamFileExtension] Exception : "+e);
        }
        return null;
    }

	public void displayToastMsg(Context ctx, String msg) {
        try {
            // Shown with LENGTH_LONG. Failures are logged and not rethrown.
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception displayToastMsg "+e);
        }
    }

    public String generateMD5ForPwd(String _password) {
        try{
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes with no argument uses the platform default charset, so non-ASCII passwords
            // hash according to that charset.
            digest.update(_password.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so -1 becomes "ff" and not
                // a negative hex value.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single digits, so 0x0A becomes "0a" and the 16-byte digest always gives 32
                // hex characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[generateMD5ForPwd] Exception : "+e);
        }
        // Returned when hashing fails, including for a null password.
        return "";
    }
}
