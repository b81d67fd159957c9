/*
 * Lets the user pick photos and videos from device storage in two steps: a two-column grid of
 * albums, then a three-column grid of one album's items after a tap. Shared state lives in the
 * PhotoPickerHandler singleton. The activity seeds it with the limit and the preselected paths
 * from the intent, and registers itself as its listener. The adapter then calls onItemClick and
 * onUpdateCountOfSelectedItem through that listener, and onImagesLoaded rebuilds the album grid.
 * Media loading starts only once storage permission is confirmed or granted. DONE returns the
 * handler's selected paths under "selected_images" with RESULT_OK.
 */
package com.veldarix.mobile.photopicker;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.customwidgets.CustomToolBar;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This Activity shows list of the media available within the device.
 * The user can select more than one image or video.
 * On click of `done`. It will update in the activity which start for result
 */
public class PhotoPickerActivity extends AppCompatActivity implements PhotoPickerHandler.PhotoPickerListener {
    private static final String TAG = PhotoPickerActivity.class.getName();
    /**
     * True while the album grid is shown and false inside one album; onBackPressed reads it to
     * step back instead of closing, and it is passed to each adapter to choose the cell layout.
     */
    boolean isAlbumView = true;
    CircularProgressIndicator pbLoadPhotosAndVideos;
    RecyclerView photoRecyclerView;
    CustomToolBar toolbar;
    CustomTextView tvSelectedImages, tvManageMedia, tvNoPhotosOrVideosFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        UtilStreamHandler.getInstance().setWindowInserts(getWindow());
        UtilStreamHandler.getInstance().registerBackInvokedDispatcher(this);
        photoRecyclerView = findViewById(R.id.photoRecyclerView);
        tvSelectedImages = findViewById(R.id.tv_selected_images);
        tvManageMedia = findViewById(R.id.tv_manageMedia);
        tvNoPhotosOrVideosFound = findViewById(R.id.tvNoPhotosOrVideosFound);
        pbLoadPhotosAndVideos = findViewById(R.id.pbLoadPhotosAndVideos);
        setUpToolBar();
        // Registered before any fetch starts, so the load and selection callbacks reach this
        // instance.
        PhotoPickerHandler.getInstance().setPhotoPickerListener(this);
        // A missing extra yields a limit of 0.
        int attachmentLimit = getIntent().getIntExtra("ATTACHMENT_LIMIT", 0);
        PhotoPickerHandler.getInstance().setPhotoLimit(attachmentLimit);
        // Null when the caller sent no "selected_images" extra; it is handed to the handler as is.
        ArrayList<String> listOfSelectedImages = getIntent().getStringArrayListExtra("selected_images");
        PhotoPickerHandler.getInstance().setSelectedImages(listOfSelectedImages);
        // Ask for permission only after hitting Ui for media
        askPermissionForPhotos();
        showOrHideManageMediaButton();
        // Draws the initial "n/limit" text and refreshes the menu, so DONE already shows when
        // preselected paths were passed in.
        onUpdateCountOfSelectedItem();
        // The Manage link is only built on API 34+, the same levels on which
        // showOrHideManageMediaButton can make it visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            SpannableStringBuilder sb = getSpannableString();
            tvManageMedia.setText(sb);
            tvManageMedia.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void setUpToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cab, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        List<String> selectedImages = PhotoPickerHandler.getInstance().getSelectedImages();
        // DONE is visible only with at least one selected path; each selection change calls
        // invalidateOptionsMenu, which reruns this check.
        menu.findItem(R.id.photoPickDone).setVisible(!selectedImages.isEmpty());
        if (menu.findItem(R.id.photoPickDone).isVisible()) {
            SpannableString spannableString = new SpannableString("DONE");
            spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.color_action_menu)), 0, spannableString.length(), 0);
            menu.findItem(R.id.photoPickDone).setTitle(spannableString);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.photoPickDone) {
            Intent intent = new Intent();
            // Uses the same key the caller uses to pass preselected paths, so a returned list can
            // be sent back in on the next launch.
            intent.putExtra("selected_images", PhotoPickerHandler.getInstance().getSelectedImages());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow goes through onBackPressed, so it first leaves an open album
            // before closing the picker.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Inside an album, back restores the "Albums" title and the two-column album grid; only
        // from the album grid does the activity close.
        if (!isAlbumView) {
            isAlbumView = true;
            getSupportActionBar().setTitle("Albums");
            updateOrRefreshAlbumAdapter();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the partial-access notice; only the trailing "Manage" text is clickable and opens the
     * permission bottom sheet.
     */
    private SpannableStringBuilder getSpannableString() {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("You've given Streams permission to access only a select number of photos. ");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                widget.invalidate();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    bottomSheetForProvidePermission();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // While the text view is pressed the link draws dark gray; otherwise it uses the
                // paint's link color with an underline.
                if (tvManageMedia.isPressed()) {
                    ds.setColor(Color.DKGRAY);
                } else {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(true);
                }
                tvManageMedia.invalidate();
            }
        };
        String linkText = "Manage";
        spannableString.append(linkText);
        // The span start is counted back from the end: builder length minus the 6 characters of
        // "Manage", so the span covers exactly the appended word.
        int startIndex = spannableString.length() - linkText.length();
        spannableString.setSpan(clickableSpan, startIndex, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void showOrHideManageMediaButton() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34+ the notice shows only when the app lacks full photo access; below 34 it
            // is always hidden.
            if (PermissionManager.getPermissionInstance().isApplicationHavingFullPhotoAccess()) {
                tvManageMedia.setVisibility(View.GONE);
            } else {
                tvManageMedia.setVisibility(View.VISIBLE);
            }
        } else {
            tvManageMedia.setVisibility(View.GONE);
        }
    }

    private void askPermissionForPhotos() {
        try {
            // On API 34+ with the SDK-14 check passing, media is fetched straight away; otherwise
            // the permission set is chosen by API level and requested through PermissionManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && PermissionManager.getPermissionInstance().isPermissionGrantedForSDK14()) {
                pbLoadPhotosAndVideos.setVisibility(View.VISIBLE);
                PhotoPickerHandler.getInstance().fetchImagesFromDeviceStorage(this);
                WSLog.writeInfoLog(TAG, "[askPermissionForPhotos] == ALREADY PERMISSION PROVIDED TO ANDROID 34 SDK DEVICE == ");
            } else {
                String[] settingTiramisuPermission = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    settingTiramisuPermission = PermissionUtil.UPSIDE_DOWN_CAKE_STORAGE_PERMISSIONS;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    settingTiramisuPermission = PermissionUtil.TIRAMISU_STORAGE_PERMISSIONS;
                } else {
                    settingTiramisuPermission = PermissionUtil.BELOW_TIRAMISU_STORAGE_PERMISSIONS;
                }
                PermissionManager.getPermissionInstance().handlePermissions(this, settingTiramisuPermission, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // Only the progress bar change is posted to the UI thread; the fetch runs
                        // on whichever thread delivers the callback.
                        runOnUiThread(() -> pbLoadPhotosAndVideos.setVisibility(View.VISIBLE));
                        PhotoPickerHandler.getInstance().fetchImagesFromDeviceStorage(PhotoPickerActivity.this);
                    }

                    @Override
                    public void onPermissionsDenied(Map<String, Boolean> deniedPermissions) {
                        runOnUiThread(() -> {
                            // On denial the list and the Manage link are hidden, the empty message
                            // is shown, and a dialog names the denied permission keys.
                            pbLoadPhotosAndVideos.setVisibility(View.GONE);
                            tvManageMedia.setVisibility(View.GONE);
                            tvNoPhotosOrVideosFound.setVisibility(View.VISIBLE);
                            photoRecyclerView.setVisibility(View.GONE);
                            String[] stringArray = deniedPermissions.keySet().toArray(new String[0]);
                            DialogUtils.getDialogInstance().showPermissionDialog(PhotoPickerActivity.this, stringArray);
                        });
                    }
                });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[askPermissionForPhotos] Exception : " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here " + requestCode);
        try {
            // PermissionManager reports whether it handled the request code; unhandled codes fall
            // through to the default handling.
            if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }
    }

    /**
     * Handles the result of the bottom sheet's request. If any permission came back true, media is
     * reloaded; for example, only READ_MEDIA_VISUAL_USER_SELECTED granted still reloads. If all
     * are false a toast is shown, and a null map does nothing.
     */
    ActivityResultCallback<Map<String, Boolean>> permissionsCallback = result -> {
        if (result != null) {
            if (result.containsValue(true)) {
                PhotoPickerHandler.getInstance().fetchImagesFromDeviceStorage(PhotoPickerActivity.this);
            } else {
                Toast.makeText(PhotoPickerActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Registered in a field initializer, so it exists before the activity reaches STARTED, as
     * registerForActivityResult requires. It must stay below permissionsCallback, because field
     * initializers run in order and the callback would otherwise still be null here.
     */
    ActivityResultLauncher<String[]> requestPermissions = this.registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), permissionsCallback
    );

    @Override
    public void onImagesLoaded() {
        updateOrRefreshAlbumAdapter();
    }

    @Override
    public void onItemClick(String folder) {
        // The flag is cleared before the adapter is built, because the adapter picks its item
        // layout from it.
        isAlbumView = false;
        updateOrRefreshAlbumItemsAdapter(folder);
        getSupportActionBar().setTitle(folder);
    }

    @Override
    public void onUpdateCountOfSelectedItem() {
        tvSelectedImages.setVisibility(PhotoPickerHandler.getInstance().getSelectedImages().isEmpty() ? View.GONE : View.VISIBLE);
        // The limit is joined into the pattern and the count fills {0}; for example 2 selected
        // with a limit of 5 shows "2/5".
        tvSelectedImages.setText(MessageFormat.format("{0}/" + PhotoPickerHandler.getInstance().getPhotoLimit(), PhotoPickerHandler.getInstance().getSelectedImages().size()));
        invalidateOptionsMenu();
    }

    void updateOrRefreshAlbumAdapter() {
        pbLoadPhotosAndVideos.setVisibility(View.GONE);
        // Album mode uses two columns; a null or empty album map shows the "no photos or videos"
        // message instead of the list.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(PhotoPickerActivity.this, 2));
        PhotoPickerAdapter adapter = null;
        if (PhotoPickerHandler.getInstance().getPhotoList() != null && !PhotoPickerHandler.getInstance().getPhotoList().isEmpty()) {
            adapter = new PhotoPickerAdapter(PhotoPickerHandler.getInstance().getPhotoList(), isAlbumView);
            tvNoPhotosOrVideosFound.setVisibility(View.GONE);
            photoRecyclerView.setVisibility(View.VISIBLE);
            photoRecyclerView.setAdapter(adapter);
        } else {
            tvNoPhotosOrVideosFound.setVisibility(View.VISIBLE);
            photoRecyclerView.setVisibility(View.GONE);
        }
    }

    void updateOrRefreshAlbumItemsAdapter(String folder) {
        PhotoPickerAdapter adapter;
        // Album items use three columns; the media list is looked up by folder name in the
        // handler's album map.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(PhotoPickerActivity.this, 3));
        List<PhotoPickerHandler.Media> mediaList = PhotoPickerHandler.getInstance().getPhotoList().get(folder);
        if (mediaList != null && !mediaList.isEmpty()) {
            adapter = new PhotoPickerAdapter(mediaList, isAlbumView);
            photoRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Offers two ways to widen partial access: request the media permissions again, or open this
     * app's system settings page.
     */
    public void bottomSheetForProvidePermission() {
        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(R.layout.layout_photo_picker_bst);
            CustomTextView textSelectMorePhotos = bottomSheetDialog.findViewById(R.id.select_more_photos_text);
            LinearLayout rlSettingsView = bottomSheetDialog.findViewById(R.id.rl_settingsView);
            textSelectMorePhotos.setOnClickListener(v -> {
                // Requesting READ_MEDIA_VISUAL_USER_SELECTED together with images and video lets
                // the system show its media selection again; the outcome arrives in
                // permissionsCallback.
                requestPermissions.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED});
                bottomSheetDialog.dismiss();
            });
            rlSettingsView.setOnClickListener(view ->{
                bottomSheetDialog.dismiss();
                openAppSettings();
            });
            bottomSheetDialog.show();
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[bottomSheetForProvidePermission] Exception : " + exception);
        }
    }

    private void openAppSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI with this app's package name opens its own details page in system
            // settings.
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The picker closes without calling setResult, so the caller receives a cancelled
            // result.
            finish();
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[openAppSettings] Exception: " + exception.getMessage());
        }
    }
}
