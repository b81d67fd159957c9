/*
 * Collects a first name, last name, email, phone number and carrier for a contact, checks them as
 * the user types and again on submit, and sends them as a JSON request through ContactsHandler.
 * Before sending, the same fields are copied into ContactsHandler's shared
 * nonStreamContactsAddedList, which this screen empties when it is created and when it is
 * destroyed. The outcome arrives as one of three notifications registered in onCreate. The
 * receiver moves the handling onto the UI thread and hides the loading indicator shown at submit.
 * It then either closes the screen or shows a failure toast so the user can try again.
 */
package com.veldarix.mobile.uiactivity.contact;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import org.json.JSONObject;

public class AddNonStreamContactActivity extends BaseActivity {

    String TAG                            = AddNonStreamContactActivity.class.getCanonicalName();
    /**
     * Allows only ASCII letters, digits, underscore and whitespace, at least one of them, and
     * String.matches needs the whole name to match; "Ann_2" passes while "Ann-2" fails.
     */
    private final String CREATE_GROUP_VALIDATION = "[a-zA-Z0-9_\\s]+";

    /**
     * Submit button; validateName hides it when a name field holds a character outside the allowed
     * pattern.
     */
    FloatingActionButton fb_add_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // ThemeHelper is called before super.onCreate and setContentView, so any theme it sets
            // is in place when the layout is inflated.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_other_contact);

            Toolbar toolbar         = findViewById(R.id.toolbar_id);
            fb_add_contact  = findViewById(R.id.fb_add_contact);
            toolbar.setTitle(R.string.add_non_stream_contact);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            registerNotifications();
            registerEditTextListeners();
            // Removes entries left in the shared list by an earlier session of this screen, so the
            // list holds only what is submitted here.
            ContactsHandler.getInstance().nonStreamContactsAddedList.clear();

            EditText et_phone = this.findViewById(R.id.et_phone);
            // The phone number is prefilled only after the watchers are attached, so a non-empty
            // "phnumber" extra also fires the phone watcher and enables the carrier spinner.
            if (this.getIntent().hasExtra("phnumber"))
                et_phone.setText(this.getIntent().getStringExtra("phnumber"));


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }

    }

    private void registerEditTextListeners() {
        try {
            final EditText et_firstname = this.findViewById(R.id.et_firstname);
            et_firstname.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, so the error and the button state follow the current
                    // text.
                    validateName(s.toString(),et_firstname);
                }
            });

            final EditText et_last = this.findViewById(R.id.et_last);
            et_last.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    validateName(s.toString(),et_last);
                }
            });

            // The carrier spinner starts disabled and is enabled only while the phone field holds
            // at least one character, as checked by the watcher below.
            findViewById(R.id.spinner_carrier).setEnabled(false);

            EditText et_phone = findViewById(R.id.et_phone);
            et_phone.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (s.length() > 0)
                            findViewById(R.id.spinner_carrier).setEnabled(true);
                        else
                            findViewById(R.id.spinner_carrier).setEnabled(false);
                    }
                    catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[afterTextChanged] Exception : "+e);
                    }
                }
            });

            findViewById(R.id.et_email).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The email is checked only when the field loses focus, not on each keystroke.
                    if (!hasFocus) {
                        try {
                            isValidEmail();
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in validating email : " + e);
                        }

                    }
                }
            });
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : "+e);
        }
    }

    /**
     * It validates the name
     *
     * @param strName strName
     */
    private void validateName(String strName, EditText et) {

        // A null name is ignored and leaves the error and the button as they are.
        if (strName == null) {
            return;
        }
        // An empty name is accepted here, and requiring at least one name is left to
        // onClickAddContact; a non-empty name with any character outside the pattern, such as
        // "Jo!", sets the error and hides the button.
        if (!strName.isEmpty() && !strName.matches(CREATE_GROUP_VALIDATION)) {
            String errMsg = "Name must not contain any special character other than _";
            et.setError(errMsg);
            fb_add_contact.setVisibility(View.GONE);
        }
        else {
            // Otherwise the button is passed to UCCHelper's floating-button animation helper.
            UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, fb_add_contact);
        }
    }


    private boolean isValidEmail( ) {
        boolean valid = true;

        try {
            EditText et_email = findViewById(R.id.et_email);
            if (!et_email.getText().toString().trim().isEmpty())
                valid = Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString().trim()).matches();

            // The error is cleared on success, so a corrected address removes the earlier message.
            if (!valid) {

                et_email.setError("Please enter valid email id");
            } else {
                et_email.setError(null);
            }

        } catch (Exception e){
            WSLog.writeErrLog(TAG, "[isValidEmail] Exception : "+e);
        }

        // If an exception is thrown, the value reached so far is returned, which stays true unless
        // the pattern check had already failed.
        return valid;
    }

    @Override
    protected void onDestroy() {

        // super.onDestroy runs first, and any exception from the cleanup after it is dropped
        // without logging.
        super.onDestroy();
        try {
            APPMediator.getInstance().hideKeyBoard(this);
            unRegisterNotifications();
            // Empties the shared list so entries from this screen do not outlast it.
            ContactsHandler.getInstance().nonStreamContactsAddedList.clear();
        } catch (Exception e) {
        }
    }

    public void onClickAddContact(View view) {
        try {
            EditText et_firstname = this.findViewById(R.id.et_firstname);
            EditText et_last = this.findViewById(R.id.et_last);
            EditText et_email = this.findViewById(R.id.et_email);
            EditText et_phone = this.findViewById(R.id.et_phone);

            Spinner spinner_carrier = ((Spinner)this.findViewById(R.id.spinner_carrier));
            // The carrier code is picked by the spinner's selected position, so
            // contact_carriers_codes must list codes in the same order as the spinner entries;
            // this lookup runs even when no phone number is given.
            String carrierCode = this.getResources().getStringArray(R.array.contact_carriers_codes)[spinner_carrier.getSelectedItemPosition()];


            // Submission stops only when both names are blank; either one alone is enough.
            if (et_firstname.getText().toString().trim().isEmpty() && et_last.getText().toString().trim().isEmpty()) {
                MessengerHelper.getInstance().showValidationAlert(WorldSmartAlerts.ALERT_ENTER_FNAME_LNAME, "Alert", this);
                return;
            }

            // The email is checked again at submit because focus may never have left the field; on
            // failure focus moves to it and nothing is sent.
            if (!isValidEmail()) {
                et_email.requestFocus();
                return;
            }


            // The loader shown here is hidden by processResponse when any of the three result
            // notifications arrives.
            LoadingIndicator.getLoader().showProgress(this,"Adding Contact(s) ...",TAG);


            // Every value except opcode is a trimmed string; accumulate on a new object with
            // distinct keys stores single values, the same as put.
            JSONObject finalOutput =  new JSONObject( );
            finalOutput.accumulate("opcode", 600);
            finalOutput.accumulate("firstname", et_firstname.getText().toString().trim());
            finalOutput.accumulate("lastname", et_last.getText().toString().trim());
            finalOutput.accumulate("emailaddress", et_email.getText().toString().trim());
            finalOutput.accumulate("phnumber", et_phone.getText().toString().trim());
            finalOutput.accumulate("carrierid", carrierCode.trim());
            finalOutput.accumulate("contactgrpname", "Contacts");
            finalOutput.accumulate("origin", "ucc");


            // The local copy goes into the shared list before the request is handed to
            // ContactsHandler.
            prepareNonStreamContactValues(finalOutput);
            ContactsHandler.getInstance().addNonStreamContactReq(finalOutput);


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickAddContact] Exception : "+e);
        }
    }

    /**
     * Copies the request fields into ContentValues under other key names, with emailaddress
     * becoming emailid and phnumber becoming mobilephone, and appends them to ContactsHandler's
     * shared list; a missing key makes getString throw, which is logged, and nothing is added.
     */
    private void prepareNonStreamContactValues(JSONObject jObj) {
        try {
            ContentValues values = new ContentValues();
            values.put("firstname", jObj.getString("firstname"));
            values.put("lastname", jObj.getString("lastname"));
            values.put("emailid", jObj.getString("emailaddress"));
            values.put("mobilephone", jObj.getString("phnumber"));
            values.put("carrierid", jObj.getString("carrierid"));

            ContactsHandler.getInstance().nonStreamContactsAddedList.add(values);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareNonStreamContactValues] Exception : "+e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled: it acts as back and returns true, while every other
        // item returns false.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    /**
     * Receives the three add-contact result notifications bound in registerNotifications.
     */
    private BroadcastReceiver addParticipantsBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "AddBuddiesActivity.addParticipantsBroadcastReceiver";

        @Override
        public void onReceive(Context context, final Intent intent) {
            // onReceive only posts the work to the UI thread, because processResponse shows toasts
            // and may finish the activity.
            try {
                // process the response on the UI thread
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

        /**
         * This method processes the add contact response.
         * @param intent intent
         */
        private void processResponse(Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);
                }

                // A missing METHOD extra makes this switch throw, which is caught and logged;
                // unknown names fall through with no action.
                switch (strMethod) {
                    // Closes the screen without a message.
                    case "notification_add_non_stream_contact_destroy":
                        LoadingIndicator.getLoader().hideProgress();
                        finish( );
                        break;

                    case "notification_add_non_stream_contact_success":
                        LoadingIndicator.getLoader().hideProgress();

                        Toast.makeText(AddNonStreamContactActivity.this, "Contact(s) successfully added",Toast.LENGTH_SHORT).show();
                        finish( );
                        break;

                    // The screen stays open on failure so the entered fields can be submitted
                    // again.
                    case "notification_add_non_stream_contact_failed":
                        LoadingIndicator.getLoader().hideProgress();
                        Toast.makeText(AddNonStreamContactActivity.this, "Contact(s) could not be added successfully. Please try again.",Toast.LENGTH_LONG).show();
                        break;

                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
            }
        }

    };

    private void registerNotifications( ) {
        try {
            //before registering remove earlier registered receivers
            unRegisterNotifications();
            // Any registrations of this receiver are removed first, then the same receiver is
            // bound to all three result names.
            WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver, "notification_add_non_stream_contact_destroy");
            WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver, "notification_add_non_stream_contact_success");
            WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver, "notification_add_non_stream_contact_failed");

        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : "+e);
        }
    }

    /**
     * Called from registerNotifications and onDestroy; failures are logged rather than thrown.
     */
    private void unRegisterNotifications( ) {
        try {
            //unregister all the notifications
            WSNotification.getInstance().unRegisterNotification(addParticipantsBroadcastReceiver);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : "+e);
        }
    }
}
