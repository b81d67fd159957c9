/*
 * Shows a list of device sessions, with a device type and IP address on each row, and lets the
 * user force one of them to log out. updateList loads the rows. onBindViewHolder fills each row,
 * bolds the row whose uuid contains the logged-in user's UUID, and links the row's logout icon to
 * a confirmation dialog. Confirming calls signOutUser_MADM, which sends that row's uuid through a
 * new WebServerInteraction.
 */
package com.veldarix.mobile.adapters.ucc;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MadmAdapter extends RecyclerView.Adapter<MadmAdapter.DataViewHolder> {
    String TAG = MadmAdapter.class.getCanonicalName();
    /**
     * Backing rows, read through the keys "devicetype", "ipaddress" and "uuid". updateList copies
     * entries into this list and does not keep the caller's list.
     */
    private ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
    private Context context;

    public MadmAdapter(Context context) {
        try {
            this.context = context;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in MadmAdapter :: " + e);
        }
    }

    /**
     * Clears first and then copies, so the caller may change its own list afterwards. A null
     * argument makes addAll throw after the clear, which is logged and leaves the list empty.
     * Nothing is notified here, so the caller must refresh the RecyclerView itself.
     */
    public void updateList(ArrayList arrayList) {
        try {
            this.arrayList.clear();
            this.arrayList.addAll(arrayList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateAdapterData :: " + e);
        }
    }

    @Override
    public MadmAdapter.DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DataViewHolder dataInfo = null;
        try {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.madm, parent, false);
            dataInfo = new DataViewHolder(inflate);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
        }
        return dataInfo;
    }

    @Override
    public void onBindViewHolder(final MadmAdapter.DataViewHolder holder, int position) {
        try {
            final ContentValues contentValues = arrayList.get(position);

            holder.tv_devicetype.setText(contentValues.getAsString("devicetype"));
            holder.tv_ipaddress.setText(contentValues.getAsString("ipaddress"));

            // Each bind sets a fresh listener that captures this row's ContentValues, so a
            // recycled holder always targets the uuid it was last bound with.
            holder.iv_madm_lagout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signOutUserConformation_MADM(contentValues.getAsString("uuid"));
                }
            });

            //TODO Check current uuid present on response
            if (contentValues.getAsString("uuid").contains(APPMediator.getInstance().loggedInUserUUID.toString())) {
                //TODO Bold font TextView based on value in contentvalue
                holder.tv_devicetype.setTypeface(holder.tv_devicetype.getTypeface(), Typeface.BOLD);
                // A row counts as the current device when its uuid merely contains the logged-in
                // UUID's text; a missing uuid makes contains throw, and that exception is caught
                // below.
                holder.tv_ipaddress.setTypeface(holder.tv_devicetype.getTypeface(), Typeface.BOLD);
            } else {
                // Recycled holders may still be bold from an earlier row, so rows that don't match
                // reset both TextViews. Typeface.create with NORMAL removes the bold style from
                // the existing typeface.
                holder.tv_devicetype.setTypeface(Typeface.create(holder.tv_devicetype.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
                holder.tv_ipaddress.setTypeface(Typeface.create(holder.tv_ipaddress.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
            }
        } catch (Exception e) {
            // Any failure is only logged, and fields set before it stay as they were.
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder :: " + e);
        }
    }

    /**
     * Only the Ok button sends the logout; Cancel just closes the dialog. The uuid reaches
     * signOutUser_MADM unchanged.
     */
    public void signOutUserConformation_MADM(String uuid) {
        try {
            new AlertDialog.Builder(context).setTitle("Force Logout").setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_FORCELOGOUT)
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    signOutUser_MADM(uuid);
                    dialog.dismiss();
                }
            }).show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception when force logout conformation - " + e);
        }
    }

    /**
     * Builds one header pair, uuid=<row uuid>, and starts a new WebServerInteraction with method
     * id "5" and event "mobile_madm_logout" on APPMediator's thread pool executor. This method
     * neither waits for nor reads the result.
     */
    private void signOutUser_MADM(String uuid) {
        try {
            String serverMethodID = "5", eventName = "mobile_madm_logout";

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("uuid", uuid));

            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = nameValuePairs;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), serverMethodID, eventName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in madmPWDAuthentication -->" + e);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * The holder's own onClick is empty, so tapping the row body does nothing; only the logout
     * icon acts.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_ipaddress;
        TextView tv_devicetype;
        ImageView iv_madm_lagout;


        public DataViewHolder(View itemView) {
            super(itemView);
            tv_ipaddress = (TextView) itemView.findViewById(R.id.ipaddresstextview);
            tv_devicetype = (TextView) itemView.findViewById(R.id.devicetype);
            iv_madm_lagout = (ImageView) itemView.findViewById(R.id.iv_madm_lagout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
