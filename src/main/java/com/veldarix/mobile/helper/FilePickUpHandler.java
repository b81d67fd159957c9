/*
 * Turns a picked content Uri into a local file inside the app-specific "Smartbox//Uploading Files"
 * folder, then passes a JSON description of that file on through notifications. sendFile
 * (optionally behind a confirmation dialog) and sendMMSFile both first ask StreamsFileUtils for a
 * filesystem path. With a path, copyToTempFolderAndUpload copies the content under that path's
 * file name. Without one, exportDataToExternalStorage streams the content under its display name;
 * for MMS it also runs the result through CompressMMS. The title, comment and group id stored by
 * settingTitleComment stay on the instance and are read by uploadFileToServer, so they must be set
 * on the same instance before a send.
 */
package com.veldarix.mobile.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AlertDialog;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.fragment.smartbox.SBFragment;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.StreamsFileUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

public class FilePickUpHandler {
    /**
     * Shared instance handed out by getInstance; it is built with the no-argument constructor, so
     * its fragment field stays null.
     */
    private static FilePickUpHandler filePickUpHandler = null;
    String TAG = FilePickUpHandler.class.getCanonicalName();
    /**
     * Written only by settingTitleComment and read in uploadFileToServer: a non-null title
     * replaces the file's base name, the comment becomes the caption and the group id is the
     * notification argument.
     */
    String strTitle, strComment, strGrpId;
    SBFragment context;

    public FilePickUpHandler(){}

    public FilePickUpHandler(SBFragment context){
        this.context = context;
    }

    /**
     * Creates the shared instance on first call and returns the same object afterwards, so values
     * from settingTitleComment persist across sends made through it.
     */
    public static FilePickUpHandler getInstance() {
        if (filePickUpHandler == null) {
            filePickUpHandler = new FilePickUpHandler();
        }
        return filePickUpHandler;
    }

    /**
     * Values stay until the next call, so a later send without a new call reuses the previous
     * title, comment and group id.
     */
    public void settingTitleComment(String title, String comment, String grpId){
        WSLog.writeInfoLog(TAG, "In [settingTitleComment] :: title : " + title + ":: comment : " + comment + ":: strGrpId : " + grpId);
        strTitle = title;
        strComment = comment;
        strGrpId = grpId;
    }

    /**
     * MMS variant with no confirmation dialog and isSmartBox always false; only the
     * unresolved-path branch passes isMMS=true and so reaches compression.
     */
    public void sendMMSFile(Uri uri, Context context) {
        try {
            boolean bIsUriFound = true;
            // A null path means the content can only be read through the content resolver, so the
            // display name is fetched instead.
            String strFilepath = new StreamsFileUtils(context).getPath(uri);
            String strFilename = "";
            if(strFilepath == null) {
                strFilename = getContentName(context.getContentResolver(), uri);
                bIsUriFound = false;
                WSLog.writeInfoLog(TAG, "In [sendMMSFile] Uri not found :: strFilename : " + strFilename);
            }
            if(!bIsUriFound) {
                WSLog.writeInfoLog(TAG, "sendMMSFile -------------");
                Handler handler = new Handler();
                String finalStrFilename = strFilename;
                // exportDataToExternalStorage starts its own AsyncTask, so the post only schedules
                // that call and the copy itself runs off the posting thread.
                handler.post(() -> {
                    exportDataToExternalStorage(context, finalStrFilename, uri, false, true);
                });
            }else {
                String finalStrFilepath = strFilepath;
                // The resolved-path branch copies on a background thread without compression and
                // uploads via copyToTempFolderAndUpload.
                AsyncTask.execute(() -> {
                    File targetPath = new File(finalStrFilepath);
                    copyToTempFolderAndUpload(context, targetPath, false, uri);
                });
            }
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendFile :: " + e );
        }
    }

    /**
     * When isSmartBox is true the user must confirm in a dialog first; otherwise the file is
     * processed immediately.
     */
    public void sendFile(Uri uri, Context context, boolean isSmartBox) {
        try {
            boolean bIsUriFound = true;
            String strFilepath = new StreamsFileUtils(context).getPath(uri);
            String strFilename = "";
            if(strFilepath == null) {
                strFilename = getContentName(context.getContentResolver(), uri);
                bIsUriFound = false;
                WSLog.writeInfoLog(TAG, "In [sendFile] Uri not found :: strFilename : " + strFilename);
            }
            if(isSmartBox)
                showAlertDialog(context, strFilename, strFilepath, bIsUriFound, uri, isSmartBox);
            else
                processToSendingFile(context, strFilename, strFilepath, uri, bIsUriFound, isSmartBox);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendFile :: " + e );
        }
    }

    /**
     * Uses the DISPLAY_NAME column of the query's first row, falling back to the last segment of
     * the Uri path, e.g. path "/document/raw/report.pdf" gives "report.pdf". Any exception leaves
     * null, which exportDataToExternalStorage replaces with a generated name.
     */
    public String getContentName(ContentResolver resolver, Uri uri){
        Cursor cursor = null;
        String result = null;
        try {
            WSLog.writeInfoLog("FilePickUpHandler", "In [getContentName] :: uri " + uri.getPath());
            cursor = resolver.query(uri, null, null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    result = cursor.getString(idx);
                }
            }
            if(result == null){
                String  file_path = uri.getPath();
                int cut = file_path.lastIndexOf("/");
                result = file_path.substring(cut + 1);
            }
        } catch (Exception e) {
            WSLog.writeErrLog("FilePickUpHandler", "[getContentName] Exception :: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public void showAlertDialog(Context context, String strFilename, String strFilepath, boolean bIsUriFound, Uri fileUri, boolean isSmartBox){
        try {
            WSLog.writeInfoLog(TAG, "In [showAlertDialog] :: isSmartBox : " + isSmartBox);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Confirm");
            String strMessage = "Are you sure you want to upload this file:  '";
            if(!bIsUriFound)
                strMessage = strMessage + strFilename + "'?";
            else{
                // With a resolved path the dialog shows only the part after the last '/', e.g.
                // "/storage/emulated/0/Download/a.jpg" shows "a.jpg".
                strMessage = strMessage + strFilepath.substring(strFilepath.lastIndexOf("/") + 1) + "'?";
            }

            // Read the message from above and set it in the Dialog Box
            builder.setMessage(strMessage);
            // The copy is only scheduled here; dismissing the dialog and showing the loader happen
            // on the dialog's thread right after.
            builder.setPositiveButton("YES", (dialog, which) -> {
                if(!bIsUriFound) {
                    AsyncTask.execute(() -> {
                        exportDataToExternalStorage(context, strFilename, fileUri, isSmartBox, false);
                    });
                }else {
                    AsyncTask.execute(() -> {
                        File targetPath = new File(strFilepath);
                        copyToTempFolderAndUpload(context, targetPath, isSmartBox, fileUri);
                    });
                }
                dialog.dismiss();
                LoadingIndicator.getLoader().showProgress(context, "Please wait... ", TAG);
            });
            builder.setNegativeButton("NO", (dialog, which) -> {
                dialog.dismiss();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }catch (Exception e){
            WSLog.writeInfoLog(TAG, "[showAlertDialog] Exception :: " + e);
        }
    }

    /**
     * The unresolved branch is posted through a Handler, but the resolved branch runs
     * copyToTempFolderAndUpload synchronously on the calling thread.
     */
    private void processToSendingFile(Context context, String strFilename, String strFilepath, Uri fileUri, boolean bIsUriFound, boolean isSmartBox){
        try {
            WSLog.writeInfoLog(TAG, "In [processToSendingFile] :: context : " + context + "bIsUriFound " + bIsUriFound);
            if(!bIsUriFound) {
                Handler handler = new Handler();
                handler.post(() -> {
                    exportDataToExternalStorage(context, strFilename, fileUri, isSmartBox, false);
                });
            }else {
                File targetPath = new File(strFilepath);
                copyToTempFolderAndUpload(context, targetPath, isSmartBox, fileUri);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[sendFile] Exception :: " + e);
        }
    }

    /**
     * All work runs inside one AsyncTask. It creates the folder if needed and builds a name, then
     * copies the Uri's bytes while counting them. It either hands the copy to MMS compression or
     * uploads it only when the written length matches the count. Early returns for a rejected name
     * or a null input stream end the task without any upload.
     */
    public void exportDataToExternalStorage(Context context, String strFilename, Uri fileUri, boolean isSmartBox, boolean isMMS) {
        try {
            AsyncTask.execute(() -> {
                String strFileName = strFilename;
                File sdCard = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox//Uploading Files");
                if (!sdCard.exists()) {
                    sdCard.mkdirs();
                }
                String strDirectory = sdCard.getAbsolutePath();
                InputStream inputStream = null;
                OutputStream outputStream = null;
                int size = 0;
                byte[] buffer = new byte[1024];
                int length;
                File targetPath = null;
                try {
                    String sMimeType = context.getContentResolver().getType(fileUri);
                    WSLog.writeInfoLog(TAG, "In [exportDataToExternalStorage] :: path :"+ strDirectory +" fileName :" + strFileName + "  :: mimeType :"+ sMimeType);
                    // A null name (getContentName failed) becomes a unique id plus an extension
                    // guessed from the Uri string and MIME type.
                    if(strFileName == null) {
                        String strExtension = getExtension(fileUri + "", sMimeType);
                        strFileName = WSUtil.getUniqueid() + strExtension;
                    }
                    // Keeps only the last path segment, so a name such as "a/b/c.jpg" becomes
                    // "c.jpg".
                    strFileName = new File(strFileName).getName();
                    File candidatePath = new File( strDirectory, strFileName);
                    // The canonical path must lie strictly inside the folder; a name like ".."
                    // resolves to the folder's parent and is rejected.
                    if (!candidatePath.getCanonicalPath().startsWith(sdCard.getCanonicalPath() + File.separator)) {
                        WSLog.writeErrLog(TAG, "In [exportDataToExternalStorage] :: invalid file name :" + strFileName);
                        return;
                    }
                    targetPath = candidatePath;
                    WSLog.writeInfoLog(TAG, "In [exportDataToExternalStorage] :: targetPath :"+ targetPath +" :: fileName :" + strFileName);
                    // The output file is created before the input is opened, so a null input
                    // stream leaves an empty file behind and returns without uploading.
                    outputStream = new FileOutputStream(targetPath);
                    inputStream = context.getContentResolver().openInputStream(fileUri);

                    if (inputStream == null) {
                        return;
                    }
                    while ((length=inputStream.read(buffer)) > 0) {
                        size += length;
                        outputStream.write(buffer,0,length);
                    }
                    outputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Error while copying the actual file into our location :: " + e);
                } finally {
                    closeQuietly(outputStream);
                    closeQuietly(inputStream);
                }
                if(isMMS) {
                    processMMSFromExternalStorage(context, targetPath, strDirectory, isSmartBox);
                }else {
                    // Uploads only if the file on disk has exactly the number of bytes read, e.g.
                    // 5000 read and 5000 on disk; a mismatch silently skips the upload.
                    if (targetPath.length() == size) {
                        uploadFileToServer(targetPath, isSmartBox);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in exportDataToExternalStorage :: " + e );
        }
    }

    /**
     * Replaces the exported file with the file returned by CompressMMS, keeping the exported base
     * name but taking the returned file's extension. If nothing is returned, the original exported
     * file is uploaded unchanged. In both cases the progress indicator is hidden just before
     * uploading.
     */
    private void processMMSFromExternalStorage(Context context, File targetPath, String strDirectory, Boolean isSmartBox) {
        try {
            int size;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            byte[] buffer = new byte[1024];
            CompressMMS compressMMS = new CompressMMS();
            File inputFile = compressMMS.getCompressedFile(context, targetPath);
            WSLog.writeInfoLog(TAG, "inputFile1 ===========> " + inputFile);
            if(inputFile != null){
                String strFilename = inputFile.getName();
                // Text after the last '.', e.g. "tmp42.mp4" gives "mp4"; with no dot, lastIndexOf
                // gives -1 and the whole name is taken.
                String strExtension = strFilename.substring(strFilename.lastIndexOf('.') + 1);
                strFilename = targetPath.getName();
                int dot = strFilename.lastIndexOf('.');
                if (dot >= 0)
                    strFilename = strFilename.substring(0, dot);
                // delete the uncompressed copy before writing the compressed one
                if(targetPath.exists()){
                    targetPath.delete();
                }
                // Exported "clip.mov" with compressed "tmp42.mp4" becomes "clip.mp4" in the same
                // folder; if the extensions match, this is the path just deleted.
                targetPath = new File(strDirectory, strFilename + "." + strExtension);
                try {
                    inputStream = new FileInputStream(inputFile);
                    outputStream = new FileOutputStream(targetPath);
                    WSLog.writeInfoLog(TAG, "targetPath ============> " + targetPath.getAbsolutePath());
                    while ((size=inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer,0,size);
                    }
                    outputStream.close();
                    inputStream.close();
                } finally {
                    closeQuietly(outputStream);
                    closeQuietly(inputStream);
                }
                // The returned file is removed once its bytes have been copied, leaving only the
                // renamed copy in the upload folder.
                inputFile.delete();
            }
            LoadingIndicator.getLoader().hideProgress();
            uploadFileToServer(targetPath, isSmartBox);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processMMSFromExternalStorage] Exception :: " + e);
        }
    }

    public String getExtension(String fileUri, String sMimeType) {
        String strExtension = "";
        try {
            if(fileUri.contains("."))
                strExtension = fileUri.substring(fileUri.lastIndexOf("."));
            WSLog.writeInfoLog(TAG, "extesnion ::  " + strExtension);
            if(strExtension.isEmpty() || strExtension.contains("/")){
                // Matches use contains, so a type string that includes one of these values also
                // matches.
                if(sMimeType.contains("video/mp4"))
                    strExtension = ".mp4";
                else if(sMimeType.contains("video/3gpp"))
                    strExtension = ".3GP";
                else if(sMimeType.contains("audio/x-wav"))
                    strExtension = ".wav";
                else if(sMimeType.contains("video/x-matroska"))
                    strExtension = ".mkv";
                else if(sMimeType.contains("video/x-flv"))
                    strExtension = ".flv";
                else if(sMimeType.contains("video/mpeg"))
                    strExtension = ".MPG";
                else if(sMimeType.contains("text/plain"))
                    strExtension = ".txt";
                else if(sMimeType.contains("audio/mpeg"))
                    strExtension = ".mp3";
                else if(sMimeType.contains("image/jpeg"))
                    strExtension = ".jpg";
                else if(sMimeType.contains("image/png"))
                    strExtension = ".png";
                else if(sMimeType.contains("application/vnd.oasis.opendocument.text"))
                    strExtension = ".odt";
                else if(sMimeType.contains("application/vnd.ms-excel"))
                    strExtension = ".xls";
                else if(sMimeType.contains("application/pdf"))
                    strExtension = ".pdf";
                else if(sMimeType.contains("application/msword"))
                    strExtension = ".doc";
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getExtension] Exception :: " +e);
        }
        return strExtension;
    }

    /**
     * Builds the destination from the source's file name inside the upload folder. When the source
     * already is that path (case-insensitive string comparison), it uploads directly without
     * copying. Otherwise it removes any same-named file, copies the Uri content there, and uploads
     * only if the copy reports success.
     */
    public void copyToTempFolderAndUpload(Context context, File targetPath, boolean isSmartBox, Uri uri) {
        try {
            WSLog.writeInfoLog(TAG, "Start Uploading the file ------ targetPath :: " + targetPath.getAbsolutePath() + " :: filename :: " + targetPath.getName());
            String strFileName = targetPath.getName();
            File sdCard = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox//Uploading Files");
            if (!sdCard.exists()) {
                sdCard.mkdirs();
            }
            String strDirectory = sdCard.getAbsolutePath();
            File file = new File( strDirectory, strFileName);
            boolean condition = targetPath.toString().equalsIgnoreCase(file.toString());
            WSLog.writeInfoLog(TAG,"Condition check :: " + condition);
            //delete to avoid adding duplicate file name and size while copying
            if(file.exists() && !condition){
                file.delete();
            }
            // Otherwise the data is read from the content URI, not from targetPath, so the source
            // path only decides the file name.
            if(condition || copyFileFromIntent(context, uri, file))
                uploadFileToServer(file, isSmartBox);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[copyToTempFolderAndUpload] Exception :: " + e);
        }
    }

    /**
     * Returns true only after every byte has been written and both streams closed; an IOException
     * returns false, and the partially written target file is left in place.
     */
    public boolean copyFileFromIntent(Context context, Uri originUri, File targetFile) {
        InputStream is = null;
        OutputStream outStream = null;
        try {
            is = context.getContentResolver().openInputStream(originUri);
            outStream = new FileOutputStream(targetFile);
            // Copy the bytes from the input stream into the target file
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                outStream.write(buf, 0, len);
            }

            outStream.flush();
            outStream.close();
            is.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(outStream);
            closeQuietly(is);
        }
    }

    /**
     * Copies a file into another location.
     * @param fSrc    source file
     * @param fDest   destination file
     * @return true if the paths are equal or the written file has the copied size
     */
    public boolean copyToTempFolder(File fSrc, File fDest) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The comparison ignores case, so paths differing only in letter case count as equal
            // and nothing is copied.
            if(fSrc.toString().equalsIgnoreCase(fDest.toString()))
                return true;
            int size = 0;
            inputStream = new FileInputStream(fSrc);
            outputStream = new FileOutputStream(fDest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length=inputStream.read(buffer)) > 0) {
                size += length;
                outputStream.write(buffer,0,length);
            }
            outputStream.close();
            inputStream.close();
            // A copy whose on-disk length differs from the bytes read falls through and returns
            // false.
            if(fDest.length()==size) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [copyToTempFolder] :: " + e);
        } finally {
            closeQuietly(outputStream);
            closeQuietly(inputStream);
        }
        return false;
    }

    /**
     * Builds the media description of the file and passes it on through notifications.
     */
    public void uploadFileToServer(File filePath, boolean isSmartBox){
        try {
            String strFilePath = filePath.getAbsolutePath();
            String strFileName = filePath.getName();
            if(this.strTitle != null)
                strFileName = this.strTitle + "." + FilenameUtils.getExtension(strFileName);
            String mimeType =  getMimeType(filePath);
            // guessContentTypeFromName gives null for unknown extensions; an empty string then
            // falls through to "file".
            if(mimeType == null)  mimeType = "";

            String mediaType = "video";
            WSLog.writeInfoLog(TAG, "In [uploadFileToServer] :: mimeType : " + mimeType);
            // indexOf == 0 means the MIME type starts with that word, e.g. "image/png" gives
            // "photo".
            if(mimeType.indexOf("image") == 0){
                mediaType = "photo";
                WSLog.writeInfoLog(TAG, "mediaType :: Image :::");
            }
            else if(mimeType.indexOf("video") == 0){
                mediaType = "video";
                WSLog.writeInfoLog(TAG, "mediaType :: Video :::");
            }
            else{
                mediaType = "file";
                WSLog.writeInfoLog(TAG, "mediaType :: File :::");
            }

            JSONObject obj = new JSONObject();
            obj.put("mediatype", mediaType);
            obj.put("completed", false);
            obj.put("upload", true);
            obj.put("url", strFilePath);
            obj.put("filesize", filePath.length());
            obj.put("filename", strFileName);
            obj.put("extension", FilenameUtils.getExtension(strFileName));
            obj.put("title",strFileName);
            obj.put("caption",strComment);
            obj.put("isSmartBox", isSmartBox);

            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(obj.toString());
            if(isSmartBox)
                WSNotification.getInstance().sendNotification("notification_title_comment_screen_pick_file_smartbox", strGrpId, arrayList);
            else
                WSNotification.getInstance().sendNotification("notification_title_comment_screen_pick_file", strGrpId, arrayList);

            WSNotification.getInstance().sendNotification("ws_notification_on_mms_selection_update", "MMS", arrayList);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [uploadFileToServer :: " + e );
        }
    }

    /**
     * The type comes from the file name's extension only, not from the file content; an exception
     * leaves the empty string.
     */
    public String getMimeType(File targetPath) {
        String type = "";
        try {
            WSLog.writeInfoLog(TAG, "In [getMimeType] :: targetPath : " + targetPath);
            type = URLConnection.guessContentTypeFromName(targetPath.toString());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getMimeType] Exception :: " + e);
        }
        return type;
    }

    /**
     * The try blocks above already close their streams before the finally blocks call this a
     * second time. A null argument is ignored, and an IOException is logged so a finally block
     * never throws.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            WSLog.writeErrLog(TAG, "[closeQuietly] Exception :: " + e);
        }
    }
}
