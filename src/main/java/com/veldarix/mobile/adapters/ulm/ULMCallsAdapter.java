/*
 * Feeds a RecyclerView with one of three call lists (active, queued or non-ACD), copied from
 * ULMHandler's maps according to the label passed to updateList. onBindViewHolder uses the same
 * label to pick a show method for each row. Each show method writes a "type" key into the row's
 * ContentValues, stores those values as the item view's tag, and starts a shared one-second Timer.
 * Each tick runs on a Timer thread and posts to the activity's UI thread. There it walks the
 * RecyclerView's attached children and reads each tag to refresh that row's elapsed-time text.
 * stopTimer cancels the timer and startReStartTimer replaces it.
 */
package com.veldarix.mobile.adapters.ulm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.helper.ulm.ULMMenuHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ULMCallsAdapter extends RecyclerView.Adapter<ULMCallsAdapter.DataViewHolder> {
    String TAG = ULMCallsAdapter.class.getCanonicalName();
    /**
     * Rows for the current label; cleared and refilled on every updateList call.
     */
    private ArrayList<ContentValues> arrayList = new ArrayList<>();
    private ImageLoader imageLoader = null;
    private RecyclerView ulmCallsrecyclerView;
    /**
     * Context cast to an Activity; used for runOnUiThread in the timer callback and as the
     * PopupMenu context.
     */
    private Activity ulmCallsActivity;
    /**
     * Label from the last updateList call; onBindViewHolder switches on it with the same three
     * strings.
     */
    private String strCallsType;
    private LinearLayoutManager mLayoutManager;
    /**
     * Null whenever no timer is scheduled; startTimer checks it so repeated binds share one timer
     * instead of stacking several.
     */
    private Timer progressTimer = null;

    /**
     * Finds each row widget once per inflated view, so binding only sets text, visibility and
     * images.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView callFrom_tv, callTo_tv, callTimer_tv, callTypeName_tv, callQueueName_tv;
        ImageView call_RecordingIcon_iv, call_UserImage_iv, call_CallTimeIcon_iv;
        ImageView call_type_icon_iv, iv_call_push, iv_call_pull, iv_silent, iv_whisper, iv_bargein;
        View view;
        public DataViewHolder(View view) {
            super(view);
            callFrom_tv = (TextView) view.findViewById(R.id.call_from_userid);
            callTo_tv = (TextView) view.findViewById(R.id.call_to_userid);
            callTimer_tv = (TextView) view.findViewById(R.id.call_timer);
            callTypeName_tv = (TextView) view.findViewById(R.id.call_type_name);
            callQueueName_tv = (TextView) view.findViewById(R.id.call_queue_name);

            this.call_RecordingIcon_iv = view.findViewById(R.id.call_recording_icon);
            this.call_UserImage_iv = view.findViewById(R.id.call_userimage);

            this.call_CallTimeIcon_iv = view.findViewById(R.id.call_time_icon);
            this.call_type_icon_iv = view.findViewById(R.id.call_type_icon);

            this.iv_call_push = view.findViewById(R.id.iv_call_push);
            this.iv_call_pull = view.findViewById(R.id.iv_call_pull);
            this.iv_silent = view.findViewById(R.id.iv_silent);
            this.iv_whisper = view.findViewById(R.id.iv_whisper);
            this.iv_bargein = view.findViewById(R.id.iv_bargein);

            this.view = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * The context must be an Activity: if the cast throws, the exception is logged and the layout
     * manager, RecyclerView and ImageLoader fields stay null.
     */
    public ULMCallsAdapter(Context context, LinearLayoutManager mLayoutManager, RecyclerView ulmCallsrecyclerView) {
        try {
            ulmCallsActivity = (Activity) context;
            this.mLayoutManager = mLayoutManager;
            this.ulmCallsrecyclerView = ulmCallsrecyclerView;
            imageLoader = new ImageLoader(context);
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in ULMCallsAdapter :: " + e);
        }
    }

    /**
     * Does not call notifyDataSetChanged itself, so the RecyclerView only shows the new rows after
     * the caller notifies it.
     */
    public void updateList(String strCallsType) {
        try {
            arrayList.clear();
            this.strCallsType = strCallsType;
            // A label other than the three cases leaves the list empty. A null label throws inside
            // the switch; that is caught and logged, also with an empty list.
            switch (strCallsType) {
                case "Active Calls":
                    arrayList.addAll(ULMHandler.getInstance().getActiveCallsMap().values());
                    break;
                case "Calls in Queue":
                    arrayList.addAll(ULMHandler.getInstance().getWaitingCallsMap().values());
                    break;
                case "Non ACD Calls":
                    arrayList.addAll(ULMHandler.getInstance().getNonAcdCallsMap().values());
                    break;
            }
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateList :: " + e);
        }
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // If inflation throws, the exception is logged and null is returned.
        DataViewHolder dataViewHolder = null;
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ulm_calls_view, parent, false);
            dataViewHolder = new DataViewHolder(v);
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
        }
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        try {
            ContentValues cvObj = arrayList.get(position);
            // Binding relies on strCallsType still matching the label used to fill arrayList; an
            // unmatched label binds nothing and leaves the recycled row as it was.
            switch (strCallsType) {
                case "Active Calls":
                    showActiveCalls(cvObj , holder);
                    break;
                case "Calls in Queue":
                    showWaitingCalls(cvObj , holder);
                    break;
                case "Non ACD Calls":
                    showNonAcdCalls(cvObj , holder);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in bindMissedCallsToView :: " + e);
        }
    }

    /**
     * Binds an ACD call row and tags it "active", so updateTimer looks up the accept time by
     * "agentname".
     */
    public void showActiveCalls(ContentValues cvObj , DataViewHolder holder) {
        try {
            cvObj.put("type", "active");
            holder.view.setTag(cvObj);
            String strUserID = cvObj.getAsString("agentname");
            String from = cvObj.getAsString("callerid");
            // A callerid like "1001(1001)" becomes "1001 1001" and splits into two equal parts, so
            // only "1001" is shown. With "1001(Sales)" the parts differ and the unmodified
            // "1001(Sales)" is kept. With "1001()" the split yields a single element, so indexing
            // [1] throws and the rest of the row is left unbound.
            if(from.indexOf("(") != -1) {
                String strCallerId = from.replace("(", " ").replace(")", "");
                String strFrom = strCallerId.split(" ")[0];
                String strFromName = strCallerId.split(" ")[1];
                if (strFrom.trim().equalsIgnoreCase(strFromName.trim())) {
                    from = strFrom;
                }
            }

            holder.callTo_tv.setVisibility(View.VISIBLE);
            holder.callQueueName_tv.setVisibility(View.VISIBLE);

            holder.callFrom_tv.setText("From: " + from);
            // Shows agentname up to the "@": "agent7@host" gives "agent7". An agentname without
            // "@" makes indexOf return -1, and substring then throws.
            holder.callTo_tv.setText("To: " + strUserID.substring(0, strUserID.indexOf("@")));
            holder.callTypeName_tv.setText("Call: ");

            holder.callQueueName_tv.setText(" Q: " + cvObj.getAsString("tname"));

            imageLoader.displayBuddyImage(cvObj.getAsString("callerid"), holder.call_UserImage_iv);
            String strQueueName = cvObj.getAsString("tname");
            // getAsInteger returns a boxed Integer, so a missing recording_mode key throws on
            // unboxing before the icon visibility is set.
            if(cvObj.getAsInteger("recording_mode") != 0) {
                holder.call_RecordingIcon_iv.setVisibility(View.VISIBLE);
            } else {
                holder.call_RecordingIcon_iv.setVisibility(View.GONE);
            }

            // startTimer does nothing if a timer already runs, so binding many rows schedules only
            // one.
            startTimer();
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showActiveCalls :: " + e);
        }
    }

    /**
     * Binds a queued call row tagged "wait". Unlike showActiveCalls, from is overwritten with the
     * cleaned string, so "1001(Sales)" displays as "1001 Sales".
     */
    public void showWaitingCalls(ContentValues cvObj , DataViewHolder holder) {
        try {
            cvObj.put("type", "wait");
            holder.view.setTag(cvObj);
            String from = cvObj.getAsString("callerid");
            if(from.indexOf("(") != -1) {
                from = from.replace("(", " ").replace(")", "");
                String strFrom = from.split(" ")[0];
                String strFromName = from.split(" ")[1];
                if (strFrom.trim().equalsIgnoreCase(strFromName.trim())) {
                    from = strFrom;
                }
            }
            holder.callTo_tv.setVisibility(View.GONE);
            holder.callQueueName_tv.setVisibility(View.VISIBLE);
            holder.callFrom_tv.setText("From: " + from);
            holder.callTypeName_tv.setText("Wait: ");
            holder.callQueueName_tv.setText(" Q: " + cvObj.getAsString("tname"));

            imageLoader.displayBuddyImage(cvObj.getAsString("callerid"), holder.call_UserImage_iv);

            // A pull/push status of 1 or 2 replaces the caller image loaded just above with the
            // pull-out or push icon. Any other value, or no key, keeps the caller image.
            if(cvObj.containsKey("call_pull_push_status")) {
                if (cvObj.getAsInteger("call_pull_push_status") == 1) {
                    holder.call_UserImage_iv.setImageResource(R.drawable.ic_call_pullout);
                } else if (cvObj.getAsInteger("call_pull_push_status") == 2) {
                    holder.call_UserImage_iv.setImageResource(R.drawable.ic_call_push);
                }
            }
            startTimer();
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showWaitigCalls :: " + e);
        }
    }

    /**
     * Binds a non-ACD call row tagged "nonacd". It uses the "caller" key instead of "callerid",
     * and shows the display name that ContactsHandler resolves for that caller.
     */
    private void showNonAcdCalls(ContentValues cvObj, DataViewHolder holder) {
        try {
            String from = cvObj.getAsString("caller");

            cvObj.put("type", "nonacd");
            holder.view.setTag(cvObj);

            String displayName = ContactsHandler.getInstance().getDisplayName(from);

            holder.callTo_tv.setVisibility(View.VISIBLE);
            holder.callQueueName_tv.setVisibility(View.GONE);

            holder.callFrom_tv.setText("From: " + displayName);
            holder.callTo_tv.setText("To: " + cvObj.getAsString("callee"));
            holder.callTypeName_tv.setText("Call: ");
            // calltype 1 shows the outbound icon and 2 the inbound icon. Other values leave
            // whatever icon the recycled view already had.
            if(cvObj.getAsInteger("calltype") == 1) {
                holder.call_type_icon_iv.setImageResource(R.drawable.ic_nonacd_outbound);
            } else if(cvObj.getAsInteger("calltype") == 2) {
                holder.call_type_icon_iv.setImageResource(R.drawable.ic_nonacd_inbound);
            }

            startTimer();
            // Runs once right away, after the tag was set above, so this row shows its time at
            // bind instead of waiting for the first tick.
            updateTimer(holder.view);
            imageLoader.displayBuddyImage(displayName, holder.call_UserImage_iv);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showNonAcdCalls :: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Dispatches on the clicked item's title. Silent, Whisper and Barge-in pass codes 1, 2 and 3
     * to processULMCallOptionClick. Both recording titles go to sendStartStopReqToServer, which
     * receives the title itself. Returning true marks the click as handled.
     */
    private void showPopUpMenu(PopupMenu popupMenu, ContentValues cvObj, int position) {
        try {
            popupMenu.setOnMenuItemClickListener(item -> {
                String title = item.getTitle().toString();

                // Call push and call pullout have no action here
                switch (title) {
                    case "Start Recording":
                    case "Stop Recording":
                        ULMHandler.getInstance().sendStartStopReqToServer(cvObj, position, title);
                        break;
                    case "Silent":
                        ULMHandler.getInstance().processULMCallOptionClick(ulmCallsActivity, cvObj, position, 1, "Silent");
                        break;
                    case "Whisper":
                        ULMHandler.getInstance().processULMCallOptionClick(ulmCallsActivity, cvObj, position, 2, "Whisper");
                        break;
                    case "Barge-in":
                        ULMHandler.getInstance().processULMCallOptionClick(ulmCallsActivity, cvObj, position, 3, "Barge-in");
                        break;
                }

                return true;
            });
            popupMenu.show();
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showPopUpMenu] : " + e);
        }
    }

    /**
     * Decides from the queue name in "tname" whether this call offers push and/or pull. With
     * neither, the icon is hidden and no menu is built. Otherwise the menu is inflated once here,
     * push and pull items are shown per privilege, and the supervisory item is hidden when that
     * feature is off. The click only shows this prebuilt menu with position 3.
     */
    private void setWaitingCallOptionsClick(ImageView iconImage, ContentValues cvObj) {
        try {

            boolean bCallPushStatus = ULMMenuHelper.getInstance().isCallPushPrivExist(cvObj.getAsString("tname"));
            boolean bCallPullStatus = ULMMenuHelper.getInstance().isCallPullPrivExist(cvObj.getAsString("tname"));

            WSLog.writeErrLog(TAG, "setWaitingCallOptionsClick bCallPushStatus :::: " + bCallPushStatus + " : bCallPullStatus : " + bCallPullStatus);

            if(!bCallPushStatus && !bCallPullStatus) {
                iconImage.setVisibility(View.GONE);
                return;
            }
            iconImage.setVisibility(View.VISIBLE);

            final PopupMenu popupMenu = new PopupMenu(ulmCallsActivity, iconImage);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.ulm_menu_popup, popupMenu.getMenu());

            if(bCallPushStatus) {
                popupMenu.getMenu().findItem(R.id.ulm_menu_call_push).setVisible(true);
            }

            if(bCallPullStatus) {
                popupMenu.getMenu().findItem(R.id.ulm_menu_call_pull).setVisible(true);
            }

            if(UCCHelper.getInstance().isFeatureEnabled("ulm_supervisory_monitor") == false) {
                popupMenu.getMenu().findItem(R.id.ulm_menu_supervisory).setVisible(false);
            }

            iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View recordingImageView) {
                    showPopUpMenu(popupMenu, cvObj, 3);
                }
            });
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setWaitingCallOptionsClick] : " + e);
        }

    }

    private void startTimer() {
        try {
            if(progressTimer != null) {
                return;
            }
            startReStartTimer();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startTimerForAttachmentProgress :: " + e);
        }

    }

    /**
     * Always cancels any current timer first. It then schedules a new one only when there are
     * rows: the first tick comes after 1000 ms and then every 1000 ms at a fixed rate.
     */
    public void startReStartTimer() {
        try {
            stopTimer();
            if(getItemCount() <= 0) {
                return;
            }
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onTimerCallBack();
                }
            }, 1000, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startTimerForAttachmentProgress :: " + e);
        }

    }

    /**
     * Reads the row's tagged ContentValues and returns quietly if there is none or no timer
     * TextView is found. The "type" key picks both the TextView and the accept-time lookup: wait
     * by callerid, nonacd by caller, active by agentname.
     */
    private void updateTimer(View itemView) {
        try {
            ContentValues cvObj = (ContentValues) itemView.getTag();
            String strTimervalue = "00:00:00";

            if (cvObj == null) {
                return;
            }

            String strType = cvObj.getAsString("type");
            TextView tvTimer = null;
            if(strType == "agent") {
                tvTimer = (TextView) itemView.findViewById(R.id.login_user_time_value);
            } else {
                tvTimer = (TextView) itemView.findViewById(R.id.call_timer);
            }

            if(tvTimer == null) {
                return;
            }

            cvObj = (ContentValues) itemView.getTag();

            String strStartTime = "";

            if (strType == "wait") {
                String strCalleerId = cvObj.getAsString("callerid");
                strStartTime = ULMHandler.getInstance().getWaitCallAcceptTime(strCalleerId);
            }
            else if (strType == "nonacd") {
                String from = cvObj.getAsString("caller");
                strStartTime = ULMHandler.getInstance().getNonAcdCallAcceptTime(from);
            }
            else if (strType == "active") {
                String strAgentId = cvObj.getAsString("agentname");
                strStartTime = ULMHandler.getInstance().getAcdCallAcceptTime(strAgentId);
            }

            // A non-empty accept time is parsed as a long and formatted by getDisplayTime. An
            // empty one, including any type outside the three, falls to the login-timer branch.
            if (!strStartTime.isEmpty()) {
                long callStartTime = Long.parseLong(strStartTime);
                strTimervalue = ULMHandler.getInstance().getDisplayTime(callStartTime);
            } else { // For Login Timer
                // getAsLong returns a boxed Long, so a missing "wrapup" key throws on unboxing and
                // the text keeps its previous value.
                long wrapuptime = cvObj.getAsLong("wrapup");
                if (wrapuptime > 0) {
                    strTimervalue = "00:00:00";
                } else {
                    strStartTime = cvObj.getAsString("logintime");
                    strTimervalue = ULMHandler.getInstance().getAgentDisplayTime(strStartTime);
                }
            }

            tvTimer.setText(strTimervalue);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateTimer] Exception : " + e);
        }
    }

    /**
     * Runs on the java.util.Timer background thread, where views must not be touched, so the work
     * is posted to the UI thread.
     */
    private void onTimerCallBack() {
        try {
            ulmCallsActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTimerCallBackMainThread();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onTimerCallBack] Exception : " + e);
        }
    }

    /**
     * Stops the timer once the list is empty. getChildAt indexes the currently attached child
     * views, not adapter positions, so only on-screen rows are refreshed and null slots are
     * skipped.
     */
    private void onTimerCallBackMainThread() {
        try {
            if (getItemCount() <= 0) {
                stopTimer();
                return;
            }
            for (int i = 0; i <= getItemCount(); i++) {
                View viewChild = ulmCallsrecyclerView.getChildAt(i);
                if (viewChild == null) {
                    continue;
                }
                updateTimer(viewChild);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Clearing the field after cancel lets a later startTimer schedule a fresh timer; a cancelled
     * java.util.Timer cannot be reused.
     */
    public void stopTimer() {
        try {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopTimer] Excpetion :: " + e);
        }
    }
}
