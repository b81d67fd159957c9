/*
 * Runs a click-to-call screen. The user picks a destination from a "call to" radio group built out
 * of the NUMBERS JSON extra and a source device from a "call from" radio group. The call is then
 * either placed on this device's softphone or sent to the server as a web call-back request. On
 * create, the activity registers itself with APPMediator, subscribes to two notifications that
 * refresh the call-from settings or close the screen, and requests server settings. onDialToNumber
 * turns the checked radio texts into a number and a phone type, and dialToNumber checks them and
 * routes the call.
 */
package com.veldarix.mobile.uiactivity.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomEditText;
import com.veldarix.mobile.customwidgets.CustomRadioButton;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CTCSettingsActivity extends BaseActivity {

	/**
	 * PSTN number input. onCreate hides it unless three feature flags are on, and it is handed to
	 * UtilStreamHandler as the field to enable when the PSTN option is checked.
	 */
	private CustomEditText edittext_pstn;
	String TAG = CTCSettingsActivity.class.getCanonicalName();
	/**
	 * Reset to empty in onCreate and read only when getFormattedIPPhoneURI builds its toast text.
	 */
	private String STR_PRODUCTNAME = "";
	protected ImageLoader imageLoader = new ImageLoader(this);

	/**
	 * Handles the two notification names subscribed in registerNotifications. The METHOD extra
	 * picks the action.
	 */
	private BroadcastReceiver ctcSettingsBroadcastReceiver = new BroadcastReceiver() {
		String TAG = "CTCSettingsActivity.ctcSettingsBroadcastReceiver";

		@Override
		public void onReceive(Context mContext, Intent intent) {
			try {
				String strMethod = intent.getStringExtra("METHOD");
				String strMessage = intent.getStringExtra("MESSAGE");
				if (WSLog.DEBUG_LEVEL > 10)
					WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMessage " + strMessage);
				// A missing METHOD extra makes this switch on a null string throw, and the outer
				// catch logs it.
				switch (strMethod) {
					case "ws_notification_ctc_sesstings_update":
						// Posted to the UI thread because showCTCSettings touches views.
						runOnUiThread(new Runnable() {
							public void run() {
								showCTCSettings();
							}
						});
						break;
					case "finish_permissions":
						try {
							finish();
						} catch (Exception e) {
						}
						break;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			ThemeHelper.getInstance().setTheme(this);
			// The theme is applied before super.onCreate so the inflated layout picks it up.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.softphone_ctcsettings);
			// Makes this instance reachable through APPMediator. onDestroy clears it again.
			APPMediator.getInstance().setCtcSettingsActivity(this);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			STR_PRODUCTNAME = "";
			RadioButton rb_pstn = findViewById(R.id.call_from_pstn);
			edittext_pstn = findViewById(R.id.edittext_pstn);
			// If any one of the three features is disabled, both the PSTN radio button and its
			// input field are hidden.
			if (!UCCHelper.getInstance().isFeatureEnabled("buddy_forward_pstn_field") || !UCCHelper.getInstance().isFeatureEnabled("call_forward_pstn_field") || !UCCHelper.getInstance().isFeatureEnabled("dialpad_pstn")) {
				rb_pstn.setVisibility(View.GONE);
				edittext_pstn.setVisibility(View.GONE);
			}
			// registerNotifications unregisters first, so calling it again does not subscribe the
			// receiver twice.
			registerNotifications();
			Toolbar toolbar = findViewById(R.id.toolbar_title);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.title_activity_click_to_call);
			setToolBarActions();
			UCCHelper.getInstance().updateCTCSettingsToSoftPhone();
			// The TURN server details request is sent only when pjsip is not enabled.
			if (!SoftPhoneHandler.getInstance().isPjsipEnabled())
				sendTurnServerDetailsReq();
			StreamHandler.getInstance().sendServerReqSoftPhoneSettings();
			// Builds the call-to list first, then applies the stored settings to the call-from
			// group.
			processToShowCTCSettings();
			// With audio permission the ACD hunt group header is shown. Otherwise permission is
			// requested, and the result returns through onRequestPermissionsResult.
			if (PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
				showAcdHuntGroupDetail();
				WSLog.writeErrLog(TAG, "Showing SoftPhone CTC Settings");
			} else
				PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + e);
        }
    }

    private void showAcdHuntGroupDetail() {
        try {
            // Applies only when the activity was started with acdhuntgroup set to true. The buddy
            // image is swapped for the group name's first letter, for example "sales" shows "S",
            // while a name starting with a digit brings back the generic group image. An empty or
            // null name makes charAt throw, and the inner catch ignores it, leaving the title set
            // and the letter view empty.
            if (getIntent().getBooleanExtra("acdhuntgroup", false)) {
                ImageView iv_buddyimg = findViewById(R.id.iv_ab_buddyimg);
                TextView tv_alphabet = findViewById(R.id.img_group_alphabet);
                iv_buddyimg.setVisibility(View.GONE);
                tv_alphabet.setVisibility(View.VISIBLE);
                Toolbar toolbar = findViewById(R.id.toolbar_title);
                String groupName = getIntent().getStringExtra("acdhuntgrouptitle");
                TextView tv_title = toolbar.findViewById(R.id.tv_ab_title);
                tv_title.setText(groupName);
                try {
                    char firstCharacter = groupName.charAt(0);
                    String strImgGroupAlpha = "" + firstCharacter;
                    if (Character.isLetter(firstCharacter)) {
                        tv_alphabet.setText(strImgGroupAlpha.toUpperCase());
                    } else {
                        iv_buddyimg = findViewById(R.id.iv_ab_buddyimg);
                        iv_buddyimg.setVisibility(View.VISIBLE);
                        tv_alphabet.setVisibility(View.GONE);
                        imageLoader.displayBuddyImage("", iv_buddyimg, "group");
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showAcdHuntGroupDetail :: " + e);
        }
    }

    /**
     * Returns true only when it started a dial itself. Non-stream users and users with a
     * registered softphone dial at once through onDialToNumber using the current selections.
     * Otherwise a direct dial happens only for a parked-call pickup with a configured device,
     * using type "8" for OpenSIP users and "1" for the rest. Any other case, or an exception,
     * returns false.
     */
    private boolean shouldInitiateDirectCall() {
        try {
            if (!APPMediator.getInstance().isStreamUserType()) {
                onDialToNumber(null);
                return true;
            } else if (SoftPhoneHandler.getInstance().isSoftPhoneRegistered()) {
                onDialToNumber(null);
                return true;
            } else {
				String phoneType = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_softphone");
				boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
				// OpenSIP users are checked against the mobile device parameter instead of the
				// softphone one.
				if(isOpenSipUser)
					phoneType = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_mobile");
				String fromActivity = null;
                if (getIntent().hasExtra("type")) {
                    fromActivity = getIntent().getStringExtra("type");
                }
                if (phoneType != null && !phoneType.isEmpty() && fromActivity != null && fromActivity.equalsIgnoreCase("parkpickedcall")) {
					String callToNumber = getIntent().getStringExtra("CALL_TO_NUMBER");
					String buddyNameToDial = APPMediator.getInstance().getSIPFormatedBuddyName(callToNumber);
					dialToNumber(buddyNameToDial, isOpenSipUser ? "8" : "1");
                    return true;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, " [shouldInitiateDirectCall] Exception :: " + e);
        }
        return false;
    }

    public void setToolBarActions() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            Toolbar toolbar = findViewById(R.id.toolbar_title);
            ImageView iv_buddyimg = (ImageView) toolbar.findViewById(R.id.iv_ab_buddyimg);
			String callToNumber = getIntent().getStringExtra("CALL_TO_NUMBER");
			callToNumber = UtilStreamHandler.getInstance().removeSpecialChars(callToNumber);
			String buddyToQuery = callToNumber.replaceFirst("-", "@").replace("-", ".");
			String callToName = ContactsHandler.getInstance().getDisplayName(buddyToQuery);
			imageLoader.displayBuddyImage(callToNumber, iv_buddyimg);
            TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_ab_title);
            tv_title.setText(callToName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setToolbarActions] Exception : " + e);
        }
    }

    /**
     * The mediator reference and the notification subscriptions are released here, matching what
     * onCreate set up.
     */
    protected void onDestroy() {
        super.onDestroy();
        APPMediator.getInstance().setCtcSettingsActivity(null);
        unRegisterNotifications();
    }

    public void processToShowCTCSettings() {
        try {
            processCallToSection();
            showCTCSettings();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processToShowCTCSettings :: " + e);
        }
    }

    /**
     * The listener enables the PSTN field only when the checked button is child index 4 of the
     * call-from group, so the PSTN option must stay the fifth child. The listener is attached
     * before the stored settings are applied, so the programmatic check also updates the field.
     */
    private void showCTCSettings() {
        try {
			WSLog.writeInfoLog(TAG, "showCTCSettings ::::::::::: ");
			RadioGroup radioGroup = findViewById(R.id.radiogroup_callfrom);
			radioGroup.setOnCheckedChangeListener((group, checkedId) -> UtilStreamHandler.getInstance().enableDisablePSTN(checkedId == radioGroup.getChildAt(4).getId(), findViewById(R.id.edittext_pstn)));
			UtilStreamHandler.getInstance().setCTCSettingPropertyToRadioButton(radioGroup, edittext_pstn, false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCTCSettings] Exception:: " + e);
        }
    }

    /**
     * Replaces the call-to group's buttons with one per element of the NUMBERS JSON array, each
     * with "number" and "type" keys. When NUMBERS is absent, the layout's own buttons stay. A
     * missing extras bundle throws and is logged.
     */
    private void processCallToSection() {
        try {
            RadioGroup call_to_radio_gp = findViewById(R.id.radiogroup_callto);
            Bundle extras = getIntent().getExtras();
			String NUMBERS = extras.getString("NUMBERS");
			String CALL_TO_NUMBER = getIntent().getStringExtra("CALL_TO_NUMBER");
			JSONArray numbers_array;
            if (NUMBERS != null) {
				numbers_array = new JSONArray(NUMBERS);
				call_to_radio_gp.removeAllViews();
                for (int i = 0; i < numbers_array.length(); i++) {
					JSONObject numbers_data = numbers_array.getJSONObject(i);
					CustomRadioButton radioButton = new CustomRadioButton(this);
					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getBaseContext(), null);
					layoutParams.setMargins(0, 0, 0, 10);
					radioButton.setLayoutParams(layoutParams);
					String number = numbers_data.getString("number");
					number = UtilStreamHandler.getInstance().removeSpecialChars(number);
					// With an empty type the text is "1001 on". With type "DID" it is "DID 1001
					// on". onDialToNumber later splits this text on spaces.
					if(numbers_data.getString("type").isEmpty())
						radioButton.setText(number + " on");
					else
						radioButton.setText(numbers_data.getString("type") + " " + number + " on");
					call_to_radio_gp.addView(radioButton);
                    // The first entry is checked by default. An entry whose raw, unstripped number
                    // equals CALL_TO_NUMBER ignoring case is checked afterwards, and since a
                    // RadioGroup keeps a single checked button, the later match wins.
                    if (i == 0) {
						radioButton.setChecked(true);
						radioButton.setTag(i + "");
                    }
                    if (CALL_TO_NUMBER != null) {
                        if (numbers_data != null && numbers_data.length() != 0 && CALL_TO_NUMBER.equalsIgnoreCase(numbers_data.getString("number"))) {
							radioButton.setChecked(true);
							radioButton.setTag(i + "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in ctcOptionsListeners : " + e);
        }
    }

    /**
     * Enabling makes the field focusable and puts the cursor after the existing text. Disabling
     * only disables it and keeps the text.
     */
    public void enableDisablePSTN(boolean isCheckedPstn) {
        try {
            EditText pstn_edittext = findViewById(R.id.edittext_pstn);
            if (isCheckedPstn) {
                pstn_edittext.setFocusableInTouchMode(true);
                pstn_edittext.setFocusable(true);
                pstn_edittext.setEnabled(true);
                pstn_edittext.setSelection(pstn_edittext.getText().length());
            } else {
                pstn_edittext.setEnabled(false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in enableDisablePSTN : " + e);
        }
    }

    /**
     * Needs audio permission and a network connection before reading the selections. The call-from
     * value is the index of the checked child, which getCTCPhoneType maps to the phone type string
     * passed on to dialToNumber.
     */
    public void onDialToNumber(View v) {
        try {
            if (PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                if (!APPMediator.getInstance().isNetworkAvailable()) {
                    APPMediator.getInstance().showDialogForInternetCheck(this);
                    return;
				}
				RadioGroup call_from_radio_gp = findViewById(R.id.radiogroup_callfrom);
				RadioGroup call_to_radio_gp = findViewById(R.id.radiogroup_callto);
				String dialToNumber = ((CustomRadioButton) findViewById(call_to_radio_gp.getCheckedRadioButtonId())).getText().toString();
				int dialFromRadioId = call_from_radio_gp.indexOfChild(call_from_radio_gp.findViewById(call_from_radio_gp.getCheckedRadioButtonId()));
				String phoneType = String.valueOf(UtilStreamHandler.getInstance().getCTCPhoneType(dialFromRadioId));
				WSLog.writeInfoLog(TAG, "1111 :: " + dialToNumber);
				String callToNumber;
				// The radio text is "<type> <number> on" or "<number> on"; pick the number part
				if(dialToNumber.contains(" ")){
					String splitExtension[] = dialToNumber.split(" ");
					if(splitExtension.length == 2){
						callToNumber = dialToNumber.split(" ")[0];
					} else {
						if(splitExtension[0].equalsIgnoreCase("Extension")){
							String extraCallToNumber = getIntent().getStringExtra("CALL_TO_NUMBER");
							callToNumber = APPMediator.getInstance().getSIPFormatedBuddyName(extraCallToNumber);
						}else if(splitExtension[0].contains("Cell")){
							callToNumber = dialToNumber.split(" ")[2];
						}else if(splitExtension[0].contains("DID")){
							callToNumber = dialToNumber.split(" ")[1];
						}else{
							String extraCallToNumber = getIntent().getStringExtra("CALL_TO_NUMBER");
							callToNumber = APPMediator.getInstance().getSIPFormatedBuddyName(extraCallToNumber);
						}
					}

				}else{
					// Text with no space is used as the number unchanged.
					callToNumber = dialToNumber;
				}
				dialToNumber(callToNumber, phoneType);
            } else {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onDialToNumber :: " + e);
        }
    }

    public void onCancel(View v) {
        try {
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCancel :: " + e);
        }
    }

    /**
     * Does nothing for a null or empty number and only shows a toast while a native call is
     * active. Phone type "5" also needs the PSTN field filled in and different from the dialed
     * number.
     */
    public void dialToNumber(String to_number, String phonetype) {
        try {
            if (to_number == null || to_number.isEmpty())
                return;
			if (NativeCallHandler.getInstance().isOnNativeCall()) {
				Toast.makeText(this,WorldSmartAlerts.NATIVE_CALL_ALTERT,Toast.LENGTH_SHORT).show();
				return;
			}
			to_number = UtilStreamHandler.getInstance().removeSpecialChars(to_number);
			if (phonetype.equalsIgnoreCase("5")) {
				EditText pstn_edittext = findViewById(R.id.edittext_pstn);
				String pstn_number = pstn_edittext.getText().toString();
				String phone_number = to_number;
				if (pstn_number.isEmpty()) {
					Toast.makeText(this, WorldSmartAlerts.ALERTDIALOG_MESSAGE_PSTN_CTCSETTINGS, Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Only the part before the first comma is compared, so "1001,22" is checked as
					// "1001" against the PSTN entry.
					if (phone_number.contains(","))
						phone_number = phone_number.substring(0, phone_number.indexOf(","));
					phone_number = SoftPhoneHandler.getInstance().trimSpecialChars(phone_number);
					boolean status = SoftPhoneHandler.getInstance().isDuplicateDialedNumber(phone_number.trim(), pstn_number.trim());
					if (status) {
						MessengerHelper.getInstance().showValidationAlert(WorldSmartAlerts.ALERTDIALOG_MESSAGE_PSTN, "Alert!", this);
						return;
					}
				}
			}
			boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
			// Calls not placed from this device go through the web call-back request
			if(isOpenSipUser && !phonetype.equalsIgnoreCase("8") || !isOpenSipUser && !phonetype.equalsIgnoreCase("1")) {
				sendWebCallBackReqToServer(to_number, phonetype);
				finish();
			}else{
				// makeCall returns the call's uid, which is passed to SoftPhoneCallActivity and
				// used to look up the SoftPhone object.
				String callUid = SoftPhoneHandler.getInstance().makeCall(null, to_number);
				if (getIntent() != null) {
					if (getIntent().hasExtra("type")) {
						String fromActivity = getIntent().getStringExtra("type");
						// For a parked-call pickup, the verified flag and the display number, with
						// "[V]" removed, come from the buddyname extra. A missing extra makes
						// requireNonNull throw, and the outer catch logs it after the call has
						// already been made.
						if(Objects.requireNonNull(fromActivity).equalsIgnoreCase("parkpickedcall")) {
							SoftPhone softPhoneObject = SoftPhoneHandler.getInstance().getSoftPhoneObject(callUid);
							String buddyNumber = Objects.requireNonNull(getIntent().getStringExtra("buddyname"));
							boolean isVerifiedCall = SoftPhoneHandler.getInstance().isVerifiedCall(buddyNumber);
							softPhoneObject.setVerifiedCall(isVerifiedCall);
							softPhoneObject.setDialedNumber(buddyNumber.replace("[V]", ""));
							softPhoneObject.setActDialNumber(to_number);
						}
					}
				}
				Intent newIntent = new Intent(this, SoftPhoneCallActivity.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				newIntent.putExtra("CALL_UID", callUid);
				startActivity(newIntent);
				// finish is posted to the main looper, so it runs after startActivity has
				// returned.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(this::finish);
			}
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in dialToNumber :: " + e);
        }
    }

    public String[] getFormattedIPPhoneURI(String to_number, String strphone) {
        String[] strForURI = new String[2];
        try {
			strForURI[0] = to_number.replace("@","-").replace(".","-");
			int phoneType = 8;
            if (strphone != null && !strphone.isEmpty())
				phoneType = Integer.parseInt(strphone);
			switch (phoneType) {
				case 1:
					strForURI[1] = BuddyStatusHandler.getInstance().getLoggedInUser();
					Toast.makeText(this,WorldSmartAlerts.ALERTDIALOG_CALL_INITIATING_THROUGH + STR_PRODUCTNAME + " Desktop",Toast.LENGTH_SHORT).show();
					break;
				case 2:
					strForURI[1] = BuddyStatusHandler.getInstance().getLoggedInUser().replace("@","1-").replace(".","-");
					Toast.makeText(this,WorldSmartAlerts.ALERTDIALOG_CALL_INITIATING_THROUGH + STR_PRODUCTNAME + " IP Phone1",Toast.LENGTH_SHORT).show();
					break;
				case 3:
					strForURI[1] = BuddyStatusHandler.getInstance().getLoggedInUser().replace("@","2-").replace(".","-");
					Toast.makeText(this,WorldSmartAlerts.ALERTDIALOG_CALL_INITIATING_THROUGH + STR_PRODUCTNAME + " IP Phone2",Toast.LENGTH_SHORT).show();
					break;
				case 5:
					// For type 5 the caller is the raw text typed into the PSTN field.
					strForURI[1] = ((EditText) findViewById(R.id.edittext_pstn)).getText().toString();
					Toast.makeText(this,WorldSmartAlerts.ALERTDIALOG_CALL_INITIATING_THROUGH + "PSTN Phone",Toast.LENGTH_SHORT).show();
					break;
			}
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getFormattedIPPhoneURI] Exception :: " + e);
        }
        return strForURI;
    }

    /**
     * Builds the call-back request headers from getFormattedIPPhoneURI's callee and caller plus
     * the logged-in agent. The request runs asynchronously on APPMediator's shared thread pool, so
     * this returns before any server reply.
     */
    private void sendWebCallBackReqToServer(String to_number, String strphone) {
        try {
            WSLog.writeInfoLog(TAG, "sendWebCallBackReqToServer :::: " + to_number + " :: " + strphone);
            String[] strForURI = getFormattedIPPhoneURI(to_number, strphone);
            String[] params = {"30", "webcallbackcall"};
            List<NameValuePair> headerNameValuePairs = new ArrayList<>();
            headerNameValuePairs.add(new BasicNameValuePair("origin", "webcallbackcall"));
            headerNameValuePairs.add(new BasicNameValuePair("agentid", BuddyStatusHandler.getInstance().getLoggedInUser()));
            headerNameValuePairs.add(new BasicNameValuePair("callee", strForURI[0]));
            headerNameValuePairs.add(new BasicNameValuePair("caller", strForURI[1]));
            headerNameValuePairs.add(new BasicNameValuePair("phonetype", strphone));
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = headerNameValuePairs;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), params);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendWebCallBackReqToServer] Exception :: " + e);
        }
    }

    /**
     * Called from onCreate only when pjsip is disabled. It sends no headers, just the two
     * parameters.
     */
    private void sendTurnServerDetailsReq() {
        try {
            String[] params = new String[]{"55", "mobile_turnserver_details"};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), params);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendTurnServerDetailsReq] Exception : " + e);
        }
	}

	/**
	 * Always hides the audiocallback item after inflating the general menu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.menu_general, menu);
			MenuItem dialcall = menu.findItem(R.id.audiocallback);
			dialcall.setVisible(false);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()){
			// Home goes through onBackPressed so its bookkeeping runs before the screen closes.
			case android.R.id.home:onBackPressed();return  true;
			case R.id.audiocallback:onDialToNumber(null);break;
		}
		return false;
	}

	/**
	 * finish runs in the finally block, so the screen closes even if the bookkeeping throws. The
	 * uid extra is recorded with ACEHandler only when ace_status is non-zero. A Supervised
	 * Transfer title returns RESULT_OK with CANCEL_SUP_TRANSFER set on the launching intent.
	 */
	public void onBackPressed() {
		try {
			if (getIntent().getStringExtra("uid") != null && Integer.valueOf(WSSharePreferences.getInstance().getIntParam("ace_status")) != 0)
				ACEHandler.getInstance().setRecentsAceCallUid(getIntent().getStringExtra("uid"));
			if (getIntent().hasExtra("title"))
				if (getIntent().getStringExtra("title").equalsIgnoreCase("Supervised Transfer")) {
					Intent returnIntent = getIntent();
					returnIntent.putExtra("CANCEL_SUP_TRANSFER", true);
					setResult(RESULT_OK, returnIntent);
				}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in onBackPressed :: " + e);
		} finally {
			finish();
		}
    }

    private void registerNotifications() {
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(ctcSettingsBroadcastReceiver, "ws_notification_ctc_sesstings_update");
            WSNotification.getInstance().registerNotification(ctcSettingsBroadcastReceiver, "finish_permissions");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(ctcSettingsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * OK runs the caller's listener. Both Cancel and dismissing the dialog close the activity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.media_picker_ok), okListener);
            builder.setNegativeButton(getString(R.string.media_picker_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showMessageOKCancel] Exception : " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here " + requestCode);
        try {
            // PermissionManager gets the result first, and super handles it only when the manager
            // reports it as not handled.
            if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : "+e);
        }

    }

}
