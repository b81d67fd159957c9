/*
 * Binds ContentValues rows into a RecyclerView grid and wires each row's icons to ULMHandler
 * requests or follow-up screens. A row's layout comes from the list mode when the list holds only
 * calls, and otherwise from the row's entry_type. Each bind method that shows a running time tags
 * the row's view with its ContentValues and a "type" key. The first such bind starts one
 * java.util.Timer, and each tick re-reads the tags of the attached rows to redraw their clocks.
 * The timer stops itself once the list is empty, and owners can also call stopTimer or
 * startReStartTimer. Only callPushValues carries state from one tap to a later call: it links a
 * push-icon tap to the following sendCallPushReq.
 */
package com.veldarix.mobile.adapters.ulm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.ULMConstants;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.helper.ulm.ULMMenuHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.ulm.ULMAgentInfoActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMAgentsActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMCallsActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMRecordingActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMStatusMessagesActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The ULM grid. One adapter type serves three lists:
 * - the queue details of ULMPerQueueActivity (updateAdapter(list, false)): section headers
 *   (entry_type 100) followed by logged-in agents (200), logged-out agents (300), calls in queue
 *   (400), active calls (500) and missed calls (700);
 * - the non-ACD calls of ULMHomeFragment (updateAdapter(list, true));
 * - the ConnectMe calls of ULMHomeFragment (updateConnectAdapter).
 * In the All Queues summary, a tap on the agents or calls section header opens ULMAgentsActivity or
 * ULMCallsActivity.
 * One shared Timer ticks every second to refresh the call, login and wrap-up times of the rows on
 * screen.
 */
public class ULMCommonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag used by every catch block; it holds the adapter's fully qualified class name.
     */
    String TAG = ULMCommonAdapter.class.getCanonicalName();

    /**
     * List modes kept in iListType. Only LIST_QUEUE_DETAILS lets rows pick their own layout
     * through entry_type.
     */
    private static final int LIST_QUEUE_DETAILS = 0;
    private static final int LIST_NON_ACD_CALLS = 1;
    private static final int LIST_CONNECT_CALLS = 2;

    /**
     * These strings are both menu titles and status text, and the menu click switch matches on
     * them, so changing one changes both the menu and the status line.
     */
    private static final String AGENT_AVAILABLE = "Available";
    private static final String AGENT_UNAVAILABLE = "Unavailable";

    /**
     * Holds the caller's own ContentValues objects rather than copies, because ArrayList.addAll
     * copies references. Binding writes a "type" key into these objects, so the caller's rows
     * change as well.
     */
    private final ArrayList<ContentValues> arrayList = new ArrayList<>();
    /**
     * Also used from the timer's background thread, but only through runOnUiThread, so every view
     * update still happens on the main thread.
     */
    private Activity ulmActivity;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView ulmRecyclerView;
    /**
     * 1 when the grid shows one queue, 0 when it shows all queues. It decides whether agent
     * requests name the queue or apply to all of the agent's queues.
     */
    private int iPerQueueVisibility = 0;
    /**
     * Changed only by updateAdapter and updateConnectAdapter, and read by getItemViewType on every
     * lookup, so one update changes the layout of every row at once.
     */
    private int iListType = LIST_QUEUE_DETAILS;
    /**
     * Created once in the constructor and shared by every row that shows a buddy image.
     */
    private ImageLoader imageLoader = null;
    /**
     * Null means no timer is running. startTimer checks this, so many binds in a row still create
     * only one Timer.
     */
    private Timer progressTimer = null;
    /**
     * The waiting call whose push icon was tapped last. It is kept until the user picks the agent
     * in the push dialog, which then calls sendCallPushReq.
     */
    private ContentValues callPushValues = null;

    /**
     * Section title row (entry_type 100), drawn with ulm_groupview.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * groupExpCol_iv is hidden by showHeader on every bind.
         */
        TextView title_tv, count_tv;
        ImageView groupExpCol_iv;

        public HeaderViewHolder(View view) {
            super(view);
            title_tv = view.findViewById(R.id.txt_group);
            count_tv = view.findViewById(R.id.txt_child_count);
            groupExpCol_iv = view.findViewById(R.id.groupexpcol);
        }
    }

    /**
     * Logged-in and logged-out agent cell, drawn with ulm_buddyview.
     */
    public class AgentViewHolder extends RecyclerView.ViewHolder {
        /**
         * In one view, groupName_tv shows the status line of a logged-in agent and the queue name
         * of a logged-out agent.
         */
        TextView groupName_tv, buddyName_tv;
        TextView userTime_tv, userTimeType_tv;
        ImageView buddyImg_iv, optionView_iv, status_iv;
        /**
         * The tap area that opens the agent info screen; setOnClickAgent sets it for both agent
         * types.
         */
        RelativeLayout rl_agent_details;
        /**
         * user_login_logout_icon has two roles: a login button on logged-out rows and an options
         * button on logged-in rows. Each bind sets its image and listener again, or hides it.
         */
        ImageView user_login_logout_icon, login_user_presenceicon;
        View view;

        public AgentViewHolder(View itemView) {
            super(itemView);
            groupName_tv = itemView.findViewById(R.id.txt_group);
            optionView_iv = itemView.findViewById(R.id.iv_agent_rec);
            buddyName_tv = itemView.findViewById(R.id.login_user_buddyid);
            buddyImg_iv = itemView.findViewById(R.id.userimage);
            userTime_tv = itemView.findViewById(R.id.login_user_time_value);
            userTimeType_tv = itemView.findViewById(R.id.login_user_time_type_text);
            status_iv = itemView.findViewById(R.id.login_user_statusicon);
            rl_agent_details = itemView.findViewById(R.id.rl_agent_details);
            user_login_logout_icon = itemView.findViewById(R.id.user_login_logout_icon);
            login_user_presenceicon = itemView.findViewById(R.id.login_user_presenceicon);
            view = itemView;
        }
    }

    /**
     * Call cell (waiting, active, missed, non-ACD and ConnectMe calls), drawn with ulm_calls_view.
     */
    public class CallViewHolder extends RecyclerView.ViewHolder {
        /**
         * callTimer_tv shows a running time for most calls and the date for a missed call.
         */
        TextView callFrom_tv, callTo_tv, callTimer_tv, callTypeName_tv, callQueueName_tv;
        ImageView call_RecordingIcon_iv, call_UserImage_iv, call_CallTimeIcon_iv;
        /**
         * Push and pull appear only on waiting calls. Silent, whisper and barge-in appear only on
         * active ACD calls and non-ACD calls.
         */
        ImageView call_type_icon_iv, iv_call_push, iv_call_pull, iv_silent, iv_whisper, iv_bargein;
        View view;

        public CallViewHolder(View view) {
            super(view);
            callFrom_tv = view.findViewById(R.id.call_from_userid);
            callTo_tv = view.findViewById(R.id.call_to_userid);
            callTimer_tv = view.findViewById(R.id.call_timer);
            callTypeName_tv = view.findViewById(R.id.call_type_name);
            callQueueName_tv = view.findViewById(R.id.call_queue_name);

            call_RecordingIcon_iv = view.findViewById(R.id.call_recording_icon);
            call_UserImage_iv = view.findViewById(R.id.call_userimage);
            call_CallTimeIcon_iv = view.findViewById(R.id.call_time_icon);
            call_type_icon_iv = view.findViewById(R.id.call_type_icon);

            iv_call_push = view.findViewById(R.id.iv_call_push);
            iv_call_pull = view.findViewById(R.id.iv_call_pull);
            iv_silent = view.findViewById(R.id.iv_silent);
            iv_whisper = view.findViewById(R.id.iv_whisper);
            iv_bargein = view.findViewById(R.id.iv_bargein);
            this.view = view;
        }
    }

    /**
     * The activity is used for runOnUiThread, popup menus and starting the agent screens.
     */
    public ULMCommonAdapter(Activity activity, GridLayoutManager gridLayoutManager, RecyclerView ulmRecyclerView, int iPerQueueVisibility) {
        // A failure here is logged and the adapter is still built, keeping any fields assigned
        // before the failure.
        try {
            this.ulmActivity = activity;
            this.gridLayoutManager = gridLayoutManager;
            this.ulmRecyclerView = ulmRecyclerView;
            this.iPerQueueVisibility = iPerQueueVisibility;
            // The loader gets the activity as its context.
            imageLoader = new ImageLoader(activity);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in ULMCommonAdapter :: " + e);
        }
    }

    /**
     * Replaces the rows. With isNonAcdCalls every row is drawn as a non-ACD call; otherwise each
     * row is drawn by its entry_type. It does not notify the RecyclerView itself.
     */
    public void updateAdapter(ArrayList<ContentValues> list, boolean isNonAcdCalls) {
        try {
            // The old rows are cleared before the new ones are added, so the new list replaces the
            // old one and is never merged with it.
            arrayList.clear();
            // The mode is set even when list is null, so an empty non-ACD list still reports the
            // non-ACD view type.
            iListType = isNonAcdCalls ? LIST_NON_ACD_CALLS : LIST_QUEUE_DETAILS;
            if (list != null) {
                // A null list leaves the adapter empty; the next timer tick then sees zero items
                // and stops the timer.
                arrayList.addAll(list);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [updateAdapter] : " + e);
        }
    }

    /**
     * Replaces the rows with ConnectMe calls. It does not notify the RecyclerView itself.
     */
    public void updateConnectAdapter(ArrayList<ContentValues> list) {
        try {
            // Clears the old rows first, as updateAdapter does.
            arrayList.clear();
            iListType = LIST_CONNECT_CALLS;
            if (list != null) {
                arrayList.addAll(list);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [updateConnectAdapter] : " + e);
        }
    }

    /**
     * The owner builds a new layout manager when the screen changes; the timer finds the rows on
     * screen through it.
     */
    public void updateGridLayout(GridLayoutManager gridLayoutManager) {
        try {
            // Only the reference changes. The timer reads this field on every tick, so the new
            // manager is used from the next second on.
            this.gridLayoutManager = gridLayoutManager;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [updateGridLayout] : " + e);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In the two call-only modes every row gets the same type, whatever its keys hold, so
        // these lists never show headers.
        switch (iListType) {
            case LIST_NON_ACD_CALLS:
                return ULMConstants.ULM_TYPE_NON_ACD_CALLS;
            case LIST_CONNECT_CALLS:
                return ULMConstants.WS_ULM_CONNECT_ACTIVE_CALL;
        }
        // Rows from the database carry entry_type as text, rows from the call maps as a number;
        // getAsInteger reads both.
        Integer entryType = arrayList.get(position).getAsInteger("entry_type");
        // A row with no entry_type is drawn as a section header. For example, a row holding only
        // "title" becomes a header.
        return entryType == null ? ULMConstants.ULM_TYPE_PARENT : entryType;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type decides the holder class. Every type not named here, including missed,
        // non-ACD and ConnectMe calls, gets a CallViewHolder.
        switch (viewType) {
            case ULMConstants.ULM_TYPE_PARENT:
                return new HeaderViewHolder(inflater.inflate(R.layout.ulm_groupview, parent, false));
            case ULMConstants.ULM_TYPE_LOGGED_IN_AGENTS:
            case ULMConstants.ULM_TYPE_LOG_OFF_AGENTS:
                return new AgentViewHolder(inflater.inflate(R.layout.ulm_buddyview, parent, false));
            default:
                return new CallViewHolder(inflater.inflate(R.layout.ulm_calls_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            ContentValues cvObj = arrayList.get(position);
            // The type is found again with the same rule onCreateViewHolder used, so each cast
            // below matches the holder class built for it.
            switch (getItemViewType(position)) {
                case ULMConstants.ULM_TYPE_PARENT:
                    // The header needs its position so it can count the rows that follow it.
                    showHeader(cvObj, (HeaderViewHolder) holder, position);
                    break;
                case ULMConstants.ULM_TYPE_LOGGED_IN_AGENTS:
                    showLoggedInAgent(cvObj, (AgentViewHolder) holder);
                    break;
                case ULMConstants.ULM_TYPE_LOG_OFF_AGENTS:
                    showLoggedOffAgent(cvObj, (AgentViewHolder) holder);
                    break;
                case ULMConstants.ULM_TYPE_CALLS_IN_QUEUE:
                    showWaitingCall(cvObj, (CallViewHolder) holder);
                    break;
                case ULMConstants.ULM_TYPE_ACTIVE_CALLS:
                    showActiveCall(cvObj, (CallViewHolder) holder);
                    break;
                case ULMConstants.ULM_TYPE_MISSED_CALLS:
                    showMissedCall(cvObj, (CallViewHolder) holder);
                    break;
                case ULMConstants.ULM_TYPE_NON_ACD_CALLS:
                    showNonAcdCall(cvObj, (CallViewHolder) holder);
                    break;
                case ULMConstants.WS_ULM_CONNECT_ACTIVE_CALL:
                    showConnectCall(cvObj, (CallViewHolder) holder);
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder :: " + e);
        }
    }

    /**
     * The count is the number of rows between this header and the next one.
     */
    private void showHeader(ContentValues cvObj, HeaderViewHolder holder, int position) {
        try {
            // For example, with rows [header, agent, agent, header, call], the first header counts
            // 2 and the second header counts 1, because its scan stops at the end of the list.
            int count = 0;
            // Each header bind scans forward from its own position, so the count follows the
            // current list without any stored total.
            for (int i = position + 1; i < arrayList.size(); i++) {
                if (getItemViewType(i) == ULMConstants.ULM_TYPE_PARENT) {
                    break;
                }
                count++;
            }
            holder.title_tv.setText(cvObj.getAsString("title"));
            // The empty-string prefix turns the int into text, so setText receives a CharSequence
            // and not a resource id.
            holder.count_tv.setText("" + count);
            // Sections of the grid are always open.
            holder.groupExpCol_iv.setVisibility(View.GONE);
            // In the All Queues summary, the agents and calls sections open their own screens (which
            // list every queue), picked by the title as origin; one queue's grid opens none.
            final String strTitle = cvObj.getAsString("title");
            Class<?> screen = null;
            // Titles other than these four, including the missed calls section, get no screen and
            // no tap action.
            if (ULMConstants.ULM_QUEUE_LOGIN_AGENTS.equals(strTitle) || ULMConstants.ULM_QUEUE_LOGOOUT_AGENTS.equals(strTitle)) {
                screen = ULMAgentsActivity.class;
            } else if (ULMConstants.ULM_QUEUE_CALLS_IN_QUEUE.equals(strTitle) || ULMConstants.ULM_QUEUE_ACTIVE_CALLS.equals(strTitle)) {
                screen = ULMCallsActivity.class;
            }
            final Class<?> sectionScreen = screen;
            // The listener is set to null explicitly because a recycled header may still carry the
            // click action of an earlier section.
            holder.itemView.setOnClickListener(sectionScreen == null || iPerQueueVisibility == 1 ? null
                    : v -> ulmActivity.startActivity(new Intent(ulmActivity, sectionScreen).putExtra("origin", strTitle)));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showHeader :: " + e);
        }
    }

    private void showLoggedInAgent(ContentValues cvObj, AgentViewHolder holder) {
        try {
            // For one agent the rest of this method runs in order, because updateTimer below reads
            // the tag set next.
            String strAgentName = cvObj.getAsString("agentname");

            // The tag lets updateTimer find this row's login and wrap-up times.
            cvObj.put("type", "agent");
            // The "type" key is written into the shared row object, which is also the caller's
            // row.
            holder.view.setTag(cvObj);

            holder.buddyName_tv.setText(strAgentName);
            // The image is looked up by the agent name itself.
            imageLoader.displayBuddyImage(strAgentName, holder.buddyImg_iv);

            holder.userTime_tv.setVisibility(View.VISIBLE);
            holder.userTimeType_tv.setVisibility(View.VISIBLE);

            Integer presence = cvObj.getAsInteger("acdpresence");
            // Both outcomes are set because the holder may be recycled from a row where the icon
            // was visible. A missing acdpresence, or any value other than 1, hides it.
            holder.login_user_presenceicon.setVisibility((presence != null && presence == 1) ? View.VISIBLE : View.GONE);

            showAgentStatus(cvObj, holder);
            // The options icon is the same view as the login icon on logged-out rows, so
            // showAgentOptions always sets its image and listener again or hides it.
            showAgentOptions(cvObj, holder);
            showAgentRecordingOption(cvObj, holder);
            setOnClickAgent(holder.rl_agent_details, cvObj);

            // Fills the time now instead of waiting up to a second for the first tick.
            updateTimer(holder.view);
            // Starts the shared timer only if none is running.
            startTimer();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showLoggedInAgent :: " + e);
        }
    }

    private void showLoggedOffAgent(ContentValues cvObj, AgentViewHolder holder) {
        try {
            final String strAgentName = cvObj.getAsString("agentname");
            final String strGroupName = cvObj.getAsString("tname");

            // No timer for this row.
            holder.view.setTag(null);

            holder.buddyName_tv.setText(strAgentName);
            holder.groupName_tv.setText(strGroupName);
            imageLoader.displayBuddyImage(strAgentName, holder.buddyImg_iv);

            holder.userTime_tv.setVisibility(View.GONE);
            holder.userTimeType_tv.setVisibility(View.GONE);
            holder.login_user_presenceicon.setVisibility(View.GONE);
            holder.optionView_iv.setVisibility(View.GONE);
            holder.status_iv.setImageResource(R.drawable.ulm_status_offline);

            // The same privilege that allows logging an agent out allows logging them in.
            if (ULMHandler.getInstance().isLogOffPrivAvailable(strAgentName.trim(), strGroupName)) {
                // The login request goes through sendAgentLoginLogoutReq, which names the queue
                // only in the one-queue grid.
                holder.user_login_logout_icon.setVisibility(View.VISIBLE);
                holder.user_login_logout_icon.setImageResource(R.drawable.ic_agent_login);
                holder.user_login_logout_icon.setOnClickListener(v -> sendAgentLoginLogoutReq("agent_login", strAgentName, strGroupName));
            } else {
                holder.user_login_logout_icon.setVisibility(View.GONE);
            }

            setOnClickAgent(holder.rl_agent_details, cvObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showLoggedOffAgent :: " + e);
        }
    }

    /**
     * Status text and icon of a logged-in agent: a phone or meeting presence first, then the ACD
     * availability with the agent's comment.
     */
    private void showAgentStatus(ContentValues cvObj, AgentViewHolder holder) {
        try {
            String strAgentName = cvObj.getAsString("agentname");
            // The availability is worked out first because both the status text and the comment
            // suffix depend on it.
            int availability = getAgentAvailability(cvObj);

            String strStatus;
            int iStatusIcon;
            // A presence entry with a user_status takes priority over ACD availability in the
            // text, and the icon becomes the phone icon.
            ContentValues presence = ULMHandler.getInstance().presenceStatusMap.get(strAgentName);
            if (presence != null && presence.getAsString("user_status") != null) {
                strStatus = presence.getAsString("user_status");
                iStatusIcon = R.drawable.onthephone;
            } else if (availability == 2) {
                strStatus = AGENT_UNAVAILABLE;
                iStatusIcon = R.drawable.busy;
            } else if (availability == 3) {
                strStatus = "Partially Available";
                iStatusIcon = R.drawable.idle;
            } else {
                strStatus = AGENT_AVAILABLE;
                iStatusIcon = R.drawable.available;
            }

            // The comment is appended only when the agent is not fully available. For example,
            // availability 2 with the comment "Lunch" shows "Unavailable - Lunch", while
            // availability 1 never shows a comment.
            String strComment = getAgentComment(cvObj);
            // With a presence status showing, a non-available agent's comment is still appended
            // after the presence text.
            if (availability != 1 && !strComment.isEmpty()) {
                strStatus = strStatus + " - " + strComment;
            }
            holder.groupName_tv.setText(strStatus);
            holder.status_iv.setImageResource(iStatusIcon);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showAgentStatus :: " + e);
        }
    }

    /**
     * 1 available, 2 unavailable, 3 available in some queues only (all-queues grid). For one
     * queue the row's status_type is used; for all queues the summary ULMHandler built from every
     * queue of the agent.
     */
    private int getAgentAvailability(ContentValues cvObj) {
        try {
            // The partial summary is used only in the all-queues grid. In that grid a missing
            // entry, or a value other than the three colours, falls through to status_type.
            if (iPerQueueVisibility == 0) {
                Integer partial = ULMHandler.getInstance().getPartialStatusList().getAsInteger(cvObj.getAsString("agentname"));
                if (partial != null) {
                    switch (partial) {
                        case ULMConstants.ULM_ACD_STATUS_GREEN:
                            return 1;
                        case ULMConstants.ULM_ACD_STATUS_RED:
                            return 2;
                        case ULMConstants.ULM_ACD_STATUS_ORANGE:
                            return 3;
                    }
                }
            }
            // Any status_type other than 2, including a missing one, counts as available. For
            // example, status_type 2 gives 2, and status_type 0 or no value gives 1.
            Integer status = cvObj.getAsInteger("status_type");
            return (status != null && status == 2) ? 2 : 1;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getAgentAvailability :: " + e);
        }
        // Returned only after an exception, so a failure shows the agent as available.
        return 1;
    }

    /**
     * The row's comment for one queue; for all queues, the comment ULMHandler loaded for the
     * agent. A stored form "id#Some+text" is shown as "Some text".
     */
    private String getAgentComment(ContentValues cvObj) {
        // Starts as empty, so an agent with no match in the logged-in list shows no comment.
        String strComment = "";
        try {
            String strAgentName = cvObj.getAsString("agentname");
            if (iPerQueueVisibility == 0) {
                // In the all-queues grid the first logged-in entry whose name matches, ignoring
                // case, supplies the comment.
                for (ContentValues agent : ULMHandler.getInstance().getUlmLoggedInAgents()) {
                    if (strAgentName.equalsIgnoreCase(agent.getAsString("agentname"))) {
                        strComment = agent.getAsString("comment");
                        break;
                    }
                }
            } else {
                strComment = cvObj.getAsString("comment");
            }
            // A missing comment is returned as the empty string, so callers can call isEmpty
            // without a null check.
            if (strComment == null) {
                return "";
            }
            if (strComment.indexOf("#") != -1) {
                // Only the part after the first "#" is kept. For example, "7#Back+soon" gives
                // "Back soon", and "a#b#c" gives "b" because the later parts are dropped.
                strComment = strComment.split("#", -1)[1].replace("+", " ");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getAgentComment :: " + e);
        }
        // Also covers the exception path, so callers never receive null.
        return strComment == null ? "" : strComment;
    }

    /**
     * The options icon appears when the user may log this agent out (a supervisor with the
     * privilege, or the agent themself). It offers the availability change and the logout.
     */
    private void showAgentOptions(final ContentValues cvObj, final AgentViewHolder holder) {
        try {
            String strAgentName = cvObj.getAsString("agentname");
            String strGroupName = cvObj.getAsString("tname");

            // The same privilege check decides the logged-out login button, so the user sees
            // either both actions for an agent or neither.
            if (!ULMHandler.getInstance().isLogOffPrivAvailable(strAgentName.trim(), strGroupName)) {
                holder.user_login_logout_icon.setVisibility(View.GONE);
                return;
            }
            holder.user_login_logout_icon.setVisibility(View.VISIBLE);
            holder.user_login_logout_icon.setImageResource(R.drawable.call_option_active);
            // The menu is built at tap time, so it reflects the availability and comment setting
            // at that moment.
            holder.user_login_logout_icon.setOnClickListener(v -> showAgentOptionsMenu(v, cvObj));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showAgentOptions] : " + e);
        }
    }

    private void showAgentOptionsMenu(View anchor, final ContentValues cvObj) {
        try {
            final String strAgentName = cvObj.getAsString("agentname");
            final String strGroupName = cvObj.getAsString("tname");
            // Read once when the menu opens, and the click listener below uses that value, so a
            // change arriving while the menu is open does not affect it.
            final int availability = getAgentAvailability(cvObj);
            // Set by the server's ulmcommentsettings: going unavailable then asks for a comment.
            final boolean isCommentsEnabled = WSSharePreferences.getInstance().getIntParam("ulm_unavailable_commnets_display") == 1;

            // Menu items are added by title only, and the listener below tells them apart by
            // title.
            PopupMenu popupMenu = new PopupMenu(ulmActivity, anchor);
            Menu menu = popupMenu.getMenu();
            // With availability 1 the menu offers no Available item. Availability 2 or 3 offers
            // it.
            if (availability != 1) {
                menu.add(AGENT_AVAILABLE);
            }
            // With comments on, an unavailable agent can still pick another comment.
            if (availability != 2 || isCommentsEnabled) {
                menu.add(AGENT_UNAVAILABLE);
            }
            // The logout item is always present, because this menu is only reached when the logout
            // privilege check passed.
            menu.add(ULMConstants.ULM_MENU_LOGOUT);

            // The listener always returns true, so the click counts as handled whichever item was
            // picked.
            popupMenu.setOnMenuItemClickListener(item -> {
                String title = item.getTitle().toString();
                // For example, availability 3 with comments off shows Available, Unavailable and
                // the logout item; availability 2 with comments off shows Available and the logout
                // item.
                switch (title) {
                    case AGENT_AVAILABLE:
                        ULMHandler.getInstance().sendAgentAvaiUnAvailReq(cvObj, iPerQueueVisibility, null, 1);
                        break;
                    case AGENT_UNAVAILABLE:
                        if (isCommentsEnabled) {
                            showStatusMessages(cvObj, availability);
                        } else {
                            ULMHandler.getInstance().sendAgentAvaiUnAvailReq(cvObj, iPerQueueVisibility, null, 2);
                        }
                        break;
                    case ULMConstants.ULM_MENU_LOGOUT:
                        sendAgentLoginLogoutReq("agent_logout", strAgentName, strGroupName);
                        break;
                }
                // Titles that match none of the cases do nothing.
                return true;
            });
            popupMenu.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showAgentOptionsMenu] : " + e);
        }
    }

    /**
     * Opens the comment list. The request goes out from there when the user saves.
     */
    private void showStatusMessages(ContentValues cvObj, int availability) {
        try {
            Intent intent = new Intent(ulmActivity, ULMStatusMessagesActivity.class);
            intent.putExtra("agentname", cvObj.getAsString("agentname"));
            // req_type passes on the grid mode: 1 for one queue and 0 for all queues.
            intent.putExtra("req_type", iPerQueueVisibility);
            intent.putExtra("status_type", availability);
            // The whole row goes along as a Parcelable extra; ContentValues implements Parcelable.
            intent.putExtra("data", cvObj);
            // The queue is named only in the one-queue grid.
            if (iPerQueueVisibility == 1) {
                intent.putExtra("origin", cvObj.getAsString("tname"));
            }
            ulmActivity.startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showStatusMessages] : " + e);
        }
    }

    /**
     * For one queue the request names the queue; for all queues the queue is left empty so it
     * applies to every queue of the agent.
     */
    private void sendAgentLoginLogoutReq(String strEventType, String strAgentName, String strGroupName) {
        try {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            WSLog.writeInfoLog(TAG, "[sendAgentLoginLogoutReq] " + strEventType + " :: strAgentName :: " + strAgentName + " :: strGroupName :: " + strGroupName);
            // For example, in the one-queue grid a logout for queue "Sales" sends groupname
            // "Sales". In the all-queues grid, or with no queue name, it sends "".
            hashMap.put("groupname", iPerQueueVisibility == 1 && strGroupName != null ? strGroupName : "");
            hashMap.put("username", strAgentName);
            hashMap.put("eventtype", strEventType);
            ULMHandler.getInstance().sendWebServerReq(hashMap);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendAgentLoginLogoutReq] : " + e);
        }
    }

    /**
     * The recording icon appears when the user has the recording privilege for the agent's queue;
     * it opens the agent's recording settings.
     */
    private void showAgentRecordingOption(ContentValues cvObj, AgentViewHolder holder) {
        try {
            final String strAgentName = cvObj.getAsString("agentname");
            final String strGroupName = cvObj.getAsString("tname");

            // ULMHandler keys the privileges by agent for all queues and by agent and queue for
            // one queue; these arguments give exactly those keys.
            if (!ULMHandler.getInstance().isHavingRecPriv(strGroupName, strAgentName, iPerQueueVisibility)) {
                holder.optionView_iv.setVisibility(View.GONE);
                return;
            }
            // Both a missing value and the text "null", in any case, count as no recording set.
            String strRecording = cvObj.getAsString("recording");
            // The flag only picks the icon; the recording screen opens in both cases.
            boolean isRecordingSet = strRecording != null && !strRecording.equalsIgnoreCase("null");
            holder.optionView_iv.setVisibility(View.VISIBLE);
            holder.optionView_iv.setImageResource(isRecordingSet ? R.drawable.sf_recording : R.drawable.sf_record);
            // The listener is set again on every bind, so a recycled icon always opens the screen
            // for the agent and queue of this row.
            holder.optionView_iv.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(ulmActivity, ULMRecordingActivity.class);
                    intent.putExtra("buddyname", strAgentName);
                    intent.putExtra("groupname", strGroupName);
                    intent.putExtra("qvisibility", iPerQueueVisibility);
                    ulmActivity.startActivity(intent);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in [showAgentRecordingOption] onClick : " + e);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showAgentRecordingOption] : " + e);
        }
    }

    private void setOnClickAgent(View view, final ContentValues cvObj) {
        try {
            // The listener keeps a reference to this row's object and reads its keys at tap time,
            // not at bind time.
            view.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(ulmActivity, ULMAgentInfoActivity.class);
                    intent.putExtra("agentname", cvObj.getAsString("agentname"));
                    intent.putExtra("tname", cvObj.getAsString("tname"));
                    // 300 (logged out) leaves out the details tab.
                    Integer entryType = cvObj.getAsInteger("entry_type");
                    intent.putExtra("entry_type", entryType == null ? ULMConstants.ULM_TYPE_LOGGED_IN_AGENTS : entryType.intValue());
                    ulmActivity.startActivity(intent);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in [setOnClickAgent] onClick : " + e);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setOnClickAgent] : " + e);
        }
    }

    /**
     * For a caller id like "5551234(Bob)" this gives "5551234 Bob", and "5551234" when both parts
     * match.
     */
    private String getCallerDisplay(String from) {
        try {
            if (from != null && from.indexOf("(") != -1) {
                // The parentheses become a space and are then removed. For example,
                // "5551234(5551234)" becomes "5551234 5551234".
                from = from.replace("(", " ").replace(")", "");
                // The text is split on single spaces, so a name with spaces gives more than two
                // parts and only the first two are compared. For example, "5551234 Bob Smith" is
                // kept whole.
                String[] parts = from.split(" ");
                // Two equal parts, ignoring case and surrounding spaces, shrink to the first part
                // alone, so the number is not shown twice.
                if (parts.length > 1 && parts[0].trim().equalsIgnoreCase(parts[1].trim())) {
                    from = parts[0];
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getCallerDisplay :: " + e);
        }
        return from;
    }

    /**
     * Hides every option icon; each call type then shows the ones it allows.
     */
    private void resetCallOptions(CallViewHolder holder) {
        // Each bind method for a call starts here because call holders are recycled across call
        // types; without it a push or barge-in icon from an earlier row could stay on a missed
        // call.
        holder.callTo_tv.setVisibility(View.VISIBLE);
        holder.callQueueName_tv.setVisibility(View.VISIBLE);
        holder.call_CallTimeIcon_iv.setVisibility(View.VISIBLE);
        holder.call_type_icon_iv.setVisibility(View.GONE);
        holder.call_RecordingIcon_iv.setVisibility(View.GONE);
        // The recording listener is cleared too, because showRecordingToggle is the only place
        // that sets it and not every call type reaches it.
        holder.call_RecordingIcon_iv.setOnClickListener(null);
        holder.iv_call_push.setVisibility(View.GONE);
        holder.iv_call_pull.setVisibility(View.GONE);
        holder.iv_silent.setVisibility(View.GONE);
        holder.iv_whisper.setVisibility(View.GONE);
        holder.iv_bargein.setVisibility(View.GONE);
    }

    private void showWaitingCall(final ContentValues cvObj, CallViewHolder holder) {
        try {
            resetCallOptions(holder);
            // The "wait" type makes updateTimer look up the start time by callerid.
            cvObj.put("type", "wait");
            holder.view.setTag(cvObj);

            // A caller id without "(" is shown as it is.
            holder.callFrom_tv.setText("From: " + getCallerDisplay(cvObj.getAsString("callerid")));
            // The agent the call is ringing at, while it rings.
            String strRinging = cvObj.getAsString("ringing");
            // A missing or empty ringing value hides the second line; resetCallOptions made it
            // visible again for this bind.
            if (strRinging != null && !strRinging.isEmpty()) {
                holder.callTo_tv.setText("Ringing: " + strRinging);
            } else {
                holder.callTo_tv.setVisibility(View.GONE);
            }
            holder.callTypeName_tv.setText("Wait: ");
            // The queue name comes from the row as it is; a missing tname shows as " Q: null".
            holder.callQueueName_tv.setText(" Q: " + cvObj.getAsString("tname"));

            imageLoader.displayBuddyImage(cvObj.getAsString("callerid"), holder.call_UserImage_iv);
            // Set after the buddy image so that status 1 or 2 replaces the picture.
            if (cvObj.containsKey(ULMConstants.WS_ULM_CALLPULLPUSH_STATUS_KEY)) {
                Integer status = cvObj.getAsInteger(ULMConstants.WS_ULM_CALLPULLPUSH_STATUS_KEY);
                if (status != null && status == 1) {
                    holder.call_UserImage_iv.setImageResource(R.drawable.ic_call_pullout);
                } else if (status != null && status == 2) {
                    holder.call_UserImage_iv.setImageResource(R.drawable.ic_call_push);
                }
            }

            // Both the push and pull privileges are checked per queue, so each waiting call can
            // show a different set of icons.
            String strQueueName = cvObj.getAsString("tname");
            // A later tap on any push icon replaces callPushValues, so the agent picked in the
            // dialog is applied to the call tapped last.
            if (ULMMenuHelper.getInstance().isCallPushPrivExist(strQueueName)) {
                holder.iv_call_push.setVisibility(View.VISIBLE);
                holder.iv_call_push.setOnClickListener(v -> {
                    try {
                        // The agents to push to arrive through notification_ulm_call_push_popup;
                        // the choice comes back through sendCallPushReq.
                        callPushValues = cvObj;
                        ULMHandler.getInstance().loadCallPushUsersFromDB(strQueueName);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in call push onClick :: " + e);
                    }
                });
            }
            // Pull needs no second step: a tap sends the request at once.
            if (ULMMenuHelper.getInstance().isCallPullPrivExist(strQueueName)) {
                holder.iv_call_pull.setVisibility(View.VISIBLE);
                holder.iv_call_pull.setOnClickListener(v -> {
                    try {
                        // The call is pulled out to the signed-in user.
                        ULMHandler.getInstance().sendCall_Pull_Push_ServerReq(ContactsHandler.getInstance().getLoggedInUser(), cvObj, ULMConstants.ULM_CALLPULL);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in call pull onClick :: " + e);
                    }
                });
            }

            // Draws the waiting time now; the tick keeps it running.
            updateTimer(holder.view);
            startTimer();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showWaitingCall :: " + e);
        }
    }

    private void showActiveCall(final ContentValues cvObj, CallViewHolder holder) {
        try {
            resetCallOptions(holder);
            cvObj.put("type", "active");
            holder.view.setTag(cvObj);

            // agentname holds the answering agent's id here, and "To:" shows it without its "@"
            // part.
            String strUserID = cvObj.getAsString("agentname");
            String strQueueName = cvObj.getAsString("tname");

            holder.callFrom_tv.setText("From: " + getCallerDisplay(cvObj.getAsString("callerid")));
            // Only the part before "@" of the agent id is shown, e.g. "agent1@host" gives "agent1".
            holder.callTo_tv.setText("To: " + (strUserID.indexOf("@") != -1 ? strUserID.substring(0, strUserID.indexOf("@")) : strUserID));
            holder.callTypeName_tv.setText("Call: ");
            holder.callQueueName_tv.setText(" Q: " + strQueueName);

            imageLoader.displayBuddyImage(cvObj.getAsString("callerid"), holder.call_UserImage_iv);

            // A missing recording_mode, or 0, counts as not recording; any other value counts as
            // recording.
            Integer recordingMode = cvObj.getAsInteger("recording_mode");
            boolean isRecording = recordingMode != null && recordingMode != 0;
            // Without the recording add-on the icon only reports a running recording, with no
            // click action, since resetCallOptions removed the listener.
            if (ULMMenuHelper.getInstance().isRecordingAddonExist(strQueueName)) {
                // With the recording privilege the icon starts or stops the recording.
                showRecordingToggle(holder, cvObj, 1, isRecording);
            } else if (isRecording) {
                holder.call_RecordingIcon_iv.setVisibility(View.VISIBLE);
                holder.call_RecordingIcon_iv.setImageResource(R.drawable.sf_recording);
            }

            // The queue name is passed for both arguments, and the resulting mode string drives
            // the silent, whisper and barge-in icons.
            showSupervisoryOptions(holder, cvObj, ULMMenuHelper.getInstance().getACDSupervisorModes(strQueueName, strQueueName), 1);

            updateTimer(holder.view);
            startTimer();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showActiveCall :: " + e);
        }
    }

    private void showMissedCall(ContentValues cvObj, CallViewHolder holder) {
        try {
            // Missed calls offer no options, so after the reset they keep only the text and image.
            resetCallOptions(holder);
            // A missed call has no running time: its date is shown instead.
            holder.view.setTag(null);

            // A missed call uses "fromname", while waiting and active calls use "callerid".
            String strFrom = getCallerDisplay(cvObj.getAsString("fromname"));
            holder.callFrom_tv.setText("From: " + strFrom);
            String strDestination = cvObj.getAsString("destination");
            if (strDestination != null && !strDestination.isEmpty()) {
                holder.callTo_tv.setText("To: " + strDestination);
            } else {
                holder.callTo_tv.setVisibility(View.GONE);
            }
            // The heading comes from ULMHandler's mapping of the row's status value, followed by
            // ": ".
            holder.callTypeName_tv.setText(ULMHandler.getInstance().getACDMissedCallStatus(cvObj.getAsString("status")) + ": ");
            holder.callQueueName_tv.setText(" Q: " + cvObj.getAsString("queuename"));
            // No tag and no timer, so this date stays in place until the holder is bound again.
            holder.callTimer_tv.setText(cvObj.getAsString("date"));

            // The image is looked up with the cleaned caller text, not the raw fromname.
            imageLoader.displayBuddyImage(strFrom, holder.call_UserImage_iv);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showMissedCall :: " + e);
        }
    }

    private void showNonAcdCall(final ContentValues cvObj, CallViewHolder holder) {
        try {
            resetCallOptions(holder);
            // The timer looks up the start time of a non-ACD call by this caller value.
            String from = cvObj.getAsString("caller");

            // The tag lets updateTimer find this row's start time by caller.
            cvObj.put("type", "nonacd");
            holder.view.setTag(cvObj);

            // The display name is used for both the From line and the image lookup.
            String displayName = ContactsHandler.getInstance().getDisplayName(from);

            // Non-ACD calls have no queue line.
            holder.callQueueName_tv.setVisibility(View.GONE);
            holder.callFrom_tv.setText("From: " + displayName);
            holder.callTo_tv.setText("To: " + cvObj.getAsString("callee"));
            holder.callTypeName_tv.setText("Call: ");

            // Call type 1 is outbound (the caller is the monitored user), 2 inbound.
            Integer callType = cvObj.getAsInteger("calltype");
            if (callType != null && callType == 1) {
                holder.call_type_icon_iv.setVisibility(View.VISIBLE);
                holder.call_type_icon_iv.setImageResource(R.drawable.ic_nonacd_outbound);
            } else if (callType != null && callType == 2) {
                holder.call_type_icon_iv.setVisibility(View.VISIBLE);
                holder.call_type_icon_iv.setImageResource(R.drawable.ic_nonacd_inbound);
            }

            // The monitored user, whose supervisor modes apply, is the caller for outbound calls
            // and the callee in every other case, including a missing calltype.
            String strMonitored = (callType != null && callType == 1) ? cvObj.getAsString("caller") : cvObj.getAsString("callee");
            // One mode string drives both the recording toggle, through part 3, and the supervisor
            // icons, through parts 0 to 2.
            String strModes = ULMMenuHelper.getInstance().getNonACDSupervisorModes(cvObj.getAsString("tname"), strMonitored);

            Integer recordingMode = cvObj.getAsInteger("recording_mode");
            boolean isRecording = recordingMode != null && recordingMode != 0;
            // For example, modes "1:0:2:1" allow recording, silent and barge-in but not whisper.
            if (isModeAllowed(strModes, 3)) {
                showRecordingToggle(holder, cvObj, 2, isRecording);
            } else if (isRecording) {
                holder.call_RecordingIcon_iv.setVisibility(View.VISIBLE);
                holder.call_RecordingIcon_iv.setImageResource(R.drawable.sf_recording);
            }
            // Passes 2 as the call type so ULMHandler treats the call as non-ACD.
            showSupervisoryOptions(holder, cvObj, strModes, 2);

            updateTimer(holder.view);
            startTimer();
            // The image loads after the timer has started, so the time text is filled before the
            // image request is made.
            imageLoader.displayBuddyImage(displayName, holder.call_UserImage_iv);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showNonAcdCall :: " + e);
        }
    }

    private void showConnectCall(ContentValues cvObj, CallViewHolder holder) {
        try {
            resetCallOptions(holder);
            // The "connect" type makes updateTimer read the row's own "duration" value instead of
            // a ULMHandler lookup.
            cvObj.put("type", "connect");
            holder.view.setTag(cvObj);

            holder.callFrom_tv.setText("From: " + cvObj.getAsString("moderatorname"));
            holder.callTo_tv.setText("To: " + cvObj.getAsString("rname"));
            holder.callTypeName_tv.setText("Meeting: ");
            String strQueueName = cvObj.getAsString("tname");
            // A missing or empty queue name hides the queue line.
            if (strQueueName != null && !strQueueName.isEmpty()) {
                holder.callQueueName_tv.setText(" Q: " + strQueueName);
            } else {
                holder.callQueueName_tv.setVisibility(View.GONE);
            }
            imageLoader.displayBuddyImage(cvObj.getAsString("moderatorname"), holder.call_UserImage_iv);

            updateTimer(holder.view);
            startTimer();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showConnectCall :: " + e);
        }
    }

    /**
     * iCallType is 1 for an ACD call and 2 for a non-ACD call, as ULMHandler expects.
     */
    private void showRecordingToggle(CallViewHolder holder, final ContentValues cvObj, final int iCallType, final boolean isRecording) {
        // Sets the visibility, icon and listener together, so a recycled icon never keeps the
        // action of another call.
        holder.call_RecordingIcon_iv.setVisibility(View.VISIBLE);
        // The state comes from the row at bind time; the icon changes only when the row is bound
        // again with new data.
        holder.call_RecordingIcon_iv.setImageResource(isRecording ? R.drawable.sf_recording : R.drawable.sf_record);
        holder.call_RecordingIcon_iv.setOnClickListener(v -> {
            try {
                // A tap while recording sends the stop title, and otherwise the start title, both
                // taken from the state captured at bind time.
                String strTitle = isRecording ? ULMConstants.ULM_MENU_STOP_RECORDING : ULMConstants.ULM_MENU_START_RECORDING;
                ULMHandler.getInstance().sendStartStopReqToServer(cvObj, iCallType, strTitle);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in recording onClick :: " + e);
            }
        });
    }

    /**
     * The supervisor modes are "silent:whisper:barge-in:recording" counters; a mode above zero is
     * allowed. The icons are hidden whenever the ulm_supervisory_monitor feature is off.
     */
    private void showSupervisoryOptions(CallViewHolder holder, final ContentValues cvObj, String strModes, final int iCallType) {
        try {
            // The icons stay hidden when the feature is off, because resetCallOptions already hid
            // them.
            if (!UCCHelper.getInstance().isFeatureEnabled("ulm_supervisory_monitor")) {
                return;
            }
            // Parts 0, 1 and 2 of the mode string map to silent, whisper and barge-in, passed to
            // ULMHandler as modes 1, 2 and 3.
            if (isModeAllowed(strModes, 0)) {
                holder.iv_silent.setVisibility(View.VISIBLE);
                holder.iv_silent.setOnClickListener(v -> ULMHandler.getInstance().processULMCallOptionClick(ulmActivity, cvObj, iCallType, 1, ULMConstants.ULM_MENU_SUP_MODE_SILENT));
            }
            if (isModeAllowed(strModes, 1)) {
                holder.iv_whisper.setVisibility(View.VISIBLE);
                holder.iv_whisper.setOnClickListener(v -> ULMHandler.getInstance().processULMCallOptionClick(ulmActivity, cvObj, iCallType, 2, ULMConstants.ULM_MENU_SUP_MODE_WHISPER));
            }
            if (isModeAllowed(strModes, 2)) {
                holder.iv_bargein.setVisibility(View.VISIBLE);
                holder.iv_bargein.setOnClickListener(v -> ULMHandler.getInstance().processULMCallOptionClick(ulmActivity, cvObj, iCallType, 3, ULMConstants.ULM_MENU_SUP_MODE_BARGE_IN));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showSupervisoryOptions :: " + e);
        }
    }

    private boolean isModeAllowed(String strModes, int index) {
        try {
            // A null or empty mode string allows nothing.
            if (strModes == null || strModes.isEmpty()) {
                return false;
            }
            // For example, "1:0" checked at index 2 is refused because it has only two parts.
            String[] modes = strModes.split(":");
            // A part that is not a number throws NumberFormatException, which is caught below and
            // gives false.
            return modes.length > index && Integer.parseInt(modes[index].trim()) > 0;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isModeAllowed :: " + e);
        }
        return false;
    }

    /**
     * Called from the push dialog of ULMPerQueueActivity with the agent the user picked; the
     * waiting call is the one whose push icon was tapped.
     */
    public void sendCallPushReq(String agentId) {
        try {
            // Without a pending tap, or without an agent, nothing is sent.
            if (callPushValues == null || agentId == null) {
                return;
            }
            // The pending call is sent as a push to the chosen agent.
            ULMHandler.getInstance().sendCall_Pull_Push_ServerReq(agentId, callPushValues, ULMConstants.ULM_CALLPUSH);
            // Cleared after sending, so a second call without a new push tap sends nothing.
            callPushValues = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendCallPushReq :: " + e);
        }
    }

    private void startTimer() {
        try {
            // An existing timer is kept; only startReStartTimer replaces it.
            if (progressTimer != null) {
                return;
            }
            // Goes through the restart path, which also refuses to start for an empty list.
            startReStartTimer();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startTimer :: " + e);
        }
    }

    public void startReStartTimer() {
        try {
            // Any old timer is cancelled first, so two timers never tick at once.
            stopTimer();
            // With no rows no timer is made; the next bind that shows a time starts one.
            if (getItemCount() <= 0) {
                return;
            }
            // A new Timer is needed each time, because a cancelled java.util.Timer cannot schedule
            // tasks again.
            progressTimer = new Timer();
            // The first tick comes after one second and then every second; scheduleAtFixedRate
            // runs late ticks quickly to catch up.
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onTimerCallBack();
                }
            }, 1000, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startReStartTimer :: " + e);
        }
    }

    /**
     * Nulls the field after cancel so startTimer can create a new timer.
     */
    public void stopTimer() {
        try {
            // Safe to call when no timer exists: it does nothing then.
            if (progressTimer != null) {
                progressTimer.cancel();
                // startTimer relies on this null to know that no timer is running.
                progressTimer = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopTimer] Exception :: " + e);
        }
    }

    private void onTimerCallBack() {
        try {
            // The task runs on the Timer's own thread, and views may only change on the main
            // thread, so the work is posted there.
            ulmActivity.runOnUiThread(this::onTimerCallBackMainThread);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onTimerCallBack] Exception : " + e);
        }
    }

    /**
     * Stops the timer once the list is empty; otherwise updates the rows the layout manager holds.
     */
    private void onTimerCallBackMainThread() {
        try {
            // Stopping here ends ticks for lists that became empty after an update.
            if (getItemCount() <= 0) {
                stopTimer();
                return;
            }
            // A tick that lands during a layout pass is skipped; the next one comes a second
            // later.
            if (ulmRecyclerView != null && ulmRecyclerView.isComputingLayout()) {
                return;
            }
            // The layout manager's children are only the attached rows, so rows scrolled out of
            // view cost nothing.
            RecyclerView.LayoutManager layoutManager = gridLayoutManager;
            // A manager the owner replaced without telling the adapter holds no rows; the list's
            // own manager is used then.
            if ((layoutManager == null || layoutManager.getChildCount() == 0) && ulmRecyclerView != null) {
                layoutManager = ulmRecyclerView.getLayoutManager();
            }
            if (layoutManager == null) {
                return;
            }
            // Each attached row finds its own values through its tag, so headers and untimed rows
            // are skipped in updateTimer.
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View viewChild = layoutManager.getChildAt(i);
                if (viewChild != null) {
                    updateTimer(viewChild);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onTimerCallBackMainThread] Exception : " + e);
        }
    }

    private void updateTimer(View itemView) {
        try {
            // Headers never get a tag, while logged-out agents and missed calls get null, so all
            // of these return here.
            ContentValues cvObj = (ContentValues) itemView.getTag();
            if (cvObj == null) {
                return;
            }
            // The "type" key was written by the bind methods and picks the lookup below.
            String strType = cvObj.getAsString("type");
            // Agent rows use ulm_buddyview, which has no call_timer view, so they are handled
            // separately.
            if ("agent".equals(strType)) {
                updateAgentTimer(itemView, cvObj);
                return;
            }

            // A missing view is skipped, which is the case for any tagged row that has no call
            // timer view.
            TextView tvTimer = itemView.findViewById(R.id.call_timer);
            if (tvTimer == null) {
                return;
            }
            // A type other than the four below keeps the empty start value and shows zeros.
            String strStartTime = "";
            if ("wait".equals(strType)) {
                strStartTime = ULMHandler.getInstance().getWaitCallAcceptTime(cvObj.getAsString("callerid"));
            } else if ("nonacd".equals(strType)) {
                strStartTime = ULMHandler.getInstance().getNonAcdCallAcceptTime(cvObj.getAsString("caller"));
            } else if ("active".equals(strType)) {
                strStartTime = ULMHandler.getInstance().getAcdCallAcceptTime(cvObj.getAsString("agentname"));
            } else if ("connect".equals(strType)) {
                strStartTime = cvObj.getAsString("duration");
            }

            // StringUtils.isNumeric accepts only digits, so a null, empty, signed or decimal value
            // shows "00:00:00". For example, "1700" is passed on, while "-5" is not.
            if (strStartTime != null && StringUtils.isNumeric(strStartTime)) {
                // A digit string too long for a long throws here; the catch logs it and the old
                // text stays.
                tvTimer.setText(ULMHandler.getInstance().getDisplayTime(Long.parseLong(strStartTime)));
            } else {
                // Also shown while ULMHandler has no start time for the call.
                tvTimer.setText("00:00:00");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateTimer] Exception : " + e);
        }
    }

    /**
     * A running wrap-up counts down; otherwise the time since login counts up.
     */
    private void updateAgentTimer(View itemView, ContentValues cvObj) {
        try {
            // Both views must exist before anything is written, so the label and the value always
            // change together.
            TextView tvTimer = itemView.findViewById(R.id.login_user_time_value);
            TextView tvTimeType = itemView.findViewById(R.id.login_user_time_type_text);
            if (tvTimer == null || tvTimeType == null) {
                return;
            }
            // A missing or zero wrap-up value means no wrap-up, and the login time is shown.
            Long wrapupTime = cvObj.getAsLong("wrapup");
            // Only a positive value counts as a running wrap-up.
            if (wrapupTime != null && wrapupTime > 0) {
                String strWrapTime = ULMHandler.getInstance().getWrapUpTime(wrapupTime, cvObj);
                // At the end ULMHandler resets the wrap-up in the database; the row follows here.
                if (strWrapTime.equals("00:00")) {
                    cvObj.put("wrapup", 0);
                    ULMHandler.getInstance().removeUlmWrapTimeAgent(cvObj.getAsString("agentname"));
                }
                tvTimeType.setText("Wrap-up: ");
                tvTimer.setText(strWrapTime);
            } else {
                // Also shown on the tick right after a wrap-up reaches "00:00", because the row's
                // wrapup was set to 0.
                tvTimeType.setText("Login: ");
                // The login time comes from the row's "logintime" text, which ULMHandler turns
                // into the displayed duration.
                tvTimer.setText(ULMHandler.getInstance().getAgentDisplayTime(cvObj.getAsString("logintime")));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAgentTimer] Exception : " + e);
        }
    }
}
