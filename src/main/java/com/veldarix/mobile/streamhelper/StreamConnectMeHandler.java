/*
 * Shows a dialog for choosing how to connect to a team or contact (audio, video, desktop sharing)
 * and turns that choice into either an outgoing session or a test-session screen. showAllMediaMenu
 * builds the dialog and wires the checkbox listeners. Each listener calls getCMSessionChannel,
 * which keeps the select-all box, the OK text colour and the validation hint in step with the
 * boxes. The OK and test buttons share one click handler that folds the boxes into a media-type
 * bit value. OK hands that value to makeVideoCall, which checks permissions and running calls
 * before starting the call activity. A single lazily created instance is shared through
 * getInstance until Destory clears it.
 */
package com.veldarix.mobile.streamhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.connectme.TestConnectMeSessionActivity;
import com.veldarix.mobile.util.WSLog;

import java.text.MessageFormat;
import java.util.ArrayList;

public class StreamConnectMeHandler {

    /**
     * Held until Destory sets it back to null; the next getInstance call then builds a fresh
     * object.
     */
    private static StreamConnectMeHandler instance = null;
    private static String TAG = StreamConnectMeHandler.class.getName();

    public static StreamConnectMeHandler getInstance() {
        if (instance == null) {
            instance = new StreamConnectMeHandler();
        }
        return instance;
    }

    public static void Destory() {
        instance = null;
    }

    /**
     * The context is cast to Activity for the inflater and display metrics, so a non-Activity
     * context throws, the exception is caught at the bottom and logged, and no dialog appears.
     * strTeamName is the title, or is resolved to a display name when bIsDirect is true; if that
     * lookup fails the raw name stays.
     */
    public void showAllMediaMenu(final Context context, String strTeamName, boolean bIsDirect, String strSid) {
        try {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            final View mainInviteOptionsView = inflater.inflate(R.layout.cm_manage_media, null);
            ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_select_all)).setVisibility(View.GONE);
            mainInviteOptionsView.findViewById(R.id.tv_test_connectme_session).setVisibility(View.VISIBLE);
            String strTitleText = strTeamName;
            if (bIsDirect) {
                try {
                    strTitleText = ContactsHandler.getInstance().getDisplayName(strTeamName);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in [getBuddyFirstLastName] : " + e);
                }
            }
            ((TextView) mainInviteOptionsView.findViewById(R.id.title_tv)).setText(MessageFormat.format("Connect to {0}", strTitleText));
            // Displaying layout into dialog.
            final Dialog dilogInvieOptions = new Dialog(context);
            dilogInvieOptions.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dilogInvieOptions.setCancelable(true);
            dilogInvieOptions.setContentView(mainInviteOptionsView);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int iWidth = displaymetrics.widthPixels;
            Window window = dilogInvieOptions.getWindow();
            // Width is 80% of the screen width, truncated to whole pixels: on a 1080-pixel-wide
            // screen the dialog is 864 pixels wide. Height wraps the content.
            window.setLayout((int) (iWidth * 0.80), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            dilogInvieOptions.show();

            ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_select_all)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Checking select-all turns on all three boxes. Unchecking it clears them only
                // when all three are still on, which happens when select-all itself is unticked.
                // When getCMSessionChannel unticks it because one box went off, the other boxes
                // keep their state.
                if (((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_select_all)).isChecked()) {
                    ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_audio_call)).setChecked(Boolean.TRUE);
                    ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_video_call)).setChecked(Boolean.TRUE);
                    ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_deskshare)).setChecked(Boolean.TRUE);
                } else {
                    if (((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_audio_call)).isChecked() && ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_video_call)).isChecked() && ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_deskshare)).isChecked()) {
                        ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_audio_call)).setChecked(Boolean.FALSE);
                        ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_video_call)).setChecked(Boolean.FALSE);
                        ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_deskshare)).setChecked(Boolean.FALSE);
                    }
                }
                getCMSessionChannel(context, mainInviteOptionsView);
            });
            ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_audio_call)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Audio and video exclude each other: checking one clears the other, which fires
                // that box's listener as well.
                if (isChecked) {
                    ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_video_call)).setChecked(false);
                }
                getCMSessionChannel(context, mainInviteOptionsView);
            });
            ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_video_call)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_audio_call)).setChecked(false);
                }
                getCMSessionChannel(context, mainInviteOptionsView);
            });
            ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_deskshare)).setOnCheckedChangeListener((buttonView, isChecked) -> getCMSessionChannel(context, mainInviteOptionsView));
            TextView cancelTextView = mainInviteOptionsView.findViewById(R.id.cancel_tv);
            TextView btnAccept = mainInviteOptionsView.findViewById(R.id.ok_tv);
            View btnTestConnectMe = mainInviteOptionsView.findViewById(R.id.tv_test_connectme_session);

            cancelTextView.setOnClickListener(v -> {
                WSLog.writeInfoLog(TAG, "[cancel] ");
                dilogInvieOptions.dismiss();
            });

            // Shared by OK and the test-session button. It runs once per completed click.
            View.OnClickListener btnOnTouchListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WSLog.writeInfoLog(TAG, "[Ok] ");
                    int iMediaType = 0;
                    // media type bits: 2 = audio, 4 = video, 8 = desktop sharing
                    if (((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_select_all)).isChecked()) {
                        // When select-all is ticked the value is fixed at 12, whatever the
                        // individual boxes hold.
                        iMediaType = 12;
                    } else {
                        // Video outranks audio if both are on, and desktop sharing then adds 8.
                        // Video plus desktop gives 4 + 8 = 12, audio alone gives 2, desktop alone
                        // 8, and nothing gives 0.
                        iMediaType = ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_video_call)).isChecked() ? 4 : (((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_audio_call)).isChecked() ? 2 : 0);
                        iMediaType += ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_deskshare)).isChecked() ? 8 : 0;
                    }
                    WSLog.writeInfoLog(TAG, "mediaType : " + iMediaType);
                    int id = v.getId();
                    if (id == R.id.ok_tv) {
                        // With no media chosen, OK does nothing and the dialog stays open; the
                        // test button below proceeds even with 0.
                        if (0 == iMediaType) {
                            return;
                        }
                        makeVideoCall(context, iMediaType, bIsDirect, strTeamName, strSid);
                    } else if (id == R.id.tv_test_connectme_session) {
                        // The test screen receives the same four values the call would use, under
                        // the keys mediatype, sid, tname and direct.
                        Intent intent = new Intent(context, TestConnectMeSessionActivity.class);
                        intent.putExtra("mediatype", iMediaType);
                        intent.putExtra("sid", strSid);
                        intent.putExtra("tname", strTeamName);
                        intent.putExtra("direct", bIsDirect);
                        context.startActivity(intent);
                    }
                    // Reached after either button's action, so both close the dialog; only the
                    // early return above skips it.
                    dilogInvieOptions.dismiss();
                }
            };
            btnAccept.setOnClickListener(btnOnTouchListener);
            btnTestConnectMe.setOnClickListener(btnOnTouchListener);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showAllMediaMenu] Exception : " + e);
        }
    }

    /**
     * Called after every checkbox change. Select-all mirrors whether all three boxes are on, and
     * setting it fires its listener only when its state actually changes. OK gets the brand
     * primary colour when at least one box is on and a gray colour otherwise; the validation hint
     * shows only in the gray case. The context is cast to Activity for the brand colour lookup.
     */
    public void getCMSessionChannel(Context context, final View mainInviteOptionsView) {
        try {

            if (((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_audio_call)).isChecked() && ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_video_call)).isChecked() && ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_deskshare)).isChecked()) {
                ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_select_all)).setChecked(Boolean.TRUE);
            } else {
                ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_select_all)).setChecked(Boolean.FALSE);
            }

            if (((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_audio_call)).isChecked() || ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_video_call)).isChecked() || ((CheckBox) mainInviteOptionsView.findViewById(R.id.cm_deskshare)).isChecked()) {
                ((TextView) mainInviteOptionsView.findViewById(R.id.ok_tv)).setTextColor(APPMediator.getInstance().getBrandColor((Activity) context, R.attr.colorPrimary));
                mainInviteOptionsView.findViewById(R.id.tv_select_validation).setVisibility(View.GONE);
            } else {
                ((TextView) mainInviteOptionsView.findViewById(R.id.ok_tv)).setTextColor(mainInviteOptionsView.getResources().getColor(R.color.colorPrimary_Gray));
                mainInviteOptionsView.findViewById(R.id.tv_select_validation).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCMSessionChannel] Exception : " + e);
        }
    }

    /**
     * Arguments arrive from the dialog's click handler as bIsDirect, strTeamName and strSid. Three
     * guards run in order and each returns early: missing permission for the media type, an
     * existing session room (with a toast), and an ongoing native call (with a toast). The
     * outgoing call is placed only when all three pass.
     */
    private void makeVideoCall(Context context, int iMediaType, boolean bIsTeam, String strMembers, String strSubject) {
        try {
            WSLog.writeInfoLog(TAG, "[makeVideoCall] mediaType : " + iMediaType);
            if (!ConnectMeHandler.getInstance().isPermissionGrantedForConnectCall(context, iMediaType)) {
                return;
            }

            if (ConnectMeHandler.getInstance().getRoomList().size() > 0) {
                Toast.makeText(context, WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }

            // The member list holds strMembers only when bIsTeam is true and is empty otherwise.
            ArrayList<String> teamMemeber = new ArrayList<String>();
            if (bIsTeam) {
                teamMemeber.add(strMembers);
            }

            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(context, WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }

            // The team flag is sent as 1 or 0, and the returned uid identifies the call for
            // ConnectMeActivity.
            String strUid = ConnectMeHandler.getInstance().makeOutGoingCall(strSubject, strMembers, bIsTeam ? 1 : 0, teamMemeber, iMediaType, null);
            Intent intent = new Intent(context, ConnectMeActivity.class);
            intent.putExtra("uid", strUid);
            intent.putExtra("mediatype", iMediaType);
            intent.putExtra("mediaautoscreenshare", "true");
            // The hosting activity is finished right after the call screen is launched, which
            // again requires context to be an Activity.
            context.startActivity(intent);
            ((Activity) context).finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[makeVideoCall] Exception : " + e);
        }
    }
}
