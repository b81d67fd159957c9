/*
 * Shows the current profile picture of a user or a team and, for the owner, replaces it. onCreate
 * reads the extras, shows the stored bitmap, makes the picture tappable for the owner and
 * registers for upload events. A chosen option leads either through the CAMERA permission to
 * openCamera or to the gallery picker. onActivityResult sends either image to the cropper, and the
 * cropped bitmap goes to saveAndUploadPicture, while the receiver reflects upload progress and
 * outcome. strCapturePath links openCamera to the camera result and is kept in the saved state,
 * and finishIfNothingToShow closes the screen after a cancel or failure when no picture existed.
 */
package com.veldarix.mobile.uiactivity.others;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.cropper.CropImage;
import com.veldarix.mobile.cropper.CropImageView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ProfilePicUploadHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.util.Map;

/**
 * Shows a user's or a team's profile picture, and lets the owner replace it: take a photo or
 * choose one, crop it, save it where the image loader reads pictures, and upload it.
 * Extras: "buddyname" (the user id, or the team's sid when "isgroup"), "isselfprofile" (the
 * picture may be changed), "ispicexist", "tname" (team name) and "reqfrom" (8 take a photo, 9
 * choose a photo: the picker opens at once).
 */
public class ProfilePicEditActivity extends BaseActivity {
	private static final String TAG = ProfilePicEditActivity.class.getCanonicalName();

	/** Request codes of the camera and gallery results. */
	private static final int REQUEST_GALLERY = 1, REQUEST_CAMERA = 2;
	/** Option codes of the upload choice, as the callers send them in "reqfrom". */
	private static final int OPTION_TAKE_PHOTO = 8, OPTION_CHOOSE_PHOTO = 9;

	/**
	 * Whose picture is shown: the user id, or for a team the sid, which saveAndUploadPicture also
	 * uses as the owner name; empty when the extra is absent.
	 */
	private String strBuddyName = "";
	private String strTeamName = "";
	private boolean isSelfProfile = false;
	private boolean isGroup = false;
	/**
	 * Starts from the extra and becomes true after a save, so a later cancelled pick no longer
	 * closes the screen.
	 */
	private boolean isPicExist = false;
	/** Where the camera writes the photo taken. */
	private String strCapturePath = null;

	private ImageView ivProfilePic = null;
	private ProgressBar pbUpload = null;
	private TextView tvPictureUpdated = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_profile_pic_edit);
			activityContext = this;

			Intent intent = getIntent();
			// Missing extras become empty strings, so the title lookup, the image lookup and the
			// owner name never get null.
			strBuddyName = intent.getStringExtra("buddyname") != null ? intent.getStringExtra("buddyname") : "";
			strTeamName = intent.getStringExtra("tname") != null ? intent.getStringExtra("tname") : "";
			isSelfProfile = intent.getBooleanExtra("isselfprofile", false);
			isGroup = intent.getBooleanExtra("isgroup", false);
			isPicExist = intent.getBooleanExtra("ispicexist", false);

			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				// A team shows its name as passed; a user's title is the display name looked up
				// from the id.
				getSupportActionBar().setTitle(isGroup ? strTeamName : ContactsHandler.getInstance().getDisplayName(strBuddyName));
			}

			ivProfilePic = findViewById(R.id.iv_profile_pic);
			pbUpload = findViewById(R.id.pb_profile_pic_upload);
			tvPictureUpdated = findViewById(R.id.tv_picture_updated);
			// Both stay hidden until an upload starts; the receiver shows the bar and, at the end,
			// the result text.
			pbUpload.setVisibility(View.GONE);
			tvPictureUpdated.setVisibility(View.GONE);

			showCurrentPicture();
			// Only the owner can tap to change the picture; everyone else just sees it.
			if (isSelfProfile) {
				ivProfilePic.setOnClickListener(view -> showUploadOptions());
			}
			// Paired with the unregistering in onDestroy.
			registerNotifications();

			// On a recreated screen the pending capture path comes back and the picker is not
			// opened again; without this branch every recreation would relaunch the camera or
			// gallery.
			if (savedInstanceState != null) {
				strCapturePath = savedInstanceState.getString("capture_path");
			} else {
				// Callers ask for 8 or 9 to skip the picture view and go straight to the camera or
				// the gallery; the default 0 only shows the picture.
				int iReqFrom = intent.getIntExtra("reqfrom", 0);
				if (iReqFrom == OPTION_TAKE_PHOTO || iReqFrom == OPTION_CHOOSE_PHOTO) {
					onSelectUploadOption(iReqFrom);
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture path if the screen is destroyed while the camera runs; otherwise the
		// camera result would find no path and count as failed.
		outState.putString("capture_path", strCapturePath);
	}

	@Override
	protected void onDestroy() {
		try {
			WSNotification.getInstance().unRegisterNotification(profilePicBroadcastReceiver);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showCurrentPicture() {
		try {
			// Looks the picture up by the buddy name; when the loader returns null the default
			// drawable stands in.
			Bitmap bitmap = new ImageLoader(this).getImageBitmap_Square(strBuddyName);
			if (bitmap != null) {
				ivProfilePic.setImageBitmap(bitmap);
			} else {
				ivProfilePic.setImageResource(R.drawable.default_background_profile_call);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showCurrentPicture] Exception : " + e);
		}
	}

	private void showUploadOptions() {
		try {
			// The order matters: row 0 maps to taking a photo, any other row to choosing one.
			String[] options = {"Take Photo", "Choose Photo"};
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, options);
			new AlertDialog.Builder(this).setAdapter(adapter, (dialog, which) ->
					onSelectUploadOption(which == 0 ? OPTION_TAKE_PHOTO : OPTION_CHOOSE_PHOTO)).show();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showUploadOptions] Exception : " + e);
		}
	}

	private void onSelectUploadOption(int iOption) {
		try {
			if (iOption == OPTION_TAKE_PHOTO) {
				// The camera opens only once CAMERA is granted; on denial a dialog lists the
				// denied permissions and the screen closes if it has no picture.
				PermissionManager.getPermissionInstance().handlePermissions(this, new String[]{Manifest.permission.CAMERA},
						new PermissionManager.PermissionCallback() {
							@Override
							public void onPermissionsGranted() {
								openCamera();
							}

							@Override
							public void onPermissionsDenied(Map<String, Boolean> permissions) {
								DialogUtils.getDialogInstance().showPermissionDialog(ProfilePicEditActivity.this, permissions.keySet().toArray(new String[0]));
								finishIfNothingToShow();
							}
						});
			} else if (iOption == OPTION_CHOOSE_PHOTO) {
				// The picked image comes back in onActivityResult under REQUEST_GALLERY.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onSelectUploadOption] Exception : " + e);
			finishIfNothingToShow();
		}
	}

	/**
	 * The camera writes into the app's Media folder through the app's FileProvider.
	 */
	private void openCamera() {
		try {
			// The folder is created when missing, so the camera has a place to write.
			File folder = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/");
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// The timestamp gives every capture its own file name.
			File captureFile = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
			strCapturePath = captureFile.getAbsolutePath();
			// FileProvider turns the file into a content URI under the authority package name plus
			// ".provider"; the grant flags below let the camera app write to it.
			Uri captureUri = FileProvider.getUriForFile(getApplicationContext(),
					getApplicationContext().getPackageName() + ".provider", captureFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[openCamera] Exception : " + e);
			finishIfNothingToShow();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// PermissionManager handles the results it requested; anything it returns false for goes
		// to the default handling.
		if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			WSLog.writeInfoLog(TAG, "[onActivityResult] requestCode : " + requestCode + " resultCode : " + resultCode);
			// Handled before the general check below because the camera returns no data intent,
			// which that check would treat as a failure.
			if (requestCode == REQUEST_CAMERA) {
				// The camera hands back no data: the photo is in the file it was given.
				File captured = strCapturePath != null ? new File(strCapturePath) : null;
				// Cleared at once, so a later result can never reuse the path of this capture.
				strCapturePath = null;
				// File.length is 0 for a missing file, so a cancelled capture that wrote nothing,
				// or left an empty file, goes to the close-if-empty branch.
				if (resultCode == RESULT_OK && captured != null && captured.length() > 0) {
					CropImage.activity(Uri.fromFile(captured)).setGuidelines(CropImageView.Guidelines.ON).start(this);
				} else {
					finishIfNothingToShow();
				}
				return;
			}
			// For the gallery and the cropper, a cancel or a result without data ends the flow.
			if (resultCode != RESULT_OK || data == null) {
				finishIfNothingToShow();
				return;
			}
			if (requestCode == REQUEST_GALLERY) {
				Uri imageUri = data.getData();
				if (imageUri == null) {
					finishIfNothingToShow();
					return;
				}
				CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
			} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
				// The cropper returns a URI; it is decoded into a bitmap before saving.
				Uri resultUri = CropImage.getActivityResult(data).getUri();
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
				saveAndUploadPicture(bitmap);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + e);
		}
	}

	/**
	 * Opened only to pick a new picture, with none to show: leaving the picker closes the screen.
	 */
	private void finishIfNothingToShow() {
		// With a picture already on screen, a cancel just returns to it.
		if (!isPicExist) {
			finish();
		}
	}

	/**
	 * Saves the picture under the owner's name (what the image loader shows) and under
	 * "<name>_temp", which the upload sends and then deletes.
	 */
	private void saveAndUploadPicture(Bitmap bitmap) {
		try {
			if (bitmap == null) {
				return;
			}
			// The owner is the team sid for a team, else the logged-in user rather than the buddy
			// name extra.
			String strOwner = isGroup ? strBuddyName : ContactsHandler.getInstance().getLoggedInUser();
			String strTempName = strOwner + "_temp";
			ProfilePicUploadHandler.getInstance().saveImageInSDCard(this, bitmap, strOwner);
			ProfilePicUploadHandler.getInstance().saveImageInSDCard(this, bitmap, strTempName);
			ImageLoader.removeImage(strOwner);

			// From here a cancelled later pick no longer closes the screen.
			isPicExist = true;
			ivProfilePic.setImageBitmap(bitmap);
			// Tells other screens that listen for this event that this owner's picture changed.
			WSNotification.getInstance().sendNotification("notification_profile_picture_updated", strOwner);

			// Path of the temp copy: the app's external folder, then "Profile Pictures/", then the
			// file name the image loader gives for "<owner>_temp".
			String strTempPath = APPMediator.getInstance().getAppSpecificExternalFilePath().toString()
					+ WebPageURLS.SB_UCC_FOLDER + "Profile Pictures/" + new ImageLoader(this).getUserImageName(strTempName);
			// The upload gets, in this order, the file path, "true" or "false" for a team, and the
			// owner.
			String[] strFileInfo = new String[]{strTempPath, isGroup ? "true" : "false", strOwner};
			// The shared progress is reset before the bar shows, so the first progress event does
			// not show the value of an earlier upload.
			ProfilePicUploadHandler.getInstance().setProgressStatus(0);
			pbUpload.setProgress(0);
			pbUpload.setVisibility(View.VISIBLE);
			tvPictureUpdated.setVisibility(View.GONE);
			ProfilePicUploadHandler.getInstance().uploadProfilePicToServer(strFileInfo);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[saveAndUploadPicture] Exception : " + e);
		}
	}

	private void registerNotifications() {
		try {
			// All three events go to one receiver, which tells them apart by the METHOD extra.
			WSNotification.getInstance().registerNotification(profilePicBroadcastReceiver, "notification_profile_picture_progress");
			WSNotification.getInstance().registerNotification(profilePicBroadcastReceiver, "notification_profile_picture_uploaded");
			WSNotification.getInstance().registerNotification(profilePicBroadcastReceiver, "notification_profile_picture_change_failed");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
		}
	}

	private final BroadcastReceiver profilePicBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String strMethod = intent.getStringExtra("METHOD");
				if (strMethod == null) {
					return;
				}
				switch (strMethod) {
					case "notification_profile_picture_progress":
						pbUpload.setVisibility(View.VISIBLE);
						// The percentage is read from the upload handler, not from the intent.
						pbUpload.setProgress(ProfilePicUploadHandler.getInstance().getProgressStatus());
						break;
					case "notification_profile_picture_uploaded":
						pbUpload.setVisibility(View.GONE);
						tvPictureUpdated.setText(R.string.profile_picture_updated);
						tvPictureUpdated.setVisibility(View.VISIBLE);
						break;
					case "notification_profile_picture_change_failed":
						pbUpload.setVisibility(View.GONE);
						tvPictureUpdated.setText(R.string.profile_picture_update_failed);
						tvPictureUpdated.setVisibility(View.VISIBLE);
						break;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
			}
		}
	};
}
