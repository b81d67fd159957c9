/*
 * Shows the logged-in agents as RecyclerView rows, one per ContentValues in a list that updateList
 * replaces as a whole. Each bound row gets the agent's name and image, a presence icon when
 * acdpresence is 1, and an action icon whose visibility depends on ULMHandler and ULMMenuHelper.
 * Tapping the row starts ULMAgentInfoActivity from the ULMAgentsActivity passed to the
 * constructor, and tapping the icon can reach doAction, which builds the logout request. Every
 * bind calls startTimer, but at most one Timer runs at a time until stopTimer cancels it and
 * clears the field, so a later bind can start a new one.
 */
package com.veldarix.mobile.adapters.ulm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.helper.ulm.ULMMenuHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.ulm.ULMAgentInfoActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMAgentsActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lists the logged-in agents. Tapping a row opens that agent's info screen, and the row icon, when
 * shown, sends a logout request for that agent if the user has the logoff privilege.
 */
public class ULMLoggedInAgentsAdapter extends RecyclerView.Adapter<ULMLoggedInAgentsAdapter.DataViewHolder>{
    String 		TAG 					= ULMLoggedInAgentsAdapter.class.getCanonicalName();
    /**
     * Null means no timer is running: startTimer returns early while this is set, and stopTimer
     * sets it back to null.
     */
    private 	Timer progressTimer  		= null;                    /** Timer for progress update		*/
    /**
     * Rows in display order. The bind code reads the keys agentname, tname and recording, and
     * acdpresence when present.
     */
    private ArrayList<ContentValues> arrayList = new ArrayList<>();
    private ULMAgentsActivity ulmAgentsActivity; /**Instance of context     */
    public    ImageLoader    		imageLoader 		= null;

    /**
     * The context must be a ULMAgentsActivity. If the cast fails, the exception is logged and both
     * ulmAgentsActivity and imageLoader stay null, because the cast runs before the loader is
     * created.
     */
    public ULMLoggedInAgentsAdapter(Context context)
    {
        try {
            ulmAgentsActivity = (ULMAgentsActivity) context;
            imageLoader = new ImageLoader(context);
        }catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"Exception in ULMLoggedInAgentsAdapter : "+e);
        }
    }

    /**
     * Copies the elements in, so later changes to the caller's list do not show here. It does not
     * notify the RecyclerView, so a redraw is up to the caller. A null listdata makes addAll throw
     * after clear, which leaves the list empty and logs the error.
     */
    public void updateList(ArrayList<ContentValues> listdata) {
        try {
            arrayList.clear();
            arrayList.addAll(listdata);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [updateList] : " + e);
        }
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null and is returned as null if inflating ulm_buddyview throws.
        DataViewHolder view = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View listItem	= inflater.inflate(R.layout.ulm_buddyview, parent, false);
            view = new DataViewHolder(listItem);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in onCreateViewHolder : "+e);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        try {
            // Position indexes arrayList directly, so it must match the count given by
            // getItemCount.
            ContentValues cValues  = arrayList.get(position);
            String agentName = cValues.getAsString("agentname");
            String groupName = cValues.getAsString("tname");
            String recordingExt = cValues.getAsString("recording");

            // Stores the row's ContentValues as the item view's tag.
            holder.view.setTag(cValues);
            holder.buddyName_tv.setText(agentName);

            // The image is looked up by agent name.
            imageLoader.displayBuddyImage(agentName,holder.buddyImg_iv);

            setOnClick_Buddy(holder.rl_agent_details,position);
            showAgentOptions(cValues, holder);  //Show agent off Icon and login_user_presenceicon

            // Runs on every bind, but only the first call creates a Timer while progressTimer is
            // non-null.
            startTimer();
        }catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in onBindViewHolder : "+e);
        }
    }

    /**
     * The listener captures the bind-time position and reads arrayList only when tapped, so it
     * opens whatever row sits at that index at click time. The agent and group are passed as the
     * extras agentname and tname.
     */
    private void setOnClick_Buddy(RelativeLayout rl_agent_details, final int position) {
        try {
            rl_agent_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentValues cValues = arrayList.get(position);
                    String strAgentName =  cValues.getAsString("agentname");
                    String strGroupName =  cValues.getAsString("tname");

                    Intent intent = new Intent(ulmAgentsActivity, ULMAgentInfoActivity.class);
                    intent.putExtra("agentname", strAgentName);
                    intent.putExtra("tname", strGroupName);
                    ulmAgentsActivity.startActivity(intent);
                }
            });
        }catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"Exception in [setOnClick_Buddy] : "+e);
        }
    }

    /**
     * Recycled holders keep the previous row's visibility, so the presence icon is reset to GONE
     * before it is re-evaluated.
     */
    private void showAgentOptions(ContentValues cValues, DataViewHolder holder) {
        try {
            final String strAgentName = cValues.getAsString("agentname");
            final String strGroupName = cValues.getAsString("tname");
            final String recordingExt = cValues.getAsString("recording");

            holder.login_user_presenceicon.setVisibility(View.GONE);
            if (cValues.containsKey("acdpresence")) {
                // If acdpresence is present but null, unboxing throws, the exception is logged,
                // and the action icon is left as it was.
                int presence = cValues.getAsInteger("acdpresence");
                if (presence == 1) {
                    holder.login_user_presenceicon.setVisibility(View.VISIBLE);
                }
            }

            // A recording counts only if it is non-null and not the text "null" in any case. For
            // example, "null" and "NULL" give false, and any other non-null string gives true.
            boolean isRecordingAvail = (recordingExt != null && !recordingExt.equalsIgnoreCase("null")) ? true : false;
            // The privilege is checked with the trimmed agent name and the group name as given. A
            // missing agentname throws here, and the exception is caught below.
            boolean showSettingsIcon = ULMHandler.getInstance().isLogOffPrivAvailable(strAgentName.trim(), strGroupName);
            // The recording icon needs both the recording add-on for the group and a usable
            // recording value.
            boolean showRecordIcon = (ULMMenuHelper.getInstance().isRecordingAddonExist(strGroupName) && isRecordingAvail) ? true : false;

            // The icon is hidden only when neither the logoff privilege nor a recording applies.
            // Either one shows it, and a tap sends the logout request only with the privilege.
            if (!showSettingsIcon && showRecordIcon == false) {
                holder.user_login_logout_icon.setVisibility(View.GONE);
            } else {
                //Show Icon for Agent
                holder.user_login_logout_icon.setVisibility(View.VISIBLE);
                // Setting the listener again replaces the one left by the row this holder showed
                // before.
                holder.user_login_logout_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showSettingsIcon)
                            doAction("Logout", strAgentName, strGroupName);
                    }
                });
            }
        }catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"Exception in [showAgentOptions] : "+e);
        }
    }

    /**
     * Runs an action chosen by name, and a name with no matching case does nothing. The only call
     * in this adapter passes "Logout".
     */
    private void doAction(String optionName, String strAgentName, String strGroupName)
    {
        try
        {
            switch (optionName)
            {
                case "Recording":
                    break;
                case "Static":
                    showRecordingsActivity("Static", strAgentName);
                    break;
                case "Random":
                    showRecordingsActivity("Random", strAgentName);
                    break;
                case "Logout":
                    // The request carries groupname, username and eventtype set to agent_logout,
                    // and ULMHandler.sendWebServerReq sends it.
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    WSLog.writeInfoLog(TAG,"strAgentName :: "+strAgentName +" :: strGroupName :: "+strGroupName);
                    hashMap.put("groupname",strGroupName);
                    hashMap.put("username",strAgentName);
                    hashMap.put("eventtype","agent_logout");

                    ULMHandler.getInstance().sendWebServerReq(hashMap);
                    break;
            }
        }catch (Exception e)
        {
            WSLog.writeErrLog(TAG,"Exception indoAction :: "+ e);
        }
    }

    public void showRecordingsActivity(String modeStr, String agentName)
    {
    }

    /**
     * The first run comes after 1000 ms and then every 1000 ms. Each run happens on the Timer's
     * own background thread, not the UI thread.
     */
    private void startTimer() {
        try {
            if (progressTimer != null) {
                return;
            }

            progressTimer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    onTimerCallBack();
                }
            };

            progressTimer.scheduleAtFixedRate(timerTask, 1000, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startTimerForAttachmentProgress :: " + e);
        }
    }

    private void onTimerCallBack() {
    }

    /**
     * Does nothing when no timer is running. Setting the field back to null lets the next bind
     * start a fresh Timer.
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

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the views of one inflated ulm_buddyview row once. The root view is kept so the bind
     * can tag it with the row data.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder{
        TextView groupName_tv, buddyName_tv;
        TextView userTime_tv, userTimeType_tv;
        ImageView buddyImg_iv, optionView_iv;
        RelativeLayout rl_agent_details;
        ImageView user_login_logout_icon, login_user_presenceicon;
        View view;

        public DataViewHolder(View itemView) {
            super(itemView);
            groupName_tv = itemView.findViewById(R.id.txt_group);
            optionView_iv = itemView.findViewById(R.id.iv_agent_rec);
            buddyName_tv = itemView.findViewById(R.id.login_user_buddyid);
            buddyImg_iv = itemView.findViewById(R.id.userimage);
            userTime_tv = itemView.findViewById(R.id.login_user_time_value);
            userTimeType_tv = itemView.findViewById(R.id.login_user_time_type_text);
            rl_agent_details = itemView.findViewById(R.id.rl_agent_details);
            user_login_logout_icon = itemView.findViewById(R.id.user_login_logout_icon);
            login_user_presenceicon = itemView.findViewById(R.id.login_user_presenceicon);
            view = itemView;
        }
    }
}
