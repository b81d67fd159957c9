/*
 * Runs a softphone dialpad screen with two modes. In one, key taps insert digits at the cursor of
 * an EditText whose soft keyboard is held back, and the dial button cleans up the number and sends
 * it either to CallOptionActivity or to SoftPhoneHandler. In the other, a RecyclerView lists call
 * logs copied from CallLogsHandler's shared list, and showCallLogs switches between the two modes
 * with animations. A BroadcastReceiver registered through WSNotification turns named notifications
 * into UI-thread calls that refresh the list, switch modes, dial voicemail, open SMS or update the
 * SMS controls. iRequestType decides whether the fragment acts as the main tab or as a picker for
 * CallOptionActivity.
 */
package com.veldarix.mobile.fragment.ucc;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CallLogsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.CallLogsActivity;
import com.veldarix.mobile.uiactivity.call.CallOptionActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SoftPhoneDialpadFragment extends Fragment {

    String TAG = com.veldarix.mobile.fragment.ucc.SoftPhoneDialpadFragment.class.getCanonicalName();
    View rootView = null;
    /**
     * Default -1 marks use as the main dialpad tab: onCreate registers with APPMediator,
     * setMenuVisibility enables the options menu, and onPrepareOptionsMenu trims the shared menu.
     * The values 4 and 500 make the dial button hand the number to CallOptionActivity instead of
     * placing a call.
     */
    public int iRequestType = -1;
    private RecyclerView callLogsRecyclerView;
    private CallsLogsAdapter callsLogsAdapter;
    private FloatingActionButton fb_DialButton;

    /**
     * onCreate reads this value, so it has to be set before the fragment is created for the tab
     * registration to be skipped. Later reads in setMenuVisibility and showCTCMenu see any later
     * change.
     */
    public void setRequestType(int iRequestType) {
        this.iRequestType = iRequestType;
    }

    /**
     * Returns an empty string, not null, when the view has not been built yet or reading fails, so
     * callers such as showSMSActivity can go straight to string checks.
     */
    private String getNumber() {
        try {
            if (et_digitsDiplayArea == null) {
                return "";
            }

            return et_digitsDiplayArea.getText().toString();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getNumber] Exception : " + e);
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here, before the view exists, lets broadcasts arrive early. DTMF tones are
        // prepared once here and released in onDestroy.
        super.onCreate(savedInstanceState);

        try {
            registerNotifications();

            if (iRequestType == -1) {
                APPMediator.getInstance().setDialPadFragmentContext(this);
                APPMediator.getInstance().saveCurrentSelectedTabInMemory(3);
            }
            WSAudioHandler.getInstance().prepareDtmfTones();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate -->" + e);
        }

    }

    /**
     * Set in onCreateView; until then, getNumber and the menu-visibility code treat it as absent.
     */
    EditText et_digitsDiplayArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.softphone_dialpad, container, false);
        try {
            fb_DialButton = (FloatingActionButton) rootView.findViewById(R.id.fb_dial_button);

            callLogsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_call_logs);
            callLogsRecyclerView.setHasFixedSize(true);
            callLogsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            et_digitsDiplayArea = (EditText) rootView.findViewById(R.id.digitsDiplayArea);
            // Setting the input type to TYPE_NULL around the native touch handler lets a tap move
            // the cursor or change the selection without the soft keyboard opening. Digits then
            // come only from the on-screen keypad.
            et_digitsDiplayArea.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int inType = et_digitsDiplayArea.getInputType(); // backup the input type
                    et_digitsDiplayArea.setInputType(InputType.TYPE_NULL); // disable soft input
                    et_digitsDiplayArea.onTouchEvent(event);               // call native handler
                    et_digitsDiplayArea.setInputType(inType);              // restore input type
                    return true; // consume touch event
                }
            });

            // Has to run after et_digitsDiplayArea is assigned, because it attaches a TextWatcher
            // to that field.
            prepareAddSpaceAndComma();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateView] Exception :: " + e);
        }
        return rootView;
    }

    /**
     * Wires the pause icon next to the digits. Tapping it opens a popup whose add_pause item
     * appends a comma at the end of the text, not at the cursor. The icon is only visible while
     * the field holds text.
     */
    private void prepareAddSpaceAndComma() {
        try {
            AppCompatImageView imageView = (AppCompatImageView) rootView.findViewById(R.id.ivAddSpaceAndComma);
            imageView.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(getContext(), imageView, Gravity.BOTTOM);
                popupMenu.getMenuInflater().inflate(R.menu.menu_add_space_comma, popupMenu.getMenu());
                // Returning true marks every item as handled. Only add_pause changes the text, so
                // any other item just closes the popup.
                popupMenu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.add_pause) {
                        et_digitsDiplayArea.append(",");
                    }
                    return true;
                });
                popupMenu.show();
            });

            et_digitsDiplayArea.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // INVISIBLE rather than GONE keeps the icon's layout space, so the digits area
                    // does not shift when the first digit is typed or the last one is deleted.
                    if (editable.length() <= 0) {
                        imageView.setVisibility(View.INVISIBLE);
                    } else {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareAddPauseItem] Exception :: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            registerNotifications();
            // Re-registering here restores the receiver after any pause. The list on screen
            // changes only when updateAdapter runs, which in this class happens on the
            // notification_calllogs_update broadcast.
            CallLogsHandler.getInstance().readCallLogsFromDB();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onResume] Exception :: " + e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getView() returns non-null only after onCreateView has returned, and
            // setTouchListeners relies on it, so the listeners are attached here rather than
            // during view creation.
            setTouchListeners();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "inside onActivityCreated ------->" + e);
        }
    }

    /**
     * Runs whenever the host shows or hides this fragment as the current page. On show it sets up
     * the window and menu for dialing and refreshes the SMS and voicemail controls. On hide it
     * stops the digits field from taking focus by touch.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        try {
            if (visible) {
                WSNotification.getInstance().sendNotification("notification_sb_status_update", "false");
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    // FLAG_ALT_FOCUSABLE_IM on a focusable window keeps it from interacting with
                    // the input method, so the focused digits field does not pop up the soft
                    // keyboard.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
                if (iRequestType == -1) {
                    setHasOptionsMenu(true);
                }

                // The field is null if this runs before onCreateView, which can happen when the
                // host changes menu visibility before the view is built.
                if (et_digitsDiplayArea != null) {
                    et_digitsDiplayArea.setFocusableInTouchMode(true);
                }
                showHideSMSIcon();
            } else {
                if (et_digitsDiplayArea != null) {
                    et_digitsDiplayArea.setFocusableInTouchMode(false);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setUserVisibleHint] " + e);
        }
    }

    /**
     * Expects a LinearLayout key whose first child is a TextView. That label text is inserted as
     * the typed digit.
     */
    public void showDigits(View view) {
        try {
            TextView tv = (TextView) ((LinearLayout) view).getChildAt(0);
            String strNumber = tv.getText().toString();
            displayNumber(strNumber);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showDigits :: " + e);
        }
    }

    /**
     * Inserts a key's text at the cursor, replacing any selected range. For example, with "123"
     * and the cursor after "1", pressing 9 gives "1923". Math.min and Math.max cover selections
     * dragged right to left.
     */
    private void displayNumber(String strNumber) {
        try {
            int start = et_digitsDiplayArea.getSelectionStart();
            int end = et_digitsDiplayArea.getSelectionEnd();
            String str = et_digitsDiplayArea.getText().toString() + strNumber;
            // A negative selection start means the field has no cursor, so the text is rebuilt
            // with the key appended at the end.
            if (start < 0) {
                et_digitsDiplayArea.setText(str);
            } else {
                et_digitsDiplayArea.getText().replace(Math.min(start, end), Math.max(start, end), strNumber, 0, strNumber.length());
            }
            // Plays the tone for the inserted string on every insertion path, including the
            // long-press label of the zero key.
            WSAudioHandler.getInstance().playDialPadTone(strNumber);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in displayNumber :: " + e);
        }
    }

    /**
     * Adds a trailing space when the given string is exactly 4, 8 or 12 characters long, so "5551"
     * becomes "5551 ". Once a string longer than 12 characters contains spaces, all spaces are
     * removed, so "5551 2223 3334 4" becomes "5551222333344". The field's text is returned whether
     * or not it was changed.
     */
    public String doPhoneNumberFormatString(String strPhoneNumber) {
        try {
            // Each check uses the original argument, so at most one of the first three branches
            // applies. The length-over-12 branch can never overlap with them.
            if (strPhoneNumber != null && strPhoneNumber.length() == 4) {
                et_digitsDiplayArea.setText(strPhoneNumber + " ");
            }
            if (strPhoneNumber != null && strPhoneNumber.length() == 8) {
                et_digitsDiplayArea.setText(strPhoneNumber + " ");
            }
            if (strPhoneNumber != null && strPhoneNumber.length() == 12) {
                et_digitsDiplayArea.setText(strPhoneNumber.toString() + " ");
            }
            if (strPhoneNumber != null && strPhoneNumber.length() > 12 && strPhoneNumber.contains(" ")) {
                et_digitsDiplayArea.setText(strPhoneNumber.toString().replaceAll(" ", ""));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getPhoneNumberFormatString :: " + e);
        }
        // Sits outside the try, so it reads the field even when formatting failed, and returns
        // whatever text the field holds afterwards.
        return et_digitsDiplayArea.getText().toString();
    }

    /**
     * Deletes the one character before the cursor and moves the cursor back one place. For
     * example, "1234" with the cursor at 4 becomes "123" with the cursor at 3. An empty field is
     * left unchanged.
     */
    public void removeDigits(View view) {
        try {
            String digits = et_digitsDiplayArea.getText().toString();
            int setSelectionToPosition = et_digitsDiplayArea.getSelectionEnd();
            if (digits.length() > 0) {
                WSLog.writeInfoLog(TAG, "removeDigits ::::: " + setSelectionToPosition);
                SpannableStringBuilder builder = new SpannableStringBuilder(digits);
                // SpannableStringBuilder.replace with an empty string removes the half-open range
                // [end-1, end), which is exactly one character.
                builder.replace(setSelectionToPosition - 1, setSelectionToPosition, "");
                et_digitsDiplayArea.setText(builder);
                et_digitsDiplayArea.setSelection(setSelectionToPosition - 1);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in removeDigits :: " + e);
        }
    }

    /**
     * Reached from onActivityCreated and wires the backspace, call-log toggle, dial and zero keys.
     * getView() and rootView are the same inflated layout here.
     */
    public void setTouchListeners() {
        try {
            ImageView back = (ImageView) getView().findViewById(R.id.backspace);
            back.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    WSLog.writeInfoLog(TAG, "onlong click :::::::::: ");
                    EditText et = (EditText) getView().findViewById(R.id.digitsDiplayArea);
                    et.setText("");
                    // Returning false leaves the long press unconsumed, so the platform may also
                    // deliver a click on release. That click reaches removeDigits, which finds the
                    // field already empty and does nothing.
                    return false;
                }
            });

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeDigits(view);
                }
            });

            FloatingActionButton fb_KeyPad = rootView.findViewById(R.id.fb_key_pad);
            fb_KeyPad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCallLogs();
                }
            });

            fb_DialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText et = (EditText) getView().findViewById(R.id.digitsDiplayArea);
                    if (et.getText() != null) {
                        showCTCMenu(et.getText().toString());
                    }
                }
            });

            // The zero key has two labels: a tap inserts the first child's text and a long press
            // inserts the second child's. Returning true from the long press stops the tap from
            // also firing.
            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.showzero_and_plus);
            ll.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LinearLayout linearLayout = (LinearLayout) v;
                    TextView tv = (TextView) linearLayout.getChildAt(1);
                    displayNumber(tv.getText().toString());
                    return true;
                }
            });

            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout linearLayout = (LinearLayout) v;
                    TextView tv = (TextView) linearLayout.getChildAt(0);
                    displayNumber(tv.getText().toString());
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setTouchListeners : " + e);
        }
    }

    /**
     * Turns the typed text into a number and starts a call. Permission is checked first, and a
     * denied permission only triggers the request, so the user has to press dial again after
     * granting it. The field is cleared only when a call is actually attempted.
     */
    private void showCTCMenu(String strDialNumber) {
        String strCallType = "";
        try {
            if (!PermissionUtil.isPermissionGranted(getActivity(), PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(getActivity(), PermissionManager.getPermissionInstance().getAudioCallPermission());
                return;
            }

            WSLog.writeInfoLog(TAG, "in [dialToNumber] :: strDialNumber :: " + strDialNumber);
            // An empty field exits before any lookup or clearing happens, so pressing dial with no
            // digits has no effect.
            if (strDialNumber.equalsIgnoreCase("")) {
                return;
            }

            // A single character is treated as a speed-dial key. When StreamHandler returns an
            // entry with a non-empty extension, the SIP-formatted name for that extension replaces
            // the digit. Otherwise the digit is dialed as it is.
            if (strDialNumber.length() == 1) {
                String strExtension = "";
                JSONObject jsonSpeedDialObject = StreamHandler.getInstance().getSpeedDialNumberDetails(strDialNumber);
                if (jsonSpeedDialObject != null && jsonSpeedDialObject.has("extension")) {
                    strExtension = jsonSpeedDialObject.getString("extension");
                }

                if (!strExtension.isEmpty()) {
                    strDialNumber = APPMediator.getInstance().getSIPFormatedBuddyName(strExtension);
                }
            }

            // Every '+' is removed. Pattern.quote is needed because a bare "+" is a regex
            // quantifier and would not compile as a pattern.
            if ((strDialNumber.contains("+"))) {
                strDialNumber = strDialNumber.replaceAll(Pattern.quote("+"), "");
            }

            // Runs after the '+' removal, so the number passed on below has no '+' or spaces,
            // whatever else removeSpecialChars keeps.
            strDialNumber = UtilStreamHandler.getInstance().removeSpecialChars(strDialNumber).replaceAll(" ", "");

            et_digitsDiplayArea.setText("");

            // For request types 4 and 500 the host must be a CallOptionActivity, because the cast
            // below assumes it. It receives the cleaned number as the selection.
            boolean isPLCM = (iRequestType == 4 || iRequestType == 500);
            if (isPLCM) {
                ((CallOptionActivity) getActivity()).onSelectItem(strDialNumber);
            } else {
                // NUMBERS carries a one-element JSON array serialized to a string, for example
                // [{"number":"12","type":""}]. CALL_TO_NUMBER repeats the same number at top
                // level.
                JSONArray jArrayNumbers = new JSONArray();
                JSONObject jNumber = new JSONObject();
                jNumber.put("number", strDialNumber);
                jNumber.put("type", "");
                jArrayNumbers.put(jNumber);

                ArrayList<ContentValues> parkedCallsList = ACEHandler.getInstance().getCallParkList();
                // An exactly two-digit numeric number is treated as a park slot pickup while any
                // calls are parked. For example, "12" with one parked call gets type
                // "parkpickedcall", while "123" or an empty park list leaves the type empty.
                if (parkedCallsList != null && !parkedCallsList.isEmpty() && (strDialNumber.length() == 2) && (StringUtils.isNumeric(strDialNumber))) {
                    strCallType = "parkpickedcall";
                    ContentValues contentValues = ACEHandler.getInstance().getParkCallInfo(strDialNumber);
                    if (contentValues != null) {
                        contentValues.getAsString("Caller");
                    }
                }

                JSONObject jObject = new JSONObject();
                jObject.put("NUMBERS", jArrayNumbers.toString());
                jObject.put("CALL_TO_NUMBER", strDialNumber);
                jObject.put("type", strCallType);
                SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(getActivity(), jObject, false, -1);
            }
        } catch (Exception exp) {
            WSLog.writeInfoLog(TAG, "Exception in showCTCMenu : " + exp);
        }
    }

    /**
     * Dials voicemail through showCTCMenu, so the same permission check, clean-up and routing
     * apply. Without network access it only shows the connectivity dialog.
     */
    private void dialMWIVoicemail() {
        try {
            if (!APPMediator.getInstance().isNetworkAvailable()) {
                APPMediator.getInstance().showDialogForInternetCheck(getActivity());
                return;
            }

            String loggedInUserId = ContactsHandler.getInstance().getLoggedInUser();
            String strMWI = ContactsHandler.getInstance().getLoggedInUserExtension(loggedInUserId);

            // OpenSIP users dial the literal "*98". Everyone else dials "mwi-" followed by the
            // logged-in user's extension.
            if (SoftPhoneHandler.getInstance().isOpenSipUser()) {
                showCTCMenu("*98");
            } else {
                showCTCMenu("mwi-" + strMWI);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[dialMWIVoicemail] Exception : " + e);
        }
    }

    /**
     * Redial is hidden in both display modes. Only in the main-tab mode (iRequestType -1) are the
     * shared menu items hidden, MWI shown depending on SMS privilege, and the DND check mark
     * synced to UCCHelper.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        WSLog.writeInfoLog(TAG, "onPrepareOptionsMenu :::::::::::: ");
        menu.findItem(R.id.menu_speedial).setVisible(true);
        // If neither the dialpad nor the list is shown, the redial item keeps whatever visibility
        // it already had.
        if (rootView.findViewById(R.id.ll_softphone_dailpad).isShown()){
            menu.findItem(R.id.menu_redial).setVisible(false);
        }else if (rootView.findViewById(R.id.recyclerview_call_logs).isShown()){
            menu.findItem(R.id.menu_redial).setVisible(false);
        }

        // Requires every listed item to exist in the inflated menu, because findItem results are
        // used without a null check.
        if (iRequestType == -1) {
            menu.findItem(R.id.menu_search).setVisible(false);
            menu.findItem(R.id.menu_expand_collapse).setVisible(false);
            menu.findItem(R.id.menu_create_folder).setVisible(false);
            menu.findItem(R.id.menu_upload).setVisible(false);
            menu.findItem(R.id.menu_favourite).setVisible(false);

            if (ContactsHandler.getInstance().haveSMSPrivilege()) {
                menu.findItem(R.id.menu_mwi).setVisible(true);
            } else {
                menu.findItem(R.id.menu_mwi).setVisible(false);
            }

            if (UCCHelper.getInstance().isDNDEnabled()) {
                WSLog.writeInfoLog(TAG, "[onPrepareOptionsMenu] DND enabled");
                menu.findItem(R.id.menu_dnd).setChecked(true);
            } else {
                menu.findItem(R.id.menu_dnd).setChecked(false);
            }
        }
    }

    /**
     * Only the MWI item is handled here. Returning false in every case lets the normal menu
     * handling go on to other handlers, so items such as speed dial or DND are handled elsewhere.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_mwi:
                try {
                    dialMWIVoicemail();
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[onOptionsItemSelected menu_mwi] Exception :: " + e);
                }
                return false;
        }
        return false;
    }

    /**
     * Opens an SMS conversation for the typed number after an emergency-number guard. If
     * validation leaves non-numeric text, that text is shown as a toast instead. An empty number
     * passes the checks and opens the screen with an empty recipient.
     */
    private void showSMSActivity() {
        try {
            String strToNumber = getNumber();
            if (UtilStreamHandler.getInstance().isEmergencyCallNumber(strToNumber, "Sending an SMS to 911 is not supported.")) {
                return;
            }

            // Runs before '+' is removed, so validateSMSToNumber sees the number as typed. The
            // later numeric check judges only its result.
            strToNumber = SMSGroupHandler.getInstance().validateSMSToNumber(strToNumber);
            if (strToNumber.contains("+")) {
                strToNumber = strToNumber.replace("+", "");
            }

            if (!strToNumber.isEmpty() && !StringUtils.isNumeric(strToNumber)) {
                Toast.makeText(getActivity(), strToNumber, Toast.LENGTH_SHORT).show();
                return;
            }

            // The same normalized number is used as the phone number and as the title extra of
            // StreamsActivity.
            strToNumber = ContactsHandler.getInstance().getNormalizedNumber(strToNumber);

            Intent intent = new Intent(getActivity(), StreamsActivity.class);
            intent.putExtra("phnumber", strToNumber);
            intent.putExtra("direct", true);
            intent.putExtra("tname", strToNumber);
            intent.putExtra("show_sms", "true");
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSMSActivity] Exception " + e);
        }
    }

    /**
     * The SMS button and the voicemail button are shown as alternatives based on SMS privilege. A
     * BVB user then has the SMS button hidden as well, while the voicemail button keeps the state
     * set above.
     */
    private void showHideSMSIcon() {
        try {
            if (ContactsHandler.getInstance().haveSMSPrivilege()) {
                rootView.findViewById(R.id.ll_sms).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ll_vm_mwi).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.ll_sms).setVisibility(View.GONE);
                rootView.findViewById(R.id.ll_vm_mwi).setVisibility(View.VISIBLE);
            }

            if (APPMediator.getInstance().isBVBUSer()) {
                rootView.findViewById(R.id.ll_sms).setVisibility(View.GONE);
            }

            // Invalidating makes onPrepareOptionsMenu run again, so the MWI menu item follows the
            // same privilege change.
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showHideSMSIcon] Exception :: " + e);
        }
    }

    /**
     * SHOW_FORCED makes the keyboard stay until it is explicitly hidden, and toggleSoftInput hides
     * it if it is already showing.
     */
    private void showKeyboard() {
        try {
            InputMethodManager imeManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showKeyboard] Exception :: " + e);
        }
    }

    /**
     * Fills the spinner with a single entry, the logged-in user's DID, using spinner_item for both
     * the closed and the drop-down views.
     */
    private void setFromDIDs(Spinner spinner) {
        try {
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            String strDID = ContactsHandler.getInstance().getDID(strLoggedInUser);

            String[] data = {strDID};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, data);
            adapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setFromDIDs] Exception :: " + e);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the DTMF tones prepared in onCreate and removes the receiver so no broadcasts
        // arrive after destruction.
        super.onDestroy();
        try {
            WSAudioHandler.getInstance().clearDTMF();
            unRegisterNotifications();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception " + e);
        }
    }


    /**
     * Shows a snapshot of CallLogsHandler's shared list. updateList refreshes the copy but does
     * not notify, so callers pair it with notifyDataSetChanged or setAdapter.
     */
    class CallsLogsAdapter extends RecyclerView.Adapter<CallsLogsAdapter.DataViewHolder> {

        String TAG = CallsLogsAdapter.class.getCanonicalName();
        /**
         * Keeps a private copy so that changes to the shared list do not reach the RecyclerView
         * until updateList runs.
         */
        private ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
        public ImageLoader imageLoader = null;

        public CallsLogsAdapter(Context context) {
            try {
                imageLoader = new ImageLoader(context);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in CallsLogsAdapter :: " + e);
            }
        }

        public void updateList() {
            try {
                arrayList.clear();
                // Clearing before addAll replaces the whole snapshot. An empty shared list leaves
                // the adapter with no rows.
                arrayList.addAll(CallLogsHandler.getInstance().callLogsList);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in updateAdapterData :: " + e);
            }
        }

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            DataViewHolder dataViewHolder = null;
            try {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.calllogs_view, viewGroup, false);
                dataViewHolder = new DataViewHolder(v);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            return dataViewHolder;
        }

        @Override
        public void onBindViewHolder(DataViewHolder dataViewHolder, int i) {
            try {
                ContentValues contentValues = arrayList.get(i);
                String strDescription = bindCallLogs(dataViewHolder, contentValues);

                dataViewHolder.tv_call_type.setText(strDescription);
                String strCallerCallee = ContactsHandler.getInstance().getDisplayName(contentValues.getAsString("to_agentid"));
                // The count is appended only for repeats, so callcount 3 shows "Name (3)" and
                // callcount 1 shows just "Name".
                int iCallCount = contentValues.getAsInteger("callcount");
                if (iCallCount > 1) {
                    dataViewHolder.tv_caller_callee_name.setText(strCallerCallee + " (" + iCallCount + ")");
                } else {
                    dataViewHolder.tv_caller_callee_name.setText(strCallerCallee);
                }
                dataViewHolder.tv_call_time.setText(DateUtils.getInstance().getTimeOfDate(contentValues.getAsString("starttime")));

                setCallDateSection(dataViewHolder, contentValues, i);
                updateImage(dataViewHolder, contentValues);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception :: " + e);
            }
        }

        /**
         * Builds the row description from the duration in seconds and the incoming flag, and sets
         * the direction icon. An unparsable duration is logged and leaves the description empty.
         */
        private String bindCallLogs(DataViewHolder dataViewHolder, ContentValues contentValues) {
            String strDescription = "";
            try {
                dataViewHolder.iv_call_type_icon.setVisibility(View.VISIBLE);

                long callDurationTime = Long.parseLong(contentValues.getAsString("duration"));

                // Splits the seconds into parts. For example, 3725 gives 1h 2m 5s, and 75 gives
                // "1m 15s". Leading zero parts are dropped, and a negative value such as -5 shows
                // as "0s".
                long seconds = callDurationTime % 60;
                long minutes = (callDurationTime / 60) % 60;
                long hours = callDurationTime / 3600;

                String strTime;
                if (hours > 0) {
                    strTime = hours + "h " + minutes + "m " + seconds + "s";
                } else if (minutes > 0) {
                    strTime = minutes + "m " + seconds + "s";
                } else if (seconds < 0) {
                    strTime = "0s";
                } else {
                    strTime = seconds + "s";
                }

                Drawable callTypeIcon = null;
                // An incoming call lasting 0 seconds is shown as missed. Any other incoming call
                // is inbound, and any incoming flag other than 1 counts as outbound.
                if (contentValues.getAsInteger("incoming") == 1) {
                    if (callDurationTime == 0) {
                        strDescription = " Missed Call   ";
                        callTypeIcon = getResources().getDrawable(R.drawable.missed_call);
                    } else {
                        strDescription = " Inbound Call, " + strTime + "   ";
                        callTypeIcon = getCallTypeImage(0, 1);
                    }
                } else {
                    strDescription = " Outbound Call, " + strTime + "   ";
                    callTypeIcon = getCallTypeImage(0, 2);
                }
                // Assumes every icon resource is a bitmap drawable. Any other drawable type would
                // fail the cast and end in the catch.
                dataViewHolder.iv_call_type_icon.setImageBitmap(((BitmapDrawable) callTypeIcon).getBitmap());
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[bindCallLogs] Exception " + e);
            }
            return strDescription;
        }

        /**
         * Shows a date header on the first row and on every row whose start time falls on a
         * different date from the row above. Otherwise the header stays hidden.
         */
        public void setCallDateSection(DataViewHolder viewHolder, ContentValues contentValues, int position) {
            try {
                ContentValues prevChatMsgContent = null;
                if (position > 0) {
                    prevChatMsgContent = arrayList.get(position - 1);
                }

                viewHolder.rl_date_section.setVisibility(View.GONE);
                // The position check comes first, so for row 0 the null previous entry is never
                // read.
                if (position != 0 && !DateUtils.getInstance().isDateChanged(prevChatMsgContent.getAsString("starttime"), contentValues.getAsString("starttime"))) {
                    viewHolder.rl_date_section.setVisibility(View.GONE);
                } else {
                    viewHolder.rl_date_section.setVisibility(View.VISIBLE);
                    viewHolder.tv_date_section.setText(DateUtils.getInstance().getFormatedDate(contentValues.getAsString("starttime")));
                }
            } catch (Exception exp) {
                WSLog.writeErrLog(TAG, "Exception in setChatDateSection :: " + exp);
            }
        }

        /**
         * The click listener is reset on each bind so that a recycled row opens the details of the
         * entry it currently shows.
         */
        private void updateImage(DataViewHolder dataViewHolder, ContentValues contentValues) {
            try {
                imageLoader.displayBuddyImage(contentValues.getAsString("to_agentid"), dataViewHolder.iv_image);
                dataViewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCallDetails(contentValues);
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[updateImage] Exception " + e + " , contentValues " + contentValues);
            }
        }

        /**
         * Opens CallLogsActivity for the row's to_agentid, passed as CALL_TO_NUMBER, without a
         * transition animation.
         */
        private void showCallDetails(ContentValues contentValues) {
            try {
                String strPhoneNumber = contentValues.getAsString("to_agentid");

                Intent in = new Intent(getActivity(), CallLogsActivity.class);
                in.putExtra("CALL_TO_NUMBER", strPhoneNumber);
                in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(in);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[updateImage] Exception " + e);
            }
        }

        /**
         * Type 60 picks the video icons, where direction 0 means outbound video and anything else
         * inbound video. Every other type uses the audio icons, where direction 1 means inbound.
         * bindCallLogs always passes type 0, so it gets inbound_call for 1 and outbound_call for
         * 2.
         */
        private Drawable getCallTypeImage(int iUCMCallType, int iCallDirection) {
            Drawable drawable = null;
            try {
                switch (iUCMCallType) {
                    case 60:
                        if (iCallDirection == 0) {
                            drawable = getResources().getDrawable(R.drawable.outbound_video);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.inbound_video);
                        }
                        break;
                    default:
                        //Audio
                        if (iCallDirection == 1) {
                            drawable = getResources().getDrawable(R.drawable.inbound_call);
                        } else {
                            drawable = getResources().getDrawable(R.drawable.outbound_call);
                        }
                        break;
                }
            } catch (Exception exp) {
                WSLog.writeErrLog(TAG, "Exception in getCallTypeImage :: " + exp);
            }
            return drawable;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Looks up the row's views once when created. A tap on the whole row opens the same
         * details as a tap on the image.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tv_caller_callee_name, tv_phonenumber, tv_call_time, tv_call_type, tv_date_section;
            ImageView iv_image, iv_call_type_icon;
            RelativeLayout rl_date_section;

            public DataViewHolder(View v) {
                super(v);

                tv_caller_callee_name = (TextView) v.findViewById(R.id.tv_caller_callee_name);
                tv_phonenumber = (TextView) v.findViewById(R.id.tv_phonenumber);
                tv_call_time = (TextView) v.findViewById(R.id.tv_call_time);
                tv_call_type = (TextView) v.findViewById(R.id.tv_call_type);
                tv_date_section = (TextView) v.findViewById(R.id.tv_date_section);
                iv_image = (ImageView) v.findViewById(R.id.iv_image);
                iv_call_type_icon = (ImageView) v.findViewById(R.id.iv_call_type_icon);
                rl_date_section = (RelativeLayout) v.findViewById(R.id.rl_date_section);

                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                try {
                    // The adapter position is read at tap time, so the entry matches the row even
                    // after the list has been updated.
                    ContentValues contentValues = arrayList.get(this.getAdapterPosition());
                    showCallDetails(contentValues);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
                }
            }
        }
    }


    /**
     * Emptiness is judged on CallLogsHandler's shared list, which updateList copies from. The
     * adapter is created and attached on the first non-empty update. Later updates refresh it in
     * place.
     */
    public void updateAdapter(ArrayList<ContentValues> callLogsList) {
        try {
            if (CallLogsHandler.getInstance().callLogsList != null && CallLogsHandler.getInstance().callLogsList.size() > 0) {
                if (callsLogsAdapter == null) {
                    rootView.findViewById(R.id.tv_data_not_found).setVisibility(View.GONE);

                    callsLogsAdapter = new CallsLogsAdapter(getActivity());
                    callsLogsAdapter.updateList();
                    callLogsRecyclerView.setAdapter(callsLogsAdapter);
                } else if (callsLogsAdapter != null) {
                    rootView.findViewById(R.id.tv_data_not_found).setVisibility(View.GONE);
                    callsLogsAdapter.updateList();
                    callsLogsAdapter.notifyDataSetChanged();
                }
            } else {
                if (callsLogsAdapter != null) {
                    callsLogsAdapter.updateList();
                    callsLogsAdapter.notifyDataSetChanged();
                }
                // When the list is empty, the "no calls" label copies the keypad button's
                // visibility. That button is visible only in call-log mode, so the label appears
                // only while the list mode is on screen.
                int visibility=View.GONE;
                visibility = rootView.findViewById(R.id.fb_key_pad).getVisibility();
                ((TextView) rootView.findViewById(R.id.tv_data_not_found)).setVisibility(visibility);
                ((TextView) rootView.findViewById(R.id.tv_data_not_found)).setText(R.string.no_calls_to_display);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setAdapter :: " + e);
        }
    }

    /**
     * Switches between the dialpad and the call-log list, depending on which is currently shown.
     * If neither is shown, only the menu is refreshed.
     */
    private void showCallLogs() {
        try {
            if (rootView.findViewById(R.id.ll_softphone_dailpad).isShown()){
                startAnimOut_1(rootView.findViewById(R.id.ll_dailpad_text_area));
                rootView.findViewById(R.id.ll_dailpad_text_area).setVisibility(View.GONE);

                // This animation reveals the list only when it ends, so the RecyclerView appears
                // after the dialpad has slid away.
                startAnimIn(rootView.findViewById(R.id.ll_softphone_dailpad));
                if (CallLogsHandler.getInstance().callLogsList == null || CallLogsHandler.getInstance().callLogsList.size() <= 0) {
                    ((TextView) rootView.findViewById(R.id.tv_data_not_found)).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.tv_data_not_found)).setText(R.string.no_calls_to_display);
                }
                rootView.findViewById(R.id.ll_softphone_dailpad).setVisibility(View.GONE);
                ((FloatingActionButton)rootView.findViewById(R.id.fb_key_pad)).setVisibility(View.VISIBLE);
            }else if (rootView.findViewById(R.id.recyclerview_call_logs).isShown()){
                rootView.findViewById(R.id.recyclerview_call_logs).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.tv_data_not_found)).setVisibility(View.GONE);
                ((FloatingActionButton)rootView.findViewById(R.id.fb_key_pad)).setVisibility(View.GONE);

                startAnimIn_1(rootView.findViewById(R.id.ll_dailpad_text_area));
                rootView.findViewById(R.id.ll_dailpad_text_area).setVisibility(View.VISIBLE);

                rootView.findViewById(R.id.ll_softphone_dailpad).setVisibility(View.VISIBLE);
                startAnimOut(rootView.findViewById(R.id.ll_softphone_dailpad));
            }
            // Invalidates the menu so onPrepareOptionsMenu runs again for the mode now on screen.
            getActivity().invalidateOptionsMenu();
        } catch (Exception exp) {
            WSLog.writeErrLog(TAG, "[showCallLogs] Exception :: " + exp);
        }
    }


    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Runs from both onCreate and onResume, so it first drops this receiver's existing
     * registrations before registering the six notification names again.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(callLogsBroadcastReceiver, "notification_calllogs_update");
            WSNotification.getInstance().registerNotification(callLogsBroadcastReceiver, "notification_show_calllogs");
            WSNotification.getInstance().registerNotification(callLogsBroadcastReceiver, "notification_mwi_voicemail");
            WSNotification.getInstance().registerNotification(callLogsBroadcastReceiver, "notification_dialpad_sms");
            WSNotification.getInstance().registerNotification(callLogsBroadcastReceiver, "ws_notification_sms_feature_enable_disable");
            WSNotification.getInstance().registerNotification(callLogsBroadcastReceiver, "notification_sms_permissions_update");
        } catch (Exception exp) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + exp);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(callLogsBroadcastReceiver);
        } catch (Exception exp) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + exp);
        }
    }

    /**
     * Maps each notification name to a request code, then runs the matching action on the UI
     * thread. A name that is not listed leaves the code at -1 and does nothing. A missing METHOD
     * extra makes the string switch throw NullPointerException, which is only logged.
     */
    private BroadcastReceiver callLogsBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "CallLogsActivity.callLogsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestType = -1;
            try {
                String strMethodName = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + strMethodName + ", strMessage  : " + strMessage);

                switch (strMethodName) {
                    case "notification_calllogs_update":
                        requestType = 0;
                        break;
                    case "notification_show_calllogs":
                        requestType = 1;
                        break;
                    case "notification_mwi_voicemail":
                        requestType = 2;
                        break;
                    case "notification_dialpad_sms":
                        requestType = 3;
                        break;
                    case "ws_notification_sms_feature_enable_disable":
                        requestType = 5;
                        break;
                    case "notification_sms_permissions_update":
                        requestType = 4;
                        break;
                }

                switch (requestType) {
                    case 0:
                        // The list passed in the extra is captured, but updateAdapter reads
                        // CallLogsHandler's shared list for its content.
                        ArrayList<ContentValues> callLogsList = intent.getParcelableArrayListExtra("ARGUMENTS");
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> updateAdapter(callLogsList));
                        }
                        break;
                    case 1:
                        getActivity().runOnUiThread(() -> showCallLogs());
                        break;
                    case 2:
                        getActivity().runOnUiThread(() -> dialMWIVoicemail());
                        break;
                    case 3:
                        getActivity().runOnUiThread(() -> showSMSActivity());
                        break;
                    // SMS permission changes and SMS feature toggles both go through
                    // showHideSMSIcon, which also invalidates the menu.
                    case 4:
                    case 5:
                        getActivity().runOnUiThread(() -> {
                            WSLog.writeInfoLog(TAG, "WS_NOTIFICATION_SMS_FEATURE_ENABLE_DISABLE ::: ");
                            showHideSMSIcon();
                        });

                        break;
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    //UI ANIMATIONS

    private void startAnimIn(View v) {
        // Plays slide_out_bottom on the dialpad and makes the call-log list visible from the
        // animation's end callback. The callback is registered after start, but it still fires
        // because the animation only ends on a later frame.
        try {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
            v.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    rootView.findViewById(R.id.recyclerview_call_logs).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomOut :: " + e);
        }
    }

    private void startAnimOut(View v) {
        try {
            // Plays slide_in_bottom on the view with no listener, so the caller has to set the
            // view's visibility itself.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
            v.startAnimation(animation);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomOut :: " + e);
        }
    }

    private void startAnimIn_1(View v) {
        try {
            // Plays slide_out_bottom_2 with no listener. showCallLogs makes the text area visible
            // immediately after starting it.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom_2);
            v.startAnimation(animation);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startAnimIn_1 :: " + e);
        }
    }

    private void startAnimOut_1(View v) {
        try {
            // Plays slide_in_bottom_1. showCallLogs hides the text area with GONE immediately
            // after starting it.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_1);
            v.startAnimation(animation);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startAnimOut_2 :: " + e);
        }
    }

    private void startAnimFadeIn(View v) {
        try {
            // Unlike startAnimIn, this makes the call-log list visible right away instead of
            // waiting for the fade to finish.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            v.startAnimation(animation);
            rootView.findViewById(R.id.recyclerview_call_logs).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomOut :: " + e);
        }
    }

}
