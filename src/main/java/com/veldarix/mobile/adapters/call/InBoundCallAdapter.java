/*
 * Shows the ringing inbound calls that belong to the current call ID as rows in a RecyclerView
 * hosted by SoftPhoneCallActivity. getItemCount reloads the call list from ACEHandler each time it
 * runs, using the activity's call ID, and onBindViewHolder then reads that list by position. A
 * softphone call (type 0) gets reject and answer buttons. IP phone calls (types 1 and 2) get a
 * forward button, plus answer when one of their branches reports remote event status 1. The
 * context must be a SoftPhoneCallActivity, because the click handlers and getItemCount cast it to
 * one.
 */
package com.veldarix.mobile.adapters.call;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.ace.ACEBranchObject;
import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.CallOptionActivity;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class InBoundCallAdapter extends RecyclerView.Adapter<InBoundCallAdapter.CallView> {

    private static final String TAG = InBoundCallAdapter.class.getName();
    /**
     * Replaced as a whole by getItemCount on each refresh; it starts empty, so the count is 0
     * until the first successful load.
     */
    private ArrayList<ACECallObject> callsList = new ArrayList<>();
    /**
     * Used both to inflate rows and, through casts, to reach the hosting activity's views and
     * methods.
     */
    private Context mContext = null;

    public InBoundCallAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public CallView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false keeps the row out of the parent; RecyclerView attaches it itself when the
        // holder is placed.
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_inbound_call, parent, false);
        return new CallView(v);
    }

    @Override
    public void onBindViewHolder(final CallView holder, int position) {
        if (holder == null) {
            return;
        }
        try {
            String callnotificationStr = "";
            // Holders are reused across rows, so all three buttons are hidden first; otherwise a
            // row once bound to a softphone call would keep showing reject on an IP phone row.
            holder.rejectButton.setVisibility(View.GONE);
            holder.forwardButton.setVisibility(View.GONE);
            holder.answerButton.setVisibility(View.GONE);

            // Guards against a position outside the list most recently loaded by getItemCount, and
            // clears text and listeners so a reused row cannot act on an older call.
            if (position < 0 || position >= callsList.size()) {
                holder.callTypeTextView.setText("");
                holder.rejectButton.setOnClickListener(null);
                holder.answerButton.setOnClickListener(null);
                holder.forwardButton.setOnClickListener(null);
                return;
            }
            // The switch handles only types 0, 1 and 2; any other type leaves the text empty and
            // every button hidden, though the listeners below are still attached.
            final ACECallObject aceCallObject = callsList.get(position);
            // 0: softphone, 1: IP phone 1, 2: IP phone 2
            switch (aceCallObject.getPhoneType()) {
                case 0:
                    callnotificationStr = "On Softphone: Ringing...";
                    holder.rejectButton.setVisibility(View.VISIBLE);
                    holder.answerButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    callnotificationStr = "On IP1: Ringing...";
                    holder.forwardButton.setVisibility(View.VISIBLE);
                    // For example, a type 1 call with a branch whose remote event status is 1
                    // shows both forward and answer; without such a branch it shows forward only.
                    if (isRemoteEventSupportEnabled(aceCallObject)) {
                        holder.answerButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    callnotificationStr = "On IP2: Ringing...";
                    holder.forwardButton.setVisibility(View.VISIBLE);
                    if (isRemoteEventSupportEnabled(aceCallObject)) {
                        holder.answerButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            holder.callTypeTextView.setText(callnotificationStr);

            // Each listener captures the call object bound at this moment, so a click acts on that
            // call even if the list is reloaded later.
            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (aceCallObject == null) {
                            WSLog.writeErrLog(TAG, "aceCallObject Call Object not Existed -------");
                            return;
                        }
                        // Hangs up through the softphone, then hides the activity's
                        // incoming-actions area and asks the activity to redraw.
                        SoftPhoneHandler.getInstance().hangupCall(aceCallObject.getUid());
                        ((SoftPhoneCallActivity)mContext).findViewById(R.id.incoming_actions_rl).setVisibility(View.GONE);
                        ((SoftPhoneCallActivity)mContext).updateUI();

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in rejectButton :: " + e);
                    }
                }
            });

            holder.answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (aceCallObject == null) {
                            WSLog.writeErrLog(TAG, "aceCallObject Call Object not Existed -------");
                            return;
                        }
                        // A softphone call is accepted locally. Any other phone type is answered
                        // by sending an sf_accept_call event with the call's uid to the server,
                        // after which this activity is closed.
                        if (aceCallObject.getPhoneType() == 0) {
                            SoftPhoneHandler.getInstance().acceptCall(aceCallObject.getUid());
                            ((SoftPhoneCallActivity)mContext).acceptCall(v);
                        } else {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("eventtype", "sf_accept_call");
                            contentValues.put("uid", aceCallObject.getUid());
                            ACEHandler.getInstance().sendACEEventToServer(contentValues);
                            ((SoftPhoneCallActivity)mContext).finish();
                        }

                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in answerButton :: " + e);
                    }

                }
            });

            holder.forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (aceCallObject == null) {
                            WSLog.writeErrLog(TAG, "aceCallObject Call Object not Existed -------");
                            return;
                        }
                        ((SoftPhoneCallActivity) mContext).findViewById(R.id.incoming_actions_rl).setVisibility(View.GONE);
                        Intent in = new Intent(mContext, CallOptionActivity.class);
                        in.putExtra("title", "Forward to");
                        ((SoftPhoneCallActivity) mContext).startActivityForResult(in, 100);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in answerButton :: " + e);
                    }

                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Error in onBindViewHolder :: " + e);
        }

    }

    @Override
    public int getItemCount() {
        try {
            // Because RecyclerView calls this often, the list is reloaded on each call. A null
            // call ID reports 0 rows but leaves the old list in place, and an exception keeps the
            // previous list and returns its size.
            String callId = ((SoftPhoneCallActivity) mContext).getCallID();
            if (callId == null) {
                return 0;
            }
            callsList = ACEHandler.getInstance().getACERingCallsListWithCallId(callId);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Error in getItemCount :: " + ex);
        }

        return callsList.size();
    }

    /**
     * Holds the row's text view and three buttons; a failed lookup is logged and leaves the
     * affected fields null.
     */
    public class CallView extends RecyclerView.ViewHolder {

        String TAG1 = CallView.class.getCanonicalName();
        TextView callTypeTextView;
        FloatingActionButton rejectButton, answerButton, forwardButton;

        public CallView(View itemView) {
            super(itemView);
            try {
                callTypeTextView = (TextView) itemView.findViewById(R.id.tv_inbound_call_type);
                rejectButton = (FloatingActionButton) itemView.findViewById(R.id.reject_button);
                answerButton = (FloatingActionButton) itemView.findViewById(R.id.accept_button);
                forwardButton = (FloatingActionButton) itemView.findViewById(R.id.forward_button);

            } catch (Exception e) {
                WSLog.writeErrLog(TAG1, "Error in CallView :: " + e);
            }
        }
    }

    /**
     * Walks the call's branch map, skipping null branches, and returns true at the first branch
     * whose remote event status is 1 while the phone type is above 0. Any exception, such as a
     * null map or status, is logged and gives false.
     */
    private boolean isRemoteEventSupportEnabled(ACECallObject callObject) {
        boolean isEnabled = false;
        try {
            Iterator<Map.Entry<String, ACEBranchObject>> myVeryOwnIterator = callObject.getBranchMap().entrySet().iterator();
            while (myVeryOwnIterator.hasNext()) {
                Map.Entry<String, ACEBranchObject> pair = myVeryOwnIterator.next();
                ACEBranchObject aceBranchObject = pair.getValue();
                if (aceBranchObject == null) {
                    continue;
                }
                if (callObject.getPhoneType() > 0 && aceBranchObject.getRemoteEventStatus().intValue() == 1) {
                    isEnabled = true;
                    return isEnabled;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Error in isRemoveEventSupportEnabled :: " + e);
        }
        return isEnabled;
    }
}
