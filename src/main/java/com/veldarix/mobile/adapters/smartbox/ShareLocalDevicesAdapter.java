/*
 * A RecyclerView adapter that shows one row per device, each with a name and an on/off switch. The
 * rows come from a copy of SBHandler.getInstance().shareToLocalDevNameList taken when the adapter
 * is built. When a row is bound, its switch state comes either from the row's "status" value or
 * from edits already recorded in the SBHandler singleton (isShareToLocalDeviceChanged,
 * contentValues' "isDeviceStatusChange" and sbShareRequestMap). Toggling a switch writes to
 * localDevicesMap and sbShareRequestMap, keyed by "deviceshareuserid", and sets the singleton's
 * flags. Those flags stay set across binds and change which branch later binds take.
 */
package com.veldarix.mobile.adapters.smartbox;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

public class ShareLocalDevicesAdapter extends RecyclerView.Adapter<ShareLocalDevicesAdapter.DataViewHolder>{
    String TAG = ShareLocalDevicesAdapter.class.getCanonicalName();
    Context context;
    /**
     * The list holds a copy of the singleton's entries made in the constructor, so later additions
     * to or removals from the singleton list do not show until a new adapter is built.
     */
    ArrayList<ContentValues> arrayList = new ArrayList<>();

    boolean isDeviceStatusChanged = false;

    public ShareLocalDevicesAdapter(Context context){
        try {
            WSLog.writeInfoLog(TAG,"In [ShareLocalDevicesAdapter] :: [Constructor] ::  : ");
            arrayList.clear();
            this.context = context;
            // If the singleton or its list throws here, the error is only logged and the adapter
            // stays empty, so getItemCount returns 0.
            arrayList.addAll(SBHandler.getInstance().shareToLocalDevNameList);
            WSLog.writeInfoLog(TAG,"In [ShareLocalDevicesAdapter] :: [Constructor] :: arrayList size  : "+arrayList.size());
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [ShareLocalDevicesAdapter] : "+e);
        }
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If inflation or the view lookups throw, the error is logged and null is returned.
        DataViewHolder vh =null;
        try{
            WSLog.writeInfoLog(TAG,"In [onCreateViewHolder] :: ");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_localdev_sblayout, parent, false);
            vh = new DataViewHolder(view);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [onCreateViewHolder] : "+e);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final DataViewHolder holder, final int position) {
        try {
            // ContentValues.getAsBoolean returns null for a missing "status" key, and unboxing
            // that null throws. The catch then logs it and leaves the row showing whatever the
            // recycled holder last displayed.
            final ContentValues cvObj = arrayList.get(position);
            holder.Tx_share_to_lacal_dev.setText(cvObj.getAsString("devicename"));
            final boolean booleanValue = cvObj.getAsBoolean("status");
            // The listener is removed before setChecked. Otherwise the programmatic change on a
            // recycled holder would fire the previous row's listener and write that row's id into
            // the maps.
            holder.local_dev_switch.setOnCheckedChangeListener(null);
                // No switch has been toggled yet, so the switch simply mirrors the row's "status".
                if (!SBHandler.getInstance().isShareToLocalDeviceChanged) {
                    WSLog.writeInfoLog(TAG, "[onBindViewHolder] ::  IF : ");
                    if (booleanValue) {
                        holder.local_dev_switch.setChecked(true);
                    } else {
                        holder.local_dev_switch.setChecked(false);
                    }
                } else {
                    // After a toggle, a request already stored for this id wins, read in inverted
                    // form. Example: the user checks id X, so sbShareRequestMap holds X="false".
                    // When the row scrolls back, that "false" sets the switch checked again.
                    if((SBHandler.getInstance().contentValues.getAsBoolean("isDeviceStatusChange") != null) && (SBHandler.getInstance().contentValues.getAsBoolean("isDeviceStatusChange"))){
                        String str = SBHandler.getInstance().sbShareRequestMap.get(cvObj.getAsString("deviceshareuserid"));
                        if(str != null){
                            if (str.equalsIgnoreCase("false")) {
                                holder.local_dev_switch.setChecked(true);
                            }else {
                                holder.local_dev_switch.setChecked(false);
                            }
                        }else {
                            // With no stored request, localDevicesMap gets the inverse of "status"
                            // for this id, and the switch shows "status" itself. For example,
                            // status true stores "false" and checks the switch.
                            if(booleanValue) {
                                SBHandler.getInstance().localDevicesMap.put(cvObj.getAsString("deviceshareuserid"), "false");
                            }else {
                                SBHandler.getInstance().localDevicesMap.put(cvObj.getAsString("deviceshareuserid"), "true");
                            }
                            holder.local_dev_switch.setChecked(booleanValue);
                        }
                    }else if(SBHandler.getInstance().contentValues.getAsBoolean("isDeviceStatusChange") == null){
                        SBHandler.getInstance().contentValues.put("isDeviceStatusChange",false);
                        if (booleanValue) {
                            holder.local_dev_switch.setChecked(false);
                        }else {
                            holder.local_dev_switch.setChecked(true);
                        }
                    }
                }

                // cvObj is captured per bind, so the listener always writes the id of the row it
                // was attached for.
                holder.local_dev_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Once this flag is set, every later bind takes the else branch above
                        // instead of mirroring "status".
                        SBHandler.getInstance().isShareToLocalDeviceChanged = true;
                        // The maps hold the inverted state: a checked switch is stored as "false"
                        if (isChecked) {
                            SBHandler.getInstance().localDevicesMap.put(cvObj.getAsString("deviceshareuserid"), "false");
                            SBHandler.getInstance().sbShareRequestMap.put(cvObj.getAsString("deviceshareuserid"), "false");
                            isDeviceStatusChanged = true;
                            SBHandler.getInstance().contentValues.put("isDeviceStatusChange",true);
                        } else {
                            SBHandler.getInstance().localDevicesMap.put(cvObj.getAsString("deviceshareuserid"), "true");
                            SBHandler.getInstance().sbShareRequestMap.put(cvObj.getAsString("deviceshareuserid"), "true");
                            isDeviceStatusChanged = true;
                            SBHandler.getInstance().contentValues.put("isDeviceStatusChange",true);
                        }
                    }
                });

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [onBindViewHolder] : "+e);
        }
    }

    /**
     * This writes the same inverted value to localDevicesMap as the listener does. Unlike the
     * listener, it clears isDeviceStatusChanged when the switch is unchecked, and it does not
     * touch sbShareRequestMap or the singleton flags.
     */
    private void processSelectedData(DataViewHolder holder,CustomSwitch switchcompat, ContentValues cvObj){
        try {
            if(switchcompat.isChecked()){
                SBHandler.getInstance().localDevicesMap.put(cvObj.getAsString("deviceshareuserid"),"false");
                isDeviceStatusChanged = true;
            }else {
                SBHandler.getInstance().localDevicesMap.put(cvObj.getAsString("deviceshareuserid"),"true");
                isDeviceStatusChanged = false;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in processSelectedData -->"+e);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // This is the size of the copy taken in the constructor.
            return arrayList.size();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [getItemCount] : "+e);
        }
        return 0;
    }

    public class DataViewHolder extends RecyclerView.ViewHolder{
        TextView Tx_share_to_lacal_dev;

        CustomSwitch local_dev_switch;
        RelativeLayout share_to_local_dev_layout = null;

        /**
         * The casts assume the layout's view types. A ClassCastException here is caught by
         * onCreateViewHolder, which then returns null.
         */
        public DataViewHolder(View itemView) {
            super(itemView);
            share_to_local_dev_layout = (RelativeLayout) itemView.findViewById(R.id.share_to_local_dev_layout);
            Tx_share_to_lacal_dev  =(TextView) itemView.findViewById(R.id.Tx_share_to_local_dev);
            local_dev_switch  =(CustomSwitch) itemView.findViewById(R.id.switch_share_to_local_dev);
        }
    }
}
