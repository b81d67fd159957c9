/*
 * Lets the user share the first item passed in the "selected_item" extra, driven through state
 * kept in the SBHandler singleton. onCreate clears that state and asks the server for the item's
 * share info. When the info notification arrives, only the option rows the server marks visible
 * are shown. Each row opens a child screen or a small dialog whose choices go into SBHandler's
 * maps, lists and change flags. The toolbar share action turns whatever changed into an XML
 * request, and the success notification shows an alert whose OK closes the screen. The receiver is
 * registered on resume and removed on destroy; it runs each notification on the UI thread.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.smartbox.ShareLocalDevicesAdapter;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.chat.AddBuddiesActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds little state of its own: the screen reads and writes SBHandler's fields, so the order of
 * reset, edit and send across its methods matters.
 */
public class SBShareActivity extends BaseActivity{

	String TAG = SBShareActivity.class.getCanonicalName();
	/**
	 * Set each time the personal message dialog opens; checkingShareInfoIsChangedOrNot clears it
	 * after a message change has been appended.
	 */
	EditText editText=null;
	/**
	 * Copy of the handler's share info, rebuilt by every showPrivilizedShareOptions pass; it
	 * decides which option rows are visible.
	 */
	private HashMap<String, String> shareOptions_Map= null;
	/**
	 * Built by shareButtonClickListener and then appended to the handler's request content by
	 * processShareRequest, so it must be built first.
	 */
	StringBuffer strBuffer=null;
	/**
	 * The ucc and other contact counts hold the MESSAGE text of their count notifications and are
	 * shown as the row subtitles.
	 */
	String addUccContactCount="";
	String addOtherContactCount="";
	private RecyclerView mRecyclerView;
	private ShareLocalDevicesAdapter shareLocalDevicesAdapter=null;
	String shareToLocalDevCount="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			// The theme is applied before super.onCreate and setContentView so the views are
			// inflated with it.
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_sbshare);
			// Empty share info keeps showPrivilizedShareOptions from showing any row until this
			// item's info arrives.
			SBHandler.getInstance().shareInfoMap.clear();
			// Nothing picked yet: an earlier item's picks and Shared With edits are not this item's.
			SBHandler.getInstance().selectedShareContactsList.clear();
			SBHandler.getInstance().isCurrSharedContactsChanged = false;
			SBHandler.getInstance().selectedShareAddOtherContactsList.clear();
			SBHandler.getInstance().selectedAddOtherContactsDataSet.clear();
			// Nor are its other contacts' addresses, message, invitation, attributes and device choices.
			SBHandler.getInstance().strAddOtherContactsEmailIds = "";
			SBHandler.getInstance().selectedBuddiessMap.clear();
			SBHandler.getInstance().sbShareRequestMap.clear();
			SBHandler.getInstance().isSendPersonalMsgChanged = false;
			SBHandler.getInstance().isShareInviteChanged = false;
			SBHandler.getInstance().isShareAttributesChanged = false;
			SBHandler.getInstance().isShareToLocalDeviceChanged = false;
			SBHandler.getInstance().localDevicesMap.clear();
			SBHandler.getInstance().contentValues.remove("isDeviceStatusChange");
			// Only the first entry of the selected items list is used; the same list is read again
			// wherever the item is needed.
			ArrayList<ContentValues> pmarray = getIntent().getParcelableArrayListExtra("selected_item");
			ContentValues contentValues = pmarray.get(0);
			setToolBarActions();

			// The loader stays up until onShareInfoResponse_FromServer hides it when the share
			// info notification comes in.
			show_Hide_LoadingIndicator(1);
			SBHandler.getInstance().sendServerReqForShareInfo(contentValues);
		}catch(Exception e){
			WSLog.writeErrLog(TAG,"Exception in [onCreate] : "+e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerNotifications();
		// On the first resume the share info was just cleared, so this returns at once. After a
		// child screen closes, it redraws the rows and counts from the current handler state.
		showPrivilizedShareOptions();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver stays registered until here, so notifications sent while a child screen is
		// in front still reach this activity.
		WSNotification.getInstance().unRegisterNotification(smartboxShareInfoBroadcastReceiver);
	}

	private void setToolBarActions(){
		try{
			final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.share_docs);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [setToolBarActions] : "+e);
		}
	}

	/**
	 * Runs for the share info notification: it hides the loader from onCreate and shows the rows
	 * now that SBHandler's share info is filled.
	 */
	private void onShareInfoResponse_FromServer(){
		try{
			show_Hide_LoadingIndicator(0);
			showPrivilizedShareOptions();
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [onShareInfoResponse_FromServer] : "+e);
		}
	}

	/**
	 * Runs for the share request notification: it hides the loader from processShareRequest and
	 * shows the alert whose OK finishes the activity.
	 */
	private void onSharedRequestResponse_FromServer(){
		try{
			show_Hide_LoadingIndicator(0);
			displayAlertMsg(this,"Share","Shared successfully" , "OK");
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [onSharedRequestResponse_FromServer] :: "+e);
		}
	}

	/**
	 * The alert's title, message and button text come from the caller. The dialog is built on this
	 * activity, not on the passed context.
	 */
	public void displayAlertMsg(Context con,String strTitle,String strMessage,String strbuttonTxt){
		try{
			WSLog.writeInfoLog(TAG,"In [SBHelper] :: [displayAlertMsg] :: ");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(strTitle);  
			builder.setMessage(strMessage); 
			final String strBtnTxt = strbuttonTxt;
			// Because the dialog can't be cancelled, only its button closes it, and that button
			// also finishes the activity.
			builder.setCancelable(false);
			builder.setPositiveButton(strBtnTxt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			// Skipped when the activity is already finishing, because a dialog needs a live window
			// to attach to.
			if(!isFinishing()){
				builder.create().show();
			}
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception displayAlertMsg "+e);
		}	
	}

	/**
	 * Each visibility and count rule reads a string key and compares it to "true" ignoring case.
	 * Rows are only ever made visible here, never hidden again, so a later pass can only add rows.
	 */
	private void showPrivilizedShareOptions(){
		try{
			WSLog.writeInfoLog(TAG,"In [showPrivilizedShareOptions] ");
			ArrayList<ContentValues> pmarray = getIntent().getParcelableArrayListExtra("selected_item");
			ContentValues contentValues = pmarray.get(0);
			
			shareOptions_Map = (HashMap<String, String>) SBHandler.getInstance().shareInfoMap.clone();

			// An empty map means no share info has arrived, or it was cleared in onCreate; no row
			// is touched then.
			if(shareOptions_Map==null || shareOptions_Map.size()==0){
				return;
			}else{
				// Each key read with equalsIgnoreCase must be present. A missing one throws, the
				// catch logs it, and the rows after it keep their earlier state.
				if(shareOptions_Map.get("sharelink.isvisible").equalsIgnoreCase("true")){
					findViewById(R.id.rl_sharelink).setVisibility(View.VISIBLE);
				}
				if(shareOptions_Map.get("sharedcontacts.isvisible").equalsIgnoreCase("true")){
					findViewById(R.id.rl_cur_sharedcontacts).setVisibility(View.VISIBLE);
					if(SBHandler.getInstance().selectedCurrentSharedContList!=null){
						// The count shown is one less than the list size: a list of 4 entries
						// shows 3.
						int noOfSharedContacts = SBHandler.getInstance().selectedCurrentSharedContList.size();
						((TextView)findViewById(R.id.tv_cur_shared_contacts_count)).setText(String.valueOf(noOfSharedContacts-1));
					}
				}
				// The link subtitle is always set, to created or not created, whenever the map has
				// content.
				if(shareOptions_Map.get("sharelink.islinkcreated").equalsIgnoreCase("true")){
					((TextView)findViewById(R.id.tv_share_link_sub_title)).setText(R.string.created);
				}
				else{
					((TextView)findViewById(R.id.tv_share_link_sub_title)).setText(R.string.not_created);
				}
				if(shareOptions_Map.get("addcontact.isvisible").equalsIgnoreCase("true")){
					findViewById(R.id.rl_add_ucc_contacts).setVisibility(View.VISIBLE);
					if(addUccContactCount!=null){
						((TextView)findViewById(R.id.subtitle_addcontact)).setText(addUccContactCount);
					}
				}
				if(shareOptions_Map.get("personalmessage.isvisible").equalsIgnoreCase("true")){
					findViewById(R.id.rl_send_personal_message).setVisibility(View.VISIBLE);
				}
				if(shareOptions_Map.get("invitation.isvisible").equalsIgnoreCase("true")){
					findViewById(R.id.rl_share_invite).setVisibility(View.VISIBLE);
				}
				if(shareOptions_Map.get("shareattributes.isvisible").equalsIgnoreCase("true")){
					findViewById(R.id.rl_share_attribute).setVisibility(View.VISIBLE);
				}
				// The other contacts row depends on the see other share users attribute, not on a
				// visibility key. Turning that switch on in the attributes dialog writes "true"
				// into shareInfoMap, so the next pass shows the row.
				if(shareOptions_Map.get("shareattributes.seeothershareusers.status").equalsIgnoreCase("true")){
					findViewById(R.id.rl_add_other_contacts).setVisibility(View.VISIBLE);
					if(addOtherContactCount!=null){
						((TextView)findViewById(R.id.subtitle_add_other_contact)).setText(addOtherContactCount);
					}
				}
				if(shareOptions_Map.get("localdevicesshare.isvisible").equalsIgnoreCase("true")){
					findViewById(R.id.relayout_sharetolocaldev).setVisibility(View.VISIBLE);
					// The count is recalculated from the device list only when the map carries a
					// shareToLocalDevCount entry; otherwise the subtitle shows 0.
					if(shareOptions_Map.get("shareToLocalDevCount")!=null){
						int shareDevicesCount = calculateShareDevicesCount();
						((TextView)findViewById(R.id.txt_shareto_localdev_count)).setText(""+shareDevicesCount);
					}else{
						((TextView)findViewById(R.id.txt_shareto_localdev_count)).setText("0");
					}
				}
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [showPrevilizedShareOptions] : "+e);
		}
	}
	
	/**
	 * Counts the local device entries whose status is "true", ignoring case. For statuses true,
	 * false and TRUE it returns 2. An entry without a status throws, and the count reached so far
	 * is returned.
	 */
	private int calculateShareDevicesCount(){
		int shareToLocalDevUsersCount = 0;
		try{
			WSLog.writeInfoLog(TAG,"In [calculateShareDeviceCount] :: ");
			for(ContentValues contentValues : SBHandler.getInstance().shareToLocalDevNameList){
				if(contentValues.getAsString("status").equalsIgnoreCase("true")){
					shareToLocalDevUsersCount++;
				}
			}
			WSLog.writeInfoLog(TAG,"In [calculateShareDeviceCount] :: count : "+shareToLocalDevUsersCount);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [calculateShareDeviceCount] :: "+e);
		}
		return shareToLocalDevUsersCount;
	}

	/**
	 * Sends each option row's click to its handler by view id; other ids fall through the switch
	 * and do nothing.
	 */
	public void onClick(View view) {
		try {
			switch(view.getId()){

			case R.id.rl_sharelink:
				onShareLinkOnClick();
				break;
			case R.id.rl_add_ucc_contacts:
				onSBUCCContactsClick();
				break;
			case R.id.rl_send_personal_message:
				onPersonalMessageClick();
				break;
			case R.id.rl_share_invite:
				onShareInviteClick();
				break;	 
			case R.id.rl_cur_sharedcontacts:
				onCurrentSharedContatsClick();
				break;	
			case R.id.rl_add_other_contacts:
				onAddOtherContactsClick();
				break; 
			case R.id.rl_share_attribute:
				onShareAttributesClick();
				break;
			case R.id.relayout_sharetolocaldev:
					onShareToLocalClick();
					break;

			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [onClick] : "+e);
		}
	}

	private void onSBUCCContactsClick() {
		try{
			Intent createLinkIntent = new Intent(this, AddBuddiesActivity.class);
			createLinkIntent.putExtra("EVENT_TYPE", AddBuddiesActivity.WS_SB_ADD_UCC_CONTACTS);
			startActivityForResult(createLinkIntent, 0);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onShareLinkOnClick : "+e);
		}
	}

	private void onAddOtherContactsClick(){
		try{
			// Earlier other contact picks are dropped before the picker opens, so each visit
			// replaces them rather than adding to them.
			SBHandler.getInstance().selectedShareAddOtherContactsList.clear();
			SBHandler.getInstance().selectedAddOtherContactsDataSet.clear();
			Intent createLinkIntent = new Intent(this, AddOtherContactsActivity.class);
			startActivityForResult(createLinkIntent, 0);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [onAddOtherContactsClick] :: "+e);
		}
	}

	private void onCurrentSharedContatsClick(){
		try{
			// The CURRSHAREDCONTACTS extra tells the contacts screen to show who the item is
			// already shared with.
			Intent intent = new Intent(this, SBSharedContactsActivity.class);
			intent.putExtra("addUccOrOtherContact", "CURRSHAREDCONTACTS");
			startActivityForResult(intent,0);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [showSharedContacts] : "+e);
		}
	}

	private void onShareLinkOnClick(){
		try{
			Intent intent = new Intent(this, CreateShareLinkActivity.class);
			// The link screen gets the same folder and selected item extras this activity was
			// started with.
			intent.putExtra("SELECTED_FOLDER", getIntent().getStringExtra("SELECTED_FOLDER"));
			intent.putParcelableArrayListExtra("selected_item", getIntent().getParcelableArrayListExtra("selected_item"));
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onShareLinkOnClick : "+e);
		}
	}

	public void onShareToLocalClick(){
		try{
			WSLog.writeInfoLog(TAG,"In [onShareToLocalClick] :: ");
			// The dialog is shown only when the handler's local device list has entries; with
			// none, the click does nothing.
			int ishareToLocalDevCount=SBHandler.getInstance().shareToLocalDevNameList.size();
			WSLog.writeInfoLog(TAG,"In [onShareToLocalClick] :: ishareToLocalDevCount : "+ishareToLocalDevCount);
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View alertDialoglayout = inflater.inflate(R.layout.sb_share_to_local_device, null);
			mRecyclerView = (RecyclerView)alertDialoglayout.findViewById(R.id.rv_shared_local_device_contact);
			LinearLayoutManager layoutManager = new LinearLayoutManager(SBShareActivity.this);
			mRecyclerView.setLayoutManager(layoutManager);
			if(ishareToLocalDevCount > 0){
				shareLocalDevicesAdapter = new ShareLocalDevicesAdapter(SBShareActivity.this);
				mRecyclerView.setAdapter(shareLocalDevicesAdapter);
				final Dialog alertDialog = showShareAlert(alertDialoglayout);
				TextView oKTextView = (TextView)alertDialoglayout.findViewById(R.id.ok_tv);
				// The dialog closes on a completed click of OK.
				oKTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}

		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [onShareToLocalClick] :: "+e);
		}

	}

	private void onShareAttributesClick(){
		try{
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View alertDialoglayout = inflater.inflate(R.layout.sb_share_attributes, null);

			final CustomSwitch seeotherUsersSwitchBtn =(CustomSwitch)alertDialoglayout.findViewById(R.id.switch_see_othersharusers);
			final CustomSwitch enableInvitecSwitchBtn =(CustomSwitch)alertDialoglayout.findViewById(R.id.switch_enable_invite_others);

			final Dialog alertDialog = showShareAlert(alertDialoglayout);
			TextView oKTextView = (TextView)alertDialoglayout.findViewById(R.id.ok_tv);
			oKTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			// Until any attribute switch has been toggled, the switches start from the server's
			// share info. After that they start from the values already stored for the request.
			if(!SBHandler.getInstance().isShareAttributesChanged){
				if(SBHandler.getInstance().shareInfoMap.get("shareattributes.seeothershareusers.status")!=null){
					if(SBHandler.getInstance().shareInfoMap.get("shareattributes.seeothershareusers.status").equalsIgnoreCase("true")){
						seeotherUsersSwitchBtn.setChecked(true);
					}
				}
				if(SBHandler.getInstance().shareInfoMap.get("shareattributes.inviteothers.status")!=null){
					if(SBHandler.getInstance().shareInfoMap.get("shareattributes.inviteothers.status").equalsIgnoreCase("true")){
						enableInvitecSwitchBtn.setChecked(true);
					}
				}
			}else{
				if(SBHandler.getInstance().sbShareRequestMap.get("shareattributes.seeothershareusers.status")!=null){
					if(SBHandler.getInstance().sbShareRequestMap.get("shareattributes.seeothershareusers.status").equalsIgnoreCase("true")){
						seeotherUsersSwitchBtn.setChecked(true);
					}else{
						seeotherUsersSwitchBtn.setChecked(false);
					}
				}
				if(SBHandler.getInstance().sbShareRequestMap.get("shareattributes.inviteothers.status")!=null){
					if(SBHandler.getInstance().sbShareRequestMap.get("shareattributes.inviteothers.status").equalsIgnoreCase("true")){
						enableInvitecSwitchBtn.setChecked(true);
					}
				}
			}
			// The listeners are attached after the initial setChecked calls, so restoring the
			// state doesn't set isShareAttributesChanged. Any toggle sets the flag, even one back
			// to the first value.
			seeotherUsersSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					SBHandler.getInstance().isShareAttributesChanged = true;
					if(isChecked){
						SBHandler.getInstance().isShareAttributesChanged = true;
						// Writing shareInfoMap as well lets the next showPrivilizedShareOptions
						// pass show the other contacts row. sbShareRequestMap holds the value for
						// the request XML.
						SBHandler.getInstance().shareInfoMap.put("shareattributes.seeothershareusers.status", "true");
						SBHandler.getInstance().sbShareRequestMap.put("shareattributes.seeothershareusers.status", "true");
					}else{
						SBHandler.getInstance().shareInfoMap.put("shareattributes.seeothershareusers.status", "false");
						SBHandler.getInstance().sbShareRequestMap.put("shareattributes.seeothershareusers.status", "false");
					}
				}
			});
			enableInvitecSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					SBHandler.getInstance().isShareAttributesChanged = true;
					if(isChecked){
						SBHandler.getInstance().shareInfoMap.put("shareattributes.inviteothers.status", "true");
						SBHandler.getInstance().sbShareRequestMap.put("shareattributes.inviteothers.status", "true");
					}else{
						SBHandler.getInstance().shareInfoMap.put("shareattributes.inviteothers.status", "false");
						SBHandler.getInstance().sbShareRequestMap.put("shareattributes.inviteothers.status", "false");
					}
				}
			});

		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in onShareAttributesClick : "+e);
		}
	}

	private void onShareInviteClick(){
		try{
			WSLog.writeInfoLog(TAG, "onShareInviteClick :: ");
			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View alertDialoglayout = inflater.inflate(R.layout.sb_share_invitation, null);

			final RadioGroup inviteRadioGroup = (RadioGroup)alertDialoglayout.findViewById(R.id.radiogroup_shareinvite);
			final RadioButton bccRadioBtn = (RadioButton)inviteRadioGroup.findViewById(R.id.chkbox_shareinvite_bcc);
			final RadioButton sendCopyRadioBtn = (RadioButton)inviteRadioGroup.findViewById(R.id.chkbox_shareinvite_sendcopy);

			final Dialog alertDialog = showShareAlert(alertDialoglayout);
			TextView oKTextView = (TextView)alertDialoglayout.findViewById(R.id.ok_tv);
			oKTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			// A stored bcc value of "true" wins over a stored copy value; with neither key stored,
			// no button is checked.
			if(SBHandler.getInstance().sbShareRequestMap.get("shareinvitation.bcc")!=null || SBHandler.getInstance().sbShareRequestMap.get("shareinvitation.copy")!=null){
				if("true".equalsIgnoreCase(SBHandler.getInstance().sbShareRequestMap.get("shareinvitation.bcc"))){
					bccRadioBtn.setChecked(true);
				}else if("true".equalsIgnoreCase(SBHandler.getInstance().sbShareRequestMap.get("shareinvitation.copy"))){
					sendCopyRadioBtn.setChecked(true);
				}


			}
			// These listeners are also attached after the restore, so a reopened dialog doesn't
			// mark the invitation as changed until a button is changed.
			bccRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					SBHandler.getInstance().isShareInviteChanged = true;
					if(isChecked){
						SBHandler.getInstance().sbShareRequestMap.put("shareinvitation.bcc", "true");
					}else{
						SBHandler.getInstance().sbShareRequestMap.put("shareinvitation.bcc", "false");
					}
				}

			});
			sendCopyRadioBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					SBHandler.getInstance().isShareInviteChanged = true;
					if(isChecked){
						SBHandler.getInstance().sbShareRequestMap.put("shareinvitation.copy", "true");
					}else{
						SBHandler.getInstance().sbShareRequestMap.put("shareinvitation.copy", "false");
					}
				}
			});




		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [onShareInviteClick] : "+e);
		}
	}

	/**
	 * Shows the given layout as an untitled dialog and returns it so callers can dismiss it from
	 * their OK buttons. It returns null if building or showing it throws.
	 */
	private Dialog showShareAlert(View view){
		Dialog alertDialog = null;
		try{
			WSLog.writeInfoLog(TAG,"[showShareAlert] :: ");
			alertDialog = new Dialog(this);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back or an outside tap also dismisses the dialog. Choices made by switches and radio
			// buttons are already stored by their listeners by then.
			alertDialog.setCancelable(true);
			alertDialog.setContentView(view);
			alertDialog.show();
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [showShareAlrert] : "+e);
		}
		return alertDialog;
	}

	/**
	 * Only OK and Cancel write the message. Closing the dialog with back keeps whatever was stored
	 * before.
	 */
	private void onPersonalMessageClick(){
		try{
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.sb_send_personal_msg, null);
			editText = (EditText) dialogView.findViewById(R.id.edittext_message);
			editText.setVisibility(View.VISIBLE);
			final Dialog alertDialog = showShareAlert(dialogView);

			editText.requestFocus();
			// The keyboard is requested 100 ms later from a Timer thread. The request is posted to
			// the UI thread through the home activity, because input methods must be driven from
			// the main thread.
			new Timer().schedule(new TimerTask(){
				public void run(){
					// This Thread is never started; runOnUiThread just calls its run method on the
					// UI thread.
					Thread thread =new Thread(new Runnable() {
						public void run() {
							WSLog.writeInfoLog(TAG, "before show Keyboard ---------------- ");
							InputMethodManager mgr =	(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
							mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

						}
					});
					APPMediator.getInstance().getHomeActivityContext().runOnUiThread(thread);
				}

			}, 100);

			TextView cancelTxtView = (TextView) dialogView.findViewById(R.id.cancel_tv);
			TextView okTxtView = (TextView) dialogView.findViewById(R.id.ok_tv);
			// A message stored earlier is put back with the cursor at its end, so reopening the
			// dialog continues the earlier text.
			if(SBHandler.getInstance().sbShareRequestMap.get("share.personal.message")!=null){
				editText.setText(SBHandler.getInstance().sbShareRequestMap.get("share.personal.message"));
				editText.setSelection(editText.getText().length());
			}
			cancelTxtView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v){
					// Cancel removes any earlier stored message as well, so the next share sends
					// no message change.
					SBHandler.getInstance().isSendPersonalMsgChanged = false;
					SBHandler.getInstance().sbShareRequestMap.put("share.personal.message", "");
					editText.setText("");
					WSLog.writeInfoLog(TAG, "[cancel] ");
					alertDialog.dismiss();
				}
			});
			okTxtView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						// The text is stored on a completed click of OK.
						SBHandler.getInstance().isSendPersonalMsgChanged = true;
						SBHandler.getInstance().sbShareRequestMap.put("share.personal.message", editText.getText().toString());
						alertDialog.dismiss();
					}catch(Exception e){
						WSLog.writeErrLog(TAG, "Exception in onPersonalMessageClick [OK] : "+e);
					}
				}
			});
		}catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exceptioin in onPersonalMessageClick :: "+e);
		}
	}
	/**
	 * 1 shows the processing loader; any other value hides it.
	 */
	public void show_Hide_LoadingIndicator(int chk){
		try{
			if(chk==1){
				LoadingIndicator.getLoader().showProgress(SBShareActivity.this, "Processing...",TAG);
			}else{
				LoadingIndicator.getLoader().hideProgress();
			}
		}catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in show_Hide_LoadingIndicator : "+e);
		}
	}

	/**
	 * Expects strBuffer to hold the finished sharepopup XML. It appends that XML to the handler's
	 * request content and sends the share request for the selected item.
	 */
	private void processShareRequest(){
		try{
			ArrayList<ContentValues> pmarray = getIntent().getParcelableArrayListExtra("selected_item");
			ContentValues contentValues = pmarray.get(0);
			show_Hide_LoadingIndicator(1);
			SBHandler.getInstance().strShareXMLContent.append(strBuffer);
			SBHandler.getInstance().sendServerReqForSBShare(contentValues);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in processShareRequest : "+e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu resource file.
		getMenuInflater().inflate(R.menu.menu_share, menu);
		MenuItem share = menu.findItem(R.id.action_share);
		share.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.action_share:
			shareButtonClickListener();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
	}



	// Appends the changed share settings to the request XML and tells whether a share request is needed.
	private boolean checkingShareInfoIsChangedOrNot(StringBuffer strBuffer){
		// A request is needed when there are new ucc contacts, other contacts or buddies, when
		// current shared contacts changed, when attributes changed, or when any local device is
		// chosen. A personal message or invitation change is appended but doesn't make the request
		// needed on its own.
		boolean sendServerShareRequest = false;
		try{
			
			if(SBHandler.getInstance().selectedShareContactsList.size()>0 || !SBHandler.getInstance().selectedAddOtherContactsDataSet.isEmpty()
					|| SBHandler.getInstance().selectedBuddiessMap.size()>0 || SBHandler.getInstance().isCurrSharedContactsChanged){
				sendServerShareRequest = true;
			}
			// The sharedcontacts element is always written; it stays empty when no contact list
			// changed.
			strBuffer.append("<sharedcontacts>");

			if(!SBHandler.getInstance().selectedShareContactsList.isEmpty() || !SBHandler.getInstance().selectedAddOtherContactsDataSet.isEmpty() || SBHandler.getInstance().isCurrSharedContactsChanged){
				strBuffer.append(SBHandler.getInstance().prepareSharedUsersXML(strBuffer));	
			}
			strBuffer.append("</sharedcontacts>");
			
			// The flag is reset once the message is appended, so a later press of share appends it
			// again only after another OK.
			if(SBHandler.getInstance().isSendPersonalMsgChanged){
				editText.setText("");
				SBHandler.getInstance().isSendPersonalMsgChanged=false;
				SBHandler.getInstance().sendPersonalMsgInfo(strBuffer);
			}

			if(SBHandler.getInstance().isShareInviteChanged){
				SBHandler.getInstance().sendShareInvitationInfo(strBuffer);
			}

			if(SBHandler.getInstance().isShareAttributesChanged){
				sendServerShareRequest = true;
				SBHandler.getInstance().sendShareAttributesInfo(strBuffer);
			}
			// Any entry in localDevicesMap makes the request needed and appends the device part.
			// With none, the same flag is returned early.
			int shareToLocalDevCount = SBHandler.getInstance().localDevicesMap.size();
			if(shareToLocalDevCount <=0){
				return sendServerShareRequest;
			}else{
				sendServerShareRequest = true;
				SBHandler.getInstance().sendShareToMyLocalDevicesInfo(strBuffer);
			}
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in checkingShareInfoIsChangedOrNot------>"+e);
		}
		return sendServerShareRequest;
	}

	
	/**
	 * Runs from the toolbar share action. It builds a new request each time and sends it only when
	 * checkingShareInfoIsChangedOrNot reports a change.
	 */
	private void shareButtonClickListener() {
		try {
			// The distinct buddies set is cleared before the XML is built, so entries from an
			// earlier press aren't carried into this one.
			SBHandler.getInstance().distinctBuddiesHashSet.clear();
			// The request starts with the XML declaration and a sharepopup root, and the changed
			// parts go between. For example: declaration, sharepopup, sharedcontacts, its closing
			// tag, then any message, invitation, attribute and device parts, and the closing
			// sharepopup tag.
			strBuffer =  new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strBuffer.append("<sharepopup>");
			boolean sendServerShareRequest = checkingShareInfoIsChangedOrNot(strBuffer);
			WSLog.writeInfoLog(TAG,"In [shareButtonClickListener] :: sendServerShareRequest : "+sendServerShareRequest);
			// When nothing changed, only a toast is shown and the half-built buffer is left
			// unclosed; it is replaced on the next press.
			if(!sendServerShareRequest){
				Toast.makeText(this, "No changes are made to share", Toast.LENGTH_SHORT).show();
				return;
			}else{
				SBHandler.getInstance().isCurrSharedContactsChanged = false;
			}
			// The root is closed only on the sending path, just before processShareRequest appends
			// the buffer to the handler's content.
			strBuffer.append("</sharepopup>");
			processShareRequest();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in shareButtonClickListener ------>"+e);
		}
	}

	private void registerNotifications(){
		try{
			// Registered anew on every resume, the earlier registration dropped first, so each
			// notification is handled once; it stays while a child screen is in front (whose
			// counts arrive then) and goes in onDestroy. processResponse acts only on the share
			// info, share request and the two count notifications; the others pass through its
			// switch untouched.
			WSNotification.getInstance().unRegisterNotification(smartboxShareInfoBroadcastReceiver);
			WSNotification.getInstance().registerNotification(smartboxShareInfoBroadcastReceiver, "notification_shareinfo_details");
			WSNotification.getInstance().registerNotification(smartboxShareInfoBroadcastReceiver, "notification_sb_export_download_done");
			WSNotification.getInstance().registerNotification(smartboxShareInfoBroadcastReceiver, "notification_sb_shared_contact_count");
			WSNotification.getInstance().registerNotification(smartboxShareInfoBroadcastReceiver, "notification_sb_shared_request_details");
			WSNotification.getInstance().registerNotification(smartboxShareInfoBroadcastReceiver, "notification_sb_add_ucc_contact_count");
			WSNotification.getInstance().registerNotification(smartboxShareInfoBroadcastReceiver, "notification_sb_add_other_contact_count");
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
		}
	}

	/**
	 * Its TAG field shadows the activity's TAG, so the receiver's logs carry their own tag.
	 */
	private BroadcastReceiver smartboxShareInfoBroadcastReceiver = new BroadcastReceiver() {
		String TAG = "SBFragment.smartboxBroadcastReceiver";

		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				// Posting to the UI thread lets processResponse update views whichever thread
				// delivered the broadcast.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						processResponse(intent);
					}
				});

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
			}
		}

		// The METHOD extra picks the action. For the two count notifications, MESSAGE is shown as
		// the row subtitle.
		private void processResponse(Intent intent) {
			try {
				String strMethod = intent.getStringExtra("METHOD");
				String strMsg = intent.getStringExtra("MESSAGE");
				intent.getStringArrayExtra("ARGUMENTS");
				if(WSLog.DEBUG_LEVEL > 10){
					WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);
				}
				switch (strMethod) {
				case "notification_shareinfo_details":
					// These handlers are already on the UI thread, so runOnUiThread calls each
					// Runnable's run at once; the Thread objects are never started.
					Thread thread = new Thread(new Runnable() {
						public void run() {
							onShareInfoResponse_FromServer();
						}
					});
					runOnUiThread(thread);
					break;
				case "notification_sb_shared_request_details":
					Thread sendShareRequestThread = new Thread(new Runnable() {
						public void run() {
							onSharedRequestResponse_FromServer();
						}
					});
					runOnUiThread(sendShareRequestThread);
					break;
				case "notification_sb_add_other_contact_count":
					WSLog.writeInfoLog(TAG,"[SBShareACtivity] :: [WS_NOTIFICATION_SB_ADD_OTHER_CONTACTS_COUNT] strMsg : "+strMsg);
					// The count is stored before the redraw so showPrivilizedShareOptions puts the
					// new value into the subtitle.
					addOtherContactCount =strMsg;
					showPrivilizedShareOptions();
					break;
				case "notification_sb_add_ucc_contact_count":
					WSLog.writeInfoLog(TAG,"[SBShareACtivity] :: [WS_NOTIFICATION_SB_ADD_UCC_CONTACTS_COUNT] strMsg : "+strMsg);
					addUccContactCount =strMsg;
					showPrivilizedShareOptions();
					break;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
			}
		}
	};
 

}
