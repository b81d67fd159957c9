/*
 * Collects picture, video or other file paths from a gallery picker or a camera capture, shows
 * them as removable thumbnails with a caption field, and on send returns one JSON description per
 * item to the calling screen. onCreate reads the caller's flags and opens the picker at once.
 * onActivityResult then merges what the picker or camera returns into attachmentPaths, the one
 * list shared by the grid adapter, the counter and the send step. Whenever that list is empty
 * after a pick, a denied permission, a camera failure or a removal, the screen finishes with
 * RESULT_CANCELED. On send, photos that are not for an MMS and not GIFs are compressed first, then
 * every file is copied into an upload folder, and that copy becomes the item's url.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.FilePickUpHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.photopicker.PhotoPickerActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.ImageCompressUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Picks the pictures or videos to attach, from the gallery or taken with the camera, shows them
 * with a caption field and returns them to the caller. The caller's extras are IS_GALLERY
 * (gallery, else camera), IS_VIDEO (camera video, else photo), IS_MMS (one item only), NAME (the
 * title, such as "Send to Bob" or "Upload") and isSmartBox. The result, under "LIST", holds one
 * JSON string per item in the form the uploaders read: mediatype, completed, upload, url,
 * filesize, filename, extension, title, caption and isSmartBox.
 */
public class FileAttachmentActivity extends AppCompatActivity {
    /**
     * Log tag for the WSLog calls in this class, except in the broadcast receiver, which declares
     * its own TAG that hides this one.
     */
    String TAG = FileAttachmentActivity.class.getCanonicalName();

    /**
     * Request codes that onActivityResult switches on to tell a gallery result from a camera
     * result, so the two must differ.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Most items one message or upload may carry; an MMS takes one.
     */
    private static final int ATTACHMENT_LIMIT = 10;

    /**
     * These defaults match the intent extras' defaults in onCreate, so a caller that passes no
     * flags gets gallery, photo, non-MMS and non-SmartBox.
     */
    private boolean bIsGallery = true;
    private boolean bIsVideo = false;
    private boolean bIsMMS = false;
    private boolean bIsSmartBox = false;
    /**
     * Path the camera writes to; kept across a re-creation of the screen while the camera runs.
     */
    private String strCapturePath = null;
    /**
     * Absolute file paths of the picked items, in display and send order. The list stays within
     * getAttachmentLimit() because startPicking refuses to open a picker at the limit and gallery
     * results are trimmed to it. onSaveInstanceState saves it across re-creation.
     */
    private ArrayList<String> attachmentPaths = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter = null;
    private EditText et_caption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate and setContentView so that the inflated views
            // take it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_file_attachment);
            UtilStreamHandler.getInstance().setWindowInserts(getWindow());
            UtilStreamHandler.getInstance().registerBackInvokedDispatcher(FileAttachmentActivity.this);

            // These are read before the first startPicking call, because the limit, the choice
            // between gallery and camera, and the capture file type all depend on them.
            bIsGallery = getIntent().getBooleanExtra("IS_GALLERY", true);
            bIsVideo = getIntent().getBooleanExtra("IS_VIDEO", false);
            bIsMMS = getIntent().getBooleanExtra("IS_MMS", false);
            bIsSmartBox = getIntent().getBooleanExtra("isSmartBox", false);

            Toolbar toolbar = findViewById(R.id.toolbar_id);
            String strName = getIntent().getStringExtra("NAME");
            // A missing NAME extra gives an empty title instead of null.
            toolbar.setTitle(strName != null ? strName : "");
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is handled as
            // back.
            actionBar.setDisplayHomeAsUpEnabled(true);

            RecyclerView rv_attachments = (RecyclerView) findViewById(R.id.rv_attachments);
            // Three thumbnails per row.
            rv_attachments.setLayoutManager(new GridLayoutManager(this, 3));
            attachmentAdapter = new AttachmentAdapter();
            rv_attachments.setAdapter(attachmentAdapter);

            et_caption = (EditText) findViewById(R.id.et_attachment_caption);

            findViewById(R.id.iv_attachment_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAttachments();
                }
            });
            findViewById(R.id.iv_attachment_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPicking();
                }
            });

            // After a re-creation, for example while the camera app was in front, the saved list
            // and capture path are restored and the picker is not reopened, so onActivityResult
            // can still find the file the camera wrote.
            if (savedInstanceState != null) {
                strCapturePath = savedInstanceState.getString("capture_path");
                ArrayList<String> savedPaths = savedInstanceState.getStringArrayList("attachments");
                if (savedPaths != null) {
                    attachmentPaths.addAll(savedPaths);
                }
                updateUI();
            } else {
                // The picker opens straight away; this screen only shows once something is
                // picked.
                startPicking();
            }
            // Runs on every creation and is undone in onDestroy; registerNotifications unregisters
            // first so the same receiver isn't registered twice.
            registerNotifications();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate]  : " + e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("capture_path", strCapturePath);
        outState.putStringArrayList("attachments", attachmentPaths);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the receiver from acting on a destroyed screen.
        unRegisterNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int getAttachmentLimit() {
        // With IS_MMS true the limit is 1, so after one pick the add button hides and startPicking
        // only shows its toast; otherwise the limit is 10.
        return bIsMMS ? 1 : ATTACHMENT_LIMIT;
    }

    /**
     * Opens the gallery picker, or the camera after the camera permission is granted. Nothing
     * opens once the limit is reached.
     */
    private void startPicking() {
        try {
            // The check comes first, so neither the picker nor the camera permission request runs
            // when the list is full; with 10 items the toast reads "You can attach up to 10
            // items".
            if (attachmentPaths.size() >= getAttachmentLimit()) {
                DialogUtils.getDialogInstance().showToast(this, "You can attach up to " + getAttachmentLimit() + " items");
                return;
            }
            if (bIsGallery) {
                Intent intent = new Intent(this, PhotoPickerActivity.class);
                // The limit and the current paths go to the picker. Its returned list replaces
                // attachmentPaths in onActivityResult, so items passed here are kept only if they
                // come back.
                intent.putExtra("ATTACHMENT_LIMIT", getAttachmentLimit());
                intent.putStringArrayListExtra("selected_images", new ArrayList<>(attachmentPaths));
                startActivityForResult(intent, REQUEST_GALLERY);
            } else {
                // The camera opens only from the granted callback. A denial shows the permission
                // dialog and closes this screen if nothing has been picked yet.
                PermissionManager.getPermissionInstance().handlePermissions(this, new String[]{Manifest.permission.CAMERA},
                        new PermissionManager.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                openCamera();
                            }

                            @Override
                            public void onPermissionsDenied(Map<String, Boolean> permissions) {
                                String[] deniedPermissions = permissions.keySet().toArray(new String[0]);
                                DialogUtils.getDialogInstance().showPermissionDialog(FileAttachmentActivity.this, deniedPermissions);
                                closeIfNothingPicked();
                            }
                        });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startPicking] Exception : " + e);
        }
    }

    /**
     * The camera writes into the app's Media folder through the app's FileProvider.
     */
    private void openCamera() {
        try {
            // The folder is created on demand. The file name is IMG_ or VID_, then the current
            // millisecond count, then .jpg or .mp4, so successive captures get different names.
            File folder = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String strFileName = (bIsVideo ? "VID_" : "IMG_") + System.currentTimeMillis() + (bIsVideo ? ".mp4" : ".jpg");
            File captureFile = new File(folder, strFileName);
            // Stored before launching because the camera result carries no path. onActivityResult
            // reads it back, and onSaveInstanceState keeps it if the screen is recreated in the
            // meantime.
            strCapturePath = captureFile.getAbsolutePath();

            // The authority is the package name plus ".provider" and must match the app's declared
            // FileProvider. A file outside its configured paths makes getUriForFile throw, and the
            // catch then closes the screen if nothing is picked.
            Uri captureUri = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider", captureFile);
            Intent intent = new Intent(bIsVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            // The grant flags let the camera app write to and read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Without a handling app, startActivityForResult would throw
            // ActivityNotFoundException, so the user is told instead and the screen closes if the
            // list is empty.
            if (intent.resolveActivity(getPackageManager()) == null) {
                DialogUtils.getDialogInstance().showToast(this, "No camera app found");
                closeIfNothingPicked();
                return;
            }
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[openCamera] Exception : " + e);
            closeIfNothingPicked();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            WSLog.writeInfoLog(TAG, "[onActivityResult] requestCode : " + requestCode + " resultCode : " + resultCode);
            switch (requestCode) {
                case REQUEST_GALLERY:
                    // A cancelled gallery result, or one without data, leaves the current list
                    // untouched.
                    if (resultCode == RESULT_OK && data != null) {
                        // The picker hands back the whole selection, including the items this
                        // screen passed in.
                        ArrayList<String> selected = data.getStringArrayListExtra("selected_images");
                        if (selected != null) {
                            // Clearing before refilling lets a deselection in the picker remove
                            // items. The loop drops null and repeated paths and stops adding at
                            // the limit, so an MMS with returned paths [a, a, b] keeps only [a].
                            attachmentPaths.clear();
                            for (String path : selected) {
                                if (path != null && !attachmentPaths.contains(path) && attachmentPaths.size() < getAttachmentLimit()) {
                                    attachmentPaths.add(path);
                                }
                            }
                        }
                    }
                    break;
                case REQUEST_CAMERA:
                    // Even with RESULT_OK, a missing or zero-length file means nothing usable was
                    // written, so it isn't added.
                    if (resultCode == RESULT_OK && strCapturePath != null) {
                        File captured = new File(strCapturePath);
                        if (captured.exists() && captured.length() > 0) {
                            attachmentPaths.add(strCapturePath);
                        }
                    }
                    // Cleared after every camera result so a later re-creation doesn't restore a
                    // stale path.
                    strCapturePath = null;
                    break;
            }
            // Runs for both request codes; an empty list after either picker finishes the screen
            // with RESULT_CANCELED.
            updateUI();
            closeIfNothingPicked();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // When PermissionManager reports the result as not its own by returning false, the
            // result goes to the superclass instead.
            if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }
    }

    /**
     * A picker left without a pick closes this screen too, with no result.
     */
    private void closeIfNothingPicked() {
        // Called after each pick, permission denial, camera failure and removal; while items
        // remain, the screen stays open.
        if (attachmentPaths.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void updateUI() {
        try {
            if (attachmentAdapter != null) {
                attachmentAdapter.notifyDataSetChanged();
            }
            TextView tv_count = (TextView) findViewById(R.id.tv_attachment_count);
            // Shows size against limit, for example "3 of 10".
            tv_count.setText(attachmentPaths.size() + " of " + getAttachmentLimit());
            // More can be added until the limit; SmartBox uploads take no caption.
            findViewById(R.id.iv_attachment_add).setVisibility(attachmentPaths.size() < getAttachmentLimit() ? View.VISIBLE : View.GONE);
            et_caption.setVisibility(bIsSmartBox ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateUI] Exception : " + e);
        }
    }

    /**
     * Builds the description of each item and returns them to the caller. The caption goes with
     * the first item, which is the one a chat row shows it from.
     */
    private void sendAttachments() {
        try {
            // With an empty list the send button does nothing; closeIfNothingPicked normally
            // finishes the screen before this can happen.
            if (attachmentPaths.isEmpty()) {
                return;
            }
            String strCaption = et_caption != null ? et_caption.getText().toString().trim() : "";
            ArrayList<String> resultList = new ArrayList<>();
            for (int i = 0; i < attachmentPaths.size(); i++) {
                // Index 0 gets the trimmed caption and the others get an empty string, so " hi "
                // on three items gives "hi", "", "".
                JSONObject obj = getAttachmentDetails(attachmentPaths.get(i), i == 0 ? strCaption : "");
                // Items whose file is gone or whose copy fails are left out, so the result can
                // hold fewer entries than the grid showed. Only when every item fails does the
                // toast show, and the screen then stays open.
                if (obj != null) {
                    resultList.add(obj.toString());
                }
            }
            if (resultList.isEmpty()) {
                DialogUtils.getDialogInstance().showToast(this, "The selected file can't be attached");
                return;
            }
            WSLog.writeInfoLog(TAG, "[sendAttachments] LIST : " + resultList);
            Intent resultIntent = new Intent();
            // The caller reads the JSON strings under the key "LIST".
            resultIntent.putStringArrayListExtra("LIST", resultList);
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAttachments] Exception : " + e);
        }
    }

    /**
     * Photos, except for an MMS (which is compressed on its own path), are compressed before they
     * are sent; if that fails the original is sent. Returns null for a missing file.
     */
    private JSONObject getAttachmentDetails(String strPath, String strCaption) {
        try {
            File file = new File(strPath);
            if (!file.exists()) {
                WSLog.writeErrLog(TAG, "[getAttachmentDetails] File not found : " + strPath);
                return null;
            }
            String strFileName = file.getName();
            // The extension has no dot and is empty when the name has none. The MIME type is
            // guessed from the file name only, not from the content.
            String strExtension = FilenameUtils.getExtension(strFileName);
            String mimeType = URLConnection.guessContentTypeFromName(strFileName);
            if (mimeType == null) mimeType = "";

            String mediaType;
            // indexOf == 0 is a prefix test: image/jpeg gives photo, video/mp4 gives video, and an
            // unknown or other type gives file.
            if (mimeType.indexOf("image") == 0) {
                mediaType = "photo";
            } else if (mimeType.indexOf("video") == 0) {
                mediaType = "video";
            } else {
                mediaType = "file";
            }

            String strUploadPath = strPath;
            // GIFs and MMS photos skip compression. The compressed copy is named from the base
            // name, an underscore and a unique id, and keeps the original extension.
            if (mediaType.equals("photo") && !bIsMMS && !strExtension.equalsIgnoreCase("gif")) {
                try {
                    String compressedPath = new ImageCompressUtils().compressImage(strPath,
                            FilenameUtils.removeExtension(strFileName) + "_" + WSUtil.getUniqueid(), strExtension);
                    // The compressed file is used only when a non-empty path to a non-empty file
                    // comes back; a null or empty path, or an exception, keeps the original.
                    if (compressedPath != null && !compressedPath.isEmpty() && new File(compressedPath).length() > 0) {
                        strUploadPath = compressedPath;
                    }
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[getAttachmentDetails] compress Exception : " + ex);
                }
            }
            // The upload task reads the bytes from the copy in the "Uploading Files" folder
            // (AsyncFileUpload), so the file to send is copied there first.
            File uploadFolder = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox//Uploading Files");
            if (!uploadFolder.exists()) {
                uploadFolder.mkdirs();
            }
            // Another attachment of this send may have the same file name, so a free name is
            // taken and no earlier copy is overwritten.
            File uploadFile = new File(uploadFolder, new File(strUploadPath).getName());
            // If photo.jpg is already taken, 1_photo.jpg is tried, then 2_photo.jpg, and so on
            // until a free name is found.
            for (int i = 1; uploadFile.exists(); i++) {
                uploadFile = new File(uploadFolder, i + "_" + new File(strUploadPath).getName());
            }
            // A failed copy drops the item, because its url must point at the copy in the upload
            // folder.
            if (!FilePickUpHandler.getInstance().copyToTempFolder(new File(strUploadPath), uploadFile)) {
                WSLog.writeErrLog(TAG, "[getAttachmentDetails] Copy failed : " + strUploadPath);
                return null;
            }
            // url and filesize come from the copy, while filename, title and extension still come
            // from the original, so for a compressed photo the reported name differs from the
            // uploaded file's name.
            strUploadPath = uploadFile.getAbsolutePath();

            JSONObject obj = new JSONObject();
            obj.put("mediatype", mediaType);
            // Every item starts as not completed and marked for upload.
            obj.put("completed", false);
            obj.put("upload", true);
            obj.put("url", strUploadPath);
            obj.put("filesize", uploadFile.length());
            obj.put("filename", strFileName);
            obj.put("extension", strExtension);
            obj.put("title", strFileName);
            obj.put("caption", strCaption);
            obj.put("isSmartBox", bIsSmartBox);
            return obj;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAttachmentDetails] Exception : " + e);
        }
        return null;
    }

    private void registerNotifications() {
        try {
            unRegisterNotifications();
            // The receiver is registered for the single notification name that its switch handles.
            WSNotification.getInstance().registerNotification(shareMsgBroadcastReceiver,
                    "notification_finish_activity_on_message_delete");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(shareMsgBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * Closes the screen when the conversation's message is deleted by its owner.
     */
    private BroadcastReceiver shareMsgBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "FileAttachmentActivity.shareMsgBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "[processResponse] Method " + method + ", strMessage " + strMessage);

                // Any other METHOD value falls through the switch and is ignored.
                switch (method) {
                    case "notification_finish_activity_on_message_delete": {
                        try {
                            Toast.makeText(FileAttachmentActivity.this, "This message has been deleted by Owner and no longer exist.", Toast.LENGTH_LONG).show();
                            // finish() without setResult leaves the caller's result as
                            // RESULT_CANCELED.
                            finish();
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in WS_NOTIFICATION_FINISH_ACTIVITY_ON_MESSAGE_DELETE : " + e);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };

    /**
     * Thumbnails of the picked items, each with a remove button.
     */
    class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.DataViewHolder> {

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DataViewHolder viewHolder = null;
            try {
                // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_attachment_item, parent, false);
                viewHolder = new DataViewHolder(view);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {
            try {
                // The path is captured for each bind, so the remove click deletes this item by
                // value and not by a position that may since have shifted.
                final String strPath = attachmentPaths.get(position);
                String mimeType = URLConnection.guessContentTypeFromName(strPath);
                boolean isVideo = mimeType != null && mimeType.indexOf("video") == 0;
                holder.tv_name.setText(new File(strPath).getName());
                holder.iv_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                // asBitmap is used for photos and videos alike; the iv_video overlay is what marks
                // a video.
                Glide.with(FileAttachmentActivity.this).asBitmap().load(strPath).centerCrop().into(holder.iv_preview);
                holder.iv_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // remove(Object) takes the first equal path, and the list holds no
                        // repeated paths, so this is the tapped item. updateUI redraws the grid
                        // and shows the add button again, and removing the last item closes the
                        // screen.
                        attachmentPaths.remove(strPath);
                        updateUI();
                        closeIfNothingPicked();
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so every change to attachmentPaths must be followed
            // by updateUI's notifyDataSetChanged.
            return attachmentPaths.size();
        }

        class DataViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_preview;
            ImageView iv_video;
            ImageView iv_remove;
            TextView tv_name;

            public DataViewHolder(View itemView) {
                super(itemView);
                iv_preview = (ImageView) itemView.findViewById(R.id.iv_attachment_preview);
                iv_video = (ImageView) itemView.findViewById(R.id.iv_attachment_video);
                iv_remove = (ImageView) itemView.findViewById(R.id.iv_attachment_remove);
                tv_name = (TextView) itemView.findViewById(R.id.tv_attachment_name);
            }
        }
    }
}
