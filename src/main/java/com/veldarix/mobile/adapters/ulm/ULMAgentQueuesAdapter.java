/*
 * Shows a list of queues, each a ContentValues row with a name and two checkboxes for login and
 * persistent-login state, and reports checkbox toggles to the hosting context. The context passed
 * to the constructor must implement ULMLoginLogoutInterface. updateList replaces the rows.
 * onBindViewHolder restores each checkbox from the row's values and then attaches listeners. These
 * look up the row by the holder's current position and call onLoginLogout with "tname" or
 * onPersistantLoginLogout with "groupcode".
 */
package com.veldarix.mobile.adapters.ulm;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

public class ULMAgentQueuesAdapter extends RecyclerView.Adapter<ULMAgentQueuesAdapter.DataViewHolder> {

    private Context context;
    /**
     * The adapter's own list; updateList copies entries into it rather than replacing the
     * reference.
     */
    private ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
    private String TAG = ULMAgentQueuesAdapter.class.getCanonicalName();
    public ULMLoginLogoutInterface ulmLoginLogoutInterface;

    /**
     * Clears the list, then copies every entry from list; a null list throws inside the try, is
     * logged, and leaves the adapter empty.
     */
    public void updateList(ArrayList<ContentValues> list) {
        try {
            arrayList.clear();
            arrayList.addAll(list);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [updateList] : " + e);
        }
    }

    public ULMAgentQueuesAdapter(Context context) {
        this.context = context;
        // Throws ClassCastException if context does not implement ULMLoginLogoutInterface.
        ulmLoginLogoutInterface = (ULMLoginLogoutInterface) context;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DataViewHolder data = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ulm_agent_group_view, parent, false);
            data = new DataViewHolder(view);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
        }
        return data;
    }

    @Override
    public void onBindViewHolder(final DataViewHolder viewBuddy, int position) {
        try {
            // Row keys read here: "tname" for the label and login callback, and "loginstatus" and
            // "persistentlogin" for the checkboxes.
            ContentValues contentValues = arrayList.get(position);
            WSLog.writeInfoLog(TAG, "onBindViewHolder ::: " + contentValues);

            String strQueueNm = contentValues.getAsString("tname");

            viewBuddy.tv_queue_name.setText(strQueueNm);

            // Detach listeners from a recycled holder so restoring the state does not trigger a login change
            viewBuddy.cb_LoggedIn.setOnCheckedChangeListener(null);
            viewBuddy.cb_Persistent.setOnCheckedChangeListener(null);

            // Checked only when the key exists and equals 1; a missing key, 0 or any other number
            // leaves it unchecked. A present value that cannot be read as an integer yields null,
            // and unboxing it throws, which the catch below logs.
            if(contentValues.containsKey("loginstatus") && contentValues.getAsInteger("loginstatus")==1){
               viewBuddy.cb_LoggedIn.setChecked(true);
            }else{
                viewBuddy.cb_LoggedIn.setChecked(false);

            }

            if(contentValues.containsKey("persistentlogin") && contentValues.getAsInteger("persistentlogin")==1){
               viewBuddy.cb_Persistent.setChecked(true);
            }else{
                viewBuddy.cb_Persistent.setChecked(false);
            }

            viewBuddy.cb_LoggedIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Uses getLayoutPosition at toggle time, not the bound position, so a recycled
                    // or moved holder reports the row it currently shows.
                    ContentValues contentValues = arrayList.get(viewBuddy.getLayoutPosition());
                    ulmLoginLogoutInterface.onLoginLogout(contentValues.getAsString("tname"),isChecked);
                }
            });

          viewBuddy.cb_Persistent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ContentValues contentValues = arrayList.get(viewBuddy.getLayoutPosition());

                    // The persistent callback is keyed by "groupcode", while the login callback
                    // passes "tname".
                    ulmLoginLogoutInterface.onPersistantLoginLogout(contentValues.getAsString("groupcode"), isChecked);
               }
            });

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + ex);
        }
    }

    /**
     * Implemented by the hosting context; receives the toggles from the two checkboxes of each
     * row.
     */
    public interface ULMLoginLogoutInterface {
        public void onLoginLogout(String name, boolean isLoggedIn);
        public void onPersistantLoginLogout(String name, boolean isPersLoggedIn);
        public void clearLoginLogout();
    }

    /**
     * Looks up the row's three views once, when the holder is created, so binding reuses them.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_queue_name;
        CheckBox cb_LoggedIn;
        CheckBox cb_Persistent;

        public DataViewHolder(View itemView) {
            super(itemView);
            tv_queue_name = (TextView) itemView.findViewById(R.id.tv_queue_name);
            cb_LoggedIn = (CheckBox) itemView.findViewById(R.id.chkBox_loggedin);
            cb_Persistent = (CheckBox) itemView.findViewById(R.id.chkBox_persist);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

        }
    }

}
