/*
 * Builds the on-screen rows for live ACE calls and parked calls in a list: it chooses which
 * call-control icons a call may show, fills the row's name, status, time, icons and background,
 * and handles taps on the row or its pickup button. One shared instance comes from getInstance, so
 * every row reads and writes the same fields. showLiveAudioCall stores the context that
 * getCallTypeImage later uses and calls prepareAudioCallOptions, which also records the first
 * connected call's uid that showLiveAudioCall then compares to pick the highlight colour. Parked
 * rows run showCallParkView, whose pickup button leads to onClickParkedCall. Every public method
 * logs exceptions instead of throwing, so a failure leaves a row partly filled.
 */
package com.veldarix.mobile.ace;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldarix.mobile.adapters.call.RecentCallsOptionsAdapter;
import com.veldarix.mobile.adapters.ucc.ContactsAdapater;
import com.veldarix.mobile.adapters.ucc.RecentsAdapter;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACEView {

    public static final int CODE_TRANSFER = 100;
    public static final int CODE_ADD_CALL = 200;
    public static final int CODE_SUP_TRANSFER = 300;
    public static final int CODE_FORWARD_CALL = 400;

    /**
     * Log tag passed to WSLog in every catch block of this class.
     */
    String TAG = ACEView.class.getCanonicalName();
    private static ACEView aceView;

    private String strExistingConnectedUid="";

    /**
     * Creates the instance on the first call and returns the same one afterwards, so
     * strExistingConnectedUid and context are shared by every row drawn through it.
     */
    public static ACEView getInstance() {
        if(null == aceView)
            aceView = new ACEView();
        return aceView;
    }

    /**
     * An empty string means no connected call has been remembered yet; prepareAudioCallOptions
     * then stores the first connected call it handles.
     */
    public String getExistingConnectedUid() {
        return strExistingConnectedUid;
    }

    /**
     * Lets callers replace or clear the remembered uid; setting it back to "" makes the next
     * connected call that prepareAudioCallOptions handles the remembered one.
     */
    public void setExistingConnectedUid(String strExistingConnectedUid) {
        this.strExistingConnectedUid = strExistingConnectedUid;
    }

    /**
     * Returns the drawable ids of the buttons to show for the call in contentValues, in display
     * order. A state branch first picks a base set keyed by option name, then feature flags and
     * call checks remove entries by key; the keys exist only for that removal and are dropped when
     * the values are copied out. An unknown uid or any exception gives an empty array.
     */
    private Integer[] prepareAudioCallOptions(ContentValues contentValues){
        Integer[] audioCallOptionsArray = new Integer[]{};
        try{
            LinkedHashMap<String, Integer> audioCallOptions = new LinkedHashMap<>();

            String uid=contentValues.getAsString("uid");
            // True when the softphone handler holds this call; several options below are kept only
            // in that case.
            boolean isCallExist = SoftPhoneHandler.getInstance().isCallExist(uid);
            ACECallObject aceCallObject=ACEHandler.getInstance().getACECallObject(uid);
            if(aceCallObject == null){
                return audioCallOptionsArray;
            }

            boolean isIncoming = aceCallObject.isIncomingCall();
            // A connected time of zero means the call has not been answered yet.
            boolean isCallConnected = aceCallObject.getConnectedTime() != 0;

            if (isCallConnected) {
                boolean isOnHold = aceCallObject.isOnHold();
                // A conference that is on hold only offers supervised transfer, unhold and end
                // call.
                if (aceCallObject.isConferenceCall() && aceCallObject.isConferenceHold()) {
                    audioCallOptions = new LinkedHashMap<>();
                    audioCallOptions.put("sf_supervisor_transfer", R.drawable.sf_supervisor_transfer);
                    audioCallOptions.put("sf_un_hold", R.drawable.sf_un_hold);
                    audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
                } else if (isOnHold) {
                    audioCallOptions.put("sf_un_hold", R.drawable.sf_un_hold);
                    audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
                    // Supervised transfer is only offered when the handler reports an outbound
                    // connected call it can be transferred to.
                    if(ACEHandler.getInstance().isOutBoundConnectedCallExistForSupTransfer(uid))
                        audioCallOptions.put("sf_supervisor_transfer", R.drawable.sf_supervisor_transfer);
                    // With more than one call and another one connected, the set is rebuilt so
                    // add-call sits before unhold. Example: held call, two calls in the list, a
                    // transfer target present gives supervised transfer, add call, unhold, end
                    // call.
                    if (ACEHandler.getInstance().getCallList().size() > 1 && ACEHandler.getInstance().isConnectedCallExist()) {
                        audioCallOptions = new LinkedHashMap<>();
                        if(ACEHandler.getInstance().isOutBoundConnectedCallExistForSupTransfer(uid))
                            audioCallOptions.put("sf_supervisor_transfer", R.drawable.sf_supervisor_transfer);
                        audioCallOptions.put("sf_add_call", R.drawable.sf_add_call);
                        audioCallOptions.put("sf_un_hold", R.drawable.sf_un_hold);
                        audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
                    }
                    // Only has an effect after the rebuild above, the sole place in this branch
                    // that adds add-call.
                    if (!isCallExist) {
                        audioCallOptions.remove("sf_add_call");
                    }
                } else if (aceCallObject.getPhoneType() != 0 && aceCallObject.getCallid().startsWith("psup_")) {
                    audioCallOptions = new LinkedHashMap<>();
                    audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
                    if(aceCallObject.getWSCallType() == 3)
                        audioCallOptions.put("sf_persistent_beep", R.drawable.sf_persistent_beep);
                } else if (!aceCallObject.isCallConnectedToVM() && !aceCallObject.isSupervisorOrFeatureCodeCall()) {
                    int recordingIcon = R.drawable.sf_recording;
                    if (!aceCallObject.isRecorded())
                        recordingIcon = R.drawable.sf_record;
                    audioCallOptions = new LinkedHashMap<>();
                    audioCallOptions.put("sf_handset_audio", APPMediator.getInstance().getRespectiveDrawable(false, false));
                    audioCallOptions.put("sf_blind_transfer", R.drawable.sf_blind_transfer);
                    audioCallOptions.put("sf_supervisor_transfer", R.drawable.sf_supervisor_transfer);
                    audioCallOptions.put("sf_add_call", R.drawable.sf_add_call);
                    audioCallOptions.put("sf_mobile_call", R.drawable.sf_mobile_call);
                    audioCallOptions.put("sf_park_call", R.drawable.sf_park_call);
                    // Key and icon flip together, so exactly one of sf_mute or sf_un_mute is ever
                    // present; that is why later code removes both keys.
                    audioCallOptions.put((aceCallObject.isMuted() ? "sf_mute" : "sf_un_mute"), (aceCallObject.isMuted() ? R.drawable.sf_mute : R.drawable.sf_un_mute));
                    audioCallOptions.put("sf_vm_transfer", R.drawable.sf_vm_transfer);
                    audioCallOptions.put("sf_hold", R.drawable.sf_hold);
                    if (SoftPhoneHandler.getInstance().isRecordingEnabled(aceCallObject))
                        audioCallOptions.put("recordingicon", recordingIcon);
                    audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);

                    // With several calls on the softphone (phone type 0), a plain call also gets
                    // merge when more than one softphone call is active, while a conference swaps
                    // in speaker mute and split and leaves out voicemail transfer.
                    if (ACEHandler.getInstance().getCallList().size() > 1 && aceCallObject.getPhoneType() == 0) {
                        if (!aceCallObject.isConferenceCall()) {
                            audioCallOptions = new LinkedHashMap<>();
                            audioCallOptions.put("sf_handset_audio", APPMediator.getInstance().getRespectiveDrawable(false, false));
                            audioCallOptions.put("sf_blind_transfer", R.drawable.sf_blind_transfer);
                            audioCallOptions.put("sf_supervisor_transfer", R.drawable.sf_supervisor_transfer);
                            audioCallOptions.put("sf_add_call", R.drawable.sf_add_call);
                            audioCallOptions.put("sf_mobile_call", R.drawable.sf_mobile_call);
                            audioCallOptions.put("sf_park_call", R.drawable.sf_park_call);
                            audioCallOptions.put((aceCallObject.isMuted() ? "sf_mute" : "sf_un_mute"), (aceCallObject.isMuted() ? R.drawable.sf_mute : R.drawable.sf_un_mute));
                            audioCallOptions.put("sf_vm_transfer", R.drawable.sf_vm_transfer);
                            audioCallOptions.put("sf_hold", R.drawable.sf_hold);
                            if (SoftPhoneHandler.getInstance().isRecordingEnabled(aceCallObject))
                                audioCallOptions.put("recordingicon", recordingIcon);
                            audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
                            if (SoftPhoneHandler.getInstance().getActiveCallsList().size() > 1)
                                audioCallOptions.put("sf_merge", R.drawable.sf_merge);
                        } else {
                            audioCallOptions = new LinkedHashMap<>();
                            audioCallOptions.put("sf_handset_audio", APPMediator.getInstance().getRespectiveDrawable(false, false));
                            audioCallOptions.put("sf_speaker_mute", R.drawable.sf_speaker_mute);
                            audioCallOptions.put("sf_blind_transfer", R.drawable.sf_blind_transfer);
                            audioCallOptions.put("sf_supervisor_transfer", R.drawable.sf_supervisor_transfer);
                            audioCallOptions.put("sf_add_call", R.drawable.sf_add_call);
                            audioCallOptions.put("sf_split", R.drawable.sf_split);
                            audioCallOptions.put("sf_mobile_call", R.drawable.sf_mobile_call);
                            audioCallOptions.put("sf_park_call", R.drawable.sf_park_call);
                            audioCallOptions.put((aceCallObject.isMuted() ? "sf_mute" : "sf_un_mute"), (aceCallObject.isMuted() ? R.drawable.sf_mute : R.drawable.sf_un_mute));
                            audioCallOptions.put("sf_hold", R.drawable.sf_hold);
                            if (SoftPhoneHandler.getInstance().isRecordingEnabled(aceCallObject))
                                audioCallOptions.put("recordingicon", recordingIcon);
                            audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
                        }
                    }
                    // Mobile call is dropped when the handler reports that no mobile call
                    // preference is available.
                    if (!ACEHandler.getInstance().isMoblieCallPrefAvailable()) {
                        audioCallOptions.remove("sf_mobile_call");
                    }
                    // Add call, merge and voicemail transfer need the call to exist in the
                    // softphone handler.
                    if (!isCallExist) {
                        audioCallOptions.remove("sf_add_call");
                        audioCallOptions.remove("sf_merge");
                        audioCallOptions.remove("sf_vm_transfer");
                    }

                    // The first connected call is remembered; blind transfer is offered only for that call
                    if (strExistingConnectedUid != null && strExistingConnectedUid.equalsIgnoreCase(""))
                        strExistingConnectedUid = aceCallObject.getUid();
                    // Example: rows for uids "A" then "B" are built with the field empty; "A" is
                    // stored, so "A" keeps blind transfer and "B" loses it. The comparison ignores
                    // case.
                    if (strExistingConnectedUid != null && !strExistingConnectedUid.equalsIgnoreCase(aceCallObject.getUid()))
                        audioCallOptions.remove("sf_blind_transfer");

                    // A conference replaces everything built so far, so the removals above do not
                    // apply to it; its set has no blind transfer, mobile call or voicemail
                    // transfer to remove.
                    if (aceCallObject.isConferenceCall()) {
                        audioCallOptions = new LinkedHashMap<>();
                        audioCallOptions.put("sf_handset_audio", APPMediator.getInstance().getRespectiveDrawable(false, false));
                        audioCallOptions.put("sf_speaker_mute", R.drawable.sf_speaker_mute);
                        audioCallOptions.put((aceCallObject.isMuted() ? "sf_mute" : "sf_un_mute"), (aceCallObject.isMuted() ? R.drawable.sf_mute : R.drawable.sf_un_mute));
                        audioCallOptions.put("sf_hold", R.drawable.sf_hold);
                        audioCallOptions.put("sf_split", R.drawable.sf_split);
                        if (SoftPhoneHandler.getInstance().isRecordingEnabled(aceCallObject))
                            audioCallOptions.put("recordingicon", recordingIcon);
                        audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
                    }
                    // Runs after the conference rebuild, so audio routing and speaker mute are
                    // removed for both plain and conference calls when the call is not held
                    // locally.
                    if (!isCallExist) {
                        audioCallOptions.remove("sf_handset_audio");
                        audioCallOptions.remove("sf_speaker_mute");
                    }
                } else {
                    // Covers connected calls that are on voicemail or are supervisor or
                    // feature-code calls: audio routing only when the call is local, then mute
                    // toggle, hold, end call, and the beep when the call type is 3.
                    audioCallOptions = new LinkedHashMap<>();
                    if (isCallExist)
                        audioCallOptions.put("sf_handset_audio", APPMediator.getInstance().getRespectiveDrawable(false, false));
                    audioCallOptions.put((aceCallObject.isMuted() ? "sf_mute" : "sf_un_mute"), (aceCallObject.isMuted() ? R.drawable.sf_mute : R.drawable.sf_un_mute));
                    audioCallOptions.put("sf_hold", R.drawable.sf_hold);
                    audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
                    if (aceCallObject.getWSCallType() == 3)
                        audioCallOptions.put("sf_persistent_beep", R.drawable.sf_persistent_beep);
                }
            } else if (isIncoming) {
                // Ringing incoming call. Each non-null branch removes end call, and with a nonzero
                // phone type a branch whose remote event status is 0 also removes accept. Example:
                // phone type 1 with one branch at status 0 leaves only forward; an empty branch
                // map keeps all three.
                audioCallOptions = new LinkedHashMap<>();
                audioCallOptions.put("sf_accept_call", R.drawable.sf_accept_call);
                audioCallOptions.put("sf_forward_call", R.drawable.sf_forward_call);
                audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);

                for (Map.Entry<String, ACEBranchObject> entry : aceCallObject.getBranchMap().entrySet()) {
                    ACEBranchObject aceBranchObject = entry.getValue();
                    if (aceBranchObject != null) {
                        if (aceCallObject.getPhoneType() > 0 && aceBranchObject.getRemoteEventStatus() == 0) {
                            audioCallOptions.remove("sf_accept_call");
                            audioCallOptions.remove("sf_reject_call");
                        } else {
                            audioCallOptions.remove("sf_reject_call");
                        }
                    }
                }

                if (!UCCHelper.getInstance().isFeatureEnabled("call_forward_on_ringing")) {
                    audioCallOptions.remove("sf_forward_call");
                }
            } else if (aceCallObject.getPhoneType() == 0) {
                audioCallOptions = new LinkedHashMap<>();
                audioCallOptions.put("sf_handset_audio", APPMediator.getInstance().getRespectiveDrawable(false, false));
                audioCallOptions.put("sf_reject_call", R.drawable.sf_reject_call);
            }

            // Mute is removed only when the call is not local and the ace_mute feature is off.
            if (!isCallExist && !UCCHelper.getInstance().isFeatureEnabled("ace_mute")) {
                audioCallOptions.remove("sf_mute");
                audioCallOptions.remove("sf_un_mute");
            }

            // Feature-flag pruning applies to every branch above; the mobile-call and
            // voicemail-transfer flags are only checked for local calls.
            if (!UCCHelper.getInstance().isFeatureEnabled("ace_call_park")) {
                audioCallOptions.remove("sf_park_call");
            }
            if (!UCCHelper.getInstance().isFeatureEnabled("ace_warm_transfer")) {
                audioCallOptions.remove("sf_supervisor_transfer");
            }
            if (isCallExist) {
                if (!UCCHelper.getInstance().isFeatureEnabled("mobile_call_preferences")) {
                    audioCallOptions.remove("sf_mobile_call");
                }
                if (!UCCHelper.getInstance().isFeatureEnabled("vm_transfer")) {
                    audioCallOptions.remove("sf_vm_transfer");
                }
            }
            // LinkedHashMap keeps insertion order, so the array order is the grid order.
            if(!audioCallOptions.isEmpty())
                audioCallOptionsArray = audioCallOptions.values().toArray(new Integer[0]);
        }catch(Exception e){
            // The array is only assigned after all pruning, so an exception anywhere above returns
            // the empty array.
            WSLog.writeInfoLog(TAG, "[prepareAudioCallOptions] Exception "+e);
        }
        return audioCallOptionsArray;
    }

    /**
     * Fills one live-call row from the call object found by uid. It stores context for
     * getCallTypeImage, binds the options grid, then sets the name, status line, time, recording
     * overlay, timer and background. The pickup button is hidden before the uid lookup, so an
     * unknown uid leaves the row with the button hidden and nothing else changed.
     */
    public void showLiveAudioCall(View view, ContentValues contentValues, Fragment fragment, Context context, RecentsAdapter.ACEViewListener recentsViewListener, ContactsAdapater.ACEViewListener contactsViewListener){
        try{
            this.context = context;
            ImageView callTypeImageView =  view.findViewById(R.id.callTypeIcon);
            GridView audioCallOptionsGridView = view.findViewById(R.id.gdv_audio_call_view);
            TextView userNameTextView =  view.findViewById(R.id.noti_buddyname);
            TextView strUserMsgTextView =  view.findViewById(R.id.noti_chatmessage);
            TextView receivedTimeTextView =  view.findViewById(R.id.noti_chatreceivedtime);
            ImageView overlayRecordingImageView =  view.findViewById(R.id.iv_call_recording);
            Button btnPickupCallUnavailableBtn = view.findViewById(R.id.bt_pickup_call_button);
            CustomTextView tvMonitoringName = view.findViewById(R.id.tvMonitoringName);

            btnPickupCallUnavailableBtn.setVisibility(View.GONE);

            String uid=contentValues.getAsString("uid");
            ACECallObject aceCallObject=ACEHandler.getInstance().getACECallObject(uid);
            if(aceCallObject == null){
                return;
            }
            // A missing msgtype value throws when unboxed and the catch logs it, leaving the row
            // partly filled.
            int msgType = contentValues.getAsInteger("msgtype");

            // colorDefault marks the remembered connected call that is not on hold; every other
            // row is transparent unless it is a conference.
            int colorDefault = context.getColor(R.color.color_call_view);
            int colorActive = context.getColor(R.color.transparent);

            callTypeImageView.setVisibility(View.VISIBLE);

            audioCallOptionsGridView.setVisibility(View.VISIBLE);

            // Must run before the background check below, because it may set
            // strExistingConnectedUid for this call.
            Integer[] audioCallOptionsArray = prepareAudioCallOptions(contentValues);
            RecentCallsOptionsAdapter audioCallOptionsAdapter = new RecentCallsOptionsAdapter(fragment, context, audioCallOptionsArray);
            // The adapter receives the call object as well as the icon ids.
            audioCallOptionsAdapter.setAceCallObject(aceCallObject);
            audioCallOptionsGridView.setAdapter(audioCallOptionsAdapter);

            boolean isIncoming = aceCallObject.isIncomingCall();

            boolean isConnected = aceCallObject.getConnectedTime() != 0;

            // Stays "Ringing" for an incoming call that is not connected and for an outgoing call
            // with status 1.
            String callStatusText = "Ringing";

            String buddyName = aceCallObject.getDisplayName();
            // Verified calls have the "[V]" marker removed and a verified icon drawn at the start
            // of the name; other names are shown unchanged.
            if(aceCallObject.isVerifiedCall()) {
                buddyName = buddyName.replace("[V]", "");
                userNameTextView.setText(buddyName);
                userNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified, 0, 0, 0);
                userNameTextView.setCompoundDrawablePadding(5);
                userNameTextView.invalidate();
            }else{
                userNameTextView.setText(buddyName);
                userNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                userNameTextView.setCompoundDrawablePadding(0);
                userNameTextView.invalidate();
            }

            // A non-empty monitored agent shows a "Monitoring:" line with that agent's display
            // name from the softphone handler.
            String mAgent = aceCallObject.getmAgent();
            if (null != mAgent && !mAgent.isEmpty()) {
            	tvMonitoringName.setVisibility(View.VISIBLE);
            	String agentMonitoredName = MessageFormat.format("Monitoring: {0}", SoftPhoneHandler.getInstance().getDisplayName(aceCallObject.getmAgent()));
            	tvMonitoringName.setText(agentMonitoredName);
            }else{
            	tvMonitoringName.setVisibility(View.GONE);
            }

            if(isIncoming) {
                if (isConnected)
                    callStatusText =  !aceCallObject.isOnHold() ? "Connected Call" : "On Hold";
                // Key 1 selects the inbound icon; a null drawable from getCallTypeImage throws on
                // the cast and is logged.
                callTypeImageView.setImageBitmap(((BitmapDrawable)getCallTypeImage(msgType, 1)).getBitmap());
            }else{
                if (isConnected){
                    callStatusText =  !aceCallObject.isOnHold() ? "Connected Call" : "On Hold";
                }else {
                    int callStatus = aceCallObject.getCallStatus();
                    // Maps the outgoing call status to text. Example: 2 gives "Progress", 1 keeps
                    // "Ringing", and an unlisted value such as 5 gives "Call Ended".
                    switch (callStatus) {
                        case -1:
                            callStatusText = "Connecting ...";
                            break;
                        case 0:
                            callStatusText = "Trying";
                            break;
                        case 1:
                            break;
                        case 2:
                            callStatusText = "Progress";
                            break;
                        case 3:
                            callStatusText = "Call Connected";
                            break;
                        case 10:
                            callStatusText = "Incoming Call";
                            break;
                        default:
                            callStatusText = "Call Ended";
                            break;
                    }
                }

                callTypeImageView.setImageBitmap(((BitmapDrawable)getCallTypeImage(msgType, 0)).getBitmap());
            }

            if (isConnected){
                // Connected rows show elapsed time since connection; others show the formatted
                // localdatetime value from the row data.
                String callDuration = getCallDuration(aceCallObject.getConnectedTime());
                receivedTimeTextView.setText(callDuration);
            } else{
                receivedTimeTextView.setText(DateUtils.getInstance().fmtDateTime(contentValues.getAsString("localdatetime")));
            }
            String callerID = "";
            // A call the softphone holds shows its line number; otherwise the phone type names the
            // device, with 0, 3 and unlisted types all shown as "On Softphone".
            if (SoftPhoneHandler.getInstance().getSoftPhoneObject(uid) != null) {
                callerID = "On Line " + SoftPhoneHandler.getInstance().getLineNumber(uid);
            } else {
                switch (aceCallObject.getPhoneType()) {
                    case 0:
                        callerID = "On Softphone";
                        break;
                    case 1:
                        callerID = "On IP1";
                        break;
                    case 2:
                        callerID = "On IP2";
                        break;
                    case 4:
                        callerID = "On PSTN";
                        break;
                    default:
                        callerID = "On Softphone";
                        break;
                }
            }

            // The overlay is set on every bind so a reused row does not keep a previous call's
            // state.
            if(aceCallObject.isRecorded())
                overlayRecordingImageView.setVisibility(View.VISIBLE);
            else
                overlayRecordingImageView.setVisibility(View.GONE);

            // A conference overrides whatever status text was chosen above.
            if(aceCallObject.isConferenceCall()){
                if(aceCallObject.isConferenceHold())
                    callStatusText = "Conf.Hold";
                else
                    callStatusText = "Conf.Call";
            }

            // Only the status part is wrapped in bold tags, rendered through Html.fromHtml.
            String strUserMsg = callerID + " : " + "<b>" + callStatusText + "</b>";
            strUserMsgTextView.setText(Html.fromHtml(strUserMsg));

            if (isConnected){
                // Only one timer is started: the recents listener if present, otherwise the
                // contacts listener.
                if (null != recentsViewListener)
                    recentsViewListener.startCallTimer();
                else if (null != contactsViewListener)
                    contactsViewListener.startCallTimer();
            }

            boolean isOnHold = aceCallObject.isOnHold();

            // Highlight needs all three: connected, not held, and equal to the remembered uid. A
            // null remembered uid throws here and is logged.
            if(isConnected && !isOnHold && strExistingConnectedUid.equalsIgnoreCase(aceCallObject.getUid()))
                view.setBackgroundColor(colorDefault);
            else
                view.setBackgroundColor(colorActive);

            // Conference colour wins over both colours above.
            if(aceCallObject.isConferenceCall()) {
                view.setBackgroundColor(context.getColor(R.color.color_call_conference));
            }

        }catch(Exception e){
            WSLog.writeInfoLog(TAG, "[showLiveAudioCall] Exception "+e);
        }

    }

    /**
     * Fills a parked-call row from the item's "tname", "ParkNumber" and "ParkTimeOut" values,
     * hides the options grid and recording overlay, and shows a pickup button. The button is made
     * visible only after the data is set, so an exception earlier leaves it hidden.
     */
    public void showCallParkView(View view, ContentValues item, Context context, RecentsAdapter.ACEViewListener recentsViewListener, ContactsAdapater.ACEViewListener contactsViewListener){
        try{

            ImageView callTypeImageView = view.findViewById(R.id.callTypeIcon);
            TextView userNameTextView =  view.findViewById(R.id.noti_buddyname);
            TextView strUserMsgTextView =  view.findViewById(R.id.noti_chatmessage);
            TextView receivedTimeTextView =  view.findViewById(R.id.noti_chatreceivedtime);
            Button btnPickupCallUnavailableBtn = view.findViewById(R.id.bt_pickup_call_button);
            GridView audioCallOptionsGridView = view.findViewById(R.id.gdv_audio_call_view);
            ImageView overlayRecordingImageView =  view.findViewById(R.id.iv_call_recording);
            overlayRecordingImageView.setVisibility(View.GONE);

            btnPickupCallUnavailableBtn.setVisibility(View.GONE);
            audioCallOptionsGridView.setVisibility(View.GONE);

            callTypeImageView.setVisibility(View.VISIBLE);

            view.setBackgroundColor(Color.TRANSPARENT);

            final String callerName = item.getAsString("tname");
            // Verification is decided from the raw name before "[V]" is stripped below.
            boolean isVerifiedCall = SoftPhoneHandler.getInstance().isVerifiedCall(callerName);

            String buddyName = callerName.replace("[V]", "");
            userNameTextView.setText(buddyName);

            if(isVerifiedCall) {
                userNameTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified, 0, 0, 0);
                userNameTextView.setCompoundDrawablePadding(5);
                userNameTextView.invalidate();
            }else{
                userNameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                userNameTextView.setCompoundDrawablePadding(0);
                userNameTextView.invalidate();
            }
            callTypeImageView.setImageResource(R.drawable.call_park);

            String parkedNumber = item.getAsString("ParkNumber");
            strUserMsgTextView.setText(MessageFormat.format("Parked On: {0}", parkedNumber));

            // ParkTimeOut is read as an end time in epoch seconds; a missing value throws on
            // unboxing and is logged.
            String callDuration = getCallparkDuration(item.getAsLong("ParkTimeOut"));
            receivedTimeTextView.setText(callDuration);
            btnPickupCallUnavailableBtn.setVisibility(View.VISIBLE);

            if (null != recentsViewListener)
                recentsViewListener.startCallTimer();
            else if (null != contactsViewListener)
                contactsViewListener.startCallTimer();

            // The listener captures the stripped name and the park number for the pickup request.
            btnPickupCallUnavailableBtn.setOnClickListener(v -> onClickParkedCall(buddyName, parkedNumber, context));

        }catch(Exception e){
            WSLog.writeInfoLog(TAG, "[showCallParkView] Exception "+e);
        }
    }

    /**
     * Builds the pickup request for a parked call: NUMBERS holds a JSON array, stored as a string,
     * with one entry for the park number and an empty type; the number is also the target, and the
     * request is tagged "parkpickedcall" with the caller name. SoftPhoneHandler receives it with
     * false and -1; a JSON error is logged and nothing is sent.
     */
    private void onClickParkedCall(String buddyName, String parkNumber, Context context){
        try{
            JSONArray numbersArray = new JSONArray();
            JSONObject phoneNumberObject = new JSONObject();
            phoneNumberObject.put("number", parkNumber);
            phoneNumberObject.put("type", "");
            numbersArray.put(phoneNumberObject);

            JSONObject atomsJSon = new JSONObject();
            atomsJSon.put("NUMBERS",numbersArray.toString());
            atomsJSon.put("CALL_TO_NUMBER", parkNumber);
            atomsJSon.put("type","parkpickedcall");
            atomsJSon.put("buddyname",buddyName);

            SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(context, atomsJSon, false, -1);

        }catch(Exception e){
            WSLog.writeInfoLog(TAG, "[onClickParkedCall] Exception "+e);
        }
    }

    /**
     * Shows time left until endTime (epoch seconds) as mm:ss. Example: endTime 125 seconds from
     * now gives "02:05"; minutes wrap at 60, so hours are not shown.
     */
    public String getCallparkDuration(long endTime){
        String dateDisplay = "00:00:00";
        try {
            // Set Current Time
            long current_Time = System.currentTimeMillis()/1000L;

            long sec = (endTime - current_Time)%60;
            long min = ((endTime - current_Time)/60)%60;
            dateDisplay = String.format("%02d:%02d", min, sec);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getCallparkDuration] Exeption : " + e);
        }
        return dateDisplay;
    }

    /**
     * Shows time since connectedTime (epoch seconds) as h:mm:ss. Example: 3725 seconds gives
     * "1:02:05"; hours wrap at 24, so 25 hours shows as "1:00:00".
     */
    private String getCallDuration(long connectedTime){
        String dateDisplay = "00:00:00";
        try {
            // Set Current Time
            final long current_Time = System.currentTimeMillis()/1000L;

            long diff = (current_Time - connectedTime);
            long sec = diff%60;
            long min = (diff/60)%60;
            long hr = ((diff/60)/60)%24;

            dateDisplay = String.format("%d:%02d:%02d", hr, min, sec);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getCallDuration] Exeption : " + e);
        }
        return dateDisplay;
    }

    /**
     * Set only by showLiveAudioCall; getCallTypeImage reads it, so it must run after that method.
     * Before that it is null and getCallTypeImage returns null.
     */
    private Context context = null;

    /**
     * callTypeKey 0 selects the outbound icon and any other value the inbound one, in either the
     * video or the voice pair. Returns null if loading fails.
     */
    private Drawable getCallTypeImage(int msgType, int callTypeKey){
        Drawable callTypeImage = null;
        try {
            // 60 is the video call message type
            if(msgType == 60){
                if(callTypeKey == 0)
                    callTypeImage = context.getResources().getDrawable(R.drawable.outbound_video);
                else
                    callTypeImage = context.getResources().getDrawable(R.drawable.inbound_video);
            }else{
                if(callTypeKey == 0)
                    callTypeImage = context.getResources().getDrawable(R.drawable.outbound_call);
                else
                    callTypeImage = context.getResources().getDrawable(R.drawable.inbound_call);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in getCallTypeImage :: " + e);
        }
        return callTypeImage;
    }

    /**
     * Handles a tap on a live-call row: calls the softphone does not hold only show a toast; held
     * calls open the call screen for that uid.
     */
    public void onClickActiveCallView(ContentValues item, Context context) {
        try{
            Bundle bundle = new Bundle();
            if(SoftPhoneHandler.getInstance().getSoftPhoneObject(item.getAsString("uid")) == null){
                Toast.makeText(context,WorldSmartAlerts.ACE_CALL_TAP_MESSAGE, Toast.LENGTH_SHORT).show();
            }
            else {
                WSLog.writeErrLog(TAG, "Calling SoftPhoneCall Activity");
                Intent callActivityIntent = new Intent(context, SoftPhoneCallActivity.class);
                // setFlags replaces all flags, so reorder-to-front is added after it; NEW_TASK
                // lets a non-activity context start the screen.
                callActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                callActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                bundle.putString("CALL_UID", item.getAsString("uid"));
                // The search-finish notification is sent before the call screen starts.
                WSNotification.getInstance().sendNotification("ws_notification_update_search_finish", null);
                callActivityIntent.putExtras(bundle);
                // The call screen receives "do_not_map" as the string "true" next to the CALL_UID
                // bundle.
                callActivityIntent.putExtra("do_not_map", "true");
                context.startActivity(callActivityIntent);
            }
        }catch (Exception e){
            WSLog.writeInfoLog(TAG, "[onClickActiveCallView] Exception "+e);
        }
    }
}
