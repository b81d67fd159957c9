/*
 * Builds and shows the app's dialogs and toasts: generic alerts inflated from a layout the caller
 * passes in, an audio output picker for an active call, a permission sheet that can open the app's
 * system settings page, and a speed dial sheet. The speed dial sheet has three sections: an
 * add/edit form, edit/delete options and an overwrite confirmation. All of them come from one
 * shared instance obtained through getDialogInstance. The only state that instance keeps is the
 * audio picker dialog, which showDialogForAudioSelection sets and hideAudioModeChangeDialog
 * clears. The speed dial flows end in StreamHandler.sendReqToGetOrSaveSpeedDialDetails with mode
 * 1, 2 or 3 and a JSON payload. Every method that catches exceptions logs them through WSLog
 * instead of throwing.
 */
package com.veldarix.mobile.conf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.softphone.WSAudioManager;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    /**
     * Log tag for every WSLog call in this class; it holds the fully qualified class name.
     */
    private final String TAG = DialogUtils.class.getCanonicalName();
    private static DialogUtils dialogUtils = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * the audio picker reference further down is shared by all callers.
     */
    public static DialogUtils getDialogInstance() {
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils();
        }
        return dialogUtils;
    }

    /*
     * Creates a simple alert dialog whose positive button dismisses it
     * */

    @SuppressLint("InflateParams")
    public AlertDialog createAlertDialog(Context context, String title, String message, String positiveBtn,
                                         String nagtiveBtn,int layout) {
        // The layout must contain tv_message, tv_title, bt_positiveButton and bt_nagtiveButton. If
        // an id is missing, findViewById yields null, setText throws, and the catch returns null
        // instead of a dialog. Only the positive button gets a click listener here.
        try {
            AlertDialog.Builder cameraDialog = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(layout, null, false);
            cameraDialog.setView(dialogView);
            // Back press and outside touches do not close the dialog, so the positive button or
            // the caller's own code must dismiss it.
            cameraDialog.setCancelable(false);

            AppCompatTextView tvDialogMessage = dialogView.findViewById(R.id.tv_message);
            AppCompatTextView tvTitle = dialogView.findViewById(R.id.tv_title);
            AppCompatButton btPositiveBtn = dialogView.findViewById(R.id.bt_positiveButton);
            AppCompatButton btNagtiveBtn = dialogView.findViewById(R.id.bt_nagtiveButton);

            tvTitle.setText(title);
            tvDialogMessage.setText(message);
            btPositiveBtn.setText(positiveBtn);
            // Only a null label hides the negative button; any non-null string, even an empty one,
            // makes it visible.
            if (nagtiveBtn == null) {
                btNagtiveBtn.setVisibility(View.GONE);
            } else {
                btNagtiveBtn.setText(nagtiveBtn);
                btNagtiveBtn.setVisibility(View.VISIBLE);
            }

            AlertDialog dialog = cameraDialog.create();
            // A transparent window background lets only the inflated layout's own drawing show,
            // instead of the default dialog panel behind it.
            if(dialog.getWindow()!=null) {
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // show() is called directly, so this must run on the UI thread with a context that can
            // host a window, such as an Activity.
            dialog.show();

            // Assigning the listener after show() is harmless, because clicks are delivered on the
            // same UI thread only after this method returns.
            btPositiveBtn.setOnClickListener(v -> dialog.dismiss());
            return dialog;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createAlertDialog] Exception :: " + e);
            return null;
        }
    }

    /*
     * Creates alert dialog
     */
    @SuppressLint("InflateParams")
    public AlertDialog createAlertDialog(Context context, String title, String message, String positiveBtn,
                                         String nagtiveBtn,int layout,boolean isClose,DialogButtonListener dialogBtnListener) {
        // In addition to the ids used above, the layout must hold rl_titleView and iv_close.
        // dialogBtnListener must be non-null, because every button and the close icon call it. Any
        // exception during the build is logged and returns null.
        try {
            AlertDialog.Builder cameraDialog = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(layout, null, false);
            cameraDialog.setView(dialogView);
            cameraDialog.setCancelable(false);

            AppCompatTextView tvDialogMessage = dialogView.findViewById(R.id.tv_message);
            AppCompatTextView tvTitle = dialogView.findViewById(R.id.tv_title);
            AppCompatButton btPositiveBtn = dialogView.findViewById(R.id.bt_positiveButton);
            AppCompatButton btNagtiveBtn = dialogView.findViewById(R.id.bt_nagtiveButton);
            RelativeLayout rlTitleView=dialogView.findViewById(R.id.rl_titleView);
            AppCompatImageView ivClose=dialogView.findViewById(R.id.iv_close);

            tvTitle.setText(title);
            tvDialogMessage.setText(message);
            // The negative label is set even when null; the check below then hides the button.
            // When a label is given, the button keeps whatever visibility the layout declares,
            // because this overload never sets it to VISIBLE.
            btNagtiveBtn.setText(nagtiveBtn);
            btPositiveBtn.setText(positiveBtn);

            if (nagtiveBtn == null) {
                btNagtiveBtn.setVisibility(View.GONE);
            }
            // A null title hides the whole title row, not just the text.
            if (title == null) {
                rlTitleView.setVisibility(View.GONE);
            }
            // The close icon is only switched on here. When isClose is false, it keeps the
            // visibility defined in the layout.
            if (isClose) {
                ivClose.setVisibility(View.VISIBLE);
            }

            AlertDialog dialog = cameraDialog.create();
            // The positive and negative handlers dismiss first and then call back, so the callback
            // can safely open another dialog. The close handler does the reverse: the callback
            // runs while this dialog is still showing.
            btPositiveBtn.setOnClickListener(v -> {
                dialog.dismiss();
                dialogBtnListener.clickOnPositiveButton();
            });
            btNagtiveBtn.setOnClickListener(v -> {
                dialog.dismiss();
                dialogBtnListener.clickOnNegativeButton();
            });
            ivClose.setOnClickListener(v -> {
                dialogBtnListener.clickOnClose();
                dialog.dismiss();
            });
            // This overload does not clear the window background, so the default dialog panel
            // stays behind the layout.
            dialog.show();
            return dialog;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createAlertDialog] Exception :: " + e);
            return null;
        }
    }

    /**
     * show toast for given message
     * @param message
     */
    public void showToast(Context context, String message) {
        // The posted runnable builds the toast with the application context, so it can be called
        // from any thread. The toast appears on the next main-looper turn, after this method has
        // returned.
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> Toast.makeText(StreamsApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showToast] Exception :: " + e);
        }
    }

    public void showMessageForNewJoin(String message) {
        try {
            // A null or empty message shows nothing; otherwise the message is posted to the main
            // looper like showToast.
            if (message != null && !message.isEmpty()) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> Toast.makeText(StreamsApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showMessageForNewJoin] Exception :: " + e);
        }
    }

    /**
     * Used to show dialog for changing audio mode for active call.
     */

    private AlertDialog audioModeChangeDialog = null;

    /**
     * context must be an Activity, because its content view is looked up; any other Context throws
     * ClassCastException, which is caught and logged, and no picker appears. The content view is
     * used only as the parent for layout params, since attachToRoot is false.
     */
    @SuppressLint("InflateParams")
    public void showDialogForAudioSelection(Context context) {
        try {
            ViewGroup viewGroup = ((Activity) context).findViewById(android.R.id.content);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_voice_selection_view, viewGroup, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialogView);
            audioModeChangeDialog = builder.create();
            // The title feature has to be requested before show(), because it cannot be changed
            // once the window is displayed.
            audioModeChangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Gravity and y are written into the window's attribute object before show(), so the
            // sheet is placed at the bottom edge. y is a pixel offset measured from that edge.
            WindowManager.LayoutParams layoutParams = Objects.requireNonNull(audioModeChangeDialog.getWindow()).getAttributes();
            audioModeChangeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.y = -50;
            audioModeChangeDialog.show();

            // The second row's label and icon depend on whether a wired headset is plugged in.
            // Either way, tapping that row requests WIRED_HEADSET, as its listener below shows.
            if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                ((TextView) dialogView.findViewById(R.id.tv_headset)).setText("Wired headset");
                dialogView.findViewById(R.id.iv_wired_headset).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.iv_earPiece).setVisibility(View.GONE);
            } else {
                ((TextView) dialogView.findViewById(R.id.tv_headset)).setText("Headset earpiece");
                dialogView.findViewById(R.id.iv_earPiece).setVisibility(View.VISIBLE);
                dialogView.findViewById(R.id.iv_wired_headset).setVisibility(View.GONE);
            }
            // Marks the currently active output before the user picks one.
            updateAudioOptions(dialogView);
            // Each row switches the output, re-marks the selection from the handler's new active
            // mode and then closes the picker. So a refreshed mark is only visible if the dismiss
            // does not run, for example when the dialog reference was already cleared.
            dialogView.findViewById(R.id.rl_speakerLayout).setOnClickListener(v -> {
                WSAudioHandler.getInstance().switchOutputDevice(WSAudioManager.AudioDevice.SPEAKER_PHONE);
                updateAudioOptions(dialogView);
                hideAudioModeChangeDialog();
            });
            dialogView.findViewById(R.id.rl_headsetLayout).setOnClickListener(v -> {
                WSAudioHandler.getInstance().switchOutputDevice(WSAudioManager.AudioDevice.WIRED_HEADSET);
                updateAudioOptions(dialogView);
                hideAudioModeChangeDialog();
            });
            dialogView.findViewById(R.id.rl_bluetoothLayout).setOnClickListener(v -> {
                WSAudioHandler.getInstance().switchOutputDevice(WSAudioManager.AudioDevice.BLUETOOTH);
                updateAudioOptions(dialogView);
                hideAudioModeChangeDialog();
            });
            dialogView.findViewById(R.id.bt_cancel).setOnClickListener(v -> hideAudioModeChangeDialog());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showDialogForAudioSelection] Exception :: " + e);
        }
    }

    /**
     * Called with the picker's view, it marks exactly one of the three selectors from the active
     * mode. BLUETOOTH and SPEAKER_PHONE map to their own rows; WIRED_HEADSET, NONE and EARPIECE
     * all map to the headset row. Enum values without a case leave the marks unchanged. Called
     * with null, it closes the picker instead.
     */
    public void updateAudioOptions(View radioBtnView) {
        try {
            if (radioBtnView == null) {
                // Example: if the "bt_status" preference is false and Bluetooth is active, the
                // method returns and the picker stays open. If the preference is true, or
                // Bluetooth is inactive, the picker is dismissed.
                if (!WSSharePreferences.getInstance().getBoolean("bt_status") && WSAudioHandler.getInstance().isBlueToothActive()) {
                    return;
                }
                hideAudioModeChangeDialog();
                return;
            }
            WSAudioManager.AudioDevice selectedAudioDevice = WSAudioHandler.getInstance().getActiveAudioMode();
            switch (selectedAudioDevice) {
                case BLUETOOTH:
                    radioBtnView.findViewById(R.id.iv_bluetooth_select).setSelected(true);
                    radioBtnView.findViewById(R.id.iv_speaker_select).setSelected(false);
                    radioBtnView.findViewById(R.id.iv_headset_select).setSelected(false);
                    break;
                case SPEAKER_PHONE:
                    radioBtnView.findViewById(R.id.iv_bluetooth_select).setSelected(false);
                    radioBtnView.findViewById(R.id.iv_speaker_select).setSelected(true);
                    radioBtnView.findViewById(R.id.iv_headset_select).setSelected(false);
                    break;
                case WIRED_HEADSET:
                case NONE:
                case EARPIECE:
                    radioBtnView.findViewById(R.id.iv_bluetooth_select).setSelected(false);
                    radioBtnView.findViewById(R.id.iv_speaker_select).setSelected(false);
                    radioBtnView.findViewById(R.id.iv_headset_select).setSelected(true);
                    break;
            }
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "Exception in updateAudioOptions :: " + exception);
        }
    }

    public void hideAudioModeChangeDialog() {
        // Nothing happens when no picker exists or it is already hidden. The reference is cleared
        // only after an actual dismiss.
        if (audioModeChangeDialog != null && audioModeChangeDialog.isShowing()) {
            audioModeChangeDialog.dismiss();
            audioModeChangeDialog = null;
        }
    }

    /**
     * Used to show custom toast
     * @param message
     */
    public void showCustomToast(Context context, String message) {
        // The layout is inflated with the caller's context inside the posted runnable, so that
        // context is used when the runnable runs, not when this method is called. The toast itself
        // is built on the application instance and anchored to the bottom of the screen with zero
        // offsets.
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                Toast toast = new Toast(StreamsApplication.getInstance());
                @SuppressLint("InflateParams") View toastView = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
                toast.setView(toastView);
                TextView textViewMessage = toastView.findViewById(R.id.txtToastMessage);
                textViewMessage.setText(message);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[customToast] Exception :: " + e);
        }
    }

    /**
     * Used to show Permission access Alert Dialog
     * @param context
     */
    @SuppressLint("InflateParams")
    public void showPermissionDialog(Context context, String[] requiredPermissions) {
        // Picks one message and up to three icons from the requested permissions. The else-if
        // chain stops at the first match, so order matters. Example: {CAMERA, RECORD_AUDIO} has no
        // storage or media permission and no READ_PHONE_STATE, so the first four branches fail.
        // The fifth matches and shows camera plus mic icons with camera_microphone_permission_des.
        // If no branch matches, the message stays empty and no icon is shown. A null array makes
        // Arrays.asList throw, which is caught and logged.
        try {
            AlertDialog.Builder cameraDialog = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.permission_settings, null, false);
            cameraDialog.setView(dialogView);
            cameraDialog.setCancelable(false);

            ImageView primaryImage = dialogView.findViewById(R.id.iv_permission);
            ImageView secondaryImage = dialogView.findViewById(R.id.iv_permission2);
            ImageView ternaryImage = dialogView.findViewById(R.id.iv_permission3);
            TextView plusIcon = dialogView.findViewById(R.id.tv_plus);
            TextView plusIcon2 = dialogView.findViewById(R.id.tv_plus2);
            TextView tvPermission = dialogView.findViewById(R.id.tv_permission);
            TextView tvCancel = dialogView.findViewById(R.id.tv_cancel);
            TextView tvOk = dialogView.findViewById(R.id.tv_ok);
            String turnOnOrAllow = "";
            String messageDescription = "";
            String onWording = "";
            List<String> permissionList = Arrays.asList(requiredPermissions);

            // These two words fill the two format arguments of every description string. Above API
            // 29 they are "Allow" and an empty string; on 29 and below they are "turn" and "On".
            turnOnOrAllow = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? "Allow":"turn";
            onWording = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? "":"On";

            if (permissionList.contains(Manifest.permission.CAMERA)
                    && (permissionList.contains(Manifest.permission.READ_MEDIA_IMAGES)
                    || permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || permissionList.contains(Manifest.permission.READ_MEDIA_VIDEO))) {
                primaryImage.setVisibility(View.VISIBLE);
                plusIcon.setVisibility(View.VISIBLE);
                secondaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.camera_permission));
                secondaryImage.setBackground(context.getDrawable(R.drawable.folder_permission));

                // Inside the camera-plus-storage branch: if neither media permission is listed,
                // only legacy storage was requested, and API 31+ gets a different string than
                // older versions. Otherwise the string for the media permissions is used.
                if (!permissionList.contains(Manifest.permission.READ_MEDIA_IMAGES) && !permissionList.contains(Manifest.permission.READ_MEDIA_VIDEO)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        messageDescription = context.getResources().getString(R.string.camera_read_above_sdk12_permission_des, turnOnOrAllow, onWording);
                    } else {
                        messageDescription = context.getResources().getString(R.string.camera_read_permission_des, turnOnOrAllow, onWording);
                    }
                } else {
                    messageDescription = context.getResources().getString(R.string.camera_read_above_sdk13_permission_des, turnOnOrAllow, onWording);
                }

            } else if (permissionList.contains(Manifest.permission.READ_MEDIA_IMAGES) || permissionList.contains(Manifest.permission.READ_MEDIA_VIDEO)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.folder_permission));
                messageDescription = context.getResources().getString(R.string.phone_video_read_above_sdk13_permission_des, turnOnOrAllow, onWording);

            } else if (permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                    || permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.folder_permission));
                // As in the camera branch, API 31 and above selects the storage_above_sdk12
                // wording and older versions select storage_permission_des.
                messageDescription = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?context.getResources().getString(R.string.storage_above_sdk12_permission_des, turnOnOrAllow, onWording):context.getResources().getString(R.string.storage_permission_des, turnOnOrAllow, onWording);

            } else if (permissionList.contains(Manifest.permission.CAMERA) && (permissionList.contains(Manifest.permission.RECORD_AUDIO)) && (permissionList.contains(Manifest.permission.READ_PHONE_STATE))) {
                primaryImage.setVisibility(View.VISIBLE);
                plusIcon.setVisibility(View.VISIBLE);
                secondaryImage.setVisibility(View.VISIBLE);
                plusIcon2.setVisibility(View.VISIBLE);
                ternaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.camera_permission));
                secondaryImage.setBackground(context.getDrawable(R.drawable.mic_permission));
                messageDescription = context.getResources().getString(R.string.camera_microphone_phone_permission_des, turnOnOrAllow, onWording);

            } else if (permissionList.contains(Manifest.permission.CAMERA) && (permissionList.contains(Manifest.permission.RECORD_AUDIO) || permissionList.contains(Manifest.permission.READ_PHONE_STATE))) {
                // Reached when CAMERA is listed with exactly one of RECORD_AUDIO and
                // READ_PHONE_STATE, because the previous branch already took the case with both.
                if (permissionList.contains(Manifest.permission.RECORD_AUDIO)) {
                    primaryImage.setVisibility(View.VISIBLE);
                    plusIcon.setVisibility(View.VISIBLE);
                    secondaryImage.setVisibility(View.VISIBLE);
                    primaryImage.setBackground(context.getDrawable(R.drawable.camera_permission));
                    secondaryImage.setBackground(context.getDrawable(R.drawable.mic_permission));
                    messageDescription = context.getResources().getString(R.string.camera_microphone_permission_des, turnOnOrAllow, onWording);
                } else {
                    primaryImage.setVisibility(View.VISIBLE);
                    plusIcon.setVisibility(View.VISIBLE);
                    secondaryImage.setVisibility(View.VISIBLE);
                    primaryImage.setBackground(context.getDrawable(R.drawable.camera_permission));
                    secondaryImage.setBackground(context.getDrawable(R.drawable.call));
                    messageDescription = context.getResources().getString(R.string.camera_phone_permission_des, turnOnOrAllow, onWording);
                }

            } else if (permissionList.contains(Manifest.permission.CAMERA)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setImageResource(R.drawable.camera_permission);
                messageDescription = context.getResources().getString(R.string.camera_permission_des, turnOnOrAllow, onWording);

            } else if ((permissionList.contains(Manifest.permission.RECORD_AUDIO)) && (permissionList.contains(Manifest.permission.READ_PHONE_STATE))) {
                primaryImage.setVisibility(View.VISIBLE);
                plusIcon.setVisibility(View.VISIBLE);
                secondaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.mic_permission));
                secondaryImage.setBackground(context.getDrawable(R.drawable.call));
                messageDescription = context.getResources().getString(R.string.record__phone_state_permission_des, turnOnOrAllow, onWording);

            } else if (permissionList.contains(Manifest.permission.RECORD_AUDIO)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.mic_permission));
                messageDescription = context.getResources().getString(R.string.record_permission_des, turnOnOrAllow, onWording);

            } else if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.call));
                messageDescription = context.getResources().getString(R.string.phone_state_permission_des, turnOnOrAllow, onWording);

            } else if (permissionList.contains(Manifest.permission.READ_CONTACTS)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.contacts_permission));
                messageDescription = context.getResources().getString(R.string.contacts_permission_des, turnOnOrAllow, onWording);

            } else if (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.ic_location));
                messageDescription = context.getResources().getString(R.string.location_permission_des, turnOnOrAllow, onWording);
            }  else if (permissionList.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.bluetooth_audio));
                messageDescription = context.getResources().getString(R.string.bluetooth_permission_des, turnOnOrAllow, onWording);
            }
            else if (permissionList.contains(Manifest.permission.READ_MEDIA_AUDIO)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.ic_audio_file));
                messageDescription = context.getResources().getString(R.string.audio_read_above_sdk13_permission_des, turnOnOrAllow, onWording);
            } else if (permissionList.contains(Manifest.permission.CALL_PHONE)) {
                primaryImage.setVisibility(View.VISIBLE);
                primaryImage.setBackground(context.getDrawable(R.drawable.ab_call));
                // This string is built without the wording arguments, unlike every other branch.
                messageDescription = context.getResources().getString(R.string.native_call_route_permission_des);
            }

            tvPermission.setText(messageDescription);
            // The window is pinned to the bottom with a transparent background, then shown. The
            // buttons are wired afterwards on the UI thread.
            AlertDialog dialog = cameraDialog.create();
            if(dialog.getWindow()!=null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();

            // Cancel closes the sheet. It also finishes the hosting screen unless that screen is
            // HomeActivity, and that finish casts the context to Activity.
            tvCancel.setOnClickListener(v -> {
                dialog.dismiss();
                if (!(context instanceof HomeActivity)) {
                    ((Activity) context).finish();
                }
            });

            // OK opens the system details page for this app's own package. FLAG_ACTIVITY_NEW_TASK
            // lets the start succeed from a non-Activity context. Outside HomeActivity, the
            // current screen is then finished as with Cancel.
            tvOk.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
                if (!(context instanceof HomeActivity)) {
                    ((Activity) context).finish();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createAlertDialog] Exception :: " + e);
        }
    }

    /**
     * Used to show the input fields to get speed details from user.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    public void showSpeedDialInputFieldsToSave(Context context, JSONObject editJsonObject) {
        // dialog_speed_dial_details holds three sections, and this method, the options dialog and
        // the confirmation each show exactly one of them. A null or empty editJsonObject means add
        // mode. Any other object means edit mode, where the digit field is locked and the fields
        // are prefilled from "digit", "extension" and "aliasName"; missing keys become empty text.
        try {
            AlertDialog.Builder cameraDialog = new AlertDialog.Builder(context);
            @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_speed_dial_details, null, false);
            cameraDialog.setView(dialogView);
            cameraDialog.setCancelable(false);

            TextInputEditText edSpeedDialNumber = dialogView.findViewById(R.id.edSpeedDialNumber);
            TextInputEditText edPhoneNumber = dialogView.findViewById(R.id.edPhoneNumber);
            TextInputEditText edAliasName = dialogView.findViewById(R.id.edAliasName);
            CustomTextView tvSave = dialogView.findViewById(R.id.tvSave);
            CustomTextView tvCancel = dialogView.findViewById(R.id.tvCancel);
            ConstraintLayout clAddSpeedDial= dialogView.findViewById(R.id.clAddSpeedDial);
            LinearLayout llSelectionOptions= dialogView.findViewById(R.id.llSelectionOptions);
            ConstraintLayout clConformationAlert= dialogView.findViewById(R.id.clConformationAlert);
            TextInputLayout tilSpeedDialNumber = dialogView.findViewById(R.id.tilSpeedDialNumber);
            TextInputLayout tilPhoneNumber = dialogView.findViewById(R.id.tilPhoneNumber);
            TextInputLayout tilAliasName = dialogView.findViewById(R.id.tilAliasName);

            clConformationAlert.setVisibility(View.GONE);
            llSelectionOptions.setVisibility(View.GONE);
            clAddSpeedDial.setVisibility(View.VISIBLE);

            boolean isUserEdit=false;
            if(editJsonObject!=null &&editJsonObject.length()>0){
                isUserEdit=true;
            }
            if(isUserEdit){
                edSpeedDialNumber.setEnabled(false);
                tilSpeedDialNumber.setEnabled(false);
                edSpeedDialNumber.setText(editJsonObject.has("digit")?editJsonObject.getString("digit"):"");
                edPhoneNumber.setText(editJsonObject.has("extension")?editJsonObject.getString("extension"):"");
                edAliasName.setText(editJsonObject.has("aliasName")?editJsonObject.getString("aliasName"):"");
            }
            AlertDialog dialog = cameraDialog.create();
            dialog.show();

            // These window changes come after show() and still apply to the live window.
            // ADJUST_RESIZE shrinks the sheet so the keyboard does not cover the fields.
            if(dialog.getWindow()!=null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            // The lambda below needs an effectively final copy, because isUserEdit is reassigned
            // above.
            boolean finalIsUserEdit = isUserEdit;
            tvSave.setOnClickListener(v -> {
                try {
                    // getText() may return null; requireNonNull then throws, the inner catch logs
                    // it, and the form stays open.
                    String speedDialNumber =  Objects.requireNonNull(edSpeedDialNumber.getText()).toString();
                    String phoneNumber =  Objects.requireNonNull(edPhoneNumber.getText()).toString();
                    String aliasName =  Objects.requireNonNull(edAliasName.getText()).toString();

                    // Validation runs in a fixed order. An empty digit shows an error and stops.
                    // The phone check runs next and receives tilPhoneNumber; the form stays open
                    // while it returns false. Each error is cleared only once its own check
                    // passes.
                    if (speedDialNumber.isEmpty()) {
                        tilSpeedDialNumber.setError("Please Enter Speed Dial Number");
                        return;
                    }
                    tilSpeedDialNumber.setError("");

                    if(!UtilStreamHandler.getInstance().isPhoneNumberValid(context,phoneNumber,tilPhoneNumber)){
                        return;
                    }
                    tilPhoneNumber.setError("");

                    // The dialog is dismissed before the payload is built, so a failure after this
                    // point is only logged and the entered values are not kept.
                    dialog.dismiss();
                    // The payload shape is {"data":[{"digit","aliasName","extension"}]}. In edit
                    // mode it also carries "editeddata" holding the original entry.
                    JSONObject speedDialObject=new JSONObject();
                    JSONArray dataObjArray=new JSONArray();
                    speedDialObject.put("digit", speedDialNumber);
                    speedDialObject.put("aliasName", (aliasName!=null && !aliasName.isEmpty())?aliasName:"");
                    speedDialObject.put("extension", phoneNumber);
                    dataObjArray.put(speedDialObject);
                    JSONObject finalSpeedDialObject=new JSONObject();
                    if(finalIsUserEdit) {
                        finalSpeedDialObject.put("editeddata", editJsonObject);
                    }
                    finalSpeedDialObject.put("data",dataObjArray);
                    // In add mode, the digit text goes through Integer.parseInt and is checked for
                    // an existing entry. Example: adding "5" when 5 is taken sets editeddata to
                    // {"digit":"5"} and opens the confirmation with the digit in its title.
                    // Confirming sends mode 2, turning the add into an overwrite.
                    if(!finalIsUserEdit && StreamHandler.getInstance().isSpeedDialDigitExist(Integer.parseInt(speedDialNumber))){
                        JSONObject editedObj=new JSONObject();
                        editedObj.put("digit", speedDialNumber);
                        finalSpeedDialObject.put("editeddata", editedObj);
                        showConfirmationAlert(context,finalSpeedDialObject, context.getResources().getString(R.string.txt_confirmation_speed_dial_title,speedDialNumber));
                    }else{
                        // Without a conflict, a loader is shown and the request is sent: mode 2
                        // for an edit, mode 1 for a new entry.
                        LoadingIndicator.getLoader().showProgress(context, "Saving details... Please wait", null);
                        StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(finalIsUserEdit?2:1,finalSpeedDialObject);
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[setOnClickListener] Exception :: " + e);
                }
            });
            tvCancel.setOnClickListener(v -> dialog.dismiss());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSpeedDialInputFieldsToSave] Exception :: " + e);
        }
    }

    /**
     * Used to show dialog for Speed Dial to Edit or Delete the speed dial
     */
    @SuppressLint({"SetTextI18n", "InflateParams", "NonConstantResourceId"})
    public void showDialogForSpeedDialOptions(Context context, JSONObject jsonObject) {
        // Shows only the options section. This dialog can be cancelled by back press or an outside
        // touch, unlike the input form.
        try {
            AlertDialog.Builder cameraDialog = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_speed_dial_details, null, false);
            cameraDialog.setView(dialogView);
            cameraDialog.setCancelable(true);

            ConstraintLayout clAddSpeedDial= dialogView.findViewById(R.id.clAddSpeedDial);
            LinearLayout llSelectionOptions= dialogView.findViewById(R.id.llSelectionOptions);
            ConstraintLayout clConformationAlert= dialogView.findViewById(R.id.clConformationAlert);

            clAddSpeedDial.setVisibility(View.GONE);
            llSelectionOptions.setVisibility(View.VISIBLE);
            clConformationAlert.setVisibility(View.GONE);

            CustomTextView tvEdit = dialogView.findViewById(R.id.tvEdit);
            CustomTextView tvDelete = dialogView.findViewById(R.id.tvDelete);
            CustomTextView tvDismiss = dialogView.findViewById(R.id.tvDismiss);

            AlertDialog dialog = cameraDialog.create();
            dialog.show();

            if(dialog.getWindow()!=null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            // Delete sends mode 3 with a "data" array holding the selected entry as it was passed
            // in, after showing a loader.
            tvDelete.setOnClickListener(v -> {
                try{
                    dialog.dismiss();
                    JSONObject speedDialObject=new JSONObject();
                    JSONArray dataObjArray=new JSONArray();
                    speedDialObject.put("digit", jsonObject.has("digit")?jsonObject.getString("digit"):"");
                    dataObjArray.put(jsonObject);
                    JSONObject finalSpeedDialObject=new JSONObject();
                    finalSpeedDialObject.put("data",dataObjArray);
                    LoadingIndicator.getLoader().showProgress(context, "Deleting... Please wait", null);
                    StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(3,finalSpeedDialObject);
                } catch (JSONException e) {
                    WSLog.writeErrLog(TAG, "[setOnClickListener] Exception :: " + e);
                }

           });

            // Edit reopens the form on the shared instance with the same object, which puts the
            // form in edit mode with the digit locked.
            tvEdit.setOnClickListener(v -> {
                dialog.dismiss();
                getDialogInstance().showSpeedDialInputFieldsToSave(context, jsonObject);
            });

            tvDismiss.setOnClickListener(v -> dialog.dismiss());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showDialogForSpeedDialOptions] Exception :: " + e);
        }
    }

    /**
     *
     * @param context
     * @param jsonObject
     * Show re-confirmation alert for Speed Dial if user wants to save.
     */
    @SuppressLint({"NonConstantResourceId", "SetTextI18n", "InflateParams"})
    private void showConfirmationAlert(Context context, JSONObject jsonObject, String message) {
        // Shows only the confirmation section with the given message. Save sends mode 2 with the
        // payload unchanged; cancel only dismisses. Because the input form was already dismissed,
        // the entered values are dropped on cancel.
        try {
            AlertDialog.Builder cameraDialog = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_speed_dial_details, null, false);
            cameraDialog.setView(dialogView);
            cameraDialog.setCancelable(true);

            ConstraintLayout clAddSpeedDial= dialogView.findViewById(R.id.clAddSpeedDial);
            ConstraintLayout clConformationAlert= dialogView.findViewById(R.id.clConformationAlert);
            LinearLayout llSelectionOptions= dialogView.findViewById(R.id.llSelectionOptions);

            clAddSpeedDial.setVisibility(View.GONE);
            llSelectionOptions.setVisibility(View.GONE);
            clConformationAlert.setVisibility(View.VISIBLE);

            CustomTextView tvConformationCancel = dialogView.findViewById(R.id.tvConformationCancel);
            CustomTextView tvConformationSave = dialogView.findViewById(R.id.tvConformationSave);
            CustomTextView txtAlertMessage = dialogView.findViewById(R.id.txtAlertMessage);

            txtAlertMessage.setText(message);
            AlertDialog dialog = cameraDialog.create();
            dialog.show();
            if(dialog.getWindow()!=null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            tvConformationCancel.setOnClickListener(v -> dialog.dismiss());
            tvConformationSave.setOnClickListener(v -> {
                try {
                    dialog.dismiss();
                    LoadingIndicator.getLoader().showProgress(context, "Saving details... Please wait", null);
                    StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(2,jsonObject);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[showConfirmationAlert] tvConformationSave - Exception :: " + e);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showConfirmationAlert] Exception :: " + e);
        }
    }
}
