/*
 * Lists logged-off agents in a RecyclerView. updateList replaces the rows with the caller's list
 * of agent ContentValues. onBindViewHolder shows each agent's name, image and offline status icon
 * with a login button, and hides the options icon and time fields. Tapping the login button sends
 * an "agent_login" request for that agent through ULMHandler. Tapping elsewhere on the row opens
 * ULMAgentInfoActivity with the agent name and the type "ulmlogoffagents".
 */
package com.veldarix.mobile.adapters.ulm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.ulm.ULMAgentInfoActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMAgentsActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ULMLoggOffAgentsAdapter extends RecyclerView.Adapter<ULMLoggOffAgentsAdapter.DataViewHolder> {
    String TAG = ULMLoggOffAgentsAdapter.class.getCanonicalName();
    private ArrayList<ContentValues> arrayList = new ArrayList<>();
    public ImageLoader imageLoader = null;
    /**
     * Context cast to ULMAgentsActivity; used as the Intent context and to start the detail
     * activity.
     */
    private ULMAgentsActivity ulmAgentsActivity;

    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_Log_Out, iv_Agent_options, iv_buddyimage;
        TextView tv_time_type, tv_time_value, tv_buddy_name;
        ImageView iv_status_icon;
        View view;

        public DataViewHolder(View view) {
            super(view);
            this.iv_Log_Out = view.findViewById(R.id.user_login_logout_icon);
            this.iv_Agent_options = view.findViewById(R.id.iv_agent_rec);
            this.iv_buddyimage = view.findViewById(R.id.userimage);
            this.tv_time_type = view.findViewById(R.id.login_user_time_type_text);
            this.tv_time_value = view.findViewById(R.id.login_user_time_value);
            this.iv_status_icon = view.findViewById(R.id.login_user_statusicon);
            this.tv_buddy_name = view.findViewById(R.id.login_user_buddyid);
            this.view = view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is not
                // bound to a position, so get(-1) throws and the click is only logged.
                ContentValues cvAgent = arrayList.get(getAdapterPosition());
                String strAgentName = cvAgent.getAsString("agentname");
                Intent intentDetailUI = new Intent(ulmAgentsActivity, ULMAgentInfoActivity.class);
                intentDetailUI.putExtra("type", "ulmlogoffagents");
                intentDetailUI.putExtra("agentname", strAgentName);
                ulmAgentsActivity.startActivity(intentDetailUI);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
            }
        }
    }

    /**
     * If the context is not a ULMAgentsActivity, the cast throws and is logged, and imageLoader
     * stays null.
     */
    public ULMLoggOffAgentsAdapter(Context context) {
        try {
            ulmAgentsActivity = (ULMAgentsActivity) context;
            imageLoader = new ImageLoader(context);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in ULMLoggOffAgentsAdapter :: " + e);
        }
    }

    /**
     * Copies the elements of the raw list into this adapter's own list without notifying the
     * RecyclerView. A null argument throws after the clear, leaving the list empty.
     */
    public void updateList(ArrayList arrLogoffAgents) {
        try {
            arrayList.clear();
            arrayList.addAll(arrLogoffAgents);
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateAdapterData :: " + e);
        }
    }

    @NonNull
    @Override
    public DataViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // If inflation throws, the exception is logged and null is returned.
        DataViewHolder dataViewHolder = null;
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ulm_buddyview, parent, false);
            dataViewHolder = new DataViewHolder(v);
        } catch(Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
        }
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DataViewHolder holder, int position) {
        try {
            ContentValues cvAgent = arrayList.get(position);
            WSLog.writeErrLog(TAG, "loggoff agents ::: " + cvAgent);

            holder.tv_buddy_name.setText(cvAgent.getAsString("agentname"));
            // The agent name is stored on the icon as its tag and read back when clicked. This way
            // the request uses the name from the most recent bind of this recycled view.
            holder.iv_Log_Out.setTag(cvAgent.getAsString("agentname"));
            // Visibility and images are set on every bind because recycled views may carry state
            // from an earlier row.
            holder.iv_Log_Out.setVisibility(View.VISIBLE);
            holder.iv_Log_Out.setImageResource(R.drawable.ic_agent_login);
            holder.iv_Agent_options.setVisibility(View.GONE);

            holder.iv_Log_Out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String userName = ((ImageView)view).getTag().toString();
                    logInThisUser(userName);
                }
            });

            holder.tv_time_type.setVisibility(View.GONE);
            holder.tv_time_value.setVisibility(View.GONE);
            holder.iv_status_icon.setImageResource(R.drawable.ulm_status_offline);
            imageLoader.displayBuddyImage(cvAgent.getAsString("agentname"), holder.iv_buddyimage);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in bindLogOffAgentsToView : " + e);
        }
    }

    /**
     * Builds a raw HashMap with the keys "username" and "eventtype" and hands it to
     * ULMHandler.sendWebServerReq; the result is not checked here.
     */
    private void logInThisUser(String userName) {
        try {
            HashMap hMapUserInfo = new HashMap<String, String>();
            hMapUserInfo.put("username", userName);
            hMapUserInfo.put("eventtype", "agent_login");
            ULMHandler.getInstance().sendWebServerReq(hMapUserInfo);
        }  catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in logInThisUser :: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

}
