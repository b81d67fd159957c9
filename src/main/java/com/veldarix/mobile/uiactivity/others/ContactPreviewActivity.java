/*
 * Lets the user choose which of a contact's phone numbers and email addresses to send, then
 * returns them to the calling activity as a JSON string. The entries arrive as a list of
 * ContentValues in the intent; the adapter shows one row per entry and starts with every entry
 * selected. Row clicks and checkbox clicks both pass through processCheckboxListener, which keeps
 * arrayList_Selected in step with the box. onSend builds the JSON from the selected entries, puts
 * it on the starting intent as the result and finishes. A broadcast registered in onCreate and
 * removed in onDestroy closes the screen when the message it belongs to is deleted.
 */
package com.veldarix.mobile.uiactivity.others;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ContactPreviewActivity extends AppCompatActivity {
    String TAG = ContactPreviewActivity.class.getCanonicalName();
    private RecyclerView rv_contact_details;
    /**
     * Entries taken from the intent's "contact" extra; each one holds a phone_type or email_type
     * key plus the value key named by that type.
     */
    private ArrayList<ContentValues> contactInfo;
    private Bitmap img_Bitmap = null;
    private int BITMAP_MAX_SIZE = 50;
    private int BITMAP_WIDTH = 0;
    private int BITMAP_HEIGHT = 0;
    /**
     * Current selection, shared by the adapter and sendContact; filled with every entry by
     * updateList, then changed one row at a time by processCheckboxListener.
     */
    private ArrayList<ContentValues> arrayList_Selected = new ArrayList<>();

    /**
     * Builds the toolbar and list, fills it, then listens for deletion; any failure is only
     * logged, so the screen may stay open part built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_contact_preview);
            UtilStreamHandler.getInstance().setWindowInserts(getWindow());
            UtilStreamHandler.getInstance().registerBackInvokedDispatcher(ContactPreviewActivity.this);

            Toolbar toolbar = findViewById(R.id.toolbar_id);
            toolbar.setTitle(R.string.title_activity_send_contact);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            // The Up arrow shown here is handled in onOptionsItemSelected as a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);

            rv_contact_details = (RecyclerView) findViewById(R.id.rv_preview);
            rv_contact_details.setHasFixedSize(true);
            rv_contact_details.setLayoutManager(new LinearLayoutManager(this));

            // showContact runs before registerNotifications, so a deletion broadcast can only
            // arrive once the list is filled.
            showContact();
            registerNotifications();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate]  : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
    }

    private void showContact() {
        try {
            ((TextView) findViewById(R.id.tv_contact_name)).setText(getIntent().getStringExtra("contact_name"));
            // If the extra is missing, contactInfo is null and updateList's addAll throws; that is
            // caught there and the list shows no rows.
            contactInfo = getIntent().getParcelableArrayListExtra("contact");

            ContactDetailsAdapter adapter = new ContactDetailsAdapter(this);
            // The rows and the initial selection are loaded before the adapter is attached, so the
            // first layout pass already has data.
            adapter.updateList();
            rv_contact_details.setAdapter(adapter);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showConatct] : " + e);
        }
    }

    /**
     * Any exception from building the result is logged and the screen stays open.
     */
    public void onSend(View view) {
        try {
            sendContact();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onSend] : " + e);
        }

    }

    /**
     * Compresses to PNG (lossless, so the quality value of 100 has no effect) and Base64-encodes
     * with DEFAULT flags, which break the text into lines; returns null on any failure, including
     * a null bitmap.
     */
    public String bitMapToString(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [bitMapToString] : " + e);
            return null;
        }
    }

    /**
     * Builds one JSON object from the selected entries and returns it as the RESULT_OK data, then
     * finishes; an exception anywhere skips setResult and finish.
     */
    private void sendContact() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("contact_name", getIntent().getStringExtra("contact_name"));
            // The image field is always sent empty.
            jsonObj.put("contact_image", "");

            // Each entry adds at most one field; if two selected entries share a type, the later
            // one in the list overwrites the earlier value.
            for (ContentValues contentValues : arrayList_Selected) {
                if (contentValues.containsKey("phone_type")) {
                    // getAsString returns null when the key holds no value, and switching on a
                    // null string throws NullPointerException, caught below so nothing is
                    // returned.
                    switch (contentValues.getAsString("phone_type")) {
                        case "phone_type_mobile":
                            jsonObj.put("phone_mobile", contentValues.getAsString("phone_mobile"));
                            break;
                        case "phone_type_home":
                            jsonObj.put("phone_home", contentValues.getAsString("phone_home"));
                            break;
                        case "phone_type_work":
                            jsonObj.put("phone_work", contentValues.getAsString("phone_work"));
                            break;
                        case "phone_type_other":
                            jsonObj.put("contact_other", contentValues.getAsString("phone_other"));
                            break;
                    }
                }
                if (contentValues.containsKey("email_type")) {
                    switch (contentValues.getAsString("email_type")) {
                        case "email_type_mobile":
                            jsonObj.put("email_mobile", contentValues.getAsString("email_mobile"));
                            break;
                        case "email_type_home":
                            jsonObj.put("email_home", contentValues.getAsString("email_home"));
                            break;
                        case "email_type_work":
                            jsonObj.put("email_work", contentValues.getAsString("email_work"));
                            break;
                        case "email_type_other":
                            jsonObj.put("email_other", contentValues.getAsString("email_other"));
                            break;

                    }
                }
            }

            // The starting intent is reused as the result, so its original extras go back to the
            // caller with "contact_info" added.
            Intent intent = getIntent();
            intent.putExtra("contact_info", jsonObj.toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onPostExecute] : " + e);
        }
    }


    /**
     * Home behaves like the back key; the call still falls through to the superclass for its
     * return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters first so that calling this twice does not leave the same receiver registered
     * twice.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(shareMsgBroadcastReceiver,
                    "notification_finish_activity_on_message_delete");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(shareMsgBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * Closes this screen with a toast when told its message was deleted; other METHOD values are
     * ignored, and a null METHOD throws in the switch and is caught below.
     */
    private BroadcastReceiver shareMsgBroadcastReceiver = new BroadcastReceiver() {
        // Local tag that shadows the activity's TAG inside this receiver.
        String TAG = "FileAttachmentActivity.shareMsgBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "[processResponse] Method " + method + ", strMessage " + strMessage);

                switch (method) {
                    case "notification_finish_activity_on_message_delete": {
                        try {
                            Toast.makeText(ContactPreviewActivity.this, "This message has been deleted by Owner and no longer exist.", Toast.LENGTH_LONG).show();
                            finish();
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in WS_NOTIFICATION_FINISH_ACTIVITY_ON_MESSAGE_DELETE : " + e);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };

    /**
     * arrayList holds the rows being shown, and arrayList_Selected in the outer class holds the
     * current selection.
     */
    class ContactDetailsAdapter extends RecyclerView.Adapter<ContactDetailsAdapter.DataViewHolder> {
        private ArrayList<ContentValues> arrayList = new ArrayList<>();

        /**
         * The context is not kept; rows inflate from the parent's context instead.
         */
        public ContactDetailsAdapter(Context context) {
        }

        /**
         * Refills the rows from contactInfo and also adds every entry to the selection, so calling
         * it again adds duplicates to arrayList_Selected.
         */
        public void updateList() {
            try {
                arrayList.clear();
                arrayList.addAll(contactInfo);
                arrayList_Selected.addAll(contactInfo);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in updateAdapterData :: " + ex);
            }
        }

        /**
         * Returns null if inflation fails, since the exception is only logged.
         */
        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DataViewHolder viewHolder = null;
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_preview, parent, false);
                viewHolder = new DataViewHolder(view);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {
            try {
                //Get the selected contact entry
                ContentValues contentValesObj = arrayList.get(position);
                //Bind data according to the multiple type
                bindContactType(holder, contentValesObj);
                bindEmailType(holder, contentValesObj);

                // A new listener replaces the one from the previous bind, so a recycled holder
                // always acts on the entry now at its position.
                holder.cb_number.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;

                        // The click has already flipped the box, so this flips it back;
                        // processCheckboxListener then sees the state from before the click and
                        // flips it again. E.g. unchecked -> click checks -> reset to unchecked ->
                        // entry added and box checked.
                        if (cb.isChecked()) {
                            cb.setChecked(false);
                        } else {
                            cb.setChecked(true);
                        }

                        processCheckboxListener(cb, contentValesObj);
                    }
                });


            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception :: " + e);
            }
        }

        /**
         * Entries without phone_type are left to bindEmailType; an unknown type leaves the
         * recycled row's old text in place.
         */
        private void bindContactType(DataViewHolder holder, ContentValues contentValues) {
            try {
                if (!contentValues.containsKey("phone_type")) {
                    return;
                }

                switch (contentValues.getAsString("phone_type")) {
                    case "phone_type_mobile":
                        holder.tv_number.setText(contentValues.getAsString("phone_mobile"));
                        holder.tv_lable.setText("Mobile");
                        break;
                    case "phone_type_home":
                        holder.tv_number.setText(contentValues.getAsString("phone_home"));
                        holder.tv_lable.setText("Home");
                        break;
                    case "phone_type_work":
                        holder.tv_number.setText(contentValues.getAsString("phone_work"));
                        holder.tv_lable.setText("Work");
                        break;
                    case "phone_type_other":
                        holder.tv_number.setText(contentValues.getAsString("phone_other"));
                        holder.tv_lable.setText("Other");
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[bindContactType] Exception :: " + e);
            }

        }

        private void bindEmailType(DataViewHolder holder, ContentValues contentValues) {
            try {
                if (!contentValues.containsKey("email_type")) {
                    return;
                }
                String strEmailType = contentValues.getAsString("email_type");
                // The "data1" value is shown first and stays only if the type matches none of the
                // four cases below; the label then keeps whatever the recycled view held.
                holder.tv_number.setText(contentValues.getAsString("data1"));

                switch (strEmailType) {
                    case "email_type_mobile":
                        holder.tv_number.setText(contentValues.getAsString("email_mobile"));
                        holder.tv_lable.setText("Mobile");
                        break;
                    case "email_type_home":
                        holder.tv_number.setText(contentValues.getAsString("email_home"));
                        holder.tv_lable.setText("Home");
                        break;
                    case "email_type_work":
                        holder.tv_number.setText(contentValues.getAsString("email_work"));
                        holder.tv_lable.setText("Work");
                        break;
                    case "email_type_other":
                        holder.tv_number.setText(contentValues.getAsString("email_other"));
                        holder.tv_lable.setText("Other");
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[bindEmailType] Exception :: " + e);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * The whole row view listens for clicks, so tapping outside the checkbox also toggles the
         * selection.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView tv_number;
            TextView tv_lable;

            CheckBox cb_number;

            public DataViewHolder(View view) {
                super(view);
                tv_number = view.findViewById(R.id.tv_number);
                tv_lable = view.findViewById(R.id.tv_lable);
                cb_number = view.findViewById(R.id.cb_number);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    ContentValues contentValues = arrayList.get(getAdapterPosition());
                    CheckBox cb = v.findViewById(R.id.cb_number);
                    processCheckboxListener(cb, contentValues);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
                }
            }
        }
    }

    /**
     * Uses the box's current state as the old state: a checked box removes the entry and unchecks,
     * an unchecked box adds it and checks.
     */
    private void processCheckboxListener(CheckBox cb, ContentValues contentValues) {
        try {
            if (cb.isChecked()) {
                // remove drops the first entry equal by content, so with duplicates from a
                // repeated updateList one copy may stay selected.
                arrayList_Selected.remove(contentValues);
                cb.setChecked(false);
            } else {
                arrayList_Selected.add(contentValues);
                cb.setChecked(true);
            }
            WSLog.writeInfoLog(TAG, "onClick :::: " + arrayList_Selected);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
        }
    }
}
