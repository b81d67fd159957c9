/*
 * Supplies the icon row of call options for one call, where each option is a drawable resource ID.
 * The drawable's resource entry name doubles as the event type sent to the server. getView sets
 * each icon's selected state from the call and audio state, and attaches a click handler. The
 * handler maps the event name to an event ID through ACEHandler.getEvent and performs that
 * option's local action. Unless the case returns early, it then sends the event with the call's
 * uid and refreshes the host fragment's list. Transfer, add-call, forward and voicemail options
 * open CallOptionActivity through addCall with a request code per action. setAceCallObject must be
 * called before rows are drawn.
 */
package com.veldarix.mobile.adapters.call;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.ace.ACEView;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.fragment.ucc.ContactsFragment;
import com.veldarix.mobile.fragment.ucc.RecentsFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneGatewayProtocols;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.softphone.WSAudioManager;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.CallOptionActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

public class RecentCallsOptionsAdapter extends BaseAdapter {

    private static final String TAG = RecentCallsOptionsAdapter.class.getCanonicalName();
    private Context mContext;
    /**
     * Drawable IDs in display order. For example, a drawable named sf_mute gives the event type
     * "sf_mute" both for the state checks and for the server event.
     */
    private Integer[] mCallOptionsList;
    /**
     * The call that every option acts on; it stays null until setAceCallObject is called, and
     * while it is null rows get no image or click handler.
     */
    private ACECallObject aceCallObject = null;
    /**
     * Refreshed after a click; only RecentsFragment and ContactsFragment are recognised, and any
     * other fragment is left untouched.
     */
    private Fragment fragment;

    public RecentCallsOptionsAdapter(Fragment fragment, Context context, Integer[] mCallOptionsList) {
        this.fragment = fragment;
        this.mCallOptionsList = mCallOptionsList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mCallOptionsList.length;
    }

    @Override
    public Object getItem(int position) {
        return mCallOptionsList[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so the list has no stable IDs.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MyViewHolder holder;
        View rowView = convertView;

        // A new row stores its holder as the view tag; a recycled row reads it back and skips the
        // inflate and lookup.
        if (convertView == null) {
            holder = new MyViewHolder();
            rowView = LayoutInflater.from(mContext).inflate(R.layout.softphone_calloptions, parent, false);
            holder.callOptionImage = (ImageView) rowView.findViewById(R.id.iv_call_option);
            rowView.setTag(holder);
        } else {
            holder = (MyViewHolder) rowView.getTag();
        }

        if (aceCallObject == null) {
            WSLog.writeErrLog(TAG, "[getView] aceCallObejct is not found -------------");
            return rowView;
        }

        holder.callOptionImage.setImageResource(mCallOptionsList[position]);
        // The original resource ID is kept in the tag, so the click handler recovers the event
        // name even after the image is swapped, as happens at the supervisor transfer check below.
        holder.callOptionImage.setTag(mCallOptionsList[position]);
        final ImageView callOptionImage = holder.callOptionImage;

        final int imgResId = (Integer) holder.callOptionImage.getTag();
        final String event = mContext.getResources().getResourceEntryName(imgResId);

        // With more than one call and this call on hold, the supervisor transfer icon switches to
        // its connect image, the second step of that transfer.
        if (ACEHandler.getInstance().getCallList().size() > 1 && aceCallObject.isOnHold() && event.equalsIgnoreCase("sf_supervisor_transfer")) {
            holder.callOptionImage.setImageResource(R.drawable.supervisor_transfer_connect);
        }

        // The selected state mirrors live state. Mute icons are selected while the call is muted,
        // the handset audio icon while the speakerphone is active, speaker mute for conference
        // calls, and the beep icon while beep is enabled.
        if (event.equalsIgnoreCase("sf_un_mute") || event.equalsIgnoreCase("sf_mute")) {
            callOptionImage.setSelected(aceCallObject.isMuted());
        }

        if (event.equalsIgnoreCase("sf_handset_audio")) {
            callOptionImage.setSelected(WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.SPEAKER_PHONE ? true : false);
        }

        if (event.equalsIgnoreCase("sf_speaker_mute")) {
            callOptionImage.setSelected(aceCallObject.isConferenceCall() ? true : false);
        }

        if (event.equalsIgnoreCase("sf_persistent_beep")) {
            callOptionImage.setSelected(aceCallObject.isBeepEnabled());
        }

        callOptionImage.setOnClickListener(imgView -> {
            try {
                // The event name is re-read from the tag at click time, not from the name computed
                // when the row was drawn.
                final int clickedResId = (Integer) callOptionImage.getTag();
                final String clickedEvent = mContext.getResources().getResourceEntryName(clickedResId);
                final String uid = aceCallObject.getUid();
                ContentValues contentValues = new ContentValues();
                // These values are built once and sent after the switch; cases below may add keys
                // such as tid, enable or subevent.
                contentValues.put("eventtype", clickedEvent);
                contentValues.put("uid", aceCallObject.getUid());
                int eventId = ACEHandler.getInstance().getEvent(clickedEvent);

                // event ids as resolved by ACEHandler from the option's resource name
                switch (eventId)
                {

                    // Flips the local manual hold flag, then falls through to the shared send.
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_HOLD_RESUME:
                        aceCallObject.setManualACEHoldStatus(!aceCallObject.isOnHold());
                        break;
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_MOBILE_CALL:
                        onClickMobileCallPreferences(contentValues);
                        return;
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_BLIEND_TRANSFER:
                        // Blind transfer stores the uid as the recents call and holds the call.
                        // The hold is local when the softphone owns the call; otherwise a copy of
                        // the values with eventtype sf_hold goes to the server. The transfer
                        // picker then opens with code 100.
                        ACEHandler.getInstance().setRecentsAceCallUid(uid);
                        if (SoftPhoneHandler.getInstance().isCallExist(uid)) {
                            SoftPhoneHandler.getInstance().holdCall(uid);
                        } else {
                            ContentValues ctv = new ContentValues();
                            // A copy is used so that overriding eventtype does not change the
                            // values sent after the switch.
                            ctv.putAll(contentValues);
                            ctv.put("eventtype", "sf_hold");
                            ACEHandler.getInstance().sendACEEventToServer(ctv);
                        }
                        addCall(uid, contentValues, 100);
                        break;
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_WARM_TRANSFER:
                        // Warm transfer takes two clicks. The first click, with the call not on
                        // hold, holds it, opens the supervised transfer picker (code 300) and
                        // marks it as the active supervisor transfer. The second click, with the
                        // call held, looks for the other connected call.
                        if (aceCallObject.isOnHold()) {
                            // The connected uid comes from ACEView, or from the softphone's active
                            // call if ACEView has none. If it differs from this call, the event is
                            // sent with that uid as tid and the handler returns; phone type 4 goes
                            // through performEventFromAce instead of the server.
                            String adminUID = ACEView.getInstance().getExistingConnectedUid();
                            ACECallObject _aceCallObject;
                            if (adminUID.isEmpty()) {
                                adminUID = SoftPhoneHandler.getInstance().getActiveCallUID();
                                _aceCallObject = SoftPhoneHandler.getInstance().getSoftPhoneObject(adminUID);
                            } else {
                                _aceCallObject = ACEHandler.getInstance().getACECallObject(adminUID);
                            }
                            // When no other call is found, or it is this same call, control falls
                            // through to store the uid and send the plain event.
                            if (!adminUID.isEmpty() && !adminUID.equalsIgnoreCase(uid)) {
                                ACEHandler.getInstance().setRecentsAceCallUid("");
                                contentValues.put("tid", adminUID);
                                if (_aceCallObject != null && _aceCallObject.getPhoneType() == 4) {
                                    ACEHandler.getInstance().performEventFromAce(contentValues);
                                } else {
                                    ACEHandler.getInstance().sendACEEventToServer(contentValues);
                                }
                                return;
                            }
                        } else {
                            if (SoftPhoneHandler.getInstance().isCallExist(uid)) {
                                SoftPhoneHandler.getInstance().holdCall(uid);
                            } else {
                                ContentValues ctv = new ContentValues();
                                ctv.putAll(contentValues);
                                ctv.put("eventtype", "sf_hold");
                                ACEHandler.getInstance().sendACEEventToServer(ctv);
                            }
                            addCall(uid, contentValues, 300);
                            SoftPhoneHandler.getInstance().setActiveSupervisorTransferId(uid);
                        }
                        ACEHandler.getInstance().setRecentsAceCallUid(uid);
                        break;
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALL_FORWARD:
                        addCall(uid, contentValues, 400);
                        break;
                    case SoftPhoneGatewayProtocols.WS_PERSISTENT_MONITOR_ENABLE_DISABLE_BEEP:
                    {
                        // The enable value is the opposite of the current state: a call with beep
                        // on sends 0 and one with beep off sends 1.
                        if (aceCallObject.isBeepEnabled()) {
                            contentValues.put("enable", 0);

                        } else {
                            contentValues.put("enable", 1);
                        }
                    }
                        break;
                    case SoftPhoneGatewayProtocols.WS_VM_TRANSFER:
                        addCall(uid, contentValues, 500);
                        break;
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_SPLIT:
                    {
                        // Splits using the first entry in the softphone's conference list, and
                        // only if the softphone still has that call; an empty list throws and the
                        // exception is logged.
                        String callId = SoftPhoneHandler.getInstance().getConferenceSoftPhoneList().get(0).getUid();
                        if (SoftPhoneHandler.getInstance().isCallExist(callId))
                            SoftPhoneHandler.getInstance().splitConference(callId);
                    }
                    break;
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_ADDCALL:
                        addCall(uid, contentValues, 200);
                        break;
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_SPEAKER:
                        // With Bluetooth active, the user picks the output in a dialog and no
                        // event is sent. Otherwise a non-speaker route switches to the
                        // speakerphone, while the speakerphone switches to a wired headset if
                        // present and to the earpiece otherwise.
                        if (WSAudioHandler.getInstance().isBlueToothActive()) {
                            DialogUtils.getDialogInstance().showDialogForAudioSelection(mContext);
                            return;
                        }
                        if (WSAudioHandler.getInstance().getActiveAudioDevice() != WSAudioManager.AudioDevice.SPEAKER_PHONE) {
                            WSAudioHandler.getInstance().enableSpeakerPhone();
                        } else if (WSAudioHandler.getInstance().isBlueToothActive()) {
                            WSAudioHandler.getInstance().enableBluetooth();
                        } else if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                            WSAudioHandler.getInstance().enableWiredHeadSet();
                        } else if (WSAudioHandler.getInstance().hasEarpiece()) {
                            WSAudioHandler.getInstance().enableEarPiece();
                        } else {
                            WSAudioHandler.getInstance().enableEarPiece();
                            WSLog.writeErrLog(TAG, "[speakerOnOff] Some thing Wrong There is No Ear Piece in the device");
                        }
                        break;
                    case SoftPhoneGatewayProtocols.WS_ACE_EVENT_SPEAKER_MUTE:
                    {
                        // When the remote mute flag is false, it is set and the conference is
                        // remotely muted; otherwise an unmute is requested.
                        if (!aceCallObject.isRemoteMuteStatus()) {
                            aceCallObject.setRemoteMuteStatus(true);
                            SoftPhoneHandler.getInstance().remoteMuteConference(aceCallObject.getUid());
                        } else {
                            SoftPhoneHandler.getInstance().remoteUnMuteConference(aceCallObject.getUid());
                        }
                    }
                    break;
                }

                // Every case that ends with break reaches this send, so local actions are still
                // reported to the server; cases that return skip it.
                ACEHandler.getInstance().sendACEEventToServer(contentValues);
                // Redraws the host list so icon selection states reflect the new call state.
                if (fragment != null) {
                    if (fragment instanceof RecentsFragment)
                        ((RecentsFragment) fragment).adapter.notifyDataSetChanged();
                    else if (fragment instanceof ContactsFragment)
                        ((ContactsFragment) fragment).mAdaptor.notifyDataSetChanged();

                }
            } catch (Exception e) {
                // Exceptions from any option, including a null call object, are logged here and
                // the click does nothing further.
                WSLog.writeInfoLog(TAG, "[callOptionImage.setOnClickListener] Exception " + e);
            }
        });
        return rowView;
    }

    /**
     * View holder for a call option row.
     */
    private class MyViewHolder {
        ImageView callOptionImage;
    }

    public void setAceCallObject(ACECallObject callObject) {
        this.aceCallObject = callObject;
    }

    /**
     * Does nothing if the softphone owns the call but is not connected to the server. Otherwise it
     * shows a dialog listing the mobile call preferences, and a tap toasts the choice, sends it
     * and closes the dialog. An empty list shows an alert toast instead.
     */
    public void onClickMobileCallPreferences(final ContentValues contentValues) {
        try {
            if (aceCallObject == null) {
                WSLog.writeErrLog(TAG, "[onClickMobileCallPreferences] aceCallObejct is not found -------------");
                return;
            }
            String callId = aceCallObject.getUid();
            if (SoftPhoneHandler.getInstance().isCallExist(callId) && !SoftPhoneHandler.getInstance().isConnectedToServer(APPMediator.getInstance().getHomeActivityContext(), callId)) {
                return;
            }
            ArrayList allList = ACEHandler.getInstance().getMobileCallPreferences();
            if (allList.size() > 0) {
                // The cast into a String array requires every preference to be a String; any other
                // element throws, and the exception is logged without showing a dialog.
                final String[] mob_Preferences = (String[]) allList.toArray(new String[allList.size()]);
                // The dialog and its list are built on the home activity's context, not on this
                // adapter's context.
                final Dialog alertDialog = new Dialog(APPMediator.getInstance().getHomeActivityContext());
                View view = APPMediator.getInstance().getHomeActivityContext().getLayoutInflater().inflate(R.layout.mobile_preferences, null);
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.setContentView(view);
                ListView listView = (ListView) view.findViewById(R.id.lv_preferences);
                ArrayAdapter adapter = new ArrayAdapter(APPMediator.getInstance().getHomeActivityContext(), android.R.layout.simple_list_item_1, mob_Preferences);
                listView.setAdapter(adapter);
                alertDialog.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Toast.makeText(APPMediator.getInstance().getHomeActivityContext(), mob_Preferences[position] + "", Toast.LENGTH_LONG).show();
                        sendMobilePreferences(mob_Preferences[position], contentValues);
                        alertDialog.dismiss();
                    }
                });
            } else {
                Toast.makeText(APPMediator.getInstance().getHomeActivityContext(), WorldSmartAlerts.MOBILE_CALL_PREF_ALERT, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onClickMobileCallPreferences] Exception : " + ex);
        }
    }

    /**
     * Keeps the text before the first "-", drops "*" and parses the rest as the subevent; for
     * example "*2-Office" becomes "*2", then "2", so subevent is 2. Text that is not numeric, or a
     * null preference or call object, throws and nothing is sent.
     */
    public void sendMobilePreferences(String preferenceType, ContentValues contentValues) {
        try {
            aceCallObject.getUid();
            if (preferenceType != null) {
                String[] _arrValue = preferenceType.split("-");
                preferenceType = _arrValue[0];
                preferenceType = preferenceType.replace("*", "");
            }
            //Converting String to Integer
            int preferenceId = Integer.parseInt(preferenceType.trim());
            WSLog.writeInfoLog(TAG, "sendMobilePreferences ---------------------" + preferenceType);
            contentValues.put("subevent", preferenceId);
            ACEHandler.getInstance().sendACEEventToServer(contentValues);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[sendMobilePreferences] Exception : " + ex);
        }
    }

    /**
     * Maps the request code to the picker title and passes the event values as the "data" extra.
     * Code 300 also passes the uid, code 400 is sent on as 100, and any code not listed opens the
     * picker with no title.
     */
    public void addCall(String uid, ContentValues contentValues, int requestCode) {
        try {
            Intent intent = new Intent(APPMediator.getInstance().getHomeActivityContext(), CallOptionActivity.class);
            intent.putExtra("data", contentValues);
            switch (requestCode) {
                case 100:
                    intent.putExtra("title", "Transfer To");
                    break;
                case 200:
                    intent.putExtra("title", "Add Call");
                    break;
                case 300:
                    intent.putExtra("title", "Supervised Transfer");
                    intent.putExtra("UID", contentValues.getAsString("uid"));
                    break;
                case 400:
                    intent.putExtra("title", "Forward To");
                    requestCode = 100;
                    break;
                case 500:
                    intent.putExtra("title", "Voicemail Transfer to");
                    break;
            }
            // The picker is started from the home activity, so its result goes there and not to
            // this adapter's context.
            APPMediator.getInstance().getHomeActivityContext().startActivityForResult(intent, requestCode);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[addCall] Exception :: " + ex);
        }
    }
}
