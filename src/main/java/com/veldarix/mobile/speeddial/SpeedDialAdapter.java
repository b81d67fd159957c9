/*
 * Binds the speed-dial JSON array handed over by refreshAdapter to rows that have two layouts, one
 * per mode. In create mode a row shows digit, number and alias in a table, and a long press opens
 * the options dialog for that entry. In dial mode the row shows the same fields next to a dial
 * icon. Tapping the icon reads the row position from the icon's tag, looks up that entry's
 * extension in the current array and passes it to makeAudioCall. makeAudioCall checks the audio
 * permission and emergency numbers before handing the number to SoftPhoneHandler.
 */
package com.veldarix.mobile.speeddial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class used to show the speed dial list details
 */

public class SpeedDialAdapter extends RecyclerView.Adapter<SpeedDialAdapter.DetailsView> {
    private static final String TAG = SpeedDialAdapter.class.getName();
    /**
     * Holds the caller's array as passed, replaced on each refreshAdapter and null until the first
     * one.
     */
    JSONArray speedDialArray;
    Context mContext;
    boolean isSpeedDialCreateView = false;

    public SpeedDialAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the array and mode, then rebinds every row so each one picks up the new mode.
     */
    public void refreshAdapter(JSONArray requestDetails, boolean isSpeedDialCreateView) {
        this.isSpeedDialCreateView = isSpeedDialCreateView;
        this.speedDialArray = requestDetails;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DetailsView onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_speed_dial_view, viewGroup, false);
        // The layout for the mode is chosen when the holder is inflated and again on every bind,
        // so reused holders follow the current mode. onBindViewHolder fills the views of that mode.
        if (isSpeedDialCreateView) {
            view.findViewById(R.id.llSpeedDialLayout).setVisibility(View.GONE);
            view.findViewById(R.id.llSpeedDialCreateLayout).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.llSpeedDialCreateLayout).setVisibility(View.GONE);
            view.findViewById(R.id.llSpeedDialLayout).setVisibility(View.VISIBLE);
        }
        return new DetailsView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedDialAdapter.DetailsView detailsView, int position) {
        detailsView.llSpeedDialLayout.setVisibility(isSpeedDialCreateView ? View.GONE : View.VISIBLE);
        detailsView.llSpeedDialCreateLayout.setVisibility(isSpeedDialCreateView ? View.VISIBLE : View.GONE);
        try {
            // A non-object entry throws here. The catch below logs it and leaves the row's fields
            // as they were.
            JSONObject joSpeedDialDetails = speedDialArray.getJSONObject(position);
            if (isSpeedDialCreateView) {
                // The create-layout number and alias views sit inside the table rows and are
                // looked up on every bind rather than held by the holder.
                TableRow row1 = detailsView.tlSpeedDial.findViewById(R.id.trOne);
                TableRow row2 = detailsView.tlSpeedDial.findViewById(R.id.trTwo);
                CustomTextView txtPhoneNumber = row2.findViewById(R.id.txtPhoneNumber);
                CustomTextView txtAliasName = row1.findViewById(R.id.txtAliasName);
                txtPhoneNumber.setSelected(true);
                txtAliasName.setSelected(true);
                // A missing key shows an empty string instead of throwing.
                detailsView.txtSpeedDialNumber.setText(joSpeedDialDetails.has("digit") ? joSpeedDialDetails.getString("digit") : "");
                txtPhoneNumber.setText(joSpeedDialDetails.has("extension") ? joSpeedDialDetails.getString("extension") : "");
                txtAliasName.setText(joSpeedDialDetails.has("aliasName") ? joSpeedDialDetails.getString("aliasName") : "");
                // Returning false leaves the long press unconsumed.
                detailsView.tlSpeedDial.setOnLongClickListener(view -> {
                    DialogUtils.getDialogInstance().showDialogForSpeedDialOptions(mContext, joSpeedDialDetails);
                    return false;
                });
            } else {
                detailsView.txtSpeedDialNumberDial.setText(joSpeedDialDetails.has("digit") ? joSpeedDialDetails.getString("digit") : "");
                detailsView.txtPhoneNumberDial.setText(joSpeedDialDetails.has("extension") ? joSpeedDialDetails.getString("extension") : "");
                detailsView.txtAliasNameDial.setText(joSpeedDialDetails.has("aliasName") ? joSpeedDialDetails.getString("aliasName") : "");
                // The position is kept in the tag so that the click reads its entry from
                // speedDialArray at click time.
                detailsView.ivDialNumber.setTag(position);
                detailsView.ivDialNumber.setOnClickListener(v -> {
                    try {
                        // getString throws JSONException when the entry has no extension; the
                        // exception is printed and no call is made.
                        makeAudioCall(speedDialArray.getJSONObject(Integer.parseInt(v.getTag().toString())).getString("extension"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception :: " + e);
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until refreshAdapter has supplied an array.
        if (speedDialArray != null)
            return speedDialArray.length();
        else
            return 0;
    }

    /**
     * Keeps the views the bind sets directly; the create layout's number and alias views are
     * reached through tlSpeedDial instead.
     */
    public static class DetailsView extends RecyclerView.ViewHolder {
        TableLayout tlSpeedDial;
        CustomTextView txtSpeedDialNumber, txtPhoneNumberDial, txtAliasNameDial, txtSpeedDialNumberDial;
        RelativeLayout llSpeedDialCreateLayout;
        LinearLayout llSpeedDialLayout;
        AppCompatImageView ivDialNumber;

        public DetailsView(View view) {
            super(view);
            tlSpeedDial = view.findViewById(R.id.tlSpeedDial);
            txtSpeedDialNumber = view.findViewById(R.id.txtSpeedDialNumber);
            llSpeedDialCreateLayout = view.findViewById(R.id.llSpeedDialCreateLayout);
            llSpeedDialLayout = view.findViewById(R.id.llSpeedDialLayout);
            ivDialNumber = view.findViewById(R.id.ivDialNumber);
            txtAliasNameDial = view.findViewById(R.id.txtAliasNameDial);
            txtPhoneNumberDial = view.findViewById(R.id.txtPhoneNumberDial);
            txtSpeedDialNumberDial = view.findViewById(R.id.txtSpeedDialNumberDial);
        }
    }

    public void makeAudioCall(String callToNumber) {
        try {
            // Without the audio-call permission it requests it and returns, so this tap places no
            // call.
            if (!PermissionUtil.isPermissionGranted(mContext, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(mContext, PermissionManager.getPermissionInstance().getAudioCallPermission());
                return;
            }
            // A true result from the emergency-number check ends the call attempt here.
            if (UtilStreamHandler.getInstance().isEmergencyCallNumber(callToNumber, "911 service is not available from this screen. Use the Dialpad to dial 911."))
                return;
            JSONObject joParam = new JSONObject();
            // NUMBERS carries the string form of the agent phone numbers looked up for this
            // number, next to the number itself.
            joParam.put("NUMBERS", ContactsHandler.getInstance().getAgentPhoneNumbers(callToNumber).toString());
            joParam.put("CALL_TO_NUMBER", callToNumber);
            SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(mContext, joParam, false, -1);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in makeAudioCall : " + e);
        }
    }
}
